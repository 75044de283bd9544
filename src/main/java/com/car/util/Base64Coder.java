/*
 * Thin wrapper over android.util.Base64; with DEFAULT flags the output also ends in a newline.
 */
package com.car.util;

import android.util.Base64;

public class Base64Coder {

	/**
	 * Base64 text of data, broken into lines.
	 */
	public static String encodeLines(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
