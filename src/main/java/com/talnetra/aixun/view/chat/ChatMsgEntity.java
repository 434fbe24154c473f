/*
 * Plain holder for one chat message as ChatMsgViewAdapter draws it: a time string, the text, the
 * sender's head URL and sex, and whether the message was received.
 */
package com.talnetra.aixun.view.chat;

/**
 * 一条聊天消息
 * */
public class ChatMsgEntity {

	private String date;// 毫秒
	private String name;
	private String text;
	private String headUrl;
	private String sex;
	private String talker;
	private String chatId;
	/**
	 * Selects the adapter's left (received) or right (sent) layout, and with it the row's view
	 * type.
	 */
	private boolean msgType;// true 收到的，false 我发的

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setTalker(String talker) {
		this.talker = talker;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
