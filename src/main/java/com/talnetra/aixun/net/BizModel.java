/*
 * Abstract base for successful replies: each subclass reads the body in parsJson, while timestamp,
 * content type and server are plain setter fields that the shown parsJson implementations never
 * touch.
 */
package com.talnetra.aixun.net;

import org.json.JSONException;

/**
 * 业务成功返回结果的基类
 */
public abstract class BizModel {

	private String serverTimeStamp;
	private String contentType;
	private String server;

	public String getServerTimeStamp() {
		return serverTimeStamp;
	}

	public void setServerTimeStamp(String serverTimeStamp) {
		this.serverTimeStamp = serverTimeStamp;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	/**
	 * Gets the raw body text and may throw JSONException when it is malformed.
	 */
	public abstract void parsJson(String json) throws JSONException;
}
