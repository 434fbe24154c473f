/*
 * Abstract HTTP connection whose subclasses set up POST or GET requests from a CommunicatorModel
 * and run them, with launchStyle recording which one. Shared helpers turn the parameter map into a
 * JSON body or a query string, and read any HttpResponse into a ConnectionResponseModel.
 */
package com.talnetra.aixun.net.connection;

import android.net.Uri;

import com.talnetra.aixun.net.CommunicatorModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通信基类
 */
public abstract class BaseConnection {

	/** 0 post, 1 get */
	protected int launchStyle;
	protected HttpParams params;

	public BaseConnection(int launchStyle) {
		this.launchStyle = launchStyle;
	}

	public abstract ConnectionResponseModel excute() throws ClientProtocolException, IOException;

	protected abstract ConnectionResponseModel excutePost() throws ClientProtocolException, IOException;

	protected abstract ConnectionResponseModel excuteGet() throws ClientProtocolException, IOException;

	public abstract void setUpPostMesthod(CommunicatorModel model) throws UnsupportedEncodingException, JSONException;

	public abstract void setUpGetMethod(CommunicatorModel model);

	/**
	 * Status, all headers and the body as UTF-8 text ("" without an entity), gunzipped when the
	 * server says Content-Encoding gzip.
	 */
	protected ConnectionResponseModel getResponseInfo(HttpResponse response) throws IOException {
		ConnectionResponseModel model = new ConnectionResponseModel();
		model.setStatusCode(response.getStatusLine().getStatusCode());
		// Headers go into a case-insensitive map; when a name repeats, the last value wins.
		for (Header h : response.getAllHeaders()) {
			model.getHeaderInfo().put(h.getName(), h.getValue());
		}
		String body = "";
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			InputStream in = entity.getContent();
			// Decided before reading so a gzip body is decompressed as it streams; the lookup
			// matches any header-name case.
			if ("gzip".equalsIgnoreCase(model.getHeaderInfo().get("Content-Encoding"))) {
				in = new GZIPInputStream(in);
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				// Always decoded as UTF-8, whatever charset the server declares.
				body = out.toString("UTF-8");
			} finally {
				// Closing the gzip wrapper also closes the entity stream under it.
				in.close();
			}
		}
		model.setBodyInfo(body);
		return model;
	}

	protected String dataToJsonObj(CommunicatorModel model) throws JSONException {
		return new JSONObject(model.getBodyData()).toString();
	}

	protected String dataToAdd(CommunicatorModel model) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : model.getBodyData().entrySet()) {
			// Example: {phone=138, name=a b} gives ?phone=138&name=a%20b, in HashMap order; an
			// empty map gives an empty string and a null value becomes the text null.
			sb.append(sb.length() == 0 ? "?" : "&").append(Uri.encode(e.getKey())).append('=')
					.append(Uri.encode(String.valueOf(e.getValue())));
		}
		return sb.toString();
	}
}
