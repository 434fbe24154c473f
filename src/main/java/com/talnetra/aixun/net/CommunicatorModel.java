/*
 * Request description: bizAdd names the page, and getBodyData returns the live map, so callers add
 * parameters by putting into it.
 */
package com.talnetra.aixun.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求数据：页面名和要以JSON发送的参数
 */
public class CommunicatorModel {

	private String bizAdd;
	private Map<String, Object> bodyData = new HashMap<String, Object>();

	public String getBizAdd() {
		return bizAdd;
	}

	public void setBizAdd(String bizAdd) {
		this.bizAdd = bizAdd;
	}

	public Map<String, Object> getBodyData() {
		return bodyData;
	}
}
