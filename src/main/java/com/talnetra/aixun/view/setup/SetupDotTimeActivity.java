/*
 * Edits the do-not-disturb period, which is stored on CurrentUserInfo as "start,duration" in whole
 * hours, or as "0" when it is off. The TimePicker serves as two hour fields: its hour column is
 * the start hour, and its minute column, held to 0..23 by onTimeChanged, is the end hour. initView
 * decodes the stored string into the picker and the checkbox. The save button encodes them back
 * with getDTime and sends the result through BizUpdateUser as the disturbtime field. When the
 * server returns "0", bizSuccess saves the sent value locally through DBManager and closes the
 * screen.
 */
package com.talnetra.aixun.view.setup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.BizUpdateUserModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizUpdateUser;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.utils.CheckResultCode;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.main.MainAct;

/**
 * 勿扰时段
 *
 */
public class SetupDotTimeActivity extends Activity implements OnClickListener, OnCheckedChangeListener, OnTimeChangedListener, BizResultReceiver {

	private Button btn_back;
	private Button btn_topbar_login;
	private TextView topbarTitle;
	private RelativeLayout topbarBG;
	private ViewUtils viewUtils = new ViewUtils();
	
	private TimePicker timePicker;
	
	private CheckBox isStartCheckBox;
	/**
	 * Holds the picker; it is shown only while the checkbox is ticked.
	 */
	private RelativeLayout dotTimeLL;

	private static final int BIZ_ID_UPDATE_USER_PROFILE = 10000;
	// The disturb time last sent; stored when the server accepts it.
	private String value;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_dot_time);
		ApplicationGlobalInfo.instance().addActivity(this);

		initView();
		initData();
		MainAct.context = this;
		
	}
	
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		btn_back = (Button) this.findViewById(R.id.welcome_btn_back);
		btn_topbar_login = (Button) this.findViewById(R.id.welcome_btn_login);
		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		
		btn_back.setText("返回");
		btn_back.setOnClickListener(this);
		
		btn_topbar_login.setText("保存");
		btn_topbar_login.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_right_btn_blue));
		btn_topbar_login.setOnClickListener(this);
		topbarTitle.setText("勿扰时段");
		
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(SetupDotTimeActivity.this, btn_back);
		
		this.isStartCheckBox = (CheckBox) findViewById(R.id.setup_dot_time_isstart);
		isStartCheckBox.setOnCheckedChangeListener(this);
		// Must be assigned before setChecked below. The listener registered on the line above runs
		// when setChecked(true) changes the state, and it touches this layout.
		dotTimeLL = (RelativeLayout) findViewById(R.id.setup_dot_time_ll);
		
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);
		
		String disturbTime = CurrentUserInfo.getUserInfo().getDisturbTime();
		// An empty or "0" value means off, shown as an unticked box with the picker at 0 and 0.
		if(StringUtil.isStrEmpty(disturbTime)||"0".equals(disturbTime)){
			isStartCheckBox.setChecked(false);
			timePicker.setCurrentHour(0);
			timePicker.setCurrentMinute(0);
		}else {
			isStartCheckBox.setChecked(true);
			// A value other than "0" must have the form start,duration, with an integer on each
			// side of the comma, or substring and parseInt throw.
			String startTimeStr = disturbTime.substring(0,disturbTime.indexOf(","));
			String DTimeStr = disturbTime.substring(disturbTime.indexOf(",")+1, disturbTime.length());
			
			int startTimeInt = Integer.parseInt(startTimeStr);
			int DTimeInt = Integer.parseInt(DTimeStr);
			
			// The end hour is start plus duration, wrapped past midnight. Example: "22,8" gives
			// 30, and 30 minus 24 is 6, so the picker shows 22 and 6. A 24-hour duration lands
			// back on the start hour, which getDTime maps back to 24.
			int endTimeInt = startTimeInt + DTimeInt ;
			if(endTimeInt > 23){
				endTimeInt = endTimeInt-24;
			}
			timePicker.setCurrentHour(startTimeInt);
			timePicker.setCurrentMinute(endTimeInt);
		}
		
		// Sets visibility for the initial state, because setChecked fires no listener when an
		// unticked box stays unticked.
		if(isStartCheckBox.isChecked()){
			dotTimeLL.setVisibility(View.VISIBLE);
		}else {
			dotTimeLL.setVisibility(View.INVISIBLE);
		}
	}
	
	private void initData(){
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_btn_back:
			finish();
			break;
		case R.id.welcome_btn_login:
			value="0";
			
			if(isStartCheckBox.isChecked()){
				int startTime = timePicker.getCurrentHour();
				int endTime = timePicker.getCurrentMinute();
				int DTime = getDTime(startTime,endTime);
				// Sends the duration rather than the end hour, so the stored form matches what
				// initView decodes.
				value = startTime+","+DTime;
			}else {
				value = "0";
			}
			
			// No progress dialog is shown here; the result arrives in bizSuccess under
			// BIZ_ID_UPDATE_USER_PROFILE.
			BizUpdateUser updateUserpass = new BizUpdateUser(this, BIZ_ID_UPDATE_USER_PROFILE, null);
			updateUserpass.updateUserProfile(null, CurrentUserInfo.getUserInfo().getPhoneNum(),
					CurrentUserInfo.getUserInfo().getImplicity_pass(), "disturbtime", value);
			
			break;
		default:
			break;
			
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			dotTimeLL.setVisibility(View.VISIBLE);
		}else {
			dotTimeLL.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Keeps the minute column cycling through 0..23 like an hour. Stepping up to 24 jumps to
		// 0, and stepping down from 0 to 59 jumps to 23. The nested setCurrentMinute fires this
		// listener again with 0 or 23, which matches neither branch.
		if(minute==24){
			timePicker.setCurrentMinute(0);
		}
		
		if(minute==59){
			timePicker.setCurrentMinute(23);
		}
	}
	
	/**
	 * Returns the hours from startTime forward to endTime round the clock, always in 1..24.
	 * Example: 22 to 6 gives 24 - 22 + 6 = 8, and 9 to 17 gives 8. Equal hours give a full 24
	 * rather than 0.
	 */
	private int getDTime(int startTime, int endTime){
		int DTime = 0;
		
		if(startTime==endTime){
			DTime = 24;
			return DTime;
		}else if(startTime<endTime){
			DTime = endTime - startTime;
		}else {
			DTime = 24 - startTime + endTime;
		}
		return DTime;
	}

	@Override
	public void bizStarted(int bizID) {
		
		
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		case BIZ_ID_UPDATE_USER_PROFILE:
			// The value stored is the one onClick sent, whatever the picker shows now.
			BizUpdateUserModel updateUserModel=(BizUpdateUserModel) model;
			// Other codes are turned into a message by CheckResultCode, and the screen stays open.
			if(updateUserModel.getResultCode().equals("0")){
				Toast.makeText(SetupDotTimeActivity.this, "设置成功", Toast.LENGTH_LONG).show();
				CurrentUserInfo.getUserInfo().setDisturbTime(value);
				DBManager.getInstance().addUser(CurrentUserInfo.getUserInfo());
				SetupDotTimeActivity.this.finish();
			}else {
				ViewerUtil.showTipDialog(SetupDotTimeActivity.this, CheckResultCode.getIntance().accountCheck(updateUserModel.getResultCode()));	
			}
			
			break;
		default:
			break;
		}
		
	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		
		
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		
		
	}
	
	

}
