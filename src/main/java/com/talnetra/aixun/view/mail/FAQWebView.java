/*
 * Shows the FAQ layout under a styled top bar titled 常见问题, with the login button hidden and a back
 * button whose only action is to finish the activity.
 */
package com.talnetra.aixun.view.mail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnetra.aixun.R;
import com.talnetra.aixun.utils.ViewUtils;

public class FAQWebView extends Activity implements OnClickListener  {
	
	private ViewUtils viewUtils = new ViewUtils();
	private Button btn_back;
	private Button btn_login;
	private RelativeLayout topbarBG;
	private TextView topbarTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq);
		initView();
	}
	
	private void initView() {
		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_login = (Button) findViewById(R.id.welcome_btn_login);
		btn_login.setVisibility(View.GONE);
		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("常见问题");
		// Only the back button gets this listener, so the single case in onClick covers every
		// click it receives.
		btn_back.setOnClickListener(this);
		
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(FAQWebView.this, topbarBG);
		// The back button is styled after its listener is attached; the order does not change
		// which click handler runs.
		viewUtils.setUpTopLeftBackBtn(FAQWebView.this, btn_back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_btn_back :
			finish();
			break;
		}
	}

}
