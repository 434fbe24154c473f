/*
 * Lazily created singleton that, once initialize receives a connection, registers itself with that
 * connection's ChatManager. Every chat created afterwards, locally or by a peer, then gets the one
 * shared AiXunMessageListener.
 */
package com.talnetra.aixun.net.connection.xmpp;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.XMPPConnection;

/*
 * 管理消息接受对象
 * 注册消息接受listener
 */
public class XmppMessageManager implements ChatManagerListener {
	private static XmppMessageManager xmppMessageMange;
	private AiXunMessageListener aixunListener;
	private static ChatManager chatManager;

	private XmppMessageManager() {
		aixunListener = new AiXunMessageListener();
	}

	public static XmppMessageManager instance() {
		if (xmppMessageMange == null) {
			xmppMessageMange = new XmppMessageManager();
		}
		return xmppMessageMange;
	}
	/* 
	 * 获取消息管理器并注册监听
	 */
	public static void initialize(XMPPConnection con) {
		// A null connection is ignored, leaving no listener registered.
		if ((con != null)) {
			chatManager = con.getChatManager();
			chatManager.addChatListener(instance());
		}
	}

	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		chat.addMessageListener(aixunListener);
	}

	/*
	 * 去除ID中"@"及其之后的部分
	 */
	public String split(String s) {
		if (s == null)
			return s;
		// Keeps the part before the first "@", e.g. "10000@host/res" becomes "10000". Strings
		// without "@" and null are returned unchanged.
		return s.indexOf("@") == -1 ? s : s.substring(0, s.indexOf("@"));
	}
}
