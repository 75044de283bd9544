/*
 * Shows toasts in the middle of the screen. They come from a string resource or plain text at
 * short or long duration, or as a custom view with an image and text at short duration.
 */
package com.car.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.car.ui.R;

public class MyToast {

	/**
	 * 显示简短提示
	 * 
	 * @param ctx
	 *            , 上下文
	 * @param resId
	 *            , 文字资源ID
	 */
	public static void showShort(Context ctx, int resId) {
		Toast toast = Toast.makeText(ctx, resId, Toast.LENGTH_SHORT);
		// Gravity.CENTER with zero offsets replaces the default bottom placement; every method
		// here does the same.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 显示冗长提示
	 * 
	 * @param ctx
	 *            , 上下文
	 * @param resId
	 *            , 文字资源ID
	 */
	public static void showLong(Context ctx, int resId) {
		Toast toast = Toast.makeText(ctx, resId, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 显示冗长提示
	 * 
	 * @param ctx
	 *            , 上下文
	 * @param str
	 *            , 提示内容
	 */
	public static void showLong(Context ctx, String str) {
		Toast toast = Toast.makeText(ctx, str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 显示简短提示
	 * 
	 * @param ctx
	 *            , 上下文
	 * @param str
	 *            , 提示内容
	 */
	public static void showShort(Context ctx, String str) {
		Toast toast = Toast.makeText(ctx, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 显示带图片的自定义简短提示
	 * 
	 * @param ctx
	 *            , 上下文
	 * @param str
	 *            , 提示内容
	 */
	public static void showDiglog(Context ctx, String str, int ImageId) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		// Inflating with a null parent leaves the root's layout_ attributes in custom_toast
		// unapplied.
		View layout = inflater.inflate(R.layout.custom_toast, null);
		ImageView img = (ImageView) layout.findViewById(R.id.imageview);
		TextView text = (TextView) layout.findViewById(R.id.text);
		// The image is set as the background, so it is stretched to the view's bounds rather than
		// drawn as content.
		img.setBackgroundResource(ImageId); // 为图片设置背景
		text.setText(str);
		// A custom view needs a Toast from the constructor plus setView, since makeText supplies
		// its own layout.
		Toast toast = new Toast(ctx);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
