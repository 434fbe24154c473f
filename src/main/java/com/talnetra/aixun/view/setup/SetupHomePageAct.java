/*
 * Runs the More tab. Nine rows each open their own screen, while clearing chat records and logging
 * out ask for confirmation first. The unread-mail badge on the messages row is refreshed on every
 * resume and whenever the message listener posts to unReadHandler, using the same query as
 * MainAct's tab bar. Logout either sends a user without a password to set one, or clears the saved
 * password, drops the connection and returns to the welcome page.
 */
package com.talnetra.aixun.view.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.net.connection.xmpp.AiXunMessageListener;
import com.talnetra.aixun.net.connection.xmpp.XMPPConn;
import com.talnetra.aixun.utils.ImageManager2;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.view.mail.FAQWebView;
import com.talnetra.aixun.view.mail.MyMailAct;
import com.talnetra.aixun.view.mail.MyMailInfo;
import com.talnetra.aixun.view.main.MainAct;

/**
 * “更多”标签页：个人资料、我的消息、各项设置、清空聊天记录和退出登录。
 */
public class SetupHomePageAct extends Activity implements OnClickListener {

	/**
	 * True only while this tab is resumed.
	 */
	public static boolean isSetupHomePageAct;

	/**
	 * ROWS and TARGETS are parallel: the row at index i opens TARGETS[i], so the two arrays must
	 * keep the same order and length.
	 */
	private static final int[] ROWS = { R.id.setup_home_layout_myBasicInfo, R.id.setup_home_layout_myMail,
			R.id.setup_home_layout_share, R.id.setup_home_layout_commonSetup, R.id.setup_home_layout_privacySetup,
			R.id.setup_home_layout_FAQ, R.id.setup_home_layout_feedback, R.id.setup_home_layout_aboutus,
			R.id.setup_home_layout_referrer };
	private static final Class<?>[] TARGETS = { MyBasicInfoAct.class, MyMailAct.class, ShareActivity.class,
			CommonSetupAct.class, PrivacySetupAct.class, FAQWebView.class, FeedBackAct.class, AboutUsAct.class,
			ReferrerActivity.class };

	private RelativeLayout topbarBG;

	private Handler unReadHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			refreshUnRead();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup_home_act);
		ApplicationGlobalInfo.instance().addActivity(this);
		((TextView) findViewById(R.id.welcome_topbar_title)).setText("更多");
		findViewById(R.id.welcome_btn_back).setVisibility(View.GONE);
		findViewById(R.id.welcome_btn_login).setVisibility(View.GONE);
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		for (int id : ROWS) {
			findViewById(id).setOnClickListener(this);
		}
		// These two views are handled apart from ROWS because they need a confirmation dialog.
		findViewById(R.id.setup_home_layout_clean_chat_record).setOnClickListener(this);
		findViewById(R.id.setup_home_btn_logout).setOnClickListener(this);
		// Registers this instance's handler with the message listener so incoming messages refresh
		// the badge.
		AiXunMessageListener.setAixunSetupHomeUnReadHandler(unReadHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isSetupHomePageAct = true;
		new ViewUtils().setUpTopbarBG(this, topbarBG);
		CurrentUserInfo user = CurrentUserInfo.getUserInfo();
		ImageView icon = (ImageView) findViewById(R.id.setup_home_user_icon);
		// The default head for the user's sex is set first, before ImageManager2 is asked to
		// display the user's icon.
		if ("1".equals(user.getSex())) {
			icon.setImageResource(R.drawable.default_friend_head_m);
		} else if ("0".equals(user.getSex())) {
			icon.setImageResource(R.drawable.default_friend_head_w);
		} else {
			icon.setImageResource(R.drawable.default_friend_head_i);
		}
		ImageManager2.from(this).displayImage(icon, user.getIcon(), -1, Constants.small_head_width,
				Constants.small_head_height);
		refreshUnRead();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isSetupHomePageAct = false;
	}

	private void refreshUnRead() {
		String me = CurrentUserInfo.getUserInfo().getPhoneNum();
		// A null phone skips the query and hides the badge.
		MyMailInfo mail = me == null ? null : DBManager.getInstance().loadUserMailsUnreadNum(me);
		MainAct.setBadge(findViewById(R.id.unread_img_bg), (TextView) findViewById(R.id.unread_textview),
				mail == null ? 0 : MainAct.num(mail.getUnReadNum()));
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < ROWS.length; i++) {
			if (v.getId() == ROWS[i]) {
				// A row click returns right after starting its screen, so the checks below only
				// ever see the two action views.
				startActivity(new Intent(this, TARGETS[i]));
				return;
			}
		}
		if (v.getId() == R.id.setup_home_layout_clean_chat_record) {
			confirm("确定清空全部聊天记录？", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int w) {
					// After the current user's chat records are deleted, MainAct's handler is sent
					// a message so its badge and chat list refresh. The handler may not be
					// registered, hence the null check.
					DBManager.getInstance().delOwnerAllChatRecords(CurrentUserInfo.getUserInfo().getPhoneNum());
					Handler h = AiXunMessageListener.getAixunMainUnReadHandler();
					if (h != null) {
						h.sendEmptyMessage(0);
					}
					Toast.makeText(SetupHomePageAct.this, "聊天记录已清空", Toast.LENGTH_SHORT).show();
				}
			});
		} else if (v.getId() == R.id.setup_home_btn_logout) {
			confirm("确定退出当前账号？", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int w) {
					logout();
				}
			});
		}
	}

	/**
	 * 注册时的密码是短信验证码，用户并不知道；服务器的 isChange 为 "0" 表示还没设过密码，
	 * 这时先去设置密码（SetPassWordAct 设置成功后自行退出登录）。
	 */
	private void logout() {
		CurrentUserInfo user = CurrentUserInfo.getUserInfo();
		// In that case nothing below runs, and the saved password and the connection stay as they
		// are.
		if ("0".equals(user.getIsChange())) {
			startActivity(new Intent(this, SetPassWordAct.class));
			return;
		}
		// Replaces the password with the logout marker and saves it, as MainAct does when the
		// account logs in on another phone.
		user.setPassword(Constants.V_SET_PASS_LOGOUT);
		DBManager.getInstance().addUser(user);
		// Constants.isRun is set false, and the shared connection is disconnected and its
		// reference cleared.
		Constants.isRun = false;
		if (XMPPConn.connection != null) {
			XMPPConn.connection.disconnect();
			XMPPConn.connection = null;
		}
		// toWelcome clears the task, which closes MainAct and this tab with it.
		MainAct.toWelcome(this);
	}

	private void confirm(String text, DialogInterface.OnClickListener ok) {
		// Dialogs are hosted by MainAct through dialogContext, because this activity runs inside a
		// tab.
		new AlertDialog.Builder(MainAct.dialogContext(this)).setMessage(text).setPositiveButton("确定", ok)
				.setNegativeButton("取消", null).show();
	}
}
