package com.talnetra.aixun.models;

import com.talnetra.aixun.net.BizModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response of the isUpdate request; only the result code is known.
 */
public class BizUpdateAppModle extends BizModel {

    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }

    @Override
    public void parsJson(String json) throws JSONException {
        JSONObject j = new JSONObject(json);
        if (!j.isNull("resultCode")) {
            this.resultCode = j.getString("resultCode");
        }
    }
}
