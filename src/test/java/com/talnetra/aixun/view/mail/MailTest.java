/*
 * Drives the hidden-love mail flows end to end. The signed-in user works the app's screens, while
 * a second registered account posts to message.htm through send and catches what the app sends
 * back through OtherPhone. Each test logs in with me, which also waits for the XMPP session so
 * pushed mails can arrive. It then waits for stored mails with mails, or watches the badges,
 * before walking from the inbox to the mail detail and on to the screen the mail row opens. The
 * row helper returns the activity a tap started, so screens are reached by nesting calls.
 * Assertions check on-screen text, the messages the other phone receives, and the friend state the
 * server holds for each side.
 */
package com.talnetra.aixun.view.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.talnetra.aixun.AppTest;
import com.talnetra.aixun.R;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.view.chat.SingleUserChatAct;
import com.talnetra.aixun.view.hiddenlove.MyHLoverAct;
import com.talnetra.aixun.view.main.MainAct;
import com.talnetra.aixun.view.setup.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The hidden-love mails, each from its screen; the other person is a second phone. */
public class MailTest extends AppTest {

	/** What the other phone posts to message.htm, as its app would. */
	private static String send(String action, String from, String to, String type, String content) {
		// The sign is the sender's stored pass read from server.account, so the sender must
		// already be registered. The call returns only resultCode, which every test here expects
		// to be "0".
		return post("message.htm", "action", action, "from", from, "to", to, "type", type, "sign",
				server.account(from).get("pass"), "content", content).getString("resultCode");
	}

	/** Logs in as me and waits for my XMPP session. */
	private static MainAct me(String phone) {
		// The third argument is "0", the same sex value that iConfess later reads back from the
		// other phone.
		MainAct main = loggedIn("小丽", phone, "0");
		// Without an online session, mails pushed by the other phone would not reach this phone.
		// The wait gives up after 30000 ms.
		waitFor("my XMPP session", () -> server.xmpp().isOnline(phone), 30000);
		return main;
	}

	/** Chat tab → 我的消息, once a mail row is there. */
	private static MyMailAct inbox(MainAct main) {
		// channel1 shows the chat tab, which tab(main, 0) returns. inbox does not wait for mails
		// itself, so callers first use mails, waitFor or a badge check.
		click(main, R.id.channel1);
		click(tab(main, 0), R.id.chat_home_layout_myMail);
		// next returns the activity that the click on the tab started.
		return next(tab(main, 0), MyMailAct.class);
	}

	/** Waits until n mails from talker are stored. */
	private static void mails(String me, String talker, int n) {
		// The check uses >= so that extra mails do not fail it. It counts only mails between me
		// and this talker in the local database.
		waitFor(n + " mails", () -> DBManager.getInstance().loadUserTalkerAllMails(me, talker).size() >= n, 30000);
	}

	/** Taps row i of a list (the mail list unless another id is given). */
	private static void tap(Activity a, int listId, int i) {
		ListView list = (ListView) a.findViewById(listId);
		// Fails with the message "row i" when the adapter holds i rows or fewer, instead of
		// failing later on an index error.
		assertTrue("row " + i, list.getAdapter().getCount() > i);
		// Builds the row view from the adapter and passes i as both the position and the id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Taps row i of a mail list and returns the screen it opens. */
	private static <T extends Activity> T row(Activity a, int i, Class<T> opens) {
		// Both MyMailAct and MyMailDetailActivity list their mails under mail_user_mail_list, so
		// row works on either screen.
		tap(a, R.id.mail_user_mail_list, i);
		return next(a, opens);
	}

	/**
	 * Covers guessing who sent a type 1_1 mail. The badge shows 1 on both the chat tab and the
	 * fourth tab. Empty and short inputs are rejected, and an unregistered number is a wrong
	 * guess. His own number is a right guess: it makes both sides friends with state "2" and sends
	 * the other phone a 9_2 from me.
	 */
	@Test
	public void someoneLikesMeAndIGuessWho() throws Exception {
		String me = newPhone(), him = newPhone();
		MainAct main = me(me);
		OtherPhone other = new OtherPhone(him, registerOther("小明", him, "1"));
		assertEquals("0", send("hidden", him, me, "1_1", ""));
		waitFor("the mail badge on the chat tab", () -> tab(main, 0).findViewById(R.id.unread_img_bg).getVisibility() == View.VISIBLE);
		assertEquals("1", text(tab(main, 0), R.id.unread_textview));
		click(main, R.id.channel4);
		// The same unread count also appears on tab 3, reached through channel4.
		assertEquals(View.VISIBLE, tab(main, 3).findViewById(R.id.unread_img_bg).getVisibility());
		assertEquals("1", text(tab(main, 3), R.id.unread_textview));

		MyMailAct inbox = inbox(main);
		ListView rows = (ListView) inbox.findViewById(R.id.mail_user_mail_list);
		assertEquals("有人偷偷喜欢你", text(rows.getAdapter().getView(0, null, rows), R.id.mail_my_mail_list_item_title));
		MyMailDetailActivity detail = row(inbox, 0, MyMailDetailActivity.class);
		WhoHLoveMeAct who = row(detail, 0, WhoHLoveMeAct.class);
		click(who, R.id.mail_who_hlove_me_btn1);
		IGuessInputAct input = next(who, IGuessInputAct.class);
		click(input, R.id.mail_i_guess_btn_submit);
		// Both fields are empty here, and the name toast is the one shown.
		assertEquals("请输入姓名", toast());
		type(input, R.id.mail_i_guess_et_name, "小明");
		// "12345" has only five digits, so the phone check rejects it.
		type(input, R.id.mail_i_guess_et_phone, "12345");
		click(input, R.id.mail_i_guess_btn_submit);
		assertEquals("请输入正确的手机号码", toast());
		// A fresh number passes the format check but is not his, so the guess comes back wrong.
		type(input, R.id.mail_i_guess_et_phone, newPhone());
		click(input, R.id.mail_i_guess_btn_submit);
		// awaitNext is used because the result screen opens only after the server answers.
		IGuessResultAct wrong = awaitNext(input, IGuessResultAct.class);
		assertEquals("你猜错了", text(wrong, R.id.welcome_topbar_title));

		click(wrong, R.id.mail_i_guess_result_btn1_reguess);
		input = next(wrong, IGuessInputAct.class);
		type(input, R.id.mail_i_guess_et_name, "小明");
		type(input, R.id.mail_i_guess_et_phone, him);
		click(input, R.id.mail_i_guess_btn_submit);
		IGuessResultAct right = awaitNext(input, IGuessResultAct.class);
		assertEquals("你猜对了", text(right, R.id.welcome_topbar_title));
		// Friend state is checked in both directions.
		assertEquals("2", server.friendState(me, him));
		assertEquals("2", server.friendState(him, me));
		// await blocks until the other phone receives a message of type 9_2.
		assertEquals(me, other.await("9_2").getString("from"));
		other.close();
	}

	/** The address book, as the phone's contacts provider gives it. */
	public static class AddressBook extends ContentProvider {
		/**
		 * Set by a test before the provider is registered. Each row must have as many entries as
		 * the projection has columns, or MatrixCursor.addRow throws.
		 */
		static String[][] rows;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI, selection, arguments and order, and returns every row in the
		 * projection's columns.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] r : rows)
				c.addRow(r);
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The write operations change nothing: insert returns null, while delete and update report
		 * 0 rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Starts the guess screen directly with to=him and type "2_1", then picks his entry from the
	 * phone's contacts. Only one of the two contacts is listed. Tapping row 0 and confirming gives
	 * a right guess, so that row is him.
	 */
	@Test
	public void iGuessFromTheAddressBook() {
		String me = newPhone(), him = newPhone();
		me(me);
		registerOther("小明", him, "1");
		assertEquals("0", send("hidden", him, me, "1_1", ""));
		// Formats his number as "+86 " plus the first three digits, a dash, then the rest. For
		// example, 13812345678 becomes "+86 138-12345678", and the guess still matches him.
		AddressBook.rows = new String[][] { { "小明", "+86 " + him.substring(0, 3) + "-" + him.substring(3) }, { "家里", "010-12345678" } };
		// Registering under ContactsContract.AUTHORITY sends the contacts screen's queries to
		// AddressBook.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		IGuessInputAct input = Robolectric.buildActivity(IGuessInputAct.class,
				new Intent().putExtra("to", him).putExtra("type", "2_1")).setup().get();
		click(input, R.id.mail_i_guess_input_contacts);
		IGUessInputContactsActivity contacts = next(input, IGUessInputContactsActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		tap(contacts, R.id.listview, 0);
		// The tap opens a confirmation dialog, and its positive button submits the guess.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		IGuessResultAct right = awaitNext(contacts, IGuessResultAct.class);
		assertEquals("你猜对了", text(right, R.id.welcome_topbar_title));
		assertEquals("2", server.friendState(me, him));
	}

	@Test
	public void iAskForHintsAndAConfession() throws Exception {
		String me = newPhone(), him = newPhone();
		MainAct main = me(me);
		OtherPhone other = new OtherPhone(him, registerOther("小明", him, "1"));
		assertEquals("0", send("hidden", him, me, "1_1", ""));
		mails(me, him, 1);
		// Nested row calls go from the inbox to the detail's row 0, then to WhoHLoveMeAct.
		WhoHLoveMeAct who = row(row(inbox(main), 0, MyMailDetailActivity.class), 0, WhoHLoveMeAct.class);
		click(who, R.id.mail_who_hlove_me_btn2);
		other.await("1_4");
		assertEquals("0", send("hidden", him, me, "1_2", "同班同学"));
		mails(me, him, 2);
		// Opens a fresh inbox from the chat tab to check that the newest mail's title heads his
		// row.
		ListView box = (ListView) inbox(main).findViewById(R.id.mail_user_mail_list);
		assertEquals("his latest mail heads his row", "喜欢你的人给了你提示",
				text(box.getAdapter().getView(0, null, box), R.id.mail_my_mail_list_item_title));
		// After the request, the app moves from WhoHLoveMeAct to a detail screen, whose row 0 now
		// opens the hint.
		IGuessResultAct hint = row(awaitNext(who, MyMailDetailActivity.class), 0, IGuessResultAct.class);
		assertTrue(text(hint, R.id.mail_i_guess_result_tv1).contains("同班同学"));

		click(hint, R.id.mail_i_guess_result_btn1_regivetips);
		other.await("1_5");
		hint = row(awaitNext(hint, MyMailDetailActivity.class), 0, IGuessResultAct.class);
		click(hint, R.id.mail_i_guess_result_btn1_show_lovetome);
		// The refusal dialog appears while no answer has come to the latest hint request.
		waitFor("the refusal", () -> dialogText().contains("TA尚未答复，请耐心等待"));
		// His second hint answers that request, so the next tap goes through.
		assertEquals("0", send("hidden", him, me, "1_2", "住在你隔壁"));
		click(hint, R.id.mail_i_guess_result_btn1_show_lovetome);
		other.await("1_6");

		assertEquals("0", send("hidden", him, me, "1_7", ""));
		// The detail screen is opened only after the local database shows me to him as state "2".
		waitFor("him as a friend", () -> "2".equals(DBManager.getInstance().loadFriend(me, him).getMeToFriendState()), 30000);
		MatchSuccessActivity match = row(awaitNext(hint, MyMailDetailActivity.class), 0, MatchSuccessActivity.class);
		assertEquals("TA已表白", text(match, R.id.welcome_topbar_title));
		click(match, R.id.match_success_start_chat);
		assertEquals("小明", text(next(match, SingleUserChatAct.class), R.id.welcome_topbar_title));
		other.close();
	}

	/**
	 * He sends a love mail of type 2_4, which opens HiddenLoveTishiActivity. An empty hint is
	 * refused by a toast. A typed hint goes back to the detail screen and reaches the other phone
	 * as 2_5, with the hint as content.
	 */
	@Test
	public void iGiveAHint() throws Exception {
		String me = newPhone(), him = newPhone();
		MainAct main = me(me);
		OtherPhone other = new OtherPhone(him, registerOther("小明", him, "1"));
		assertEquals("0", send("love", him, me, "2_4", ""));
		mails(me, him, 1);
		HiddenLoveTishiActivity ask = row(row(inbox(main), 0, MyMailDetailActivity.class), 0, HiddenLoveTishiActivity.class);
		assertEquals("爱情提示", text(ask, R.id.welcome_topbar_title));
		click(ask, R.id.hidden_love_tishi_btn_tishi);
		GiveHimTishiActivity give = next(ask, GiveHimTishiActivity.class);
		click(give, R.id.give_him_tishi_tijiao);
		assertEquals("你还没有输入提示内容哦", toast());
		type(give, R.id.give_hime_content, "同班同学");
		click(give, R.id.give_him_tishi_tijiao);
		awaitNext(give, MyMailDetailActivity.class);
		assertEquals("提交成功，请耐心等待TA的回复", toast());
		assertEquals("同班同学", other.await("2_5").getString("content"));
		other.close();
	}

	/**
	 * His 2_3 mail asks me to confess. The confess button leads to IAlreadyBiaobaiActivity and
	 * then ShareActivity. The other phone gets a 9_3 carrying my phone and sex, and both friend
	 * states become "2".
	 */
	@Test
	public void iConfess() throws Exception {
		String me = newPhone(), him = newPhone();
		MainAct main = me(me);
		OtherPhone other = new OtherPhone(him, registerOther("小明", him, "1"));
		assertEquals("0", send("love", him, me, "2_3", ""));
		mails(me, him, 1);
		HiddenLoveTishiActivity ask = row(row(inbox(main), 0, MyMailDetailActivity.class), 0, HiddenLoveTishiActivity.class);
		assertEquals("TA希望你向TA表白", text(ask, R.id.hidden_love_tishi_tv_contnt));
		click(ask, R.id.hidden_love_tishi_btn_biaobai);
		IAlreadyBiaobaiActivity done = awaitNext(ask, IAlreadyBiaobaiActivity.class);
		assertTrue(text(done, R.id.match_success_tv1).contains("表白成功"));
		awaitNext(done, ShareActivity.class);
		// The key is "firendInfo" exactly as the message spells it.
		JSONObject info = other.await("9_3").getJSONObject("firendInfo");
		assertEquals(me, info.getString("phone"));
		assertEquals("0", info.getString("sex"));
		assertEquals("2", server.friendState(me, him));
		assertEquals("2", server.friendState(him, me));
		other.close();
	}

	@Test
	public void weLikeEachOther() throws Exception {
		String me = newPhone(), him = newPhone();
		MainAct main = me(me);
		OtherPhone other = new OtherPhone(him, registerOther("小明", him, "1"));
		click(main, R.id.channel2);
		click(tab(main, 1), R.id.welcome_btn_address_list2);
		MyHLoverAct add = next(tab(main, 1), MyHLoverAct.class);
		type(add, R.id.hlove_et_name1, "小明");
		type(add, R.id.hlove_et_phone1, him);
		click(add, R.id.my_hlove_btn_submit);
		// Submitting sends the user back to MainAct; awaitNext waits for that start.
		awaitNext(add, MainAct.class);
		// Waiting for 2_1 keeps my choice on the server before his mail is sent.
		other.await("2_1");
		assertEquals("0", send("hidden", him, me, "1_1", ""));
		assertEquals(me, other.await("9_1").getString("from"));
		mails(me, him, 1);
		MatchSuccessActivity match = row(row(inbox(main), 0, MyMailDetailActivity.class), 0, MatchSuccessActivity.class);
		assertEquals("配对成功", text(match, R.id.welcome_topbar_title));
		click(match, R.id.match_success_start_chat);
		assertEquals("小明", text(next(match, SingleUserChatAct.class), R.id.welcome_topbar_title));
		other.close();
	}

	@Test
	public void aSystemMessageShowsItsText() {
		String me = newPhone();
		MainAct main = me(me);
		// Pushes a raw XMPP message straight to my session. Its JSON has type "4" and the current
		// time in milliseconds as a string.
		server.xmpp().push(me, "10000@chatservice.example", "{\"type\":\"4\",\"content\":\"系统将于今晚维护\",\"time\":\""
				+ System.currentTimeMillis() + "\"}");
		// An exact count of 1 holds because the account is new.
		waitFor("the system message", () -> DBManager.getInstance().loadUserSystemAllMails(me).size() == 1, 30000);
		MyMailDetailActivity detail = row(inbox(main), 0, MyMailDetailActivity.class);
		// Row 0 of the system detail opens a dialog that holds the message content.
		tap(detail, R.id.mail_user_mail_list, 0);
		assertTrue(dialogText().contains("系统将于今晚维护"));
	}
}
