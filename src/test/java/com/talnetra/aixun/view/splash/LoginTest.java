/*
 * Drives the login screens under Robolectric against a running server, then checks both the screen
 * the app ends on and the server's view of the session. Accounts are made on the server first, and
 * typeLogin then walks the welcome and login screens. The XMPP online state is polled because the
 * session comes up after the main screen opens. Two tests leave a locally stored password of
 * "yes", the same record StartTest saves to make a start go to the welcome screen.
 */
package com.talnetra.aixun.view.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.KeyEvent;

import com.talnetra.aixun.AppTest;
import com.talnetra.aixun.R;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.view.main.MainAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

/** Logging in and out: by password, by another phone taking over the account, from the setup tab, and leaving the app. */
public class LoginTest extends AppTest {

	/** A registered user who has set a password of their own (account.htm update sign). */
	private static void registerWithPassword(String phone, String password) {
		// registerOther returns the account's current pass, which update needs in order to
		// authenticate. sign then replaces that pass; a sign shorter than four characters would
		// get a nonzero resultCode and fail this assert.
		String pass = registerOther("小明", phone, "1");
		assertEquals("0", post("account.htm", "action", "update", "phone", phone, "pass", pass, "sign", password).getString("resultCode"));
	}

	/** Welcome → 登录, the phone and password typed, 登录 pressed. */
	private static UserLoginAct typeLogin(String phone, String password) {
		WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
		click(welcome, R.id.welcome_btn_login);
		UserLoginAct login = next(welcome, UserLoginAct.class);
		type(login, R.id.user_login_input_phone, phone);
		type(login, R.id.user_login_input_password, password);
		// Returns without waiting, so each caller chooses between reading a dialog at once and
		// using awaitNext or waitFor for the server's answer.
		click(login, R.id.splash_login_btn_login);
		return login;
	}

	@Test
	public void logsInWithPhoneAndPassword() {
		String phone = newPhone();
		registerWithPassword(phone, "abcd1234");
		awaitNext(typeLogin(phone, "abcd1234"), MainAct.class);
		waitFor("the XMPP session", () -> server.xmpp().isOnline(phone), 30000);
	}

	@Test
	public void loginMistakesAreShown() {
		String phone = newPhone();
		registerWithPassword(phone, "abcd1234");
		UserLoginAct login = typeLogin(phone, "");
		// The empty-password check is made in the app before any request, so the dialog is read at
		// once, unlike the two server answers below, which need waitFor.
		assertTrue(dialogText().contains("请填写完整的手机号码和密码"));
		type(login, R.id.user_login_input_password, "abcd9999");
		click(login, R.id.splash_login_btn_login);
		waitFor("the wrong-password tip", () -> dialogText().contains("用户密码错误"));
		// A fresh number has no account, so the login answer is the unknown-phone code and not the
		// wrong-password one.
		type(login, R.id.user_login_input_phone, newPhone());
		click(login, R.id.splash_login_btn_login);
		waitFor("the unregister dialog", () -> dialogText().contains("该手机号尚未注册，请先选择喜欢的TA后注册"));
	}

	@Test
	public void loginOnAnotherPhoneEndsThisSession() throws Exception {
		String phone = newPhone();
		MainAct main = loggedIn("小明", phone, "1");
		waitFor("the XMPP session", () -> server.xmpp().isOnline(phone), 30000);
		// Built from the server's stored pass for the same phone, so the server sees a second
		// login on this account; it is closed in finally so a failed wait does not leave it
		// connected.
		OtherPhone other = new OtherPhone(phone, server.account(phone).get("pass"));
		try {
			waitFor("the logged-in-elsewhere dialog", () -> dialogText().contains("账号已在其他手机登录"));
			confirm();
			next(main, WelcomeAct.class);
			assertEquals("yes", DBManager.getInstance().loadEndUser(phone).get(0).getPassword());
		} finally {
			other.close();
		}
	}

	@Test
	public void logsOutFromSetup() {
		String phone = newPhone();
		registerWithPassword(phone, "abcd1234");
		MainAct main = awaitNext(typeLogin(phone, "abcd1234"), MainAct.class);
		waitFor("the XMPP session", () -> server.xmpp().isOnline(phone), 30000);
		click(main, R.id.channel4);
		// channel4 opens the fourth tab, which tab reaches by the zero-based index 3.
		click(tab(main, 3), R.id.setup_home_btn_logout);
		confirm();
		next(main, WelcomeAct.class);
		assertEquals("yes", DBManager.getInstance().loadEndUser(phone).get(0).getPassword());
		// The XMPP session ends after the welcome screen shows, so it is polled rather than
		// checked once.
		waitFor("the XMPP session to end", () -> !server.xmpp().isOnline(phone));
	}

	@Test
	public void backTwiceOnWelcomeExits() {
		WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
		// One ACTION_DOWN event is reused for both presses: the first only shows the toast and
		// keeps the activity, and the second finishes it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		welcome.dispatchKeyEvent(back);
		assertEquals("再次按返回键退出软件", toast());
		assertFalse(welcome.isFinishing());
		welcome.dispatchKeyEvent(back);
		assertTrue(welcome.isFinishing());
		// ApplicationGlobalInfo.exit ends the process; Robolectric's Process only records it
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
