/*
 * Registers a new user from four text fields. Pressing register runs isNull, which returns true
 * only when every field passes, and then showDiglog opens a progress dialog and calls
 * registerUser. registerUser sends the username, nickname and password on a worker thread, stores
 * the server reply in the result field and posts message 1. mHandler then closes the dialog and
 * maps the reply to a success, already-exists or failure dialog, finishing the activity only on
 * success.
 */
package com.car.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.car.model.HttpData;
import com.car.util.CommonReg;
import com.car.util.CustomProgressDialog;
import com.car.util.MyToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 用户注册
 */
public class RegisterActivity extends Activity {

	// title
	private Button mBackBtn;
	private Button mRegisterBtn;
	private EditText mUserNameET;
	private EditText mNickNameET;
	private EditText mPasswordET;
	private EditText mConfirmPasswordET;
	private ImageView mTitleImg;
	
	private Context mContext;

	// 加载loading
	private CustomProgressDialog mCustomProgressDialog;
	String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		mContext = this;
		// 绑定控件
		findView();
		// 绑定监听器
		setListener();
	}

	/**
	 * 初始化组件
	 */
	private void findView() {
		mTitleImg = (ImageView) findViewById(R.id.titleimg);
		mTitleImg.setVisibility(View.VISIBLE);
		mBackBtn = (Button) findViewById(R.id.left);
		mRegisterBtn = (Button) findViewById(R.id.register);
		mUserNameET = (EditText) findViewById(R.id.username);
		mNickNameET = (EditText) findViewById(R.id.nickname);
		mPasswordET = (EditText) findViewById(R.id.password);
		
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setBackgroundResource(R.drawable.back_btn);
		mConfirmPasswordET = (EditText) findViewById(R.id.confirmpassword);
		mTitleImg.setBackgroundResource(R.drawable.ic_title_register_img);
	}

	/**
	 * 绑定监听器
	 */
	private void setListener() {
		// backBtn
		mBackBtn.setOnClickListener(new mOnClickListener());
		mRegisterBtn.setOnClickListener(new mOnClickListener());
	}

	/**
	 * 校验注册信息
	 */
	private boolean isNull(){
		// Checks run in a fixed order and stop at the first problem with one toast: username
		// present, username an email, nickname, password, password length, confirmation present,
		// confirmation equal. Values are not trimmed, so a nickname of only spaces counts as
		// filled in.
		boolean boo = true;
		String name = mUserNameET.getText().toString();
		String nicename = mNickNameET.getText().toString();
		String pwd = mPasswordET.getText().toString();
		String comfirmPWd = mConfirmPasswordET.getText().toString();
		if(!"".equals(name)&&name != null){
			//用户名必须是邮箱格式
			if(!CommonReg.matchEmail(name)){
				MyToast.showShort(mContext, "请填写正确的邮箱");
				boo = false;
				return boo;
			}
			
			if(!"".equals(nicename)&&nicename != null){
				if(!"".equals(pwd)&&pwd!=null){
					
					// A length of 6 passes; 5 is rejected.
					if(pwd.length() < 6){
						MyToast.showShort(mContext, "密码长度必须在6位以上");
						boo = false;
						return boo;
					}
					
					if(!"".equals(comfirmPWd)&&comfirmPWd != null){
						// This comparison runs only after the length check, so a short password is
						// reported as short even when the two entries differ.
						if(!comfirmPWd.equals(pwd)){
							MyToast.showShort(mContext, "两次输入密码不一致");
							boo = false;
							return boo;
						}
					} else {
						MyToast.showShort(mContext, "请填写您的确认密码");
						boo = false;
						return boo;
					}
				} else {
					MyToast.showShort(mContext, "请填写您的密码");
					boo = false;
					return boo;
				}
			} else {
				MyToast.showShort(mContext, "请填写您的昵称");
				boo = false;
				return boo;
			}
		}else{
			MyToast.showShort(mContext, "请填写您的用户名");
			boo = false;
			return boo;
		}
		return boo;
	}
	
	private void showDiglog(){
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		mCustomProgressDialog.setMessage("正在注册");
		// The user may cancel the dialog, but the request still runs and the handler still calls
		// dismiss on it.
		mCustomProgressDialog.setCancelable(true);
		mCustomProgressDialog.show();
		// The request starts only after the dialog is assigned, so mCustomProgressDialog is set
		// before the handler dismisses it.
		registerUser();
	}
	
	/**
	 * 注册
	 */
	private void registerUser(){
		new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	// The field values are read when the thread runs, and the reply goes into the
	            	// shared result field that the handler reads after the message.
	            	result = HttpData.registerUser(mUserNameET.getText().toString(),mNickNameET.getText().toString(),mPasswordET.getText().toString());
	                Message msg = mHandler.obtainMessage(1);
	                msg.sendToTarget();
	            }
	        }).start();
	}
	
	/**
	 * handler
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mCustomProgressDialog.dismiss();
				// Any reply other than "1", "2" or "0", null included, only closes the progress
				// dialog with no message.
				if("1".equals(result)){
					MyToast.showDiglog(mContext, "注册成功", R.drawable.confirm_dialog_successful_icon);
					// Only a successful registration leaves this screen; after the other replies
					// the user stays and can edit the fields.
					finish();
				}else if("2".equals(result)){
					MyToast.showDiglog(mContext, "该用户已存在", R.drawable.confirm_dialog_already_icon);
				}else if("0".equals(result)){
					MyToast.showDiglog(mContext, "注册失败", R.drawable.confirm_dialog_failure_icon);
				}
				break;

			default:
				break;
			}
		};
	};


	/**
	 * 点击监听
	 * 
	 */
	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.register:
				if(isNull()){
					showDiglog();
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 友盟
	 */
	public void onResume() {
		super.onResume();
		// Paired with onPause below so the analytics SDK sees when this screen comes to the front
		// and leaves it.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
