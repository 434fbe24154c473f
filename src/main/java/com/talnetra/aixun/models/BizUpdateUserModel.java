/*
 * Parses an account-update reply into resultCode and photoUrl, each set only when its key exists
 * and is not JSON null.
 */
package com.talnetra.aixun.models;

import com.talnetra.aixun.net.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response of an account update. photoUrl is set only when a photo was uploaded.
 */
public class BizUpdateUserModel extends BizModel {

    private String resultCode;
    private String photoUrl;

    public String getResultCode() {
        return resultCode;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        JSONObject j = new JSONObject(json);
        if (!j.isNull("resultCode")) {
            this.resultCode = j.getString("resultCode");
        }
        // The server key is photo; a reply without it leaves photoUrl null.
        if (!j.isNull("photo")) {
            this.photoUrl = j.getString("photo");
        }
    }
}
