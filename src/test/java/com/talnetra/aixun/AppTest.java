package com.talnetra.aixun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.db.DBHelper;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.utils.ApplicationUtil;
import com.talnetra.aixun.view.splash.SplashLaunchAct;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.net.connection.xmpp.XMPPConn;
import com.talnetra.aixun.view.main.MainAct;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Shared set-up: one stand-in server per test JVM, app statics reset between tests, and waits
 * that run the main looper while the app's network threads answer. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StandInServer server;
	private static final AtomicInteger phones = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 10000) * 1000);

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = new StandInServer(8080, 5222);
			try {
				server.start();
			} catch (java.net.BindException e) {
				throw new IllegalStateException("8080 or 5222 is taken by another stand-in server; run each test JVM in its"
						+ " own network namespace: unshare -n sh -c 'ip link set lo up && mvn -o ...'", e);
			}
		}
		Constants.isRun = true;
		hostFixes();
	}

	/** MainAct's tabs start through LocalActivityManager. On that path SDK 35 asks the SDK sandbox,
	 * which Robolectric's ActivityThread cannot answer; with the sandbox flag off it is skipped. */
	static void hostFixes() {
		Class<?> flags = com.android.sdksandbox.flags.FeatureFlags.class;
		org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
				java.lang.reflect.Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags }, (p, m, a) -> false));
	}

	@After
	public void resetApp() {
		Constants.isRun = false;
		// the XMPP loops of this test end before the next test may start its own
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> java.util.Arrays
				.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().equals(XMPPConn.class.getName())))) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		try {
			if (XMPPConn.connection != null) disconnect(XMPPConn.connection);
		} catch (Exception e) {
		}
		XMPPConn.connection = null;
		CurrentUserInfo.setCurrentInfo(null);
		MainAct.context = null;
		try { // the next test's Application opens its own database
			java.lang.reflect.Field helper = DBHelper.class.getDeclaredField("instance");
			helper.setAccessible(true);
			helper.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Smack 3.2.1's writer can miss the wake-up that ends it, and its disconnect then waits for ever
	 * on the socket's reader: after a bounded wait the socket is closed, which frees the reader. */
	protected static void disconnect(XMPPConnection c) {
		Thread t = new Thread(c::disconnect, "disconnect");
		t.setDaemon(true);
		t.start();
		try {
			t.join(5000);
			if (t.isAlive()) ((java.net.Socket) org.robolectric.util.ReflectionHelpers.getField(c, "socket")).close();
		} catch (Exception e) {
		}
	}

	/** A fresh, valid, unregistered mobile number. */
	protected static String newPhone() {
		return "138" + String.format("%08d", phones.incrementAndGet());
	}

	/** Runs the main looper until cond holds, failing after timeoutMs. */
	protected static void waitFor(String what, BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void waitFor(String what, BooleanSupplier cond) {
		waitFor(what, cond, 20000);
	}

	/** Starts the Activity that from last started, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull("no Activity started from " + from.getClass().getSimpleName(), it);
		if (!expected.getName().equals(it.getComponent().getClassName()))
			fail("expected " + expected.getSimpleName() + " but got " + it.getComponent().getClassName());
		return (T) Robolectric.buildActivity(expected, it).setup().get();
	}

	/** Waits for from to start an Activity of the given class, then starts it. */
	protected static <T extends Activity> T awaitNext(Activity from, Class<T> expected) {
		Intent[] seen = new Intent[1];
		waitFor(expected.getSimpleName(), () -> (seen[0] = shadowOf(from).peekNextStartedActivity()) != null
				&& expected.getName().equals(seen[0].getComponent().getClassName()), 30000);
		return next(from, expected);
	}

	/** A POST to the server's page, as the app's HTTP layer sends it. */
	protected static com.alibaba.fastjson.JSONObject post(String page, Object... keyValues) {
		com.alibaba.fastjson.JSONObject q = new com.alibaba.fastjson.JSONObject(true);
		for (int i = 0; i < keyValues.length; i += 2)
			q.put((String) keyValues[i], keyValues[i + 1]);
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Constants.ADDRESS + page).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(q.toJSONString().getBytes("UTF-8"));
			return com.alibaba.fastjson.JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers another person through the server's pages, as another phone would; returns the password. */
	protected static String registerOther(String name, String phone, String sex) {
		assertEquals("0", post("code.htm", "action", "code", "phone", phone, "type", "1").getString("resultCode"));
		String code = server.lastSmsCode(phone);
		assertEquals("0", post("code.htm", "action", "check", "phone", phone, "type", "1", "code", code).getString("resultCode"));
		assertEquals("0", post("account.htm", "action", "reg", "name", name, "phone", phone, "sex", sex,
				"theme", "1".equals(sex) ? "1" : "2", "pass", code, "sign", "", "devicetoken", "", "version", Constants.version).getString("resultCode"));
		return ApplicationUtil.encrypt(code);
	}

	/** Another person's phone: a plain Smack client logged in to the server, keeping what it receives. */
	protected static class OtherPhone {
		public final XMPPConnection conn;
		public final java.util.List<org.jivesoftware.smack.packet.Message> inbox = new java.util.concurrent.CopyOnWriteArrayList<>();

		public OtherPhone(String phone, String pass) throws XMPPException {
			conn = new XMPPConnection(new ConnectionConfiguration("im.example", 5222));
			conn.connect();
			conn.addPacketListener(p -> inbox.add((org.jivesoftware.smack.packet.Message) p),
					new org.jivesoftware.smack.filter.PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
			conn.login(phone, pass);
		}

		/** Waits for a received body of that JSON type and returns it. */
		public com.alibaba.fastjson.JSONObject await(String type) {
			com.alibaba.fastjson.JSONObject[] found = new com.alibaba.fastjson.JSONObject[1];
			waitFor(type + " at the other phone", () -> {
				for (org.jivesoftware.smack.packet.Message m : inbox) {
					com.alibaba.fastjson.JSONObject b = com.alibaba.fastjson.JSON.parseObject(m.getBody());
					if (type.equals(b.getString("type"))) return (found[0] = b) != null;
				}
				return false;
			});
			return found[0];
		}

		public void send(String toPhone, String body) {
			org.jivesoftware.smack.packet.Message m = new org.jivesoftware.smack.packet.Message(toPhone + "@messaging.example",
					org.jivesoftware.smack.packet.Message.Type.chat);
			m.setBody(body);
			conn.sendPacket(m);
		}

		public void close() {
			disconnect(conn);
		}
	}

	/** Saves a login on this phone as the app does after logging in, with no password set. */
	protected static void saveLogin(String phone, String pass) {
		RuntimeEnvironment.getApplication().getSharedPreferences("userLoginInfo", android.content.Context.MODE_PRIVATE).edit()
				.putString("phone", phone).putString("pass", pass).commit();
		CurrentUserInfo user = CurrentUserInfo.getUserInfo();
		user.setPhoneNum(phone);
		user.setImplicity_pass(pass);
		user.setPassword("no");
		user.setLastLoginTime("1");
		DBManager.getInstance().addUser(user);
	}

	/** A registered user whose login is saved on this phone: the launcher logs in by itself and opens MainAct. */
	protected static MainAct loggedIn(String name, String phone, String sex) {
		return logIn(phone, registerOther(name, phone, sex));
	}

	/** An account registered beforehand (pass from registerOther) whose login is saved on this phone. */
	protected static MainAct logIn(String phone, String pass) {
		saveLogin(phone, pass);
		SplashLaunchAct splash = Robolectric.buildActivity(SplashLaunchAct.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		return awaitNext(splash, MainAct.class);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Whether a progress dialog is still shown. */
	protected static boolean busy() {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing());
	}

	/** All text shown in the latest dialog. */
	protected static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || d.getWindow() == null) return "";
		return texts(d.getWindow().getDecorView());
	}

	/** All text under v, a line each. */
	protected static String texts(android.view.View v) {
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
			sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	protected static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Tab i of MainAct: the tabs are the Activities of its LocalActivityManager. */
	protected static Activity tab(MainAct main, int i) {
		return main.getLocalActivityManager().getActivity("tab" + i);
	}

	/** Clicks the positive button of the latest alert dialog. */
	protected static void confirm() {
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
