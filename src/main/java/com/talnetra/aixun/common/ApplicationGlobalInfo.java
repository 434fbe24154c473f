/*
 * Application object that stores itself in a static field at creation, constructs an
 * SQLiteDBManager, passes Constants.ADDRESS to ConnectionConfig.useSpecialAdd and fills
 * MainAct.context if still empty. It tracks opened activities and holds one shared, mutable upload
 * list; exit finishes each live tracked activity, clears Constants.isRun and kills the process.
 */
package com.talnetra.aixun.common;

import android.app.Activity;
import android.app.Application;

import com.talnetra.aixun.db.SQLiteDBManager;
import com.talnetra.aixun.net.connection.ConnectionConfig;
import com.talnetra.aixun.view.main.MainAct;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用全局信息：打开的界面和待上传的好友列表
 */
public class ApplicationGlobalInfo extends Application {

	private static ApplicationGlobalInfo instance;

	/**
	 * Weak references let a closed screen be collected; entries are never removed, so exit skips
	 * cleared ones.
	 */
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
	/** {name,phone,sign} entries to upload */
	private final List<JSONObject> friendList = new ArrayList<JSONObject>();

	public static ApplicationGlobalInfo instance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// instance() returns null until this has run.
		instance = this;
		new SQLiteDBManager(this);
		ConnectionConfig.useSpecialAdd(Constants.ADDRESS);
		if (MainAct.context == null) {
			MainAct.context = this;
		}
	}

	public void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 退出应用
	 */
	public void exit() {
		for (WeakReference<Activity> ref : activities) {
			Activity activity = ref.get();
			if (activity != null) {
				activity.finish();
			}
		}
		// Ends the MessageListenerService loop once its current call returns.
		Constants.isRun = false;
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public List<JSONObject> getFriendList() {
		return friendList;
	}
}
