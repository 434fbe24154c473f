/*
 * Checks DBManager's queries against the app's store: rows are filtered by owner, friend state and
 * read flag, chat records come newest first in pages, and mail is grouped per talker. It also
 * checks that a failed batch write does not leave the store locked, and that XMPP message ids are
 * kept per owner. Each test uses phones from newPhone, so rows written by other tests never match
 * its queries.
 */
package com.talnetra.aixun.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnetra.aixun.AppTest;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserChatModel;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.view.mail.MyMailInfo;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The local store's rules: whose rows a query sees, by which state, in which order, read or not. */
public class StorageTest extends AppTest {
	private DBManager db;
	/**
	 * Two owners for every test; rows written under other must never show up in a query for me.
	 */
	private final String me = newPhone(), other = newPhone();

	@Before
	public void store() {
		// Looked up before each test, because the shared set-up clears DBHelper's instance after
		// every test.
		db = DBManager.getInstance();
	}

	/** Adds a friend of owner; addFriend takes the owner from the current user, so owner becomes it. */
	public static void friend(String owner, String phone, String state) {
		// Must come before addFriend, which reads the owner from the current user, so this also
		// changes the current user's phone for code that runs later.
		CurrentUserInfo.getUserInfo().setPhoneNum(owner);
		UserFriendModel f = new UserFriendModel();
		f.setFriendPhone(phone);
		// Uses the digits after the eighth as a name, e.g. 13812345678 gives 友678.
		f.setFriendName("友" + phone.substring(8));
		f.setMeToFriendState(state);
		f.setFriendToMeState("1");
		DBManager.getInstance().addFriend(f);
	}

	private void chat(String owner, String talker, String text) {
		UserChatModel c = new UserChatModel();
		c.setOwner(owner);
		c.setTalker(talker);
		c.setIsSend("0");
		c.setCreatTime("1");
		c.setContext(text);
		// Each record is stored unread, so each call adds one to the owner's unread count.
		c.setIsRead("0");
		c.setType("8_1");
		db.addChatRecord(c);
	}

	private void mail(String owner, String talker, String type, String text) {
		UserChatModel c = new UserChatModel();
		c.setOwner(owner);
		c.setTalker(talker);
		c.setType(type);
		c.setContext(text);
		c.setIsRead("0");
		db.addUserMail(c);
	}

	private static List<String> phones(List<UserFriendModel> friends) {
		List<String> r = new ArrayList<String>();
		for (UserFriendModel f : friends)
			r.add(f.getFriendPhone() + ":" + f.getMeToFriendState());
		return r;
	}

	@Test
	public void friendsByOwnerAndState() {
		String a = newPhone(), hidden = newPhone(), black = newPhone(), deleted = newPhone();
		friend(me, a, "2");
		friend(me, hidden, "3");
		friend(me, black, "4");
		friend(me, deleted, "-1");
		// The same phone also belongs to other in state 3, so the assertions below can check that
		// updates and queries stay within one owner.
		friend(other, hidden, "3");
		// all of mine (the contacts screen leaves out 3, 4 and "-x" itself), none of the other owner's
		assertEquals(List.of(a + ":2", hidden + ":3", black + ":4", deleted + ":-1"), phones(db.loadFriends(me)));
		assertEquals(List.of(hidden + ":3"), phones(db.loadHiddenFriends(me)));
		assertEquals(List.of(black + ":4"), phones(db.loadBlackFriends(me)));

		// Only me's row changes; other's copy of the same friend still reads 3 below.
		db.updateFriendMeTofriendState(me, hidden, "2");
		// Changes only the friend-to-me side, so the me-to-friend state stays 2.
		db.updateFriendFriendToMeState(me, a, "5");
		assertTrue(db.loadHiddenFriends(me).isEmpty());
		assertEquals("3", db.loadFriend(other, hidden).getMeToFriendState());
		assertEquals("5", db.loadFriend(me, a).getFriendToMeState());
		assertEquals("2", db.loadFriend(me, a).getMeToFriendState());
		// An unknown friend gives an empty model, not null, so its phone reads null.
		assertEquals(null, db.loadFriend(me, newPhone()).getFriendPhone());
	}

	@Test
	public void chatPagesUnreadAndDeletes() {
		String him = newPhone(), hidden = newPhone();
		friend(me, him, "2");
		friend(me, hidden, "3");
		// All records share creation time 1, so the newest-first order checked below does not rest
		// on creation times that differ.
		for (int i = 0; i < 25; i++)
			chat(me, him, "m" + i);
		chat(me, hidden, "h");
		chat(other, him, "o");

		// The third argument is the offset: 0 gives the 20 newest, m24 down to m5, and 20 gives
		// the last five, m4 down to m0.
		List<UserChatModel> first = db.loadChatRecords(me, him, "0"), rest = db.loadChatRecords(me, him, "20");
		assertEquals(20, first.size());
		assertEquals("m24", first.get(0).getContext());
		assertEquals("m5", first.get(19).getContext());
		assertEquals(5, rest.size());
		assertEquals("m4", rest.get(0).getContext());
		assertEquals("m0", rest.get(4).getContext());
		// the hidden friend's message is not counted
		assertEquals("25", db.loadOwnerChatUnReadNum(me).get(0).getUnReadNum());

		// Marks only me's messages from him as read; other's record from him stays unread.
		db.updataChatRecords(me, him);
		assertEquals("0", db.loadOwnerChatUnReadNum(me).get(0).getUnReadNum());
		assertEquals("1", db.loadChatRecords(me, him, "0").get(0).getIsRead());
		assertEquals("0", db.loadChatRecords(other, him, "0").get(0).getIsRead());

		// Clears one conversation; delOwnerAllChatRecords below then clears all of me's talkers
		// but leaves other's rows.
		db.delFriendAllChatRecords(me, him);
		assertTrue(db.loadChatRecords(me, him, "0").isEmpty());
		assertEquals(1, db.loadChatRecords(me, hidden, "0").size());
		db.delOwnerAllChatRecords(me);
		assertTrue(db.loadChatRecords(me, hidden, "0").isEmpty());
		assertEquals(1, db.loadChatRecords(other, him, "0").size());
	}

	private Map<String, String> unreadByTalker() {
		Map<String, String> r = new HashMap<String, String>();
		for (MyMailInfo m : db.loadUserMails(me))
			r.put(m.getTalker(), m.getUnReadNum());
		return r;
	}

	@Test
	public void mailsByTalkerAndUnread() {
		String him = newPhone(), her = newPhone();
		// Before any mail the unread total is a model whose count is null, not 0.
		assertEquals(null, db.loadUserMailsUnreadNum(me).getUnReadNum());
		mail(me, him, "2_1", "他喜欢你");
		mail(me, her, "9_1", "配对");
		mail(me, him, "2_5", "提示");
		mail(other, him, "2_1", "别人的");

		// one row per talker with that talker's unread count (its other columns come from any one of the rows)
		assertEquals(Map.of(him, "2", her, "1"), unreadByTalker());
		// Newest first: the 2_5 tip, added last, comes before the first 2_1 mail.
		List<MyMailInfo> his = db.loadUserTalkerAllMails(me, him);
		assertEquals(2, his.size());
		assertEquals("提示", his.get(0).getContent());
		assertEquals("2_1", his.get(1).getmType());
		assertEquals("3", db.loadUserMailsUnreadNum(me).getUnReadNum());

		// Marks one mail by its id, so the total falls from 3 to 2 and him's count from 2 to 1.
		db.updateFriendMailIsRead(his.get(0).getMailId());
		assertEquals("2", db.loadUserMailsUnreadNum(me).getUnReadNum());
		assertEquals(Map.of(him, "1", her, "1"), unreadByTalker());
		assertEquals("1", db.loadUserMailsUnreadNum(other).getUnReadNum());
	}

	@Test
	public void aFailedBatchWriteLeavesTheStoreWritable() throws Exception {
		db.addUserMails(java.util.Collections.singletonList(new com.talnetra.aixun.models.UserMailModel()), me); // no such columns
		// Runs on its own thread, so a store left locked shows up as a thread still alive after
		// five seconds instead of hanging the test.
		Thread t = new Thread(() -> mail(me, other, "2_1", "来了"));
		t.setDaemon(true);
		t.start();
		t.join(5000);
		assertFalse("the store stays locked", t.isAlive());
		assertEquals(1, db.loadUserTalkerAllMails(me, other).size());
	}

	@Test
	public void xmppMessageIdsAreKeptPerOwner() {
		// Ids are kept per owner: the same id under other, or a new id under me, is not found.
		assertFalse(db.isHaveXmppMessageId(me, "p1"));
		db.addXmppMessageId(me, "p1");
		assertTrue(db.isHaveXmppMessageId(me, "p1"));
		assertFalse(db.isHaveXmppMessageId(other, "p1"));
		assertFalse(db.isHaveXmppMessageId(me, "p2"));
	}
}
