/*
 * Lists the current user's problems in one of three modes chosen by the "problem" extra: replied,
 * unreplied or favourites, each with its own title image and server query. The user id comes from
 * stored config under "userid". loadProblemList fills the shared problems field on a worker thread
 * and posts message 3, which builds a ProblemAdapter. Scrolling to the bottom raises mCurPage, and
 * loadMoreProblemList posts message 2 with the page in msg.obj, which is appended to that adapter.
 * After each result a MyAsyncTask waits two seconds and then closes the DragListView footer,
 * telling it whether more pages remain.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.car.adapter.ProblemAdapter;
import com.car.constant.FinalConstant;
import com.car.entity.Problem;
import com.car.model.HttpData;
import com.car.util.Cfg;
import com.car.util.CheckNetState;
import com.car.util.MyToast;
import com.car.view.DragListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ReplyProblemActivity extends Activity implements DragListView.OnRefreshLoadingMoreListener{
	
	//"1" 已回复, "2" 未回复, "3" 收藏
	private String problem;
	
	private Context mContext;
	
	private DragListView mListView;
	
	//加载loading
	private LinearLayout mLoading;
	
	//没有wifi的 linearLayout
	private LinearLayout mNoWifi;
	
	private Button mNoWifiBtn;
	
	// title
	private Button mBackBtn;
	private ImageView mTitleImg;
	
	//适配器
	private ProblemAdapter problemAdapter;
	
	private String result;
	//是否加载完成
	private boolean isLoad = false;
	private int mCurPage = 1;  //当前页 用于分页加载
	private List<Problem> problems = new ArrayList<Problem>();
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		setContentView(R.layout.reply_problem);
		mContext = this;
		// Read once at creation and reused by every query on this screen.
		userId = Cfg.loadStr(mContext, "userid", "");
		findView();
		setListener();
		if(data != null){
			// An unknown mode keeps the default title image and makes both loaders skip the server
			// query.
			problem = data.getExtras().getString("problem");
			if("1".equals(problem)){
				mTitleImg.setBackgroundResource(R.drawable.ic_title_reply_img);
			}else if("2".equals(problem)){
				mTitleImg.setBackgroundResource(R.drawable.ic_title_unreply_img);
			}else if("3".equals(problem)){
				mTitleImg.setBackgroundResource(R.drawable.ic_title_favorites_img);
			}
		}
		// The network check runs even without an Intent; problem is then null and no query
		// matches.
		if(checkNet()){
			loadProblemList();
		}
	}

	/**
	 * 绑定控件
	 */
	private void findView() {
		// titleimg
		mTitleImg = (ImageView) findViewById(R.id.titleimg);
		mTitleImg.setVisibility(View.VISIBLE);
		
		// backbtn
		mBackBtn = (Button) findViewById(R.id.left);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setBackgroundResource(R.drawable.back_btn);
		
		// listView
		mListView = (DragListView) findViewById(R.id.listview);
		// 去除分割线
		mListView.setDividerHeight(0);
		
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
		// backBtn
		mBackBtn.setOnClickListener(new mOnClickListener());
		// noWifiBtn
		mNoWifiBtn.setOnClickListener(new mOnClickListener());
		// listView
		mListView.setOnRefreshListener(this);
	}
	
	/**
	 * 检查网络
	 */
	private boolean checkNet(){
		boolean boo = false;
		if (CheckNetState.NetState(ReplyProblemActivity.this)) {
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
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Refresh does not reload data; it only waits two seconds and then closes the header.
		new MyAsyncTask(ReplyProblemActivity.this, FinalConstant.DRAG_INDEX).execute();
	}

	/**
	 * 滚动刷新
	 */
	@Override
	public void onLoadMore() {
		if(CheckNetState.NetState(ReplyProblemActivity.this)){
			// The page advances before the fetch: after page 1, a scroll asks for page 2, and a
			// null reply sets it back to 1 so the next scroll asks for 2 again.
			mCurPage++;
			loadMoreProblemList();
		} else {
			MyToast.showShort(mContext, "当前网络不可用");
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
	
	private void loadProblemList(){
		new Thread(new Runnable() {
            @Override
            public void run() {
            	// problems is overwritten from this thread and read by the handler after message
            	// 3; if no mode matches, it keeps its earlier contents.
            	if("1".equals(problem)){
            		problems = HttpData.queryMyProblem(userId, "1", mCurPage);
            	}else if("2".equals(problem)){
            		problems = HttpData.queryMyProblem(userId, "2", mCurPage);
            	}else if("3".equals(problem)){
            		problems = HttpData.queryMyFavoritesProblem(userId, mCurPage);
            	}
                Message msg = mHandler.obtainMessage(3);
                msg.sendToTarget();
            }
        }).start();
	}
	
	private void loadMoreProblemList(){
		new Thread(new Runnable() {
            @Override
            public void run() {
            	// For an unknown mode this stays null, and the handler treats it as a failed page.
            	List<Problem> pr = null;
            	if("1".equals(problem)){
            		pr = HttpData.queryMyProblem(userId, "1", mCurPage);
            	}else if("2".equals(problem)){
            		pr =HttpData.queryMyProblem(userId, "2", mCurPage);
            	}else if("3".equals(problem)){
            		pr =HttpData.queryMyFavoritesProblem(userId, mCurPage);
            	}
                Message msg = mHandler.obtainMessage(2);
                msg.obj = pr;
                msg.sendToTarget();
            }
        }).start();
	}
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				// A null first page shows no error view; only the loading view is hidden and the
				// list stays as it was.
				if(problems != null){
					// Fewer than ten items marks the last page: 4 items sets isLoad true so the
					// footer shows no more data, while 10 leaves load-more open.
					if(problems.size()<10){
						isLoad = true;
					} else {
						isLoad = false;
					}
					// Each mode passes its own int as the third argument; an unknown mode creates
					// no adapter and leaves problemAdapter as it was.
					if("1".equals(problem)){
						problemAdapter = new ProblemAdapter(mContext, problems, 6);
					}else if("2".equals(problem)){
						problemAdapter = new ProblemAdapter(mContext, problems, 3);
					}else if("3".equals(problem)){
						problemAdapter = new ProblemAdapter(mContext, problems, 5);
					}
					// The footer closes two seconds later using isLoad as set just above.
					new MyAsyncTask(mContext,FinalConstant.LOADMORE_INDEX).execute();
					mListView.setAdapter(problemAdapter);
				}
				// 隐藏自定义loading图标
				hiddenLoading();
				break;
			case 2:
				List<Problem> list = (List<Problem>)msg.obj;
				if(list != null){
					if(list.size()<10){
						isLoad = true;
					} else {
						isLoad = false;
					}            	 
					//点击后即更新完成.
					new MyAsyncTask(mContext,FinalConstant.LOADMORE_INDEX).execute();
					for (Problem problem : list) {
						// Appends to the adapter created by message 3, so the first page has to
						// have arrived before any load-more page.
						problemAdapter.addProblem(problem);
					}
					problemAdapter.notifyDataSetChanged();
				} else {
					// A failed page is asked for again on the next load-more.
					mCurPage--;
					new MyAsyncTask(mContext,FinalConstant.LOADMORE_INDEX).execute();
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
				// The sleep is the task's only work; it holds the header or footer animation on
				// screen before onPostExecute closes it.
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
			
			// The index fixed at construction picks header or footer; any other index closes
			// neither.
			if(index == FinalConstant.DRAG_INDEX){
				//隐藏header动画
				mListView.onRefreshComplete();
			}else if(index == FinalConstant.LOADMORE_INDEX){
				//隐藏footer动画
				//isLoad表示下面是否已经无数据了
				mListView.onLoadMoreComplete(isLoad);
			}
		}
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
			case R.id.nowifi:
				// Retry runs the network check again and, if it passes, reloads the list for the
				// current mode.
				if(checkNet()){
					loadProblemList();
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
