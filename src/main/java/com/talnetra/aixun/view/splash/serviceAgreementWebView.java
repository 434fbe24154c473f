/*
 * Shows the service agreement from a bundled HTML asset in a WebView, under a themed top bar whose
 * only active control is Back. Unlike the other two activities here, it does not register itself
 * with ApplicationGlobalInfo or set MainAct.context.
 */
package com.talnetra.aixun.view.splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.utils.ViewUtils;

public class serviceAgreementWebView extends Activity implements View.OnClickListener {

	/**
	 * 返回按钮
	 */
	private Button btn_back;

	/**
	 * 顶部topbar右侧登录按钮
	 */
	private Button btn_login;

	/**
	 * topbar标题
	 */
	private TextView topbarTitle;
	/**
	 * 业务处理对象 VIEW展示工具类

	 */
	private ViewUtils viewUtils = new ViewUtils();

	/**
	 * topbar 前景色 背景色 背景图片
	 */
	private RelativeLayout topbarBG;




	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_agreement);

		initView();
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.loadUrl("file:///android_asset/registerDetail.html");
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_login = (Button) findViewById(R.id.welcome_btn_login);
		// The shared top-bar layout includes a login button, which this screen hides.
		btn_login.setVisibility(View.GONE);

		//标题
		topbarTitle = (TextView)findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("服务协议");
		btn_back.setOnClickListener(this);
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
        viewUtils.setUpTopbarBG(this, topbarBG);
        viewUtils.setUpTopLeftBackBtn(this, btn_back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_btn_back:

			// Only finishes, without starting any Intent, so whichever activity opened this one
			// comes back into view.
			this.finish();
			break;
			
		}
	}
	
	@Override
	public void onResume() {  
	    super.onResume();  
	    // Paired with MobclickAgent.onPause in onPause so the analytics library records time spent
	    // on this page.
	    MobclickAgent.onResume(this);  
	}
	
	@Override  
	public void onPause() {  
	    super.onPause();
	    MobclickAgent.onPause(this);  
	}
}
