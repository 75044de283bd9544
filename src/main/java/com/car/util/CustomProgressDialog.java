/*
 * createDialog builds the dialog with its own style and layout; setMessage then writes into that
 * layout's loadingmsg text.
 */
package com.car.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.car.ui.R;

/**
 * Progress dialog: a spinner and a message, centred.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Use this rather than the constructors, which leave the content empty.
	 */
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	public void setMessage(String msg) {
		TextView tv = (TextView) findViewById(R.id.loadingmsg);
		// A dialog made by a constructor alone has no loadingmsg view, so the message is silently
		// dropped.
		if (tv != null)
			tv.setText(msg);
	}
}
