/*
 * Shows the launch screen, then picks the next screen from the accounts saved locally. After a
 * 2000 ms delay, handle calls initData, which loads users on a worker thread and posts one message
 * to splashHandler on the main thread. No users opens HloveHomePageAct, a password of null or
 * "yes" opens WelcomeAct, and any other password starts an automatic login. That login chains
 * three requests through bizSuccess: login, then user info, then the friend list, which is sorted
 * and saved before MainAct opens. A failure cancels the shared progress dialog and usually falls
 * back to WelcomeAct.
 */
package com.talnetra.aixun.view.splash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.BizFindsFriendsModel;
import com.talnetra.aixun.models.BizLoginModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizFindFriends;
import com.talnetra.aixun.net.biz.BizLogin;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.net.connection.xmpp.XMPPConn;
import com.talnetra.aixun.utils.CheckResultCode;
import com.talnetra.aixun.utils.HanziToPinyin;
import com.talnetra.aixun.utils.SoundManager;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.hiddenlove.HloveHomePageAct;
import com.talnetra.aixun.view.main.MainAct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 显示程序Logo页面.
 */
public class SplashLaunchAct extends Activity implements BizResultReceiver {

	/**
	 * The MSG_ values 10000, 10001 and 10002 are splashHandler message codes. MSG_USER_AUTO_FIND
	 * and the BIZ_ ids tag network requests in one bizSuccess switch, so those request ids must
	 * stay distinct.
	 */
	private final int MSG_EMTY_USER = 10000;
	private final int MSG_USER_AUTO_LOGIN = 10001;
	private final int MSG_USER_AUTO_FIND = 10004;
	private final int MSG_USER_MANUAL_LOGIN = 10002;
	private final int BIZ_AUTO_LOGIN = 10003;
	private final int BIZ_ID_FIND_FRIENDS = 10005;
	/**
	 * Shown when auto-login starts and cancelled only at the end of the chain or on failure, so it
	 * spans all three requests.
	 */
	private ProgressDialog progress;
	/**
	 * Filled by initData's worker thread and read by getLoginUserInfo on that same thread.
	 */
	private List<CurrentUserInfo> userList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The full-screen flag and the no-title feature are set before setContentView; requesting
		// a window feature after content is set makes Android throw.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MainAct.context = this;
		ApplicationGlobalInfo.instance().addActivity(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size is kept in static Constants fields for other screens to read.
		Constants.screen_width = dm.widthPixels;
		Constants.screen_height = dm.heightPixels;
		setContentView(R.layout.splash_launch_act);
		Constants.V_THEME_ID = Constants.V_THEME_ID_UNREG;
		SoundManager.newInstance(MainAct.context);
		// Delays initData by 2000 ms so the logo stays visible; handle ignores the message
		// content.
		handle.sendEmptyMessageDelayed(0, 2000);
		// 建立拼音词库
		new Thread() {
			@Override
			public void run() {
				// The result is discarded; the call runs only to prepare the converter away from
				// the main thread.
				HanziToPinyin.toPinYin('一');
				super.run();
			}
		}.start();
	}

	/**
	 * Created as a field, so it is bound to the main thread's looper. initData's worker thread
	 * posts here so that activity starts and dialogs run on the UI thread.
	 */
	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_EMTY_USER: // 如果没有用户

				// Clears the shared user info before entering the unregistered home page.
				CurrentUserInfo.getUserInfo().reset();
				Intent intent = new Intent(SplashLaunchAct.this, HloveHomePageAct.class);
				startActivity(intent);
				finish();
				break;

			case MSG_USER_AUTO_LOGIN: // 自动登录

				progress = ViewerUtil.getProgressDialog(SplashLaunchAct.this, "");
				progress.show();
				BizLogin login = new BizLogin(SplashLaunchAct.this, BIZ_AUTO_LOGIN, null);
				// Logs in with the saved phone and getImplicity_pass value; the answer arrives in
				// bizSuccess under BIZ_AUTO_LOGIN.
				login.doLogin(null, CurrentUserInfo.getUserInfo().getPhoneNum(), CurrentUserInfo.getUserInfo().getImplicity_pass());
				break;

			case MSG_USER_MANUAL_LOGIN: // 如果没有自动登陆的用户
				// 登陆界面
				Intent intent2 = new Intent(SplashLaunchAct.this, WelcomeAct.class);
				startActivity(intent2);
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void initData() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// size() is called directly on the result, so loadUsers must return a list,
				// possibly empty.
				userList = DBManager.getInstance().loadUsers();
				if (userList.size() > 0) // 本地有登录用户存在
				{
					// The list has at least one entry here, so getLoginUserInfo returns a user.
					CurrentUserInfo.setCurrentInfo(getLoginUserInfo());
					// A password of null or "yes" leads to manual login; any other value, such as
					// the "no" set during registration, triggers auto-login.
					if (CurrentUserInfo.getUserInfo().getPassword() == null ||CurrentUserInfo.getUserInfo().getPassword().equals("yes") ) // 如果登录过
					{
						Message msg = splashHandler.obtainMessage(MSG_USER_MANUAL_LOGIN); // 手动登陆
						splashHandler.sendMessage(msg);
					} else // 如果没登录过，登录一下
					{

						Message msg = splashHandler.obtainMessage(MSG_USER_AUTO_LOGIN); // 自动登陆
						splashHandler.sendMessage(msg);
					} 
					
				} 
				else // 如果本地没有用户
				{
					CurrentUserInfo.getUserInfo().reset();
					Message msg = splashHandler.obtainMessage(MSG_EMTY_USER);
					// A delay of 0 behaves like sendMessage.
					splashHandler.sendMessageDelayed(msg, 0);
				}
			}
		}.start();
	}
	
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message, whatever its what value, starts initData.
			initData();
			super.handleMessage(msg);
		}
	};

	/**
	 * Orders friends by getFriendName with String.compareTo, which compares UTF-16 code units
	 * rather than pinyin.
	 */
	class SortByName implements Comparator<Object> {
		public int compare(Object o1, Object o2) {
			UserFriendModel s1 = (UserFriendModel) o1;
			UserFriendModel s2 = (UserFriendModel) o2;
			return s1.getFriendName().compareTo(s2.getFriendName());
		}
	}

	/**
	 * 返回登陆用户信息
	 */
	private CurrentUserInfo getLoginUserInfo() {
		// Keeps the entry with the smallest lastLoginTime, parsed as a long. For times "300",
		// "100" and "200" it takes "300", switches to "100" and keeps it against "200". While the
		// kept entry's time is null, no comparison is made. An empty list returns null.
		CurrentUserInfo tempInfo = null;
		for (CurrentUserInfo each : userList) {
			if (tempInfo == null) {
				tempInfo = each;
			} else {
				if (tempInfo.getLastLoginTime() != null) {
					if (Long.parseLong(tempInfo.getLastLoginTime()) > Long.parseLong(each.getLastLoginTime())) {
						tempInfo = each;
					}
				}
			}
		}
		return tempInfo;
	}

	@Override
	public void bizStarted(int bizID) {
		switch (bizID) {
		case BIZ_AUTO_LOGIN:
			break;
		default:
			break;
		}
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		case BIZ_AUTO_LOGIN:
			BizLoginModel loginModel = (BizLoginModel) model;
			if ("0".equals(loginModel.getResultCode())) // 登录成功
			{
				// 初始化xmpp
				new Thread() {
					public void run() {
						XMPPConn.init(); // 完成初始化xmpp
					};
				}.start();

				// Second step of the chain, tagged MSG_USER_AUTO_FIND and using the same saved
				// phone and password.
				BizLogin loginFind = new BizLogin(this, MSG_USER_AUTO_FIND, null);
				loginFind.doFindUserInfo(null, CurrentUserInfo.getUserInfo().getPhoneNum(), CurrentUserInfo.getUserInfo().getImplicity_pass());
			} else if ("7".equals(loginModel.getResultCode()))
			{
				progress.cancel();
				CurrentUserInfo.getUserInfo().reset();
				Intent intent1 = new Intent(this, HloveHomePageAct.class);
				startActivity(intent1);
				finish();
			} else if ("8".equals(loginModel.getResultCode()))
			{
				progress.cancel();
				Intent intent2 = new Intent(this, WelcomeAct.class);
				startActivity(intent2);
				finish();
			} else // 未通过
			{
				progress.cancel();
				Toast.makeText(this, CheckResultCode.getIntance().accountCheck(loginModel.getResultCode()), Toast.LENGTH_LONG).show();
				Intent intent2 = new Intent(this, WelcomeAct.class);
				startActivity(intent2);
				finish();
			}

			break;
		case MSG_USER_AUTO_FIND:
			BizLoginModel autoLoginModel = (BizLoginModel) model;
			if ("0".equals(autoLoginModel.getResultCode())) {
				// 获取好友列表
				BizFindFriends findFriends = new BizFindFriends(this, BIZ_ID_FIND_FRIENDS, null);
				findFriends.doFindFriendsList(null, CurrentUserInfo.getUserInfo().getPhoneNum(), CurrentUserInfo.getUserInfo().getImplicity_pass());

			} else // 未通过
			{
				progress.cancel();
				Toast.makeText(this, CheckResultCode.getIntance().accountCheck(autoLoginModel.getResultCode()), Toast.LENGTH_LONG).show();
				Intent intent2 = new Intent(this, WelcomeAct.class);
				startActivity(intent2);
				finish();
			}
			break;
		case BIZ_ID_FIND_FRIENDS:
			BizFindsFriendsModel findsFriendsModel = (BizFindsFriendsModel) model;
			if ("0".equals(findsFriendsModel.getResultCode())) {
				// The server list is copied into a new ArrayList before sorting, so the model's
				// own list keeps its order.
				List<UserFriendModel> friendList = new ArrayList<UserFriendModel>();
				friendList.addAll(findsFriendsModel.getFriendList());
				Collections.sort(friendList, new SortByName());
				// 保存信息
				DBManager.getInstance().delAllFriends(CurrentUserInfo.getUserInfo().getPhoneNum());
				DBManager.getInstance().addFriends(friendList, null);
				progress.cancel();
				Intent intent1 = new Intent(this, MainAct.class);
				startActivity(intent1);
				finish();
			} else // 未通过
			{
				progress.cancel();
				Toast.makeText(this, CheckResultCode.getIntance().accountCheck(findsFriendsModel.getResultCode()), Toast.LENGTH_LONG).show();
				Intent intent2 = new Intent(this, WelcomeAct.class);
				startActivity(intent2);
				finish();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		// Both branches do the same thing: cancel the dialog, show the network tip and go to
		// WelcomeAct. A failure at any step of the chain lands here with that step's bizID.
		switch (bizID) {
		case BIZ_AUTO_LOGIN:
			progress.cancel();
			ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
			Intent intent2 = new Intent(this, WelcomeAct.class);
			startActivity(intent2);
			finish();
			break;
		default:
			progress.cancel();
			ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
			Intent intent1 = new Intent(this, WelcomeAct.class);
			startActivity(intent1);
			finish();
			break;
		}
	}

	@Override
	public void connectError(int bizID, ConnectionError connErr) {
		// progress is used without a check; requests are sent only after MSG_USER_AUTO_LOGIN has
		// created it.
		progress.cancel();
		ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
		Intent intent2 = new Intent(this, WelcomeAct.class);
		startActivity(intent2);
		finish();
	}

	/**
	 * Returns the package's versionName, or "" when the lookup throws NameNotFoundException.
	 */
	public String getVersion() {
		PackageManager manager;
		PackageInfo info = null;
		String version = "";
		try {
			manager = this.getPackageManager();
			info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;

	}

	public void startbutton(View v) {
		// Reruns initData; the View argument is not used.
		initData();
	}

	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics library can record this page's session.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
