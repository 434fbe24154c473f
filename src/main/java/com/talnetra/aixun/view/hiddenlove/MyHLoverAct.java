/*
 * Collects name and phone pairs for people the user likes, checks them, and sends them to the
 * server as friends, then refreshes the stored friend list. On submit, checkInput rebuilds the
 * shared friend list held by ApplicationGlobalInfo from the nine rows. A user with no phone number
 * is sent to RegisterAct instead. Otherwise an add-friends request runs first, and its success
 * callback starts a find-friends request. That result is sorted by name, replaces the friends kept
 * by DBManager, and opens MainAct. Both requests report back through the BizResultReceiver
 * callbacks, told apart by the two BIZ_ID constants, and share one progress dialog.
 */
package com.talnetra.aixun.view.hiddenlove;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.BizAddFriendsModel;
import com.talnetra.aixun.models.BizFindsFriendsModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizAddFriends;
import com.talnetra.aixun.net.biz.BizFindFriends;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.utils.AiXunUtil;
import com.talnetra.aixun.utils.ApplicationUtil;
import com.talnetra.aixun.utils.CheckResultCode;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.main.MainAct;
import com.talnetra.aixun.view.splash.RegisterAct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles its own button clicks and also receives network results, so each request is
 * built with this activity and a BIZ_ID, and the callbacks switch on that id.
 */
public class MyHLoverAct extends Activity implements View.OnClickListener,
		BizResultReceiver {

	private Button btn_back;
	private Button btn_login;
	private TextView topbarTitle;
	private RelativeLayout topbarBG;
	private ViewUtils viewUtils = new ViewUtils();
	
	/**
	 * Holds the name field that had focus at the last text change, so the watcher can read its
	 * cursor. It is set only when one of the nine name fields has focus; otherwise it keeps its
	 * earlier value.
	 */
	private EditText tempEditText; 

	// 更多仰慕
	private Button btn_more1;
	private Button btn_more2;
	/**
	 * The two "more" buttons reveal the extra rows in two steps: more1 opens the first layout and
	 * hands over to more2, which opens the second layout and then hides itself.
	 */
	private LinearLayout llMoreOpen1;
	private LinearLayout llMoreOpen2;
	// 提交
	private Button btn_submit;

	// 9组姓名/手机号输入框
	private EditText etName1;
	/**
	 * Field i here pairs with etPhone i. checkInput reads the rows in index order, so the first
	 * bad row stops the check.
	 */
	private EditText etName2;
	private EditText etName3;
	private EditText etName4;
	private EditText etName5;
	private EditText etName6;
	private EditText etName7;
	private EditText etName8;
	private EditText etName9;

	private EditText etPhone1;
	private EditText etPhone2;
	private EditText etPhone3;
	private EditText etPhone4;
	private EditText etPhone5;
	private EditText etPhone6;
	private EditText etPhone7;
	private EditText etPhone8;
	private EditText etPhone9;

	/**
	 * These hold the field text read at the start of each checkInput and are used only within that
	 * call.
	 */
	private String strName1;
	private String strName2;
	private String strName3;
	private String strName4;
	private String strName5;
	private String strName6;
	private String strName7;
	private String strName8;
	private String strName9;

	private String strPhone1;
	private String strPhone2;
	private String strPhone3;
	private String strPhone4;
	private String strPhone5;
	private String strPhone6;
	private String strPhone7;
	private String strPhone8;
	private String strPhone9;

	/**
	 * The dialog is created on each submit that passes the checks. Each callback that ends the
	 * request chain cancels it: either request failing, the add request returning a nonzero code,
	 * or the find request returning.
	 */
	private ProgressDialog progress;

	/**
	 * These ids are passed to each request's constructor and handed back to bizStarted, bizSuccess
	 * and bizFailed.
	 */
	private static final int BIZ_ID_FIND_FRIENDS = 10000;
	private static final int BIZ_ID_ADD_FRIENDS = 10001;
	
	/**
	 * One watcher is shared by all nine name fields. afterTextChanged receives only the Editable,
	 * not the field, so the source field is found from focus.
	 */
	TextWatcher etNameChangedListener = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			
			// At most one view has focus at a time, so the first focused field in this chain is
			// the one being edited.
			if (etName1.isFocused()) {
				tempEditText = etName1;
			}else if (etName2.isFocused()) {
				tempEditText = etName2;
			}else if (etName3.isFocused()) {
				tempEditText = etName3;
			}else if (etName4.isFocused()) {
				tempEditText = etName4;
			}else if (etName5.isFocused()) {
				tempEditText = etName5;
			}else if (etName6.isFocused()) {
				tempEditText = etName6;
			}else if (etName7.isFocused()) {
				tempEditText = etName7;
			}else if (etName8.isFocused()) {
				tempEditText = etName8;
			}else if (etName9.isFocused()) {
				tempEditText = etName9;
			}
			
			// 姓名不合法时删除刚输入的字符
			if (s.length() > 0) {
				// The whole current text is checked, not just the new character. If the text is
				// still invalid after one character is removed, the next pass removes another.
				if (!AiXunUtil.checkName(s.toString())) {
					
					// Removes the character just before the cursor, which is the one just typed, or
					// the last one when none is before the cursor.
					// Example: "ab" plus a typed "x" gives "abx" with the cursor at 3, so
					// delete(2,3) leaves "ab". The delete fires this watcher again, and the
					// shorter text is re-checked.
					int end = tempEditText.getSelectionEnd() > 0 ? tempEditText.getSelectionEnd() : s.length();
					s.delete(end - 1, end);
					
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android rejects window
		// features requested after content is added.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hlove_myhl_act);

		// Registers this activity in the application-wide activity collection.
		ApplicationGlobalInfo.instance().addActivity(this);

		initView();

		MainAct.context = this;

	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_back.setOnClickListener(this);
		btn_login = (Button) findViewById(R.id.welcome_btn_login);
		btn_login.setVisibility(View.GONE);
		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("我喜欢TA");
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);

		viewUtils.setUpTopbarBG(this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(this, btn_back);

		btn_more1 = (Button) findViewById(R.id.hlove_et_layout_more1_btn);
		btn_more2 = (Button) findViewById(R.id.hlove_et_layout_more2_btn);
		btn_more1.setOnClickListener(this);
		btn_more2.setOnClickListener(this);

		llMoreOpen1 = (LinearLayout) findViewById(R.id.hlove_et_layout_more1_open);
		llMoreOpen2 = (LinearLayout) findViewById(R.id.hlove_et_layout_more2_open);

		btn_submit = (Button) findViewById(R.id.my_hlove_btn_submit);
		btn_submit.setOnClickListener(this);
		// The button label follows the same test that the submit handler uses to choose between
		// RegisterAct and sending the request.
		if (StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getPhoneNum())) {
			btn_submit.setText("去注册");
		}else {
			btn_submit.setText("提交");
		}

		etName1 = (EditText) findViewById(R.id.hlove_et_name1);
		etName2 = (EditText) findViewById(R.id.hlove_et_name2);
		etName3 = (EditText) findViewById(R.id.hlove_et_name3);
		etName4 = (EditText) findViewById(R.id.hlove_et_name4);
		etName5 = (EditText) findViewById(R.id.hlove_et_name5);
		etName6 = (EditText) findViewById(R.id.hlove_et_name6);
		etName7 = (EditText) findViewById(R.id.hlove_et_name7);
		etName8 = (EditText) findViewById(R.id.hlove_et_name8);
		etName9 = (EditText) findViewById(R.id.hlove_et_name9);
		
		// Only the name fields are checked while the user types. Phone fields are checked once, at
		// submit, by AiXunUtil.isMobile.
		etName1.addTextChangedListener(etNameChangedListener);
		etName2.addTextChangedListener(etNameChangedListener);
		etName3.addTextChangedListener(etNameChangedListener);
		etName4.addTextChangedListener(etNameChangedListener);
		etName5.addTextChangedListener(etNameChangedListener);
		etName6.addTextChangedListener(etNameChangedListener);
		etName7.addTextChangedListener(etNameChangedListener);
		etName8.addTextChangedListener(etNameChangedListener);
		etName9.addTextChangedListener(etNameChangedListener);
		
		etPhone1 = (EditText) findViewById(R.id.hlove_et_phone1);
		etPhone2 = (EditText) findViewById(R.id.hlove_et_phone2);
		etPhone3 = (EditText) findViewById(R.id.hlove_et_phone3);
		etPhone4 = (EditText) findViewById(R.id.hlove_et_phone4);
		etPhone5 = (EditText) findViewById(R.id.hlove_et_phone5);
		etPhone6 = (EditText) findViewById(R.id.hlove_et_phone6);
		etPhone7 = (EditText) findViewById(R.id.hlove_et_phone7);
		etPhone8 = (EditText) findViewById(R.id.hlove_et_phone8);
		etPhone9 = (EditText) findViewById(R.id.hlove_et_phone9);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.my_hlove_btn_submit:
			try {
				// checkInput clears and refills the friend list. If it returns true but the list
				// is empty, every row was blank.
				if (checkInput()) {
					if (ApplicationGlobalInfo.instance().getFriendList().size() == 0) {
						Toast.makeText(MyHLoverAct.this, "请输入好友信息", Toast.LENGTH_SHORT).show();
					}else {
						progress = ViewerUtil.getProgressDialog(MyHLoverAct.this, "正在提交数据...");
						progress.show();
						
						// The rows are checked before the phone-number test. A user with no number
						// must still enter a valid row before being sent to RegisterAct.
						if (StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getPhoneNum())) {
							
							progress.cancel();
							
							Intent it = new Intent();
							it.setClass(MyHLoverAct.this, RegisterAct.class);
							startActivity(it);
							finish();
						}else {
							// The progress dialog stays open through this request. On success, the
							// find-friends request follows, and its success or a failure of either
							// request cancels the dialog.
							BizAddFriends bizAddFriends = new BizAddFriends(MyHLoverAct.this,BIZ_ID_ADD_FRIENDS, null);
							// Sends the whole shared list that checkInput just filled, with the
							// user's own phone number.
							bizAddFriends.addFriends(null,CurrentUserInfo.getUserInfo().getPhoneNum(),ApplicationGlobalInfo.instance().getFriendList());
						}
					}
					
				}

			} catch (JSONException e) {
				// A JSONException can only come from saveToList while the entries are being built.
				// It is printed and nothing is sent, so the list may be left partly filled until
				// the next submit clears it.
				e.printStackTrace();
			}

			break;

		case R.id.hlove_et_layout_more1_btn:

			// Opens the first extra block and swaps the first "more" button for the second one.
			llMoreOpen1.setVisibility(View.VISIBLE);
			btn_more1.setVisibility(View.GONE);
			btn_more2.setVisibility(View.VISIBLE);

			break;

		case R.id.hlove_et_layout_more2_btn:

			// The second "more" button hides itself after opening the last block, so no further
			// rows can be opened.
			btn_more2.setVisibility(View.GONE);
			llMoreOpen2.setVisibility(View.VISIBLE);

			break;

		case R.id.welcome_btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Each row is handled by one rule. If both fields are blank, the row is skipped. If both are
	 * filled and the phone passes isMobile, the row is added. Any other case shows a toast and
	 * returns false. Example: row 1 is valid and row 2 has name "Li" with phone "123". Row 1 is
	 * added, then the toast "Li的手机号不合法" appears and false is returned, leaving one entry in the
	 * list.
	 */
	private boolean checkInput() throws JSONException {

		// Clearing first stops repeated submits from stacking up entries from earlier attempts.
		ApplicationGlobalInfo.instance().getFriendList().clear();

		strName1 = etName1.getText().toString();
		strName2 = etName2.getText().toString();
		strName3 = etName3.getText().toString();
		strName4 = etName4.getText().toString();
		strName5 = etName5.getText().toString();
		strName6 = etName6.getText().toString();
		strName7 = etName7.getText().toString();
		strName8 = etName8.getText().toString();
		strName9 = etName9.getText().toString();

		strPhone1 = etPhone1.getText().toString();
		strPhone2 = etPhone2.getText().toString();
		strPhone3 = etPhone3.getText().toString();
		strPhone4 = etPhone4.getText().toString();
		strPhone5 = etPhone5.getText().toString();
		strPhone6 = etPhone6.getText().toString();
		strPhone7 = etPhone7.getText().toString();
		strPhone8 = etPhone8.getText().toString();
		strPhone9 = etPhone9.getText().toString();

		if (StringUtil.isStrEmpty(strName1) && StringUtil.isStrEmpty(strPhone1)) {

		} else if (!StringUtil.isStrEmpty(strName1)
				&& !StringUtil.isStrEmpty(strPhone1)) {
			if (AiXunUtil.isMobile(strPhone1)) {
				saveToList(strName1, strPhone1);
			}else {
				Toast.makeText(MyHLoverAct.this, strName1+"的手机号不合法", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else if (StringUtil.isStrEmpty(strName1)
				&& !StringUtil.isStrEmpty(strPhone1)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strPhone1+"的姓名", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!StringUtil.isStrEmpty(strName1)
				&& StringUtil.isStrEmpty(strPhone1)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strName1+"的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (StringUtil.isStrEmpty(strName2) && StringUtil.isStrEmpty(strPhone2)) {

		} else if (!StringUtil.isStrEmpty(strName2)
				&& !StringUtil.isStrEmpty(strPhone2)) {
			if (AiXunUtil.isMobile(strPhone2)) {
				saveToList(strName2, strPhone2);
			}else {
				Toast.makeText(MyHLoverAct.this, strName2+"的手机号不合法", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else if (StringUtil.isStrEmpty(strName2)
				&& !StringUtil.isStrEmpty(strPhone2)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strPhone2+"的姓名", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!StringUtil.isStrEmpty(strName2)
				&& StringUtil.isStrEmpty(strPhone2)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strName2+"的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (StringUtil.isStrEmpty(strName3) && StringUtil.isStrEmpty(strPhone3)) {

		} else if (!StringUtil.isStrEmpty(strName3)
				&& !StringUtil.isStrEmpty(strPhone3)) {
			if (AiXunUtil.isMobile(strPhone3)) {
				saveToList(strName3, strPhone3);
			}else {
				Toast.makeText(MyHLoverAct.this, strName3+"的手机号不合法", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else if (StringUtil.isStrEmpty(strName3)
				&& !StringUtil.isStrEmpty(strPhone3)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strPhone3+"的姓名", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!StringUtil.isStrEmpty(strName3)
				&& StringUtil.isStrEmpty(strPhone3)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strName3+"的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (StringUtil.isStrEmpty(strName4) && StringUtil.isStrEmpty(strPhone4)) {

		} else if (!StringUtil.isStrEmpty(strName4)
				&& !StringUtil.isStrEmpty(strPhone4)) {
			if (AiXunUtil.isMobile(strPhone4)) {
				saveToList(strName4, strPhone4);
			}else {
				Toast.makeText(MyHLoverAct.this, strName4+"的手机号不合法", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else if (StringUtil.isStrEmpty(strName4)
				&& !StringUtil.isStrEmpty(strPhone4)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strPhone4+"的姓名", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!StringUtil.isStrEmpty(strName4)
				&& StringUtil.isStrEmpty(strPhone4)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strName4+"的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (StringUtil.isStrEmpty(strName5) && StringUtil.isStrEmpty(strPhone5)) {

		} else if (!StringUtil.isStrEmpty(strName5)
				&& !StringUtil.isStrEmpty(strPhone5)) {
			if (AiXunUtil.isMobile(strPhone5)) {
				saveToList(strName5, strPhone5);
			}else {
				Toast.makeText(MyHLoverAct.this, strName5+"的手机号不合法", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else if (StringUtil.isStrEmpty(strName5)
				&& !StringUtil.isStrEmpty(strPhone5)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strPhone5+"的姓名", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!StringUtil.isStrEmpty(strName5)
				&& StringUtil.isStrEmpty(strPhone5)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strName5+"的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (StringUtil.isStrEmpty(strName6) && StringUtil.isStrEmpty(strPhone6)) {

		} else if (!StringUtil.isStrEmpty(strName6)
				&& !StringUtil.isStrEmpty(strPhone6)) {
			if (AiXunUtil.isMobile(strPhone6)) {
				saveToList(strName6, strPhone6);
			}else {
				Toast.makeText(MyHLoverAct.this, strName6+"的手机号不合法", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else if (StringUtil.isStrEmpty(strName6)
				&& !StringUtil.isStrEmpty(strPhone6)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strPhone6+"的姓名", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!StringUtil.isStrEmpty(strName6)
				&& StringUtil.isStrEmpty(strPhone6)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strName6+"的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (StringUtil.isStrEmpty(strName7) && StringUtil.isStrEmpty(strPhone7)) {

		} else if (!StringUtil.isStrEmpty(strName7)
				&& !StringUtil.isStrEmpty(strPhone7)) {
			if (AiXunUtil.isMobile(strPhone7)) {
				saveToList(strName7, strPhone7);
			}else {
				Toast.makeText(MyHLoverAct.this, strName7+"的手机号不合法", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else if (StringUtil.isStrEmpty(strName7)
				&& !StringUtil.isStrEmpty(strPhone7)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strPhone7+"的姓名", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!StringUtil.isStrEmpty(strName7)
				&& StringUtil.isStrEmpty(strPhone7)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strName7+"的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (StringUtil.isStrEmpty(strName8) && StringUtil.isStrEmpty(strPhone8)) {

		} else if (!StringUtil.isStrEmpty(strName8)
				&& !StringUtil.isStrEmpty(strPhone8)) {
			if (AiXunUtil.isMobile(strPhone8)) {
				saveToList(strName8, strPhone8);
			}else {
				Toast.makeText(MyHLoverAct.this, strName8+"的手机号不合法", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else if (StringUtil.isStrEmpty(strName8)
				&& !StringUtil.isStrEmpty(strPhone8)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strPhone8+"的姓名", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!StringUtil.isStrEmpty(strName8)
				&& StringUtil.isStrEmpty(strPhone8)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strName8+"的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (StringUtil.isStrEmpty(strName9) && StringUtil.isStrEmpty(strPhone9)) {

		} else if (!StringUtil.isStrEmpty(strName9)
				&& !StringUtil.isStrEmpty(strPhone9)) {
			if (AiXunUtil.isMobile(strPhone9)) {
				saveToList(strName9, strPhone9);
			}else {
				Toast.makeText(MyHLoverAct.this, strName9+"的手机号不合法", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else if (StringUtil.isStrEmpty(strName9)
				&& !StringUtil.isStrEmpty(strPhone9)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strPhone9+"的姓名", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!StringUtil.isStrEmpty(strName9)
				&& StringUtil.isStrEmpty(strPhone9)) {
			Toast.makeText(MyHLoverAct.this, "请输入"+strName9+"的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;

	}

	/**
	 * Builds one entry with name, phone and a sign made by makeSign from the user's number, the
	 * name and the phone, and appends it to the shared list. Duplicates are not checked, so the
	 * same pair entered in two rows gives two entries.
	 */
	public static void saveToList(String strName, String strPhone)
			throws JSONException {

		String strSign = ApplicationUtil.getInstance().makeSign(
				CurrentUserInfo.getUserInfo().getPhoneNum(), strName, strPhone);

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("name", strName);
		jsonObject.put("phone", strPhone);
		jsonObject.put("sign", strSign);
		ApplicationGlobalInfo.instance().getFriendList().add(jsonObject);
	}

	/**
	 * Nothing happens when a request starts. The progress dialog is shown by onClick before the
	 * add request is sent.
	 */
	@Override
	public void bizStarted(int bizID) {
		switch (bizID) {

		case BIZ_ID_FIND_FRIENDS:

			break;

		default:
			break;

		}
	}

	@Override
	public void bizSuccess(int bizID, BizModel result) {
		switch (bizID) {
		
		case BIZ_ID_FIND_FRIENDS: // 好友
			// The dialog is cancelled for any result code. Only code "0" updates storage and
			// leaves this screen; any other code leaves the user here with no message.
			progress.cancel();
			BizFindsFriendsModel bizFindsFriendsModel = (BizFindsFriendsModel)result;
			if ("0".equals(bizFindsFriendsModel.getResultCode())) {
				// The friends are copied into a new list, so sorting does not reorder the model's
				// own list.
				List<UserFriendModel> lists = new ArrayList<UserFriendModel>();
				lists.addAll(bizFindsFriendsModel.getFriendList());

				Collections.sort(lists, new SortByName());

				// The user's stored friends are deleted before the sorted server list is added, so
				// the local table ends up matching the server rather than growing.
				DBManager.getInstance().delAllFriends(
						CurrentUserInfo.getUserInfo().getPhoneNum());
				DBManager.getInstance().addFriends(lists, null);

				Intent it = new Intent(MyHLoverAct.this, MainAct.class);
				it.putExtra("MyHLoverAct", true);
				startActivity(it);
				finish();
				// shown after finish(), so it outlives this screen (ViewerUtil makes it a toast)
				ViewerUtil.showTipDialog(MyHLoverAct.this,
						"提交成功，请耐心等待TA的回复");
			}
			
			break;
			
		case BIZ_ID_ADD_FRIENDS:
			
			// On code "0", an analytics event records how many entries were sent, then the find
			// request is chained. Example: 3 entries give num "3 | android".
			if ("0".equals(((BizAddFriendsModel)result).getResultCode())) {
				HashMap<String,String> map=new HashMap<String,String>();  
				map.put("channel","android");
				map.put("num",Integer.toString(ApplicationGlobalInfo.instance().getFriendList().size())+" | "+"android");
				MobclickAgent.onEvent(this,"handAdd",map); //统计手动添加朋友方式所占数量。
				
				
				BizFindFriends bizFindFriends = new BizFindFriends(MyHLoverAct.this,BIZ_ID_FIND_FRIENDS, null);
				// The find request is built with the user's phone number and getImplicity_pass.
				// Its result arrives in the BIZ_ID_FIND_FRIENDS branch above.
				bizFindFriends.doFindFriendsList(null, CurrentUserInfo.getUserInfo().getPhoneNum(), CurrentUserInfo.getUserInfo().getImplicity_pass());
			}else {
				// A nonzero code ends the chain here. CheckResultCode turns the code into the text
				// shown to the user.
				progress.cancel();
				ViewerUtil.showTipDialog(MyHLoverAct.this,
						CheckResultCode.getIntance().firendCheck(((BizAddFriendsModel)result).getResultCode()));
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * The comparator takes Object and casts each side to UserFriendModel. It compares names with
	 * String.compareTo, so the order follows character codes, not locale collation.
	 */
	class SortByName implements Comparator<Object> {
		@Override
		public int compare(Object lhs, Object rhs) {
			UserFriendModel s1 = (UserFriendModel) lhs;
			UserFriendModel s2 = (UserFriendModel) rhs;
			return s1.getFriendName().compareTo(s2.getFriendName());
		}
	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		// Both requests share the same failure message. Any other id is ignored.
		switch (bizID) {
		
		case BIZ_ID_FIND_FRIENDS:
		case BIZ_ID_ADD_FRIENDS:
			progress.cancel();
			ViewerUtil.showTipDialog(MyHLoverAct.this,
					"无法连接网络，请检查您的网络设置后再试");
			break;

		default:
			break;
		}
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		// Unlike bizFailed, this method does not switch on bizID, so a connection error from
		// either request closes the dialog and shows the network message.
		progress.cancel();
		ViewerUtil.showTipDialog(MyHLoverAct.this,
				"无法连接网络，请检查您的网络设置后再试");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Sets Constants.YOUMENG_TYPE each time the screen resumes, then starts the analytics
		// session that onPause closes.
		Constants.YOUMENG_TYPE = "registHandAdd";
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics session opened in onResume. The two calls must stay paired for
		// session counts to be correct.
		MobclickAgent.onPause(this);
	}

}
