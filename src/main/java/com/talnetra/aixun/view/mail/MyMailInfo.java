package com.talnetra.aixun.view.mail;

import android.database.Cursor;

/**
 * 一条私信（UserMail表的一行）。Columns 0..9: mailId, owner, talker, talkerName, talkerSex,
 * content, location, createTime, mType, isRead; column 10, where the query has it, is the unread
 * count.
 */
public class MyMailInfo {

	private String mailId;
	private String owner;
	private String talker;
	private String talkerName;
	private String talkerSex;
	private String content;
	private String createTime;
	private String mType;
	private String isRead;
	private String unReadNum;

	/**
	 * For queries with no unread column.
	 */
	public void parsTalkerCursor(Cursor c) {
		mailId = c.getString(0);
		owner = c.getString(1);
		talker = c.getString(2);
		talkerName = c.getString(3);
		talkerSex = c.getString(4);
		content = c.getString(5);
		createTime = c.getString(7);
		mType = c.getString(8);
		isRead = c.getString(9);
	}

	/**
	 * For queries with the unread count in column 10.
	 */
	public void parsCursor(Cursor c) {
		parsTalkerCursor(c);
		unReadNum = c.getString(10);
	}

	/**
	 * The one aggregate row of a summary query; with no mail every column, unReadNum too, is null.
	 */
	public void parsMatchCursor(Cursor c) {
		parsCursor(c);
	}

	public String getMailId() {
		return mailId;
	}

	public String getOwner() {
		return owner;
	}

	public String getTalker() {
		return talker;
	}

	public String getTalkerName() {
		return talkerName;
	}

	public String getTalkerSex() {
		return talkerSex;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getmType() {
		return mType;
	}

	public String getIsRead() {
		return isRead;
	}

	public String getUnReadNum() {
		return unReadNum;
	}
}
