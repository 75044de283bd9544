/*
 * Shows the about layout with a back button, and reports resume and pause to MobclickAgent for
 * usage statistics.
 */
package com.car.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

/**
 * 关于
 */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		Button mBackBtn = (Button) findViewById(R.id.left);
		// The left button gets the back drawable and closes the screen.
		mBackBtn.setBackgroundResource(R.drawable.back_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Matched by the onPause report below, so every resume report has a closing pause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
