/*
 * Helpers for Robolectric UI tests. Each entry point first makes sure the shared QaServer is
 * running and the JVM proxy points at it. Tests then open screens, run the paused main looper
 * until loads from worker threads arrive, and read back what is shown. network and serverDown
 * change JVM-wide static settings: the shadow ConnectivityManager's active network and
 * http.proxyPort. Both stay in effect across tests until they are switched back.
 */
package com.car.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.car.server.QaServer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helpers: the server stand-in, waiting on the paused main looper, starting screens and
 * reading what they show.
 */
public class Ui {
	/** The server stand-in; also lets the screens' 2 s AsyncTasks run beside, not behind, those that earlier tests' screens queued. */
	static QaServer server() {
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// startOnce sets http.proxyPort only on its first call, so a later server() does not undo
		// serverDown(true); only serverDown(false) does.
		return QaServer.startOnce();
	}

	/** The server stand-in's reply to a command given as key, value pairs. */
	static String reply(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		// Pairs are read two at a time. For example, reply("cmd", "timepost", "page", 1) builds
		// {cmd=timepost, page=1}. An odd-length kv throws ArrayIndexOutOfBoundsException, and a
		// key that is not a String throws ClassCastException.
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return server().reply(m);
	}

	/** Runs the main looper until the condition holds (the app's loads run on worker threads). */
	static void until(BooleanSupplier condition) {
		// The deadline is 15 s of wall-clock time. The condition is checked before the deadline
		// after each idle, so a condition that is already true still returns even past it.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idle() runs only what is due now, and results posted by worker threads arrive
			// between passes, so the loop sleeps and tries again.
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

	/**
	 * Holds the network that was active at the first switch-off, so network(true) can restore it.
	 * Before any network(false), network(true) sets null, which means off.
	 */
	private static android.net.NetworkInfo net;

	/** Network on or off, as CheckNetState sees it. */
	static void network(boolean on) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Saved only while a network is active, so two offs in a row keep the original and do not
		// overwrite it with null.
		if (!on && cm.getActiveNetworkInfo() != null)
			net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? net : null);
	}

	private static com.sun.net.httpserver.HttpServer failing;

	/** While down, every request is answered with an HTTP error, so the app's fetches return null. */
	static synchronized void serverDown(boolean down) {
		// The failing listener is created once per JVM on a free port and then reused;
		// synchronized stops two callers from creating two.
		if (failing == null) {
			try {
				failing = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
			failing.createContext("/", x -> {
				x.sendResponseHeaders(500, -1);
				x.close();
			});
			Thread t = new Thread(failing::start);
			t.setDaemon(true);
			t.start();
		}
		System.setProperty("http.proxyPort", String.valueOf(down ? failing.getAddress().getPort() : server().port()));
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Started before setup, so the screen's first requests already reach the server.
		server();
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The load-more footer's text of the screen's list (R.id.listview). */
	static TextView footer(Activity activity) {
		android.widget.ListView l = activity.findViewById(R.id.listview);
		// Treats the adapter's last row as the footer, and asks for that row's view with no view
		// to recycle.
		return (TextView) l.getAdapter().getView(l.getCount() - 1, null, l).findViewById(R.id.footer_text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The latest toast's text, plain or MyToast.showDiglog's custom view; null when none. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		View v = t == null ? null : t.getView();
		// A custom-view toast is read from its R.id.text child; a plain toast has no view, so
		// Robolectric's recorded text is used.
		return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(R.id.text)).getText().toString();
	}

	/** The texts of the shown TextViews (buttons included), joined by '|'. */
	static String shown(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// isShown also requires every ancestor to be visible, so a hidden subtree is skipped
		// whole.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out. Texts are collected depth-first in child order, and the result
		// ends with '|' unless it is empty.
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
