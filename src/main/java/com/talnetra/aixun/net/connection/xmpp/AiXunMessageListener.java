package com.talnetra.aixun.net.connection.xmpp;

import android.os.Bundle;
import android.os.Handler;

import com.talnetra.aixun.utils.LDebug;
import com.talnetra.aixun.view.main.MainAct;
import com.talnetra.aixun.view.setup.SetupHomePageAct;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * All handlers are static, so every instance notifies the same screens. Setting a handler to null
 * stops delivery to that screen.
 */
public class AiXunMessageListener implements MessageListener {

	//聊天信息
	private static XmppMessageHand xmppHand = new XmppMessageHand();
	
	//在聊天窗口接收消息handler
	private static  Handler aixunHandler;
	
	//主界面未读消息提示
	private static Handler aixunMainUnReadHandler;
	
	//设置界面未读消息提示
	private static Handler aixunSetupHomeUnReadHandler;
	
	@Override
	public void processMessage(Chat newchat, Message message) {
		// Any exception, including one from messageHand, is printed, and the notifications after
		// it are skipped.
		try{
				LDebug.d("", "在线消息:" + message.getBody());
			// Runs for every message, whether or not any handler is registered.
			xmppHand.messageHand(message);
			
			if(aixunHandler!=null){//在聊天窗口
				// Sends what=11 with the Smack Message as obj; the body is also copied into the
				// Bundle under "msg".
				android.os.Message msg = aixunHandler.obtainMessage(11,message);  
			    Bundle bd=new Bundle();
			    bd.putString("msg", message.getBody());
			    msg.setData(bd);
			    aixunHandler.sendMessage(msg);  
		   }
			// An unread prompt goes out only while the screen's flag is true, even if its handler
			// is set.
			if(aixunMainUnReadHandler!=null&&MainAct.isMainAct){//主界面未读提示
				aixunMainUnReadHandler.sendEmptyMessage(0);
		   }

			if(aixunSetupHomeUnReadHandler!=null&&SetupHomePageAct.isSetupHomePageAct){//设置界面未读提示
				aixunSetupHomeUnReadHandler.sendEmptyMessage(0);
		   }
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * @return the aixunHandler
	 */
	public static Handler getAixunHandler() {
		return aixunHandler;
	}
	/**
	 * @param aixunHandler the aixunHandler to set
	 */
	public static void setAixunHandler(Handler aixunHandler) {
		AiXunMessageListener.aixunHandler = aixunHandler;
	}
	/**
	 * @return the aixunMainUnReadHandler
	 */
	public static Handler getAixunMainUnReadHandler() {
		return aixunMainUnReadHandler;
	}
	/**
	 * @param aixunMainUnReadHandler the aixunMainUnReadHandler to set
	 */
	public static void setAixunMainUnReadHandler(Handler aixunMainUnReadHandler) {
		AiXunMessageListener.aixunMainUnReadHandler = aixunMainUnReadHandler;
	}
	/**
	 * @return the aixunSetupHomeUnReadHandler
	 */
	public static Handler getAixunSetupHomeUnReadHandler() {
		return aixunSetupHomeUnReadHandler;
	}
	/**
	 * @param aixunSetupHomeUnReadHandler the aixunSetupHomeUnReadHandler to set
	 */
	public static void setAixunSetupHomeUnReadHandler(
			Handler aixunSetupHomeUnReadHandler) {
		AiXunMessageListener.aixunSetupHomeUnReadHandler = aixunSetupHomeUnReadHandler;
	}

	
	
}
