/*
 * Shows a paged list of fault problems for the car type passed in the launching Intent under
 * "problem_id", with pull-to-refresh and scroll-to-load-more from DragListView. onCreate checks
 * the network, then loadBrandList fetches page mCurPage on a worker thread and posts
 * LOAD_ARTICLE_DATA, and the handler builds the adapter from the shared problem field. onLoadMore
 * raises mCurPage, and loadMoreBrandList posts LOADMORE_INDEX with the page in msg.obj. The
 * handler appends that page to the existing adapter, so the first load has to finish before
 * load-more can work. Each result also starts MyAsyncTask, which closes the list's header or
 * footer animation two seconds later.
 */
package com.car.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.car.adapter.Problem1Adapter;
import com.car.adapter.ProblemAdapter;
import com.car.entity.CarType;
import com.car.entity.Problem1;
import com.car.model.HttpData;
import com.car.util.CheckNetState;
import com.car.util.MyToast;
import com.car.view.DragListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 故障现象activity
 * 
 */
public class ProblemActivity extends Activity implements DragListView.OnRefreshLoadingMoreListener{
	
	private Context mContext;
	
	// title
	private Button mBackBtn;
	private LinearLayout mTitle;
	private TextView title;
	
	//listview
	private DragListView mProblemList;
		
	/**
	 * Both values also serve as MyAsyncTask indices. LOADMORE_INDEX is also a Handler message code.
	 */
	private static final int DRAG_INDEX = 1;
	private static final int LOADMORE_INDEX = 2;
	
	private int mCurPage = 1;  //当前页 用于分页加载
	
	//是否加载完成
	private boolean isLoad = false;
	
	private ProblemAdapter mProblemAdapter;
	
	//加载loading
	private LinearLayout mLoading;
	
	//没有wifi的 linearLayout
	private LinearLayout mNoWifi;
	
	private Button mNoWifiBtn;
	
	private static final int LOAD_ARTICLE_DATA = 3;
	
	// 问题集合
	private List<Problem1> problem = new ArrayList<Problem1>();
	private static final int COMMON_PROBLEM = 5;
	CarType carType;
	Intent data = null;
	private Problem1Adapter mProblem1Adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem);
		data = getIntent();
		// 获得上下文
		mContext = ProblemActivity.this;
		findView();
		setListener();
		if(data != null){
			// The extra is cast straight to CarType, so the launching Intent has to carry a
			// CarType under "problem_id"; both loader threads read carType later.
			carType = (CarType) data.getExtras().get("problem_id");
			
			title.setText(carType.getItemname());
			
			// Fetching starts only when checkNet passes; otherwise the no-network panel stays
			// visible and its button retries.
			if(checkNet()){
				loadBrandList();
			}
		}
	}

	/**
	 * 绑定控件
	 */
	private void findView() {
		mTitle = (LinearLayout) findViewById(R.id.title);
		mTitle.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titletxt);
		// backbtn
		mBackBtn = (Button) findViewById(R.id.left);
		mBackBtn.setBackgroundResource(R.drawable.back_btn);
		mBackBtn.setVisibility(View.VISIBLE);
		
		// listView
		mProblemList = (DragListView) findViewById(R.id.listview);
		mProblemList.setDividerHeight(0);
		
		// mloading
		mLoading = (LinearLayout) findViewById(R.id.loading);
		
		// 没有wifi
		mNoWifi = (LinearLayout) findViewById(R.id.nowifiLinearlayout);
		mNoWifiBtn = (Button) findViewById(R.id.nowifi);
	}

	/**
	 * 绑定监听器
	 */
	private void setListener() {
		// backbtn
		mBackBtn.setOnClickListener(new mOnClickListener());
		
		mProblemList.setOnRefreshListener(this);
		mNoWifiBtn.setOnClickListener(new mOnClickListener());
	}

	/**
	 * 检查网络
	 */
	private boolean checkNet(){
		// Switches between the loading view and the no-network panel so that one is shown and the
		// other hidden, and returns whether fetching should start.
		boolean boo = false;
		if (CheckNetState.NetState(ProblemActivity.this)) {
			showLoading();
			hiddenNoWifi();
			boo = true;
		} else {
			hiddenLoading();
			showNoWifi();
		}
		return boo;
	}
	
	/**
	 * 获取问题列表
	 */
	private void loadBrandList(){
		new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread and overwrites the shared problem field; the handler
                // reads it only after the message below arrives, so the assignment has to come
                // before the send.
                problem = HttpData.queryProblemByCarType(carType.getId(),mCurPage);
                Message msg = handler.obtainMessage(LOAD_ARTICLE_DATA);
                msg.sendToTarget();
            }
        }).start();
	}
	
	/**
	 * 加载更多问题列表
	 */
	private void loadMoreBrandList(){
		new Thread(new Runnable() {
            @Override
            public void run() {
                // The page travels in msg.obj rather than a field, so it cannot replace the list
                // the adapter was built from.
                List<Problem1> problems = HttpData.queryProblemByCarType(carType.getId(),mCurPage);
                Message msg = handler.obtainMessage(LOADMORE_INDEX);
                msg.obj = problems;
                msg.sendToTarget();
            }
        }).start();
	}
	
	@Override
	public void onRefresh() {
		// Refresh does not query again; it only waits in MyAsyncTask and then closes the header.
		new MyAsyncTask(mContext,DRAG_INDEX).execute();
	}

	@Override
	public void onLoadMore() {
		if(CheckNetState.NetState(ProblemActivity.this)){
			// The page number advances before the fetch: after page 1, a scroll asks for page 2,
			// and a null reply drops mCurPage back to 1.
			mCurPage++;
			loadMoreBrandList();
		} else {
			MyToast.showShort(mContext, "当前网络不可用");
		}	
	}
	
	/**
	 * 处理加载结果，更新ui
	 */
	Handler handler = new Handler(){
		// Created as a field with no Looper argument, so messages are handled on the thread that
		// built the activity, where the views may be changed.
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LOAD_ARTICLE_DATA:
				if(problem!=null){
					// Fewer than ten items means no further pages: 7 items sets isLoad true and
					// the footer reports the end, while 10 keeps load-more open.
					if(problem.size()<10){
						isLoad = true;
					} else {
						isLoad = false;
					}            	 
					// The footer task reads isLoad when it finishes two seconds later, which is
					// why isLoad is set first.
					new MyAsyncTask(mContext,LOADMORE_INDEX).execute();
					// A new adapter replaces any earlier one, so a retry restarts the list instead
					// of appending to it.
					mProblem1Adapter = new Problem1Adapter(mContext,problem );
					mProblemList.setAdapter(mProblem1Adapter);
				} else {
					//网络出现异常..显示没有网络界面
					showNoWifi();
				}
				// 隐藏自定义loading图标
				hiddenLoading();
				break;
			case LOADMORE_INDEX:
				List<Problem1> pro = (List<Problem1>)msg.obj;
				if(pro != null){
					if(pro.size()<10){
						isLoad = true;
					} else {
						isLoad = false;
					}            	 
					//点击后即更新完成.
					new MyAsyncTask(mContext,LOADMORE_INDEX).execute();
					for (Problem1 problem : pro) {
						// Appends to the adapter built under LOAD_ARTICLE_DATA;
						// notifyDataSetChanged then redraws once for the whole page.
						mProblem1Adapter.addProblem(problem);
					}
					mProblem1Adapter.notifyDataSetChanged();
				} else {
					// A failed page is asked for again on the next load-more.
					mCurPage--;
					new MyAsyncTask(mContext,LOADMORE_INDEX).execute();
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 异步加载
	 * 
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Void>{
		
		private Context context;
		private int index;

		public MyAsyncTask(Context context,int index){
			this.context = context;
			this.index = index;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The two-second sleep is the only background work; it keeps the header or footer
				// animation visible before onPostExecute closes it.
				Thread.sleep(2000);//休眠2秒钟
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
			
			// The index given at construction picks which animation to close; any other index
			// closes nothing.
			if(index == DRAG_INDEX){
				//隐藏header动画
				mProblemList.onRefreshComplete();
			}else if(index == LOADMORE_INDEX){
				//隐藏footer动画
				//isLoad表示下面是否已经无数据了
				mProblemList.onLoadMoreComplete(isLoad);
			}
		}
	}
	
	/**
	 * 没有wifi
	 */
	private void hiddenNoWifi(){
		mNoWifi.setVisibility(View.GONE);
	}
	private void showNoWifi(){
		mNoWifi.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示/隐藏loading
	 */
	private void hiddenLoading(){
		mLoading.setVisibility(View.GONE);
	}
	private void showLoading(){
		mLoading.setVisibility(View.VISIBLE);
	}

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
			// Retry runs the network check again and, if it passes, the first-page load.
			case R.id.nowifi:
				//重新获取数据按钮
				if(checkNet()){
					loadBrandList();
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
		// MobclickAgent.onResume here and onPause below bracket each period this screen is in
		// front for the analytics SDK.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
