/*
 * Hosts the four bottom tabs as child activities in one ActivityGroup and keeps the tab bar's
 * unread badges current. Its public static fields and handlers are shared across the app. Other
 * screens overwrite context, so the handlers always have a current screen for toasts and dialogs.
 * mainHandler, errorHandler and updataMeToFriendStateHandler are public, so other code can post to
 * them to react to a login on another phone, a lost connection or a restored friend. onCreate
 * hands unReadHandler to the message listener and to the contacts tab, and each message it
 * receives refreshes the badges and the chat tab.
 */
package com.talnetra.aixun.view.main;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserChatModel;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizFindFriends;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.net.connection.xmpp.AiXunMessageListener;
import com.talnetra.aixun.utils.ApplicationUtil;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.view.chat.ChatHomePageAct;
import com.talnetra.aixun.view.contacts.ContactsHomePageAct;
import com.talnetra.aixun.view.hiddenlove.HloveHomePageAct;
import com.talnetra.aixun.view.mail.MyMailInfo;
import com.talnetra.aixun.view.setup.SetupHomePageAct;
import com.talnetra.aixun.view.splash.WelcomeAct;

import org.json.JSONObject;

import java.util.List;

/**
 * 主界面：底部四个标签（聊天、我喜欢谁、好友、更多），标签页是嵌入的Activity。
 */
public class MainAct extends ActivityGroup implements OnClickListener {

	/**
	 * Written by this activity and by other screens when they are created or resumed, so it holds
	 * whichever screen set it last; it is null before any screen has set it.
	 */
	public static Context context;
	/**
	 * True only between this activity's onResume and onPause.
	 */
	public static boolean isMainAct;
	/**
	 * isUpdateApp and msg together request the update dialog. If the flag is true at the next
	 * onResume, it is cleared and msg.obj is shown when it is a JSONObject.
	 */
	public static boolean isUpdateApp;
	public static Message msg;

	/** 同一账号在其他手机登录 */
	public static Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			try {
				// The saved password is replaced with the logout marker before anything is shown,
				// so the account is logged out locally even when no dialog can appear. Any
				// exception is swallowed.
				CurrentUserInfo user = CurrentUserInfo.getUserInfo();
				user.setPassword(Constants.V_SET_PASS_LOGOUT);
				DBManager.getInstance().addUser(user);
				// A tab screen is swapped for its parent MainAct. A live activity gets a
				// non-cancelable dialog whose OK button opens the welcome page. A finishing
				// activity or a non-activity context goes straight to the welcome page, and a null
				// context does nothing more.
				final Context c = dialogContext(context);
				if (c instanceof Activity && !((Activity) c).isFinishing()) {
					new AlertDialog.Builder(c).setMessage("账号已在其他手机登录").setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int w) {
									toWelcome(c);
								}
							}).show();
				} else if (c != null) {
					toWelcome(c);
				}
			} catch (Exception e) {
			}
		}
	};

	/** 连接断开 */
	public static Handler errorHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			// Nothing is shown until some screen has set context.
			if (context != null) {
				Toast.makeText(context, Constants.CONNECT_FAIL, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** 收到已删除好友的消息：把恢复后的状态同步到服务器 */
	public static Handler updataMeToFriendStateHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			try {
				// m.obj must carry the talker as a String and arg2 the new state. The update is
				// sent with NO_RESULT, so its reply is dropped, and any exception, such as a wrong
				// obj type, is swallowed.
				String me = CurrentUserInfo.getUserInfo().getPhoneNum();
				String talker = (String) m.obj;
				new BizFindFriends(NO_RESULT, 0, null).doUpdateFriend(null, me, talker,
						ApplicationUtil.getInstance().makeSign(me, talker), Constants.K_FRIEND_STATE,
						String.valueOf(m.arg2));
			} catch (Exception e) {
			}
		}
	};

	/**
	 * A receiver that ignores every callback, for requests whose result nothing waits for.
	 */
	private static final BizResultReceiver NO_RESULT = new BizResultReceiver() {
		public void bizFailed(int bizId, BizErrorModel bizError) {
		}

		public void bizSuccess(int bizId, BizModel bizModel) {
		}

		public void connectError(int bizId, ConnectionError connError) {
		}

		public void bizStarted(int bizId) {
		}
	};

	/**
	 * These six arrays are indexed by tab number 0 to 3 and must keep the same order: class,
	 * clickable area, icon view, label view, and the normal and selected icons.
	 */
	private static final Class<?>[] TABS = { ChatHomePageAct.class, HloveHomePageAct.class,
			ContactsHomePageAct.class, SetupHomePageAct.class };
	private static final int[] CHANNELS = { R.id.channel1, R.id.channel2, R.id.channel3, R.id.channel4 };
	private static final int[] ICONS = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4 };
	private static final int[] LABELS = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4 };
	private static final int[] NORMAL = { R.drawable.tabbar_ico1_normal2x, R.drawable.tabbar_ico2_normal2x,
			R.drawable.tabbar_ico3_normal2x, R.drawable.tabbar_ico4_normal2x };
	private static final int[] DOWN = { R.drawable.tabbar_ico1_down2x, R.drawable.tabbar_ico2_down2x,
			R.drawable.tabbar_ico3_down2x, R.drawable.tabbar_ico4_down2x };

	private FrameLayout body;
	/**
	 * -1 means no tab has been shown yet, so the first showTab call always runs.
	 */
	private int currentTab = -1;

	private Handler unReadHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			refreshUnRead();
			// showTab registers the chat tab under id "tab0"; the chat tab is refreshed only once
			// it has been started.
			Activity chat = getLocalActivityManager().getActivity("tab0");
			if (chat instanceof ChatHomePageAct) {
				((ChatHomePageAct) chat).refresh();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_act);
		context = this;
		ApplicationGlobalInfo.instance().addActivity(this);
		setThemeBySex();
		new ViewUtils().setUpBottomBG(this, (LinearLayout) findViewById(R.id.Main_bottom));
		body = (FrameLayout) findViewById(R.id.Main_body);
		for (int id : CHANNELS) {
			findViewById(id).setOnClickListener(this);
		}
		// One handler serves both the message listener and the contacts tab, so either can trigger
		// a badge and chat refresh.
		AiXunMessageListener.setAixunMainUnReadHandler(unReadHandler);
		ContactsHomePageAct.upUnReadChatHandle = unReadHandler;
		// A true MyHLoverAct extra opens the friends tab (index 2) instead of chat.
		showTab(getIntent().getBooleanExtra("MyHLoverAct", false) ? 2 : 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when this activity is reused with a new intent; here
		// only the MyHLoverAct flag switches tabs.
		setIntent(intent);
		if (intent.getBooleanExtra("MyHLoverAct", false)) {
			showTab(2);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isMainAct = true;
		context = this;
		setThemeBySex();
		refreshUnRead();
		// The flag is cleared before the dialog is built, so one request shows the dialog at most
		// once.
		if (isUpdateApp) {
			isUpdateApp = false;
			if (msg != null && msg.obj instanceof JSONObject) {
				showUpdateDialog((JSONObject) msg.obj);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isMainAct = false;
	}

	@Override
	public void onClick(View v) {
		// Finds the clicked view's position in CHANNELS, which is the tab index.
		for (int i = 0; i < CHANNELS.length; i++) {
			if (v.getId() == CHANNELS[i]) {
				showTab(i);
			}
		}
	}

	private void showTab(int i) {
		// Selecting the tab that is already shown does nothing.
		if (i == currentTab) {
			return;
		}
		currentTab = i;
		// LocalActivityManager reuses a child already started under the same "tab"+i id with an
		// equal intent, so a tab keeps its state across switches. The child's window view replaces
		// whatever the body held.
		View v = getLocalActivityManager().startActivity("tab" + i, new Intent(this, TABS[i])).getDecorView();
		body.removeAllViews();
		body.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Only the selected tab gets the down icon and a white label; the others are reset to the
		// normal icon and light gray.
		for (int k = 0; k < CHANNELS.length; k++) {
			((ImageView) findViewById(ICONS[k])).setImageResource(k == i ? DOWN[k] : NORMAL[k]);
			((TextView) findViewById(LABELS[k])).setTextColor(k == i ? Color.WHITE : Color.LTGRAY);
		}
	}

	private void refreshUnRead() {
		String me = CurrentUserInfo.getUserInfo().getPhoneNum();
		// Skips the refresh while no user phone is known or the database manager is not yet
		// available.
		if (me == null || DBManager.getInstance() == null) {
			return;
		}
		List<UserChatModel> chats = DBManager.getInstance().loadOwnerChatUnReadNum(me);
		// The chat badge reads the unread count from the first row of loadOwnerChatUnReadNum, or 0
		// if there are no rows. The fourth tab's badge shows the mail unread count, the same
		// figure as on the More tab's message row.
		setBadge(findViewById(R.id.unread_img_bg1), (TextView) findViewById(R.id.unread_textview1),
				chats == null || chats.isEmpty() ? 0 : num(chats.get(0).getUnReadNum()));
		MyMailInfo mail = DBManager.getInstance().loadUserMailsUnreadNum(me);
		setBadge(findViewById(R.id.unread_img_bg4), (TextView) findViewById(R.id.unread_textview4),
				mail == null ? 0 : num(mail.getUnReadNum()));
	}

	private void showUpdateDialog(JSONObject j) {
		// A missing url gives an empty string, and then only the later button is offered. Missing
		// content falls back to the default text.
		final String url = j.optString("url");
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("版本更新")
				.setMessage(j.optString("content", "有新版本可以更新")).setNegativeButton("以后再说", null);
		if (!StringUtil.isStrEmpty(url)) {
			b.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int w) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			});
		}
		b.show();
	}

	private void setThemeBySex() {
		// Sex "0" and "1" pick the two themes and null picks the unregistered theme; any other
		// value leaves the theme unchanged.
		String sex = CurrentUserInfo.getUserInfo().getSex();
		if (sex == null) {
			Constants.V_THEME_ID = Constants.V_THEME_ID_UNREG;
		} else if (sex.equals("0")) {
			Constants.V_THEME_ID = Constants.V_THEME_ID_W;
		} else if (sex.equals("1")) {
			Constants.V_THEME_ID = Constants.V_THEME_ID_M;
		}
	}

	/** 返回键：程序转入后台，保持运行 */
	@Override
	public void onBackPressed() {
		// The task goes to the background instead of finishing this activity, so the tabs and the
		// static handlers stay alive.
		moveTaskToBack(true);
	}

	/** 标签页按返回键也走这里 */
	@Override
	public void finishFromChild(Activity child) {
		// A tab that calls finish reaches its parent here, so it also sends the app to the
		// background instead of removing the tab.
		moveTaskToBack(true);
	}

	/** 标签页里的Activity不能做对话框的宿主，改用其所在的MainAct */
	public static Context dialogContext(Context c) {
		// Example: given SetupHomePageAct running inside a tab, this returns MainAct; given a
		// standalone activity, it returns that activity.
		if (c instanceof Activity && ((Activity) c).getParent() != null) {
			return ((Activity) c).getParent();
		}
		return c;
	}

	/** 回到欢迎页，并关闭其余界面 */
	public static void toWelcome(Context c) {
		Intent it = new Intent(c, WelcomeAct.class);
		// NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK removes every
		// other activity in that task.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		c.startActivity(it);
	}

	public static int num(String s) {
		// Null or empty gives 0 and "3" gives 3; any other non-numeric text throws
		// NumberFormatException.
		return StringUtil.isStrEmpty(s) ? 0 : Integer.parseInt(s);
	}

	/** 未读数为0时隐藏角标 */
	public static void setBadge(View bg, TextView tv, int n) {
		// The count text is set even while the badge is hidden.
		bg.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
		tv.setText(String.valueOf(n));
	}
}
