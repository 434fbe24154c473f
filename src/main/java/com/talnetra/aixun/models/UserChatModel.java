/*
 * Carries one chat message or conversation row for display and is filled from database cursors by
 * column position. parsCursor reads a full row, including the talker's name and an unread count.
 * parsChatCursor reads the same row without those two values, and parsChatUnReadNum adds only the
 * count, so the last two can be combined on one cursor row.
 */
package com.talnetra.aixun.models;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class UserChatModel {

    /**
     * chatId is filled from column 0 by the cursor readers; chatMessageId is set only through its
     * setter.
     */
    private String chatId;//消息ID
    private String chatMessageId;//消息id
    private String owner;
    private String talker;
    private String talkerName;
    private String talkerPhoto;
    private String talkerSex;
    /**
     * talkerRegion has no cursor column here and is set only by its setter.
     */
    private String talkerRegion;
    private String isSend;
    private String creatTime;
    private String context;
    private String isRead;
    private String type;
    /**
     * Kept as the text read from the cursor, not parsed into a number.
     */
    private String unReadNum;

    public UserChatModel(JSONObject obj) throws JSONException {

    }

    public UserChatModel() {
        super();
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getTalker() {
        return talker;
    }

    public void setTalker(String talker) {
        this.talker = talker;
    }

    public String getTalkerName() {
        return talkerName;
    }

    public void setTalkerName(String talkerName) {
        this.talkerName = talkerName;
    }

    public String getTalkerPhoto() {
        return talkerPhoto;
    }

    public void setTalkerPhoto(String talkerPhoto) {
        this.talkerPhoto = talkerPhoto;
    }

    public String getTalkerSex() {
        return talkerSex;
    }

    public void setTalkerSex(String talkerSex) {
        this.talkerSex = talkerSex;
    }

    public String getTalkerRegion() {
        return talkerRegion;
    }

    public void setTalkerRegion(String talkerRegion) {
        this.talkerRegion = talkerRegion;
    }

    public String getIsSend() {
        return isSend;
    }

    public void setIsSend(String isSend) {
        this.isSend = isSend;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(String unReadNum) {
        this.unReadNum = unReadNum;
    }

    public String getChatMessageId() {
        return chatMessageId;
    }

    public void setChatMessageId(String chatMessageId) {
        this.chatMessageId = chatMessageId;
    }

    /**
     * Expects the columns in fixed positions: 0 to 7 for the message itself, 11 to 13 for the
     * talker and 19 for the unread count, while 8 to 10 and 14 to 18 are skipped. The row
     * therefore needs at least 20 columns, or the read of column 19 fails.
     */
    public void parsCursor(Cursor c) {
        this.setChatId(c.getString(0));
        this.setOwner(c.getString(1));
        this.setTalker(c.getString(2));
        this.setIsSend(c.getString(3));
        this.setCreatTime(c.getString(4));
        this.setContext(c.getString(5));
        this.setIsRead(c.getString(6));
        this.setType(c.getString(7));
        this.setTalkerName(c.getString(11));
        this.setTalkerPhoto(c.getString(12));
        this.setTalkerSex(c.getString(13));
        this.setUnReadNum(c.getString(19));
    }

    /**
     * Uses the same positions as parsCursor minus columns 11 and 19, so talkerName and unReadNum
     * keep their previous values; the row needs at least 14 columns.
     */
    public void parsChatCursor(Cursor c) {
        this.setChatId(c.getString(0));
        this.setOwner(c.getString(1));
        this.setTalker(c.getString(2));
        this.setIsSend(c.getString(3));
        this.setCreatTime(c.getString(4));
        this.setContext(c.getString(5));
        this.setIsRead(c.getString(6));
        this.setType(c.getString(7));
        this.setTalkerPhoto(c.getString(12));
        this.setTalkerSex(c.getString(13));
    }

    /**
     * Reads only column 19, the count that parsChatCursor leaves unset.
     */
    public void parsChatUnReadNum(Cursor c) {
        this.setUnReadNum(c.getString(19));
    }


}
