/*
 * Shows a paged list of phone entries in one of three categories chosen by radio buttons, which
 * send type "1", "3" or "2". loadPhone fetches page mCurPage for the current type on a worker
 * thread into phones and posts message 1. The handler builds a new adapter for page 1 and appends
 * rows to it for later pages. DragListView's refresh and load-more callbacks are finished by
 * MyAsyncTask after a two-second sleep, passing isLoad, which is true when the last page held
 * fewer than ten rows.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.car.adapter.PhoneAdapter;
import com.car.constant.FinalConstant;
import com.car.entity.Phone;
import com.car.model.HttpData;
import com.car.util.CheckNetState;
import com.car.util.MyToast;
import com.car.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class PhoneActivity extends Activity implements DragListView.OnRefreshLoadingMoreListener{
	
	DragListView mListView;
	Button mBackBtn,mNoWifiBtn;
	RadioButton mSafetyBtn,mBtn3,mMaintainBtn;
	private LinearLayout mLoading,mNoWifi;
	private PhoneAdapter mPhoneAdapter;
	private List<Phone> phones = new ArrayList<Phone>();
	/**
	 * The page counter is reset to 1 on a category switch, incremented by onLoadMore, and
	 * decremented again when a later page comes back null.
	 */
	private int mCurPage = 1;
	String type = "1";
	/**
	 * Passed to onLoadMoreComplete. It is true when the last fetched page was shorter than ten
	 * rows.
	 */
	private boolean isLoad = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone);
		findView();
		setListener();
		// checkNet also shows either the loading panel or the no-network panel, so the screen
		// reflects the network state before any data arrives.
		if(checkNet()){
			loadPhone();
		}else{
			MyToast.showShort(this, "当前网络不可用");
		}
	}
	
	private void findView(){
		
		mBackBtn = (Button)findViewById(R.id.left);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setBackgroundResource(R.drawable.back_btn);
		mSafetyBtn = (RadioButton)findViewById(R.id.btn16);
		mSafetyBtn.setChecked(true);
		mBtn3 = (RadioButton)findViewById(R.id.btn17);
		mMaintainBtn = (RadioButton)findViewById(R.id.btn18);
		mSafetyBtn.setVisibility(View.VISIBLE);
		mBtn3.setVisibility(View.VISIBLE);
		mMaintainBtn.setVisibility(View.VISIBLE);
		mLoading = (LinearLayout) findViewById(R.id.loading);
		mNoWifi = (LinearLayout) findViewById(R.id.nowifiLinearlayout);
		mNoWifiBtn = (Button) findViewById(R.id.nowifi);
		mListView = (DragListView)findViewById(R.id.listview);
		mListView.setDividerHeight(0);
		mListView.setOnRefreshListener(this);
		
	}
	private void setListener() {
		mBackBtn.setOnClickListener(new mOnClickListener());
		mSafetyBtn.setOnClickListener(new mOnClickListener());
		mBtn3.setOnClickListener(new mOnClickListener());
		mMaintainBtn.setOnClickListener(new mOnClickListener());
		mNoWifiBtn.setOnClickListener(new mOnClickListener());
		
	}
	
	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.nowifi:
				if (checkNet()) {
					loadPhone();
					hiddenNoWifi();
				}else{
					MyToast.showShort(PhoneActivity.this, "当前网络不可用");
				}
				
				break;
			case R.id.btn16:
				if (checkNet()) {
					// Resetting the page to 1 makes the handler replace the adapter instead of
					// appending to the previous category's rows.
					type = "1";
					mCurPage = 1;
					loadPhone();
				}else{
					MyToast.showShort(PhoneActivity.this, "当前网络不可用");
				}
				
				break;
			case R.id.btn17:
				if (checkNet()) {
					type = "3";
					mCurPage = 1;
					loadPhone();
				}else{
					MyToast.showShort(PhoneActivity.this, "当前网络不可用");
				}
				
				break;
			case R.id.btn18:
				if (checkNet()) {
					type = "2";
					mCurPage = 1;
					loadPhone();
				}else{
					MyToast.showShort(PhoneActivity.this, "当前网络不可用");
				}
				
				break;
			default:
				break;
			}

		}

	}
	
	private void loadPhone(){

		new Thread(new Runnable(){

			public void run() {
				
				// phones is replaced on the worker thread, and the handler reads it only after
				// message 1 is delivered.
				phones = HttpData.queryPhone(type,mCurPage);
				Message msg = handler.obtainMessage(1);
				msg.sendToTarget();
			}

		}).start();

	}
	
	Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			
			switch (msg.what) {

			case 1:
				
				if(mCurPage == 1){
				
				if(phones != null){
					// For example, 7 rows set isLoad to true and 10 rows set it to false.
					if(phones.size() < 10)
						isLoad =true;
					else
						isLoad = false;
					MyAsyncTask mMyAsyncTask = new MyAsyncTask(PhoneActivity.this,FinalConstant.LOADMORE_INDEX);
			    	mMyAsyncTask.execute();
					mPhoneAdapter = new PhoneAdapter(PhoneActivity.this,phones);
					mListView.setAdapter(mPhoneAdapter);
				}
				// The loading panel is hidden even when the page came back null.
				hiddenLoading();
				}else if(mCurPage > 1){
					// A later page completes the footer the same way; a null page takes the page
					// number back, so the next load-more asks for it again.
					if(phones != null){
						if(phones.size() < 10)
							isLoad =true;
						else
							isLoad = false;
						new MyAsyncTask(PhoneActivity.this,FinalConstant.LOADMORE_INDEX).execute();
						for(Phone phone:phones){
							mPhoneAdapter.addPhone(phone);
						}
						mPhoneAdapter.notifyDataSetChanged();
					}else{
						mCurPage--;
						new MyAsyncTask(PhoneActivity.this,FinalConstant.LOADMORE_INDEX).execute();
					}
				}
				break;
			}
		}
	};
	@Override
	public void onRefresh() {
		// Pulling to refresh does not fetch data here. It only completes the refresh state after
		// MyAsyncTask's delay.
		MyAsyncTask mMyAsyncTask = new MyAsyncTask(this,FinalConstant.DRAG_INDEX);
    	mMyAsyncTask.execute();	
	}
	@Override
	public void onLoadMore() {
		if(CheckNetState.NetState(PhoneActivity.this)){
			mCurPage++;
			loadPhone();
		}else{
			MyToast.showShort(this, "当前网络不可用");
			// Without a network the page is not advanced, and the footer is completed with the
			// current isLoad value.
			new MyAsyncTask(this,FinalConstant.LOADMORE_INDEX).execute();
		}
			
	}
	
	private boolean checkNet() {

		if (CheckNetState.NetState(PhoneActivity.this)) {
			showLoading();
			hiddenNoWifi();
			return true;
		}else {

			hiddenLoading();
			showNoWifi();
			return false;
		}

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
	class MyAsyncTask extends AsyncTask<Void, Void, Void>{  
		  
	    private Context context;
	    private int index;
	     
	    public MyAsyncTask(Context context,int index){  
	        this.context = context;
	        this.index = index;
	    }  
	  
	    //在doInBackground(Params...)之前被调用在UI线程执行  
	    @Override  
	    protected void onPreExecute() {  
	        super.onPreExecute();  
	    }  
	          
	    //在onPreExecute()完成后立即执行，用于执行较为费时的操作  
	    @Override  
	    protected Void doInBackground(Void... params) {  
	    	// The two-second sleep runs on the background thread, so onPostExecute reaches the
	    	// list only after that delay.
	    	try {  
	            //模拟一个比较费时的事件  
	            Thread.sleep(2000);  
	              
	        } catch (InterruptedException e) {  
	            e.printStackTrace();  
	        }  
	        return null;          
	    }  
	    //当后台操作结束时，此方法将会被调用，直接将结果显示到UI组件上。  
	    @Override  
	    protected void onPostExecute(Void result) {  
	        super.onPostExecute(result);  
	        // index selects which DragListView completion runs. Any other value does nothing.
	        if(index == FinalConstant.DRAG_INDEX)
	        	mListView.onRefreshComplete();
	        else if(index == FinalConstant.LOADMORE_INDEX)
	        	mListView.onLoadMoreComplete(isLoad);
	    }  
 
	}
}
