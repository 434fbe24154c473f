/*
 * Lets the user switch message alerts, sound and vibration on or off, and shows the do-not-disturb
 * hours, all read from and written to the shared CurrentUserInfo object. initView wires the
 * widgets and sets each checkbox from the stored flag once, while initData rebuilds the
 * disturb-time label on every onResume. Each click in onClick updates CurrentUserInfo, sends the
 * message and sound flags to the server through BizUpdateUser, or opens SetupDotTimeActivity for
 * the time row, and then saves the user with DBManager. The BizResultReceiver callbacks receive
 * the request outcomes.
 */
package com.talnetra.aixun.view.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizUpdateUser;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.view.main.MainAct;

public class CommonSetupAct extends Activity implements OnClickListener, BizResultReceiver {
	/**
	 * Request id passed to both the message and the sound updates, so the callbacks cannot tell
	 * the two apart.
	 */
	private static final int BIZ_ID_UPDATE_USER_COMMON_STATE = 10000;

	private Button btn_back;
	private Button btn_topbar_login;
	private TextView topbarTitle;
	private RelativeLayout topbarBG;
	private ViewUtils viewUtils = new ViewUtils();
	
	private CheckBox messageCheckBox;
	private CheckBox soundCheckBox;
	private CheckBox shakeCheckBox;
	private RelativeLayout dotTimeRL;
	String isNewMsg;
	String isSound;
	String isShake;
	private TextView dotTimeInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setup_common_act);
		ApplicationGlobalInfo.instance().addActivity(this);
		initView();
		MainAct.context = this;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the front, so the label picks up CurrentUserInfo as it stands
		// then, including after SetupDotTimeActivity closes.
		initData();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	/**
	 * Turns the stored "start,duration" hours into a label: "22,3" gives start 22 and end 25,
	 * wrapped to 1, shown as "22:00-1:00 ". An empty value or "0" shows the off text. Any other
	 * value must have a comma with integers on both sides, or substring or parseInt throws. A
	 * single subtraction of 24 covers ends up to 47.
	 */
	private void initData(){
		/*dotTimeInfo添加信息 */
		String disturbTime = CurrentUserInfo.getUserInfo().getDisturbTime();//22,3
		if(!StringUtil.isStrEmpty(disturbTime) && !"0".equals(disturbTime)){
			String startTimeStr = disturbTime.substring(0, disturbTime.indexOf(","));
			String DTimeStr = disturbTime.substring(disturbTime.indexOf(",")+1,disturbTime.length());
			int startTimeInt = Integer.parseInt(startTimeStr);
			int DTimeInt = Integer.parseInt(DTimeStr);
			int endTimeInt = startTimeInt + DTimeInt;
			if(endTimeInt>23){
				endTimeInt = endTimeInt-24;
			}
			dotTimeInfo.setText(startTimeInt+":00"+"-"+endTimeInt+":00"+" ");
		}else{
			dotTimeInfo.setText("关闭  ");
		}
	}
	private void initView() {
		
		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_topbar_login = (Button) findViewById(R.id.welcome_btn_login);
		btn_topbar_login.setVisibility(Button.GONE);
		btn_back.setText("返回");
		btn_back.setOnClickListener(this);
		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("通用设置");
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(this, btn_back);
		
		messageCheckBox = (CheckBox) findViewById(R.id.setup_common_msg);
		soundCheckBox = (CheckBox) findViewById(R.id.setup_common_sound);
		shakeCheckBox = (CheckBox) findViewById(R.id.setup_common_shake);

		dotTimeRL = (RelativeLayout) findViewById(R.id.setup_common_layout_dot_time);
		dotTimeInfo = (TextView) findViewById(R.id.setup_common_dot_time_info);
		
		dotTimeRL.setOnClickListener(this);
		messageCheckBox.setOnClickListener(this);
		soundCheckBox.setOnClickListener(this);
		shakeCheckBox.setOnClickListener(this);
        
        // A flag that is null or "1" checks the box, and any other value leaves it unchecked, so
        // an unset flag reads as on.
        if(CurrentUserInfo.getUserInfo().getIsNewMsg() == null || CurrentUserInfo.getUserInfo().getIsNewMsg().equals("1")) {
        	messageCheckBox.setChecked(true);
        } else {
        	messageCheckBox.setChecked(false);
        }
        
        if(CurrentUserInfo.getUserInfo().getIsSound() == null || CurrentUserInfo.getUserInfo().getIsSound().equals("1")) {
        	soundCheckBox.setChecked(true);
        } else {
        	soundCheckBox.setChecked(false);
        }
        
        if(CurrentUserInfo.getUserInfo().getIsShake() == null || CurrentUserInfo.getUserInfo().getIsShake().equals("1")) {
        	shakeCheckBox.setChecked(true);
        } else {
        	shakeCheckBox.setChecked(false);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.welcome_btn_back:
				this.finish();
				break;
			case R.id.setup_common_msg:
				if(messageCheckBox.isChecked()) {
					isNewMsg = "1";
				} else {
					isNewMsg = "0";
				}
				CurrentUserInfo.getUserInfo().setIsNewMsg(isNewMsg);
				// The new flag is sent under the key "ismessage" along with the phone number and
				// the getImplicity_pass value; the sound case below does the same with "issound".
				BizUpdateUser updateUserpassMsg = new BizUpdateUser(this, BIZ_ID_UPDATE_USER_COMMON_STATE, null);
				updateUserpassMsg.updateUserProfile(null, CurrentUserInfo.getUserInfo().getPhoneNum(), CurrentUserInfo.getUserInfo().getImplicity_pass(),
														 "ismessage", isNewMsg);
				break;
			case R.id.setup_common_sound:
				if(soundCheckBox.isChecked()) {
					isSound = "1";
				} else {
					isSound = "0";
				}
				CurrentUserInfo.getUserInfo().setIsSound(isSound);
				BizUpdateUser updateUserpassSound = new BizUpdateUser(this, BIZ_ID_UPDATE_USER_COMMON_STATE, null);
				updateUserpassSound.updateUserProfile(null, CurrentUserInfo.getUserInfo().getPhoneNum(), CurrentUserInfo.getUserInfo().getImplicity_pass(),
														 "issound", isSound);
				break;
			case R.id.setup_common_shake:
				if(shakeCheckBox.isChecked()) {
					isShake = "1";
				} else {
					isShake = "0";
				}
				// The vibration flag is only kept on CurrentUserInfo and in the database; no
				// request is sent for it.
				CurrentUserInfo.getUserInfo().setIsShake(isShake);
				break;
			case R.id.setup_common_layout_dot_time:
				// The time row opens its own screen; the label here is rebuilt in onResume when
				// this screen comes back.
				Intent intent = new Intent(CommonSetupAct.this,SetupDotTimeActivity.class);
				startActivity(intent);
				break;
		}
		// Runs after every click, including the back and disturb-time cases, so the database copy
		// follows CurrentUserInfo whatever changed.
		DBManager.getInstance().addUser(CurrentUserInfo.getUserInfo());	
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void bizStarted(int bizID) {
		
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		}		
	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		
	}
	
}
