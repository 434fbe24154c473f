/*
 * Tests for adding liked people, the friend list, a friend's page and the friend settings, run
 * through the real activities against the test server. The public static helpers are shared with
 * ChatTest. likes() seeds friends on the server, matched() makes two users like each other and
 * logs one in, friendsTab() and open() move through the screens, and pull() and rows() drive and
 * read a list. Tests switch ConnectionConfig to failing roots to check the network tip and that no
 * busy indicator is left.
 */
package com.talnetra.aixun.view.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnetra.aixun.AppTest;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.net.connection.ConnectionConfig;
import com.talnetra.aixun.view.hiddenlove.MyHLoverAct;
import com.talnetra.aixun.view.main.MainAct;
import com.talnetra.aixun.view.setup.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Liking more people, the friend list, a friend's page and settings. */
public class FriendsTest extends AppTest {

	/** me likes each {name, phone} through the server's firend page, as another phone would send it. */
	public static void likes(String me, String... namePhone) {
		// Each entry carries a name, a phone and an empty sign; the whole array goes in one adds
		// request for me, which must return resultCode "0".
		JSONArray fs = new JSONArray();
		for (int i = 0; i < namePhone.length; i += 2) {
			JSONObject f = new JSONObject();
			f.put("name", namePhone[i]);
			f.put("phone", namePhone[i + 1]);
			f.put("sign", "");
			fs.add(f);
		}
		assertEquals("0", post("firend.htm", "action", "adds", "phone", me, "firends", fs).getString("resultCode"));
	}

	/** The friends tab (tab 3). */
	public static ContactsHomePageAct friendsTab(MainAct main) {
		// channel3 opens the friends tab, which sits at index 2 of the tab host.
		click(main, R.id.channel3);
		return (ContactsHomePageAct) tab(main, 2);
	}

	/** Pulls a list down far enough to release it for a refresh. */
	public static void pull(ListView list) {
		// MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState, so this drags
		// from y 0 down to y 900 and lets go there.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } })
			list.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
	}

	/** The rows of a friend list: each letter header shown, then the name. */
	public static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView alpha = (TextView) v.findViewById(R.id.alpha);
			// Only the first row of each letter group shows its header, as in "Z:张三 张飞".
			if (alpha.getVisibility() == View.VISIBLE) sb.append(alpha.getText()).append(':');
			sb.append(((TextView) v.findViewById(R.id.contacts_home_list_item_user_name)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	/** me and other (registered) like each other through the server's pages (friends, state 2), then me
	 * logs in on this phone; waits for the match message over XMPP, which sets the state too. */
	public static MainAct matched(String me, String other, String otherName) {
		String pass = registerOther("小明", me, "1");
		likes(me, otherName, other);
		likes(other, "小明", me);
		MainAct main = logIn(me, pass);
		// A positive unread mail count shows that the match message has arrived and been handled.
		waitFor("the match message", () -> MainAct.num(DBManager.getInstance().loadUserMailsUnreadNum(me).getUnReadNum()) > 0, 30000);
		return main;
	}

	/** Taps the friend's row in the friends tab; returns the friend page it opens. */
	public static FriendInfoAct open(ContactsHomePageAct tab, String name) {
		ListView list = (ListView) tab.findViewById(R.id.listview);
		// Every row whose friend name matches is clicked; header rows are skipped.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			if (name.equals(((UserFriendModel) list.getAdapter().getItem(i)).getFriendName()))
				list.performItemClick(null, i, 0);
		return next(tab, FriendInfoAct.class);
	}

	@Test
	public void likeMorePeopleByRows() throws Exception {
		String me = newPhone(), li = newPhone(), han = newPhone();
		registerOther("李雷", li, "1");
		MainAct main = loggedIn("小明", me, "1");
		click(main, R.id.channel2);
		click(tab(main, 1), R.id.welcome_btn_address_list2);
		MyHLoverAct my = next(main, MyHLoverAct.class);
		click(my, R.id.my_hlove_btn_submit);
		assertEquals("请输入好友信息", toast());
		type(my, R.id.hlove_et_name1, "李雷");
		type(my, R.id.hlove_et_phone1, "1234");
		click(my, R.id.my_hlove_btn_submit);
		assertEquals("李雷的手机号不合法", toast());
		type(my, R.id.hlove_et_phone1, me);
		click(my, R.id.my_hlove_btn_submit);
		waitFor("the refusal", () -> dialogText().contains("不能添加自己"));
		assertFalse(busy());
		type(my, R.id.hlove_et_phone1, li);
		type(my, R.id.hlove_et_name2, "韩梅梅");
		type(my, R.id.hlove_et_phone2, han);
		// The click runs without idling the main looper, so the server's reply stays queued while
		// the loop waits for han's row to appear on the server.
		my.findViewById(R.id.my_hlove_btn_submit).performClick(); // the looper is not run: the answer waits
		for (long end = System.currentTimeMillis() + 20000; server.friendState(me, han) == null && System.currentTimeMillis() < end;)
			Thread.sleep(50);
		// The request the queued reply triggers next, the friend list, then goes to a failing
		// root.
		ConnectionConfig.useSpecialAdd(Constants.ADDRESS + "down/"); // the friend list asked for next fails
		waitFor("the failure tip", () -> dialogText().contains("无法连接网络"));
		assertFalse(busy());
		ConnectionConfig.useSpecialAdd(Constants.ADDRESS);
		click(my, R.id.my_hlove_btn_submit);
		MainAct back = awaitNext(my, MainAct.class);
		assertEquals("提交成功，请耐心等待TA的回复", toast());
		assertEquals("1", server.friendState(me, li));
		// li, who has an account, is stored in state 1; han, who has none, in state 0.
		assertEquals("0", server.friendState(me, han));
		ContactsHomePageAct tab = (ContactsHomePageAct) tab(back, 2);
		// Both new friends are listed under their pinyin initials.
		assertEquals("H:韩梅梅 L:李雷", rows((ListView) tab.findViewById(R.id.listview)));
	}

	/** The phone's address book: Robolectric has none, so this provider answers the phone-number query. */
	public static class AddressBook extends ContentProvider {
		/**
		 * Static so the test can fill it before Robolectric builds the provider.
		 */
		static MatrixCursor rows;

		public boolean onCreate() { return true; }
		/**
		 * Every query gets the same cursor, whatever URI, projection or selection is passed.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void likeMorePeopleFromTheAddressBook() {
		String me = newPhone(), zhang = newPhone(), li = newPhone();
		AddressBook.rows = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
		AddressBook.rows.addRow(new Object[] { "张三", zhang });
		AddressBook.rows.addRow(new Object[] { "坏号", "12345" });
		// The number has a +86 prefix, a space and a dash; it is still listed and reaches the
		// server under li's plain number.
		AddressBook.rows.addRow(new Object[] { "李四", "+86 " + li.substring(0, 3) + "-" + li.substring(3) });
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		MainAct main = loggedIn("小明", me, "1");
		click(friendsTab(main), R.id.welcome_btn_login);
		assertTrue(dialogText().contains("从通讯录选择喜欢的TA"));
		confirm();
		ContactsListActivity book = next(main, ContactsListActivity.class);
		ListView list = (ListView) book.findViewById(R.id.listview);
		// The "12345" row is left out, leaving two.
		assertEquals(2, list.getCount());
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0);
		click(book, R.id.welcome_btn_login);
		awaitNext(book, MainAct.class);
		assertEquals("提交成功，请耐心等待TA的回复", toast());
		assertEquals("李四", server.friendName(me, li));
		assertEquals("0", server.friendState(me, zhang));
	}

	@Test
	public void secretlyLikeAFriendOrInviteOne() throws Exception {
		String me = newPhone(), fang = newPhone(), lao = newPhone();
		OtherPhone other = new OtherPhone(fang, registerOther("王芳", fang, "0"));
		String pass = registerOther("小明", me, "1");
		likes(me, "王芳", fang, "老周", lao);
		// fang has an account, so the like reaches her phone as a 2_1 message; the inbox is
		// cleared so the next await sees only the secret like.
		other.await("2_1");
		other.inbox.clear();
		ContactsHomePageAct tab = friendsTab(logIn(me, pass));
		FriendInfoAct info = open(tab, "王芳");
		click(info, R.id.contacts_friend_info_btn_hlove_he);
		assertEquals(me, other.await("2_1").getString("from"));
		// A liked friend who is registered gets the share page with share_text_2.
		ShareActivity share = awaitNext(info, ShareActivity.class);
		assertEquals("提交成功，请耐心等待TA的回复", toast());
		assertEquals(share.getString(R.string.share_text_2), text(share, R.id.share_to_text));
		other.close();

		info = open(tab, "老周");
		// A friend without an account shows 快来找我, and the page that follows uses share_text_1.
		assertEquals("快来找我", text(info, R.id.contacts_friend_info_btn_hlove_he));
		click(info, R.id.contacts_friend_info_btn_hlove_he);
		share = next(info, ShareActivity.class);
		String text = text(share, R.id.share_to_text);
		assertEquals(share.getString(R.string.share_text_1), text);
		click(share, R.id.share_weixin_friends);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND intent carrying the share text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void recommendTheAppToAFriend() {
		String me = newPhone(), lao = newPhone();
		String pass = registerOther("小明", me, "1");
		likes(me, "老周", lao);
		FriendInfoAct info = open(friendsTab(logIn(me, pass)), "老周");
		click(info, R.id.contacts_friend_info_btn_recommend_to_ta);
		assertTrue(dialogText().contains("推荐给TA，将以你的名义向你的好友推荐爱讯"));
		confirm();
		waitFor("the recommendation", info::isFinishing);
		assertEquals("推荐成功，感谢你的支持！", toast());
		// The newest recommendation the server recorded must be me, the friend's name and the
		// friend's phone.
		assertEquals(me + ",老周," + lao, String.join(",", server.recommendations().get(server.recommendations().size() - 1)));
	}

	@Test
	public void browseSearchAndRefreshFriends() {
		String me = newPhone();
		String[] names = { "张三", "李四", "阿明", "王五", "白云", "陈晨", "丁丁", "方芳", "高山", "黄河", "金星", "马力", "牛顿", "张飞" };
		String[] namePhone = new String[names.length * 2];
		for (int i = 0; i < names.length; i++) {
			namePhone[2 * i] = names[i];
			namePhone[2 * i + 1] = newPhone();
		}
		MainAct main = loggedIn("小明", me, "1");
		ContactsHomePageAct tab = friendsTab(main);
		ListView list = (ListView) tab.findViewById(R.id.listview);
		assertEquals("", rows(list));
		// One root cannot be reached at all and the other answers with a failure; both must end in
		// the network tip with no busy indicator.
		for (String root : new String[] { "http://messenger.example:1/", Constants.ADDRESS + "down/" }) { // unreachable, failing
			ConnectionConfig.useSpecialAdd(root);
			// The latest dialog is remembered so the wait can tell when a new one has appeared.
			Dialog shown = ShadowDialog.getLatestDialog();
			pull(list);
			waitFor("the tip", () -> ShadowDialog.getLatestDialog() != shown && dialogText().contains("无法连接网络"));
			assertFalse(busy());
			ShadowDialog.getLatestDialog().dismiss();
		}
		ConnectionConfig.useSpecialAdd(Constants.ADDRESS);
		likes(me, namePhone);
		Dialog before = ShadowDialog.getLatestDialog();
		pull(list);
		// The wait ends when a new dialog has appeared and has been dismissed again.
		waitFor("the reloaded friend list", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("A:阿明 B:白云 C:陈晨 D:丁丁 F:方芳 G:高山 H:黄河 J:金星 L:李四 M:马力 N:牛顿 W:王五 Z:张三 张飞", rows(list));

		View bar = tab.findViewById(R.id.MyLetterListView01);
		// Touches the middle of the eleventh of 27 equal slots on the letter bar; the assertions
		// below expect J.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 10.5f / 27, 0));
		shadowOf(Looper.getMainLooper()).idle();
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(tab.getWindowManager())).getViews();
		// The last window added is the overlay showing the touched letter, and the list scrolls to
		// the first J friend.
		assertEquals("J", ((TextView) windows.get(windows.size() - 1)).getText().toString());
		assertEquals("金星", ((UserFriendModel) list.getItemAtPosition(list.getFirstVisiblePosition())).getFriendName());

		type(tab, R.id.searchEditText, "张");
		// The count includes one header view, so 3 means two friends match; position 2 is 张飞.
		waitFor("the search result", () -> list.getCount() == 3);
		assertEquals("Z:张三 张飞", rows(list));
		list.performItemClick(null, 2, 0);
		assertEquals("张飞", text(next(tab, FriendInfoAct.class), R.id.contacts_friend_info_name));
	}

	@Test
	public void eachRowOfTheAdapterIsAFriend() {
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		UserFriendModel f = new UserFriendModel();
		f.setFriendName("张三");
		ContactsHomePageAdapter adapter = new ContactsHomePageAdapter(list.getContext(), list, List.of(f), true);
		// Every position the adapter reports must render the one friend, so the count holds no
		// extra rows.
		for (int i = 0; i < adapter.getCount(); i++)
			assertEquals("张三", text(adapter.getView(i, null, list), R.id.contacts_home_list_item_user_name));
	}

	@Test
	public void deleteAFriendByLongPress() {
		String me = newPhone(), zhang = newPhone(), li = newPhone(), fei = newPhone();
		String pass = registerOther("小明", me, "1");
		likes(me, "张三", zhang, "李四", li, "张飞", fei);
		ContactsHomePageAct tab = friendsTab(logIn(me, pass));
		ListView list = (ListView) tab.findViewById(R.id.listview);
		type(tab, R.id.searchEditText, "张");
		waitFor("the search result", () -> list.getCount() == 3);
		// In the filtered list position 2 is 张飞, the friend being deleted.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		assertTrue(dialogText(), dialogText().contains("删除好友张飞后"));
		confirm();
		// The server marks the deleted friend as "-0", and 张三 is left at 0.
		waitFor("the deletion", () -> "-0".equals(server.friendState(me, fei)));
		waitFor("the row to leave", () -> rows(list).equals("L:李四 Z:张三"));
		assertEquals("0", server.friendState(me, zhang));
	}

	@Test
	public void setARemarkName() {
		String me = newPhone(), hong = newPhone();
		registerOther("王红", hong, "0");
		MainAct main = matched(me, hong, "小红");
		FriendInfoAct info = open(friendsTab(main), "小红");
		click(info, R.id.welcome_btn_login);
		FriendSettingAct setting = next(info, FriendSettingAct.class);
		click(setting, R.id.contacts_friend_setting_edit_nickname);
		FriendSetNameActivity name = next(setting, FriendSetNameActivity.class);
		type(name, R.id.friend_set_name_edittext, "");
		click(name, R.id.welcome_btn_login);
		assertEquals("提交内容不能为空", toast());
		// The emoji is removed as it is typed, leaving 红红.
		type(name, R.id.friend_set_name_edittext, "红红😀"); // set with the cursor at the start
		assertEquals("红红", text(name, R.id.friend_set_name_edittext));
		click(name, R.id.welcome_btn_login);
		waitFor("the saved name", name::isFinishing);
		assertEquals("设置成功", toast());
		assertEquals("红红", server.friendName(me, hong));
		click(main, R.id.channel1);
		assertEquals("H:红红", rows((ListView) friendsTab(main).findViewById(R.id.listview)));
	}

	@Test
	public void ignoreBlacklistAndHideAFriend() throws Exception {
		String me = newPhone(), hong = newPhone();
		OtherPhone other = new OtherPhone(hong, registerOther("王红", hong, "0"));
		FriendInfoAct info = open(friendsTab(matched(me, hong, "小红")), "小红");
		// These arrays pair up: ignore sets 5, hide sets 3 and blacklist sets 4, each applied from
		// the same friend page.
		String[] states = { "5", "3", "4" };
		int[] boxes = { R.id.contacts_friend_setting_cb_ignore, R.id.contacts_friend_setting_cb_hiddle_friend, R.id.contacts_friend_setting_cb_join_blacklist };
		for (int i = 0; i < states.length; i++) {
			String state = states[i];
			click(info, R.id.welcome_btn_login);
			FriendSettingAct setting = next(info, FriendSettingAct.class);
			click(setting, boxes[i]);
			confirm();
			waitFor("the local state " + state, () -> state.equals(DBManager.getInstance().loadFriend(me, hong).getMeToFriendState()));
			assertEquals(state, server.friendState(me, hong));
			// Ignoring keeps the settings page open with a success tip; hiding and blacklisting
			// return to MainAct.
			if (i == 0)
				assertTrue(dialogText().contains("设置成功"));
			else
				next(setting, MainAct.class);
			// The friend's phone must get a type 5 notice whose content is the new state.
			waitFor("the friend told of " + state, () -> other.inbox.stream().map(m -> JSON.parseObject(m.getBody()))
					.anyMatch(b -> "5".equals(b.getString("type")) && state.equals(b.getString("content"))));
		}
		other.close();
	}
}
