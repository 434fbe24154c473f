/*
 * Takes a guessed person's name and phone number and sends that guess for the talker given in the
 * "to" extra, then chains more requests depending on the reply. Submit validates the input, checks
 * the stored friendship with that talker, and sends the guess. bizSuccess routes each reply by its
 * request id. Result code "11" opens IGuessResultAct at once. Result code "10" goes through the
 * Handler to reload and store the friend list, look up the entered phone, save a chat record and
 * only then open the result screen. The resultCode field and both EditTexts are read again in
 * those later steps.
 */
package com.talnetra.aixun.view.mail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.db.SQLiteDBManager;
import com.talnetra.aixun.models.BizFindSingleFriendModel;
import com.talnetra.aixun.models.BizFindsFriendsModel;
import com.talnetra.aixun.models.BizMailModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserChatModel;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizFindFriends;
import com.talnetra.aixun.net.biz.BizFindSingleFriend;
import com.talnetra.aixun.net.biz.BizSRMails;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.utils.AiXunUtil;
import com.talnetra.aixun.utils.CheckResultCode;
import com.talnetra.aixun.utils.FaceConversionUtil;
import com.talnetra.aixun.utils.LDebug;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.main.MainAct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 我猜对方是你主页面
 */
public class IGuessInputAct extends Activity implements View.OnClickListener,BizResultReceiver{
	
	//接口
	private static final int BIZ_ID_SEND_HLOVE = 10000;
	/**
	 * Request ids passed to each Biz call so that bizSuccess can tell which reply arrived; each id
	 * must stay distinct from the other two.
	 */
	private static final int BIZ_ID_FIND_FRIEND = 10001;
	private static final int BIZ_ID_FINDS_FRIEND = 10002;
	
	private Button 	btn_back, btn_login, btn_submit ,btn_contacts;
	private RelativeLayout 	topbarBG;
	private TextView 		topbarTitle,tv1;

	private EditText etName;
	private EditText etPhone;
	
	private ViewUtils viewUtils = new ViewUtils();
	
	/**
	 * Result code of the send-guess reply, kept so that the later single-friend step can forward
	 * it to IGuessResultAct after two more requests.
	 */
	String resultCode;
	/**
	 * Talker, type name and type come from the launching Intent and are passed on unchanged to
	 * every screen this one opens.
	 */
	String to;
	String typeName;
	String type;
	
	/**
	 * Created on the UI thread during field setup, so messages run there; handleMessage ignores
	 * msg.what and always starts the full friend-list request for the current user.
	 */
	private Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BizFindFriends bizFindFriends = new BizFindFriends(IGuessInputAct.this,BIZ_ID_FINDS_FRIEND, null);
			bizFindFriends.doFindFriendsList(null, CurrentUserInfo.getUserInfo()
					.getPhoneNum(), CurrentUserInfo.getUserInfo()
					.getImplicity_pass());
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationGlobalInfo.instance().addActivity(this);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestWindowFeature must run before setContentView, or Android throws when the title
		// feature is requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mail_i_guess_input_act);
		// Publishes this activity in MainAct's static context field.
		MainAct.context = this;
		
		Intent intent = this.getIntent();
		this.to =intent.getStringExtra("to");
		this.typeName = intent.getStringExtra("typeName");
		this.type = intent.getStringExtra("type");
		
		initView();
	}
	
	private void initView(){
		btn_back = (Button)findViewById(R.id.welcome_btn_back);
		btn_back.setText("我的消息");
		btn_login = (Button)findViewById(R.id.welcome_btn_login);
		btn_login.setVisibility(View.GONE);
		topbarTitle = (TextView)findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("我猜是TA");
		topbarBG = (RelativeLayout)findViewById(R.id.welcome_topbar_bg);
		
		
		viewUtils.setUpTopbarBG(this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(this, btn_back);
		
		// The bracketed token appended to the string resource is turned into styled text by
		// FaceConversionUtil before it is set on tv1.
		String msg = getResources().getString(R.string.welcome_str3) + "[/48]";
		SpannableString ss = FaceConversionUtil.getInstace().getExpressionString(
				IGuessInputAct.this, msg);

		tv1 = (TextView)findViewById(R.id.mail_i_guess_input_tv1);
		tv1.setText(ss);

		btn_submit = (Button)findViewById(R.id.mail_i_guess_btn_submit);
		btn_contacts = (Button)findViewById(R.id.mail_i_guess_input_contacts);
		btn_contacts.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		
		etName  = (EditText)findViewById(R.id.mail_i_guess_et_name);
		etName.addTextChangedListener(etNameChangedListener);
		etPhone = (EditText)findViewById(R.id.mail_i_guess_et_phone);
		
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Back goes to MyMailDetailActivity with the same talker and type and closes this screen,
		// so it is not left on the stack.
		case R.id.welcome_btn_back:
			intent = new Intent(IGuessInputAct.this,MyMailDetailActivity.class);
			intent.putExtra("talker", to);
			intent.putExtra("type", type);
			startActivity(intent);
			IGuessInputAct.this.finish();
			break;
		case R.id.mail_i_guess_btn_submit:
			// Nothing is sent unless checkInput passes. Otherwise it has already shown a toast.
			if(checkInput(etName.getText().toString(), etPhone.getText().toString())){
				//已成为朋友 不能只给朋友发信
				UserFriendModel userFriendModel = new UserFriendModel();
				userFriendModel = SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo().getPhoneNum(), to);
				// A stored friend record with a non-null state for which checkMeToFriendState
				// returns false stops the send and shows a tip instead. A missing record or a null
				// state lets the send go ahead.
				if(null!=userFriendModel && null!=userFriendModel.getMeToFriendState() && 
						!AiXunUtil.checkMeToFriendState(userFriendModel.getMeToFriendState())){
					ViewerUtil.showTipDialog(IGuessInputAct.this, "你们已经配对成功，可以直接聊天啦");
					return;
				}
				
				BizSRMails bizRSMails = new BizSRMails(IGuessInputAct.this,BIZ_ID_SEND_HLOVE, null);
				bizRSMails.doSendIGuessIsHimRequest("love", CurrentUserInfo.getUserInfo().getPhoneNum(), to, "2_2",
						CurrentUserInfo.getUserInfo().getImplicity_pass(),etName.getText().toString(),etPhone.getText().toString());
			}
			break;
			//通讯录
		case R.id.mail_i_guess_input_contacts:
			// The contacts picker gets all three launch extras so it can continue the same guess,
			// and this screen finishes.
			intent= new Intent(this,IGUessInputContactsActivity.class);
			intent.putExtra("typeName", typeName);
			intent.putExtra("to", to);
			intent.putExtra("type", type);
			startActivity(intent);
			
			this.finish();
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
			BizMailModel mailModel = (BizMailModel) model;
			resultCode = mailModel.getResultCode();
			// Codes other than "10" and "11" get no reaction here.
			if("10".equals(resultCode)){
				//先进行通讯录查找
				handle.sendEmptyMessage(0x01);
				
			}else if("11".equals(resultCode)){
				Intent intent = new Intent(IGuessInputAct.this, IGuessResultAct.class);
				intent.putExtra("to", to);
				intent.putExtra("resultCode", mailModel.getResultCode());
				intent.putExtra("name", etName.getText().toString());
				intent.putExtra("phone", etPhone.getText().toString());
				intent.putExtra("typeName", typeName);
				intent.putExtra("type", type);
				startActivity(intent);
				IGuessInputAct.this.finish();
			}
			break;
		case BIZ_ID_FINDS_FRIEND:
			// On code "0" the server list is sorted by friend name, then replaces every stored
			// friend of the current user; the delete must come before the add. Only after that is
			// the entered phone looked up. Any other code shows the text from CheckResultCode as a
			// tip.
			BizFindsFriendsModel bizModel = (BizFindsFriendsModel) model;
			String friendsResultCode =  bizModel.getResultCode();
			if ("0".equals(friendsResultCode)) {
				List<UserFriendModel> friendsList = new ArrayList<UserFriendModel>();
				friendsList.addAll(bizModel.getFriendList());
				Collections.sort(friendsList, new SortByName());
				DBManager.getInstance().delAllFriends(CurrentUserInfo.getUserInfo()
						.getPhoneNum());
				DBManager.getInstance().addFriends(friendsList, null);
				BizFindSingleFriend bizFindSingleFriend = new BizFindSingleFriend(
						this, BIZ_ID_FIND_FRIEND, null);
				bizFindSingleFriend.doFindFriend("find", CurrentUserInfo
						.getUserInfo().getPhoneNum(), etPhone.getText().toString(),
						CurrentUserInfo.getUserInfo().getImplicity_pass());
				
			}else{
				ViewerUtil.showTipDialog(this,
						CheckResultCode.getIntance().firendCheck(friendsResultCode));
			}
			break;
		case BIZ_ID_FIND_FRIEND:
			BizFindSingleFriendModel findsFriendsModel = (BizFindSingleFriendModel) model;
			String findResultCode = findsFriendsModel.getResultCode();
			// On code "0" a chat record of type "9_b", marked read, is saved with the current time
			// in milliseconds as a string. The result screen then gets the saved send-guess code,
			// the typed name and phone, and the found friend's photo.
			if ("0".equals(findResultCode)) {

				// 通讯录存在   应该存入数据库
				LDebug.d("", "9_b存入数据库begin");
				UserChatModel userMail = new UserChatModel();
				userMail.setOwner(CurrentUserInfo.getUserInfo().getPhoneNum());
				userMail.setTalker(to);
				userMail.setTalkerName(findsFriendsModel.getName());
				userMail.setTalkerSex(findsFriendsModel.getSex());
				userMail.setCreatTime(Long.toString(System.currentTimeMillis()));
				userMail.setType("9_b");
				userMail.setIsRead("1");
				SQLiteDBManager.getInstance().addUserMail(userMail);
				LDebug.d("", "9_b存入数据库end");

				Intent intent = new Intent(IGuessInputAct.this, IGuessResultAct.class);
				intent.putExtra("to", to);
				intent.putExtra("resultCode", resultCode);
				intent.putExtra("name", etName.getText().toString());
				intent.putExtra("phone", etPhone.getText().toString());
				intent.putExtra("photo", findsFriendsModel.getPhoto());
				intent.putExtra("typeName", typeName);
				intent.putExtra("type", type);
				startActivity(intent);
				IGuessInputAct.this.finish();
			}else{
				ViewerUtil.showTipDialog(this,
						CheckResultCode.getIntance().firendCheck(findResultCode));
			}
			break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		
	}
	
	/**
	 * Checks run in order and only the first failure is reported. For example, an empty name with
	 * a bad phone shows only the name toast and returns false. True means the name is non-empty
	 * and the phone is non-empty and passes isMobile.
	 */
	private boolean checkInput(String strName, String strPhone) {
		if(StringUtil.isStrEmpty(strName)){
			Toast.makeText(IGuessInputAct.this, "请输入姓名", Toast.LENGTH_SHORT).show();
		}else if(StringUtil.isStrEmpty(strPhone)){
			Toast.makeText(IGuessInputAct.this, "请输入手机号", Toast.LENGTH_SHORT).show();
		}else if(!AiXunUtil.isMobile(strPhone)){
			Toast.makeText(IGuessInputAct.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}else{
			return true;
		}
		return false;
	}
	
	TextWatcher etNameChangedListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Example: text "ab" with the cursor at 2 that fails checkName gives end 2, and
			// delete(1, 2) leaves "a". With the cursor at 0, end falls back to the text length.
			if(s.length()>0&&!AiXunUtil.checkName(s.toString())){
				// This removes the character just before the cursor, or the last one when none is
				// before it, whenever the whole text fails checkName. The delete fires this watcher
				// again, so removal goes on until the text passes or is empty.
				int end=IGuessInputAct.this.etName.getSelectionEnd()>0?IGuessInputAct.this.etName.getSelectionEnd():s.length();
				s.delete(end-1, end);
			}
		}
	};
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent's resume and pause calls are paired with the activity's own
		// lifecycle callbacks.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Orders friends by String.compareTo on their names, which compares UTF-16 code units and not
	 * a locale collation, so mixed scripts sort by code value.
	 */
	class SortByName implements Comparator<Object> {
		@Override
		public int compare(Object arg0, Object arg1) {
			UserFriendModel value1 = (UserFriendModel) arg0;
			UserFriendModel value2 = (UserFriendModel) arg1;
			return value1.getFriendName().compareTo(value2.getFriendName());
		}
	}
}
