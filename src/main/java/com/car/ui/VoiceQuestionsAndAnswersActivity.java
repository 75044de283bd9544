/*
 * Runs a chat-style car question screen: typed or spoken questions are added to a shared list as
 * "me" rows. Each question is sent on a worker thread through HttpData.getAnswer, and the reply
 * comes back through mHandler on the main thread as a reply row that may be read aloud. onCreate
 * must call findView before setListener and initWelCome, because both use the views and recognizer
 * dialog it creates. The list field holds the whole conversation, and every path that adds to it
 * rebuilds the adapter. Speech playback is paused before navigation, before input-mode switches
 * and in onPause.
 */
package com.car.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.sharesdk.onekeyshare.ShareAllGird;

import com.car.adapter.DetailAdapter;
import com.car.entity.DetailEntity;
import com.car.model.HttpData;
import com.car.util.Cfg;
import com.car.util.CustomProgressDialog;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class VoiceQuestionsAndAnswersActivity extends Activity implements
		RecognizerDialogListener {
	private ImageView mTitleImg;
	private Button mBackBtn;
	private Button mProblemBtn;
	private Button mEnterBtn;
	private Button mVoiceBtn;
	private ListView mListView;
	private Button mAskAQuestionBtn;
	private String answers = "";
	private String problem;
	/**
	 * Conversation rows in display order. Whichever path adds first creates it, and nothing here
	 * removes rows, so every question and answer stays on screen.
	 */
	List<DetailEntity> list;
	/**
	 * Message codes for mHandler. WELCOME adds a row and falls back to a built-in greeting when
	 * the text is empty. LOAD_ANSWERS adds a row and also cancels the progress dialog.
	 */
	private final static int WELCOME = 0;
	private final static int LOAD_ANSWERS = 1;
	/**
	 * Set by showProgressDialog before each request; the LOAD_ANSWERS case cancels it when the
	 * answer arrives.
	 */
	private CustomProgressDialog mProgressDialog;
	private RecognizerDialog recognizerDialog;
	private SharedPreferences mSharedPreferences;
	private EditText MessageText;
	private Button t_voice;
	private Button mSendBtn;
	private LinearLayout voiceInput;
	private RelativeLayout handInput;
	private SynthesizerPlayer player;
	private Context mContext;
	/**
	 * Read once in onCreate; mHandler checks it to decide whether each new row is spoken.
	 */
	private boolean isAutoVoicePlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_questions_answers);
		mContext = this;
		Cfg.init(mContext);
		// On the first launch the flag is unset, so both flags are saved and auto-play starts on.
		// Later launches keep whatever auto-play value is stored.
		if (!Cfg.loadBool(mContext, "first_start")) {
			Cfg.saveBool(mContext, "first_start", true);
			Cfg.saveBool(mContext, "autopaly", true);
		}
		isAutoVoicePlay = Cfg.loadBool(mContext, "autopaly");
		// Order matters: setListener attaches to the views and recognizer that findView creates.
		findView();
		setListener();
		initWelCome();
	}

	private void findView() {
		mTitleImg = ((ImageView) findViewById(R.id.titleimg));
		mTitleImg.setVisibility(View.VISIBLE);
		mBackBtn = (Button) findViewById(R.id.left);
		mProblemBtn = (Button) findViewById(R.id.commonproblem);
		mEnterBtn = (Button) findViewById(R.id.enter);
		mVoiceBtn = (Button) findViewById(R.id.voice);
		mListView = (ListView) findViewById(R.id.listview);
		mBackBtn.setVisibility(View.VISIBLE);
		mTitleImg.setBackgroundResource(R.drawable.ic_title_voice_img);
		// Created here so that setListener can register this activity as the recognizer's
		// listener.
		recognizerDialog = new RecognizerDialog(mContext, "appid="
				+ getString(R.string.app_id));
		mSharedPreferences = getSharedPreferences(getPackageName(),
				MODE_PRIVATE);
		MessageText = (EditText) findViewById(R.id.et_sendmessage);
		t_voice = (Button) findViewById(R.id.t_voice);
		mSendBtn = (Button) findViewById(R.id.btn_send);
		voiceInput = (LinearLayout) findViewById(R.id.include);
		handInput = (RelativeLayout) findViewById(R.id.rl_bottom);
		mAskAQuestionBtn = (Button) findViewById(R.id.right5);
		mAskAQuestionBtn.setBackgroundResource(R.drawable.tiwen_btn);
		mAskAQuestionBtn.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		mBackBtn.setOnClickListener(new mOnClickListener());
		mProblemBtn.setOnClickListener(new mOnClickListener());
		mEnterBtn.setOnClickListener(new mOnClickListener());
		mVoiceBtn.setOnClickListener(new mOnClickListener());
		t_voice.setOnClickListener(new mOnClickListener());
		mSendBtn.setOnClickListener(new mOnClickListener());
		mAskAQuestionBtn.setOnClickListener(new mOnClickListener());
		recognizerDialog.setListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 6 posts the confirmation text. It goes through mHandler as WELCOME, so
		// it is shown and possibly spoken like the greeting.
		if (resultCode == 6) {
			new Thread(new Runnable() {
				public void run() {
					Message msg = mHandler.obtainMessage(WELCOME, "恭喜您，你的问题已提出，我们会尽快为您解答，答案可以在您的“个人中心-未回复问题/已回复问题”中查到。谢谢您的提问");
					msg.sendToTarget();
				}
			}).start();
		}
	}

	/**
	 * Created on the main thread, so it handles messages there; worker threads post WELCOME or
	 * LOAD_ANSWERS here with their text in msg.obj, which is then kept in the answers field.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WELCOME:
				answers = (String) msg.obj;
				if (list == null)
					list = new ArrayList<DetailEntity>();
				// An empty welcome reply is replaced by the built-in greeting, and that greeting
				// also becomes the stored answers value.
				if ("".equals(answers) || answers == null)
					answers = "欢迎使用'车问答',汽车问题我们来帮您解决,语音搜索快捷方便.";
				DetailEntity d1 = new DetailEntity(answers,
						R.layout.list_say_he_item);
				list.add(d1);
				mListView.setAdapter(new DetailAdapter(mContext, list));
				// Scrolls to the last row so the newest reply is visible. The adapter is rebuilt
				// from the full list on each message.
				mListView.setSelection(mListView.getCount() - 1);
				if ( isAutoVoicePlay)
				playText(answers);
				break;
			case LOAD_ANSWERS:
				answers = (String) msg.obj;
				if (list == null)
					list = new ArrayList<DetailEntity>();
				DetailEntity d2 = new DetailEntity(answers,
						R.layout.list_say_he_item);
				list.add(d2);
				mListView.setAdapter(new DetailAdapter(mContext, list));
				mListView.setSelection(mListView.getCount() - 1);
				// Closes the loading dialog that showProgressDialog opened before the request
				// started.
				mProgressDialog.cancel();
				if (isAutoVoicePlay)
					playText(answers);
				break;
			}
		}
	};

	/**
	 * One listener class handles every button; each button gets its own instance, and the action
	 * is chosen by view id.
	 */
	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				pausePlayer();
				finish();
				break;
			case R.id.enter:
				pausePlayer();
				handInput.setVisibility(View.VISIBLE);
				voiceInput.setVisibility(View.GONE);
				break;
			case R.id.voice:
				pausePlayer();
				showIatDialog();
				break;
			case R.id.commonproblem:
				pausePlayer();// 常见问题
				Intent i = new Intent(mContext, CommonProblemActivity.class);
				startActivity(i);
				break;
			case R.id.right5:// 提问
				pausePlayer();
				// A stored non-empty user id counts as logged in and opens the question form with
				// request code 5. Otherwise the login screen opens and no result is expected.
				if (!"".equals(Cfg.loadStr(mContext, "userid", ""))) {
					Intent ii = new Intent(mContext, AddActivity.class);
					ii.putExtra("mark", "3");
					startActivityForResult(ii, 5);
				} else {
					Intent ii = new Intent(mContext, LoginActivity.class);
					startActivity(ii);
				}
				break;
			case R.id.btn_send:
				problem = MessageText.getText().toString();
				// Text that exactly matches the share keyword opens the share grid instead of
				// asking. Any other text is added as a "me" row and sent.
				if ("分享".equals(problem)) {
					showGrid(false);
				} else {
					refreshListItems();
					showProgressDialog();
				}
				// The input box is cleared in both branches, after problem has captured its text.
				MessageText.setText("");
				break;
			case R.id.t_voice:
				pausePlayer();
				handInput.setVisibility(View.GONE);
				voiceInput.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	private void showProgressDialog() {
		mProgressDialog = CustomProgressDialog.createDialog(this);
		mProgressDialog.setMessage("加载中……");
		mProgressDialog.show();
		mProgressDialog.setCancelable(true);
		// The request starts only after the dialog is assigned and shown, so the LOAD_ANSWERS case
		// has a dialog to cancel.
		loadAnswer();
	}

	private void loadAnswer() {
		new Thread(new Runnable() {
			public void run() {
				// The worker reads the problem field when it runs and calls HttpData.getAnswer off
				// the main thread. The result travels to the handler in msg.obj.
				Message msg = mHandler.obtainMessage(LOAD_ANSWERS, HttpData.getAnswer(problem));
				msg.sendToTarget();
			}
		}).start();
	}

	private void initWelCome() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = mHandler.obtainMessage(WELCOME, HttpData.welcome());
				msg.sendToTarget();
			}
		}).start();
	}

	// 语音识别
	public void showIatDialog() {
		// The stored engine choice decides both the engine name and whether an area limit is
		// built.
		String engine = mSharedPreferences.getString(
				getString(R.string.preference_key_iat_engine),
				getString(R.string.preference_default_iat_engine));

		// 地点搜索时按省市限定搜索范围
		String engineSelect = null;
		if ("poi".equals(engine)) {
			String defaultProvince = getString(R.string.preference_default_poi_province);
			String province = mSharedPreferences.getString(
					getString(R.string.preference_key_poi_province),
					defaultProvince);
			String defaultCity = getString(R.string.preference_default_poi_city);
			String city = mSharedPreferences.getString(
					getString(R.string.preference_key_poi_city), defaultCity);
			// An area limit is set only when the stored province differs from the default. The
			// city is appended directly after the province only when it also differs. Example: a
			// non-default province P with the default city gives search_area=P, which becomes
			// search_area=P, after the trailing comma is added.
			if (!defaultProvince.equals(province)) {
				engineSelect = "search_area=" + province;
				if (!defaultCity.equals(city)) {
					engineSelect += city;
				}
			}
		}
		// A null or empty selection becomes an empty string; a non-empty one gets a trailing comma
		// before it is passed to setEngine.
		engineSelect = TextUtils.isEmpty(engineSelect) ? ""
				: engineSelect + ",";

		recognizerDialog.setEngine(engine, engineSelect, null);

		String rate = mSharedPreferences.getString(
				getString(R.string.preference_key_iat_rate),
				getString(R.string.preference_default_iat_rate));
		// An unrecognised rate value leaves the dialog's sample rate unchanged.
		if (rate.equals("rate8k")) {
			recognizerDialog.setSampleRate(SpeechConfig.RATE.rate8k);
		} else if (rate.equals("rate11k")) {
			recognizerDialog.setSampleRate(SpeechConfig.RATE.rate11k);
		} else if (rate.equals("rate16k")) {
			recognizerDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		} else if (rate.equals("rate22k")) {
			recognizerDialog.setSampleRate(SpeechConfig.RATE.rate22k);
		}
		// 显示听写对话框
		recognizerDialog.show();
	}

	@Override
	public void onEnd(SpeechError error) {

	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Joins the text of all result fragments, skipping any fragment that is only the
		// ideographic full stop. Example: fragments "A", "。", "B" give "AB".
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			if ("。".equals(recognizerResult.text)) {
				continue;
			}
			builder.append(recognizerResult.text);
		}
		problem = builder.toString();
		// An empty recognition result does nothing; otherwise the branching matches the send
		// button.
		if (problem != null && !"".equals(problem)) {
			if ("分享".equals(problem)) {
				showGrid(false);
			} else {
				refreshListItems();
				showProgressDialog();
			}
		}
	}

	/**
	 * The silent value is passed through as an intent extra; both callers here pass false.
	 */
	private void showGrid(boolean silent) {
		Intent i = new Intent(mContext, ShareAllGird.class);
		// 分享时Notification的图标和文字
		i.putExtra("notif_icon", R.drawable.ic_launcher);
		i.putExtra("notif_title", getString(R.string.app_name));
		i.putExtra("text", "车问答："
				+ "http://www.apk.anzhi.com/apk/201305/21/com.car.ui_40126000_0.apk");
		i.putExtra("silent", silent);
		startActivity(i);
	}

	/**
	 * Rebuilding the adapter makes the question row appear before its answer arrives.
	 */
	private void refreshListItems() {
		list = buildListForSimpleAdapter();
		mListView.setAdapter(new DetailAdapter(mContext, list));
	}

	/**
	 * Appends the current problem as a "me" row to the shared list and returns that same list, so
	 * the assignment in refreshListItems keeps the same object.
	 */
	private List<DetailEntity> buildListForSimpleAdapter() {
		if (list == null)
			list = new ArrayList<DetailEntity>();
		DetailEntity d1 = new DetailEntity(problem, R.layout.list_say_me_item);
		list.add(d1);
		return list;
	}

	/**
	 * The first call makes the player and later calls reuse it, so pausePlayer reaches what plays;
	 * the voice is "xiaoyan" when no pronunciation is stored.
	 */
	private void playText(String str) {
		if (player == null)
			player = SynthesizerPlayer.createSynthesizerPlayer(this, "appid="
				+ getString(R.string.app_id));
		player.setVoiceName(Cfg.loadStr(mContext, "pronunciation", "xiaoyan"));
		player.playText(str, "appid=" + getString(R.string.app_id), null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Speech is paused first, then the default back handling continues.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pausePlayer();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void pausePlayer() {
		// The player stays null until the first playText call, so pausing before any speech does
		// nothing.
		if (null != player) {
			player.pause();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the MobclickAgent.onPause call in onPause to bracket the analytics session.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Stops speech whenever the activity leaves the foreground.
		pausePlayer();
		MobclickAgent.onPause(this);
	}

}
