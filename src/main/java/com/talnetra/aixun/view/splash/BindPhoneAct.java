/*
 * Runs the last step of phone sign-up: it takes a verification code, either typed in or cut from
 * an incoming SMS, and drives a chain of requests that each start the next on success. The chain
 * goes check code → register → log in → fetch user info → upload the global friend list → fetch
 * the friend list, which is sorted by name and stored. One progress dialog, shown before the first
 * request, spans the whole chain and is cancelled at the last step or on any failure. The phone
 * number, sex and code are kept in fields across the steps. The SMS handler is hooked into
 * SMSReceiver only while the screen is resumed.
 */
package com.talnetra.aixun.view.splash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.BizAddFriendsModel;
import com.talnetra.aixun.models.BizFindsFriendsModel;
import com.talnetra.aixun.models.BizLoginModel;
import com.talnetra.aixun.models.BizRegistModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizAddFriends;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BindPhoneAct extends Activity implements View.OnClickListener, BizResultReceiver {
	/**
	 * Request IDs given to each Biz call and handed back to bizStarted, bizSuccess and bizFailed,
	 * so the callbacks can tell which step of the chain has answered.
	 */
	private static final int BIZ_ID_REGIST=10000;//注册
	private static final int BIZ_ID_ADD_FRIENDS=10001;// 添加好友
	private static final int BIZ_ID_CHECK_CODE=10002;// 校验验证码
	private static final int BIZ_ID_FIND_FRIENDS=10003;// 查找好友
	private static final int BIZ_ID_LOGIN=10004;// 登录
	private static final int BIZ_ID_FIND=10005;//查找信息

	@SuppressWarnings("unused")
	private Button btn_back, btn_login;
	private TextView topbarTitle;
	private Button btn_finish;
	private EditText etCode;

	private String tempPhoneNum;// 从上个activity传来的手机号
	private String strCode;// 验证码

	private RelativeLayout topbarBG;
	private ViewUtils viewUtils = new ViewUtils();
	private ProgressDialog progress;

	private String strSex;// 传过来的性别
	
	private boolean isBindPhoneAct = false;
	private int savedData;

	/**
	 * Installed as SMSReceiver.handler in onResume; it expects msg.obj to hold the message text
	 * and starts the same code check as the finish button.
	 */
	public Handler SMSHandler = new Handler() {
		public void handleMessage(Message msg) {
			String smsText = msg.obj.toString();
			LDebug.d("", "短信2：已收到");
			// The flag is true only between onResume and onPause, so a message that arrives while
			// the screen is hidden is ignored, as is one that arrives while a submit is running.
			if (isBindPhoneAct && (progress == null || !progress.isShowing())) {
				// 从短信内容中截取验证码
				strCode = smsText.substring(7, 11);
				LDebug.d("", "验证码已填入");
				etCode.setText(strCode);

				// 提交数据
				progress = ViewerUtil.getProgressDialog(BindPhoneAct.this, "正在提交数据...");
				// Storing the dialog in the field lets both submit paths see that a chain is
				// running and refuse to start a second one.
				progress.show();

				BizRegist regist = new BizRegist(BindPhoneAct.this,
						BIZ_ID_CHECK_CODE,null);
				regist.doRegistCheckCode(null, tempPhoneNum,
						"1", strCode);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainAct.context=this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_bind_phone_act);
		isBindPhoneAct = true;

		ApplicationGlobalInfo.instance().addActivity(BindPhoneAct.this);
		Intent intent = getIntent();
		tempPhoneNum = intent.getStringExtra("phone");
		strSex = intent.getStringExtra("sex");
		initView();
		// Runs after the intent extras are read, so saved values replace them when the activity is
		// recreated; the session is put back into CurrentUserInfo.
		if (savedInstanceState != null) {
			savedData = savedInstanceState.getInt("data");
			tempPhoneNum = savedInstanceState.getString("strNum");
			strSex = savedInstanceState.getString("sex");
			CurrentUserInfo.getUserInfo().setUserSession(savedInstanceState.getString("session"));
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The "data" entry is always 1.
		outState.putInt("data", 1);
		outState.putString("strNum", tempPhoneNum);
		outState.putString("sex", strSex);
		outState.putString("session", CurrentUserInfo.getUserInfo().getUserSession());
	}

	/**
	 * Looks up the views, hides the login button, sets the title and top bar, and routes the back
	 * and finish buttons to onClick.
	 */
	private void initView() {
		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_login = (Button) findViewById(R.id.welcome_btn_login);
		btn_login.setVisibility(View.GONE);
		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("验证码");
		btn_finish = (Button) findViewById(R.id.splash_bind_phone_btn_finish);

		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(this, topbarBG);

		viewUtils.setUpTopLeftBackBtn(this, btn_back);
		btn_back.setOnClickListener(this);

		btn_finish.setOnClickListener(this);

		etCode = (EditText) findViewById(R.id.bind_phone_et_authcode);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Starts the same code-check request as the SMS path, with the code taken from the text
		// field.
		case R.id.splash_bind_phone_btn_finish:
			// 开始验证
			strCode = etCode.getText().toString();

			// 检测验证码是否已填写
			if (checkCodeInput(strCode) && (progress == null || !progress.isShowing())) {
				// 提交数据
				progress = ViewerUtil
						.getProgressDialog(BindPhoneAct.this, "正在提交数据...");
				progress.show();
				BizRegist regist = new BizRegist(this, BIZ_ID_CHECK_CODE,null);
				regist.doRegistCheckCode(null, tempPhoneNum, "1",strCode);

			}
			break;
		case R.id.welcome_btn_back:
			finish();
			break;
		}
	}

	/**
	 * Fails only when the code is empty, and shows a tip in that case; any non-empty text passes,
	 * whatever its length.
	 */
	private boolean checkCodeInput(String code){
		boolean isVerify = true;
		if (StringUtil.isStrEmpty(code)) {
			ViewerUtil.showTipDialog(BindPhoneAct.this, "请填写你收到的短信验证码");
			isVerify = false;
		}
		return isVerify;
		
	}
	
	/**
	 * Takes no action for any ID, including BIZ_ID_REGIST.
	 */
	@Override
	public void bizStarted(int bizID) {
		switch (bizID) {
		case BIZ_ID_REGIST:
			
			break;

		default:
			break;
		}

	}

	/**
	 * Advances the chain: a result code of "0" sends the next request, and any other code cancels
	 * the dialog and shows a message mapped from that code. Exceptions inside a branch are printed
	 * and not rethrown.
	 */
	@Override
	public void bizSuccess(int bizID, BizModel model) {
		LDebug.d("", "成功" + bizID);
		switch (bizID) {
		// 注册
		case BIZ_ID_REGIST:
			try {
				BizRegistModel bizModel = (BizRegistModel) model;
				if("0".equals(bizModel.getResultCode())){
					
					// 上传数据统计
					HashMap<String, String> m = new HashMap<String, String>();
					// Joins five Build fields with " | ", giving text such as "brand | model |
					// release | display | incremental".
					m.put("info", Build.BRAND+" | "+Build.MODEL+" | "+
					Build.VERSION.RELEASE+" | "+Build.DISPLAY+" | "+Build.VERSION.INCREMENTAL);
					MobclickAgent.onEvent(this, "registMobileInfo", m);
					
					// 注册成功后自动登录
					BizLogin login = new BizLogin(this, BIZ_ID_LOGIN, null);
					login.doLogin(null, CurrentUserInfo.getUserInfo()
							.getPhoneNum(), ApplicationUtil.encrypt(strCode));
				}else{
					progress.cancel();
					ViewerUtil.showTipDialog(this, CheckResultCode.getIntance().accountCheck(bizModel.getResultCode()));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 添加好友
		case BIZ_ID_ADD_FRIENDS:
			try {
				BizAddFriendsModel bizAddFriendsModel = (BizAddFriendsModel)model;
				String code = bizAddFriendsModel.getResultCode();
				if("0".equals(code)){
					//好友数目的友盟统计
					HashMap<String, String> m = new HashMap<String, String>();
					m.put("channel", "android");
					// The count is the global friend list size plus " | android"; with 12 friends
					// it is "12 | android".
					m.put("num", Integer.toString((ApplicationGlobalInfo.instance().getFriendList().size()))+" | "+"android");
					MobclickAgent.onEvent(this, Constants.YOUMENG_TYPE,m);
					
					//添加好友成功后则获取好友列表
					BizFindFriends findFriends = new BizFindFriends(this, BIZ_ID_FIND_FRIENDS, null);
					findFriends.doFindFriendsList(null, CurrentUserInfo.getUserInfo().getPhoneNum(), CurrentUserInfo.getUserInfo().getImplicity_pass());
				}else{
					progress.cancel();
					ViewerUtil.showTipDialog(this, CheckResultCode.getIntance().firendCheck(code));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Entry point of the chain; both the SMS handler and the finish button send this request
		// first.
		case BIZ_ID_CHECK_CODE:
			try {
				BizRegistModel bizModel = (BizRegistModel) model;
				// 情况1：验证正确，提交注册
				if (bizModel.getResultCode().equals("0")) {
					// 提交数据
					BizRegist regist = new BizRegist(this, BIZ_ID_REGIST, null);
					regist.doRegist(null, CurrentUserInfo.getUserInfo().getUserName(),
							tempPhoneNum,  strSex,
							CurrentUserInfo.getUserInfo().getThemeId(),
							strCode, null);
				} else {
					progress.cancel();
					// 情况2：验证不正确，提示错误信息
					ViewerUtil.showTipDialog(this, CheckResultCode.getIntance().codeCheck(bizModel.getResultCode()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		// Last step of the chain, so the dialog is cancelled before the result code is read.
		case BIZ_ID_FIND_FRIENDS:
			try {
				//好友获取成功
				progress.cancel();
				BizFindsFriendsModel findsfrindsModel = (BizFindsFriendsModel)model;
				String code = findsfrindsModel.getResultCode();
				if("0".equals(code)){
					List<UserFriendModel >  myFriendList = new ArrayList<UserFriendModel>();
					myFriendList.addAll(findsfrindsModel.getFriendList());
					// String.compareTo orders by character code, so the order is case-sensitive:
					// "Bob" sorts before "alice" because 'B' (66) is less than 'a' (97).
					Collections.sort(myFriendList, new SortByName());
					//新数据顶掉旧数据
					DBManager.getInstance().delAllFriends(CurrentUserInfo.getUserInfo().getPhoneNum());
					DBManager.getInstance().addFriends(myFriendList, null);
					ViewerUtil.showRegistSuccessDialog(this,"注册成功！可以提交更多的喜欢对象哦");
				}else{
					ViewerUtil.showTipDialog(this, CheckResultCode.getIntance().firendCheck(code));
				}
			} catch (Exception e) {
				e.printStackTrace();
				}
			break;

		// 登录
		case BIZ_ID_LOGIN:
			try {
				BizLoginModel bizModel = (BizLoginModel) model;
				if (bizModel.getResultCode().equals("0")) {
					// 登录成功，获取个人信息
					BizLogin loginFind = new BizLogin(this,
							BIZ_ID_FIND, null);
					// Fetches the user info with the same phone number and encrypted code that
					// were used to log in.
					loginFind.doFindUserInfo(null, CurrentUserInfo.getUserInfo().getPhoneNum(),ApplicationUtil.encrypt(strCode));	
				} else {
					progress.cancel();
					ViewerUtil.showTipDialog(this, CheckResultCode.getIntance().accountCheck(bizModel.getResultCode()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case BIZ_ID_FIND:
			try {
				BizLoginModel bizModel = (BizLoginModel) model;
				if (bizModel.getResultCode().equals("0")) {
					// Records the current time in milliseconds as a string before the user is
					// saved.
					CurrentUserInfo.getUserInfo().setLastLoginTime(System.currentTimeMillis()+"");
					DBManager.getInstance().addUser(CurrentUserInfo.getUserInfo());
					//下面不等待的方法
					new Thread() {

						@Override
						public void run() {
							try {
								XMPPConn.init();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}.start();
					
					//注册好之后上传好友
					BizAddFriends addFriends = new BizAddFriends(this, BIZ_ID_ADD_FRIENDS, null);
					// Uploads the friend list held in ApplicationGlobalInfo for the phone number
					// of the current user.
					addFriends.addFriends(null, CurrentUserInfo.getUserInfo().getPhoneNum(),ApplicationGlobalInfo.instance().getFriendList());
				} else {
					progress.cancel();
					ViewerUtil.showTipDialog(this, CheckResultCode.getIntance().accountCheck(bizModel.getResultCode()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Every ID, whether listed or default, gets the same handling: cancel the dialog and show a
	 * network error tip.
	 */
	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		switch (bizID) {

		case BIZ_ID_REGIST:
			progress.cancel();
			ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
			break;

		case BIZ_ID_CHECK_CODE:
			progress.cancel();
			ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
			break;
		case BIZ_ID_ADD_FRIENDS:
			progress.cancel();
			ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
			break;
		default:
			progress.cancel();
			ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
			break;
		}
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		// Cancels the dialog for every bizID, as bizFailed does.
		progress.cancel();
		ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isBindPhoneAct = true;//目前在这里
		// Routes SMS messages to this screen only while it is in front; onPause clears both the
		// handler and the flag.
		SMSReceiver.handler=SMSHandler;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isBindPhoneAct = false;
		// Clearing the static field stops the receiver from delivering messages to a paused
		// screen.
		SMSReceiver.handler = null;
	}


	/**
	 * Compares two UserFriendModel items by friend name and casts both arguments to that type; it
	 * is used only to sort the fetched friend list.
	 */
	class SortByName implements Comparator<Object> {
		@Override
		public int compare(Object o1, Object o2) {
			UserFriendModel s1 = (UserFriendModel) o1;
			UserFriendModel s2 = (UserFriendModel) o2;
			return s1.getFriendName().compareTo(s2.getFriendName());
		}
	}
}
