/*
 * Holds one precompiled email pattern.
 */
package com.car.util;

import java.util.regex.Pattern;

public class CommonReg {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean matchEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
