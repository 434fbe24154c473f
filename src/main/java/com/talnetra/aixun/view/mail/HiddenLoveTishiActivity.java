/*
 * Shows a prompt about a hidden-love mail from one talker and lets the user answer it. onCreate
 * reads the talker and mail type from the launching intent, and initView picks the title and text
 * by type. The hint and confess buttons first load the friend row and check its state. The hint
 * button opens GiveHimTishiActivity. The confess button sends a network request whose answer
 * arrives in bizSuccess, which saves the new state and a local chat record and then opens
 * IAlreadyBiaobaiActivity. The back, think and refuse buttons all return to MyMailDetailActivity.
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
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.db.SQLiteDBManager;
import com.talnetra.aixun.models.BizMailModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserChatModel;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizSRMails;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.utils.AiXunUtil;
import com.talnetra.aixun.utils.FaceConversionUtil;
import com.talnetra.aixun.utils.LDebug;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.main.MainAct;

public class HiddenLoveTishiActivity extends Activity implements View.OnClickListener,BizResultReceiver {
	
	/**
	 * Request ID given to BizSRMails and matched in bizSuccess, so only the confess request's
	 * answer is handled there.
	 */
	private final static int BIZ_ID_SEND_HLOVE=10000;
	
	private Button btn_tishi;
	private Button btn_biaobai;
	private Button btn_think;
	private Button btn_refuse;
	private Button btn_back;
	private Button btn_right;

	
	private TextView topbarTitle;
	private ViewUtils viewUtils=new ViewUtils();
	private RelativeLayout topbarBG;
	
	private TextView tv_content;
	
	/**
	 * Copied from the launching intent in onCreate and passed on to the next screens; to is the
	 * talker's ID used for every database lookup.
	 */
	String to;
	String typeName;
	String talkerName;
	String talkerSex;
	String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hidden_love_tishi_act);
		// Registers with the app-wide activity list and sets MainAct.context to this screen, which
		// must happen before any later use of that shared context.
		ApplicationGlobalInfo.instance().addActivity(this);
		MainAct.context=this;
		
		Intent intent = HiddenLoveTishiActivity.this.getIntent();
		to=intent.getStringExtra("to");
		typeName = intent.getStringExtra("typeName");
		talkerName = intent.getStringExtra("talkerName");
		talkerSex = intent.getStringExtra("talkerSex");
		// The intent must carry a non-null "type", since initView calls equals on it.
		type = intent.getStringExtra("type");
		
		initView();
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
	
	private void initView(){
		btn_back=(Button) findViewById(R.id.welcome_btn_back);
		btn_right=(Button)findViewById(R.id.welcome_btn_login);
		topbarTitle=(TextView) findViewById(R.id.welcome_topbar_title);
		// The right-hand top-bar button is not used on this screen.
		btn_right.setVisibility(View.GONE);
		btn_back.setOnClickListener(this);
		
		topbarBG=(RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(this, btn_back);
	
		tv_content=(TextView) findViewById(R.id.hidden_love_tishi_tv_contnt);
		btn_tishi=(Button) findViewById(R.id.hidden_love_tishi_btn_tishi);
		btn_biaobai=(Button) findViewById(R.id.hidden_love_tishi_btn_biaobai);
		btn_think=(Button) findViewById(R.id.hidden_love_tishi_btn_think);
		btn_refuse=(Button) findViewById(R.id.hidden_love_tishi_btn_refuse);
		
		btn_tishi.setOnClickListener(this);
		btn_biaobai.setOnClickListener(this);
		btn_think.setOnClickListener(this);
		btn_refuse.setOnClickListener(this);
		
		// Only types 1_4 and 1_5 set the title and text; any other type keeps what the layout
		// already defines.
		if(type.equals("1_4")){
			topbarTitle.setText("爱情提示");
			// The bracketed token at the start is left for FaceConversionUtil, which turns the
			// string into a spannable with an expression image in place of that token.
			String content="[/16]"+talkerName+"希望你给TA点提示，TA可能对你有意思呢，加油！";
			SpannableString sb=FaceConversionUtil.getInstace().getExpressionString(HiddenLoveTishiActivity.this, content);
			tv_content.setText(sb);
		}else if(type.equals("1_5")){
			topbarTitle.setText("更多提示");
			String content="[/32]"+talkerName+"希望你给TA更多的提示";
			SpannableString sb=FaceConversionUtil.getInstace().getExpressionString(HiddenLoveTishiActivity.this, content);
			tv_content.setText(sb);
			// For 1_5 the hint button also gets a different label, while its click action stays
			// the same as for 1_4.
			btn_tishi.setText("再给TA提示");
		}

	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hidden_love_tishi_btn_tishi: {
			// Reloads the friend row on every click, so the check uses the current stored state
			// and not one cached at startup.
			UserFriendModel friend = SQLiteDBManager.getInstance().loadFriend(
					CurrentUserInfo.getUserInfo().getPhoneNum(), to);
			if (AiXunUtil.checkMeToFriendState(friend.getMeToFriendState())) {
				Intent intent = new Intent(HiddenLoveTishiActivity.this,
						GiveHimTishiActivity.class);
				intent.putExtra("typeName", typeName);
				intent.putExtra("to", to);
				intent.putExtra("talkerName", talkerName);
				intent.putExtra("type", type);
				startActivity(intent);
				// Finishes after starting the next screen, so going back skips this prompt.
				finish();
			} else {
				// When the state check fails, the user only gets this tip dialog and stays on the
				// screen.
				ViewerUtil.showTipDialog(HiddenLoveTishiActivity.this, "你们已经配对成功，可以直接聊天啦");
			}
			break;
		}
		case R.id.hidden_love_tishi_btn_biaobai: {
			UserFriendModel friend = SQLiteDBManager.getInstance().loadFriend(
					CurrentUserInfo.getUserInfo().getPhoneNum(), to);
			if (AiXunUtil.checkMeToFriendState(friend.getMeToFriendState())) {
				// The activity is the result receiver, so the server's answer comes back through
				// bizSuccess with BIZ_ID_SEND_HLOVE.
				BizSRMails bizSRMails = new BizSRMails(this, BIZ_ID_SEND_HLOVE,
						null);
				bizSRMails.doSendBiaobaiRequest(
						"hidden", CurrentUserInfo
								.getUserInfo().getPhoneNum(), to,
						"1_7",
						CurrentUserInfo.getUserInfo().getImplicity_pass(), "");
			} else {
				ViewerUtil.showTipDialog(HiddenLoveTishiActivity.this, "你们已经配对成功，可以直接聊天啦");
			}
			break;
		}
		// The think, refuse and back buttons all open MyMailDetailActivity with the same talker
		// and type and then finish.
		case R.id.hidden_love_tishi_btn_think: {
			Intent intent = new Intent(HiddenLoveTishiActivity.this,
					MyMailDetailActivity.class);
			intent.putExtra("talker", to);
			intent.putExtra("type", type);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.hidden_love_tishi_btn_refuse: {
			Intent intent = new Intent(HiddenLoveTishiActivity.this,
					MyMailDetailActivity.class);
			intent.putExtra("talker", to);
			intent.putExtra("type", type);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.welcome_btn_back: {
			Intent intent = new Intent(HiddenLoveTishiActivity.this,
					MyMailDetailActivity.class);
			intent.putExtra("talker", to);
			intent.putExtra("type", type);
			startActivity(intent);
			finish();
			break;
		}
		default:
			break;
		}

	}
	
	
	/**
	 * Only bizSuccess reacts to the request; this method and the failure callbacks below are
	 * empty.
	 */
	@Override
	public void bizStarted(int bizID) {
		
	}
	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		case BIZ_ID_SEND_HLOVE: {
			BizMailModel mail = (BizMailModel) model;
			// Putting the literal first means a null result code goes to the failure branch
			// without an exception.
			if ("0".equals(mail.getResultCode())) {
				
				// The friend row is updated before the chat record is added and the next screen
				// opens, so IAlreadyBiaobaiActivity loads the new state.
				SQLiteDBManager.getInstance().updateFriendMeTofriendState(
						CurrentUserInfo.getUserInfo().getPhoneNum(), to, "2");//更新好友表数据

				LDebug.d("", "9_a存入数据库begin");
				// 插入数据库9_a类型数据
				UserChatModel userMail = new UserChatModel();
				userMail.setOwner(CurrentUserInfo.getUserInfo().getPhoneNum());
				userMail.setTalker(to);
				userMail.setTalkerName(talkerName);
				userMail.setTalkerSex(talkerSex);
				// The creation time is the current epoch time in milliseconds, stored as a decimal
				// string.
				userMail.setCreatTime(Long.toString(System.currentTimeMillis()));
				userMail.setType("9_a");
				// The record is stored already marked as read.
				userMail.setIsRead("1");
				SQLiteDBManager.getInstance().addUserMail(userMail);
				LDebug.d("", "9_a存入数据库end");

				Intent intent = new Intent(HiddenLoveTishiActivity.this,
						IAlreadyBiaobaiActivity.class);
				intent.putExtra("talker", to);
				// Both "talker" and "to" carry the same ID; IAlreadyBiaobaiActivity reads "to".
				intent.putExtra("to", to);
				intent.putExtra("type", type);
				startActivity(intent);
				finish();
			} else {
				ViewerUtil.showTipDialog(HiddenLoveTishiActivity.this, "提交失败");
			}
			break;
		}
		}

	}
	/**
	 * Failed requests and connection errors are not handled here, so no screen change happens for
	 * them.
	 */
	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		
	}
	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		
	}

}
