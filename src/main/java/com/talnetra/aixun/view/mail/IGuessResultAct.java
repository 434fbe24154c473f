/*
 * Shows the outcome of the user's guess about who likes them, chosen by the resultCode extra: "11"
 * shows the wrong-guess screen, "10" the right-guess screen and "90" a hint from the other side.
 * onCreate copies the intent extras into fields, then initView sets the title, body and visible
 * buttons for that code and wires every button to onClick. Button presses either leave for the
 * mail detail, chat or guess-input screens, or send a request through BizSRMails whose answer is
 * handled in bizSuccess. The three request-style buttons first read the stored friend state
 * through SQLiteDBManager and stop with a tip if the pair is already matched.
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
import com.talnetra.aixun.view.chat.SingleUserChatAct;
import com.talnetra.aixun.view.main.MainAct;
import com.talnetra.aixun.view.setup.ShareActivity;

public class IGuessResultAct extends Activity implements View.OnClickListener,BizResultReceiver {

	private Button btn_back;
	private Button btn_login;
	private RelativeLayout topbarBG;
	private ViewUtils viewUtils = new ViewUtils();
	private TextView topbarTitle;//标题
	private TextView tv1;//内容
	private Button btn_startchat;//开始聊天
	private Button btn_reguess;//重新猜
	private Button btn_regivetips;//继续提示
	private Button btn_showlove;//显示喜欢我的
	/**
	 * Intent extras copied in onCreate; to identifies the other party and is also used as the
	 * friend phone when a chat is started.
	 */
	String to;
	/**
	 * Screen variant; it must be present in the intent, since initView and onClick call equals on
	 * it directly.
	 */
	String resultCode;
	/**
	 * Only read from the intent when resultCode is "90"; otherwise it stays null and is never
	 * displayed.
	 */
	String tishi;
	String name;
	String type;
	String typeName;
	String phone;
	/**
	 * bizSuccess tells the two request kinds apart by these ids, so they must stay distinct.
	 */
	private final static int BIZ_ID_SEND_MORE_REGIVETIPS = 10000;
	private final static int BIZ_ID_SEND_TO_ME_BIAOBAI = 100001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with the global activity list held by ApplicationGlobalInfo.
		ApplicationGlobalInfo.instance().addActivity(this);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must run before setContentView, as the platform rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.mail_i_guess_result_act);
		// Points the static MainAct.context at this screen; MatchSuccessActivity does the same, so
		// the field holds whichever screen was created last.
		MainAct.context = IGuessResultAct.this;
		Intent intent = getIntent();
		to = intent.getStringExtra("to");
		resultCode = intent.getStringExtra("resultCode");
		name = intent.getStringExtra("name");
		phone = intent.getStringExtra("phone");
		type = intent.getStringExtra("type");
		// A missing name becomes an empty string so the right-guess message, built by
		// concatenation, never shows "null".
		if (name == null) {
			name = "";
		}
		typeName = intent.getStringExtra("typeName");
		if (resultCode.equals("90")) {
			tishi = intent.getStringExtra("tishi");
		}
		initView();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_back.setText("我的消息");
		btn_login = (Button) findViewById(R.id.welcome_btn_login);
		btn_login.setVisibility(View.GONE);
		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(this, btn_back);
		tv1 = (TextView) findViewById(R.id.mail_i_guess_result_tv1);
		btn_startchat = (Button) findViewById(R.id.mail_i_guess_result_btn1_start_chat);
		btn_reguess = (Button) findViewById(R.id.mail_i_guess_result_btn1_reguess);
		btn_regivetips = (Button) findViewById(R.id.mail_i_guess_result_btn1_regivetips);
		btn_showlove = (Button) findViewById(R.id.mail_i_guess_result_btn1_show_lovetome);

		// Each branch picks the title, body and visible buttons; a code outside these three keeps
		// the layout's defaults, while the listeners below are still attached.
		if (resultCode.equals("11")) {
			topbarTitle.setText("你猜错了");
			String content = "[/13]你猜错呢。看样子喜欢你的人不少吖，羡慕嫉妒恨";
			// The bracketed prefix is handed to FaceConversionUtil along with the text, and the
			// returned SpannableString is what the TextView shows.
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(this, content);
			tv1.setText(spannableString);
			// INVISIBLE rather than GONE keeps the hidden button's space, so the other buttons do
			// not shift.
			btn_startchat.setVisibility(View.INVISIBLE);
			btn_reguess.setVisibility(View.VISIBLE);
			btn_regivetips.setVisibility(View.VISIBLE);
			btn_showlove.setVisibility(View.VISIBLE);
		} else if (resultCode.equals("10")) {
			topbarTitle.setText("你猜对了");
			String content = "[/13]你猜对呢，你和" + name + "心有灵犀啊！现在你们可以开始聊天啦......";
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(this, content);
			tv1.setText(spannableString);
			btn_startchat.setVisibility(View.VISIBLE);
			btn_reguess.setVisibility(View.INVISIBLE);
			btn_regivetips.setVisibility(View.INVISIBLE);
			btn_showlove.setVisibility(View.INVISIBLE);
			 // After a 2000 ms pause on a background thread, opens ShareActivity with the
			 // iGuessResultAct_10 flag; the isFinishing check skips it if the user already left
			 // through a button that called finish.
			 new  Thread(){  
			        public  void run(){  
			            try {
							sleep(2000);
							if(!isFinishing()){
							    Intent intent = new Intent(IGuessResultAct.this, ShareActivity.class);
							    intent.putExtra("iGuessResultAct_10", true);
							    IGuessResultAct.this.startActivity(intent);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			            
			        }  
			    }.start();
		} else if (resultCode.equals("90")) {
			topbarTitle.setText("TA已提示");
			// Shows the hint text and relabels the action buttons for this case; the regivetips
			// handler below also sends a different request kind when resultCode is "90".
			tv1.setText("提示信息:" + tishi + "。\n你猜到TA是谁了吗?可以让TA向你表白哦！");
			btn_startchat.setVisibility(View.INVISIBLE);
			btn_reguess.setVisibility(View.VISIBLE);
			btn_reguess.setText("我猜是TA");
			btn_regivetips.setVisibility(View.VISIBLE);
			btn_regivetips.setText("再给我提示");
			btn_showlove.setVisibility(View.VISIBLE);
			btn_showlove.setText("向我表白");
		}

		btn_back.setOnClickListener(this);
		btn_startchat.setOnClickListener(this);
		btn_reguess.setOnClickListener(this);
		btn_regivetips.setOnClickListener(this);
		btn_showlove.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Back returns to the mail detail with to as the talker, and finish keeps this screen off
		// the back stack.
		case R.id.welcome_btn_back:
			Intent intent = new Intent(IGuessResultAct.this,
					MyMailDetailActivity.class);
			intent.putExtra("talker",
					to);
			intent.putExtra("type", type);
			startActivity(intent);
			finish();
			break;
		case R.id.mail_i_guess_result_btn1_start_chat:// 开始聊天
			// Builds a fresh friend model from the name and to extras instead of loading the
			// stored record.
			UserFriendModel f1 = new UserFriendModel();
			Intent it = new Intent(this, SingleUserChatAct.class);
			f1.setFriendName(name);
			f1.setFriendPhone(to);
			Bundle b1 = new Bundle();
			b1.putSerializable("firends", f1);
			it.putExtras(b1);
			startActivity(it);
			finish();
			break;
		case R.id.mail_i_guess_result_btn1_reguess:// 重新猜
			UserFriendModel f = new UserFriendModel();
			// If checkMeToFriendState returns false for the stored state, the tip shown says the
			// two are already matched and the guess is stopped; a null state skips the check and
			// the guess goes ahead.
			f = SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo().getPhoneNum(), to);
			if(f.getMeToFriendState() != null){
			if (!AiXunUtil.checkMeToFriendState(f.getMeToFriendState())) {
				ViewerUtil.showTipDialog(IGuessResultAct.this, "你们已经配对成功，可以直接聊天啦");
				return;
			}
		}
			
			// Passes to, typeName and type back to the guess input screen and closes this one.
			Intent it2 = new Intent(this,IGuessInputAct.class);
			it2.putExtra("to", to);
			it2.putExtra("typeName", typeName);
			it2.putExtra("type", type);
			startActivity(it2);
			finish();
			break;
		case R.id.mail_i_guess_result_btn1_regivetips:// 继续提示
			UserFriendModel f2 = new UserFriendModel();
			// Same matched-pair check as the re-guess button.
			f2 = SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo().getPhoneNum(), to);
			if(f2.getMeToFriendState() != null){
			if (!AiXunUtil.checkMeToFriendState(f2.getMeToFriendState())) {
				ViewerUtil.showTipDialog(IGuessResultAct.this, "你们已经配对成功，可以直接聊天啦");
				return;
			}
			}
			
			BizSRMails sendMail = new BizSRMails(this, BIZ_ID_SEND_MORE_REGIVETIPS,
					null);
			// The hint screen ("90") sends the "2_6" request kind and any other code sends "2_4";
			// both carry the current user's phone and implicity_pass plus to, name and phone.
			if (resultCode.equals("90")) {
				sendMail.doSendIGuessIsHimRequest("love",
						CurrentUserInfo.getUserInfo().getPhoneNum(), to, "2_6",
						CurrentUserInfo.getUserInfo().getImplicity_pass(), name,phone);
			} else {
				sendMail.doSendIGuessIsHimRequest("love",
						CurrentUserInfo.getUserInfo().getPhoneNum(), to, "2_4",
						CurrentUserInfo.getUserInfo().getImplicity_pass(), name,phone);
			}
			break;
		case R.id.mail_i_guess_result_btn1_show_lovetome:// 显示喜欢我的
			UserFriendModel f3 = new UserFriendModel();
			f3 = SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo().getPhoneNum(), to);
			if(f3.getMeToFriendState() != null){
			if (!AiXunUtil.checkMeToFriendState(f3.getMeToFriendState())) {
				ViewerUtil.showTipDialog(IGuessResultAct.this, "你们已经配对成功，可以直接聊天啦");
				return;
			}
			}
			BizSRMails sendMail3 = new BizSRMails(this, BIZ_ID_SEND_TO_ME_BIAOBAI,
					null);
			// Sends the "2_3" request kind with the same arguments as the hint request; the reply
			// is handled under BIZ_ID_SEND_TO_ME_BIAOBAI.
			sendMail3.doSendIGuessIsHimRequest("love",
					CurrentUserInfo.getUserInfo().getPhoneNum(), to, "2_3",
					CurrentUserInfo.getUserInfo().getImplicity_pass(), name,phone);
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
		// Both request kinds end the same way: result code "0" opens the mail detail for to and
		// finishes, while any other code, including null, shows a tip that the other side has not
		// replied yet.
		switch (bizID) {
		case BIZ_ID_SEND_MORE_REGIVETIPS:
			BizMailModel mailModel = (BizMailModel) model;
			// This local hides the resultCode field, so the screen variant stays unchanged.
			String resultCode = mailModel.getResultCode();
			if("0".equals(resultCode)){
				Intent intent = new Intent(IGuessResultAct.this,
                        MyMailDetailActivity.class);
                intent.putExtra("talker",
                        to);
                intent.putExtra("type", type);
                startActivity(intent);
                finish();
			}else{
				ViewerUtil.showTipDialog(IGuessResultAct.this,"TA尚未答复，请耐心等待");
			}
			break;
		case BIZ_ID_SEND_TO_ME_BIAOBAI:
			BizMailModel mailModelLove = (BizMailModel) model;
			String resultCodeLove = mailModelLove.getResultCode();
			 if("0".equals(resultCodeLove)){
				 Intent intent = new Intent(IGuessResultAct.this,
	                        MyMailDetailActivity.class);
	                intent.putExtra("talker",
	                        to);
	                intent.putExtra("type", type);
	                startActivity(intent);
	                finish();
			 }else{
				 ViewerUtil.showTipDialog(IGuessResultAct.this,"TA尚未答复，请耐心等待");
			 }
			break;
		default:
			break;
		}
    }

	/**
	 * Failed requests and connection errors are not acted on, so the screen stays as it was.
	 */
	@Override
	public void bizFailed(int bizID, BizErrorModel error) {

	}

	@Override
	public void connectError(int bizID, ConnectionError error) {

	}
	@Override
	public void onResume(){
	    super.onResume();
	    // Paired with onPause so the Umeng analytics session covers the time this screen is in the
	    // foreground.
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
