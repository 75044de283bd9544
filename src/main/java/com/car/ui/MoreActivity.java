/*
 * Settings screen. It toggles automatic voice playback, picks a pronunciation voice, runs cache
 * clearing and update checks behind a progress dialog, and links to feedback, about, and the
 * personal centre or login. Settings are kept in Cfg under "autopaly" and "pronunciation_name".
 * Background threads never touch views: they post CLEAR_CACHE, VOICE_NAME or CHECK_NEW_VERSION to
 * mHandler, which closes the dialog or refreshes the voice label on the main thread. playsound
 * must run before any click, because the row click and onCheckedChanged both play sound 1 through
 * mSoundManager.
 */
package com.car.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.car.util.Cfg;
import com.car.util.CustomProgressDialog;
import com.car.util.MyDialog;
import com.car.util.MyToast;
import com.car.util.SoundManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class MoreActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	private RelativeLayout mAutoPlayLIn;
	private RelativeLayout mPronunciation;
	private RelativeLayout mClearCache;
	private RelativeLayout mCheckNewVersin;
	private RelativeLayout mFeedBack;
	private RelativeLayout mAbout;
	private RelativeLayout mPersonCenter;
	private CheckBox mAutoPlayCheckBox;
	private Button mBackBtn;
	private ImageView mTitleImg;
	private boolean isAutoVoicePlay;
	private Context mContext;
	private TextView mVoiceName;
	private CustomProgressDialog mCustomProgressDialog;
	private TextView mUnlogin;
	/**
	 * Starts from whether a "userid" is saved and is read again when the personal center row is
	 * tapped. It is set true again when login returns result code 2.
	 */
	private boolean isLogin = false;
	private SoundManager mSoundManager;

	/**
	 * Message codes handled by mHandler; each background task posts exactly one of them.
	 */
	private static final int CLEAR_CACHE = 0;
	private static final int VOICE_NAME = 1;
	private static final int CHECK_NEW_VERSION = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		mContext = this;
		// Sound setup comes first, so mSoundManager exists before the listeners that use it are
		// attached.
		playsound();
		Cfg.init(mContext);
		// Read before findView, which uses it to set the check box's starting state.
		isAutoVoicePlay = Cfg.loadBool(mContext, "autopaly");
		findView();
		setListener();
	}

	private void findView() {
		mTitleImg = (ImageView) findViewById(R.id.titleimg);
		mBackBtn = (Button) findViewById(R.id.left);
		mAutoPlayLIn = (RelativeLayout) findViewById(R.id.isautoplay);
		mAutoPlayCheckBox = (CheckBox) findViewById(R.id.isautoplayCheckBox);
		mPronunciation = (RelativeLayout) findViewById(R.id.pronunciation);
		mTitleImg.setVisibility(View.VISIBLE);
		mBackBtn.setVisibility(View.VISIBLE);
		mTitleImg.setBackgroundResource(R.drawable.ic_title_more_img);
		// Set before setListener attaches the change listener, so restoring the saved state
		// neither plays the sound nor saves the value again.
		mAutoPlayCheckBox.setChecked(isAutoVoicePlay);
		mVoiceName = (TextView) findViewById(R.id.voicename);
		// The label shows the saved voice name, with the given default when nothing has been
		// saved.
		mVoiceName.setText(Cfg.loadStr(mContext, "pronunciation_name", "小燕"));
		mClearCache = (RelativeLayout) findViewById(R.id.clearcache);
		mCheckNewVersin = (RelativeLayout) findViewById(R.id.checknewversion);
		mFeedBack = (RelativeLayout) findViewById(R.id.feedback);
		mAbout = (RelativeLayout) findViewById(R.id.about);
		mUnlogin = (TextView) findViewById(R.id.unlogin);
		mPersonCenter = (RelativeLayout) findViewById(R.id.persioncenter);
		// An empty saved id means logged out, so the not-logged-in label is shown.
		if ("".equals(Cfg.loadStr(mContext, "userid", ""))) {
			mUnlogin.setVisibility(View.VISIBLE);
			isLogin = false;
		} else {
			isLogin = true;
			mUnlogin.setVisibility(View.GONE);
		}

	}

	private void setListener() {
		mBackBtn.setOnClickListener(new mOnClickListener());
		mAutoPlayLIn.setOnClickListener(new mOnClickListener());
		mPronunciation.setOnClickListener(new mOnClickListener());
		mClearCache.setOnClickListener(new mOnClickListener());
		mCheckNewVersin.setOnClickListener(new mOnClickListener());
		mFeedBack.setOnClickListener(new mOnClickListener());
		mAbout.setOnClickListener(new mOnClickListener());
		mPersonCenter.setOnClickListener(new mOnClickListener());
		mAutoPlayCheckBox.setOnCheckedChangeListener(this);
	}

	// 写一个监听器的内部类
	private class mOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.about:
				Intent intent1 = new Intent(mContext, AboutActivity.class);
				startActivity(intent1);
				break;
			// The row flips the check box, and the change then goes through onCheckedChanged,
			// which saves it; tapping the row and tapping the box share one save path.
			case R.id.isautoplay:
				mSoundManager.playSound(1);
				if (mAutoPlayCheckBox.isChecked()) {
					mAutoPlayCheckBox.setChecked(false);
				} else if (!mAutoPlayCheckBox.isChecked()) {
					mAutoPlayCheckBox.setChecked(true);
				}
				break;
			case R.id.pronunciation:
				// setVoiceName refreshes the label from Cfg through the handler once the picker closes.
				MyDialog.settingPronunciation(mContext).setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						setVoiceName();
					}
				});
				break;
			case R.id.clearcache:
				// The dialog is cancelable, so the user can close it before the handler does.
				showDiglog("正在清除缓存");
				clearCache();
				break;
			case R.id.checknewversion:
				showDiglog("检测新版本，请稍等");
				checkNewVersion();
				break;
			case R.id.feedback:
				Intent intent = new Intent(mContext, AddActivity.class);
				intent.putExtra("mark", "5");
				startActivity(intent);
				break;
			case R.id.persioncenter:
				// Checked again on each tap, so a login finished after onCreate is picked up.
				isLogin = !"".equals(Cfg.loadStr(mContext, "userid", ""));
				if (isLogin) {
					Intent intent_center = new Intent(mContext,
							PersionCenterActivity.class);
					intent_center.putExtra("mark", "1");
					startActivity(intent_center);
				} else {
					Intent mintent = new Intent(mContext, LoginActivity.class);
					// Request code 6; onActivityResult looks only at the result code.
					startActivityForResult(mintent, 6);
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 counts as a successful login; any other result leaves the not-logged-in
		// label as it was.
		if (resultCode == 2) {
			isLogin = true;
			mUnlogin.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		mSoundManager.playSound(1);
		if (isChecked) {
			Cfg.saveBool(mContext, "autopaly", true);
		} else {
			Cfg.saveBool(mContext, "autopaly", false);
		}
	}

	/**
	 * Builds mSoundManager with one sound registered under id 1, the id that both click paths
	 * play.
	 */
	private void playsound() {
		mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());
		mSoundManager.addSound(1, R.raw.sound);
	}

	/**
	 * Each call creates a new dialog and replaces mCustomProgressDialog, so the handler can
	 * dismiss only the most recent one.
	 */
	private void showDiglog(String text) {
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		mCustomProgressDialog.setMessage(text);
		mCustomProgressDialog.setCancelable(true);
		mCustomProgressDialog.show();
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAR_CACHE:
				// Closes the dialog opened by showDiglog before showing the success notice.
				mCustomProgressDialog.dismiss();
				MyToast.showDiglog(mContext, "清除缓存成功",
						R.drawable.confirm_dialog_successful_icon);
				break;
			case VOICE_NAME:
				mVoiceName.setText(Cfg.loadStr(mContext, "pronunciation_name",
						"小燕"));
				break;
			case CHECK_NEW_VERSION:
				mCustomProgressDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts VOICE_NAME from a new thread; the handler then reads the name from Cfg again, so the
	 * label shows whatever the picker saved.
	 */
	private void setVoiceName() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = mHandler.obtainMessage(VOICE_NAME);
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Posts CLEAR_CACHE from a new thread; the handler then closes the progress dialog and shows
	 * the success notice.
	 */
	private void clearCache() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = mHandler.obtainMessage(CLEAR_CACHE);
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * On a new thread, starts the Umeng update check, turns off its automatic popup and registers
	 * a listener that reports the status. Right after registering, it posts CHECK_NEW_VERSION,
	 * which closes the progress dialog.
	 */
	private void checkNewVersion() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				UmengUpdateAgent.update(mContext);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent
						.setUpdateListener(new UmengUpdateListener() {
							@Override
							public void onUpdateReturned(int updateStatus,
									UpdateResponse updateInfo) {
								// Status 0 opens the update dialog, and 1, 2 and 3 each show a
								// short toast; any other value shows nothing.
								switch (updateStatus) {
								case 0: // has update
									UmengUpdateAgent.showUpdateDialog(mContext,
											updateInfo);
									break;
								case 1: // has no update
									Toast.makeText(mContext, "当前已是最新版本",
											Toast.LENGTH_SHORT).show();
									break;
								case 2: // none wifi
									Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新",
											Toast.LENGTH_SHORT).show();
									break;
								case 3: // time out
									Toast.makeText(mContext, "连接超时",
											Toast.LENGTH_SHORT).show();
									break;
								}
							}
						});
				Message msg = mHandler.obtainMessage(CHECK_NEW_VERSION);
				msg.sendToTarget();
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
