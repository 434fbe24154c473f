/*
 * Shows a fixed portrait screen with a top bar whose only active control is the back button, which
 * closes the activity. onCreate sets the orientation and hides the window title before
 * setContentView, registers the activity with ApplicationGlobalInfo, wires the bar in initView and
 * then points MainAct.context at it. onResume and onPause report the screen to the MobclickAgent
 * analytics session.
 */
package com.talnetra.aixun.view.setup;

import android.app.Activity;
import android.content.pm.ActivityInfo;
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
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.view.main.MainAct;

public class AboutUsAct extends Activity implements OnClickListener{
	private Button btn_back;
	private Button btn_topbar_login;
	private TextView topbarTitle;
	private RelativeLayout topbarBG;
	private ViewUtils viewUtils = new ViewUtils();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The no-title feature must be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setup_about_us_act);
		ApplicationGlobalInfo.instance().addActivity(this);
		initView();
		MainAct.context = this;
	}
	
	private void initView() {
		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_topbar_login = (Button) findViewById(R.id.welcome_btn_login);
		// The shared top bar layout also holds a login button, which this screen hides.
		btn_topbar_login.setVisibility(Button.GONE);
		btn_back.setText("返回");
		btn_back.setOnClickListener(this);
		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("关于爱讯");
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(this, btn_back);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.welcome_btn_back:
				this.finish();
				break;
		}		
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
