package com.talnetra.aixun;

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
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.net.connection.xmpp.XMPPConn;
import com.talnetra.aixun.view.main.MainAct;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
			server.start();
		}
		Constants.isRun = true;
	}

	@After
	public void resetApp() {
		Constants.isRun = false;
		try {
			if (XMPPConn.connection != null) XMPPConn.connection.disconnect();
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

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** All text shown in the latest dialog. */
	protected static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || d.getWindow() == null) return "";
		StringBuilder sb = new StringBuilder();
		collect(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(android.view.View v, StringBuilder sb) {
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), sb);
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
