/*
 * Lets the user look up problems by keyword, by brand or by service, starting from a floating
 * cloud of labels. Each fetch runs on a new thread that waits three seconds, calls HttpData and
 * posts a message to mHandler, which updates the views on the UI thread. Results pass between
 * threads through the labels and problems fields, except load-more pages, which travel inside the
 * message. mCurPage, mBrandId and mServiceId record the lookup on screen, so that load-more asks
 * for the next page of that same lookup. isExit marks that results are showing, so back returns to
 * the labels, and a fling on the screen reshuffles the label cloud.
 */
package com.car.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.car.adapter.ProblemAdapter;
import com.car.constant.FinalConstant;
import com.car.entity.Label;
import com.car.entity.Problem;
import com.car.model.HttpData;
import com.car.util.CheckNetState;
import com.car.util.CustomProgressDialog;
import com.car.util.MyToast;
import com.car.view.DragListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FindProblemActivity extends Activity implements
		GestureDetector.OnGestureListener, DragListView.OnRefreshLoadingMoreListener {

	private KeywordsFlow keywordsFlow;
	private Button mBackBtn, mSerachBtn, mNoWifiBtn, mBrandBtn, mServiceBtn;
	private Context mContext;
	private LinearLayout mNextGroup, mLoading, mNoWifi;
	private ImageView imageview;
	private GestureDetector detector;
	private ProgressBar bar;
	private List<Label> labels = new ArrayList<Label>();
	private List<Problem> problems;
	private DragListView mListView;
	private ProblemAdapter problemAdapter;
	/**
	 * These are mHandler's message codes; PROBLEM_DATA_BYID serves both the brand lookup and the
	 * service lookup.
	 */
	private static final int PROBLEM_DATA = 0;
	private static final int LABEL_DATA = 1;
	private static final int PROBLEM_MORE_DATA = 2;
	private static final int PROBLEM_DATA_BYID = 3;
	private EditText mSearchcontentET;
	private LinearLayout mLabel, mProblemlist;
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * Page of the current lookup, starting at 1. Each new lookup resets it, each load-more
	 * advances it, and a null load-more page steps it back.
	 */
	private int mCurPage = 1;
	/**
	 * isExit is set while results are on screen. isLoad is true when the last page held fewer than
	 * 10 problems, and it is the value the list's load-more completion receives.
	 */
	private boolean isExit = false, isLoad = false;
	/**
	 * The brand or service id of the lookup the list shows, so load-more asks for its next page;
	 * both are null after a keyword search.
	 */
	private String mBrandId, mServiceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_problem);
		mContext = this;
		detector = new GestureDetector(this);
		findView();
		// Listeners attach to the views found just above, so findView must run first.
		setListener();
		// Labels are requested only when the network is reported up; otherwise the no-network
		// panel waits for its retry button.
		if (checkNet())
			loadLabelList();
	}

	private void findView() {
		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsflow);
		keywordsFlow.setDuration(800l);
		mBackBtn = (Button) findViewById(R.id.left);
		mBackBtn.setVisibility(View.VISIBLE);
		mNoWifiBtn = (Button) findViewById(R.id.nowifi);
		mBrandBtn = (Button) findViewById(R.id.brand);
		mServiceBtn = (Button) findViewById(R.id.service);
		mBrandBtn.setVisibility(View.VISIBLE);
		mServiceBtn.setVisibility(View.VISIBLE);
		mNextGroup = (LinearLayout) findViewById(R.id.nextgroup);
		imageview = (ImageView) findViewById(R.id.imageview);
		bar = (ProgressBar) findViewById(R.id.progressBar1);
		mLoading = (LinearLayout) findViewById(R.id.loading);
		mNoWifi = (LinearLayout) findViewById(R.id.nowifiLinearlayout);
		mNoWifiBtn = (Button) findViewById(R.id.nowifi);
		mListView = (DragListView) findViewById(R.id.listview);
		mListView.setDividerHeight(0);
		mLabel = (LinearLayout) findViewById(R.id.label);
		mProblemlist = (LinearLayout) findViewById(R.id.problemlist);
		mSearchcontentET = (EditText) findViewById(R.id.searchcontent);
		mSerachBtn = (Button) findViewById(R.id.searhbtn);
	}

	private void setListener() {
		mBackBtn.setOnClickListener(new mOnClickListener());
		mBrandBtn.setOnClickListener(new mOnClickListener());
		mServiceBtn.setOnClickListener(new mOnClickListener());
		mNextGroup.setOnClickListener(new mOnClickListener());
		mSerachBtn.setOnClickListener(new mOnClickListener());
		mNoWifiBtn.setOnClickListener(new mOnClickListener());
		mListView.setOnRefreshListener(this);
		keywordsFlow
				.setOnItemClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only text views in the cloud start a search. Their text is copied into
						// the search box with the cursor at the end, so a later load-more sends
						// the same keyword.
						if (v instanceof TextView) {
							isExit = true;
							String keyword = ((TextView) v).getText().toString();
							mSearchcontentET.setText(keyword);
							mSearchcontentET.setSelection(mSearchcontentET
									.getText().toString().length());
							showDiglog();
							mCurPage = 1;
							mBrandId = mServiceId = null;
							loadProblemList(keyword);
						}

					}
				});

		// Every watcher callback is empty, so typing by itself starts nothing.
		mSearchcontentET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Returns CheckNetState.NetState's answer, showing the loading panel when it is true and the
	 * no-network panel when it is false.
	 */
	private boolean checkNet() {
		boolean isWifi;
		if (CheckNetState.NetState(this)) {
			showLoading();
			hiddenNoWifi();
			isWifi = true;
		} else {
			hiddenLoading();
			showNoWifi();
			isWifi = false;
		}
		return isWifi;
	}

	/**
	 * Feeds exactly 10 labels picked at random with replacement, so repeats can occur; with 3
	 * labels, each of the 10 picks is one of those 3. Random.nextInt throws on a size of 0, so
	 * both callers check that the list is non-empty first.
	 */
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			List<Label> labels) {
		Random random = new Random();
		for (int i = 0; i < 10; i++) {
			int ran = random.nextInt(labels.size());
			String tmp = labels.get(ran).getLabel();
			keywordsFlow.feedKeyword(tmp);
		}
	}

	private void loadLabelList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Every fetch in this class waits three seconds on its worker thread before
					// making its request.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Replaces the shared list wholesale, possibly with null; mHandler reads it when
				// the message arrives on the UI thread.
				labels = HttpData.loadLabelList();
				Message msg = mHandler.obtainMessage(LABEL_DATA);
				msg.sendToTarget();
			}
		}).start();
	}

	private void loadProblemList(final String keyword) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				problems = new ArrayList<Problem>();
				// mCurPage is read here, after the wait, not when the thread starts; every new
				// lookup sets it to 1 before calling.
				problems = HttpData.queryProblemByKeyword(keyword, mCurPage);
				Message msg = mHandler.obtainMessage(PROBLEM_DATA);
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Here the page travels in msg.obj rather than the problems field, so the handler can append
	 * it to the current list instead of replacing it. It continues the brand or service lookup the
	 * list shows, else the keyword search; msg.arg1 is the page asked for.
	 */
	private void loadMoreProblemList(final String keyword) {
		// Captured before the thread starts, so a new lookup that resets mCurPage or the ids
		// during the wait cannot change which page or lookup this request asks for.
		final int page = mCurPage;
		final String brandId = mBrandId, serviceId = mServiceId;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Brand takes precedence over service, and service over keyword; for example,
				// brand id "12" on page 3 calls queryProblemById("12", 3).
				List<Problem> problem = brandId != null ? HttpData.queryProblemById(brandId, page)
						: serviceId != null ? HttpData.queryProblemByServiceId(serviceId, page)
						: HttpData.queryProblemByKeyword(keyword, page);
				Message msg = mHandler.obtainMessage(PROBLEM_MORE_DATA);
				msg.obj = problem;
				msg.arg1 = page;
				msg.sendToTarget();
			}
		}).start();
	}

	private void loadProblemById(final String carid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				problems = new ArrayList<Problem>();
				// Works like the keyword search but by brand id, and posts its result as
				// PROBLEM_DATA_BYID.
				problems = HttpData.queryProblemById(carid, mCurPage);
				Message msg = mHandler.obtainMessage(PROBLEM_DATA_BYID);
				msg.sendToTarget();
			}
		}).start();
	}

	private void loadProblemByServiceId(final String serviceid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				problems = new ArrayList<Problem>();
				// Posts the same code as the brand lookup, so the handler treats both the same
				// way.
				problems = HttpData.queryProblemByServiceId(serviceid, mCurPage);
				Message msg = mHandler.obtainMessage(PROBLEM_DATA_BYID);
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Built as a field while the activity is created on the UI thread, so the no-argument Handler
	 * binds to that thread's Looper and every case below may touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PROBLEM_DATA:
				// A non-null result replaces the whole list with a new adapter; a null result
				// keeps the old list but still closes the dialog and hides the labels. For
				// example, 7 problems sets isLoad to true and 10 sets it to false.
				if (problems != null) {
					if (problems.size() < 10)
						isLoad = true;
					else
						isLoad = false;
					mListView.onLoadMoreComplete(isLoad);
					problemAdapter = new ProblemAdapter(mContext, problems, 1);
					mListView.setAdapter(problemAdapter);
					mProblemlist.setVisibility(View.VISIBLE);
				}
				// Relies on showDiglog having run first; each path that posts PROBLEM_DATA or
				// PROBLEM_DATA_BYID opens the dialog before starting its fetch.
				mCustomProgressDialog.dismiss();
				mLabel.setVisibility(View.GONE);
				break;
			case LABEL_DATA:
				// With null or empty labels the spinner stays, but the loading and no-network
				// panels are still hidden.
				if (labels != null && !labels.isEmpty()) {
					bar.setVisibility(View.GONE);
					imageview.setVisibility(View.VISIBLE);
					feedKeywordsFlow(keywordsFlow, labels);
					keywordsFlow.go2Show(1);
				}
				hiddenLoading();
				hiddenNoWifi();
				break;
			case PROBLEM_MORE_DATA:
				List<Problem> problem = (List<Problem>) msg.obj;
				// A page of a list that a newer search has replaced is dropped. A null page adds
				// nothing, steps the page back and ends the footer's loading state.
				if (msg.arg1 != mCurPage)
					break;
				if (problem != null) {
					if (problem.size() < 10)
						isLoad = true;
					else
						isLoad = false;
					// The load-more completion goes through MyAsyncTask, so the footer updates
					// about two seconds later with the isLoad value just set.
					new MyAsyncTask(FindProblemActivity.this, FinalConstant.LOADMORE_INDEX).execute();
					for (Problem p : problem) {
						problemAdapter.addProblem(p);
					}
					problemAdapter.notifyDataSetChanged();
				} else {
					mCurPage--;
					new MyAsyncTask(FindProblemActivity.this, FinalConstant.LOADMORE_INDEX).execute();
				}
				break;
			case PROBLEM_DATA_BYID:
				// Unlike PROBLEM_DATA, the list's load-more completion comes after MyAsyncTask's
				// two-second wait instead of at once.
				if (problems != null) {
					if (problems.size() < 10)
						isLoad = true;
					else
						isLoad = false;
					new MyAsyncTask(FindProblemActivity.this, FinalConstant.LOADMORE_INDEX).execute();
					problemAdapter = new ProblemAdapter(mContext, problems, 1);
					mListView.setAdapter(problemAdapter);
					mProblemlist.setVisibility(View.VISIBLE);
				}
				mCustomProgressDialog.dismiss();
				mLabel.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each view gets its own instance, and onClick dispatches on the clicked view's id.
	 */
	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.brand:
				Intent i = new Intent(mContext, BrandActivity.class);
				// Request codes 5 and 6 are never checked; onActivityResult decides by result code
				// alone.
				startActivityForResult(i, 5);
				break;
			case R.id.service:
				Intent ii = new Intent(mContext, ServiceActivity.class);
				startActivityForResult(ii, 6);
				break;
			case R.id.nowifi:
				if (checkNet())
					loadLabelList();
				break;
			case R.id.nextgroup:
				// Shows the spinner and fetches labels again without a network check.
				imageview.setVisibility(View.GONE);
				bar.setVisibility(View.VISIBLE);
				loadLabelList();
				break;
			case R.id.searhbtn:
				// Rejects empty and whitespace-only text, but the untrimmed text is what gets
				// searched: "  brake " is sent with its spaces, while "   " only shows a toast.
				if (!"".equals(mSearchcontentET.getText().toString())
						&& !"".equals(mSearchcontentET.getText().toString()
								.trim())) {
					isExit = true;
					showDiglog();
					mCurPage = 1;
					mBrandId = mServiceId = null;
					loadProblemList(mSearchcontentET.getText().toString());
				} else {
					MyToast.showShort(mContext, "请输入要查询的关键");
				}
				break;
			default:
				break;
			}
		}
	}

	private void showDiglog() {
		// Each call builds a new dialog and replaces the field, so the handler dismisses the
		// latest one. Being cancelable, the dialog can be closed with back while the fetch
		// continues.
		mCustomProgressDialog = new CustomProgressDialog(mContext);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		mCustomProgressDialog.setMessage("正在查询");
		mCustomProgressDialog.setCancelable(true);
		mCustomProgressDialog.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches go to the detector, and onFling is the only callback that acts on them.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The swipe threshold is 120 px along one axis. Horizontal is tested first, so a fling
		// moving 150 px left and 200 px up counts as a left swipe. Left and down swipes use
		// go2Show(1); right and up swipes use go2Show(2). Every fling returns true; without labels
		// it changes nothing.
		if (labels == null || labels.isEmpty())
			return true;
		if (e1.getX() - e2.getX() > 120) {
			keywordsFlow.rubKeywords();
			feedKeywordsFlow(keywordsFlow, labels);
			keywordsFlow.go2Show(1);
		} else if (e1.getX() - e2.getX() < -120) {
			keywordsFlow.rubKeywords();
			feedKeywordsFlow(keywordsFlow, labels);
			keywordsFlow.go2Show(2);
		} else if (e1.getY() - e2.getY() > 120) {
			keywordsFlow.rubKeywords();
			feedKeywordsFlow(keywordsFlow, labels);
			keywordsFlow.go2Show(2);
		} else if (e1.getY() - e2.getY() < -120) {
			keywordsFlow.rubKeywords();
			feedKeywordsFlow(keywordsFlow, labels);
			keywordsFlow.go2Show(1);
		}
		return true;
	}

	private void hiddenNoWifi() {
		mNoWifi.setVisibility(View.GONE);
	}

	private void showNoWifi() {
		mNoWifi.setVisibility(View.VISIBLE);
	}

	private void hiddenLoading() {
		mLoading.setVisibility(View.GONE);
	}

	private void showLoading() {
		mLoading.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		// A refresh fetches nothing; it only ends the pull-to-refresh state after MyAsyncTask's
		// two-second wait.
		new MyAsyncTask(this, FinalConstant.DRAG_INDEX).execute();
	}

	@Override
	public void onLoadMore() {
		if (CheckNetState.NetState(this)) {
			// Advances before the fetch, which takes the page number when it starts.
			mCurPage++;
			// A keyword search queries again with whatever text is currently in the search box.
			loadMoreProblemList(mSearchcontentET.getText().toString());
		} else {
			MyToast.showShort(mContext, "当前网络不可用");
		}
	}

	/**
	 * Waits two seconds off the UI thread, then on the UI thread ends either the list's refresh or
	 * its load-more. isLoad is read at that moment, not when the task starts.
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private int index;

		public MyAsyncTask(Context context, int index) {
			this.context = context;
			this.index = index;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (index == FinalConstant.DRAG_INDEX)
				mListView.onRefreshComplete();
			else if (index == FinalConstant.LOADMORE_INDEX) {
				mListView.onLoadMoreComplete(isLoad);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While results are showing, back hides them and brings the labels back, consuming the
			// key; the next back leaves the activity. Other keys return false without reaching the
			// superclass.
			if (isExit) {
				isExit = false;
				mLabel.setVisibility(View.VISIBLE);
				mProblemlist.setVisibility(View.GONE);
				return true;
			} else
				return super.onKeyDown(keyCode, event);
		} else
			return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is ignored: result code 2 carries a brand_id extra and result code 3 a
		// service_id extra. Any other code, or a missing intent, does nothing.
		if (data != null) {
			if (resultCode == 2) {
				showDiglog();
				isExit = true;
				mCurPage = 1;
				mServiceId = null;
				mBrandId = data.getExtras().getString("brand_id");
				loadProblemById(mBrandId);
			} else if (resultCode == 3) {
				isExit = true;
				showDiglog();
				mCurPage = 1;
				mBrandId = null;
				mServiceId = data.getExtras().getString("service_id");
				loadProblemByServiceId(mServiceId);
			}
		}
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
