/*
 * Reacts to an XMPP connection closing with an error by clearing the shared XMPPConn.connection
 * and signalling the main screen; the other callbacks do nothing.
 */
package com.talnetra.aixun.net.connection.xmpp;

import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.view.main.MainAct;

import org.jivesoftware.smack.ConnectionListener;

/**
 * xmpp连接监听
 */
public class AixunConnectionListener implements ConnectionListener {
	private static AixunConnectionListener aiXunListener=null; 

    private AixunConnectionListener(){
    	
	}
	
	public static AixunConnectionListener getInstance(){
		if(aiXunListener==null){
			aiXunListener = new AixunConnectionListener();
		}
		return aiXunListener;
	}

	public void connectionClosed() {
	}

	public void connectionClosedOnError(Exception e) {
		// An error whose text contains "conflict" clears Constants.isRun, disconnects and drops
		// the connection, then signals mainHandler; any other error only drops the connection and
		// signals errorHandler. Any exception raised here is swallowed.
		try{
			//同一个手机登录出现冲突
			if (e.toString().indexOf("conflict") != -1) {
				Constants.isRun=false;
				if(XMPPConn.connection!=null&&XMPPConn.connection.isConnected()){
					XMPPConn.connection.disconnect();
					XMPPConn.connection = null;
				}
				MainAct.mainHandler.sendEmptyMessage(0);
	    	}else{
	    	//断开连接
	    
				if(XMPPConn.connection!=null){
					XMPPConn.connection=null;
				}
				MainAct.errorHandler.sendEmptyMessage(0);
	    	}
		}catch(Exception r){
			
		}

	}

	public void reconnectingIn(int arg0) {
	}

	public void reconnectionFailed(Exception arg0) {
	}

	public void reconnectionSuccessful() {
	}

}
