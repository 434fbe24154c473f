/*
 * Shows a screen telling the user that someone likes them, offering two actions on the contact
 * passed in the "to" extra: guess who it is, or ask for a tip. Both actions first load the pairing
 * state between the current user and that contact from the local database; if the pair has already
 * matched, a dialog is shown instead. Guessing opens IGuessInputAct and forwards to, type and
 * typeName. Asking for a tip sends a network request whose reply arrives in bizSuccess under
 * BIZ_ID_SEND_HLOVE. Going back and a successful tip both open MyMailDetailActivity with talker
 * and type, then finish this screen.
 */
package com.talnetra.aixun.view.mail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.db.SQLiteDBManager;
import com.talnetra.aixun.models.BizMailModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizSRMails;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.utils.AiXunUtil;
import com.talnetra.aixun.utils.FaceConversionUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.main.MainAct;

public class WhoHLoveMeAct extends Activity implements View.OnClickListener,BizResultReceiver {
	private RelativeLayout topbarBG;
	private Button btn_back;
	private Button btn_i_guess;
	private Button btn_give_me_tip;
	private Button btn_login;
	private TextView topbarTitle;
	
	private TextView tv1;
	/**
	 * Request id handed to BizSRMails, so bizSuccess can tell the reply to the tip request apart
	 * from any other request.
	 */
	private static final int BIZ_ID_SEND_HLOVE = 10000;
	/**
	 * Filled from intent extras in onCreate; to is the lookup key for loadFriend and is passed
	 * back as talker when returning to MyMailDetailActivity.
	 */
	String to;
	String type;
	String typeName;
	private ViewUtils viewUtils = new ViewUtils();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationGlobalInfo.instance().addActivity(this);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Points the static MainAct.context at this activity while it is created.
		MainAct.context = this;
		setContentView(R.layout.mail_who_hlove_me_act);
		Intent intent = getIntent();
		to = intent.getStringExtra("to");
		type = intent.getStringExtra("type");
		typeName = intent.getStringExtra("typeName");
		// Has to run after setContentView, because every findViewById in initView looks up ids in
		// that layout.
		initView();
	}

	private void initView() {
		btn_back = (Button) this.findViewById(R.id.welcome_btn_back);
		btn_back.setText("我的消息");
		btn_back.setOnClickListener(this);
		btn_login = (Button) this.findViewById(R.id.welcome_btn_login);
		btn_login.setVisibility(View.GONE);
		topbarTitle = (TextView) this.findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("谁喜欢我");
		
		topbarBG = (RelativeLayout) this.findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(this,topbarBG);
		
		viewUtils.setUpTopLeftBackBtn(this, btn_back);
		
		btn_i_guess = (Button) findViewById(R.id.mail_who_hlove_me_btn1);
		btn_give_me_tip = (Button) findViewById(R.id.mail_who_hlove_me_btn2);
		
		tv1 = (TextView) findViewById(R.id.tv1);
        String content = "[/16]有人喜欢你呢，想知道TA是谁吗？赶紧猜一猜吧，或者向TA要点提示";
        // The TextView gets the SpannableString that getExpressionString builds from this text,
        // including its leading bracketed token, instead of the plain string.
        SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(WhoHLoveMeAct.this, content);
        tv1.setText(spannableString);
		
		btn_i_guess.setOnClickListener(this);
		btn_give_me_tip.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_btn_back:
			Intent intent_back = new Intent(this,MyMailDetailActivity.class);
			intent_back.putExtra("talker", to);
			intent_back.putExtra("type", type);
			startActivity(intent_back);
			finish();
			break;
		case R.id.mail_who_hlove_me_btn1:
			UserFriendModel u = new UserFriendModel();
			//我和对方的配对关系
			u = SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo().getPhoneNum(), to);
			// A non-null state that checkMeToFriendState rejects is taken to mean the pair already
			// matched, so only a dialog is shown. A null state, or one that passes the check,
			// leads on to the guess screen.
			if(u.getMeToFriendState()!=null&&!AiXunUtil.checkMeToFriendState(u.getMeToFriendState()) ){
				ViewerUtil.showTipDialog(WhoHLoveMeAct.this, "你们已经配对成功，可以直接聊天啦");
			}else{
				//如果没有配对成功，可以进入我猜猜我
				Intent intent_guess = new Intent(this,IGuessInputAct.class);
				intent_guess.putExtra("to", to);
				intent_guess.putExtra("typeName", typeName);
				intent_guess.putExtra("type", type);
				startActivity(intent_guess);
				finish();
			}
			break;
		case R.id.mail_who_hlove_me_btn2:
			UserFriendModel u1 = new UserFriendModel();
			//我和对方的配对关系
			u1 = SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo().getPhoneNum(), to);
			// Same pairing test as the guess button; both branches must stay in step.
			if(u1.getMeToFriendState()!=null &&!AiXunUtil.checkMeToFriendState(u1.getMeToFriendState())){
				ViewerUtil.showTipDialog(WhoHLoveMeAct.this, "你们已经配对成功，可以直接聊天啦");
			}else{
				//如果匹配没成功，可以要提示
			    BizSRMails bizSRMails = new BizSRMails(WhoHLoveMeAct.this, BIZ_ID_SEND_HLOVE, null);
			    bizSRMails.doSendIGuessIsHimRequest("love", CurrentUserInfo.getUserInfo().getPhoneNum(), to,  "2_4", CurrentUserInfo.getUserInfo().getImplicity_pass(), "", "");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void bizStarted(int bizID) {
		
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		case BIZ_ID_SEND_HLOVE:
			BizMailModel u = (BizMailModel)model;
			String resultCode = u.getResultCode();
			// Only result code "0" counts as success; any other code, including null, which
			// equals() handles, shows the waiting dialog and stays on this screen.
			if("0".equals(resultCode)){
				//发送提示成功
				Intent intent_back = new Intent(this,MyMailDetailActivity.class);
				intent_back.putExtra("talker", to);
				intent_back.putExtra("type", type);
				startActivity(intent_back);
				finish();
				// The dialog is requested after finish(), on this activity as it closes.
				ViewerUtil.showTipDialog(WhoHLoveMeAct.this, "提交成功，请耐心等待TA的回复");
			}else{
				ViewerUtil.showTipDialog(WhoHLoveMeAct.this, "TA尚未答复，请耐心等待");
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

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so that Umeng analytics records this
		// screen's visible session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

}
