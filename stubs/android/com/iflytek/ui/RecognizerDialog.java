// Stand-in for the speech SDK's recognizer dialog (no real SDK here): nothing is heard; the
// question is typed, and OK hands it to the listener as one result.
package com.iflytek.ui;

import java.util.ArrayList;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

/**
 * Unlike the speech SDK's dialog, which records and recognizes speech, this one takes typed text
 * and passes it to the listener as one final result on OK.
 */
public class RecognizerDialog extends Dialog {
	private RecognizerDialogListener listener;
	private final EditText input;

	public RecognizerDialog(Context context, String params) {
		super(context);
		setTitle("语音输入");
		input = new EditText(context);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecognizerResult r = new RecognizerResult();
				r.text = input.getText().toString();
				input.setText("");
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(r);
				if (listener != null) {
					listener.onResults(results, true);
					listener.onEnd(null);
				}
				dismiss();
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(input);
		layout.addView(ok);
		setContentView(layout);
	}

	public void setListener(RecognizerDialogListener l) {
		listener = l;
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}
}
