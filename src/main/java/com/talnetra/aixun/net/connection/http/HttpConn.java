package com.talnetra.aixun.net.connection.http;

import com.talnetra.aixun.net.CommunicatorModel;
import com.talnetra.aixun.net.connection.BaseConnection;
import com.talnetra.aixun.net.connection.ConnectionConfig;
import com.talnetra.aixun.net.connection.ConnectionResponseModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;

/**
 * 客户端网络通信配置
 */
public class HttpConn extends BaseConnection{
	private HttpGet httpGet = null;//设置get请求
	private HttpPost httpPost = null;//设置post请求

	public HttpConn(int launchStyle) {
		super(launchStyle);
	}
	
	/**
	 * 配置通信参数（超时等）
	 * @return
	 */
	private DefaultHttpClient setupBasicHttp(){
		// params is not declared in this class; it is replaced on every call.
		params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, ConnectionConfig.CONN_TIME_OUT);
		HttpConnectionParams.setSoTimeout(params, ConnectionConfig.CONN_TIME_OUT); 
		// A new client is built for each request and shut down after it, so no pooled connections or
		// client cookies carry over between calls. The session travels only in the Cookie header.
		DefaultHttpClient mClient = new DefaultHttpClient(params);
		// Redirects are never followed: a 3xx response is passed to getResponseInfo as it is.
		mClient.setRedirectHandler(new RedirectHandler(){

			@Override
			public boolean isRedirectRequested(HttpResponse response,
					HttpContext context) {
				return false;
			}

			@Override
			public URI getLocationURI(HttpResponse response, 
					HttpContext context) throws ProtocolException {
				return null;
			}
		});
		return mClient;
	}
	
	/**
	 * 执行通信一方法
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 */
	@Override
	public ConnectionResponseModel excute() throws ClientProtocolException, IOException {
		ConnectionResponseModel modelRtn = null;
		// 0 runs a post and 1 runs a get. Any other value sends nothing and returns null.
		switch(launchStyle){
		case 0:
			modelRtn = excutePost();
			break;
		case 1:
			modelRtn = excuteGet();
			break;
		}
		return modelRtn;
	}
	
	/**
	 * 执行通信二方法 post
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 */
	@Override
	protected ConnectionResponseModel excutePost() throws ClientProtocolException, IOException {
		HttpResponse httpResponse;
		ConnectionResponseModel model = null;
		// A failure, such as a timeout, propagates as in excuteGet; the client is shut down either way.
		DefaultHttpClient client = setupBasicHttp();
		try {
			httpResponse = client.execute(httpPost);
			model = getResponseInfo(httpResponse);
		} finally {
			client.getConnectionManager().shutdown();
		} 
		return model;
	}
	
	/**
	 * 执行通信三方法 get
	 * @throws IOException 
	 * @throws ClientProtocolException 
	 */
	@Override
	protected ConnectionResponseModel excuteGet() throws ClientProtocolException, IOException {
		HttpResponse httpResponse ;
		// setUpGetMethod must run first; otherwise httpGet is still null.
		DefaultHttpClient client = setupBasicHttp();
		try {
			httpResponse = client.execute(httpGet);
			return getResponseInfo(httpResponse);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * 设置post通信方式1
	 * @param model
	 * @throws UnsupportedEncodingException 
	 * @throws JSONException 
	 */
	@Override
	public void setUpPostMesthod(CommunicatorModel model) throws UnsupportedEncodingException, JSONException {
		httpPost = new HttpPost(ConnectionConfig.getRootPath()+model.getBizAdd());//初始化http post
		// Headers are read now, so a SESSION change after setup does not reach this request.
		httpPost.setHeaders(ConnectionConfig.getDefaultHeader());//设置通信头
		// The JSON text is encoded as UTF-8, matching the Content-Type header.
		httpPost.setEntity(new StringEntity(dataToJsonObj(model),"UTF-8"));
	}
	
	/**
	 * 设置get通信方式
	 * @param model
	 */
	@Override
	public void setUpGetMethod(CommunicatorModel model) {
		// The output of dataToAdd is appended to the path exactly as returned.
		httpGet = new HttpGet(ConnectionConfig.getRootPath()+model.getBizAdd()+dataToAdd(model));
		httpGet.setHeaders(ConnectionConfig.getDefaultHeader());
	}
}
