/*
 * Shows the entry screen, which offers login or registration and is also where the app is exited.
 * Login opens UserLoginAct and finishes this screen. Registration clears the in-memory user record
 * and opens HloveHomePageAct, leaving this screen in the back stack. Back must be pressed twice
 * within waitingtime to exit; a single press only records the time and shows a toast.
 */
package com.talnetra.aixun.view.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.net.connection.xmpp.XMPPConn;
import com.talnetra.aixun.view.hiddenlove.HloveHomePageAct;
import com.talnetra.aixun.view.main.MainAct;

import org.jivesoftware.smack.ConnectionConfiguration;

/**
 * 
 * 欢迎页面，可以注册或者登录
 * 
 */
@SuppressLint("HandlerLeak")
public class WelcomeAct extends Activity implements View.OnClickListener {
	private Button btn_reg,btn_login;
	//上次按返回键的时间
	private long tempexittime = 0;
	//	waitingtime两次退出时间
	private final int waitingtime = 5*1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainAct.context = this ;
		ApplicationGlobalInfo.instance().addActivity(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_act);
		// Switches the global theme ID to the unregistered theme before the views are wired.
		Constants.V_THEME_ID = Constants.V_THEME_ID_UNREG;
		initView();
	}
	
	
	
	private void initView() {
		btn_reg = (Button) findViewById(R.id.welcome_btn_reg);
		btn_login = (Button) findViewById(R.id.welcome_btn_login);
		btn_reg.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_btn_login:
			Intent intent = new Intent(WelcomeAct.this, UserLoginAct.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.welcome_btn_reg:

			// Clears the held user data before registration starts; this screen is not finished,
			// so Back returns here.
			CurrentUserInfo.getUserInfo().reset();
			Intent i = new Intent(WelcomeAct.this, HloveHomePageAct.class);
			startActivity(i);
			break;
		}
	}
	
	//退出函数
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			
			if(keyCode==KeyEvent.KEYCODE_BACK){
				long currenttime = System.currentTimeMillis();
				// Example: a press at t=10000 is stored, and a second press at t=14000 gives 4000,
				// which is 5000 or less, so the app exits. A second press at t=16000 gives 6000,
				// which only restarts the window and shows the toast again. Because tempexittime
				// starts at 0, the first press always takes the else branch.
				if(currenttime - tempexittime <= waitingtime){
					ConnectionConfiguration connectionConfig = XMPPConn.connectionConfig;
					//清除xmpp连接引用
					if (XMPPConn.connection != null) {
						// Drops the static XMPP connection reference before the global exit.
						XMPPConn.connection = null;
					}
					//结束整个程序运行
					ApplicationGlobalInfo.instance().exit();
				}else{
					tempexittime = currenttime;
					Toast.makeText(WelcomeAct.this, "再次按返回键退出软件",
							Toast.LENGTH_LONG).show();				
				}
				// Back is always consumed here, so the default finish never runs for it.
				return true;
			}			
			return super.onKeyDown(keyCode, event);
		}
	
		@Override
		public void onResume() {
		    super.onResume();  
		    // Paired with MobclickAgent.onPause in onPause so the analytics library records visits
		    // to this screen.
		    MobclickAgent.onResume(this);  
		}
		
		@Override  
		public void onPause() {
		    super.onPause();  
		    MobclickAgent.onPause(this);  
		}

}
