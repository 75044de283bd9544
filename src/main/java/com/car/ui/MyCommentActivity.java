package com.car.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.car.adapter.MyCommentAdapter;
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
 * 我的评论 
 */
public class MyCommentActivity extends Activity implements DragListView.OnRefreshLoadingMoreListener,AdapterView.OnItemClickListener{
	
	/**
	 * Each page fetched below is judged against a page size of 10. A result with fewer than 10
	 * posts marks the end of the list.
	 */
	private MyCommentAdapter myCommentAdapter;
	private DragListView mListView;
	private ImageView mTitleImg;
	private Button mBackBtn;
	private Context mContext;
	private LinearLayout mNoWifi;
	private Button mNoWifiBtn;
	private LinearLayout mLoading;
	private List<Posts> posts=new ArrayList<Posts>(); //帖子集合
	/**
	 * This is the page number sent to queryMyCommentPosts. It starts at 1, rises only in
	 * onLoadMore (and goes back when that page fails) and is never reset, so a later full reload
	 * asks for the current page again.
	 */
	private int mCurPage=1;
	/**
	 * This flag is set whenever a page arrives, and MyAsyncTask index 2 passes it to
	 * onLoadMoreComplete. For example, 7 posts sets it to true and 10 posts sets it to false.
	 */
	private boolean isLoad=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_comment);
		
		mContext=this;
		
		findView();
		setListener();
		// The first page is fetched only when a network is present. Otherwise the no-network panel
		// stays and nothing loads.
		if(checkNet()){
			loadPostsList(); //加载帖子线程
		}
	}
	
	private void findView(){
		mTitleImg=(ImageView) findViewById(R.id.titleimg);
		mTitleImg.setVisibility(View.VISIBLE);
		mTitleImg.setBackgroundResource(R.drawable.ic_title_mycomment_img);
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
		mListView.setOnItemClickListener(this);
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
					loadPostsList();
				}
				break;
			}
		}
	}
	
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onRefresh() {
		// A refresh does not fetch again. It only waits 2 s in MyAsyncTask and then calls
		// onRefreshComplete.
		new MyAsyncTask(this,FinalConstant.DRAG_INDEX).execute();
	}

	@Override
	public void onLoadMore() {
		if(CheckNetState.NetState(this)){
			// The page number rises before the fetch, so the first load-more asks for page 2. With
			// no network the number stays unchanged and the footer is completed.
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
				// This runs off the UI thread. It replaces posts, and message 3 hands the building
				// of the adapter back to mHandler. The user id is empty when "userid" was never
				// stored.
				posts=HttpData.queryMyCommentPosts(Cfg.loadStr(mContext, "userid", ""),mCurPage); 
				Message msg=mHandler.obtainMessage(3);
				msg.sendToTarget();
			}
		}).start();	
	}
	/**
	 * 加载更多帖子线程
	 */
	private void loadMorePostsList(){
		new Thread(new Runnable() {
			public void run() {
				List<Posts> post=HttpData.queryMyCommentPosts(Cfg.loadStr(mContext, "userid", ""),mCurPage); //帖子集合
				Message msg=mHandler.obtainMessage(2);
				msg.obj=post;
				msg.sendToTarget();
			}
		}).start();	
	}
	
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// This appends to myCommentAdapter, which only case 3 assigns, so the first page
				// must have arrived first. A null page takes the page number back and completes
				// the footer with isLoad unchanged, so the next load-more asks for it again.
				List<Posts> p=(List<Posts>)msg.obj;
				if(p!=null){
					if(p.size()<10){
						isLoad=true;
					}else{
						isLoad=false;
					}
					new MyAsyncTask(mContext,FinalConstant.LOADMORE_INDEX).execute();
					for (Posts posts : p) {
						myCommentAdapter.addPosts(posts);
					}
					myCommentAdapter.notifyDataSetChanged();
				}else{
					mCurPage--;
					new MyAsyncTask(mContext,FinalConstant.LOADMORE_INDEX).execute();
				}
				break;
			case 3:
				if(posts!=null){
					if(posts.size()<10){
						isLoad=true;
					}else{
						isLoad=false;
					}
					new MyAsyncTask(mContext,FinalConstant.LOADMORE_INDEX).execute();
					myCommentAdapter=new MyCommentAdapter(mContext, posts);
					mListView.setAdapter(myCommentAdapter);
				}else{
					// A null first page is shown as the no-network panel, whose button retries.
					showNoWifi();
				}
				// The loading bar is hidden even when posts came back null.
				hiddenLoading();
				break;
			}
		}
	};
	
	/**
	 * Index 1 ends a refresh and index 2 ends a load-more, each after a fixed 2 s wait. Any other
	 * index only waits.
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
	
    @Override
    public void onResume() {
      super.onResume();
      // Umeng session statistics need onResume and onPause to be paired for every activity.
      MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
      super.onPause();
      MobclickAgent.onPause(this);
    }
}
