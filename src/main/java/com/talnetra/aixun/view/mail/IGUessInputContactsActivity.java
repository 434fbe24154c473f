/*
 * Lets the user pick a phone contact as their guess for the user given by the "to" extra, then
 * runs a chain of server requests whose replies all come back through bizSuccess. onCreate reads
 * to, typeName and type from the intent and fills the list with mobile contacts. A tap opens
 * confirm, and its positive button calls guess, which stores the picked name and phone and sends
 * the guess. The BIZ_ID_SEND_HLOVE reply either opens the result screen or starts a friend-list
 * refresh. That reply starts a single-friend lookup, whose reply saves a "9_b" record and opens
 * the result screen. name, phone and resultCode are set early in the chain and read by later steps
 * and by showResult, so the requests must run in that order.
 */
package com.talnetra.aixun.view.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.contacts.ContactsListActivity;
import com.talnetra.aixun.view.main.MainAct;

/**
 * 我猜是TA：从通讯录点选一人并提交猜测（同 IGuessInputAct 的提交流程）
 */
public class IGUessInputContactsActivity extends Activity implements View.OnClickListener, BizResultReceiver {

	/**
	 * Request ids are passed to each Biz call and handed back as bizID, so bizSuccess can tell
	 * which reply it is handling; the three values only need to differ from each other.
	 */
	private static final int BIZ_ID_SEND_HLOVE = 10000;
	private static final int BIZ_ID_FIND_FRIEND = 10001;
	private static final int BIZ_ID_FINDS_FRIEND = 10002;

	private ViewUtils viewUtils = new ViewUtils();
	private ContactsListActivity.ContactsAdapter adapter;

	/**
	 * Kept so showResult can forward it; it stays null until a BIZ_ID_SEND_HLOVE reply arrives.
	 */
	String resultCode;
	/**
	 * Copied from the opening intent. to identifies the other user: it is the friend key for the
	 * pairing check and the talker of the saved record. typeName and type are only passed on to
	 * the next screen.
	 */
	String to;
	String typeName;
	String type;
	/** The picked contact. */
	String name;
	/**
	 * Set together with name in guess; after a correct guess it is also the key for the
	 * single-friend lookup.
	 */
	String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contactslist_act);
		ApplicationGlobalInfo.instance().addActivity(this);
		// The static handlers in MainAct read this shared context for dialogs and toasts, so the
		// screen points it at itself.
		MainAct.context = this;

		Intent intent = getIntent();
		to = intent.getStringExtra("to");
		typeName = intent.getStringExtra("typeName");
		type = intent.getStringExtra("type");

		Button back = (Button) findViewById(R.id.welcome_btn_back);
		back.setOnClickListener(this);
		findViewById(R.id.welcome_btn_login).setVisibility(View.GONE);
		((TextView) findViewById(R.id.welcome_topbar_title)).setText("我猜是TA");
		viewUtils.setUpTopbarBG(this, (RelativeLayout) findViewById(R.id.welcome_topbar_bg));
		viewUtils.setUpTopLeftBackBtn(this, back);

		// The contacts screen's adapter and list setup are reused. The tap listener is wired
		// before the contacts are loaded.
		adapter = new ContactsListActivity.ContactsAdapter(this, false);
		ContactsListActivity.initList(this, adapter).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's UserFriendModel supplies the name and phone that become the
				// guess.
				confirm(adapter.getItem(position));
			}
		});
		adapter.setContacts(ContactsListActivity.loadMobileContacts(this));
	}

	/**
	 * The guess is only sent from the positive button; cancelling closes the dialog and sends
	 * nothing.
	 */
	private void confirm(final UserFriendModel m) {
		new AlertDialog.Builder(this).setMessage("确定猜是" + m.getFriendName() + "吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						guess(m);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * name and phone go into fields first because the later replies and showResult read them.
	 */
	private void guess(UserFriendModel m) {
		name = m.getFriendName();
		phone = m.getFriendPhone();
		// 已经配对成功就不再猜
		UserFriendModel userFriendModel = SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo().getPhoneNum(), to);
		// The guess is blocked only when a local friend record for to exists, has a state, and
		// checkMeToFriendState returns false for it. A missing record or a null state lets the
		// guess through.
		if (null != userFriendModel && null != userFriendModel.getMeToFriendState()
				&& !AiXunUtil.checkMeToFriendState(userFriendModel.getMeToFriendState())) {
			ViewerUtil.showTipDialog(this, "你们已经配对成功，可以直接聊天啦");
			return;
		}
		// The fixed arguments "love" and "2_2" go out with the current user's phone and
		// implicity_pass; the reply arrives in bizSuccess under BIZ_ID_SEND_HLOVE.
		new BizSRMails(this, BIZ_ID_SEND_HLOVE, null).doSendIGuessIsHimRequest("love",
				CurrentUserInfo.getUserInfo().getPhoneNum(), to, "2_2",
				CurrentUserInfo.getUserInfo().getImplicity_pass(), name, phone);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.welcome_btn_back) {
			onBackPressed();
		}
	}

	/** Back returns to the typed-input screen. */
	@Override
	public void onBackPressed() {
		// Reopens IGuessInputAct with the same three extras and finishes this screen, so the two
		// screens replace each other instead of stacking.
		Intent intent = new Intent(this, IGuessInputAct.class);
		intent.putExtra("to", to);
		intent.putExtra("typeName", typeName);
		intent.putExtra("type", type);
		startActivity(intent);
		finish();
	}

	/**
	 * photo is added only when non-null, so on the "11" path, which passes null, the result screen
	 * gets no photo extra. This screen finishes after starting it.
	 */
	private void showResult(String photo) {
		Intent intent = new Intent(this, IGuessResultAct.class);
		intent.putExtra("to", to);
		intent.putExtra("resultCode", resultCode);
		intent.putExtra("name", name);
		intent.putExtra("phone", phone);
		if (photo != null) {
			intent.putExtra("photo", photo);
		}
		intent.putExtra("typeName", typeName);
		intent.putExtra("type", type);
		startActivity(intent);
		finish();
	}

	@Override
	public void bizStarted(int bizID) {
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		// Each case handles one step of the chain started in guess; replies with other ids are
		// ignored.
		switch (bizID) {
		case BIZ_ID_SEND_HLOVE:
			resultCode = ((BizMailModel) model).getResultCode();
			// Only "10" and "11" are acted on; any other result code leaves the screen as it is,
			// with no message.
			if ("10".equals(resultCode)) {
				// 猜对了：先刷新好友列表
				new BizFindFriends(this, BIZ_ID_FINDS_FRIEND, null).doFindFriendsList(null,
						CurrentUserInfo.getUserInfo().getPhoneNum(), CurrentUserInfo.getUserInfo().getImplicity_pass());
			} else if ("11".equals(resultCode)) {
				showResult(null);
			}
			break;
		// On code "0" the current user's local friend list is replaced wholesale, delete first and
		// then add, before the guessed phone is looked up. Any other code shows the text from
		// firendCheck and stops the chain.
		case BIZ_ID_FINDS_FRIEND:
			BizFindsFriendsModel friends = (BizFindsFriendsModel) model;
			if ("0".equals(friends.getResultCode())) {
				DBManager.getInstance().delAllFriends(CurrentUserInfo.getUserInfo().getPhoneNum());
				DBManager.getInstance().addFriends(friends.getFriendList(), null);
				new BizFindSingleFriend(this, BIZ_ID_FIND_FRIEND, null).doFindFriend("find",
						CurrentUserInfo.getUserInfo().getPhoneNum(), phone, CurrentUserInfo.getUserInfo().getImplicity_pass());
			} else {
				ViewerUtil.showTipDialog(this, CheckResultCode.getIntance().firendCheck(friends.getResultCode()));
			}
			break;
		case BIZ_ID_FIND_FRIEND:
			BizFindSingleFriendModel found = (BizFindSingleFriendModel) model;
			if ("0".equals(found.getResultCode())) {
				// The record is saved with type "9_b" and isRead "1". MyMailDetailActivity
				// therefore lists it as already read and reopens IGuessResultAct with code "10"
				// from it.
				UserChatModel userMail = new UserChatModel();
				userMail.setOwner(CurrentUserInfo.getUserInfo().getPhoneNum());
				userMail.setTalker(to);
				userMail.setTalkerName(found.getName());
				userMail.setTalkerSex(found.getSex());
				// Creation time is stored as epoch milliseconds in string form.
				userMail.setCreatTime(Long.toString(System.currentTimeMillis()));
				userMail.setType("9_b");
				userMail.setIsRead("1");
				SQLiteDBManager.getInstance().addUserMail(userMail);
				showResult(found.getPhoto());
			} else {
				ViewerUtil.showTipDialog(this, CheckResultCode.getIntance().firendCheck(found.getResultCode()));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Server-side failures show the same network tip as connection errors; the error detail is not
	 * used.
	 */
	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		connectError(bizID, null);
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The Umeng analytics resume and pause calls are made as a pair for session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
