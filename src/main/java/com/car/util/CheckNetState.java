/*
 * Reports, through ConnectivityManager, whether the device has an active network that is
 * connected.
 */
package com.car.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetState {

	/**
	 * true when there is an active network and it is connected.
	 */
	public static boolean NetState(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Having no service and having no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
