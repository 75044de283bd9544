package com.car.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.server.QaServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Test helpers: the server stand-in, waiting on the paused main looper, starting screens and
 * reading what they show.
 */
public class Ui {
	static QaServer server() {
		return QaServer.startOnce();
	}

	/** Runs the main looper until the condition holds (the app's loads run on worker threads). */
	static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		server();
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The texts of the shown TextViews (buttons included), joined by '|'. */
	static String shown(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
