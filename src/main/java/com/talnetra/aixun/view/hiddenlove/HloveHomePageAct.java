/*
 * Shows the "我喜欢谁" entry screen, which opens the contacts list, MyHLoverAct, the login screen or a
 * privacy-notes dialog. onCreate reads the FromMyMailAct extra before initView, because initView
 * branches on that flag. initView also uses the phone number in CurrentUserInfo to decide the back
 * button, the login button and the body background. onResume restyles the top bar and runs
 * initData on every return to the screen. initData and the back-button click both read the
 * userLoginInfo preferences: initData treats the user as logged out, and the click picks between
 * the guide screen and finishing.
 */
package com.talnetra.aixun.view.hiddenlove;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.view.contacts.ContactsListActivity;
import com.talnetra.aixun.view.main.MainAct;
import com.talnetra.aixun.view.splash.UserLoginAct;

@SuppressLint("NewApi")
public class HloveHomePageAct extends Activity implements OnClickListener {
	
	private Button btn_back;
	private Button btn_login;
	private Button btn_add_by_contact;
	private Button btn_add_by_manual;
	private TextView yinsiTextView;
	private ViewUtils viewUtils = new ViewUtils();
	private RelativeLayout topbarBG;
	private RelativeLayout mainBody;
	private TextView topbarTitle;
	
	/**
	 * Set only from the FromMyMailAct extra in onCreate; when true, initView shows the back button
	 * and restores the body background even for a logged-in user.
	 */
	private boolean fromMyMailAct = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Points the shared static MainAct.context at this screen, so whichever screen last ran
		// onCreate owns it.
		MainAct.context = this;
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hlove_home_page_act);
		ApplicationGlobalInfo.instance().addActivity(this);
		// Must be read before initView, which branches on it.
		fromMyMailAct = getIntent().getBooleanExtra("FromMyMailAct", false);
		initView();
	}
	
    @Override
	protected void onResume() {
		// Looked up and styled on each resume rather than once, so the top bar is restyled every
		// time the screen comes back to the front.
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(HloveHomePageAct.this, topbarBG);
		initData();
		MobclickAgent.onResume(this);
		super.onResume();
	}
    
    @Override
    protected void onPause() {
    	MobclickAgent.onPause(this);
    	super.onPause();
    }

	private void initView() {
		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_login = (Button) findViewById(R.id.welcome_btn_login);
		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("我喜欢谁");
		btn_add_by_contact = (Button) findViewById(R.id.welcome_btn_address_list);
		btn_add_by_manual = (Button) findViewById(R.id.welcome_btn_address_list2);
		yinsiTextView = (TextView) findViewById(R.id.yinsiTextView);
		yinsiTextView.setOnClickListener(this);
		mainBody = (RelativeLayout) findViewById(R.id.hlove_home_page_act_body_bg);
		// A null or empty phone number counts as logged out, so back and login are shown.
		// Otherwise both are hidden and the body turns transparent. Example: a phone of "" has
		// length 0 and takes the logged-out branch.
		if(CurrentUserInfo.getUserInfo().getPhoneNum() == null || CurrentUserInfo.getUserInfo().getPhoneNum().length() == 0) {
			btn_back.setVisibility(Button.VISIBLE);
			btn_login.setVisibility(Button.VISIBLE);
			viewUtils.setUpTopLeftBackBtn(this, btn_back);
		}else {
			btn_back.setVisibility(Button.GONE);
			btn_login.setVisibility(Button.GONE);
			mainBody.setBackgroundColor(Color.TRANSPARENT);
		}
		// Runs after the login check, so a screen opened from the mail screen gets a back button
		// and the body background in either login state; btn_login keeps the visibility chosen
		// above.
		if(fromMyMailAct) {
			btn_back.setVisibility(Button.VISIBLE);
			viewUtils.setUpTopLeftBackBtn(this, btn_back);
			mainBody.setBackgroundResource(R.drawable.main_body_bg);
		}
		
		btn_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_add_by_contact.setOnClickListener(this);
		btn_add_by_manual.setOnClickListener(this);
	}
	
	private void initData() {
		SharedPreferences userInfoSharedPre = getSharedPreferences("userLoginInfo", MODE_PRIVATE);
		String phone = userInfoSharedPre.getString("phone", null);
		String pass = userInfoSharedPre.getString("pass", null);
		// The reset needs StringUtil.isStrEmpty to hold for both saved values; a saved phone with
		// no password leaves the current user alone. Since this runs from onResume, saved login
		// data cleared on another screen is picked up on return.
		if(StringUtil.isStrEmpty(phone) && StringUtil.isStrEmpty(pass)){
			//没有保存的登录信息，按未登录处理
			CurrentUserInfo.getUserInfo().reset();
			btn_back.setVisibility(Button.VISIBLE);
			// The text is cleared so the guide image drawable alone shows on the button.
			btn_back.setText("");
			btn_back.setBackgroundResource(R.drawable.img_yindao_btn);
		}
	}

	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.yinsiTextView :
			showYinsiDialog();
			break;
		case R.id.welcome_btn_address_list :
			//添加通讯录
			it = new Intent(this, ContactsListActivity.class);
			startActivity(it);
			break;
		case R.id.welcome_btn_address_list2 :
			//手动输入手机号
			it = new Intent(this, MyHLoverAct.class);
			startActivity(it);
			break;
		case R.id.welcome_btn_login :
			it = new Intent(this, UserLoginAct.class);
			startActivity(it);
			// This screen finishes after starting login, so pressing back from the login screen
			// does not return here.
			finish();
			break;
		case R.id.welcome_btn_back :
			SharedPreferences userInfoSharedPre = getSharedPreferences("userLoginInfo", MODE_PRIVATE);
			String phone = userInfoSharedPre.getString("phone", null);
			String pass = userInfoSharedPre.getString("pass", null);
			// Same saved-login test as initData. With nothing saved, the guide screen opens and
			// this one stays underneath it; otherwise this screen just finishes.
			if(StringUtil.isStrEmpty(phone) && StringUtil.isStrEmpty(pass)){
				//没有保存的登录信息，进入引导页
				Intent intent = new Intent(HloveHomePageAct.this, YinDaoActivity.class);
		        startActivity(intent);
			}else {
				finish();
			}
			break;
		}
		
	}
	
	/**
	 * Builds a dialog with the privacy notes and one button, which only dismisses it.
	 */
	private void showYinsiDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("1、配对成功前，你喜欢的TA不会知道你的姓名和手机号码\n\n"
				+ "2、进行通讯录操作时，爱讯会临时访问，保证不做任何备份和复制\n\n"
				+ "备注：配对成功的3种方式\n"
				+ "1、互相喜欢\n"
				+ "2、向TA表白\n"
				+ "3、TA猜到你");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
