/*
 * Checks the email and password the user entered, sends them to HttpData.userLogin on a worker
 * thread, and handles the answer in mHandler on the UI thread. A non-empty answer is saved as
 * "userid" through Cfg and returned to the calling activity with result code 2 before the screen
 * closes; an empty answer shows a failure dialog. The right-hand button opens RegisterActivity
 * instead.
 */
package com.car.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.car.model.HttpData;
import com.car.util.Cfg;
import com.car.util.CommonReg;
import com.car.util.CustomProgressDialog;
import com.car.util.MyToast;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends Activity {
	private ImageView mTitleImg;
	private Button mBackBtn, mRegisterBtn, mLoginBtn;
	private Context mContext;
	private EditText mUserNameET, mPasswordET;
	private CustomProgressDialog mCustomProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mContext = this;
		findView();
		setListener();
	}

	private void findView() {
		mTitleImg = (ImageView) findViewById(R.id.titleimg);
		mTitleImg.setVisibility(View.VISIBLE);
		mBackBtn = (Button) findViewById(R.id.left);
		mRegisterBtn = (Button) findViewById(R.id.right);
		mUserNameET = (EditText) findViewById(R.id.username);
		mPasswordET = (EditText) findViewById(R.id.password);
		mLoginBtn = (Button) findViewById(R.id.login);
		mRegisterBtn.setVisibility(View.VISIBLE);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setBackgroundResource(R.drawable.back_btn);
		mRegisterBtn.setBackgroundResource(R.drawable.register_btn);
		mTitleImg.setBackgroundResource(R.drawable.ic_title_login_img);
	}

	private void setListener() {
		mBackBtn.setOnClickListener(new mOnClickListener());
		mRegisterBtn.setOnClickListener(new mOnClickListener());
		mLoginBtn.setOnClickListener(new mOnClickListener());
	}

	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right:
				Intent i = new Intent(mContext, RegisterActivity.class);
				startActivity(i);
				break;
			case R.id.left:
				finish();
				break;
			case R.id.login:
				// isNull returns true only when every check passes, so the dialog and the login
				// request start only for input that passed.
				if (isNull())
					showDiglog();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs the checks in order and stops at the first failure, showing one toast: empty user name,
	 * then a name CommonReg.matchEmail rejects, then empty password. The password is not trimmed,
	 * so a single space passes.
	 */
	private boolean isNull() {
		boolean boo = true;
		String name = "", pwd = "";
		name = mUserNameET.getText().toString();
		pwd = mPasswordET.getText().toString();
		if ("".equals(name) || name == null) {
			boo = false;
			MyToast.showShort(mContext, "请填写您的用户名");
		} else {
			if (!CommonReg.matchEmail(name)) {
				boo = false;
				MyToast.showShort(mContext, "请填写正确的邮箱");
			} else if ("".equals(pwd) || pwd == null) {
				boo = false;
				MyToast.showShort(mContext, "请填写您的密码");
			}
		}
		return boo;
	}

	private void showDiglog() {
		mCustomProgressDialog = new CustomProgressDialog(mContext);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		mCustomProgressDialog.setMessage("正在登录");
		mCustomProgressDialog.setCancelable(true);
		mCustomProgressDialog.show();
		// The request starts only after the dialog is shown, so the handler always has a dialog to
		// dismiss.
		registerUser();
	}

	/**
	 * Written by the worker thread and read by mHandler once its message arrives.
	 */
	String result;

	private void registerUser() {
		new Thread(new Runnable() {
			public void run() {
				// Both fields are read on the worker thread and sent exactly as typed.
				result = HttpData.userLogin(mUserNameET.getText().toString(),
						mPasswordET.getText().toString());
				Message msg = mHandler.obtainMessage(1);
				msg.sendToTarget();
			}
		}).start();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				mCustomProgressDialog.dismiss();
				// An empty result means the login failed; any other value is kept as the user id.
				// Nothing is shown once the user has left the screen.
				if (!"".equals(result)) {
					Cfg.saveStr(mContext, "userid", result);
					if (!isFinishing())
						MyToast.showDiglog(mContext, "登录成功",
								R.drawable.confirm_dialog_successful_icon);
					backData(result);
				} else if (!isFinishing()) {
					MyToast.showDiglog(mContext, "登录失败",
							R.drawable.confirm_dialog_failure_icon);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The caller receives result code 2 with the id under "userid". finish runs right after the
	 * success dialog is requested.
	 */
	private void backData(String userId) {
		Intent data = new Intent();
		data.putExtra("userid", userId);
		setResult(2, data);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's session to the Umeng analytics agent, paired with the call in
		// onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
