/*
 * Turns the string result codes returned by different server calls into Chinese messages for
 * display, with a separate code table for each kind of request. The same number means different
 * things in different tables: "3" is an empty verification code in codeCheck but an already
 * registered phone number in accountCheck, so callers must pick the method that matches the
 * request that produced the code. Any code a table does not list falls through to an "unknown
 * error" message with the raw code appended.
 */
package com.talnetra.aixun.utils;

public class CheckResultCode {
	
	/**
	 * Lazily created shared instance; getIntance creates it on first use and returns the same
	 * object afterwards.
	 */
	public static CheckResultCode intance;
	
	public static CheckResultCode getIntance(){
		if( intance == null ){
			intance = new CheckResultCode();
		}
		return intance;
	}
	
	private CheckResultCode(){}
	
	/**
	 * Codes for verification-code requests, "1" to "9"; matching is exact string equality, so "01"
	 * or " 1" counts as unknown.
	 */
	public String codeCheck( String resultCode ){
		if( "1".equals(resultCode) ){
			return "手机号为空";
		}else if( "2".equals(resultCode) ){
			return "类型为空";
		}else if( "3".equals(resultCode) ){
			return "验证码为空";
		}else if( "4".equals(resultCode) ){
			return "验证码错误";
		}else if( "5".equals(resultCode) ){
			return "手机号错误";
		}else if( "6".equals(resultCode) ){
			return "缺少参数";
		}else if( "7".equals(resultCode) ){
			return "校验码错误";
		}else if( "8".equals(resultCode) ){
			return "手机号已注册";
		}else if( "9".equals(resultCode) ){
			return "手机号未注册";
		}else{
			return "未知错误，错误码"+resultCode;
		}
	}
	
	/**
	 * Codes for account calls such as register, login and profile, "1" to "15"; "7" tells the user
	 * to register first and "14" reports a password shorter than 4 characters.
	 */
	public String accountCheck( String resultCode ){
		if( "1".equals(resultCode) ){
			return "手机号为空";
		}else if( "2".equals(resultCode) ){
			return "手机号码错误";
		}else if( "3".equals(resultCode) ){
			return "手机号已注册";
		}else if( "4".equals(resultCode) ){
			return "姓名为空";
		}else if( "5".equals(resultCode) ){
			return "主题为空";
		}else if( "6".equals(resultCode) ){
			return "姓名不合法";
		}else if( "7".equals(resultCode) ){
			return "该手机号码尚未注册，请先注册";
		}else if( "8".equals(resultCode) ){
			return "用户密码错误";
		}else if( "9".equals(resultCode) ){
			return "缺少参数";
		}else if( "10".equals(resultCode) ){
			return "验证码错误";
		}else if( "11".equals(resultCode) ){
			return "性别为空";
		}else if( "12".equals(resultCode) ){
			return "头像为空";
		}else if( "13".equals(resultCode) ){
			return "密码为空";
		}else if( "14".equals(resultCode)){
        	return "密码不能少于4位";
		}else if( "15".equals(resultCode)){
        	return "未获取到version";
		}else{
			return "未知错误，错误码"+resultCode;
		}
	}
	
	/**
	 * Codes for friend operations, "1" to "13"; "8" is an existing friend and "12" rejects adding
	 * oneself.
	 */
	public String firendCheck( String resultCode ){
		if( "1".equals(resultCode) ){
			return "好友手机号为空";
		}else if( "2".equals(resultCode) ){
			return "好友手机号错误";
		}else if( "3".equals(resultCode) ){
			return "用户不存在";
		}else if( "4".equals(resultCode) ){
			return "好友姓名为空";
		}else if( "5".equals(resultCode) ){
			return "好友姓名不合法";
		}else if( "6".equals(resultCode) ){
			return "手机号为空";
		}else if( "7".equals(resultCode) ){
			return "手机号不合法";
		}else if( "8".equals(resultCode) ){
			return "好友已存在";
		}else if( "9".equals(resultCode) ){
			return "缺少参数";
		}else if( "10".equals(resultCode) ){
			return "验证码错误";
		}else if( "11".equals(resultCode) ){
			return "用户密码错误";
		}else if( "12".equals(resultCode) ){
			return "不能添加自己";
		}else if( "13".equals(resultCode) ){
			return "密码为空";
		}else{
			return "未知错误，错误码"+resultCode;
		}
	}
	
	/**
	 * Codes for message sending, "1" to "15"; "10" and "11" are the guessed-right and
	 * guessed-wrong results rather than errors, and "15" says the other side has not answered yet.
	 */
	public String messageCheck( String resultCode ){
		if( "1".equals(resultCode) ){
			return "发送方为空";
		}else if( "2".equals(resultCode) ){
			return "发送方账号不存在";
		}else if( "3".equals(resultCode) ){
			return "接收方为空";
		}else if( "4".equals(resultCode) ){
			return "TA还没有注册爱讯";
		}else if( "5".equals(resultCode) ){
			return "消息内容为空";
		}else if( "6".equals(resultCode) ){
			return "类型为空";
		}else if( "7".equals(resultCode) ){
			return "缺少参数";
		}else if( "8".equals(resultCode) ){
			return "密码错误";
		}else if( "9".equals(resultCode) ){
			return "输入手机号不合法";
		}else if( "10".equals(resultCode) ){
			return "猜对了";
		}else if( "11".equals(resultCode) ){
			return "猜错了";
		}else if( "12".equals(resultCode) ){
			return "姓名为空";
		}else if( "13".equals(resultCode) ){
			return "电话号码为空";
		}else if( "14".equals(resultCode) ){
			return "姓名不合法";
		}else if( "15".equals(resultCode) ){
			return "TA尚未答复，请耐心等待";
		}else{
			return "未知错误，错误码"+resultCode;
		}
	}
	
	/**
	 * Codes for feedback submission, "1" to "5"; the message for "1" keeps a trailing space.
	 */
	public String feedCheck( String resultCode ){
    	if( "1".equals(resultCode) ){
			return "手机号为空 ";
		}else if( "2".equals(resultCode) ){
			return "密码为空";
		}else if( "3".equals(resultCode) ){
			return "姓名为空";
		}else if( "4".equals(resultCode) ){
			return "内容为空";
		}else if( "5".equals(resultCode) ){
			return "密码错误";
		}else{
			return "未知错误，错误码"+resultCode;
		}
    }
	
	/**
	 * Codes for referral entry, "1" to "7"; "4" means a referrer was already filled in and "5"
	 * rejects referring oneself.
	 */
	public String commendCheck( String resultCode ){
		if( "1".equals(resultCode) ){
			return "手机号为空 ";
		}else if( "2".equals(resultCode) ){
			return "推荐人为空";
		}else if( "3".equals(resultCode) ){
			return "学号为空";
		}else if( "4".equals(resultCode) ){
			return "已填写推荐人";
		}else if( "5".equals(resultCode) ){
			return "不能推荐自己";
		}else if( "6".equals(resultCode) ){
			return "被推荐人未注册";
		}else if( "7".equals(resultCode) ){
			return "推荐人未注册";
		}else{
			return "未知错误，错误码"+resultCode;
		}
	}
}
