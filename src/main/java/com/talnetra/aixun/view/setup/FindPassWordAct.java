/*
 * Recovers an account by SMS: the phone number is sent to request a code, and a successful reply
 * swaps the form to code entry. The code, typed or taken from an incoming SMS through SMSHandler,
 * is verified. Each step's callback then starts the next: verify, log in with the encrypted code
 * as the password, fetch user info, fetch friends. The last step replaces the stored friend list,
 * starts XMPP and opens MainAct. The dialog progress covers the code request and pd2 covers the
 * rest. SMSReceiver.handler points at this screen only between onResume and onPause.
 */
package com.talnetra.aixun.view.setup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.BizFindsFriendsModel;
import com.talnetra.aixun.models.BizLoginModel;
import com.talnetra.aixun.models.BizRegistModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizFindFriends;
import com.talnetra.aixun.net.biz.BizLogin;
import com.talnetra.aixun.net.biz.BizRegist;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.net.connection.xmpp.XMPPConn;
import com.talnetra.aixun.utils.ApplicationUtil;
import com.talnetra.aixun.utils.CheckResultCode;
import com.talnetra.aixun.utils.LDebug;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.main.MainAct;
import com.talnetra.aixun.view.splash.SMSReceiver;
import com.talnetra.aixun.view.splash.UserLoginAct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 忘记密码
 */
public class FindPassWordAct extends Activity implements View.OnClickListener,
		BizResultReceiver {
	/**
	 * Each request is tagged with one of these IDs, and every callback switches on it to know
	 * which step answered.
	 */
	private static final int BIZ_ID_GETCODE = 10000;
	private static final int BIZ_ID_CHECK_CODE = 10001;
	private static final int BIZ_ID_LOGIN = 10002;
	private static final int BIZ_ID_FIND = 10003;
	private static final int BIZ_ID_FIND_FRIENDS = 10004;
	private Button btn_back; // 顶部左侧返回按钮
	private Button btn_topbar_login; // 顶部右侧登录按钮
	private Button btn_next; // 下一步按钮
	private Button btn_finish; // 完成按钮
	private TextView topbarTitle; // 顶部标题
	private RelativeLayout topbarBG; // 顶部背景布局;
	// 验证手机是否可以注册部分
	private EditText etPhone; // 文本框：手机号码
	private LinearLayout resetPassLayout; // 重置密码布局
	private EditText etAuth; // 文本框：验证码
	private String strPhone, strAuth; // 手机号码，验证码
	/**
	 * Optional "phone" extra from the launching Intent, used to prefill the phone field.
	 */
	private String phone;
	/**
	 * Created only when the next button passes validation, so a non-null value also tells
	 * SMSHandler that a code was requested.
	 */
	private ProgressDialog progress = null;

	private ViewUtils viewUtils = new ViewUtils();
	/**
	 * Shared by the verify, login, find and friends steps, which run back to back under one
	 * dialog.
	 */
	private ProgressDialog pd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setup_findpass_act);
		this.phone = this.getIntent().getStringExtra("phone");
		ApplicationGlobalInfo.instance().addActivity(this);
		this.initView();
		MainAct.context = this;
		isFindPassWordAct = true;
	}

	private void initView() {
		this.btn_back = (Button) findViewById(R.id.welcome_btn_back);
		this.btn_back.setOnClickListener(this);
		this.btn_topbar_login = (Button) findViewById(R.id.welcome_btn_login);
		this.btn_topbar_login.setVisibility(View.GONE);
		this.topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		this.topbarTitle.setText("找回密码");
		this.topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(this, this.topbarBG);
		viewUtils.setUpTopLeftBackBtn(this, this.btn_back);

		this.btn_next = (Button) findViewById(R.id.setup_findpass_btn_next);
		this.btn_next.setOnClickListener(this);
		this.btn_finish = (Button) findViewById(R.id.setup_findpass_btn_finish);
		this.btn_finish.setOnClickListener(this);
		this.btn_finish.setVisibility(View.GONE);
		this.resetPassLayout = (LinearLayout) findViewById(R.id.setup_findpass_resetpass_layout);
		this.resetPassLayout.setVisibility(View.GONE);
		this.etPhone = (EditText) findViewById(R.id.setup_findpass_input_phone);

		// Without the extra the field is left empty; with it, the cursor is placed after the last
		// digit.
		if (this.phone != null) {
			this.etPhone.setText(this.phone);
			this.etPhone.setSelection(this.phone.length());
		}

		this.etAuth = (EditText) findViewById(R.id.setup_findpass_input_authcode);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.setup_findpass_btn_next:
			if (this.checkInputPhone()) {
				progress = ViewerUtil.getProgressDialog(this, "正在获取验证码...");
				progress.show();
				BizRegist regist = new BizRegist(this, BIZ_ID_GETCODE, null);
				// The same "2" argument is passed to doRegistCheckCode in both places the code is
				// checked, keeping the request and the check paired.
				regist.doRegistGetCode(null, this.strPhone,
						"2", null);
			}
			break;
		case R.id.setup_findpass_btn_finish:
			// strPhone is not re-read here: the finish button only appears after a successful code
			// request, and that request needed checkInputPhone to set strPhone.
			if (this.checkInputPass()) {
				pd2 = ViewerUtil.getProgressDialog(this, "正在提交数据...");
				pd2.show();
				BizRegist regist = new BizRegist(this, BIZ_ID_CHECK_CODE, null);
				regist.doRegistCheckCode(null, this.strPhone,
						"2", this.strAuth);
			}
			break;
		case R.id.welcome_btn_back:
			Intent intent2 = new Intent(this, UserLoginAct.class);
			startActivity(intent2);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Built with the no-argument Handler constructor during activity construction, so messages are
	 * handled on the main thread and may touch views.
	 */
	public Handler SMSHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LDebug.d("", "短信2：" + msg.obj.toString());
			// The code is taken as the characters at indexes 7 to 10, four in all, so a message
			// shorter than 11 characters throws. The check is then submitted at once, without the
			// finish button, but only once a code was requested and while no check is running.
			if (isFindPassWordAct && progress != null && (pd2 == null || !pd2.isShowing())) {
				// 从短信内容中截取验证码
				strAuth = msg.obj.toString().substring(7, 11);
				LDebug.d("", "验证码" + strAuth);
				etAuth.setText(strAuth);
				pd2 = ViewerUtil.getProgressDialog(FindPassWordAct.this,
						"正在提交数据...");
				pd2.show();
				BizRegist regist = new BizRegist(FindPassWordAct.this,
						BIZ_ID_CHECK_CODE, null);
				regist.doRegistCheckCode(null, strPhone,
						"2", strAuth);
			}
		}

	};

	/**
	 * True only while the screen is created or resumed; onPause clears it, so late SMS messages
	 * are ignored.
	 */
	private boolean isFindPassWordAct = false;

	/**
	 * 检查输入的验证码
	 */
	private boolean checkInputPass() {
		// Only an empty entry is rejected; the length and content of the code are left to the
		// server.
		boolean falg = true;
		this.strAuth = this.etAuth.getText().toString();
		if (StringUtil.isStrEmpty(this.strAuth)) {
			ViewerUtil.showTipDialog(this, "请输入你的手机收到的验证码");
			falg = false;
		}
		return falg;
	}

	/**
	 * 检查输入的手机号
	 */
	private boolean checkInputPhone() {
		// Only emptiness is checked here; the format of the number is left to the server.
		boolean falg = true;
		this.strPhone = this.etPhone.getText().toString();
		if (StringUtil.isStrEmpty(this.strPhone)) {
			ViewerUtil.showTipDialog(this, "请输入你的手机号码");
			falg = false;
		}

		return falg;
	}

	@Override
	public void bizStarted(int bizID) {
		// Both cases cancel progress. For CHECK_CODE it is already non-null, since either path to
		// that request comes after the code request created it.
		switch (bizID) {
		case BIZ_ID_GETCODE:
			// 取消发送验证码等待框
			progress.cancel();
			break;
		case BIZ_ID_CHECK_CODE:
			progress.cancel();
			break;

		default:
			break;
		}
	}

	@Override
	public void bizSuccess(int bizID, BizModel result) {
		switch (bizID) {
		case BIZ_ID_GETCODE: // 获取验证码
			try {
				BizRegistModel getCodeModel = (BizRegistModel) result;
				String resultCode = getCodeModel.getResultCode();
				// A null result code throws here and is caught below, leaving the form unchanged
				// with no message.
				if (resultCode.equals("0")) {
					// 取消发送验证码等待框
					progress.cancel();
					// 页面切换
					this.etPhone.setVisibility(View.GONE);
					this.resetPassLayout.setVisibility(View.VISIBLE);
					this.btn_next.setVisibility(View.GONE);
					this.btn_finish.setVisibility(View.VISIBLE);
					topbarTitle.setText("找回密码");
				} else {
					// 取消发送验证码等待框
					progress.cancel();
					// Code "9" gets the not-registered dialog; every other code is turned into a
					// message by CheckResultCode.codeCheck.
					if ("9".equals(resultCode)) {
						ViewerUtil
								.showUnregisterDialog(this, "该手机号尚未注册，请先选择喜欢的TA后注册");
					} else {
						ViewerUtil.showTipDialog(this,
								CheckResultCode.getIntance().codeCheck(
										resultCode));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case BIZ_ID_CHECK_CODE: // 验证验证码
			try {
				BizRegistModel checkCodeModel = (BizRegistModel) result;
				if (checkCodeModel.getResultCode().equals("0")) {
					// 登录
					// 登录接口
					BizLogin login = new BizLogin(this, BIZ_ID_LOGIN, null);
					login.doLogin(null, strPhone, ApplicationUtil.encrypt(this.strAuth));
					// 将用户信息放入当前实体
					CurrentUserInfo.getUserInfo().setPhoneNum(this.strPhone);
					CurrentUserInfo
							.getUserInfo()
							.setImplicity_pass(
									ApplicationUtil.encrypt(this.strAuth));
					CurrentUserInfo.getUserInfo().setPassword("no");
					DBManager.getInstance().addUser(CurrentUserInfo.getUserInfo());
				} else {
					// pd2 stays up across CHECK_CODE, LOGIN, FIND and FIND_FRIENDS. It is closed
					// on a non-"0" code or a failure in any step, or when the friend list arrives.
					pd2.cancel();
					ViewerUtil.showTipDialog(this,
							CheckResultCode.getIntance().codeCheck(
									checkCodeModel.getResultCode()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case BIZ_ID_LOGIN:
			try {
				BizLoginModel loginModel = (BizLoginModel) result;
				if (loginModel.getResultCode().equals("0")) {
					// Fetches the user info with the same phone and encrypted code that the login
					// accepted.
					BizLogin loginFind = new BizLogin(this, BIZ_ID_FIND, null);
					loginFind.doFindUserInfo(null, strPhone, ApplicationUtil.encrypt(this.strAuth));
				} else {
					pd2.cancel();
					ViewerUtil
							.showTipDialog(this, CheckResultCode.getIntance()
									.accountCheck(loginModel.getResultCode()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case BIZ_ID_FIND:
			try {
				BizLoginModel loginFind = (BizLoginModel) result;
				if (loginFind.getResultCode().equals("0")) {
					BizFindFriends findFriends = new BizFindFriends(this, BIZ_ID_FIND_FRIENDS, null);
					// Uses the values stored into CurrentUserInfo in the CHECK_CODE step, which
					// match strPhone and the encrypted code.
					findFriends.doFindFriendsList(null, CurrentUserInfo.getUserInfo().getPhoneNum(), CurrentUserInfo.getUserInfo().getImplicity_pass());
				} else {
					pd2.cancel();
					ViewerUtil.showTipDialog(this, CheckResultCode
							.getIntance().accountCheck(
									loginFind.getResultCode()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case BIZ_ID_FIND_FRIENDS:
			try {
				// Cancelled before the result code is checked, so a non-"0" code closes the dialog
				// and shows nothing more.
				pd2.cancel();
				BizFindsFriendsModel findsFriendsModel = (BizFindsFriendsModel) result;
				if ("0".equals(findsFriendsModel.getResultCode())) {
					// 对好友列表排序
					List<UserFriendModel> friendList = new ArrayList<UserFriendModel>();
					friendList.addAll(findsFriendsModel.getFriendList());
					// Orders by String.compareTo, which compares case-sensitively by UTF-16 code
					// unit, so "Bob" sorts before "alice". A null name throws and is caught, and
					// then nothing is saved.
					Collections.sort(friendList, new SortByName());
					// 存入数据库
					DBManager.getInstance().delAllFriends(CurrentUserInfo.getUserInfo().getPhoneNum());
					DBManager.getInstance().addFriends(friendList, null);
					CurrentUserInfo.getUserInfo().setPassword("no");
					DBManager.getInstance().addUser(CurrentUserInfo.getUserInfo());
					// 启动线程，初始化xmpp
					new Thread() {
						@Override
						public void run() {
							XMPPConn.init();
						}
					}.start();

					Intent intent = new Intent(FindPassWordAct.this,
							MainAct.class);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		// A failure in CHECK_CODE, LOGIN, FIND or FIND_FRIENDS closes pd2, which they share.
		switch (bizID) {
		case BIZ_ID_GETCODE: // 请求短信验证码
			// 取消发送验证码等待框
			progress.cancel();
			ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
			break;
		case BIZ_ID_LOGIN:
		case BIZ_ID_FIND:
		case BIZ_ID_FIND_FRIENDS:
		case BIZ_ID_CHECK_CODE: // 验证验证码
			// 取消提交数据等待框
			if (pd2 != null) {
				pd2.cancel();
			}
			ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
			break;
		default:
			break;
		}
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		switch (bizID) {
		case BIZ_ID_GETCODE: // 请求短信验证码
			// 取消发送验证码等待框
			progress.cancel();
			ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
			break;
		case BIZ_ID_LOGIN:
		case BIZ_ID_FIND:
		case BIZ_ID_FIND_FRIENDS:
		case BIZ_ID_CHECK_CODE: // 验证验证码
			// 取消提交数据等待框
			pd2.cancel();
			ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
			break;
		default:
			break;
		}
	}

	// 按返回键进入登录页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leads to the login screen, like the top-left button, not to whatever screen came
		// before.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent2 = new Intent(this, UserLoginAct.class);
			startActivity(intent2);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 按照好友姓名排序
	 */
	class SortByName implements Comparator<Object> {
		@Override
		public int compare(Object arg0, Object arg1) {
			UserFriendModel contact1 = (UserFriendModel) arg0;
			UserFriendModel contact2 = (UserFriendModel) arg1;
			return contact1.getFriendName().compareTo(contact2.getFriendName());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Registers this screen's handler with the receiver so an incoming code can fill itself in
		// while the screen is visible.
		isFindPassWordAct = true;
		SMSReceiver.handler = SMSHandler;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Clearing both the flag and the static handler stops SMS messages from reaching this
		// screen while it is not in the foreground.
		isFindPassWordAct = false;
		SMSReceiver.handler = null;
	}

}
