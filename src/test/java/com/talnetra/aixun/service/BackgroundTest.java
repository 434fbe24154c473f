/*
 * Runs the whole app against the test server that AppTest provides, with OtherPhone acting as a
 * second handset. The first test logs in, gets matched, presses Home, and then checks each kind of
 * incoming push. It checks the notification, the sound and the receipt for a chat, a mail and a
 * system notice, and then checks that a chat inside the do-not-disturb hours is counted but raises
 * no notification. The second test stores a login, lets a chat arrive while offline, and sends
 * BOOT_COMPLETED. It then starts MessageListenerService by hand and checks that the offline chat
 * is loaded and that only the live one gets a receipt.
 */
package com.talnetra.aixun.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;

import com.alibaba.fastjson.JSONObject;
import com.talnetra.aixun.AppTest;
import com.talnetra.aixun.R;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserChatModel;
import com.talnetra.aixun.utils.SoundManager;
import com.talnetra.aixun.view.main.MainAct;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Calendar;
import java.util.List;

/** Messages while the app is in the background, while it is offline, and after the phone starts. */
public class BackgroundTest extends AppTest {

	/** A chat from the other phone, as its app sends it; returns the message id. */
	private static String chat(OtherPhone other, String from, String to, String text) {
		// The body uses the chat type 8_1, with the sender named in "from".
		Message m = new Message(to + "@messaging.example", Message.Type.chat);
		JSONObject b = new JSONObject(true);
		b.put("type", "8_1");
		b.put("message", text);
		b.put("from", from);
		m.setBody(b.toJSONString());
		other.conn.sendPacket(m);
		// receipt() matches this packet id against each receipt's content.
		return m.getPacketID();
	}

	private static String confess(String from, String to) {
		// Sends a hidden-love message of type 1_7, signed with the sender's stored password;
		// callers expect resultCode "0" when it is accepted.
		return post("message.htm", "action", "hidden", "from", from, "to", to, "type", "1_7", "sign",
				server.account(from).get("pass"), "content", "").getString("resultCode");
	}

	private static boolean receipt(String id) {
		// Every receipt the XMPP test server has recorded is a JSON string; a receipt counts when
		// its content equals the message id.
		for (String r : server.xmpp().receipts())
			if (id.equals(JSONObject.parseObject(r).getString("content")))
				return true;
		return false;
	}

	private static List<UserChatModel> chats(String me) {
		return DBManager.getInstance().loadOwnerChatRecords(me);
	}

	/** The user presses Home: the screen stops and the system ranks the process as background. */
	private static void home(MainAct main) {
		android.app.Instrumentation system = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Pause comes before stop, the same order the system uses when the user leaves an
		// activity.
		system.callActivityOnPause(main);
		system.callActivityOnStop(main);
		RunningAppProcessInfo p = new RunningAppProcessInfo(main.getPackageName(), android.os.Process.myPid(), null);
		// IMPORTANCE_CACHED makes the running-process list report this app as a background
		// process.
		p.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(p));
	}

	@Test
	public void inTheBackgroundMessagesNotifyOutsideDoNotDisturb() throws Exception {
		String me = newPhone(), him = newPhone(), third = newPhone();
		MainAct main = loggedIn("小丽", me, "0");
		waitFor("my XMPP session", () -> server.xmpp().isOnline(me), 30000);
		OtherPhone other = new OtherPhone(him, registerOther("小明", him, "1"));
		assertEquals("0", confess(him, me));
		// The badge on the mail tab shows that the match message arrived and was handled.
		waitFor("the match on the mail badge", () -> main.findViewById(R.id.unread_img_bg4).getVisibility() == android.view.View.VISIBLE, 30000);
		assertEquals("2", DBManager.getInstance().loadFriend(me, him).getMeToFriendState());
		home(main);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowSoundPool sound = shadowOf((SoundPool) org.robolectric.util.ReflectionHelpers.getField(SoundManager.newInstance(main), "soundPool"));
		// Sounds played before Home are cleared, so wasResourcePlayed sees only the sounds that
		// follow.
		sound.clearPlayed();

		String id = chat(other, him, me, "在吗");
		waitFor("the notification", () -> shadowOf(nm).getNotification(1) != null, 30000);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("小明", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The ticker names the sender's display name and counts one message.
		assertEquals("小明发来1条消息", n.tickerText.toString());
		assertTrue(sound.wasResourcePlayed(R.raw.inmsg));
		waitFor("the receipt", () -> receipt(id));

		nm.cancelAll();
		// The third user has no match with me, so the type 1_1 mail arrives under the generic
		// title 爱情通知.
		registerOther("小刚", third, "1");
		assertEquals("0", post("message.htm", "action", "hidden", "from", third, "to", me, "type", "1_1", "sign",
				server.account(third).get("pass"), "content", "").getString("resultCode"));
		waitFor("the mail notification", () -> shadowOf(nm).getNotification(1) != null, 30000);
		assertEquals("爱情通知", shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		nm.cancelAll(); // a system notice comes from no friend
		// The sender 10000 is not a friend; the notice is titled 系统消息.
		server.xmpp().push(me, "10000@chatservice.example", "{\"type\":\"4\",\"content\":\"维护通知\",\"time\":\"1\"}");
		waitFor("the system notification", () -> shadowOf(nm).getNotification(1) != null, 30000);
		assertEquals("系统消息", shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		nm.cancelAll();
		// The value is "start,duration" in hours, starting at the current hour, so the next chat
		// falls inside the quiet period.
		CurrentUserInfo.getUserInfo().setDisturbTime(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ",2");
		String quiet = chat(other, him, me, "睡了吗");
		waitFor("the quiet message", () -> receipt(quiet), 30000);
		// The unread count covers both chats from him, 在吗 and 睡了吗.
		assertEquals("2", chats(me).get(0).getUnReadNum());
		// The receipt was still sent, but the quiet period kept notification 1 from appearing.
		assertNull(shadowOf(nm).getNotification(1));
		other.close();
	}

	@Test
	public void afterBootTheServiceLogsInAndFetchesWhatCameWhileOffline() throws Exception {
		String me = newPhone(), him = newPhone();
		// Registered without logging in; saveLogin stores the credentials the service needs to log
		// in after boot.
		String pass = registerOther("小丽", me, "0");
		Application app = RuntimeEnvironment.getApplication();
		saveLogin(me, pass);
		OtherPhone other = new OtherPhone(him, registerOther("小明", him, "1"));
		assertEquals("0", confess(him, me));
		// Sent while me has no XMPP session, so the server has to keep it.
		String offline = chat(other, him, me, "你关机了？");

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor("the service start", () -> shadowOf(app).peekNextStartedService() != null);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MessageListenerService.class.getName(), service.getComponent().getClassName());
		// Robolectric records the start request but does not run the service, so it is built and
		// started here with the same intent.
		Robolectric.buildService(MessageListenerService.class, service).create().startCommand(0, 1);
		waitFor("my XMPP session", () -> server.xmpp().isOnline(me), 30000);
		waitFor("the message kept while offline", () -> chats(me).size() == 1, 30000);
		assertEquals("你关机了？", chats(me).get(0).getContext());
		String live = chat(other, him, me, "开机了");
		waitFor("the live receipt", () -> receipt(live), 30000);
		// The chat fetched after boot gets no receipt; only the live one does.
		assertFalse(receipt(offline));
		other.close();
	}
}
