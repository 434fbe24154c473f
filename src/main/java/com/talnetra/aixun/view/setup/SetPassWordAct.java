/*
 * Lets the signed-in user set a login password. Two fields must match before the finish button
 * sends the new password to the server through BizUpdateUser, together with the user's phone
 * number and stored credential. The outcome comes back through the BizResultReceiver callbacks,
 * keyed by BIZ_ID_UPDATE_USER_PASS, which close the progress dialog opened at submit. On a result
 * code of "0" the activity records the encrypted password on the shared CurrentUserInfo, saves
 * that user through DBManager, drops any live XMPP connection and returns to WelcomeAct.
 */
package com.talnetra.aixun.view.setup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.talnetra.aixun.models.BizUpdateUserModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizUpdateUser;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.net.connection.xmpp.XMPPConn;
import com.talnetra.aixun.utils.ApplicationUtil;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.main.MainAct;
import com.talnetra.aixun.view.splash.WelcomeAct;

public class SetPassWordAct extends Activity implements OnClickListener,
		BizResultReceiver {

	/**
	 * Tags the update request so the callbacks can tell its results apart; this screen sends only
	 * this one request.
	 */
	private static final int BIZ_ID_UPDATE_USER_PASS = 10000;

	private Button btn_back;
	private Button btn_topbar_login;
	private Button btn_finish;
	private TextView topbarTitle;
	private ViewUtils viewUtils = new ViewUtils();
	private RelativeLayout topbarBG;

	private EditText etPass;
	private EditText etPass2;

	/**
	 * Set by checkInput on each submit and read again in bizSuccess, which encrypts it for the
	 * stored credential.
	 */
	private String strPass;
	private String strPass2;
	/**
	 * Created only when input passes checkInput; every callback below cancels it.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup_setpass_act);

		ApplicationGlobalInfo.instance().addActivity(this);

		initView();

		MainAct.context = this;

	}

	private void initView() {
		btn_back = (Button) this.findViewById(R.id.welcome_btn_back);
		btn_topbar_login = (Button) this.findViewById(R.id.welcome_btn_login);
		// The shared top bar's right button has no use on this screen, so it is hidden.
		btn_topbar_login.setVisibility(View.GONE);
		btn_back.setText("更多");
		btn_back.setOnClickListener(this);
		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("设置密码");

		btn_finish = (Button) this.findViewById(R.id.setup_setpass_btn_finish);
		btn_finish.setOnClickListener(this);

		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(this, topbarBG);

		viewUtils.setUpTopLeftBackBtn(this, btn_back);

		etPass = (EditText) findViewById(R.id.setup_setpass_input_password);
		etPass2 = (EditText) findViewById(R.id.setup_setpass_input_password2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.setup_setpass_btn_finish:
			if (checkInput()) {
				pd = ViewerUtil.getProgressDialog(this, "正在提交数据...");
				pd.show();
				// Sends strPass as plain text under the field name sign, with the account
				// identified by phone number and the current implicity_pass.
				BizUpdateUser updateUserpass = new BizUpdateUser(this,
						BIZ_ID_UPDATE_USER_PASS, null);
				updateUserpass.updateUserProfile(null, CurrentUserInfo
						.getUserInfo().getPhoneNum(), CurrentUserInfo
						.getUserInfo().getImplicity_pass(), "sign", strPass);
			}
			break;
		case R.id.welcome_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when both fields are equal and not both empty, and shows a tip dialog
	 * otherwise. Example: "abc" and "" differ, so the mismatch tip shows rather than the empty
	 * one, while "abc" twice passes.
	 */
	private boolean checkInput() {
		strPass = etPass.getText().toString();
		strPass2 = etPass2.getText().toString();

		if(StringUtil.isStrEmpty(strPass) && StringUtil.isStrEmpty(strPass2)){
			ViewerUtil.showTipDialog(SetPassWordAct.this, "请设置登录密码");
		}else {
			if(!strPass.equals(strPass2)){
				ViewerUtil.showTipDialog(SetPassWordAct.this, "两次输入的密码必须相同");
			}else {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void bizStarted(int bizID) {
		switch (bizID) {

		}

	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		case BIZ_ID_UPDATE_USER_PASS:
			pd.cancel();
			BizUpdateUserModel mod = (BizUpdateUserModel) model;
			// Any other result code only closes the dialog and leaves the user on this screen.
			if ("0".equals(mod.getResultCode())) {
				ViewerUtil.showTipDialog(SetPassWordAct.this, "设置成功");
				CurrentUserInfo.getUserInfo().setPassword("yes");
				// Updated before addUser so that the saved record carries the new encrypted
				// password.
				CurrentUserInfo.getUserInfo().setImplicity_pass(
						ApplicationUtil.encrypt(strPass));
				DBManager.getInstance().addUser(
						CurrentUserInfo.getUserInfo());
				// Any connected XMPP session is torn down, with Constants.isRun cleared and the
				// shared connection nulled, before the app goes back to WelcomeAct.
				if (XMPPConn.connection != null
						&& XMPPConn.connection.isConnected()) {
					XMPPConn.connection.disconnect();
					Constants.isRun = false;
					XMPPConn.connection = null;
				}
				Intent intent = new Intent(SetPassWordAct.this,
						WelcomeAct.class);
				startActivity(intent);
				finish();
			}

			break;

		}

	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		// Cancels the dialog for every failed request without showing a message.
		pd.cancel();
		switch (bizID) {

		}

	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		pd.cancel();
		switch (bizID) {
		case BIZ_ID_UPDATE_USER_PASS:
			ViewerUtil.showTipDialog(SetPassWordAct.this, "网络连接错误！");
			break;

		}

	}

	/**
	 * Reports this screen's resume and pause to Umeng analytics through MobclickAgent.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
