// Stand-in for the update SDK (no real SDK here). There is no update server: update() reports
// status 1 (no update) on the main looper to the listener set by the time it runs.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static volatile UmengUpdateListener listener;

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener l = listener;
				if (l != null) {
					l.onUpdateReturned(1, null);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	// Never reached here: status 0 (update found) is never reported.
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
