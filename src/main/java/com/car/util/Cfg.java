/*
 * Static helpers over the private SharedPreferences file car_cfg. Each call fetches the
 * preferences again from the given context, so no state is held here.
 */
package com.car.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in one SharedPreferences file.
 */
public class Cfg {

	private static final String NAME = "car_cfg";

	private static SharedPreferences sp(Context ctx) {
		return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Opens the settings file; every other method also opens it on its own.
	 */
	public static void init(Context ctx) {
		sp(ctx);
	}

	public static void saveStr(Context ctx, String key, String value) {
		// commit writes on the calling thread before returning; its success result is dropped.
		sp(ctx).edit().putString(key, value).commit();
	}

	public static String loadStr(Context ctx, String key, String def) {
		// def comes back only when the key is absent.
		return sp(ctx).getString(key, def);
	}

	public static void saveBool(Context ctx, String key, boolean value) {
		sp(ctx).edit().putBoolean(key, value).commit();
	}

	/**
	 * false when the key was never saved.
	 */
	public static boolean loadBool(Context ctx, String key) {
		return sp(ctx).getBoolean(key, false);
	}
}
