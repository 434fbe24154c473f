/*
 * Raw server reply: status code, headers and body text, as filled by
 * BaseConnection.getResponseInfo.
 */
package com.talnetra.aixun.net.connection;

import java.util.Map;
import java.util.TreeMap;

/**
 * 服务器返回的原始数据：状态码、头（名称不分大小写）和正文
 */
public class ConnectionResponseModel {

	private int statusCode;
	/**
	 * CASE_INSENSITIVE_ORDER lets a lookup of Content-Encoding find a header sent as
	 * content-encoding.
	 */
	private Map<String, String> headerInfo = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private String bodyInfo;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public Map<String, String> getHeaderInfo() {
		return headerInfo;
	}

	public String getBodyInfo() {
		return bodyInfo;
	}

	public void setBodyInfo(String bodyInfo) {
		this.bodyInfo = bodyInfo;
	}
}
