package com.talnetra.aixun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talnetra.aixun.view.splash.SplashLaunchAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Starts the app as its host would: the Application, then the launcher, against a stand-in server
 * that is already running; prints each screen it opens. Not part of the test suite (see README).
 * With -Daixun.phone and -Daixun.pass, that login is saved first, so the launcher logs in. */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
	@Test
	public void run() throws Exception {
		AppTest.hostFixes();
		String phone = System.getProperty("aixun.phone"), pass = System.getProperty("aixun.pass");
		if (phone != null && pass != null)
			AppTest.saveLogin(phone, pass);
		Activity screen = Robolectric.buildActivity(SplashLaunchAct.class).setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(100);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				System.out.println("screen: " + screen.getClass().getSimpleName());
			}
		}
	}
}
