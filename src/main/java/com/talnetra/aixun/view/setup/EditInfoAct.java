/*
 * Edits one profile field of the current user, chosen by the "valueType" intent extra as name,
 * sex, region or mood, and saves it on the server. onCreate must call initView before initIntent,
 * since initIntent fills the views by type. Typing is filtered by a TextWatcher, and the save
 * button validates through checkInput and sends a BizUpdateUser request. On success, bizSuccess
 * copies the accepted value into CurrentUserInfo, stores it with DBManager and returns to
 * MyBasicInfoAct. For sex, a successful save also switches the theme id and reloads
 * FaceConversionUtil in the background.
 */
package com.talnetra.aixun.view.setup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.talnetra.aixun.utils.AiXunUtil;
import com.talnetra.aixun.utils.FaceConversionUtil;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.main.MainAct;

public class EditInfoAct extends Activity implements OnClickListener, BizResultReceiver {
	/**
	 * Id of the single request this screen sends; bizSuccess and bizFailed switch on it.
	 */
	private static final int BIZ_ID_UPDATE_USER_PROFILE = 10000;
	
	private Button btn_back;
	private Button btn_topbar_login;
	private TextView topbarTitle;
	private RelativeLayout topbarBG;
	private ViewUtils viewUtils = new ViewUtils();
	private Button btn_save;
	private EditText etText;
	private LinearLayout sexLayout;
	private RadioButton radioButton_reg_male;
	private RadioButton radioButton_reg_female;
	private ProgressDialog pd;
	/**
	 * Both valueType and updateKey hold one of "name", "sex", "region" or "mood"; updateKey is the
	 * key sent to the server and updateValue the value sent with it.
	 */
	private String valueType;
	private String oldValue;
	private String updateValue;
	private String updateKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setup_edit_info_act);
		ApplicationGlobalInfo.instance().addActivity(this);
		MainAct.context = this;
		initView();
		initIntent();
	}
	private void initIntent(){
		valueType = this.getIntent().getStringExtra("valueType");
		oldValue = this.getIntent().getStringExtra("oldValue");
		// valueType must be present, since a missing extra makes equals throw. An unknown type
		// leaves updateKey null and the title unset.
		if(valueType.equals("name")){
			topbarTitle.setText("姓名");
			updateKey = "name";
			etText.setHint("请输入你的姓名");
		}else if(valueType.equals("sex")){
			topbarTitle.setText("性别");
			updateKey = "sex";
			sexLayout.setVisibility(View.VISIBLE);
			etText.setVisibility(View.GONE);
			// Sex is stored as "1" for male and "0" for female; any other old value leaves both
			// radio buttons unchecked.
			if(oldValue.equals("1")){
				radioButton_reg_male.setChecked(true);
			}
			if(oldValue.equals("0")){
				radioButton_reg_female.setChecked(true);
			}
		}else if(valueType.equals("region")){
			updateKey = "region";
			topbarTitle.setText("地区");
			etText.setHint("请输入你的地区");
		}else if(valueType.equals("mood")){
			updateKey = "mood";
			topbarTitle.setText("个性签名");
			etText.setHint("请输入你的签名");
		}
		// Runs for every type, sex included, where the field is hidden; the cursor is then moved
		// to the end of the old text.
		etText.setText(oldValue);
		etText.setSelection(etText.getText().length());
	}
	private void initView() {
		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_topbar_login = (Button) findViewById(R.id.welcome_btn_login);
		btn_topbar_login.setVisibility(Button.GONE);
		btn_back.setText("返回");
		btn_back.setOnClickListener(this);
		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(this, btn_back);
		
		btn_save = (Button) findViewById(R.id.setup_edit_info_btn_save);

		
		btn_save.setOnClickListener(this);
		sexLayout = (LinearLayout) findViewById(R.id.update_userinfo_layout_sex);
		sexLayout.setVisibility(View.GONE);
		etText = (EditText) findViewById(R.id.setup_edit_info_input);
		etText.addTextChangedListener(etNameChangedListener);
		
		radioButton_reg_male = (RadioButton) findViewById(R.id.radioGroup_update_userinfo_male);
		radioButton_reg_female = (RadioButton) findViewById(R.id.radioGroup_update_userinfo_female);
	}
	
	/**
	 * Despite its name, this watcher filters name, region and mood input; sex and unknown types
	 * pass unchecked.
	 */
	TextWatcher etNameChangedListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {/*do nothing*/ }
		
		@Override
		public void afterTextChanged(Editable s) {
			if(valueType.equals("name")){
				if(s.length() > 0 && !AiXunUtil.checkName(s.toString())){
					s.delete(etText.getSelectionEnd() - 1, etText.getSelectionEnd());
				}
			}else if(valueType.equals("region")){
				if(s.length() > 0 && !AiXunUtil.checkRegion(s.toString())){
					s.delete(etText.getSelectionEnd() - 1, etText.getSelectionEnd());
				}
			}else if(valueType.equals("mood")){
				if(s.length() > 0 && !AiXunUtil.checkMood(s.toString())){
					s.delete(etText.getSelectionEnd() - 1, etText.getSelectionEnd());
				}
			}
			
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.welcome_btn_back:
				// Back reopens MyBasicInfoAct before closing, rather than only finishing.
				Intent intent = new Intent(this,MyBasicInfoAct.class);
				startActivity(intent);
				this.finish();
				break;
			case R.id.setup_edit_info_btn_save:
				if(checkInput()) {
					// The dialog stays up until one of the callbacks cancels it.
					pd = ViewerUtil.getProgressDialog(this, "正在提交数据...");
					pd.show();
					
					//update the personal information
					BizUpdateUser updateUserpass = new BizUpdateUser(this, BIZ_ID_UPDATE_USER_PROFILE, null);
					// This activity, a BizResultReceiver, is handed to the request with
					// BIZ_ID_UPDATE_USER_PROFILE; the key and value come from initIntent and
					// checkInput.
					updateUserpass.updateUserProfile(null, CurrentUserInfo.getUserInfo().getPhoneNum(), CurrentUserInfo.getUserInfo().getImplicity_pass(),
																			 updateKey, updateValue);
				}
				break;
		}
	}
	
	/**
	 * For sex with neither button checked, updateValue keeps its previous value, which is null on
	 * the first save, so the empty tip is shown. A valid value is copied into CurrentUserInfo
	 * only when the server accepts it.
	 */
	private boolean checkInput() {
		if(valueType.equals("sex")){
			if(radioButton_reg_male.isChecked()){
				updateValue = "1";
			}else if(radioButton_reg_female.isChecked()){
				updateValue = "0";
			}
		}else{
			updateValue = etText.getText().toString();
		}
		if(StringUtil.isStrEmpty(updateValue)) {
			ViewerUtil.showTipDialog(this, "提交内容不能为空");
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public void bizStarted(int bizID) {
		switch (bizID) {
		}		
	}
	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
			case BIZ_ID_UPDATE_USER_PROFILE:
				pd.cancel();
				BizUpdateUserModel updateUserModel = (BizUpdateUserModel) model;
				
				// Only result code "0" counts as success. Only then is the value copied into
				// CurrentUserInfo and the user saved to the database.
				if(updateUserModel.getResultCode().equals("0")) {
					ViewerUtil.showTipDialog(EditInfoAct.this, "设置成功");
					// The setter is chosen by valueType; mood is kept as the signature.
					if(valueType.equals("name")){
						CurrentUserInfo.getUserInfo().setUserName(updateValue);
					}else if(valueType.equals("sex")){
						CurrentUserInfo.getUserInfo().setSex(updateValue);
					}else if(valueType.equals("region")){
						CurrentUserInfo.getUserInfo().setRegion(updateValue);
					}else if(valueType.equals("mood")){
						CurrentUserInfo.getUserInfo().setSigniture(updateValue);
					}
					DBManager.getInstance().addUser(CurrentUserInfo.getUserInfo());	
					// The theme follows the saved sex: null selects the unregistered theme, "0"
					// the W theme and "1" the M theme; any other value keeps the current one.
					if(updateKey == "sex"){
						//set skin theme by sex
						if(CurrentUserInfo.getUserInfo().getSex() == null) {
							Constants.V_THEME_ID = Constants.V_THEME_ID_UNREG;
						} else if(CurrentUserInfo.getUserInfo().getSex().equals("0")) {
							Constants.V_THEME_ID = Constants.V_THEME_ID_W;
						} else if(CurrentUserInfo.getUserInfo().getSex().equals("1")) {
							Constants.V_THEME_ID = Constants.V_THEME_ID_M;
						}
						
						// FaceConversionUtil is reset and reloaded on a new thread, so the switch
						// back to MyBasicInfoAct below does not wait for it.
						new Thread(new Runnable() {
							@Override
							public void run() {
								FaceConversionUtil.reset();
								FaceConversionUtil.getInstace().getFileText(getApplication());
							}
						}).start();
					}
					
					Intent intent2 = new Intent(this,MyBasicInfoAct.class);
					startActivity(intent2);
					this.finish();
				} else {
					ViewerUtil.showTipDialog(EditInfoAct.this, "提交失败");
				}
				break;
			default:
				pd.cancel();
				break;
		}		
	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		// Both branches cancel the dialog and show the same network tip.
		switch (bizID) {
			case BIZ_ID_UPDATE_USER_PROFILE:
				pd.cancel();
				ViewerUtil.showTipDialog(EditInfoAct.this, "无法连接网络，请检查您的网络设置后再试");
				break;
			default:
				pd.cancel();
				ViewerUtil.showTipDialog(EditInfoAct.this, "无法连接网络，请检查您的网络设置后再试");
		}		
		
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		// Connection errors end the same way as failed requests: the dialog is closed and the
		// network tip shown.
		pd.cancel();
		ViewerUtil.showTipDialog(EditInfoAct.this, "无法连接网络，请检查您的网络设置后再试");
		
	}
	
	/**
	 * Reports this screen to the MobclickAgent analytics session; onPause below closes it.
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
