/*
 * Single-user chat screen: it takes a friend from the launching intent, reloads that friend and
 * the stored chat records from the local SQLite store on each resume, and shows them in a
 * pull-to-refresh list backed by mDataArrays. Pulling the list pages older records in on a
 * background task and prepends them. Incoming messages reach the screen through a handler handed
 * to AiXunMessageListener. The send button checks the XMPP connection and the friend's states,
 * sends a JSON payload through a Smack Chat, appends the message to the list and saves it as a
 * record. A friend-update business call, answered through the BizResultReceiver callbacks, can
 * change the stored friend state.
 */
package com.talnetra.aixun.view.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.db.SQLiteDBManager;
import com.talnetra.aixun.models.BizFindsFriendsModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserChatModel;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizFindFriends;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.net.connection.xmpp.AiXunMessageListener;
import com.talnetra.aixun.net.connection.xmpp.XMPPConn;
import com.talnetra.aixun.utils.AiXunUtil;
import com.talnetra.aixun.utils.ApplicationUtil;
import com.talnetra.aixun.utils.LDebug;
import com.talnetra.aixun.utils.MyListView;
import com.talnetra.aixun.utils.SoundManager;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.main.MainAct;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;

/**
 * 单人聊天
 */
public class SingleUserChatAct extends Activity implements View.OnClickListener, BizResultReceiver {
	private String tag = getClass().getName();

	private Button btn_back, btn_right;
	private TextView topbarTitle;

	protected static final String TAG = "SingleUserChatAct";
	private RelativeLayout topbarBG;
	public MyListView mListView;
	private Button send;
	private EditText message;
	private ChatMsgViewAdapter mAdapter;
	private Chat newChat;
	/**
	 * Request id passed to BizFindFriends and matched in bizSuccess to recognise the friend-update
	 * answer.
	 */
	private final int BIZ_ID_UPDATA_FRIENDS = 10000;
	/**
	 * Key string sent with the friend-update request in onClick.
	 */
	private String key = "firend_state";
	public Context context;
	private ViewUtils viewUtils = new ViewUtils();
	/**
	 * Static paging counters: num holds how many messages were shown when the last refresh
	 * queried, and selected holds the size of a short page; onCreate resets both to 0.
	 */
	public static int num, selected;
	private Handler bizHandler;

	private String friendPhone;
	private UserFriendModel friend;

	/**
	 * Messages in display order; new ones are appended and older pages prepended, and the same
	 * list object is handed to ChatMsgViewAdapter, so changes need notifyDataSetChanged on the UI
	 * thread.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	/**
	 * Text of the last sent message, set in send() and read by addChatInfoInDB, so those two must
	 * run in that order.
	 */
	String contString;
	/**
	 * Last page of records read from the database; when it is empty, the refresh makes no further
	 * query.
	 */
	private List<UserChatModel> mTalkerList = new ArrayList<UserChatModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_single_user);
		ApplicationGlobalInfo.instance().addActivity(this);
		MainAct.context = this;
		context = this;

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The intent must carry a UserFriendModel under "firends"; without it friend is null and
		// the next line throws.
		friend = (UserFriendModel) getIntent().getSerializableExtra("firends");
		friendPhone = friend.getFriendPhone();

		// initView reads the friend's name for the title, so friend must be set before it runs.
		initView();
		initBizHandler();
		num = 0;
		selected = 0;

	}

	/**
	 * Reloads the friend on each resume so state changes made while this screen was hidden are
	 * seen, then rebuilds the list from the first page.
	 */
	@Override
	protected void onResume() {
		friend = SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo().getPhoneNum(), friendPhone);
		initData();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 初始化聊天记录
	 */
	private void initData() {
		// Builds fresh lists and a new adapter each time, so rows paged in earlier are dropped;
		// any exception is only printed.
		try {
			mDataArrays = new ArrayList<ChatMsgEntity>();
			mTalkerList = new ArrayList<UserChatModel>();

			// Offset "0" asks for the first page; the refresh passes the shown count instead.
			mTalkerList = SQLiteDBManager.getInstance().loadChatRecords(CurrentUserInfo.getUserInfo().getPhoneNum(), friend.getFriendPhone(), "0");

			// Walks the page from its end to its start, so the last record read ends up first in
			// the list; the refresh reaches the same reversal with add(0, ...).
			for (int i = mTalkerList.size() - 1; i >= 0; i--) {

				ChatMsgEntity entity = new ChatMsgEntity();
				entity.setDate(mTalkerList.get(i).getCreatTime());
				entity.setTalker(mTalkerList.get(i).getTalker());
				// IsSend "0" marks a received message, drawn with the talker's stored sex and
				// photo; any other value is drawn as the current user's own.
				if (mTalkerList.get(i).getIsSend().equals("0")) {

					entity.setName(friend.getFriendName());
					entity.setSex(mTalkerList.get(i).getTalkerSex());
					entity.setHeadUrl(mTalkerList.get(i).getTalkerPhoto());
					entity.setMsgType(true);
				} else {
					entity.setName(CurrentUserInfo.getUserInfo().getUserName());
					entity.setSex(CurrentUserInfo.getUserInfo().getSex());
					entity.setHeadUrl(CurrentUserInfo.getUserInfo().getIcon());
					entity.setMsgType(false);
				}
				entity.setText(mTalkerList.get(i).getContext());
				entity.setChatId(mTalkerList.get(i).getChatId());
				mDataArrays.add(entity);

			}
			mAdapter = new ChatMsgViewAdapter(SingleUserChatAct.this, mDataArrays, mListView);
			mListView.setAdapter(mAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created on the main thread in onCreate, so handleMessage runs there and may touch the list
	 * and adapter directly.
	 */
	@SuppressLint("HandlerLeak")
	private void initBizHandler() {
		bizHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Code 11 carries a JSON string under "msg"; it is shown only when its "from"
				// equals this friend's phone and it has a "message", stamped with the local time
				// of arrival.
				case 11:
					String result = msg.getData().getString("msg");
					if (result != null) {
						JSONObject json = JSON.parseObject(result);
						if (json.getString("from") != null && json.getString("from").equals(friend.getFriendPhone())) {
							ChatMsgEntity entity = new ChatMsgEntity();
							if (json.getString("message") != null) {
								entity.setDate(Long.toString(System.currentTimeMillis()));
								entity.setName(friend.getFriendName());
								entity.setMsgType(true);
								entity.setText(json.getString("message"));
								entity.setHeadUrl(friend.getPhoto());
								entity.setSex(friend.getSex());
								entity.setTalker(friend.getFriendPhone());

								mDataArrays.add(entity);
								mAdapter.notifyDataSetChanged();
								// Scrolls to the last row so the new message is visible.
								mListView.setSelection(mListView.getCount() - 1);
							}
						}
					}

					break;
				}
			};
		};
		AiXunMessageListener.setAixunHandler(bizHandler);

	}

	private void initView() {

		btn_back = (Button) findViewById(R.id.welcome_btn_back);
		btn_right = (Button) findViewById(R.id.welcome_btn_login);

		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_back.setText("爱讯");
		btn_right.setText("");
		topbarTitle = (TextView) findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText(friend.getFriendName());

		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		viewUtils.setUpTopbarBG(this, topbarBG);
		viewUtils.setUpTopLeftBackBtn(this, btn_back);
		viewUtils.setUpTopRightChatSet(this, btn_right);

		mListView = (MyListView) findViewById(R.id.chat_single_user_listview);

		// Pull-to-refresh loads the next older page.
		mListView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					// the older rows, read here and put in the shown list on the UI thread
					private List<ChatMsgEntity> older = new ArrayList<ChatMsgEntity>();

					@Override
					protected Void doInBackground(Void... params) {

						// An empty last page means nothing older remains, so no query is made and
						// selected goes back to 0.
						if (mTalkerList.size() == 0) {
							selected = 0;

						} else {
							try {
								// Waits one second before the query, so the refresh indicator
								// stays up at least that long.
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The shown count becomes the offset for the next page; for example,
							// with 20 rows shown the query passes "20".
							num = mDataArrays.size();
							LDebug.d("", "长度：-----》" + num + "|" + mDataArrays.size());
							mTalkerList = SQLiteDBManager.getInstance().loadChatRecords(CurrentUserInfo.getUserInfo().getPhoneNum(), friend.getFriendPhone(), num + "");

							// A page no larger than the offset is recorded in selected; for
							// example, 20 shown and 7 returned sets selected to 7.
							if (mTalkerList.size() <= num) {
								selected = mTalkerList.size();
							}

							for (int i = 0; i < mTalkerList.size(); i++) {
								ChatMsgEntity entity = new ChatMsgEntity();
								entity.setDate(mTalkerList.get(i).getCreatTime());
								entity.setTalker(mTalkerList.get(i).getTalker());
								if (mTalkerList.get(i).getIsSend().equals("0")) {
									entity.setName(friend.getFriendName());
									entity.setSex(mTalkerList.get(i).getTalkerSex());
									entity.setHeadUrl(mTalkerList.get(i).getTalkerPhoto());
									entity.setMsgType(true);
								} else {
									entity.setName(CurrentUserInfo.getUserInfo().getUserName());
									entity.setSex(CurrentUserInfo.getUserInfo().getSex());
									entity.setHeadUrl(CurrentUserInfo.getUserInfo().getIcon());
									entity.setMsgType(false);
								}
								entity.setText(mTalkerList.get(i).getContext());
								entity.setChatId(mTalkerList.get(i).getChatId());
								// Inserting at 0 reverses the page order, matching initData.
								older.add(0, entity);

							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Runs on the UI thread, so the shared list and adapter are changed here
						// rather than in doInBackground.
						mDataArrays.addAll(0, older);
						mAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
					};
				}.execute();

			}
		});

		send = (Button) findViewById(R.id.chat_single_user_btn_send);
		message = (EditText) findViewById(R.id.chat_single_user_et_message);
		message.addTextChangedListener(messageChangedListener);
		send.setOnClickListener(this);
	}

	/**
	 * Removes emoji as they are typed into the message field.
	 */
	TextWatcher messageChangedListener = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				if (AiXunUtil.checkEmoji(s.toString())) {
					// Deletes the char before the cursor, or the last char when the cursor is at
					// 0; for example, a cursor at 5 deletes index 4. The delete calls this method
					// again, so deletion repeats until checkEmoji no longer matches.
					int end = SingleUserChatAct.this.message.getSelectionEnd() > 0 ? SingleUserChatAct.this.message.getSelectionEnd() : s.length();
					s.delete(end - 1, end);
				}
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	};

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.welcome_btn_back:
				finish();
				break;
			case R.id.chat_single_user_btn_send:
				// Reloads the friend so the state checks below use the stored values, not those
				// from when the screen opened.
				friend = SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo().getPhoneNum(), friendPhone);

				if (XMPPConn.connection != null && XMPPConn.connection.isConnected()) {
					// A friend-to-me state of "4" or "5" blocks sending and only shows a tip.
					if ("4".equals(friend.getFriendToMeState()) || "5".equals(friend.getFriendToMeState())) {
						ViewerUtil.showTipDialog(SingleUserChatAct.this, friend.getFriendName() + "暂时没想好怎么跟你聊天，你发的消息TA暂时不能接收");
					} else {
						// When the me-to-friend state is "5", a signed update to "2" is requested
						// and its answer lands in bizSuccess; sending goes ahead without waiting
						// for it.
						if ("5".equals(friend.getMeToFriendState())) {
							final String signStr = ApplicationUtil.getInstance().makeSign(CurrentUserInfo.getUserInfo().getPhoneNum(), friend.getFriendPhone());
							BizFindFriends bizUpdataFriend = new BizFindFriends(this, BIZ_ID_UPDATA_FRIENDS, null);
							bizUpdataFriend.doUpdateFriend(null, CurrentUserInfo.getUserInfo().getPhoneNum(), friendPhone, signStr, key, "2");
						}
						// The text is captured before send() clears the field; an empty field
						// sends nothing.
						final String msgStr = message.getText().toString();
						if (msgStr.length() > 0) {
							// A new Chat is created for each message.
							createNewChat();
							JSONObject json = new JSONObject();
							json.put("type", "8_1");
							json.put("message", msgStr);
							json.put("from", CurrentUserInfo.getUserInfo().getPhoneNum());
							SoundManager.newInstance(MainAct.context).playSound(SoundManager.SENDMSG);

							newChat.sendMessage(json.toJSONString());
							// send() must follow sendMessage and precede addChatInfoInDB: it
							// echoes the text into the list, stores it in contString for the
							// record and clears the input.
							send();
							addChatInfoInDB();
						}
					}
				} else {
					if (XMPPConn.connection != null && XMPPConn.connection.isAuthenticated()) {
						ViewerUtil.showTipDialog(SingleUserChatAct.this, "无法连接网络，消息无法送出，请稍后再试");
					} else {
						ViewerUtil.showTipDialog(SingleUserChatAct.this, "无法连接网络，消息无法送出，请稍后再试");
					}
				}
				break;
			case R.id.welcome_btn_login:
				Intent in = new Intent(this, SingleSetupFriendInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("firends", friend);
				in.putExtras(bundle);
				startActivity(in);

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ViewerUtil.showTipDialog(SingleUserChatAct.this, "无法连接网络，消息无法送出，请稍后再试");
		}
	}

	/**
	 * 创建会话
	 */
	private void createNewChat() {
		// Addresses the friend as its phone number at a fixed domain, with no message listener; it
		// needs a live connection, which onClick checks first.
		ChatManager chatmanager = XMPPConn.connection.getChatManager();
		newChat = chatmanager.createChat(friend.getFriendPhone() + "@messaging.example", null);
	}

	/**
	 * On every pause, the current user's and the friend's phones are passed to updataChatRecords.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SQLiteDBManager.getInstance().updataChatRecords( CurrentUserInfo.getUserInfo().getPhoneNum(), friend.getFriendPhone());

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
	
		super.onDestroy();
	}

	/**
	 * 将发送的信息添加到消息对象中
	 */
	private void send() {

		contString = message.getText().toString();

		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(Long.toString(System.currentTimeMillis()));
		entity.setName(CurrentUserInfo.getUserInfo().getUserName());
		entity.setMsgType(false);
		entity.setText(contString);
		entity.setHeadUrl(CurrentUserInfo.getUserInfo().getIcon());
		entity.setSex(CurrentUserInfo.getUserInfo().getSex());

		mDataArrays.add(entity);
		mAdapter.notifyDataSetChanged();
		message.setText("");
		mListView.setSelection(mListView.getCount() - 1);

	}

	/**
	 * Stores the sent message with owner set to the current user, talker to the friend, IsSend
	 * "1", IsRead "1" and type "8_1", matching the sent payload; failures are only printed.
	 */
	public void addChatInfoInDB() {
		try {
			UserChatModel chat = new UserChatModel();
			chat.setOwner(CurrentUserInfo.getUserInfo().getPhoneNum());
			chat.setTalker(friend.getFriendPhone());
			chat.setIsSend("1");
			chat.setCreatTime(Long.toString(System.currentTimeMillis()));
			chat.setContext(contString);
			chat.setIsRead("1");
			chat.setType("8_1");
			SQLiteDBManager.getInstance().addChatRecord(chat);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void bizStarted(int bizID) {

	}

	/**
	 * Only the friend-update request is handled; a result code "0" stores me-to-friend state "2"
	 * and reloads friend, so later sends no longer meet the "5" case.
	 */
	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch (bizID) {
		case BIZ_ID_UPDATA_FRIENDS:
			if ("0".equals(((BizFindsFriendsModel) model).getResultCode())) {
				DBManager.getInstance().updateFriendMeTofriendState(CurrentUserInfo.getUserInfo().getPhoneNum(), friendPhone, "2");
				friend = SQLiteDBManager.getInstance().loadFriend(CurrentUserInfo.getUserInfo().getPhoneNum(), friendPhone);
			}
			break;
		}
	}

	/**
	 * Failures and connection errors of the update are ignored, and friend keeps its old state.
	 */
	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {

	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {

	}

}
