/*
 * Exercises the settings tab and the screens opened from it: profile fields and photo, privacy
 * lists, general switches and quiet hours, feedback, referrer, the about, FAQ and agreement pages,
 * clearing chats, and the guide. setupTab switches to the fourth tab, and open clicks a view and
 * returns the activity it started. edit saves one profile field and returns the MyBasicInfoAct
 * shown next, while like makes one account friends with another through firend.htm. Tests that
 * point ConnectionConfig elsewhere restore Constants.ADDRESS at their end.
 */
package com.talnetra.aixun.view.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnetra.aixun.AppTest;
import com.talnetra.aixun.R;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserChatModel;
import com.talnetra.aixun.net.connection.ConnectionConfig;
import com.talnetra.aixun.view.hiddenlove.HloveHomePageAct;
import com.talnetra.aixun.view.hiddenlove.YinDaoActivity;
import com.talnetra.aixun.view.mail.FAQWebView;
import com.talnetra.aixun.view.main.MainAct;
import com.talnetra.aixun.view.splash.RegisterAct;
import com.talnetra.aixun.view.splash.serviceAgreementWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Map;

/** The settings tab (SetupHomePageAct) and the screens it opens, against the stand-in server. */
public class SettingsTest extends AppTest {

	/**
	 * channel4 shows tab index 3, which is cast to SetupHomePageAct.
	 */
	private static SetupHomePageAct setupTab(MainAct main) {
		click(main, R.id.channel4);
		return (SetupHomePageAct) tab(main, 3);
	}

	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		click(from, id);
		return next(from, cls);
	}

	/** The message of the latest tip dialog (its first line; the button follows). */
	private static String tip() {
		// Splitting on newlines keeps the message and drops the button text.
		return dialogText().split("\n")[0];
	}

	/**
	 * Posts action "adds" with a one-element JSON array of name and phone, and expects resultCode
	 * "0". The privacy test then changes that friendship's state.
	 */
	private static void like(String me, String name, String phone) {
		JSONArray fs = new JSONArray();
		fs.add(new JSONObject().fluentPut("name", name).fluentPut("phone", phone));
		assertEquals("0", post("firend.htm", "action", "adds", "phone", me, "firends", fs).getString("resultCode"));
	}

	/** Opens a row of MyBasicInfoAct, enters the value (null: female), saves; returns the profile shown next. */
	private static MyBasicInfoAct edit(MyBasicInfoAct info, int row, String value) {
		// A null value clicks the female option instead of typing into the input.
		EditInfoAct edit = open(info, row, EditInfoAct.class);
		if (value == null)
			click(edit, R.id.radioGroup_update_userinfo_female);
		else
			type(edit, R.id.setup_edit_info_input, value);
		click(edit, R.id.setup_edit_info_btn_save);
		// Saving opens a new MyBasicInfoAct, so callers carry on with the returned one.
		MyBasicInfoAct shown = awaitNext(edit, MyBasicInfoAct.class);
		assertEquals("设置成功", tip());
		return shown;
	}

	@Test
	public void myDetailsAreSavedAndShown() {
		String phone = newPhone();
		MyBasicInfoAct info = open(setupTab(loggedIn("小明", phone, "1")), R.id.setup_home_layout_myBasicInfo, MyBasicInfoAct.class);
		// V_THEME_ID follows the saved sex: it is V_THEME_ID_M before the sex edit and
		// V_THEME_ID_W after choosing female.
		assertEquals(Constants.V_THEME_ID_M, Constants.V_THEME_ID);
		info = edit(info, R.id.setup_my_info_layout_name, "大明");
		info = edit(info, R.id.setup_my_info_layout_area, "北京");
		info = edit(info, R.id.setup_my_info_layout_qianming, "今天天气很好");
		info = edit(info, R.id.setup_my_info_layout_sex, null);
		Map<String, String> a = server.account(phone);
		// The server stores female as "0", while the screen shows "女".
		assertArrayEquals(new String[] { "大明", "北京", "今天天气很好", "0" },
				new String[] { a.get("name"), a.get("region"), a.get("mood"), a.get("sex") });
		assertArrayEquals(new String[] { "大明", "北京", "今天天气很好", "女" },
				new String[] { text(info, R.id.setup_my_info_name), text(info, R.id.setup_my_info_area),
						text(info, R.id.setup_my_info_qianming), text(info, R.id.setup_my_info_sex) });
		assertEquals(Constants.V_THEME_ID_W, Constants.V_THEME_ID);

		// Saving an empty value is refused with a tip, and the server's region stays "北京".
		EditInfoAct empty = open(info, R.id.setup_my_info_layout_area, EditInfoAct.class);
		type(empty, R.id.setup_edit_info_input, "");
		click(empty, R.id.setup_edit_info_btn_save);
		assertEquals("提交内容不能为空", tip());
		assertEquals("北京", server.account(phone).get("region"));
		ConnectionConfig.useSpecialAdd("http://messenger.example:1/"); // the network is lost: the value is not taken
		type(empty, R.id.setup_edit_info_input, "上海");
		click(empty, R.id.setup_edit_info_btn_save);
		waitFor("the network tip", () -> tip().startsWith("无法连接网络"));
		// After the failed save, the in-memory user still holds the old region.
		assertEquals("北京", CurrentUserInfo.getUserInfo().getRegion());
		ConnectionConfig.useSpecialAdd(Constants.ADDRESS);
	}

	@Test
	public void myPhotoIsCroppedUploadedAndShown() {
		// Marks external storage as mounted so the photo flow goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String phone = newPhone();
		MyBasicInfoAct info = open(setupTab(loggedIn("小明", phone, "1")), R.id.setup_home_layout_myBasicInfo, MyBasicInfoAct.class);
		click(info, R.id.setup_myinfo_layout_userimage);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 手机相册
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Returns a gallery content URI as the pick result. The screen answers by starting the
		// crop action.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop result is a red 320x320 bitmap passed back under the extra "data".
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED); // the default head is blue
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor("上传头像成功", () -> "上传头像成功".equals(tip()));

		// The photo URL the server stored must match the icon held in CurrentUserInfo.
		String url = server.account(phone).get("photo");
		assertEquals(url, CurrentUserInfo.getUserInfo().getIcon());
		ImageView icon = info.findViewById(R.id.setup_my_info_usericon);
		// Waits until the icon is a bitmap whose pixel (1,1) has red above 200 and blue below 60,
		// which is the red upload and not the blue default.
		waitFor("the photo from " + url, () -> icon.getDrawable() instanceof BitmapDrawable
				&& Color.red(((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1)) > 200
				&& Color.blue(((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1)) < 60);
	}

	/** The system ends the process while the camera is in front; the photo it took still goes to crop. */
	@Test
	public void cameraPhotoOutlivesTheProcess() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MyBasicInfoAct> before = Robolectric.buildActivity(MyBasicInfoAct.class).setup();
		click(before.get(), R.id.setup_myinfo_layout_userimage);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 手机拍照
		IntentForResult capture = shadowOf(before.get()).getNextStartedActivityForResult();
		// Pausing, saving into the Bundle and stopping copy what a real process death keeps. With
		// the static cleared below, the camera's output location can only come back from this
		// Bundle.
		Bundle saved = new Bundle();
		before.pause().saveInstanceState(saved).stop();
		MyBasicInfoAct.mCurrentPhotoFile = null; // as in a new process
		MyBasicInfoAct after = Robolectric.buildActivity(MyBasicInfoAct.class).setup(saved).get();
		// Camera results come back with no data intent, since the photo is written to the
		// EXTRA_OUTPUT location.
		shadowOf(after).receiveResult(capture.intent, Activity.RESULT_OK, null);
		// The crop request must be started on the same URI the camera was told to write to.
		assertEquals(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				shadowOf(after).getNextStartedActivityForResult().intent.getData());
	}

	/** Restores the only friend of a privacy list (row), then finds the list empty. */
	private static void restore(SetupHomePageAct home, int row, String name) {
		// Goes from the privacy screen to the list behind row and expects exactly one entry named
		// name. Tapping the entry opens that friend's info, where the button restores them and
		// returns to PrivacySetupAct. Reopening the list must then show it empty.
		ResumeHiddenAndBlackActivity list = open(open(home, R.id.setup_home_layout_privacySetup, PrivacySetupAct.class),
				row, ResumeHiddenAndBlackActivity.class);
		ListView lv = list.findViewById(R.id.resume_hid_and_black_listview);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(name, ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.hid_and_black_listview_item_name))
				.getText().toString());
		// The shadow's performItemClick taps row 0 through the list's item-click listener.
		shadowOf(lv).performItemClick(0);
		ResumeFriendInfoActivity friend = next(list, ResumeFriendInfoActivity.class);
		assertEquals(name, text(friend, R.id.resume_friend_info_name));
		click(friend, R.id.resume_friend_info_btn);
		PrivacySetupAct back = awaitNext(friend, PrivacySetupAct.class);
		list = open(back, row, ResumeHiddenAndBlackActivity.class);
		assertEquals(0, ((ListView) list.findViewById(R.id.resume_hid_and_black_listview)).getAdapter().getCount());
	}

	@Test
	public void privacyRestoresHiddenAndBlockedFriends() {
		String me = newPhone(), hidden = newPhone(), blocked = newPhone();
		String pass = registerOther("小明", me, "1");
		registerOther("小红", hidden, "0");
		registerOther("小兰", blocked, "0");
		like(me, "小红", hidden);
		like(me, "小兰", blocked);
		// State "3" puts 小红 on the list behind setup_privacy_layout_myfriend, and state "4" puts
		// 小兰 on the blacklist. Restoring sets each back to "2".
		post("firend.htm", "action", "fupdate", "phone", me, "firend_phone", hidden, "firend_state", "3");
		post("firend.htm", "action", "fupdate", "phone", me, "firend_phone", blocked, "firend_state", "4");
		// Logs in with the pass that registerOther returned.
		SetupHomePageAct home = setupTab(logIn(me, pass));
		restore(home, R.id.setup_privacy_layout_myfriend, "小红");
		assertEquals("2", server.friendState(me, hidden));
		restore(home, R.id.setup_privacy_layout_myblacklist, "小兰");
		assertEquals("2", server.friendState(me, blocked));
	}

	@Test
	public void generalSwitchesStayAsSet() {
		String phone = newPhone();
		SetupHomePageAct home = setupTab(loggedIn("小明", phone, "1"));
		CommonSetupAct common = open(home, R.id.setup_home_layout_commonSetup, CommonSetupAct.class);
		int[] boxes = { R.id.setup_common_msg, R.id.setup_common_sound, R.id.setup_common_shake };
		// All three boxes start checked, and each click turns one off.
		for (int id : boxes) {
			assertTrue(((CheckBox) common.findViewById(id)).isChecked());
			click(common, id);
		}
		// Only message and sound are checked on the server. Shake is checked only through the
		// reopened screen.
		waitFor("message and sound off on the server", () -> "0".equals(server.account(phone).get("message"))
				&& "0".equals(server.account(phone).get("sound")));
		click(common, R.id.welcome_btn_back);
		assertTrue(common.isFinishing());
		// A freshly opened screen must show every box unchecked, so the choices were saved.
		common = open(home, R.id.setup_home_layout_commonSetup, CommonSetupAct.class);
		for (int id : boxes)
			assertFalse(((CheckBox) common.findViewById(id)).isChecked());
	}

	@Test
	public void doNotDisturbPeriodIsSavedAndShown() {
		String phone = newPhone();
		SetupHomePageAct home = setupTab(loggedIn("小明", phone, "1"));
		CommonSetupAct common = open(home, R.id.setup_home_layout_commonSetup, CommonSetupAct.class);
		// The quiet-hours line reads "关闭" while the period is off.
		assertEquals("关闭", text(common, R.id.setup_common_dot_time_info).trim());
		SetupDotTimeActivity dot = open(common, R.id.setup_common_layout_dot_time, SetupDotTimeActivity.class);
		click(dot, R.id.setup_dot_time_isstart);
		TimePicker picker = dot.findViewById(R.id.timePicker);
		picker.setCurrentHour(22);
		picker.setCurrentMinute(7);
		// welcome_btn_login is the save button on this screen, which finishes after saving.
		click(dot, R.id.welcome_btn_login);
		waitFor("设置成功", dot::isFinishing);
		assertEquals("设置成功", toast());
		assertEquals("22,9", server.account(phone).get("disturbTime"));
		common = open(home, R.id.setup_home_layout_commonSetup, CommonSetupAct.class);
		assertEquals("22:00-7:00", text(common, R.id.setup_common_dot_time_info).trim());

		dot = open(common, R.id.setup_common_layout_dot_time, SetupDotTimeActivity.class);
		// A second toggle turns the period off, and the server then stores "0".
		click(dot, R.id.setup_dot_time_isstart);
		click(dot, R.id.welcome_btn_login);
		waitFor("switched off", dot::isFinishing);
		assertEquals("0", server.account(phone).get("disturbTime"));
		assertEquals("关闭", text(open(home, R.id.setup_home_layout_commonSetup, CommonSetupAct.class), R.id.setup_common_dot_time_info).trim());
	}

	@Test
	public void feedbackIsSent() {
		String phone = newPhone();
		FeedBackAct feedback = open(setupTab(loggedIn("小明", phone, "1")), R.id.setup_home_layout_feedback, FeedBackAct.class);
		// An empty submit is refused with a tip, and the screen stays open.
		click(feedback, R.id.welcome_btn_login);
		assertEquals("提交内容不能为空", tip());
		type(feedback, R.id.setup_feedback_input, "很好用abc");
		assertEquals("391", text(feedback, R.id.num_textview));
		click(feedback, R.id.welcome_btn_login);
		waitFor("the thanks", () -> "意见反馈提交成功，感谢你的支持！".equals(tip()));
		assertTrue(feedback.isFinishing());
		// The server keeps each feedback as phone, name and text, and the test looks for this
		// phone's entry.
		assertTrue(server.feedbacks().stream().anyMatch(f -> f[0].equals(phone) && f[1].equals("小明") && f[2].equals("很好用abc")));
	}

	/**
	 * A number without a referrer phone is refused by a toast. With both filled in, the referrer
	 * is saved and the form closes. A second submit with another number gets the tip "已填写推荐人", and
	 * the server keeps the first pair.
	 */
	@Test
	public void referrerIsSavedOnce() {
		String phone = newPhone(), referrer = newPhone();
		registerOther("老王", referrer, "1");
		SetupHomePageAct home = setupTab(loggedIn("小明", phone, "1"));
		ReferrerActivity form = open(home, R.id.setup_home_layout_referrer, ReferrerActivity.class);
		type(form, R.id.referrer_num_et, "2013001");
		click(form, R.id.referrer_btn_tijiao);
		assertEquals("请输入推荐人手机号", toast());
		type(form, R.id.referrer_phone_et, referrer);
		click(form, R.id.referrer_btn_tijiao);
		waitFor("提交成功", form::isFinishing);
		assertEquals("提交成功", toast());
		assertArrayEquals(new String[] { referrer, "2013001" }, server.referrer(phone));

		form = open(home, R.id.setup_home_layout_referrer, ReferrerActivity.class);
		type(form, R.id.referrer_phone_et, referrer);
		type(form, R.id.referrer_num_et, "2013002");
		click(form, R.id.referrer_btn_tijiao);
		waitFor("已填写推荐人", () -> "已填写推荐人".equals(tip()));
		assertArrayEquals(new String[] { referrer, "2013001" }, server.referrer(phone));
	}

	@Test
	public void aboutFaqAndAgreementShowTheirText() throws Exception {
		SetupHomePageAct home = setupTab(loggedIn("小明", newPhone(), "1"));
		// texts gathers the text under the decor view, so the check does not depend on which view
		// holds the phrase.
		assertTrue(texts(open(home, R.id.setup_home_layout_aboutus, AboutUsAct.class).getWindow().getDecorView())
				.contains("爱讯是一款"));
		assertTrue(texts(open(home, R.id.setup_home_layout_FAQ, FAQWebView.class).getWindow().getDecorView())
				.contains("问：什么是我喜欢谁？"));
		// The agreement link is on RegisterAct, so that screen is started directly.
		RegisterAct register = Robolectric.buildActivity(RegisterAct.class).setup().get();
		serviceAgreementWebView agreement = open(register, R.id.service_textview, serviceAgreementWebView.class);
		String url = shadowOf((android.webkit.WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/registerDetail.html", url);
		// Reads the asset the WebView loaded and checks it holds the agreement title.
		assertTrue(new String(agreement.getAssets().open("registerDetail.html").readAllBytes(), "UTF-8").contains("爱讯服务协议"));
	}

	@Test
	public void clearingChatRecordsEmptiesThem() {
		String me = newPhone(), friend = newPhone();
		String pass = registerOther("小明", me, "1");
		registerOther("小红", friend, "0");
		like(me, "小红", friend);
		MainAct main = logIn(me, pass);
		UserChatModel chat = new UserChatModel();
		chat.setOwner(me);
		chat.setTalker(friend);
		chat.setIsSend("0");
		chat.setCreatTime(String.valueOf(System.currentTimeMillis()));
		chat.setContext("你好");
		chat.setIsRead("0");
		// Inserts a received chat row straight into the database instead of going through the
		// server.
		chat.setType("8_1");
		DBManager.getInstance().addChatRecord(chat);
		// The settings tab is fetched first, so home stays usable while the tabs switch back and
		// forth.
		SetupHomePageAct home = setupTab(main);
		click(main, R.id.channel1);
		// The same list is kept, so the count read after clearing comes from its refreshed
		// adapter.
		ListView chats = tab(main, 0).findViewById(R.id.chat_home_listview);
		assertEquals(1, chats.getAdapter().getCount());

		click(main, R.id.channel4);
		click(home, R.id.setup_home_layout_clean_chat_record);
		// Confirming the dialog clears the records, and the idle lets the toast appear.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("聊天记录已清空", toast());
		assertTrue(DBManager.getInstance().loadOwnerChatRecords(me).isEmpty());
		click(main, R.id.channel1);
		assertEquals(0, chats.getAdapter().getCount());
	}

	@Test
	public void guidePagesToTheEndAndCloses() {
		HloveHomePageAct hlove = Robolectric.buildActivity(HloveHomePageAct.class).setup().get();
		// welcome_btn_back on HloveHomePageAct opens the guide.
		YinDaoActivity guide = open(hlove, R.id.welcome_btn_back, YinDaoActivity.class);
		ViewFlipper pages = guide.findViewById(R.id.guidePagers);
		for (int i = 0; i < 3; i++) { // a tap turns the page; the last page stays
			long t = SystemClock.uptimeMillis();
			// Each tap is a DOWN and an UP at the same point, 50 ms apart.
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		}
		// After three taps the flipper shows its last child.
		assertEquals(pages.getChildCount() - 1, pages.getDisplayedChild());
		ViewGroup last = (ViewGroup) pages.getCurrentView();
		// Clicks every Button on the last page, and the guide must be finishing afterwards.
		for (int i = 0; i < last.getChildCount(); i++)
			if (last.getChildAt(i) instanceof Button)
				last.getChildAt(i).performClick();
		assertTrue(guide.isFinishing());
	}
}
