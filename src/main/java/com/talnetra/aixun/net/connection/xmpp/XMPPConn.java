/*
 * Holds one shared Smack XMPP connection in static fields and builds it, logs in on it and drains
 * its offline messages. init waits, then rebuilds the connection through getConnection only when
 * it is null or not connected. It registers the singleton connection listener and message
 * handling, then logs in with the phone number from stored preferences and the matching user
 * record from the local database. When that data is missing, it disconnects instead. xmppLogin and
 * handOffLineMessage both read the static connection, so init must have set it first.
 */
package com.talnetra.aixun.net.connection.xmpp;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.utils.LDebug;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.view.main.MainAct;

import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;

/**
 * 与xmpp连接的核心
 */
public class XMPPConn{
	private static String tag="XMPPConn";

	public static XMPPConnection connection;
	public static ConnectionConfiguration connectionConfig = null;
	private static XmppMessageHand xmppMessageHand = new XmppMessageHand();
	/**
	 * Nothing here changes this flag, so getConnection asks Smack to send presence at login and
	 * init skips its manual presence branch.
	 */
	private static boolean sendPresence = true;
	
    /**
     * 配置xmpp服务器信息
     * @return
     * @throws XMPPException
     */
    public static XMPPConnection getConnection() throws XMPPException{
    	Connection.DEBUG_ENABLED = false;
    	//生产环境的
    	connectionConfig = new ConnectionConfiguration("im.example",5222);
    	
    	connectionConfig.setReconnectionAllowed(true);
    	connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);/**启用TLS安全连接*/
    	connectionConfig.setSendPresence(sendPresence);
    	connectionConfig.setSASLAuthenticationEnabled(true);
    	connectionConfig.setRosterLoadedAtLogin(false);
    	
    	// Each call builds a new configuration and connection and overwrites both static fields.
    	// connect throws XMPPException if the server cannot be reached.
    	connection = new XMPPConnection(connectionConfig);
		connection.connect();//建立连接
    	
		return connection;
    }
    
    /**
     * 初始化xmpp连接
     * @return
     */
    public static synchronized XMPPConnection init(){
    	try{
    		// init is synchronized, so it holds the class lock during this five-second wait, and
    		// concurrent init or xmppLogin calls queue behind it.
    		Thread.sleep(5000);
    		// An existing connection that is still connected is returned untouched, with no
    		// listener registration and no login.
    		if(connection==null||!(connection.isConnected())){
            	connection = XMPPConn.getConnection();//取得连接          	
            	if (!sendPresence) {//发送会话
            		Presence presence = new Presence(Presence.Type.available);
    		        connection.sendPacket(presence);
            	}
            	// The same listener instance is reused across connections. Its error handling sets
            	// XMPPConn.connection to null, which lets the next init call rebuild it.
            	ConnectionListener aixunListener = AixunConnectionListener.getInstance();
        		connection.addConnectionListener(aixunListener);
            	XmppMessageManager.initialize(connection);//打开消息监听
            	//登陆
            	if(!connection.isAuthenticated()){
            		SharedPreferences prefs = MainAct.context.getSharedPreferences("userLoginInfo", Context.MODE_PRIVATE);
            		String phone=prefs.getString("phone",null);
            		LDebug.d("", "xmpp登陆手机号："+phone+"|");
            		if(!StringUtil.isStrEmpty(phone)){
            			List<CurrentUserInfo> userList=DBManager.getInstance().loadEndUser(phone);
            			// Login runs only when the first stored user has a phone number and an
            			// implicity_pass value and its password field equals "no". In every other
            			// case the new connection is disconnected and left unauthenticated.
            			if(userList!=null&&userList.size()!=0&&userList.get(0).getPhoneNum()!=null&&userList.get(0).getImplicity_pass()!=null){
            				//没有密码
            				if("no".equals(userList.get(0).getPassword())){
            					xmppLogin(userList.get(0).getPhoneNum(),userList.get(0).getImplicity_pass());
            				} else {//有密码，已修改   登录密码
            					connection.disconnect();
            				}
            			}else{
            				connection.disconnect();
            			}
            		}else{
             			connection.disconnect();
            		}
            		
            	}
        		if(connection.isConnected()){
        			connection.isAuthenticated();
    			}
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}

		// Exceptions are printed, not thrown, so the returned connection may be unconnected or
		// unauthenticated.
		return connection;
    }
    
    /**
     * 登录xmpp
     * @param userPhone
     * @param passWord
     */
    public static synchronized void xmppLogin(String userPhone,String passWord){
    	try {
        	// Login happens only when connected and not yet authenticated. Otherwise login is
        	// skipped, but the user is still logged and message handling is still reinitialized. A
        	// null connection raises a NullPointerException that propagates to the caller.
        	if(connection.isConnected()){
        		if (!connection.isAuthenticated()) {
					connection.login(userPhone, passWord);
				}
			}
        	LDebug.e(tag, "xmpp登录成功:"+connection.getUser());
        	XmppMessageManager.initialize(connection);//重新打开监听
		} catch (XMPPException e) {
			e.printStackTrace();
		}

    }
    
    /**
     * 取离线消息
     */
    public static void handOffLineMessage() {
		try {
	        LDebug.e("", "取离线消息");
			// Waits two seconds, then reads every stored offline message and passes each one to
			// the message handler in order.
			Thread.sleep(2000);
			OfflineMessageManager offlineManager = new OfflineMessageManager(
					connection);
			
			Iterator<Message> it;
			it = offlineManager.getMessages();
			
			// Messages are deleted from the server only when at least one was read. Any exception,
			// including one thrown by the handler partway through, skips the delete and is only
			// printed.
			if (it.hasNext()) {
				while (it.hasNext()) {
					Message message = it.next();
					LDebug.d("","离线消息："+message.getBody());
					xmppMessageHand.messageHand(message);
				}
				offlineManager.deleteMessages();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    

}
