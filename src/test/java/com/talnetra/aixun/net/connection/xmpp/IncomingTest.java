/*
 * Drives XmppMessageHand directly with hand-built Smack messages, acting as the user set in
 * @Before, and reads the results back from DBManager. msg() turns alternating keys and values into
 * an ordered JSON body, in() passes it to the static messageManage, and chats() reads the stored
 * records between the two phones. The tests also check that AixunConnectionListener posts to
 * MainAct.mainHandler after a conflict stream error. The last test reaches the private isDotTime
 * through reflection while the default time zone is shifted, to check do-not-disturb windows at
 * chosen hours.
 */
package com.talnetra.aixun.net.connection.xmpp;

import static com.talnetra.aixun.db.StorageTest.friend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.talnetra.aixun.AppTest;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserChatModel;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.view.main.MainAct;

import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** What a pushed message does to the local store, as the XMPP listener hands it to XmppMessageHand. */
public class IncomingTest extends AppTest {
	/**
	 * JUnit 4 builds a new instance for each test method, so each test gets its own pair of
	 * numbers.
	 */
	private final String me = newPhone(), him = newPhone();
	private DBManager db;

	@Before
	public void asMe() {
		db = DBManager.getInstance();
		// No MainAct is launched in these tests, so the static context is set to the Robolectric
		// application before any message is handled.
		MainAct.context = RuntimeEnvironment.getApplication();
		CurrentUserInfo.getUserInfo().setPhoneNum(me);
	}

	/** A message with that packet id and a JSON body of the key/value pairs. */
	private Message msg(String id, Object... kv) {
		// The true flag keeps fastjson keys in insertion order, so the body lists the keys in the
		// order the test gives them.
		JSONObject b = new JSONObject(true);
		// Keys sit at even indexes and values at odd ones; an odd-length kv throws
		// ArrayIndexOutOfBoundsException on kv[i + 1].
		for (int i = 0; i < kv.length; i += 2)
			b.put((String) kv[i], kv[i + 1]);
		// The packet is addressed to me, and the sender is named only in the body's "from" field.
		Message m = new Message(me + "@messaging.example", Message.Type.chat);
		m.setPacketID(id);
		m.setBody(b.toJSONString());
		return m;
	}

	private void in(String id, Object... kv) {
		// A fresh UserChatModel for each call, so nothing carries over from one message to the
		// next.
		XmppMessageHand.messageManage(new UserChatModel(), msg(id, kv));
	}

	private List<UserChatModel> chats() {
		return db.loadChatRecords(me, him, "0");
	}

	@Test
	public void aChatIsStoredOnceAndBringsBackADeletedFriend() {
		friend(me, him, "-2");
		// The current user is set again after friend() seeds the row, so the handler runs as me.
		CurrentUserInfo.getUserInfo().setPhoneNum(me);
		in("c1", "type", "8_1", "message", "你好", "from", him, "time", "1000");
		// Same packet id c1 with new text and time: the single stored row holds the first copy's
		// text and time, so the second copy is dropped by its id.
		in("c1", "type", "8_1", "message", "又来", "from", him, "time", "2000"); // the same packet again
		assertEquals(1, chats().size());
		UserChatModel c = chats().get(0);
		// Fields are joined so one failure shows them all: text, isSend 0 (received), isRead 0,
		// and time 1000 from the first copy.
		assertEquals("你好|0|0|1000", c.getContext() + "|" + c.getIsSend() + "|" + c.getIsRead() + "|" + c.getCreatTime());
		// The friend row seeded in state -2 moves to 2 once a chat arrives from that friend.
		assertEquals("2", db.loadFriend(me, him).getMeToFriendState());
		assertTrue("the restored state goes to the server", MainAct.updataMeToFriendStateHandler.hasMessages(0));
	}

	@Test
	public void noticesSetFriendStates() {
		String her = newPhone(), third = newPhone();
		friend(me, him, "1");
		friend(me, her, "4");
		CurrentUserInfo.getUserInfo().setPhoneNum(me);
		// A type "5" notice writes its content into the friend-to-me state.
		in("n1", "type", "5", "from", him, "content", "3");
		assertEquals("3", db.loadFriend(me, him).getFriendToMeState());
		in("n2", "type", "9_1", "from", him, "name", "小明", "time", "1");
		in("n3", "type", "9_2", "from", her, "name", "小丽", "time", "2");
		// Both 9_1 (him, from state 1) and 9_2 (her, from state 4) end in me-to-friend state 2.
		assertEquals("2", db.loadFriend(me, him).getMeToFriendState());
		assertEquals("2", db.loadFriend(me, her).getMeToFriendState());
		assertEquals("9_1", db.loadUserTalkerAllMails(me, him).get(0).getmType());

		JSONObject info = new JSONObject(true);
		String[] kv = { "name", "小刚", "phone", third, "photo", "", "region", "北京", "sex", "1", "state", "2" };
		for (int i = 0; i < kv.length; i += 2)
			info.put(kv[i], kv[i + 1]);
		// For a phone with no row yet, 9_3 builds the friend from the nested info object: name 小刚,
		// state 2, sex 1.
		in("n4", "type", "9_3", "from", third, "name", "小刚", "time", "3", "firendInfo", info);
		UserFriendModel f = db.loadFriend(me, third);
		assertEquals("小刚|2|1", f.getFriendName() + "|" + f.getMeToFriendState() + "|" + f.getSex());

		// an unknown type is dropped by the listener; the next message is handled as usual
		new XmppMessageHand().messageHand(msg("n5", "type", "8_9", "from", him));
		in("n6", "type", "8_1", "message", "在吗", "from", him, "time", "4");
		// This is the only chat stored in this test, which also shows the 8_9 packet left no row.
		assertEquals("在吗", chats().get(0).getContext());
	}

	@Test
	public void aConflictAfterAnotherErrorStillEndsTheSession() {
		AixunConnectionListener.getInstance().connectionClosedOnError(new Exception("stream error"));
		AixunConnectionListener.getInstance().connectionClosedOnError(new org.jivesoftware.smack.XMPPException(
				new org.jivesoftware.smack.packet.StreamError("conflict")));
		assertTrue(MainAct.mainHandler.hasMessages(0));
	}

	private static final Method DOT;
	static {
		try {
			// Resolved once; a missing method turns into ExceptionInInitializerError, so the whole
			// class fails to load.
			DOT = XmppMessageHand.class.getDeclaredMethod("isDotTime", String.class);
			DOT.setAccessible(true);
		} catch (NoSuchMethodException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** isDotTime(period) while the local clock shows that hour. */
	private static boolean quietAt(String period, int hour) throws Exception {
		TimeZone was = TimeZone.getDefault();
		// Milliseconds since the epoch divided by 3600000 give whole hours; modulo 24 gives the
		// current UTC hour.
		int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
		// An offset of (hour - utcHour + 24) % 24 hours moves the local hour to the one requested;
		// for utcHour 14 and hour 5 the offset is 15 h, and 14 + 15 = 29 gives 5.
		TimeZone.setDefault(new SimpleTimeZone((hour - utcHour + 24) % 24 * 3600000, "T"));
		try {
			return (Boolean) DOT.invoke(new XmppMessageHand(), period);
		} finally {
			// The old default is restored even when invoke throws, so later tests keep their time
			// zone.
			TimeZone.setDefault(was);
		}
	}

	@Test
	public void doNotDisturbPeriodsWrapPastMidnight() throws Exception {
		// "start,duration" in hours; the end hour is not inside
		Object[][] cases = { { "22,8", 21, false }, { "22,8", 22, true }, { "22,8", 0, true }, { "22,8", 5, true },
				{ "22,8", 6, false }, { "23,1", 23, true }, { "23,1", 0, false }, { "0,6", 0, true }, { "0,6", 23, false },
				{ "9,24", 8, true } };
		for (Object[] c : cases)
			assertEquals(c[0] + " at " + c[1], c[2], quietAt((String) c[0], (Integer) c[1]));
	}
}
