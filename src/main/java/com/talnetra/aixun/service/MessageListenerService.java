/*
 * Unbound started service: each start command makes sure MainAct.context is set, launches at most
 * one background connection loop, and returns START_STICKY so the system recreates it after a
 * kill.
 */
package com.talnetra.aixun.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.net.connection.xmpp.XMPPConn;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.view.main.MainAct;

/**
 * 后台保持XMPP连接：有登录过的手机号时，循环调用 XMPPConn.init() 直到 Constants.isRun 为 false。
 */
public class MessageListenerService extends Service {

	/**
	 * Static so a repeated start command sees the loop already running; the thread clears it when
	 * the loop ends.
	 */
	private static boolean running;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (MainAct.context == null) {
			MainAct.context = getApplicationContext();
		}
		// The empty default means no stored login, so nothing is started.
		String phone = getSharedPreferences("userLoginInfo", MODE_PRIVATE).getString("phone", "");
		if (!StringUtil.isStrEmpty(phone) && !running) {
			running = true;
			Thread t = new Thread() {
				public void run() {
					while (Constants.isRun) {
						XMPPConn.init();
					}
					running = false;
				}
			};
			// Daemon, so this thread alone does not keep the JVM alive.
			t.setDaemon(true);
			t.start();
		}
		return START_STICKY;
	}
}
