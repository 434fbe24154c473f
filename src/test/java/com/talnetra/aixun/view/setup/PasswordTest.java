/*
 * Covers password flows. FindPassWordAct logs in by SMS code: it rejects an unregistered number
 * and ignores an SMS that arrives before any code is asked for. A failure after the code check
 * must clear the busy state. A user with no password of their own is asked to set one when logging
 * out, and can then log in with it. Accounts are created through registerOther, and codes are read
 * from server.lastSmsCode.
 */
package com.talnetra.aixun.view.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.talnetra.aixun.AppTest;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.net.connection.ConnectionConfig;
import com.talnetra.aixun.utils.ApplicationUtil;
import com.talnetra.aixun.view.main.MainAct;
import com.talnetra.aixun.view.splash.SMSReceiver;
import com.talnetra.aixun.view.splash.UserLoginAct;
import com.talnetra.aixun.view.splash.WelcomeAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Passwords: logging in by an SMS code when it is forgotten, and setting one's own. */
public class PasswordTest extends AppTest {

	@Test
	public void forgottenPasswordLogsInByTheSmsCode() {
		String phone = newPhone();
		registerOther("小明", phone, "1");
		UserLoginAct login = Robolectric.buildActivity(UserLoginAct.class).setup().get();
		// An unregistered number typed here is what the find screen checks on its first Next,
		// since nothing is typed on that screen before.
		type(login, R.id.user_login_input_phone, newPhone());
		click(login, R.id.splash_login_forget_password_layout);
		FindPassWordAct find = next(login, FindPassWordAct.class);
		Message sms = new Message(); // an SMS before any code was asked for is not taken as one
		sms.obj = "【爱讯】验证码1234，请在页面中输入完成验证。";
		// The message goes to SMSReceiver.handler, and idling the main looper handles it before
		// the field is checked.
		SMSReceiver.handler.sendMessage(sms);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(find, R.id.setup_findpass_input_authcode));
		click(find, R.id.setup_findpass_btn_next);
		waitFor("the unregister dialog", () -> dialogText().contains("该手机号尚未注册，请先选择喜欢的TA后注册"));
		type(find, R.id.setup_findpass_input_phone, phone);
		click(find, R.id.setup_findpass_btn_next);
		// The finish button becomes visible only after the server has accepted the number and sent
		// a code.
		waitFor("the code field", () -> find.findViewById(R.id.setup_findpass_btn_finish).getVisibility() == View.VISIBLE);
		type(find, R.id.setup_findpass_input_authcode, server.lastSmsCode(phone));
		click(find, R.id.setup_findpass_btn_finish);
		awaitNext(find, MainAct.class);
		// Reaching MainAct is not enough; the test also waits up to 30000 ms for the XMPP session.
		waitFor("the XMPP session", () -> server.xmpp().isOnline(phone), 30000);
	}

	/** The code check passes, then the next request finds no server (connectError) or the wrong page (bizFailed). */
	@Test
	public void failureAfterTheCodeCheckEndsTheWait() throws Exception {
		// Each run restores Constants.ADDRESS before returning, so the second run starts on the
		// normal address.
		lostAfterTheCheck("http://messenger.example:1/");
		lostAfterTheCheck("http://messenger.example:8080/gone/");
	}

	/**
	 * Expects ConnectionConfig to point at the normal address when called.
	 */
	private static void lostAfterTheCheck(String root) throws InterruptedException {
		String phone = newPhone();
		registerOther("小明", phone, "1");
		// Starts the find screen directly with the phone extra, which skips the login screen.
		FindPassWordAct find = Robolectric.buildActivity(FindPassWordAct.class, new Intent().putExtra("phone", phone)).setup().get();
		click(find, R.id.setup_findpass_btn_next);
		waitFor("the code field", () -> find.findViewById(R.id.setup_findpass_btn_finish).getVisibility() == View.VISIBLE);
		String code = server.lastSmsCode(phone);
		type(find, R.id.setup_findpass_input_authcode, code);
		find.findViewById(R.id.setup_findpass_btn_finish).performClick(); // its answer waits in the main looper
		// Polls up to 200 times at 50 ms, about 10 s, until the server's pass for the account
		// equals the encrypted code. That shows the check has passed. If it never matches, the
		// loop ends without failing.
		for (int i = 0; i < 200 && !ApplicationUtil.encrypt(code).equals(server.account(phone).get("pass")); i++)
			Thread.sleep(50);
		// The address is switched only now, so only the request after the check fails.
		ConnectionConfig.useSpecialAdd(root);
		waitFor("the network tip", () -> dialogText().contains("无法连接网络"));
		// busy() must be false, so the wait indicator has been cleared after the failure.
		assertFalse(busy());
		ConnectionConfig.useSpecialAdd(Constants.ADDRESS);
	}

	@Test
	public void setPasswordThenLogInWithIt() {
		String phone = newPhone();
		MainAct main = loggedIn("小明", phone, "1");
		click(main, R.id.channel4);
		// no password of my own yet: logging out asks for one first
		click(tab(main, 3), R.id.setup_home_btn_logout);
		// Confirming the dialog leads to the set-password screen; the idle lets that start run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SetPassWordAct set = next(main, SetPassWordAct.class);
		type(set, R.id.setup_setpass_input_password, "abcd1234");
		// The second field differs, so the finish tap shows the mismatch dialog and stays on the
		// screen.
		type(set, R.id.setup_setpass_input_password2, "abcd4321");
		click(set, R.id.setup_setpass_btn_finish);
		assertTrue(dialogText().contains("两次输入的密码必须相同"));
		type(set, R.id.setup_setpass_input_password2, "abcd1234");
		click(set, R.id.setup_setpass_btn_finish);
		// A matching pair saves the password and moves on to WelcomeAct with the success dialog.
		WelcomeAct welcome = awaitNext(set, WelcomeAct.class);
		assertTrue(dialogText().contains("设置成功"));

		click(welcome, R.id.welcome_btn_login);
		UserLoginAct login = next(welcome, UserLoginAct.class);
		type(login, R.id.user_login_input_phone, phone);
		type(login, R.id.user_login_input_password, "abcd1234");
		// Logging in with the new password must reach MainAct.
		click(login, R.id.splash_login_btn_login);
		awaitNext(login, MainAct.class);
	}
}
