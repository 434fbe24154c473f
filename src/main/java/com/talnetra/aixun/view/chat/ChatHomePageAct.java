/*
 * Chat tab screen with a row that opens the mail screen, an unread-mail badge, and a list of
 * recent conversations read from the local database. Each onResume calls refresh, which refills
 * the shared chats list that ChatAdapter draws and recomputes the mail badge. Tapping a row looks
 * up that talker's friend record and opens SingleUserChatAct with it. The "no chats" hint is shown
 * only when the list ends up empty.
 */
package com.talnetra.aixun.view.chat;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserChatModel;
import com.talnetra.aixun.utils.FaceConversionUtil;
import com.talnetra.aixun.utils.ImageManager2;
import com.talnetra.aixun.utils.TimeUtil;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.view.mail.MyMailAct;
import com.talnetra.aixun.view.mail.MyMailInfo;
import com.talnetra.aixun.view.main.MainAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天标签页：我的消息入口，以及最近聊天列表。
 */
public class ChatHomePageAct extends Activity implements OnItemClickListener {

	/**
	 * Backing list for ChatAdapter and onItemClick. refresh clears and refills this same instance,
	 * so the adapter's reference never goes stale and row positions always index into it.
	 */
	private List<UserChatModel> chats = new ArrayList<UserChatModel>();
	private ChatAdapter adapter = new ChatAdapter();
	private TextView tishi;
	private RelativeLayout topbarBG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_home);
		ApplicationGlobalInfo.instance().addActivity(this);
		((TextView) findViewById(R.id.welcome_topbar_title)).setText("爱讯");
		findViewById(R.id.welcome_btn_back).setVisibility(View.GONE);
		findViewById(R.id.welcome_btn_login).setVisibility(View.GONE);
		topbarBG = (RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		tishi = (TextView) findViewById(R.id.chat_tishi_textVeiw);
		ListView list = (ListView) findViewById(R.id.chat_home_listview);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.chat_home_layout_myMail).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ChatHomePageAct.this, MyMailAct.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The top bar background is set again on every resume, so a change made on another screen
		// shows when the user comes back.
		new ViewUtils().setUpTopbarBG(this, topbarBG);
		// Reloading here instead of in onCreate makes messages and mails handled on other screens
		// update this list on return.
		refresh();
	}

	/** 重新读取聊天列表和未读邮件数 */
	public void refresh() {
		// With no phone number the list stays empty, the mail badge gets 0 and the hint becomes
		// visible.
		String me = CurrentUserInfo.getUserInfo().getPhoneNum();
		chats.clear();
		int mailUnRead = 0;
		if (me != null) {
			List<UserChatModel> l = DBManager.getInstance().loadOwnerChatRecords(me);
			if (l != null) {
				// 每个会话显示最新一条消息
				for (UserChatModel c : l) {
					// Only the first element of the result is used. If a talker has no records,
					// the row keeps the text and time that loadOwnerChatRecords returned.
					List<UserChatModel> last = DBManager.getInstance().loadChatRecords(me, c.getTalker(), "0");
					if (last != null && !last.isEmpty()) {
						c.setContext(last.get(0).getContext());
						c.setCreatTime(last.get(0).getCreatTime());
					}
				}
				chats.addAll(l);
			}
			MyMailInfo mail = DBManager.getInstance().loadUserMailsUnreadNum(me);
			// A missing mail summary counts as zero unread.
			mailUnRead = mail == null ? 0 : MainAct.num(mail.getUnReadNum());
		}
		// This must run on every refresh, including when me is null, because chats was already
		// cleared above.
		adapter.notifyDataSetChanged();
		tishi.setVisibility(chats.isEmpty() ? View.VISIBLE : View.GONE);
		MainAct.setBadge(findViewById(R.id.unread_img_bg), (TextView) findViewById(R.id.unread_textview), mailUnRead);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(this, SingleUserChatAct.class);
		Bundle extras = new Bundle();
		// The friend is read fresh by the current user's phone and the tapped row's talker, and
		// passed under the key "firends", the same key FriendSettingAct reads.
		extras.putSerializable("firends", DBManager.getInstance().loadFriend(
				CurrentUserInfo.getUserInfo().getPhoneNum(), chats.get(position).getTalker()));
		it.putExtras(extras);
		startActivity(it);
	}

	/**
	 * Reads the outer chats list directly, so it has no data of its own to keep in sync.
	 */
	private class ChatAdapter extends BaseAdapter {
		public int getCount() {
			return chats.size();
		}

		public Object getItem(int position) {
			return chats.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View v, ViewGroup parent) {
			// Recycled rows are reused, and every field below is rewritten on each call so no data
			// from an earlier row remains.
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.chat_home_listview_item, parent, false);
			}
			UserChatModel c = chats.get(position);
			ImageView head = (ImageView) v.findViewById(R.id.friend_head_imageview);
			// Sex "1" and "0" pick two different default heads, and any other value, including
			// null, picks the third. displayImage then loads the photo URL into the same view.
			if ("1".equals(c.getTalkerSex())) {
				head.setImageResource(R.drawable.default_friend_head_m_s);
			} else if ("0".equals(c.getTalkerSex())) {
				head.setImageResource(R.drawable.default_friend_head_w_s);
			} else {
				head.setImageResource(R.drawable.default_friend_head_i_s);
			}
			ImageManager2.from(ChatHomePageAct.this).displayImage(head, c.getTalkerPhoto(), -1,
					Constants.small_head_width, Constants.small_head_height);
			// Each row's badge shows that conversation's own unread count.
			MainAct.setBadge(v.findViewById(R.id.friend_unread_img),
					(TextView) v.findViewById(R.id.friend_unread_textview), MainAct.num(c.getUnReadNum()));
			// If the talker name is null or empty, the talker id is shown as the name.
			String name = c.getTalkerName();
			((TextView) v.findViewById(R.id.friend_name_textview)).setText(name == null || name.length() == 0 ? c.getTalker() : name);
			((TextView) v.findViewById(R.id.friend_date_textview)).setText(new TimeUtil().getDate(c.getCreatTime()));
			((TextView) v.findViewById(R.id.friend_context_textview)).setText(FaceConversionUtil.getInstace()
					.getExpressionString(ChatHomePageAct.this, c.getContext() == null ? "" : c.getContext()));
			return v;
		}
	}
}
