/*
 * Runs the phone-and-password sign-in screen as a chain of three asynchronous requests. Each
 * request carries its own biz ID, so the shared callbacks bizSuccess, bizFailed and connectError
 * can tell them apart. A valid login click shows a progress dialog and sends the login request. A
 * result code of "0" starts the user-info lookup, and a "0" from that starts the friend-list
 * fetch. Only when the friend list succeeds does it rewrite the local friend table, save the user,
 * start the XMPP connection on a background thread and open MainAct.
 */
package com.talnetra.aixun.view.splash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.BizFindsFriendsModel;
import com.talnetra.aixun.models.BizLoginModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizFindFriends;
import com.talnetra.aixun.net.biz.BizLogin;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.net.connection.xmpp.XMPPConn;
import com.talnetra.aixun.utils.ApplicationUtil;
import com.talnetra.aixun.utils.CheckResultCode;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.main.MainAct;
import com.talnetra.aixun.view.setup.FindPassWordAct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserLoginAct extends Activity implements View.OnClickListener, BizResultReceiver{
	/**
	 * Request tags handed to each Biz object and passed back to the callbacks; the switch
	 * statements rely on the three values being distinct.
	 */
	private final static int BIZ_ID_LOGIN = 10000;
	private final static int BIZ_ID_FIND = 10001;
	private final static int BIZ_ID_FIND_FRIENDS = 10002;
	//topbar
	
	/**
	 * 返回按钮
	 */
	private Button btn_back;
	
	/**
	 * 顶部topbar右侧登录按钮
	 */
	private Button btn_topbar_login;
	
	/**
	 * topbar标题
	 */
	private TextView topbarTitle;
	/**
	 * 业务处理对象 VIEW展示工具类

	 */
	private ViewUtils viewUtils = new ViewUtils();
	/**
	 * 忘记密码
	 */
	private TextView forgetPassLayout;
	
	/**
	 * 登录按钮
	 */
	private Button btn_login;
	private EditText etPhone,etPass;
	private RelativeLayout topbarBG;
	
	/**
	 * Set by checkInput and read again in bizSuccess for the user-info request, so they must still
	 * hold the login-click values when that second request is built.
	 */
	private String strPhone,strPass;
	
	//登录进度框
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Points MainAct's shared static context at this screen and registers it in the global
		// activity list.
		MainAct.context = this ;
		ApplicationGlobalInfo.instance().addActivity(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_login_act);
		initView();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_back.setOnClickListener(this);
		
		btn_topbar_login = (Button) findViewById(R.id.welcome_btn_login);
		btn_topbar_login.setVisibility(View.GONE);
		//标题
		topbarTitle = (TextView)findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("登录");
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
        viewUtils.setUpTopbarBG(this, topbarBG);
        viewUtils.setUpTopLeftBackBtn(this, btn_back);
		
		btn_login = (Button) findViewById(R.id.splash_login_btn_login);
		btn_login.setOnClickListener(this);
		forgetPassLayout = (TextView) findViewById(R.id.splash_login_forget_password_layout);
		forgetPassLayout.setOnClickListener(this);
		
		
		etPhone = (EditText) findViewById(R.id.user_login_input_phone);
		etPass = (EditText) findViewById(R.id.user_login_input_password);
		// Prefills the phone field from the in-memory user record, but only when it holds a
		// non-null number.
		if (CurrentUserInfo.getUserInfo().getPhoneNum()!=null) {
			etPhone.setText(CurrentUserInfo.getUserInfo().getPhoneNum());
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_btn_back:
			Intent intent = new Intent(UserLoginAct.this, WelcomeAct.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.splash_login_forget_password_layout:
			Intent i = new Intent(UserLoginAct.this, FindPassWordAct.class);
			// Passes the typed phone text, which may be empty, to the password-recovery screen
			// under the "phone" key.
			i.putExtra("phone", etPhone.getText().toString());
			startActivity(i);
			this.finish();
			break;
			
		case R.id.splash_login_btn_login:
			//判断输入是否合法
			if (checkInput()) {
				//登录动作
				progress=ViewerUtil.getProgressDialog(this,
						"正在登录...");		
				progress.show();
				
				
				BizLogin biz = new BizLogin(this,BIZ_ID_LOGIN,null);
				// Sends ApplicationUtil.encrypt of the password. The user-info request applies the
				// same transform to the same strPass, so both requests carry matching values.
				biz.doLogin(null, strPhone, ApplicationUtil.encrypt(strPass));	
			}
			
			
			break;
		}
	}
	
	/**
	 * Always copies both fields into strPhone and strPass, even when it returns false. It returns
	 * true only when StringUtil.isStrEmpty reports neither field empty; otherwise it shows a tip
	 * dialog.
	 */
	private boolean checkInput(){
		strPhone = etPhone.getText().toString();
		strPass = etPass.getText().toString();
		
		if(!StringUtil.isStrEmpty(strPhone)&&!StringUtil.isStrEmpty(strPass)){
			return true;
		}else{
			ViewerUtil.showTipDialog(UserLoginAct.this, "请填写完整的手机号码和密码");
			return false;
		}
		
	}
	
	
	
	@Override
	public void bizStarted(int bizID) {
		switch (bizID) {
		case BIZ_ID_LOGIN:
			
			break;

		default:
			break;
		}
		
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		case BIZ_ID_LOGIN:		
			BizLoginModel rm = (BizLoginModel)model;
			// Code "0" moves on to the user-info lookup and leaves the dialog open. Any other code
			// ends the chain: "7" shows the unregistered-number dialog, and every other code shows
			// the message that accountCheck maps it to.
			if (rm.getResultCode().equals("0")) {
				

				BizLogin biz = new BizLogin(this,BIZ_ID_FIND,null);
				biz.doFindUserInfo(null, strPhone, ApplicationUtil.encrypt(strPass));
			
			}else {
				progress.cancel();
				if (rm.getResultCode().equals("7")) {
					ViewerUtil.showUnregisterDialog(UserLoginAct.this, "该手机号尚未注册，请先选择喜欢的TA后注册");
				}else{
					ViewerUtil.showTipDialog(UserLoginAct.this, CheckResultCode.getIntance().accountCheck(rm.getResultCode()));
				}

			}
			break;
			
		case BIZ_ID_FIND:
			BizLoginModel rm1 = (BizLoginModel)model;
			if (rm1.getResultCode().equals("0")) {

				BizFindFriends bizFindFriends = new BizFindFriends(this,BIZ_ID_FIND_FRIENDS,null);
				// Builds the friend request from the phone number and password held by
				// CurrentUserInfo, not from the typed strPhone and strPass.
				bizFindFriends.doFindFriendsList(null, CurrentUserInfo.getUserInfo().getPhoneNum(), CurrentUserInfo.getUserInfo().getImplicity_pass());				
			}else {
				progress.cancel();
				ViewerUtil.showTipDialog(UserLoginAct.this, CheckResultCode.getIntance().accountCheck(rm1.getResultCode()));

			}
			break;
		case BIZ_ID_FIND_FRIENDS:		
			// Cancelled before the result code is checked, so the dialog closes on both outcomes
			// of the last request.
			progress.cancel();
			BizFindsFriendsModel rm2 = (BizFindsFriendsModel)model;
			if ("0".equals(rm2.getResultCode())) {
				List<UserFriendModel> friendslist = new ArrayList<UserFriendModel>();
				friendslist.addAll(rm2.getFriendList());
				// Sorts a copy of the returned list by friend name before it is written to the
				// database.
				Collections.sort(friendslist,new SortByName());
				//数据库操作
				//清空必须要有，因为开始删除所有好友，然后再添加。
				DBManager.getInstance().delAllFriends(CurrentUserInfo.getUserInfo().getPhoneNum());
				DBManager.getInstance().addFriends(friendslist, null);
				//注意，不要删除自己的资料，只需把密码置为 no
				CurrentUserInfo.getUserInfo().setPassword("no");
				// Stores the current user record, now with password "no", in the local database.
				DBManager.getInstance().addUser(CurrentUserInfo.getUserInfo());

                // 在后台线程中初始化xmpp连接
                new Thread() {
                    @Override
                    public void run() {
                        // Runs on its own thread, so MainAct is started right away without waiting
                        // for the connection to be set up.
                        XMPPConn.init();
                    }
                }.start();
                Intent intent = new Intent(UserLoginAct.this,MainAct.class);
                startActivity(intent);
                // Finishing this screen keeps Back in MainAct from returning to the login form.
                this.finish();
                break;
			}else {
				progress.cancel();
				ViewerUtil.showTipDialog(UserLoginAct.this, CheckResultCode.getIntance().firendCheck(rm2.getResultCode()));
			}
			break;
			
		default:
			progress.cancel();
			break;
		}
		
	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		// A failure at any stage of the chain closes the dialog and shows the same network
		// message.
		switch (bizID) {
		case BIZ_ID_LOGIN:
			progress.cancel();
			ViewerUtil.showTipDialog(UserLoginAct.this, "无法连接网络，请检查您的网络设置后再试");
			break;

		default:
			progress.cancel();
			ViewerUtil.showTipDialog(UserLoginAct.this, "无法连接网络，请检查您的网络设置后再试");
			break;
		}		
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		// Closes the dialog for every stage, but shows the network message only for the login
		// request, so connection errors in the two later requests end without a message.
		progress.cancel();
		switch (bizID) {
		case BIZ_ID_LOGIN:
			progress.cancel();
			ViewerUtil.showTipDialog(UserLoginAct.this, "无法连接网络，请检查您的网络设置后再试");
			break;

		default:
			break;
		}
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to WelcomeAct, finishes this screen and consumes the key; all other keys get
		// the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){			
			
			Intent intent = new Intent(UserLoginAct.this, WelcomeAct.class);
			startActivity(intent);
			this.finish();
			return true;


		}else{
			return super.onKeyDown(keyCode, event);
		}		
	}
	@Override
	public void onResume() {  
	    super.onResume();  
	    // Paired with MobclickAgent.onPause so the analytics library records each visit to this
	    // screen.
	    MobclickAgent.onResume(this);  
	}
	@Override  
	public void onPause() {  
	    super.onPause();
	    MobclickAgent.onPause(this);  
	}
	
	/**
	 * Orders friends with String.compareTo on their names, which compares by UTF-16 code unit and
	 * case-sensitively rather than by locale; every name must be non-null.
	 */
	class SortByName implements Comparator<Object>{
		public int compare(Object object1, Object object2) {// 实现接口中的方法
			UserFriendModel p1 = (UserFriendModel) object1; // 强制转换
			UserFriendModel p2 = (UserFriendModel) object2;
			return p1.getFriendName().compareTo(p2.getFriendName());
		}
	}

}
