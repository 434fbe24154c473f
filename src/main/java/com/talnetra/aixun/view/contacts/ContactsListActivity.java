/*
 * Lets the user pick several phone contacts and submit them as people they like. onCreate loads
 * the address book with loadMobileContacts into a multi-select ContactsAdapter, and initList wires
 * the search box to filter it. submit copies the checked contacts into the global friend list.
 * Unregistered users are sent to registration; otherwise BizAddFriends is called. On result "0"
 * that call chains BizFindFriends, and the local friend table is replaced with the server's list
 * before returning to MainAct. The static helpers are public so other screens can reuse the same
 * list.
 */
package com.talnetra.aixun.view.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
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
import com.talnetra.aixun.utils.CheckResultCode;
import com.talnetra.aixun.utils.HanziToPinyin;
import com.talnetra.aixun.utils.PinyinComparator;
import com.talnetra.aixun.utils.StringUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.hiddenlove.MyHLoverAct;
import com.talnetra.aixun.view.main.MainAct;
import com.talnetra.aixun.view.splash.RegisterAct;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 从通讯录选择喜欢的TA（多选），提交同 MyHLoverAct
 */
public class ContactsListActivity extends Activity implements View.OnClickListener, BizResultReceiver {

	/**
	 * The two ids tell bizSuccess which request answered. ADD is always sent first, and FIND
	 * follows only after ADD succeeds.
	 */
	private static final int BIZ_ID_FIND_FRIENDS = 10000;
	private static final int BIZ_ID_ADD_FRIENDS = 10001;

	private ViewUtils viewUtils = new ViewUtils();
	private ContactsAdapter adapter;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contactslist_act);
		ApplicationGlobalInfo.instance().addActivity(this);
		MainAct.context = this;

		Button back = (Button) findViewById(R.id.welcome_btn_back);
		back.setOnClickListener(this);
		Button submit = (Button) findViewById(R.id.welcome_btn_login);
		submit.setText("提交");
		submit.setOnClickListener(this);
		((TextView) findViewById(R.id.welcome_topbar_title)).setText("通讯录");
		viewUtils.setUpTopbarBG(this, (RelativeLayout) findViewById(R.id.welcome_topbar_bg));
		viewUtils.setUpTopLeftBackBtn(this, back);

		// true shows the checkboxes and enables multi-selection.
		adapter = new ContactsAdapter(this, true);
		initList(this, adapter).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position refers to the currently filtered rows, and toggle resolves it against
				// that same list.
				adapter.toggle(position);
			}
		});
		adapter.setContacts(loadMobileContacts(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_btn_login:
			submit();
			break;
		case R.id.welcome_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void submit() {
		// Collected from the full list, not the filtered one, so checked contacts hidden by the
		// current search are still submitted.
		List<UserFriendModel> checked = adapter.getChecked();
		if (checked.size() == 0) {
			Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
			return;
		}
		// Cleared first so the list sent below holds only this submission's contacts.
		ApplicationGlobalInfo.instance().getFriendList().clear();
		try {
			for (UserFriendModel m : checked) {
				MyHLoverAct.saveToList(m.getFriendName(), m.getFriendPhone());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Stops before any request; the global list may already hold the contacts saved before
			// the exception.
			return;
		}
		// 未注册：先去注册，注册后 BindPhoneAct 提交这份名单
		if (StringUtil.isStrEmpty(CurrentUserInfo.getUserInfo().getPhoneNum())) {
			startActivity(new Intent(this, RegisterAct.class));
			finish();
			return;
		}
		// The dialog stays up across both chained requests and is cancelled by a non-"0" ADD code,
		// the FIND reply, or an error callback.
		progress = ViewerUtil.getProgressDialog(this, "正在提交数据...");
		progress.show();
		new BizAddFriends(this, BIZ_ID_ADD_FRIENDS, null).addFriends(null,
				CurrentUserInfo.getUserInfo().getPhoneNum(), ApplicationGlobalInfo.instance().getFriendList());
	}

	@Override
	public void bizStarted(int bizID) {
	}

	@Override
	public void bizSuccess(int bizID, BizModel result) {
		switch (bizID) {
		case BIZ_ID_ADD_FRIENDS:
			String code = ((BizAddFriendsModel) result).getResultCode();
			if ("0".equals(code)) {
				// The progress dialog is deliberately left open here, because the FIND request is
				// still running.
				new BizFindFriends(this, BIZ_ID_FIND_FRIENDS, null).doFindFriendsList(null,
						CurrentUserInfo.getUserInfo().getPhoneNum(), CurrentUserInfo.getUserInfo().getImplicity_pass());
			} else {
				progress.cancel();
				ViewerUtil.showTipDialog(this, CheckResultCode.getIntance().firendCheck(code));
			}
			break;
		case BIZ_ID_FIND_FRIENDS:
			progress.cancel();
			BizFindsFriendsModel model = (BizFindsFriendsModel) result;
			if ("0".equals(model.getResultCode())) {
				// 本地好友换成服务器的好友列表
				DBManager.getInstance().delAllFriends(CurrentUserInfo.getUserInfo().getPhoneNum());
				// Deleting before adding keeps friends that the server no longer returns from
				// staying in the local table.
				DBManager.getInstance().addFriends(model.getFriendList(), null);
				Toast.makeText(this, "提交成功，请耐心等待TA的回复", Toast.LENGTH_LONG).show();
				Intent it = new Intent(this, MainAct.class);
				// MainAct receives a boolean flag under the key "MyHLoverAct".
				it.putExtra("MyHLoverAct", true);
				startActivity(it);
				finish();
			} else {
				ViewerUtil.showTipDialog(this, CheckResultCode.getIntance().firendCheck(model.getResultCode()));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		// Business failures are reported with the same network message as connection errors.
		connectError(bizID, null);
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		// progress is created only in submit, so this check covers an error callback arriving
		// before any submission.
		if (progress != null) {
			progress.cancel();
		}
		ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics type tag is set before MobclickAgent.onResume records the screen.
		Constants.YOUMENG_TYPE = "registContactsAdd";
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** Puts the adapter on the layout's list and filters it from searchEditText. */
	public static ListView initList(Activity a, final ContactsAdapter adapter) {
		// The calling activity's layout must contain both R.id.listview and R.id.searchEditText.
		ListView list = (ListView) a.findViewById(R.id.listview);
		list.setAdapter(adapter);
		((EditText) a.findViewById(R.id.searchEditText)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Runs after every edit with trimmed text. Whitespace-only input becomes empty and
				// shows all contacts again.
				adapter.filter(s.toString().trim());
			}
		});
		return list;
	}

	/**
	 * Address-book entries with a valid mobile number (spaces, '-' and +86 removed), one per
	 * number, sorted by the pinyin of the name's first character.
	 */
	public static List<UserFriendModel> loadMobileContacts(Context context) {
		List<UserFriendModel> list = new ArrayList<UserFriendModel>();
		// Holds normalized numbers already taken, so a number stored under two contacts appears
		// once, with the name from the first row read.
		HashSet<String> seen = new HashSet<String>();
		Cursor c = null;
		try {
			// Phone rows come one per number, so a contact with two mobile numbers gives two
			// entries. Indices 0 and 1 below follow this projection's order.
			c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			while (c != null && c.moveToNext()) {
				String phone = c.getString(1);
				if (phone == null) {
					continue;
				}
				// Spaces are removed before the prefix check, so "+86 " followed by digits also
				// loses its country code. Other characters stay in place.
				phone = phone.replace(" ", "").replace("-", "");
				if (phone.startsWith("+86")) {
					phone = phone.substring(3);
				}
				// The validity check comes first, so invalid numbers are never put into seen.
				if (!AiXunUtil.isMobile(phone) || !seen.add(phone)) {
					continue;
				}
				String name = c.getString(0);
				if (StringUtil.isStrEmpty(name)) {
					// A contact without a name is listed under its number.
					name = phone;
				}
				UserFriendModel m = new UserFriendModel();
				m.setFriendName(name.trim());
				m.setFriendPhone(phone);
				// The key is the pinyin of the first character only. When that is empty, the whole
				// name serves as the key for sorting and search.
				String py = HanziToPinyin.toPinYin(m.getFriendName().charAt(0));
				m.setPinyin(py.length() == 0 ? m.getFriendName() : py);
				list.add(m);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		Collections.sort(list, new PinyinComparator());
		return list;
	}

	/** Rows of contactslist_item; with multi the checkbox shows and toggle() marks rows by phone. */
	public static class ContactsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private boolean multi;
		private List<UserFriendModel> all = new ArrayList<UserFriendModel>();
		/**
		 * Starts as the same list as all, so an unfiltered adapter reads the full list.
		 */
		private List<UserFriendModel> shown = all;
		private HashSet<String> checked = new HashSet<String>();

		public ContactsAdapter(Context context, boolean multi) {
			inflater = LayoutInflater.from(context);
			this.multi = multi;
		}

		/**
		 * The checked set is kept, so phones checked before stay checked if they appear in the new
		 * list.
		 */
		public void setContacts(List<UserFriendModel> list) {
			all = list;
			shown = list;
			notifyDataSetChanged();
		}

		/** Name or number containing s, or pinyin starting with the first character's pinyin (or s). */
		public void filter(String s) {
			if (s.length() == 0) {
				shown = all;
			} else {
				String py = HanziToPinyin.toPinYin(s.charAt(0));
				// Lowercasing both sides makes the pinyin match case-insensitive. The name and
				// phone matches use s as typed and are case-sensitive.
				String key = (py.length() == 0 ? s : py).toLowerCase();
				// A new list is built, so all is never modified by filtering.
				shown = new ArrayList<UserFriendModel>();
				for (UserFriendModel m : all) {
					if (m.getFriendName().contains(s) || m.getFriendPhone().contains(s)
							|| m.getPinyin().toLowerCase().startsWith(key)) {
						shown.add(m);
					}
				}
			}
			notifyDataSetChanged();
		}

		public void toggle(int position) {
			// Marks are keyed by phone, not position. With loadMobileContacts' list each phone is
			// unique, so one phone stands for exactly one row.
			String phone = shown.get(position).getFriendPhone();
			// remove returns false when the phone was not checked, so the next line checks it;
			// this makes the call a toggle.
			if (!checked.remove(phone)) {
				checked.add(phone);
			}
			notifyDataSetChanged();
		}

		public List<UserFriendModel> getChecked() {
			List<UserFriendModel> list = new ArrayList<UserFriendModel>();
			// Walking all keeps the sorted order and includes rows the current filter hides.
			for (UserFriendModel m : all) {
				if (checked.contains(m.getFriendPhone())) {
					list.add(m);
				}
			}
			return list;
		}

		public int getCount() {
			return shown.size();
		}

		public UserFriendModel getItem(int position) {
			return shown.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contactslist_item, parent, false);
			}
			UserFriendModel m = shown.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(m.getFriendName());
			((TextView) convertView.findViewById(R.id.number)).setText(m.getFriendPhone());
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.contactslist_item_checkbox);
			// In single mode the checkbox is hidden but still gets its state below.
			cb.setVisibility(multi ? View.VISIBLE : View.GONE);
			// Set on every bind because recycled rows keep the previous row's check.
			cb.setChecked(checked.contains(m.getFriendPhone()));
			return convertView;
		}
	}
}
