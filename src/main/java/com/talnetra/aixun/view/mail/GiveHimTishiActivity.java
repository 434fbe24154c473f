/*
 * Sends a short hint to the contact named by the to extra and returns to the mail detail screen.
 * onCreate copies the to, typeName, talkerName and type extras into fields before initView runs. A
 * TextWatcher trims characters that AiXunUtil.checkTishi rejects. The submit button checks for
 * empty text and for the stored friend state before BizSRMails sends the request. The reply comes
 * back to bizSuccess tagged with BIZ_ID_SEND_HLOVE; to and type are passed to MyMailDetailActivity
 * after a successful send and from the back button.
 */
package com.talnetra.aixun.view.mail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class GiveHimTishiActivity extends Activity implements OnClickListener, BizResultReceiver {

	/**
	 * Tags the hint request so its reply can be picked out in bizSuccess.
	 */
	private static final int BIZ_ID_SEND_HLOVE = 10000;
	
	private Button btn_back;
	private Button btn_login;
	private ViewUtils viewUtils = new ViewUtils();
	private RelativeLayout topbarBG;
	private TextView topbarTitle;
	private TextView tv1;
	private EditText et_content;

	private Button btn_tijiao;
	/**
	 * to names the recipient: it is used for the friend lookup, as the request's recipient and as
	 * the talker extra when leaving.
	 */
	String to;
	String typeName;
	String talkerName;
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.give_him_tishi_act);
		ApplicationGlobalInfo.instance().addActivity(this);
		MainAct.context = this;
		Intent intent = getIntent();
		to = intent.getStringExtra("to");
		typeName = intent.getStringExtra("typeName");
		talkerName = intent.getStringExtra("talkerName");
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

	private void initView() {
		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_back.setText("我的消息");
		btn_back.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.welcome_btn_login);
		btn_login.setVisibility(View.GONE);
		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("给TA提示");
		
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(GiveHimTishiActivity.this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(GiveHimTishiActivity.this, btn_back);
		
		tv1 = (TextView) findViewById(R.id.mail_i_guess_result_tv1);
		// FaceConversionUtil.getExpressionString turns the bracketed token into the spannable
		// shown in tv1.
		String content = "[/18]请输入1-3个词或者一句话，也许TA就猜到什么了……";
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this, content);
		tv1.setText(spannableString);
		
		et_content = (EditText) findViewById(R.id.give_hime_content);
		et_content.addTextChangedListener(etNameChangedListener);
		
		btn_tijiao = (Button) findViewById(R.id.give_him_tishi_tijiao);
		btn_tijiao.setOnClickListener(this);
	}
	
	TextWatcher etNameChangedListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// When checkTishi rejects the text, one character just before the cursor (or the last
			// one, when none is before it) is removed.
			// Typing therefore undoes the last keystroke rather than clearing the field.
			if (s.length() > 0) {
				if(!AiXunUtil.checkTishi(s.toString())) {
					// Example: with "abc" and the cursor at 3, characters 2 to 3 are deleted,
					// leaving "ab". The delete fires afterTextChanged again, so checking repeats
					// until the text passes or is empty.
					int end = et_content.getSelectionEnd() > 0 ? et_content.getSelectionEnd() : s.length();
					s.delete(end - 1, end);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.give_him_tishi_tijiao :
			// Only empty text is blocked here; the content rules are kept while typing by the
			// watcher.
			if(et_content.getText().length() == 0) {
				Toast.makeText(this, "你还没有输入提示内容哦", Toast.LENGTH_SHORT).show();
				return ;
			}
			// The friend row is looked up by the current user's phone and to. The request goes out
			// only when checkMeToFriendState accepts its state; otherwise the pair is reported as
			// already matched.
			UserFriendModel friend = SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo()
					.getPhoneNum(), to);
			if(AiXunUtil.checkMeToFriendState(friend.getMeToFriendState())) {
				// The request carries "hidden", the sender and recipient phones, the fixed "1_2"
				// value, getImplicity_pass and the hint text.
				BizSRMails sendMail = new BizSRMails(this, BIZ_ID_SEND_HLOVE, null);
				sendMail.doSendBiaobaiRequest("hidden", CurrentUserInfo.getUserInfo().getPhoneNum()
						, to, "1_2", CurrentUserInfo.getUserInfo().getImplicity_pass(), et_content.getText().toString());
			}else {
				ViewerUtil.showTipDialog(this, "你们已经配对成功，可以直接聊天啦");
			}
			break;
		case R.id.welcome_btn_back :
			//返回到邮件详情
			Intent intent = new Intent(this, MyMailDetailActivity.class);
			intent.putExtra("talker", to);
			intent.putExtra("type", type);
			startActivity(intent);
			finish();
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
				BizMailModel mailModel = (BizMailModel) model;
				// Code "0" is handled as success and "15" gets its own waiting message; any other
				// code is reported as a failed submission.
				if("0".equals(mailModel.getResultCode())) {
					//提交成功后跳到邮件详情
					Intent intent = new Intent(this, MyMailDetailActivity.class);
					intent.putExtra("talker", to);
					intent.putExtra("to", to);
					intent.putExtra("type", type);
					startActivity(intent);
					finish();
					// shown after finish(), so it outlives this screen (ViewerUtil makes it a toast)
					ViewerUtil.showTipDialog(GiveHimTishiActivity.this, "提交成功，请耐心等待TA的回复");
				}else if("15".equals(mailModel.getResultCode())){
					ViewerUtil.showTipDialog(GiveHimTishiActivity.this, "TA尚未答复，请耐心等待");
				}else {
					ViewerUtil.showTipDialog(GiveHimTishiActivity.this, "提交失败");
				}
				break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
	}

}
