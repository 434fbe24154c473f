/*
 * Holds a failed business reply: resultCode and msg come from the JSON body, while statusCode is
 * never set by parsJson and must be supplied through setStatusCode.
 */
package com.talnetra.aixun.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务失败返回结果
 */
public class BizErrorModel {

	private int statusCode;
	private String msg;
	private String resultCode;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getResultCode() {
		return resultCode;
	}

	/**
	 * An empty or missing body leaves the model as it is.
	 */
	public void parsJson(String json) throws JSONException {
		if (json == null || json.trim().length() == 0) {
			return;
		}
		JSONObject j = new JSONObject(json);
		// Absent or JSON-null keys leave fields untouched; malformed text throws JSONException.
		if (!j.isNull("resultCode")) {
			this.resultCode = j.getString("resultCode");
		}
		if (!j.isNull("msg")) {
			this.msg = j.getString("msg");
		}
	}
}
