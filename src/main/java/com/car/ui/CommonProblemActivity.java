/*
 * Shows a paged list of common problems from HttpData.queryCommonProblem in a DragListView. The
 * first page is written to the problems field by a worker thread and shown when the COMMON_PROBLEM
 * message arrives. A load-more page travels in msg.obj under LOADMORE_INDEX and is appended to the
 * adapter. LOADMORE_INDEX is both that message code and a MyAsyncTask index, while DRAG_INDEX is
 * only a task index. Pull-to-refresh does not fetch again; it only closes the header after 2
 * seconds.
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
import com.car.entity.CarType;
import com.car.entity.Problem;
import com.car.model.HttpData;
import com.car.util.CheckNetState;
import com.car.util.MyToast;
import com.car.view.DragListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommonProblemActivity extends Activity implements DragListView.OnRefreshLoadingMoreListener{

    private Button mBackBtn;
    private DragListView mProblemList;
    private Context mContext;
    private ImageView mTitleImg;
    private ProblemAdapter mProblemAdapter;
    CarType carType;
    private LinearLayout mLoading;
    private LinearLayout mNoWifi;
    private Button mNoWifiBtn;
    /**
     * 1-based page number read by the fetch threads; onLoadMore raises it, and a null load-more
     * page lowers it again.
     */
    private int mCurPage = 1;
    /**
     * First page written by the queryCommonProblem thread and read by the COMMON_PROBLEM case; it
     * may become null.
     */
    private List<Problem> problems = new ArrayList<Problem>();
    private boolean isLoad = false;
    /**
     * Task index that ends the pull-refresh header.
     */
    private static final int DRAG_INDEX = 1;
    /**
     * Task index that ends the load-more footer; it is also the message code for appended pages.
     */
    private static final int LOADMORE_INDEX = 2;
    Intent data = null;
    private static final int LOAD_ARTICLE_DATA = 3;
    /**
     * Message code for a first-page result; its value differs from LOADMORE_INDEX, so the handler
     * can tell the two apart.
     */
    private static final int COMMON_PROBLEM = 5;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.problem);
        data = getIntent();
        mContext = this;
        findView();
        setListener();
        // When offline, nothing is fetched until the no-network button is pressed.
        if(checkNet()) {
            queryCommonProblem();
        }
	}

	private void findView() {
        mTitleImg = (ImageView) findViewById(R.id.titleimg);
        mTitleImg.setVisibility(View.VISIBLE);
        mBackBtn = (Button) findViewById(R.id.left);
        mBackBtn.setBackgroundResource(R.drawable.back_btn);
        mBackBtn.setVisibility(View.VISIBLE);
        mProblemList = (DragListView) findViewById(R.id.listview);
        mProblemList.setDividerHeight(0);
        mLoading = (LinearLayout)findViewById(R.id.loading);
        mNoWifi = (LinearLayout)findViewById(R.id.nowifiLinearlayout);
        mNoWifiBtn = (Button) findViewById(R.id.nowifi);
    }
    
    private void setListener() {
        mBackBtn.setOnClickListener(new mOnClickListener());
        mProblemList.setOnRefreshListener(this);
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
                    // Retry keeps mCurPage and goes through the first-page path, which replaces
                    // the adapter.
                    if(checkNet()) {
                        queryCommonProblem();
                    }
                    break;
            }
        }
        
    }
    
    private boolean checkNet() {
        boolean isNet = true;
        if(CheckNetState.NetState(this)) {
            showLoading();
            hiddenNoWifi();
        } else {
            isNet = false;
            hiddenLoading();
            showNoWifi();
        }
        return isNet;
    }
    
    private void queryCommonProblem() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                problems = HttpData.queryCommonProblem(mCurPage);
                Message msg = handler.obtainMessage(COMMON_PROBLEM);
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Bound to the looper of the thread that builds the activity, so list and adapter updates run
     * on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOADMORE_INDEX:
                List<Problem> p = (List<Problem>)msg.obj;
                if(p != null) {
                    // For example, 4 problems set isLoad to true so the footer shows the end; 10
                    // set it to false.
                    if(p.size() < 10) {
                        isLoad = true;
                    } else {
                        isLoad = false;
                    }
                    // Started before the rows are added; the footer completes 2 seconds later with
                    // the isLoad set just above.
                    new MyAsyncTask(CommonProblemActivity.this,LOADMORE_INDEX).execute();
                    for(Problem problem : p) {
                        // Appending requires mProblemAdapter to have been created by an earlier
                        // first-page result.
                        mProblemAdapter.addProblem(problem);
                    }
                    mProblemAdapter.notifyDataSetChanged();
                } else {
                    // A failed page is asked for again on the next load-more.
                    mCurPage--;
                    new MyAsyncTask(CommonProblemActivity.this,LOADMORE_INDEX).execute();
                }
                break;
            case COMMON_PROBLEM:
                if(problems != null) {
                    if(problems.size() < 10) {
                        isLoad = true;
                    } else {
                        isLoad = false;
                    }
                    new MyAsyncTask(CommonProblemActivity.this,LOADMORE_INDEX).execute();
                    // A new adapter replaces any rows already shown.
                    mProblemAdapter = new ProblemAdapter(mContext, problems, 8);
                    mProblemList.setAdapter(mProblemAdapter);
                } else {
                    // A null first page shows the no-network panel, so its button can ask again.
                    showNoWifi();
                }
                // Runs in both branches, so the loading panel never stays after a first-page
                // result.
                hiddenLoading();
                break;
            }
        }
    };
    
    private void loadMoreBrandList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A local variable, so the problems field keeps the first page.
                List<Problem> problem = HttpData.queryCommonProblem(mCurPage);
                Message msg = handler.obtainMessage(LOADMORE_INDEX);
                msg.obj = problem;
                msg.sendToTarget();
            }
        }).start();
    }
    
    @Override
    public void onRefresh() {
        // Only ends the header after 2 seconds; neither the page nor the list changes.
        new MyAsyncTask(this,DRAG_INDEX).execute();
    }

    @Override
    public void onLoadMore() {
        if (CheckNetState.NetState(this)) {
            mCurPage++;
            loadMoreBrandList();
        } else {
            MyToast.showShort(mContext, "当前网络不可用");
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
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent records the visible period of this screen.
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * Sleeps 2 seconds on a background thread, then on the main thread calls the completion that
     * matches index, using isLoad as it stands at that moment.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private int index;
        
        public MyAsyncTask(Context context,int index) {
            this.context = context;
            this.index = index;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interrupt only prints the trace, and the completion still runs.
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
            if(index == DRAG_INDEX){
                mProblemList.onRefreshComplete();
            } else if(index == LOADMORE_INDEX){
                mProblemList.onLoadMoreComplete(isLoad);
            }
        }
    }
}
