/*
 * Collects a name, phone number and sex for a new account, validates them, and asks the server to
 * send a verification code to that phone. A click on the next button runs checkInput, which copies
 * the entries into the shared CurrentUserInfo. It then starts a BizRegist request whose outcome
 * comes back through the BizResultReceiver callbacks tagged with BIZ_ID_GET_CODE. Result "0" opens
 * BindPhoneAct with the phone and sex, "8" points the user to login, and other codes or network
 * errors close the progress dialog and show a tip.
 */
package com.talnetra.aixun.view.splash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.models.BizRegistModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizRegist;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.utils.AiXunUtil;
import com.talnetra.aixun.utils.CheckResultCode;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.main.MainAct;

/**
 * 注册页面
 */
public class RegisterAct extends Activity implements View.OnClickListener, BizResultReceiver {
	/** 获取验证码 */
	private final static int BIZ_ID_GET_CODE = 10001;
	
	private Button btn_back; // 返回按钮
	private Button btn_login; // 登录按钮
	private Button btn_next; // 下一步按钮

	private EditText etName; // 姓名
	private EditText etPhone; // 手机号码
	private String strName; // 姓名
	private String strPhone; // 手机号码
	/**
	 * Set together with strSex in checkInput, from the male or female theme constant, and copied
	 * into CurrentUserInfo.
	 */
	private String strTheme; // 主题

	private RadioButton radioButton_reg_male;
	private RadioButton radioButton_reg_female;
	private String strSex; // 性别 0=女 1=男
	private RelativeLayout topbarBG; // 顶部条背景图
	private TextView topbarTitle; // 顶部条标题
	private TextView serviceTextView;

	private CheckBox cbIsRead; // 是否阅读并接受服务协议

	private ViewUtils viewUtils = new ViewUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this activity through the static MainAct.context and registers it with
		// ApplicationGlobalInfo's activity list.
		MainAct.context = this;
		ApplicationGlobalInfo.instance().addActivity(this);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestWindowFeature has to come before setContentView, because Android throws if a
		// window feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash_register_act);
		initView(); // 初始化控件
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_login = (Button) findViewById(R.id.welcome_btn_login);
		btn_login.setVisibility(Button.GONE);
		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("注册");
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(this, btn_back);

		btn_next = (Button) findViewById(R.id.splash_reg_btn_next);

		btn_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);

		etName = (EditText) findViewById(R.id.splash_register_name);
		// Only the name is filtered while typing; the phone is checked once, on submit.
		etName.addTextChangedListener(etNameChangedListener);
		etPhone = (EditText) findViewById(R.id.splash_register_phone);

		radioButton_reg_male = (RadioButton) findViewById(R.id.radioGroup_reg_male);
		radioButton_reg_female = (RadioButton) findViewById(R.id.radioGroup_reg_female);

		cbIsRead = (CheckBox) findViewById(R.id.reg_read_accept_cb);
		serviceTextView = (TextView) findViewById(R.id.service_textview);
		serviceTextView.setOnClickListener(this);
	}

	/**
	 * 监听回调
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_textview:
			Intent intent = new Intent(this, serviceAgreementWebView.class);
			startActivity(intent);
			break;
		case R.id.welcome_btn_back:
			this.finish();
			break;
		case R.id.splash_reg_btn_next:
			if (checkInput()) // 检查输入合法性
			{
				// Kept in a field because every callback path cancels it, so it must be assigned
				// before the request can report back.
				progress = ViewerUtil.getProgressDialog(this, "正在为您注册...");
				progress.show();
				// SplashLaunchAct.initData treats a password of null or "yes" as the manual-login
				// case and any other value, such as "no", as the auto-login case.
				CurrentUserInfo.getUserInfo().setPassword("no");
				// BIZ_ID_GET_CODE is handed back to bizSuccess and the other callbacks to tell
				// this request apart.
				BizRegist regist = new BizRegist(this, BIZ_ID_GET_CODE, null);
				regist.doRegistGetCode(null, strPhone, "1", null);
			}
		}
	}

	/**
	 * 检查注册填写的信息
	 * 
	 * @return
	 */
	private boolean checkInput() {
		boolean isReady = false;
		strName = etName.getText().toString();
		strPhone = etPhone.getText().toString();

		// If neither button is checked, strSex and strTheme keep what they held from an earlier
		// call, which is null on the first call.
		if (radioButton_reg_male.isChecked()) {
			strSex = "1";
			strTheme = Integer.toString(Constants.V_THEME_ID_M);
		}
		if (radioButton_reg_female.isChecked()) {
			strSex = "0";
			strTheme = Integer.toString(Constants.V_THEME_ID_W);
		}
		// Sex and theme reach the shared user info before validation, so they change even when
		// this method returns false.
		CurrentUserInfo.getUserInfo().setSex(strSex);
		CurrentUserInfo.getUserInfo().setThemeId(strTheme);

		// Checks run in order and only the first failure shows a toast; with both name and phone
		// empty, only the name message appears.
		if (StringUtil.isStrEmpty(strName)) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isStrEmpty(strPhone)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!AiXunUtil.isMobile(strPhone.toString())) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isStrEmpty(strSex)) {
			Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
		} else if (!cbIsRead.isChecked()) {
			Toast.makeText(this, "请先同意并接受服务协议", Toast.LENGTH_SHORT).show();
		} else if (!(StringUtil.isStrEmpty(strName)) && !(StringUtil.isStrEmpty(strPhone))) {
			CurrentUserInfo.getUserInfo().setUserName(strName);
			CurrentUserInfo.getUserInfo().setPhoneNum(strPhone);
			isReady = true;
		}
		return isReady;
	}

	@Override
	public void bizStarted(int bizID) {
		switch (bizID) {
		case BIZ_ID_GET_CODE: // 处理中的处理
			break;
		default:
			break;
		}

	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		case BIZ_ID_GET_CODE: // 成功的处理
			// The dialog is cancelled before the result code is examined, so every outcome of this
			// request closes it.
			progress.cancel();
			BizRegistModel getCodeModel = (BizRegistModel) model;
			// The result code is compared as a string; "0" means the code was sent.
			if ("0".equals(getCodeModel.getResultCode())) { // 成功获取验证码
				Intent it = new Intent(this, BindPhoneAct.class);
				it.putExtra("phone", strPhone);
				it.putExtra("sex", strSex);

				startActivity(it);

			} else if ("8".equals(getCodeModel.getResultCode())) // 用户已注册
			{
				ViewerUtil.showLoginDialog(this, "该手机号码已经注册，请直接登录");
				// The phone is kept in the shared user info even though registration stops here.
				CurrentUserInfo.getUserInfo().setPhoneNum(strPhone);
			} else // 注册失败
			{
				ViewerUtil.showTipDialog(this, CheckResultCode.getIntance().codeCheck(getCodeModel.getResultCode()));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {

		// bizID and erorr are ignored; any failure of this screen's single request closes the
		// dialog and shows the same network message.
		progress.cancel();
		ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
	}

	@Override
	public void connectError(int bizID, ConnectionError connErr) {

		progress.cancel();
		ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
	}

	private ProgressDialog progress;

	/**
	 * Filters the name as it is typed. When the whole text fails AiXunUtil.checkName, the
	 * character just before the cursor is deleted. For example, with the cursor at 4 it runs
	 * delete(3, 4) and removes the fourth character.
	 */
	TextWatcher etNameChangedListener = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if (etName.isFocused()) {
				// tempEditText supplies the cursor position for the deletion and is set only while
				// etName has focus.
				tempEditText = etName;
			} // 保证只对当前处于焦点的输入框进行操作
			if (s.length() > 0) {
				if (!AiXunUtil.checkName(s.toString())) {
					s.delete(tempEditText.getSelectionEnd() - 1, tempEditText.getSelectionEnd());
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	private EditText tempEditText;

	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics library can record this page's session.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
