/*
 * Turns message type codes from the server into enum constants. getMessageType compares the string
 * against fixed codes such as "8_1" or "2_3" and returns the matching constant. A string that
 * matches no code falls through to Enum.valueOf, which returns a constant only when the string
 * equals a constant's name exactly. Otherwise it throws IllegalArgumentException, or
 * NullPointerException for null.
 */
package com.talnetra.aixun.net.connection.xmpp;

public enum Type {
	/*聊天信息分类*/
			MESSAGE_TYPE_CHAT_1,
	MESSAGE_TYPE_CHAT_2,
	MESSAGE_TYPE_UPDATA,
	MESSAGE_TYPE_SYS,
	MESSAGE_TYPE_FIREND_CHANGE,
	MESSAGE_TYPE_HIDDEN_1,
	MESSAGE_TYPE_HIDDEN_2,
	MESSAGE_TYPE_HIDDEN_4,
	MESSAGE_TYPE_HIDDEN_5,
	MESSAGE_TYPE_HIDDEN_6,
	MESSAGE_TYPE_HIDDEN_7,
	MESSAGE_TYPE_LOVE_1,
	MESSAGE_TYPE_LOVE_2,
	MESSAGE_TYPE_LOVE_3,
	MESSAGE_TYPE_LOVE_4,
	MESSAGE_TYPE_LOVE_5,
	MESSAGE_TYPE_LOVE_6,
	/*红娘消息分类*/
	MESSAGE_TYPE_MATCH_1,
	MESSAGE_TYPE_MATCH_2,
	MESSAGE_TYPE_MATCH_3;

	/**
	 * For example, "1_4" returns MESSAGE_TYPE_HIDDEN_4 and "3" returns MESSAGE_TYPE_UPDATA. Codes
	 * are compared with equals and are all distinct, so the order of the checks does not change
	 * the result.
	 */
	public static Type getMessageType(String type){
		if("8_1".equals(type))return MESSAGE_TYPE_CHAT_1;
		else if("8_3".equals(type))return MESSAGE_TYPE_CHAT_2;
		else if("4".equals(type))return MESSAGE_TYPE_SYS;
		else if("5".equals(type))return MESSAGE_TYPE_FIREND_CHANGE;
		else if("1_1".equals(type))return MESSAGE_TYPE_HIDDEN_1;
		else if("1_2".equals(type))return MESSAGE_TYPE_HIDDEN_2;
		else if("1_4".equals(type))return MESSAGE_TYPE_HIDDEN_4;
		else if("1_5".equals(type))return MESSAGE_TYPE_HIDDEN_5;
		else if("1_6".equals(type))return MESSAGE_TYPE_HIDDEN_6;
		else if("1_7".equals(type))return MESSAGE_TYPE_HIDDEN_7;
		else if("2_1".equals(type))return MESSAGE_TYPE_LOVE_1;
		else if("2_2".equals(type))return MESSAGE_TYPE_LOVE_2;
		else if("2_3".equals(type))return MESSAGE_TYPE_LOVE_3;
		else if("2_4".equals(type))return MESSAGE_TYPE_LOVE_4;
		else if("2_5".equals(type))return MESSAGE_TYPE_LOVE_5;
		else if("2_6".equals(type))return MESSAGE_TYPE_LOVE_6;
		else if("9_1".equals(type))return MESSAGE_TYPE_MATCH_1;
		else if("9_2".equals(type))return MESSAGE_TYPE_MATCH_2;
		else if("9_3".equals(type))return MESSAGE_TYPE_MATCH_3;
		else if("3".equals(type))return MESSAGE_TYPE_UPDATA;
		else return valueOf(type);
	}
	
};
