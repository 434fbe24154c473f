/*
 * Lists every mail exchanged with one talker, or all system mails, and opens the screen that
 * matches a tapped mail's type. talker and type come from MyMailAct's intent. load queries the
 * database on every resume, so read flags changed by a tap show on return. onItemClick marks the
 * mail read and maps its type string to a target activity with extras, then finishes. The static
 * icon and title methods are shared with MyMailAct, so both lists label mails the same way.
 */
package com.talnetra.aixun.view.mail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.utils.TimeUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.view.main.MainAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息详情：与某人的全部消息，点击打开该消息对应的界面。
 */
public class MyMailDetailActivity extends Activity implements OnClickListener, OnItemClickListener {

	/**
	 * Both come from the opening intent. Type "4" switches load to system mails; otherwise the
	 * talker's mails are loaded, with a null talker sent as an empty string.
	 */
	private String talker;
	private String type;
	private List<MyMailInfo> mails = new ArrayList<MyMailInfo>();
	private MailAdapter adapter = new MailAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mail_my_mail_detail);
		ApplicationGlobalInfo.instance().addActivity(this);
		MainAct.context = this;
		talker = getIntent().getStringExtra("talker");
		type = getIntent().getStringExtra("type");
		ViewUtils viewUtils = new ViewUtils();
		Button back = (Button) findViewById(R.id.welcome_btn_back);
		// The back button shows the title of the screen it returns to.
		back.setText("我的消息");
		back.setOnClickListener(this);
		viewUtils.setUpTopLeftBackBtn(this, back);
		viewUtils.setUpTopbarBG(this, (RelativeLayout) findViewById(R.id.welcome_topbar_bg));
		findViewById(R.id.welcome_btn_login).setVisibility(View.GONE);
		((TextView) findViewById(R.id.welcome_topbar_title)).setText("消息详情");
		ListView list = (ListView) findViewById(R.id.mail_user_mail_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume, not only at creation, picks up new mail and read flags after
		// returning from another screen.
		load();
	}

	/**
	 * Replaces the list contents with a fresh query result; a null result leaves the list empty.
	 */
	private void load() {
		mails.clear();
		String me = CurrentUserInfo.getUserInfo().getPhoneNum();
		// 系统消息没有发送人，单独读取
		List<MyMailInfo> l = "4".equals(type) ? DBManager.getInstance().loadUserSystemAllMails(me)
				: DBManager.getInstance().loadUserTalkerAllMails(me, talker == null ? "" : talker);
		if (l != null) {
			mails.addAll(l);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MyMailInfo m = mails.get(position);
		// The mail is marked read before branching, so even types that open no screen end up read.
		DBManager.getInstance().updateFriendMailIsRead(m.getMailId());
		// A null type becomes an empty string, which keeps the equals checks null-safe and sends
		// it to the final else branch.
		String t = m.getmType() == null ? "" : m.getmType();
		Intent it;
		if (t.equals("2_1")) {
			it = new Intent(this, WhoHLoveMeAct.class);
		} else if (t.equals("1_4") || t.equals("1_5") || t.equals("1_6")) {
			it = new Intent(this, HiddenLoveTishiActivity.class);
			it.putExtra("talkerSex", m.getTalkerSex());
		} else if (t.equals("2_5") || t.equals("2_6")) {
			// Both hint types share the result screen: the mail content becomes the hint text, and
			// the name is blank because the sender stays hidden before pairing.
			it = new Intent(this, IGuessResultAct.class);
			it.putExtra("resultCode", "90");
			it.putExtra("tishi", m.getContent());
			it.putExtra("name", "");
		} else if (t.equals("9_1") || t.equals("9_2") || t.equals("9_3")) {
			it = new Intent(this, MatchSuccessActivity.class);
		} else if (t.equals("9_a")) {
			it = new Intent(this, IAlreadyBiaobaiActivity.class);
		} else if (t.equals("9_b")) {
			// A "9_b" record, as saved by IGUessInputContactsActivity after a correct guess,
			// reopens the result screen with code "10" and passes the talker as the phone.
			it = new Intent(this, IGuessResultAct.class);
			it.putExtra("resultCode", "10");
			it.putExtra("name", m.getTalkerName());
			it.putExtra("phone", m.getTalker());
		} else {
			if (t.equals("4")) {
				showSystemMail(m.getContent());
			}
			load();
			return;
		}
		// Every routed screen gets the same common extras, and typeName is the text the list row
		// shows. Finishing afterwards means back from the target does not return here.
		it.putExtra("to", m.getTalker());
		it.putExtra("talker", m.getTalker());
		it.putExtra("talkerName", m.getTalkerName());
		it.putExtra("type", t);
		it.putExtra("typeName", title(m));
		startActivity(it);
		finish();
	}

	private void showSystemMail(String content) {
		Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.my_mail_system);
		((TextView) d.findViewById(R.id.system_textview)).setText(content);
		// Tapping outside the dialog closes it.
		d.setCanceledOnTouchOutside(true);
		d.show();
	}

	/** 按消息类型分类的图标 */
	static int icon(String type) {
		// Maps a type to an icon. Null or unknown types get icon1, "4" gets icon4, any "9_" prefix
		// gets icon3 and any "1_" prefix gets icon2. Example: "9_b" gives icon3 and "2_1" gives
		// icon1.
		if (type == null) {
			return R.drawable.mail_msg_icon1;
		} else if (type.equals("4")) {
			return R.drawable.mail_msg_icon4;
		} else if (type.startsWith("9_")) {
			return R.drawable.mail_msg_icon3;
		} else if (type.startsWith("1_")) {
			return R.drawable.mail_msg_icon2;
		}
		return R.drawable.mail_msg_icon1;
	}

	/** 消息标题；喜欢你的人在配对前不显示名字 */
	static String title(MyMailInfo m) {
		// A null type or name becomes an empty string, so "9_1" with no name yields "你和配对成功"
		// rather than showing null. Unknown types fall through to "新消息".
		String t = m.getmType() == null ? "" : m.getmType();
		String n = m.getTalkerName() == null ? "" : m.getTalkerName();
		if (t.equals("2_1")) return "有人偷偷喜欢你";
		if (t.equals("2_5") || t.equals("2_6")) return "喜欢你的人给了你提示";
		if (t.equals("1_4")) return n + "希望你给TA点提示";
		if (t.equals("1_5")) return n + "希望你给TA更多提示";
		if (t.equals("1_6")) return n + "希望你向TA表白";
		if (t.equals("9_1")) return "你和" + n + "配对成功";
		if (t.equals("9_2")) return n + "猜对了";
		if (t.equals("9_3")) return n + "向你表白了";
		if (t.equals("9_a")) return "你已向" + n + "表白";
		if (t.equals("9_b")) return "你猜对了，TA是" + n;
		if (t.equals("4")) return "系统消息";
		return "新消息";
	}

	private class MailAdapter extends BaseAdapter {
		public int getCount() {
			return mails.size();
		}

		public Object getItem(int position) {
			return mails.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.mail_my_mail_detail_list_item, parent, false);
			}
			// Only isRead "1" counts as read. Any other value, null included, shows the unread
			// image in the variant for the current theme, which MainAct sets from the user's sex.
			MyMailInfo m = mails.get(position);
			((ImageView) v.findViewById(R.id.mail_my_mail_detail_list_item_icon)).setImageResource(icon(m.getmType()));
			((TextView) v.findViewById(R.id.mail_my_mail_detail_list_item_title)).setText(title(m));
			((TextView) v.findViewById(R.id.mail_my_mail_detail_list_item_fromortime)).setText(new TimeUtil().getDate(m.getCreateTime()));
			((ImageView) v.findViewById(R.id.mail_my_mail_detail_list_item_isread)).setImageResource("1".equals(m.getIsRead())
					? R.drawable.img_read : Constants.V_THEME_ID == Constants.V_THEME_ID_M ? R.drawable.img_unread_m : R.drawable.img_unread_w);
			return v;
		}
	}
}
