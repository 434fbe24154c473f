/*
 * Runs a chat between the logged-in user and a matched friend, played by an OtherPhone, through
 * the real activities and the test server. The first test fills the history with 21 messages and
 * checks the home row and the first page of bubbles. It then pulls to load older ones, checks
 * sending and receiving with their sounds, and checks the dialog shown once the friend blocks me.
 * The second test walks the chat settings page: cancelling and failing the message switch, then
 * switching it off, ignoring the friend, clearing the history and blacklisting, checking the local
 * row and the server each time. bubbles() reads the direction of each row from its head image's
 * layout rule.
 */
package com.talnetra.aixun.view.chat;

import static com.talnetra.aixun.view.contacts.FriendsTest.friendsTab;
import static com.talnetra.aixun.view.contacts.FriendsTest.matched;
import static com.talnetra.aixun.view.contacts.FriendsTest.open;
import static com.talnetra.aixun.view.contacts.FriendsTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.talnetra.aixun.AppTest;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.net.connection.ConnectionConfig;
import com.talnetra.aixun.utils.SoundManager;
import com.talnetra.aixun.view.contacts.FriendInfoAct;
import com.talnetra.aixun.view.main.MainAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Chatting with a matched friend and the per-friend chat settings. */
public class ChatTest extends AppTest {

	/** A chat message as the app sends it. */
	private static String message(String from, String text) {
		// The body is ordered JSON of chat type 8_1, the same form the app sends.
		JSONObject b = new JSONObject(true);
		b.put("type", "8_1");
		b.put("message", text);
		b.put("from", from);
		return b.toJSONString();
	}

	/** The bubbles shown: "<" before a received one, ">" before a sent one. */
	private static String bubbles(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			// A sent bubble has its head image aligned to the parent's right edge; getRule returns
			// 0 when that rule is not set.
			boolean sent = ((RelativeLayout.LayoutParams) v.findViewById(R.id.iv_userhead).getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0;
			sb.append(sent ? '>' : '<').append(text(v, R.id.tv_chatcontent)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void chatWithAMatchedFriend() throws Exception {
		String me = newPhone(), hong = newPhone();
		OtherPhone other = new OtherPhone(hong, registerOther("王红", hong, "0"));
		MainAct main = matched(me, hong, "小红");
		for (int i = 1; i <= 21; i++)
			other.send(me, message(hong, "旧" + i));
		// Used as the arrival signal: once all 21 are stored, loading with "20" yields exactly one
		// row.
		waitFor("the stored messages", () -> DBManager.getInstance().loadChatRecords(me, hong, "20").size() == 1);
		click(main, R.id.channel1);
		ChatHomePageAct home = (ChatHomePageAct) tab(main, 0);
		ListView chats = (ListView) home.findViewById(R.id.chat_home_listview);
		View row = chats.getAdapter().getView(0, null, chats);
		// The home row shows the remark name, 21 unread and the newest text.
		assertEquals("小红 21 旧21", text(row, R.id.friend_name_textview) + " " + text(row, R.id.friend_unread_textview) + " "
				+ text(row, R.id.friend_context_textview));

		chats.performItemClick(null, 0, 0);
		SingleUserChatAct chat = next(home, SingleUserChatAct.class);
		ListView list = (ListView) chat.findViewById(R.id.chat_single_user_listview);
		// The first screen starts at 旧2, so 20 of the 21 messages are shown.
		assertTrue(bubbles(list), bubbles(list).startsWith("<旧2 <旧3 "));
		pull(list);
		// A fixed wait lets the background read finish; the count check below then catches an
		// adapter that changed without telling its list.
		Thread.sleep(3000); // the older messages are read meanwhile, off the UI thread
		assertEquals("rows changed behind the list's back", list.getCount(), list.getAdapter().getCount());
		waitFor("the older messages", () -> bubbles(list).startsWith("<旧1 <旧2 "));

		SoundPool sounds = ReflectionHelpers.getField(SoundManager.newInstance(chat), "soundPool");
		shadowOf(sounds).clearPlayed();
		type(chat, R.id.chat_single_user_et_message, "你好");
		click(chat, R.id.chat_single_user_btn_send);
		// Waits for the next 8_1 chat on the friend's phone, which must be the one just sent.
		JSONObject sent = other.await("8_1");
		assertEquals(me + " 你好", sent.getString("from") + " " + sent.getString("message"));
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.sendmsg));
		other.send(me, message(hong, "在吗"));
		// The received chat lands after my sent one, at the bottom.
		waitFor("the received bubble", () -> bubbles(list).endsWith("<旧21 >你好 <在吗"));
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.inmsg));

		// The server sets the friend's state toward me to 4, which reaches this phone as the
		// friend-to-me state.
		post("firend.htm", "action", "fupdate", "phone", hong, "firend_phone", me, "firend_state", "4");
		waitFor("TA blocking me", () -> "4".equals(DBManager.getInstance().loadFriend(me, hong).getFriendToMeState()));
		type(chat, R.id.chat_single_user_et_message, "还在吗");
		click(chat, R.id.chat_single_user_btn_send);
		// With state 4, sending shows this dialog rather than delivering the message.
		assertTrue(dialogText().contains("小红暂时没想好怎么跟你聊天，你发的消息TA暂时不能接收"));
		other.close();
	}

	@Test
	public void chatSettings() throws Exception {
		String me = newPhone(), hong = newPhone();
		OtherPhone other = new OtherPhone(hong, registerOther("王红", hong, "0"));
		FriendInfoAct info = open(friendsTab(matched(me, hong, "小红")), "小红");
		other.send(me, message(hong, "在吗"));
		waitFor("the stored message", () -> DBManager.getInstance().loadChatRecords(me, hong, "0").size() == 1);
		other.close();
		click(info, R.id.contacts_friend_info_btn_start_chat);
		SingleUserChatAct chat = next(info, SingleUserChatAct.class);
		// On the chat screen this button opens the per-friend settings.
		click(chat, R.id.welcome_btn_login);
		SingleSetupFriendInfoActivity setup = next(chat, SingleSetupFriendInfoActivity.class);

		CheckBox box = (CheckBox) setup.findViewById(R.id.single_setup_newmessage);
		click(setup, R.id.single_setup_newmessage);
		// Cancelling acts like the back key: the box stays checked.
		ShadowAlertDialog.getLatestAlertDialog().cancel(); // the back key
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(box.isChecked());
		// A root that fails the request; after the failure tip the box must still be checked.
		ConnectionConfig.useSpecialAdd(Constants.ADDRESS + "down/"); // the server fails the change
		click(setup, R.id.single_setup_newmessage);
		confirm();
		waitFor("the failure tip", () -> dialogText().contains("无法连接网络"));
		assertTrue(box.isChecked());
		ConnectionConfig.useSpecialAdd(Constants.ADDRESS);
		click(setup, R.id.single_setup_newmessage);
		confirm();
		// Switching off succeeds only after the server accepts it; the server then reports
		// ismessage 0 as well.
		waitFor("the message switch", () -> "0".equals(DBManager.getInstance().loadFriend(me, hong).getIsMessage()));
		assertTrue(dialogText().contains("设置成功"));
		assertEquals("0", post("firend.htm", "action", "ffind", "phone", me, "firend_phone", hong, "sign", server.account(me).get("pass"))
				.getString("ismessage"));
		click(setup, R.id.single_setup_ignore);
		confirm();
		// Ignoring the friend writes state 5 both locally and on the server.
		waitFor("ignoring TA", () -> "5".equals(DBManager.getInstance().loadFriend(me, hong).getMeToFriendState()));
		assertEquals("5", server.friendState(me, hong));

		click(setup, R.id.single_setup_clean);
		assertTrue(dialogText().contains("确认删除与小红的聊天记录吗？"));
		confirm();
		assertEquals("聊天记录已清空", toast());
		// Clearing removes every stored record with this friend.
		assertEquals(0, DBManager.getInstance().loadChatRecords(me, hong, "0").size());

		click(setup, R.id.single_setup_black);
		confirm();
		// Blacklisting ends in state 4 and returns to MainAct.
		awaitNext(setup, MainAct.class);
		assertEquals("4", server.friendState(me, hong));
		assertEquals("4", DBManager.getInstance().loadFriend(me, hong).getMeToFriendState());
	}
}
