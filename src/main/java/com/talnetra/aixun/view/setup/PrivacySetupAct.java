/*
 * Shows a privacy settings screen with two rows, each opening ResumeHiddenAndBlackActivity and
 * then closing this screen. The friend row sends type "3" and the blacklist row sends type "4";
 * the opened activity decides what each type lists. The top-bar back button simply finishes the
 * screen. Analytics sessions are opened in onResume and closed in onPause.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.view.main.MainAct;

public class PrivacySetupAct extends Activity implements OnClickListener {

	private Button btn_back, btn_topbar_login;
	private TextView topbarTitle;
	private RelativeLayout topbarBG;
	private RelativeLayout resumeHiddenFriendsRL;
	private RelativeLayout resumeBlackFriendsRL;

	private ViewUtils viewUtils = new ViewUtils();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup_privacy_act);
		// Registers this screen in the app-wide activity list. MainAct's current context is set
		// after the views exist.
		ApplicationGlobalInfo.instance().addActivity(this);
		initView();
		MainAct.context = this;
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_topbar_login = (Button) findViewById(R.id.welcome_btn_login);
		btn_topbar_login.setVisibility(View.GONE);
		btn_back.setText("更多");
		btn_back.setOnClickListener(this);
		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("隐私设置");
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);

		// The top bar is styled once here at creation, not again on resume.
		viewUtils.setUpTopbarBG(this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(this, btn_back);

		resumeHiddenFriendsRL = (RelativeLayout) findViewById(R.id.setup_privacy_layout_myfriend);
		resumeBlackFriendsRL = (RelativeLayout) findViewById(R.id.setup_privacy_layout_myblacklist);
		resumeHiddenFriendsRL.setOnClickListener(this);
		resumeBlackFriendsRL.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.setup_privacy_layout_myfriend:
				final Intent intent1 = new Intent(this, ResumeHiddenAndBlackActivity.class);
				// Type "3" belongs to the friend row and "4" to the blacklist row. This screen
				// finishes, so it is not kept in the back stack.
				intent1.putExtra("type", "3");
				startActivity(intent1);
				// 将此活动finish掉
				finish();
				break;

			case R.id.setup_privacy_layout_myblacklist:
				final Intent intent2 = new Intent(this, ResumeHiddenAndBlackActivity.class);
				intent2.putExtra("type", "4");
				startActivity(intent2);
				// 将此活动finish掉
				finish();
				break;
			case R.id.welcome_btn_back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each MobclickAgent.onResume is paired with the onPause call below for session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
