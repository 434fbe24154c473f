/*
 * Starts the launcher under three stored states and checks where each leads: nothing saved, a
 * saved record whose password is "yes", and a full login. Before awaitNext, launch advances the
 * main looper by two seconds so the splash's delayed work runs.
 */
package com.talnetra.aixun.view.splash;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import static org.junit.Assert.assertNotNull;

import com.talnetra.aixun.AppTest;
import com.talnetra.aixun.R;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.view.hiddenlove.HloveHomePageAct;
import com.talnetra.aixun.view.main.MainAct;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Starting: the host starts the Application, then the launcher. */
public class StartTest extends AppTest {

	private SplashLaunchAct launch() {
		SplashLaunchAct splash = Robolectric.buildActivity(SplashLaunchAct.class).setup().get();
		// Advances the main looper's clock, so work posted with a delay of up to two seconds runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return splash;
	}

	@Test
	public void withNoSavedUserGoesToHiddenLove() {
		awaitNext(launch(), HloveHomePageAct.class);
	}

	@Test
	public void withSavedPasswordGoesToWelcome() {
		CurrentUserInfo user = CurrentUserInfo.getUserInfo();
		user.setPhoneNum(newPhone());
		// "yes" is the value the logout tests in LoginTest leave behind; with it the launcher
		// sends the user to the welcome screen instead of logging in.
		user.setPassword("yes");
		user.setLastLoginTime("1");
		DBManager.getInstance().addUser(user);
		awaitNext(launch(), WelcomeAct.class);
	}

	@Test
	public void withSavedLoginLogsInByItself() {
		String phone = newPhone();
		MainAct main = loggedIn("小明", phone, "1");
		int[] channels = { R.id.channel1, R.id.channel2, R.id.channel3, R.id.channel4 };
		int[] bodies = { R.id.chat_home_layout_myMail, R.id.welcome_btn_address_list, R.id.MyLetterListView01, R.id.setup_home_btn_logout };
		// channels and bodies pair up by index: after each channel is clicked, the tab at the same
		// index must hold that tab's body view, and failures name the tab counting from 1.
		for (int i = 0; i < 4; i++) {
			click(main, channels[i]);
			assertNotNull("tab " + (i + 1), tab(main, i).findViewById(bodies[i]));
		}
		waitFor("the XMPP session", () -> server.xmpp().isOnline(phone), 30000);
	}
}
