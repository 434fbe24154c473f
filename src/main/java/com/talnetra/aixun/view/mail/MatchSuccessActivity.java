/*
 * Shows a matched-pair result whose title and text depend on the type extra: "9_1" for a mutual
 * match, "9_2" when the other side guessed right and "9_3" when they confessed. onCreate copies
 * the extras into fields and loads the stored friend record for talker before initView runs,
 * because the chat button hands that record to SingleUserChatAct. Each of the three handled types
 * also schedules the share screen two seconds later. Back either just closes the screen for "9_3"
 * or opens the mail detail for to.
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
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.utils.FaceConversionUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.view.chat.SingleUserChatAct;
import com.talnetra.aixun.view.main.MainAct;
import com.talnetra.aixun.view.setup.ShareActivity;

public class MatchSuccessActivity extends Activity implements View.OnClickListener{
	private Button btn_back;
	private Button btn_right;
	private Button btn_chat;//开始聊天
	private TextView tv1_content;//配对成功内容
	private RelativeLayout topbarBG;
	private TextView topbarTitle;//标题
	/**
	 * Used for the friend lookup and shown in the text; the "9_3" message labels it a phone
	 * number.
	 */
	String talker;//谁喜欢我
	String to;
	String typeName;
	String type;
	String talkerName;
	/**
	 * Replaced in onCreate by the record SQLiteDBManager loads for talker.
	 */
	UserFriendModel friend = new UserFriendModel();
	private ViewUtils viewUtils = new ViewUtils();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_success);
		ApplicationGlobalInfo.instance().addActivity(this);
		MainAct.context = this;
		Intent intent = getIntent();
		to = intent.getStringExtra("to");
		typeName = intent.getStringExtra("typeName");
		talkerName = intent.getStringExtra("talkerName");
		talker = intent.getStringExtra("talker");
		// type must be present, since initView and onClick call equals on it directly.
		type = intent.getStringExtra("type");
		friend = SQLiteDBManager.getInstance().loadFriend(
				CurrentUserInfo.getUserInfo().getPhoneNum(), talker);
		initView();
	}
	@Override
	public  void onResume(){
	    super.onResume();
	    // Umeng analytics session tracking, paired with the call in onPause.
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	private void initView() {
		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_right = (Button) findViewById(R.id.welcome_btn_login);
		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		btn_back.setOnClickListener(this);
		// Hides the right-hand top bar button, which this screen does not use.
		btn_right.setVisibility(View.GONE);
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(this, btn_back);
		tv1_content = (TextView) findViewById(R.id.match_success_tv1);
		btn_chat = (Button) findViewById(R.id.match_success_start_chat);
		// A type outside the three handled values keeps the layout's default title and text and
		// schedules no share screen, though the chat button still works.
		if (type.equals("9_1")) {// 配对成功****************
			String content = "[/23]" + talkerName + "（" + talker
					+ "）也在喜欢你，你们已经配对成功！接下来你懂的……";
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(this, content);
			topbarTitle.setText("配对成功");
			tv1_content.setText(spannableString);
			 // Two seconds after showing the match, opens ShareActivity with a flag named for this
			 // type; isFinishing skips it if the user already left through back or chat, both of
			 // which call finish.
			 new  Thread(){  
			        public  void run(){  
			            try {
							sleep(2000);
							if(!isFinishing()){
							    Intent intent = new Intent(MatchSuccessActivity.this, ShareActivity.class);
							    intent.putExtra("matchSuccessActivity_9_1", true);
							    startActivity(intent);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			            
			        }  
			    }.start();

		} else if (type.equals("9_2")) {// TA猜对了*********
			String content = "[/13]" + talkerName
					+ "已经猜到你在喜欢TA呢，现在你们可以开始聊天啦……";
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(this, content);
			topbarTitle.setText("TA猜对了");
			tv1_content.setText(spannableString);
			 // Same delayed share step, flagged matchSuccessActivity_9_2.
			 new  Thread(){  
			        public  void run(){  
			            try {
							sleep(2000);
							if(!isFinishing()){
							    Intent intent = new Intent(MatchSuccessActivity.this, ShareActivity.class);
							    intent.putExtra("matchSuccessActivity_9_2", true);
							    startActivity(intent);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			            
			        }  
			    }.start();
		} else if (type.equals("9_3")) {// TA已表白****************
			String content = "[/19]喜欢你的" + talkerName + "向你表白了（手机号码"
					+ talker + "）。你们可以开始聊天啦……";
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(this, content);
			topbarTitle.setText("TA已表白");
			tv1_content.setText(spannableString);
			 // Same delayed share step, flagged matchSuccessActivity_9_3.
			 new  Thread(){  
			        public  void run(){  
			            try {
							sleep(2000);
							if(!isFinishing()){
							    Intent intent = new Intent(MatchSuccessActivity.this, ShareActivity.class);
							    intent.putExtra("matchSuccessActivity_9_3", true);
							    startActivity(intent);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			            
			        }  
			    }.start();

		}
		btn_chat.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.welcome_btn_back:
			// For "9_3" back only closes this screen; the other types open the mail detail,
			// passing to both as talker and as to.
			if(type.equals("9_3")){
				finish();
			}else{
			Intent intent = new Intent(MatchSuccessActivity.this,
					MyMailDetailActivity.class);
			intent.putExtra("talker",
					to);
			intent.putExtra("to", to);
			intent.putExtra("type", type);
			startActivity(intent);
			finish();
			}
			break;
		case R.id.match_success_start_chat:
			// 开始聊天
			Intent it = new Intent(this, SingleUserChatAct.class);
			Bundle b1 = new Bundle();
			// Hands over the friend loaded in onCreate under the same "firends" key
			// IGuessResultAct uses.
			b1.putSerializable("firends", friend);
			it.putExtras(b1);
			startActivity(it);
			finish();
			break;
		default:
			break;
		}
	}
}
