/*
 * Loads a list of service categories, labels seven tab buttons with them, and shows the child
 * entries of the selected category in a list. Tapping an entry returns its type id to the caller
 * and closes the screen. Control runs from onCreate through checkNet to loadServiceList on a
 * worker thread, then to the handler's message 1. That message labels the tabs and loads the first
 * category's children, and message 3 then fills the list. The services and service fields are
 * written on worker threads and read on the main thread when the handler runs. Analytics sessions
 * are reported in onResume and onPause.
 */
package com.car.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.car.adapter.ServiceAdapter;
import com.car.entity.Service;
import com.car.model.HttpData;
import com.car.util.CheckNetState;
import com.car.util.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 车主服务
 * */

public class ServiceActivity extends Activity implements AdapterView.OnItemClickListener{
	private Button mBackBtn,mNoWifiBtn;
	/**
	 * Tab i is bound to entry i of services, so the tabs follow the order in which the server
	 * returns categories.
	 */
	private RadioButton mBtn0,mBtn1,mBtn2,mBtn3,mBtn4,mBtn5,mBtn6;
	/**
	 * Only the marker image beside the checked tab is visible; each tab case hides the other six.
	 */
	private ImageView mTitleImg,mImg0,mImg1,mImg2,mImg3,mImg4,mImg5,mImg6;
	/**
	 * mLoading covers the first category load, mLoading1 covers each child-list load, and mNoWifi
	 * holds the retry button shown when there is no network.
	 */
	private LinearLayout mLoading,mLoading1,mNoWifi;
	private ListView mListView;
	private Context mContext;
	ServiceAdapter serviceAdapter;
	/**
	 * The category list. A worker thread replaces it as a whole with the result of
	 * HttpData.queryService, which may be null.
	 */
	List<Service> services = new ArrayList<Service>();
	/**
	 * The children of the selected category. Each loadServiceChildList replaces it, and message 3
	 * reads it.
	 */
	List<Service> service = new ArrayList<Service>();
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The layout must be set before findView, and findView must run before setListener,
		// because the listeners are attached to the fields that findView assigns.
		setContentView(R.layout.service);
		mContext = this;
		findView();
		setListener();
		// Runs last because it changes view visibility and may start the background load.
		checkNet();
	}
	private void findView(){
		mTitleImg = (ImageView)findViewById(R.id.titleimg);
		mTitleImg.setVisibility(View.VISIBLE);
		mTitleImg.setBackgroundResource(R.drawable.ic_title_service_img);
		mBackBtn = (Button)findViewById(R.id.left);
		mBackBtn.setBackgroundResource(R.drawable.back_btn);
		mBackBtn.setVisibility(View.VISIBLE);
		mLoading = (LinearLayout)findViewById(R.id.loading);
		mLoading1 = (LinearLayout)findViewById(R.id.loading1);
		
		mNoWifi = (LinearLayout)findViewById(R.id.nowifiLinearlayout);
		mNoWifiBtn = (Button)findViewById(R.id.nowifi);
		mListView = (ListView)findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		mImg0 = (ImageView)findViewById(R.id.img0);
		mImg1 = (ImageView)findViewById(R.id.img1);
		mImg2 = (ImageView)findViewById(R.id.img2);
		mImg3 = (ImageView)findViewById(R.id.img3);
		mImg4 = (ImageView)findViewById(R.id.img4);
		mImg5 = (ImageView)findViewById(R.id.img5);
		mImg6 = (ImageView)findViewById(R.id.img6);
		// Tab 0's marker is shown here to match the checked tab 0, since the handler loads
		// category 0 first.
		mImg0.setVisibility(View.VISIBLE);
		mBtn0 = (RadioButton)findViewById(R.id.btn0);
		mBtn1 = (RadioButton)findViewById(R.id.btn1);
		mBtn2 = (RadioButton)findViewById(R.id.btn2);
		mBtn3 = (RadioButton)findViewById(R.id.btn3);
		mBtn4 = (RadioButton)findViewById(R.id.btn4);
		mBtn5 = (RadioButton)findViewById(R.id.btn5);
		mBtn6 = (RadioButton)findViewById(R.id.btn6);
		mBtn0.setChecked(true);
	}
	private void setListener(){
		// Each view gets its own listener instance, but the listener holds no state and branches
		// only on the view id.
		mBackBtn.setOnClickListener(new mOnClickListener());
		mNoWifiBtn.setOnClickListener(new mOnClickListener());
		mBtn0.setOnClickListener(new mOnClickListener());
		mBtn1.setOnClickListener(new mOnClickListener());
		mBtn2.setOnClickListener(new mOnClickListener());
		mBtn3.setOnClickListener(new mOnClickListener());
		mBtn4.setOnClickListener(new mOnClickListener());
		mBtn5.setOnClickListener(new mOnClickListener());
		mBtn6.setOnClickListener(new mOnClickListener());
	}
	private class mOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {			
			case R.id.left:
				ServiceActivity.this.finish();
				break;
			case R.id.nowifi:
				// Retrying reruns the whole startup load, including the category list.
				checkNet();
				break;
			case R.id.btn0:
				mImg0.setVisibility(View.VISIBLE);
				mImg1.setVisibility(View.INVISIBLE);
				mImg2.setVisibility(View.INVISIBLE);
				mImg3.setVisibility(View.INVISIBLE);
				mImg4.setVisibility(View.INVISIBLE);
				mImg5.setVisibility(View.INVISIBLE);
				mImg6.setVisibility(View.INVISIBLE);
				// The network is checked again on each tap; offline taps, and taps before the
				// categories have loaded, move the marker but keep the old list.
				if(services != null && !services.isEmpty() && CheckNetState.NetState(ServiceActivity.this)){
					mLoading1.setVisibility(View.VISIBLE);
					loadServiceChildList(services.get(0).getServicetypeid());
				}else{
					MyToast.showShort(mContext, "当前网络不可用");
				}
				break;
			case R.id.btn1:
				mImg0.setVisibility(View.INVISIBLE);
				mImg1.setVisibility(View.VISIBLE);
				mImg2.setVisibility(View.INVISIBLE);
				mImg3.setVisibility(View.INVISIBLE);
				mImg4.setVisibility(View.INVISIBLE);
				mImg5.setVisibility(View.INVISIBLE);
				mImg6.setVisibility(View.INVISIBLE);
				if(services != null && !services.isEmpty() && CheckNetState.NetState(ServiceActivity.this)){
					mLoading1.setVisibility(View.VISIBLE);
					loadServiceChildList(services.get(1).getServicetypeid());
				}else{
					MyToast.showShort(mContext, "当前网络不可用");
				}
				break;
			case R.id.btn2:
				mImg0.setVisibility(View.INVISIBLE);
				mImg1.setVisibility(View.INVISIBLE);
				mImg2.setVisibility(View.VISIBLE);
				mImg3.setVisibility(View.INVISIBLE);
				mImg4.setVisibility(View.INVISIBLE);
				mImg5.setVisibility(View.INVISIBLE);
				mImg6.setVisibility(View.INVISIBLE);
				if(services != null && !services.isEmpty() && CheckNetState.NetState(ServiceActivity.this)){
					mLoading1.setVisibility(View.VISIBLE);
					loadServiceChildList(services.get(2).getServicetypeid());
				}else{
					MyToast.showShort(mContext, "当前网络不可用");
				}
				break;
			case R.id.btn3:
				mImg0.setVisibility(View.INVISIBLE);
				mImg1.setVisibility(View.INVISIBLE);
				mImg2.setVisibility(View.INVISIBLE);
				mImg3.setVisibility(View.VISIBLE);
				mImg4.setVisibility(View.INVISIBLE);
				mImg5.setVisibility(View.INVISIBLE);
				mImg6.setVisibility(View.INVISIBLE);
				if(services != null && !services.isEmpty() && CheckNetState.NetState(ServiceActivity.this)){
					mLoading1.setVisibility(View.VISIBLE);
					loadServiceChildList(services.get(3).getServicetypeid());
				}else{
					MyToast.showShort(mContext, "当前网络不可用");
				}
				break;
			case R.id.btn4:
				mImg0.setVisibility(View.INVISIBLE);
				mImg1.setVisibility(View.INVISIBLE);
				mImg2.setVisibility(View.INVISIBLE);
				mImg3.setVisibility(View.INVISIBLE);
				mImg4.setVisibility(View.VISIBLE);
				mImg5.setVisibility(View.INVISIBLE);
				mImg6.setVisibility(View.INVISIBLE);
				if(services != null && !services.isEmpty() && CheckNetState.NetState(ServiceActivity.this)){
					mLoading1.setVisibility(View.VISIBLE);
					loadServiceChildList(services.get(4).getServicetypeid());
				}else{
					MyToast.showShort(mContext, "当前网络不可用");
				}
				break;
			case R.id.btn5:
				mImg0.setVisibility(View.INVISIBLE);
				mImg1.setVisibility(View.INVISIBLE);
				mImg2.setVisibility(View.INVISIBLE);
				mImg3.setVisibility(View.INVISIBLE);
				mImg4.setVisibility(View.INVISIBLE);
				mImg5.setVisibility(View.VISIBLE);
				mImg6.setVisibility(View.INVISIBLE);
				if(services != null && !services.isEmpty() && CheckNetState.NetState(ServiceActivity.this)){
					mLoading1.setVisibility(View.VISIBLE);
					loadServiceChildList(services.get(5).getServicetypeid());
				}else{
					MyToast.showShort(mContext, "当前网络不可用");
				}
				break;
			case R.id.btn6:
				mImg0.setVisibility(View.INVISIBLE);
				mImg1.setVisibility(View.INVISIBLE);
				mImg2.setVisibility(View.INVISIBLE);
				mImg3.setVisibility(View.INVISIBLE);
				mImg4.setVisibility(View.INVISIBLE);
				mImg5.setVisibility(View.INVISIBLE);
				mImg6.setVisibility(View.VISIBLE);
				if(services != null && !services.isEmpty() && CheckNetState.NetState(ServiceActivity.this)){
					mLoading1.setVisibility(View.VISIBLE);
					loadServiceChildList(services.get(6).getServicetypeid());
				}else{
					MyToast.showShort(mContext, "当前网络不可用");
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Created on the main thread as a field, so handleMessage runs on the UI thread. Message 1
	 * means the categories are loaded and message 3 means a child list is loaded.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Reads entries 0 through 6, so a non-null category list is expected to hold at
				// least seven entries. With a null list, the loading panel is hidden and the tabs
				// keep their layout text.
				if (services != null) {
					mBtn0.setText(services.get(0).getText());
					mBtn1.setText(services.get(1).getText());
					mBtn2.setText(services.get(2).getText());
					mBtn3.setText(services.get(3).getText());
					mBtn4.setText(services.get(4).getText());
					mBtn5.setText(services.get(5).getText());
					mBtn6.setText(services.get(6).getText());
					mLoading1.setVisibility(View.VISIBLE);
					// Loads the children of category 0 without a tap, which matches the tab
					// checked in findView.
					loadServiceChildList(services.get(0).getServicetypeid());
				}
				// Hidden whether or not the categories arrived. Only mLoading1 stays up while the
				// first child list loads.
				hiddenLoading();
				break;
			case 3:
				if (service != null) {
					// A fresh adapter is built over the current child list on each load. Taps
					// index into the shown adapter's list.
					serviceAdapter = new ServiceAdapter(mContext, service);
					mListView.setAdapter(serviceAdapter);						
				}
				// mLoading1 is hidden even when the child list is null, and the list then keeps
				// its previous adapter.
				mLoading1.setVisibility(View.GONE);
				break;
			}
		}
	};			
	private void loadServiceList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs off the main thread. The field is assigned before the
				// message is sent, so the handler sees the new list.
				services = HttpData.queryService();
				Message msg = handler.obtainMessage(1);
				msg.sendToTarget();
			}
		}).start();
	}
	/**
	 * The id is final so that the Runnable can capture it. Calls are not queued: each one starts
	 * its own thread, and each result posts its own message 3, which reads whatever the field
	 * holds when it is handled.
	 */
	private void loadServiceChildList(final String id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				service = HttpData.queryServiceChile(id);
				Message msg = handler.obtainMessage(3);
				msg.sendToTarget();
			}
		}).start();
	}
	/**
	 * Shared by startup and the retry button. When online, it shows the loading panel, hides the
	 * retry panel and starts the load. When offline, it shows only the retry panel.
	 */
	private void checkNet(){
		if(CheckNetState.NetState(ServiceActivity.this)){
			showLoading();
			hiddenNoWifi();
			loadServiceList();
		}else{
			hiddenLoading();
			showNoWifi();
		}
	}
	private void hiddenNoWifi(){
		mNoWifi.setVisibility(View.GONE);
	}
	private void showNoWifi(){
		mNoWifi.setVisibility(View.VISIBLE);
	}
	private void hiddenLoading(){
		mLoading.setVisibility(View.GONE);
	}
	private void showLoading(){
		mLoading.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position counts into the list of the shown adapter.
		backData(((Service) parent.getItemAtPosition(position)).getServicetypeid());
	}
	/**
	 * The text is the type id of the tapped entry. The caller receives it under the extra key
	 * "service_id" with result code 3 and must match that code and key.
	 */
	public void backData(String text) {
		Intent data = new Intent();
		data.putExtra("service_id", text);
		setResult(3, data);
		ServiceActivity.this.finish();
	}	
	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session for this screen. It is paired with the onPause call below,
		// so both calls stay in place.
		MobclickAgent.onResume(this);  
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics session that onResume started.
		MobclickAgent.onPause(this);  
	}
}
