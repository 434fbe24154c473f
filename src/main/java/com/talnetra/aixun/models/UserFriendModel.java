/*
 * Describes one contact and the relationship in both directions, filled either from a server JSON
 * object or from a database row by column position. parsJson and parsCursor each set only some of
 * the fields, so the rest stay null unless they are set through setters. The class is
 * Serializable, so instances can go through Java serialization under the fixed serialVersionUID of
 * 1.
 */
package com.talnetra.aixun.models;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFriendModel implements Serializable {

  /**
   * Fixed at 1, so serialized copies stay readable across compatible field changes; changing it
   * makes copies written earlier fail to load.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Set only from database column 0 by parsCursor; parsJson reads no id.
   */
  private String fId;
  private String userId;
  private String friendUId;
  private String friendPhone;
  private String friendName;
  private String friendNickName;
  private String friendGroup;
  private String friendState;
  private String isIgnore;
  private String isBlackList;//是否拉黑
  private String isHidden;
  private String createTime;
  private String sex;//性别
  private String phoneLocation;//手机归属地
  private String photo;//头像
  private String region;//个人所在地
  private String mood;//心情
  private String isMessage;//是否加入免打扰
  /**
   * In parsJson this and friendState take the same "state" value, while parsCursor fills only this
   * field, from column 8.
   */
  private String meToFriendState;//我对其他人的关系判断
  private String friendToMeState;//其他人对我的友谊判断
  /**
   * Neither parser fills this; only setPinyin sets it.
   */
  private String pinyin;//拼音

  /**
   * Copies each present, non-null key into its field and leaves the rest unchanged; "location"
   * lands in phoneLocation and "ismessage" in isMessage. userId, friendUId, friendNickName,
   * friendGroup and createTime are never read from JSON.
   */
  public void parsJson(JSONObject obj) throws JSONException {
    if (!obj.isNull("name")) {
      this.friendName = obj.getString("name");
    }
    if (!obj.isNull("phone")) {
      this.friendPhone = obj.getString("phone");
    }
    if (!obj.isNull("sex")) {
      this.sex = obj.getString("sex");
    }
    // One "state" value fills both friendState and meToFriendState, so the two agree right after
    // parsing.
    if (!obj.isNull("state")) {
      this.friendState = obj.getString("state");
      this.meToFriendState = obj.getString("state");
    }

    // The other side's view comes from the "mystatestate" key; if that key is absent,
    // friendToMeState keeps its prior value, which is null on a new object.
    if (!obj.isNull("mystatestate")) {
      this.friendToMeState = obj.getString("mystatestate");
    }

    if (!obj.isNull("photo")) {
      this.photo = obj.getString("photo");
    }
    if (!obj.isNull("region")) {
      this.region = obj.getString("region");
    }
    if (!obj.isNull("mood")) {
      this.mood = obj.getString("mood");
    }
    if (!obj.isNull("ismessage")) {
      this.isMessage = obj.getString("ismessage");
    }
    if (!obj.isNull("location")) {
      this.phoneLocation = obj.getString("location");
    }

  }

  public String getfId() {
    return fId;
  }

  public void setfId(String fId) {
    this.fId = fId;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getFriendUId() {
    return friendUId;
  }

  public void setFriendUId(String friendUId) {
    this.friendUId = friendUId;
  }

  public String getFriendPhone() {
    return friendPhone;
  }

  public void setFriendPhone(String friendPhone) {
    this.friendPhone = friendPhone;
  }

  public String getFriendName() {
    return friendName;
  }

  public void setFriendName(String friendName) {
    this.friendName = friendName;
  }

  public String getFriendNickName() {
    return friendNickName;
  }

  public void setFriendNickName(String friendNickName) {
    this.friendNickName = friendNickName;
  }

  public String getFriendGroup() {
    return friendGroup;
  }

  public void setFriendGroup(String friendGroup) {
    this.friendGroup = friendGroup;
  }

  public String getFriendState() {
    return friendState;
  }

  public void setFriendState(String friendState) {
    this.friendState = friendState;
  }

  public String getIsIgnore() {
    return isIgnore;
  }

  public void setIsIgnore(String isIgnore) {
    this.isIgnore = isIgnore;
  }

  public String getIsBlackList() {
    return isBlackList;
  }

  public void setIsBlackList(String isBlackList) {
    this.isBlackList = isBlackList;
  }

  public String getIsHidden() {
    return isHidden;
  }

  public void setIsHidden(String isHidden) {
    this.isHidden = isHidden;
  }

  public String getCreateTime() {
    return createTime;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }

  public String getSex() {
    return sex;
  }

  public void setSex(String sex) {
    this.sex = sex;
  }

  public String getPhoneLocation() {
    return phoneLocation;
  }

  public void setPhoneLocation(String phoneLocation) {
    this.phoneLocation = phoneLocation;
  }

  public String getPhoto() {
    return photo;
  }

  public void setPhoto(String photo) {
    this.photo = photo;
  }

  public String getRegion() {
    return region;
  }

  public void setRegion(String region) {
    this.region = region;
  }

  public String getMood() {
    return mood;
  }

  public void setMood(String mood) {
    this.mood = mood;
  }

  public String getIsMessage() {
    return isMessage;
  }

  public void setIsMessage(String isMessage) {
    this.isMessage = isMessage;
  }

  public UserFriendModel() {
    super();
  }

  /**
   * Delegates to parsJson, so any JSONException it raises escapes the constructor.
   */
  public UserFriendModel(JSONObject obj) throws JSONException {
    parsJson(obj);
  }


  public String getMeToFriendState() {
    return meToFriendState;
  }

  public void setMeToFriendState(String meToFriendState) {
    this.meToFriendState = meToFriendState;
  }

  public String getFriendToMeState() {
    return friendToMeState;
  }

  public void setFriendToMeState(String friendToMeState) {
    this.friendToMeState = friendToMeState;
  }


  public String getPinyin() {
    return pinyin;
  }

  public void setPinyin(String pinyin) {
    this.pinyin = pinyin;
  }

  /**
   * Reads columns 0 and 2 to 10 of a positioned row and skips column 1; meToFriendState comes from
   * column 8 and friendToMeState from column 9. Any exception is printed and swallowed, so a
   * failing read keeps the columns already applied, leaves the later ones unchanged and gives the
   * caller no signal.
   */
  public void parsCursor(Cursor c) {
    try {
      this.setfId(c.getString(0));
      this.setFriendPhone(c.getString(2));
      this.setFriendName(c.getString(3));
      this.setPhoto(c.getString(4));
      this.setSex(c.getString(5));
      this.setRegion(c.getString(6));
      this.setMood(c.getString(7));
      this.setMeToFriendState(c.getString(8));
      this.setFriendToMeState(c.getString(9));
      this.setIsMessage(c.getString(10));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
