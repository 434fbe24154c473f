/*
 * Parses an ffind reply, reading resultCode, name, sex and photo from the top level of the JSON
 * object. Each field is set only when its key is present and not JSON null, so a missing field
 * stays null, or keeps the value from an earlier parse of the same instance.
 */
package com.talnetra.aixun.models;

import com.talnetra.aixun.net.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response of ffind: the looked-up friend's name, sex and photo at the top level.
 */
public class BizFindSingleFriendModel extends BizModel {

    private String resultCode;
    private String name;
    private String sex;
    private String photo;

    public String getResultCode() {
        return resultCode;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getPhoto() {
        return photo;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        JSONObject j = new JSONObject(json);
        if (!j.isNull("resultCode")) {
            this.resultCode = j.getString("resultCode");
        }
        if (!j.isNull("name")) {
            this.name = j.getString("name");
        }
        if (!j.isNull("sex")) {
            this.sex = j.getString("sex");
        }
        if (!j.isNull("photo")) {
            this.photo = j.getString("photo");
        }
    }
}
