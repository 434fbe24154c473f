package com.talnetra.aixun.models;

import android.database.Cursor;

/**
 * A mail row, filled from "SELECT * FROM UserMail" by column position. The table has no receive
 * or update time, so those stay null.
 */
public class UserMailModel {

    private String mailId;
    private String userId;
    private String fromUid;
    private String title;
    private String content;
    private String type;
    private String state;
    private String sendTime;
    private String receiveTime;
    private String updatedDate;

    public UserMailModel() {
        super();
    }

    public String getMailId() {
        return mailId;
    }

    public String getUserId() {
        return userId;
    }

    public String getFromUid() {
        return fromUid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getState() {
        return state;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    /**
     * Columns: mailId, owner, talker, talkerName, talkerSex, content, location, createTime, mType,
     * isRead.
     */
    public void parsCursor(Cursor c) {
        this.mailId = c.getString(0);
        this.userId = c.getString(1);
        this.fromUid = c.getString(2);
        this.title = c.getString(3);
        this.content = c.getString(5);
        this.sendTime = c.getString(7);
        this.type = c.getString(8);
        this.state = c.getString(9);
    }
}
