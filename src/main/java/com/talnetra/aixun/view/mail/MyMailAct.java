/*
 * Shows one row per mail summary read from the local database for the current user and opens the
 * detail screen for a tapped row. Two lists are kept in step: mails holds the summary rows from
 * loadUserMails, which supply the talker and unread count. latest holds, at the same index, the
 * mail whose icon, title, time and type are shown and passed on. Both are rebuilt in onResume, so
 * read changes made on the detail screen show on return.
 */
package com.talnetra.aixun.view.mail;

import android.app.Activity;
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
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.utils.TimeUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.view.hiddenlove.HloveHomePageAct;
import com.talnetra.aixun.view.main.MainAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息：按联系人列出收到的消息，点击进入消息详情。
 */
public class MyMailAct extends Activity implements OnClickListener, OnItemClickListener {

	/**
	 * mails and latest are filled in one loop and must stay index-aligned: latest.get(i) is the
	 * mail displayed for mails.get(i).
	 */
	private List<MyMailInfo> mails = new ArrayList<MyMailInfo>();
	private List<MyMailInfo> latest = new ArrayList<MyMailInfo>();
	private MailAdapter adapter = new MailAdapter();
	private TextView prompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mail_my_mail_act);
		ApplicationGlobalInfo.instance().addActivity(this);
		MainAct.context = this;
		ViewUtils viewUtils = new ViewUtils();
		Button back = (Button) findViewById(R.id.welcome_btn_back);
		back.setOnClickListener(this);
		viewUtils.setUpTopLeftBackBtn(this, back);
		viewUtils.setUpTopbarBG(this, (RelativeLayout) findViewById(R.id.welcome_topbar_bg));
		findViewById(R.id.welcome_btn_login).setVisibility(View.GONE);
		((TextView) findViewById(R.id.welcome_topbar_title)).setText("我的消息");
		findViewById(R.id.my_mail_add_icon).setOnClickListener(this);
		prompt = (TextView) findViewById(R.id.mail_my_mail_textview);
		ListView list = (ListView) findViewById(R.id.mail_user_mail_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainAct.context = this;
		// Clearing both lists before reloading keeps their lengths equal. If loadUserMails returns
		// null, both stay empty and the prompt shows.
		mails.clear();
		latest.clear();
		String me = CurrentUserInfo.getUserInfo().getPhoneNum();
		List<MyMailInfo> l = DBManager.getInstance().loadUserMails(me);
		if (l != null) {
			mails.addAll(l);
			// 每个发件人显示最新一封
			for (MyMailInfo m : l) {
				// For each summary, the talker's full mail list is read and its first entry used.
				// A null talker, or a null or empty list, falls back to the summary row itself.
				// Example: if talker A's list holds three mails, element 0 is displayed.
				List<MyMailInfo> all = m.getTalker() == null ? null
						: DBManager.getInstance().loadUserTalkerAllMails(me, m.getTalker());
				latest.add(all == null || all.isEmpty() ? m : all.get(0));
			}
		}
		adapter.notifyDataSetChanged();
		// The prompt text is visible only when there are no rows.
		prompt.setVisibility(mails.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.my_mail_add_icon) {
			// Sets the FromMyMailAct flag for HloveHomePageAct; this screen stays on the stack
			// underneath.
			Intent it = new Intent(this, HloveHomePageAct.class);
			it.putExtra("FromMyMailAct", true);
			startActivity(it);
		} else {
			// Any other click, which here is the back button, closes the screen.
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(this, MyMailDetailActivity.class);
		// The talker comes from the summary, but the type comes from the latest mail.
		// MyMailDetailActivity loads system mails instead of a talker's when that type is "4".
		it.putExtra("talker", mails.get(position).getTalker());
		it.putExtra("type", latest.get(position).getmType());
		startActivity(it);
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

		/**
		 * Views are recycled, so every field is set on each call and nothing from an earlier row
		 * is left behind.
		 */
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.mail_my_mail_act_list_item, parent, false);
			}
			MyMailInfo m = latest.get(position);
			((ImageView) v.findViewById(R.id.mail_my_mail_list_item_icon)).setImageResource(MyMailDetailActivity.icon(m.getmType()));
			((TextView) v.findViewById(R.id.mail_my_mail_list_item_title)).setText(MyMailDetailActivity.title(m));
			((TextView) v.findViewById(R.id.mail_my_mail_list_item_fromortime)).setText(new TimeUtil().getDate(m.getCreateTime()));
			// The badge shows the summary's unread count and hides when that count is empty or
			// parses to 0.
			MainAct.setBadge(v.findViewById(R.id.mail_unread_bg), (TextView) v.findViewById(R.id.mail_unread_textview),
					MainAct.num(mails.get(position).getUnReadNum()));
			return v;
		}
	}
}
