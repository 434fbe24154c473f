/*
 * Walks registration from the welcome screen through the like list, the sign-up form and the SMS
 * code screen, then checks the account and relations the server stored. The SMS code reaches the
 * app as a phone would receive it. Its text is taken from the server's outbox, wrapped by smsPdu
 * into a raw PDU and broadcast as SMS_RECEIVED, so the app's own SMS reading fills in the code.
 * The other tests cover a missing name, an already registered phone, and a like list the server
 * refuses after the account is made.
 */
package com.talnetra.aixun.view.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.talnetra.aixun.AppTest;
import com.talnetra.aixun.R;
import com.talnetra.aixun.view.hiddenlove.HloveHomePageAct;
import com.talnetra.aixun.view.hiddenlove.MyHLoverAct;
import com.talnetra.aixun.view.main.MainAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Registering: pick the people I like, then name, phone and sex, then the SMS code. */
public class RegisterTest extends AppTest {

	/** Submits the likes, then signs up as 小明 with that phone; the SMS code is sent next. */
	private static RegisterAct signUp(MyHLoverAct likes, String me) {
		click(likes, R.id.my_hlove_btn_submit);
		RegisterAct reg = next(likes, RegisterAct.class);
		type(reg, R.id.splash_register_name, "小明");
		type(reg, R.id.splash_register_phone, me);
		click(reg, R.id.radioGroup_reg_male);
		click(reg, R.id.splash_reg_btn_next);
		return reg;
	}

	@Test
	public void registersWithTheLikesAndTheSmsCode() throws Exception {
		String me = newPhone(), known = newPhone(), unknown = newPhone();
		// known has an account before me signs up, so liking it gives state "1" and a 2_1 notice
		// to it, while unknown has no account and stays at "0"; the asserts at the end check
		// exactly these.
		String knownPass = registerOther("小红", known, "0");
		WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
		click(welcome, R.id.welcome_btn_reg);
		HloveHomePageAct home = next(welcome, HloveHomePageAct.class);
		click(home, R.id.welcome_btn_address_list2);
		MyHLoverAct likes = next(home, MyHLoverAct.class);
		type(likes, R.id.hlove_et_name1, "小红");
		type(likes, R.id.hlove_et_phone1, known);
		type(likes, R.id.hlove_et_name2, "小兰");
		type(likes, R.id.hlove_et_phone2, unknown);
		RegisterAct reg = signUp(likes, me);
		awaitNext(reg, BindPhoneAct.class);

		// Keeps the last SMS sent to me, which carries the current code; if none was sent, text
		// stays null and smsPdu fails on it.
		String text = null;
		for (String[] sms : server.smsOutbox())
			if (sms[0].equals(me))
				text = sms[1];
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { smsPdu("106902299010", text) }));
		waitFor("the registration", () -> dialogText().contains("注册成功"), 30000);
		// The success dialog's positive button is pressed directly, and the main looper is then
		// idled so the work the click posts runs before MainAct is expected.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		next(reg, MainAct.class);

		assertEquals("小明", server.account(me).get("name"));
		assertEquals("1", server.friendState(me, known));
		assertEquals("0", server.friendState(me, unknown));
		// known logs in with its own pass and awaits the 2_1 notice queued when me liked it; its
		// from field must be me.
		OtherPhone other = new OtherPhone(known, knownPass);
		try {
			assertEquals(me, other.await("2_1").getString("from"));
		} finally {
			other.close();
		}
	}

	@Test
	public void registerMistakesAreShown() {
		String taken = newPhone();
		registerOther("小红", taken, "0");
		RegisterAct reg = Robolectric.buildActivity(RegisterAct.class).setup().get();
		type(reg, R.id.splash_register_phone, taken);
		click(reg, R.id.radioGroup_reg_female);
		click(reg, R.id.splash_reg_btn_next);
		// The missing name is caught in the app and shown as a toast before any request is made.
		assertEquals("请输入姓名", toast());
		type(reg, R.id.splash_register_name, "小兰");
		click(reg, R.id.splash_reg_btn_next);
		// Once a name is given, the phone is checked against the server, which already holds an
		// account for taken.
		waitFor("the registered-phone dialog", () -> dialogText().contains("该手机号码已经注册，请直接登录"));
	}

	/** Liking one's own number: the account is made, the server refuses the like list, the wait ends. */
	@Test
	public void refusedLikesEndTheWait() {
		String me = newPhone();
		MyHLoverAct likes = Robolectric.buildActivity(MyHLoverAct.class).setup().get();
		type(likes, R.id.hlove_et_name1, "我");
		// The like names me's own number, and the server's friend-add step refuses it with code 12
		// only after the account exists.
		type(likes, R.id.hlove_et_phone1, me);
		RegisterAct reg = signUp(likes, me);
		BindPhoneAct bind = awaitNext(reg, BindPhoneAct.class);
		// lastSmsCode reads the four digits at characters 7 to 10 of the last SMS sent to me.
		type(bind, R.id.bind_phone_et_authcode, server.lastSmsCode(me));
		click(bind, R.id.splash_bind_phone_btn_finish);
		waitFor("the refusal", () -> dialogText().contains("不能添加自己"), 30000);
		// The busy state shown while waiting must be cleared by the refusal and not left on.
		assertFalse(busy());
	}

	/** An SMS as the phone's radio delivers it (3GPP SMS-DELIVER, UCS-2 text). */
	private static byte[] smsPdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		// The address length counts digits, not bytes: 12 for 106902299010.
		pdu.write(from.length());
		// 0x81 marks the number as unknown type in the ISDN numbering plan.
		pdu.write(0x81);
		// Digits are packed two per byte, low nibble first, and an odd count is padded with F. For
		// 106902299010 the pairs 10, 69, 02, 29, 90, 10 become the bytes 0x01, 0x96, 0x20, 0x92,
		// 0x09, 0x01.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(0); // protocol
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] { 0x42, 0x21, 0x71, 0x31, 0x52, 0x40, 0x00 }); // time stamp
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// With UCS-2 the length byte counts octets, two per character; write keeps only the low
		// eight bits, so the body must stay under 256 bytes.
		pdu.write(body.length);
		pdu.writeBytes(body);
		return pdu.toByteArray();
	}
}
