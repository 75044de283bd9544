/*
 * Shows a list dialog of speech voices. On a tap it stores the chosen voice's code and short name
 * through Cfg.saveStr under the keys pronunciation and pronunciation_name.
 */
package com.car.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyDialog {

	String person = "";

	public static AlertDialog settingPronunciation(final Context mContext) {

		// The three arrays are parallel, with 15 entries each, so tapping row which picks the same
		// index in all of them; the third row saves nameen[2], vixy.
		final String[] name = { "小燕", "小宇", "小研", "小琪", "小峰", "小梅", "小莉",
				"小蓉", "小芸", "小坤", "小强", "小莹", "小新", "楠楠", "老孙" };

		final String[] dialect = { "小燕  青年女声 （普通话）", "小宇  青年男声（普通话）",
				"小研  青年女声 （普通话）", "小琪  青年女声 （普通话）", "小峰  青年男声（普通话）",
				"小梅  青年女声（粤语）", "小莉  青年女声（台湾普通话）", "小蓉  青年女声（四川话）",
				"小芸  青年女声（东北话）", "小坤  青年男声（河南话）", "小强  青年男声（湖南话）",
				"小莹  青年女声（陕西话）", "小新  童年男声（普通话）", "楠楠  童年女声（普通话）",
				"老孙  老年男声（普通话）" };

		final String[] nameen = { "xiaoyan", "xiaoyu", "vixy", "vixq", "vixf",
				"vixm", "vixl", "vixr", "vixyun", "vixk", "vixqa", "vixying",
				"vixx", "vinn", "vils" };
		// show() builds and displays the dialog, so the returned dialog is already on screen.
		return new AlertDialog.Builder(mContext).setTitle("选择发音人")
				.setItems(dialect, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String person = nameen[which];
						Cfg.saveStr(mContext, "pronunciation", person);
						Cfg.saveStr(mContext, "pronunciation_name", name[which]);

					}

				}).show();
	}
}
