package com.talnetra.aixun.view.splash;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talnetra.aixun.AppTest;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.view.hiddenlove.HloveHomePageAct;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The start job: the host starts the Application, then the launcher. */
public class StartTest extends AppTest {

	private SplashLaunchAct launch() {
		SplashLaunchAct splash = Robolectric.buildActivity(SplashLaunchAct.class).setup().get();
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
		user.setPassword("yes");
		user.setLastLoginTime("1");
		DBManager.getInstance().addUser(user);
		awaitNext(launch(), WelcomeAct.class);
	}
}
