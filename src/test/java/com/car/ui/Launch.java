/*
 * Runs the app from its launcher intent, the way Android starts it. The package's launch intent
 * names the home activity class, which is then opened with that same intent. The test waits until
 * Ui.shown for the screen is non-empty and gives background threads half a second more. It then
 * prints the activity's simple name and what the screen shows.
 */
package com.car.ui;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app as Android would, from its launcher intent, against the server
 * stand-in, and prints what the home screen shows. Run with
 * mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity home = Ui.open(cls, intent);
		Ui.until(() -> !Ui.shown(home).isEmpty());
		Thread.sleep(500);
		Ui.until(() -> true);
		System.out.println("Home screen (" + cls.getSimpleName() + "): " + Ui.shown(home));
	}
}
