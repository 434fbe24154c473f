/*
 * Shows the confirmation screen after a confession is sent. onCreate loads the friend row for the
 * "to" extra and starts a background thread that opens ShareActivity two seconds later unless this
 * screen is already finishing. The start-chat button hands the loaded friend to SingleUserChatAct.
 * The back button returns to MyMailDetailActivity with the talker and type.
 */
package com.talnetra.aixun.view.mail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.db.SQLiteDBManager;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.utils.FaceConversionUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.view.chat.SingleUserChatAct;
import com.talnetra.aixun.view.setup.ShareActivity;

/**
 * 我已表白页
 */
public class IAlreadyBiaobaiActivity extends Activity implements View.OnClickListener{
	
	private Button btn_back;
	private Button btn_right;
	private TextView topbarTitle;
	private RelativeLayout topbarBG;
	private TextView tv1;
	
	private Button start_chat;
	String to;
	String type;
	String talkerName;
	/**
	 * Starts as an empty model; onCreate replaces it with the database row, and that row is what
	 * the start-chat button sends on.
	 */
	UserFriendModel friend=new UserFriendModel();
	
	private ViewUtils viewUtils=new ViewUtils();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.i_already_biaobai);
		// initView runs before the extras are read because the view setup does not use them.
		initView();
		
		to=IAlreadyBiaobaiActivity.this.getIntent().getStringExtra("to");
		type=IAlreadyBiaobaiActivity.this.getIntent().getStringExtra("type");
		talkerName=IAlreadyBiaobaiActivity.this.getIntent().getStringExtra("talkerName");
		
		// The intent must carry "to", which picks the friend row for the current user.
		friend=SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo().getPhoneNum(), to);
		
		new Thread(){
			public void run(){
				try {
					// Sleeps on its own thread rather than the UI thread, so the screen stays
					// responsive during the two-second wait.
					Thread.sleep(2000);
					// If the user has already left through a button, which calls finish, the share
					// screen is not opened.
					if(!IAlreadyBiaobaiActivity.this.isFinishing()){
						Intent intent=new Intent(IAlreadyBiaobaiActivity.this,ShareActivity.class);
						// The boolean extra tells ShareActivity it was opened from this screen.
						intent.putExtra("iAlreadyBiaobaiActivity", true);
						startActivity(intent);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	public void initView(){
		btn_back=(Button)findViewById(R.id.welcome_btn_back);
		btn_right=(Button)findViewById(R.id.welcome_btn_login);
		topbarTitle=(TextView)findViewById(R.id.welcome_topbar_title);
		topbarBG=(RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(this, btn_back);
		
		start_chat=(Button) findViewById(R.id.i_already_biaobai_start_chat);
		start_chat.setOnClickListener(this);
		
		btn_back.setOnClickListener(this);
		
		btn_right.setVisibility(View.GONE);
		tv1=(TextView) findViewById(R.id.match_success_tv1);
		
		topbarTitle.setText("我已表白");
		String content="[/19]表白成功！你们现在可以开始聊天啦……";
		SpannableString sb= FaceConversionUtil.getInstace().getExpressionString(IAlreadyBiaobaiActivity.this, content);
		tv1.setText(sb);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.i_already_biaobai_start_chat:
			Intent it = new Intent(IAlreadyBiaobaiActivity.this, SingleUserChatAct.class);
			Bundle bundle = new Bundle();
			// The key is spelled "firends", and SingleUserChatAct must read it under that exact
			// key.
			bundle.putSerializable("firends", friend);
			it.putExtras(bundle);
			startActivity(it);
			finish();
			break;
		case R.id.welcome_btn_back:
			Intent intent = new Intent(IAlreadyBiaobaiActivity.this,
					MyMailDetailActivity.class);
			intent.putExtra("talker", to);
			// The same ID goes under both "talker" and "to", matching what HiddenLoveTishiActivity
			// sends to the detail screen.
			intent.putExtra("to", to);
			intent.putExtra("type", type);
			intent.putExtra("talkerName", talkerName);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}
	
}
