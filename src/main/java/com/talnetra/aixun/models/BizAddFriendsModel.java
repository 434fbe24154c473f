/*
 * Holds the reply to an add-friend request: parsJson reads the top-level "resultCode" and
 * "resultMap" values from the response text as strings and keeps them for the getters.
 */
package com.talnetra.aixun.models;

import com.talnetra.aixun.net.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BizAddFriendsModel extends BizModel {

    private String resultCode;
    private String resultMap;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMap() {
        return resultMap;
    }

    public void setResultMap(String resultMap) {
        this.resultMap = resultMap;
    }


    @Override
    public void parsJson(String json) throws JSONException {
        JSONObject j = new JSONObject(json);
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // leaves the field as it was.
        if (!j.isNull("resultCode")) {
            this.resultCode = j.getString("resultCode");
        }
        if (!j.isNull("resultMap")) {
            this.resultMap = j.getString("resultMap");
        }
    }


}
