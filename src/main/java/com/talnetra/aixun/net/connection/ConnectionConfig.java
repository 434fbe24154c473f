/*
 * Keeps process-wide HTTP settings in static fields: the root URL set by useSpecialAdd and read by
 * getRootPath, plus the session, app, agent, version and encoding values. getDefaultHeader builds
 * a new header array from their current values on each call, so a changed SESSION reaches the next
 * request that is set up.
 */
package com.talnetra.aixun.net.connection;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class ConnectionConfig {
	/**
	 * 20*1000 is 20000 milliseconds, used as both the connect timeout and the socket timeout.
	 */
	public static final int CONN_TIME_OUT = 20*1000;
	private static String URL_ROOT_PATH = "";
	public static String SESSION = "";
	public static String VERSION = "v1.0";
	public static String APP = "";
	public static String AGENT = "";
	public static String ACCEPT_ENCODING = "gzip";
	private static BasicHeader connection = new BasicHeader("Connection","Keep");
	private static BasicHeader charset = new BasicHeader("Charset","UTF-8");
	private static BasicHeader contenttype = new BasicHeader("Content-Type", "application/json;charset=UTF-8");
	
	public static void useLocalAdd(boolean isUse){
	}
	public static void useSpecialAdd(String add){
		URL_ROOT_PATH = add;
	}
	public static String getRootPath(){
		return URL_ROOT_PATH;
	}
	public static Header[] getDefaultHeader(){
		BasicHeader usersession = new BasicHeader("Cookie", SESSION);
		BasicHeader useragent = new BasicHeader("User-Agent", AGENT);
		BasicHeader application = new BasicHeader("Application", APP);
		BasicHeader version = new BasicHeader("Version", VERSION);
		BasicHeader gizp = new BasicHeader("Accept-Encoding", ACCEPT_ENCODING);
		return new Header[]{connection,charset,useragent,application,version,usersession,gizp,contenttype};
	}
}
