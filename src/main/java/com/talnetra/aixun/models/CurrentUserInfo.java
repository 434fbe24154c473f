/*
 * Keeps the signed-in user's profile and settings in one process-wide instance. getUserInfo
 * creates it lazily and, when MainAct.context is set and the "userLoginInfo" preferences hold a
 * phone number, asks SQLiteDBManager to load that user. setUserBasicInfo fills fields from a
 * database row by column position, and parsJson fills them from a server account object. reset and
 * setCurrentInfo replace the shared instance, so callers fetch it again through getUserInfo after
 * either instead of keeping an old reference.
 */
package com.talnetra.aixun.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.talnetra.aixun.db.SQLiteDBManager;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.view.main.MainAct;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUserInfo {

    /**
     * The one shared instance; null until the first getUserInfo call, and swapped out by reset and
     * setCurrentInfo.
     */
    private static CurrentUserInfo instance = null;

    private String userSession;
    private Integer registState;
    private String userId;
    private String deviceId;
    private String phoneNum;
    private String phoneLocal;
    private String nickName;
    private String userName;
    /**
     * password is filled only from database column 4 or its setter; parsJson writes the server's
     * "pass" value into implicity_pass instead.
     */
    private String password;
    private String implicity_pass;
    private String sex;
    private String signiture;
    private String region;
    private String isNewMsg;
    private String isSound;
    private String isShake;
    private String themeId;
    private String registerTime;
    private String icon;
    private String iconThum;
    private String lastLoginTime;
    private String disturbTime;
    /**
     * Starts as "0" and changes only through its setter; neither parser writes it.
     */
    private String serverTimeStamp;
    /**
     * Set only from the "isChange" key; neither the constructor nor setUserBasicInfo fills it.
     */
    private String isChange;

    public static CurrentUserInfo getUserInfo() {
        // instance is assigned before loading, so a getUserInfo call made while loadEndUser runs
        // returns this object instead of creating another. An empty or missing saved phone skips
        // loading and leaves the constructor defaults.
        if (null == instance) {
            instance = new CurrentUserInfo();
            // Without a context the preferences cannot be read, so the new instance keeps only its
            // defaults.
            if (MainAct.context != null) {
                SharedPreferences userInfoSharedPre = MainAct.context.getSharedPreferences("userLoginInfo", Context.MODE_PRIVATE);
                String owner = userInfoSharedPre.getString("phone", "");
                if (!StringUtil.isStrEmpty(owner)) {
                    SQLiteDBManager.getInstance().loadEndUser(owner);
                }
            }
        }
        return instance;
    }

    /**
     * Private, so within this class only getUserInfo and reset create instances. Defaults are
     * registState -1, an empty session, userId as the text "null" rather than a null reference,
     * and serverTimeStamp "0"; all other fields start null.
     */
    private CurrentUserInfo() {
        registState = -1;
        userSession = "";
        userId = "null";
        serverTimeStamp = "0";
    }

    public Integer getRegistState() {
        return registState;
    }

    public void setRegistState(Integer registState) {
        this.registState = registState;
    }

    public String getUserSession() {
        return userSession;
    }

    public void setUserSession(String userSession) {
        this.userSession = userSession;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPhoneLocal() {
        return phoneLocal;
    }

    public void setPhoneLocal(String phoneLocal) {
        this.phoneLocal = phoneLocal;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImplicity_pass() {
        return implicity_pass;
    }

    public void setImplicity_pass(String implicity_pass) {
        this.implicity_pass = implicity_pass;
    }

    public String getSex() {
        return sex;
    }


    public String getSigniture() {
        return signiture;
    }

    public void setSigniture(String signiture) {
        this.signiture = signiture;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getIsNewMsg() {
        return isNewMsg;
    }

    public void setIsNewMsg(String isNewMsg) {
        this.isNewMsg = isNewMsg;
    }

    public String getIsSound() {
        return isSound;
    }

    public void setIsSound(String isSound) {
        this.isSound = isSound;
    }

    public String getIsShake() {
        return isShake;
    }

    public void setIsShake(String isShake) {
        this.isShake = isShake;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDisturbTime() {
        return disturbTime;
    }

    public void setDisturbTime(String disturbTime) {
        this.disturbTime = disturbTime;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconThum() {
        return iconThum;
    }

    public void setIconThum(String iconThum) {
        this.iconThum = iconThum;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getServerTimeStamp() {
        return serverTimeStamp;
    }

    public void setServerTimeStamp(String serverTimeStamp) {
        this.serverTimeStamp = serverTimeStamp;
    }

    public String getIsChange() {
        return isChange;
    }

    public void setIsChange(String isChange) {
        this.isChange = isChange;
    }

    /**
     * Reads a positioned row whose columns follow a fixed order, from 0 for userId through 21 for
     * lastLoginTime, with column 18 read as an int for registState. Reordering the query's columns
     * silently swaps fields, since nothing here checks column names.
     */
    public void setUserBasicInfo(Cursor cursor) {
        setUserId(cursor.getString(0));
        setDeviceId(cursor.getString(1));
        setUserName(cursor.getString(2));
        setNickName(cursor.getString(3));
        setPassword(cursor.getString(4));
        setImplicity_pass(cursor.getString(5));
        setPhoneNum(cursor.getString(6));
        setSex(cursor.getString(7));
        setSigniture(cursor.getString(8));
        setPhoneLocal(cursor.getString(9));
        setRegion(cursor.getString(10));
        setUserSession(cursor.getString(11));
        setThemeId(cursor.getString(12));
        setIsNewMsg(cursor.getString(13));
        setIsSound(cursor.getString(14));
        // A null shake setting in column 15 becomes "1"; every other column is copied as stored,
        // nulls included.
        if (cursor.getString(15) == null) {
            setIsShake("1");
        } else {
            setIsShake(cursor.getString(15));
        }
        setDisturbTime(cursor.getString(16));
        setRegisterTime(cursor.getString(17));
        setRegistState(cursor.getInt(18));
        setIcon(cursor.getString(19));
        setIconThum(cursor.getString(20));
        setLastLoginTime(cursor.getString(21));
    }

    /**
     * Replaces the shared instance outright; if given null, the next getUserInfo call builds and
     * loads a new one.
     */
    public static void setCurrentInfo(CurrentUserInfo info) {
        instance = info;
    }

    /**
     * Called on an instance but replaces only the static one, leaving this object's fields
     * untouched; the caller must call getUserInfo again to reach the blank replacement, as the Biz
     * models do.
     */
    public void reset() {
        instance = new CurrentUserInfo();
    }

    /**
     * Copies only keys that are present and not JSON null and leaves every other field as it was,
     * so the Biz models call reset first to make sure no stale value remains. Several keys map to
     * fields with other names: "pass" to implicity_pass, "location" to phoneLocal, "mood" to
     * signiture, "photo" to icon, "devicetoken" to deviceId and "message" to isNewMsg.
     * userSession, registState, password, iconThum and serverTimeStamp are never set here.
     */
    public void parsJson(JSONObject j) throws JSONException {

        if (!j.isNull("uid")) {
            this.setUserId(j.getString("uid"));
        }
        if (!j.isNull("name")) {
            this.setUserName(j.getString("name"));
        }
        if (!j.isNull("pass")) {
            this.setImplicity_pass(j.getString("pass"));
        }
        if (!j.isNull("sex")) {
            this.setSex(j.getString("sex"));
        }
        if (!j.isNull("phone")) {
            this.setPhoneNum(j.getString("phone"));
        }
        if (!j.isNull("location")) {
            this.setPhoneLocal(j.getString("location"));
        }
        if (!j.isNull("region")) {
            this.setRegion(j.getString("region"));
        }
        if (!j.isNull("lastLoginTime")) {
            this.setLastLoginTime(j.getString("lastLoginTime"));
        }
        if (!j.isNull("message")) {
            this.setIsNewMsg(j.getString("message") + "");
        }
        if (!j.isNull("shake")) {
            this.setIsShake(j.getString("shake"));
        }
        if (!j.isNull("sound")) {
            this.setIsSound(j.getString("sound"));
        }
        if (!j.isNull("theme")) {
            this.setThemeId(j.getString("theme"));
        }
        if (!j.isNull("registerTime")) {
            this.setRegisterTime(j.getString("registerTime"));
        }
        if (!j.isNull("devicetoken")) {
            this.setDeviceId(j.getString("devicetoken"));
        }
        if (!j.isNull("nickname")) {
            this.setNickName(j.getString("nickname"));
        }

        if (!j.isNull("mood")) {
            this.setSigniture(j.getString("mood"));
        }
        if (!j.isNull("disturbTime")) {
            this.setDisturbTime(j.getString("disturbTime"));
        }
        if (!j.isNull("photo")) {
            this.setIcon(j.getString("photo"));
        }
        if (!j.isNull("isChange")) {
            this.setIsChange(j.getString("isChange"));
        }
    }
}
