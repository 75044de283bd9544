/*
 * Shows the signed-in user's posts in a pull-to-refresh list that is filled one page at a time
 * from HttpData.obtainMyPosts, keyed by the stored "userid" preference. onCreate and the retry
 * button check the network, and then a worker thread fetches the current page into posts and sends
 * message 3 to mHandler, which builds the adapter. onLoadMore fetches the next page on another
 * thread and sends it as message 2, which appends it. Every header or footer completion goes
 * through MyAsyncTask, so message 3 must be handled before any message 2 can append.
 */
package com.car.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.car.adapter.MyPostsAdapter;
import com.car.constant.FinalConstant;
import com.car.entity.Posts;
import com.car.model.HttpData;
import com.car.util.Cfg;
import com.car.util.CheckNetState;
import com.car.util.MyToast;
import com.car.view.DragListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的帖子 
 */
public class MyPostsActivity extends Activity implements DragListView.OnRefreshLoadingMoreListener{
	
	private MyPostsAdapter myPostsAdapter;
	private DragListView mListView;
	private ImageView mTitleImg;
	private Button mBackBtn;
	private Context mContext;
	private LinearLayout mNoWifi;
	private Button mNoWifiBtn;
	private LinearLayout mLoading;
	/**
	 * This page number is sent to obtainMyPosts. It starts at 1, increments only in onLoadMore
	 * (and goes back when that page fails), and is never reset by the retry button or a refresh.
	 */
	private int mCurPage=1;
	/**
	 * Set to true when a returned page has fewer than 10 posts and to false otherwise, and passed
	 * to onLoadMoreComplete. For example, a page of 7 posts sets it to true.
	 */
	private boolean isLoad=false;
	private List<Posts> posts=new ArrayList<Posts>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posts);
		
		mContext=this;
		
		findView();
		setListener();
		// checkNet shows either the loading bar or the no-network panel and returns whether to
		// fetch. With no network nothing loads until the retry button is tapped.
		if(checkNet()){
			loadPostsList();
		}
	}
	
	private void findView(){
		mTitleImg=(ImageView) findViewById(R.id.titleimg);
		mTitleImg.setVisibility(View.VISIBLE);
		mTitleImg.setBackgroundResource(R.drawable.ic_title_myposts_img);
		mBackBtn=(Button) findViewById(R.id.left);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setBackgroundResource(R.drawable.back_btn);
		mListView=(DragListView) findViewById(R.id.listview);
		mListView.setDividerHeight(0);
		mLoading=(LinearLayout)findViewById(R.id.loading);
		mNoWifi=(LinearLayout)findViewById(R.id.nowifiLinearlayout);
		mNoWifiBtn=(Button)findViewById(R.id.nowifi);
	}
	private void setListener(){
		mBackBtn.setOnClickListener(new mOnClickListener());
		mNoWifiBtn.setOnClickListener(new mOnClickListener());
		mListView.setOnRefreshListener(this);
	}
	
	/**
	 * 检查网络
	 */
	private boolean checkNet(){
		boolean hasNet=false;
		 if(CheckNetState.NetState(this)){
			 //显示等待
			 showLoading(); 
			 //隐藏无网络提示
			 hiddenNoWifi();
			 hasNet=true;
		 }else{
			//显示无网络提示
			 hiddenLoading();
			 showNoWifi();
			 hasNet=false;
		 }
		 return hasNet;
	}
	
	private class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.left:  //返回
				finish();
				break;
			case R.id.nowifi:
				if(checkNet()){
					//加载帖子列表线程
					loadPostsList();
				}
				break;
			}
		}
	}
	
	
	@Override
	public void onRefresh() {
		// A pull-to-refresh fetches nothing here. It only runs the two-second task that completes
		// the header, so the list keeps its current posts.
		new MyAsyncTask(this,FinalConstant.DRAG_INDEX).execute();
	}

	@Override
	public void onLoadMore() {
		// With no network the toast is shown and the page number is left alone, but the footer is
		// still completed after the task's delay.
		if(CheckNetState.NetState(this)){
			// Incrementing before the fetch makes the first load-more ask for page 2, and case 2
			// takes the number back if that page comes back null.
			mCurPage++;
			loadMorePostsList();
		}else{
			MyToast.showShort(mContext, "当前网络不可用");
			new MyAsyncTask(this,FinalConstant.LOADMORE_INDEX).execute();
		}
	}
	
	/**
	 * 隐藏无网络提示框
	 */
	private void hiddenNoWifi(){
		mNoWifi.setVisibility(View.GONE);
	}
	/**
	 * 显示无网络提示框
	 */
	private void showNoWifi(){
		mNoWifi.setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏正在等待条
	 */
	private void hiddenLoading(){
		mLoading.setVisibility(View.GONE);
	}
	/**
	 * 显示正在等待条
	 */
	private void showLoading(){
		mLoading.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 加载帖子列表线程
	 */
	private void loadPostsList(){
		new Thread(new Runnable() {
			public void run() {
				// This runs off the main thread and replaces posts wholesale. Only message 3,
				// handled on the main thread, reads the new list.
				posts=HttpData.obtainMyPosts(mCurPage,Cfg.loadStr(mContext, "userid", "")); 
				Message msg=mHandler.obtainMessage(3);
				msg.sendToTarget();
			}
		}).start();	
	}
	
	private void loadMorePostsList(){
		new Thread(new Runnable() {
			public void run() {
				// The page travels in msg.obj rather than a field, so it does not overwrite posts,
				// which was handed to the adapter.
				List<Posts> post=HttpData.obtainMyPosts(mCurPage,Cfg.loadStr(mContext, "userid", "")); 
				Message msg=mHandler.obtainMessage(2);
				msg.obj=post;
				msg.sendToTarget();
			}
		}).start();	
	}
	
	
	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may change views, while the worker threads only send messages.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				// Each post is appended to myPostsAdapter, which case 3 creates, so this needs the
				// first page to have loaded. A null result leaves the list and isLoad as they
				// were, takes the page number back and completes the footer.
				List<Posts> p=(List<Posts>)msg.obj;
				if(p!=null){
					if(p.size()<10){
						isLoad=true;
					}else{
						isLoad=false;
					}
					new MyAsyncTask(MyPostsActivity.this,FinalConstant.LOADMORE_INDEX).execute();
					for (Posts posts : p) {
						myPostsAdapter.addPosts(posts);
					}
					myPostsAdapter.notifyDataSetChanged();
				}else{
					mCurPage--;
					new MyAsyncTask(MyPostsActivity.this,FinalConstant.LOADMORE_INDEX).execute();
				}
				break;
			case 3:
				// A first page of 10 posts sets isLoad to false and one of 7 sets it to true. The
				// footer task is started before the adapter is set, but it completes two seconds
				// later, after the list is filled.
				if(posts!=null){
					if(posts.size()<10){
						isLoad=true;
					}else{
						isLoad=false;
					}
					new MyAsyncTask(MyPostsActivity.this,FinalConstant.LOADMORE_INDEX).execute();
					myPostsAdapter=new MyPostsAdapter(mContext, posts);
					mListView.setAdapter(myPostsAdapter);
					hiddenLoading();
				}else{
					// A null first page is shown as the no-network panel, whose button retries.
					hiddenLoading();
					showNoWifi();
				}
				break;
			}
		};
	};
	/**
	 * This task loads nothing. doInBackground only sleeps for two seconds, and then onPostExecute,
	 * on the main thread, calls the DragListView completion chosen by index, reading isLoad at
	 * that moment rather than when the task was created.
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Void>{
		private Context context;
		private int index;
		public MyAsyncTask(Context context,int index) {
			this.context=context;
			this.index=index;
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
		protected void onPreExecute(){             
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			if(index==FinalConstant.DRAG_INDEX){
				mListView.onRefreshComplete();
			}else if(index==FinalConstant.LOADMORE_INDEX){
				mListView.onLoadMoreComplete(isLoad);                          
			}
		}
	}
	
    /**
     * Each resume is reported to MobclickAgent and matched by the call in onPause.
     */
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
