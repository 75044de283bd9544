/*
 * Home screen that shows either a login prompt or a user card, depending on whether a "userid" is
 * saved, and sends taps on to the other screens. onCreate and onResume both read the id through
 * Cfg. When the id is non-empty they show the loading view and call loadUserInfo. That method
 * stores the fetched list in userinfos and posts LOAD_USERINFO to mUIHandler, which fills the
 * card. A login started from here comes back through onActivityResult with result code 2 and
 * starts the same load.
 */
package com.car.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.AbstractWeibo;

import com.car.entity.UserInfo;
import com.car.image.AsyncImageLoader;
import com.car.model.HttpData;
import com.car.util.Cfg;
import com.car.util.CheckNetState;
import com.car.util.MyToast;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Message codes for mUIHandler; handleMessage acts only on LOAD_USERINFO and ignores any other
	 * value.
	 */
	private static final int LOAD_WEATHER = 0;
	private static final int LOAD_USERINFO = 1;
	private static final int LOAD_CITYINFO = 3;
	private Button mAreaBtn;
	private Button mFindproblemsBtn;
	private Button mBbsBtn;
	private Button mPhoneBtn;
	private Button mVoiceQuestionsBtn;
	private Button mSettingBtn;
	private ImageView mTitleImg;
	private ImageView mAreaIV;
	private ImageView mFindproblemsIV;
	private ImageView mBbsIV;
	private ImageView mUserIocn;
	private TextView mNickName;
	private TextView mUnRetureNo;
	private TextView mReturnNo;
	private LinearLayout layout;
	private LinearLayout loginlinearlayout;
	private LinearLayout mLoading;
	/**
	 * Saved user id, read again from Cfg in onCreate and onResume; the empty string means no one
	 * is logged in.
	 */
	String userid;
	private Context mContext;
	String mCityName;
	private TextView mCurrentCity;
	private TextView mWeather;
	/**
	 * The loader thread writes this, and mUIHandler and the user-card click read it; the handler
	 * treats null as a failed load, and only index 0 is ever used.
	 */
	private List<UserInfo> userinfos = new ArrayList<UserInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		UmengUpdateAgent.update(this);
		mContext = this;
		// 添加微博
		AbstractWeibo.initSDK(this);
		MobclickAgent.onError(this);
		// Cfg.init runs before the Cfg.loadStr calls below, both here and in onResume.
		Cfg.init(mContext);
		// findView must run before setListener, which attaches handlers to the views it looks up;
		// in the other order those fields would still be null.
		findView();
		setListener();
		userid = Cfg.loadStr(mContext, "userid", "");
		// Only this path checks the network; onResume, which the lifecycle runs right after
		// onCreate, reads the id and starts a load or shows the login prompt without checking it.
		if (CheckNetState.NetState(MainActivity.this)) {
			// A non-empty id means a saved login, so the spinner shows while the profile loads;
			// mUIHandler later hides the spinner and shows the card.
			if (!"".equals(userid)) {
				showLoading();
				loadUserInfo(userid);
				hiddenloginLayout();
			} else {
				hiddenLayout();
				hiddenLoading();
				showloginLayout();
			}
		} else {
			MyToast.showShort(mContext, "当前网络不可用");
		}
	}

	/**
	 * Looks up every view used later and sets up the shared title bar: the right-hand button
	 * becomes the settings button and the title image is shown.
	 */
	private void findView() {
		mSettingBtn = (Button) findViewById(R.id.right);
		mSettingBtn.setVisibility(View.VISIBLE);
		mSettingBtn.setBackgroundResource(R.drawable.setting_btn);
		mTitleImg = (ImageView) findViewById(R.id.titleimg);
		mTitleImg.setVisibility(View.VISIBLE);
		mTitleImg.setBackgroundResource(R.drawable.ic_title_wenda_img);
		mAreaIV = (ImageView) findViewById(R.id.areaiv);
		mFindproblemsIV = (ImageView) findViewById(R.id.findproblemsiv);
		mBbsIV = (ImageView) findViewById(R.id.bbsiv);
		mVoiceQuestionsBtn = (Button) findViewById(R.id.voicequestionandanswers);
		mAreaBtn = (Button) findViewById(R.id.area);
		mFindproblemsBtn = (Button) findViewById(R.id.findproblems);
		mBbsBtn = (Button) findViewById(R.id.bbs);
		layout = (LinearLayout) findViewById(R.id.userlin);
		loginlinearlayout = (LinearLayout) findViewById(R.id.loginlinearlayout);
		mLoading = (LinearLayout) findViewById(R.id.loading);
		mUserIocn = (ImageView) findViewById(R.id.usericon);
		mNickName = (TextView) findViewById(R.id.nickname);
		mReturnNo = (TextView) findViewById(R.id.returnno);
		mUnRetureNo = (TextView) findViewById(R.id.unreturnno);
		mPhoneBtn = (Button) findViewById(R.id.phone);
	}

	/**
	 * Each tap target gets its own mOnCliclListener instance; the class holds no state, so onClick
	 * tells the targets apart only by view id.
	 */
	private void setListener() {
		mSettingBtn.setOnClickListener(new mOnCliclListener());
		mVoiceQuestionsBtn.setOnClickListener(new mOnCliclListener());
		layout.setOnClickListener(new mOnCliclListener());
		loginlinearlayout.setOnClickListener(new mOnCliclListener());
		mPhoneBtn.setOnClickListener(new mOnCliclListener());

		// This is a touch listener rather than a click listener. ACTION_DOWN shows the highlight
		// image, and ACTION_UP hides it and opens the screen. Returning true consumes every event,
		// so the button's own click handling never runs. ACTION_CANCEL only hides the image.
		mAreaBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mAreaIV.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mAreaIV.setVisibility(View.GONE);
					Intent i = new Intent(mContext, AreaActivity.class);
					i.putExtra("mark", "0");
					MainActivity.this.startActivity(i);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					mAreaIV.setVisibility(View.GONE);
				}
				return true;
			}
		});

		// Same press-highlight pattern as the area button, using mFindproblemsIV and opening
		// FindProblemActivity with no extras.
		mFindproblemsBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mFindproblemsIV.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mFindproblemsIV.setVisibility(View.GONE);
					Intent i = new Intent(mContext, FindProblemActivity.class);
					MainActivity.this.startActivity(i);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					mFindproblemsIV.setVisibility(View.GONE);
				}
				return true;
			}
		});

		mBbsBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mBbsIV.setVisibility(View.VISIBLE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mBbsIV.setVisibility(View.GONE);
					Intent i = new Intent(mContext, BBSActivity.class);
					i.putExtra("cartype_id", "0");
					MainActivity.this.startActivity(i);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					mBbsIV.setVisibility(View.GONE);
				}
				return true;
			}
		});

	}

	/**
	 * Runs after onCreate and each time the screen comes back, so the card reflects any login
	 * change saved meanwhile. With an id, the card stays hidden until mUIHandler shows it again;
	 * without one, the login prompt is shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		userid = Cfg.loadStr(mContext, "userid", "");
		if (!"".equals(userid)) {
			showLoading();
			hiddenLayout();
			loadUserInfo(userid);
		} else {
			hiddenLayout();
			showloginLayout();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 with non-null data counts as a successful login that carries the new id;
		// any other result, such as a cancelled login, leaves the screen as it is.
		if (resultCode == 2 && data != null) {
			String userId = data.getExtras().getString("userid");
			hiddenloginLayout();
			showLoading();
			loadUserInfo(userId);
		}

	}

	/**
	 * Fetches on a fresh thread so the main thread is not blocked, then posts LOAD_USERINFO. The
	 * result goes through the userinfos field, not the message, so the handler reads whatever the
	 * most recently finished fetch stored.
	 */
	private void loadUserInfo(final String userId) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				userinfos = HttpData.getUserInfo(userId);
				Message msg = mUIHandler.obtainMessage(LOAD_USERINFO);
				msg.sendToTarget();
			}
		}).start();
	}

	private void showLayout() {
		layout.setVisibility(View.VISIBLE);
	}

	private void hiddenLayout() {
		layout.setVisibility(View.GONE);
	}

	private void showloginLayout() {
		loginlinearlayout.setVisibility(View.VISIBLE);
	}

	private void hiddenloginLayout() {
		loginlinearlayout.setVisibility(View.GONE);
	}

	private void showLoading() {
		mLoading.setVisibility(View.VISIBLE);
	}

	private void hiddenLoading() {
		mLoading.setVisibility(View.GONE);
	}

	/**
	 * The field initializer runs on the main thread while the activity is built, so handleMessage
	 * runs there and may update views, which the loader thread must not do.
	 */
	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_USERINFO:
				// A null result disables clicks on the user card, but the card is still shown
				// below; a later result enables them again.
				if (userinfos != null) {
					layout.setEnabled(true);
					// Only the first entry is shown; its nickname and both counts go into the
					// card's text views.
					mNickName.setText(userinfos.get(0).getNickname());
					mReturnNo.setText(userinfos.get(0).getReturnno());
					mUnRetureNo.setText(userinfos.get(0).getUnreturnno());
					// The callback puts whatever the loader delivers into the image drawable,
					// while the return value decides the background below: null gives the default
					// picture.
					AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
					Drawable cachedImage = asyncImageLoader.loadDrawable(
							userinfos.get(0).getHeadpic(), mUserIocn,
							new AsyncImageLoader.ImageCallback() {

								@Override
								public void imageLoaded(Drawable imageDrawable,
										ImageView imageView, String imageUrl) {
									imageView.setImageDrawable(imageDrawable);
								}
							});
					if (cachedImage == null) {
						mUserIocn
								.setBackgroundResource(R.drawable.ic_pic_default);
					} else {
						mUserIocn.setBackgroundDrawable(cachedImage);
					}
				} else {
					layout.setEnabled(false);
				}
				// Whether the load worked or not, the card replaces the login prompt and the
				// spinner goes away.
				showLayout();
				hiddenloginLayout();
				hiddenLoading();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Click handler shared by the plain buttons and layouts, dispatching on view id; any view not
	 * listed falls to default and does nothing.
	 */
	private class mOnCliclListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right:
				Intent intent = new Intent(mContext, MoreActivity.class);
				startActivity(intent);
				break;
			case R.id.voicequestionandanswers:
				Intent intent_speech = new Intent(mContext,
						VoiceQuestionsAndAnswersActivity.class);
				startActivity(intent_speech);
				break;
			case R.id.userlin:
				Intent intentPersionCenterActivity = new Intent(mContext,
						PersionCenterActivity.class);
				// Needs userinfos to be non-null with an entry at index 0; the card is enabled for
				// clicks only when the last load returned a non-null list.
				intentPersionCenterActivity
						.putExtra("user", userinfos.get(0));
				intentPersionCenterActivity.putExtra("mark", 2);
				startActivity(intentPersionCenterActivity);
				break;
			case R.id.loginlinearlayout:
				Intent intent_Login = new Intent(mContext, LoginActivity.class);
				// Request code 1; onActivityResult ignores the request code and checks only the
				// result code.
				startActivityForResult(intent_Login, 1);
				break;
			case R.id.phone:
				Intent intent_Phone = new Intent(mContext, PhoneActivity.class);
				startActivity(intent_Phone);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Press back twice to exit. A press more than 2000 ms after the last hint shows the
			// hint and restarts the window; a press inside the window finishes the activity.
			// Example: hint at t=10000 and next press at t=11500 gives 1500, which is not above
			// 2000, so the activity finishes. A press at t=12500 gives 2500, so the hint shows
			// again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				MyToast.showShort(mContext, "再按一次退出车车问答");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Back is consumed in both branches, so the default back behaviour never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Broadcasts the launcher's install-shortcut action with the app name, the launcher icon and
	 * an intent that opens this activity; "duplicate" set to false asks the launcher not to add a
	 * second copy.
	 */
	public void createShortCut() {
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.ic_launcher);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 点击快捷图片，运行的程序主入口
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
				getApplicationContext(), MainActivity.class));
		// 发送广播
		sendBroadcast(shortcutintent);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
