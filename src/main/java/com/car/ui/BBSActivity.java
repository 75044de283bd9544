/*
 * Shows a paged list of forum posts in newest or hottest order, filtered by the car type id passed
 * in the starting intent. Each fetch runs on a new thread, and the results go back through the
 * handler. Message 3 rebuilds the adapter from the first page held in the posts field. Message 2
 * appends a later page carried in msg.obj. mCurPage and isHottest are shared with those threads:
 * tab switches, pull-to-refresh and returning from AddActivity reset the page to 1, and load-more
 * raises it. After each result, a MyAsyncTask waits 2 seconds and then tells the DragListView that
 * refresh or load-more has finished.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.car.adapter.BBSAdapter;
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
 * 论坛帖子列表界面
 */
public class BBSActivity extends Activity implements DragListView.OnRefreshLoadingMoreListener{

    private Button mBackBtn;
    private Button mInputPostsBtn;
    private Context mContext;
    private DragListView mBBSListView;
    private BBSAdapter mBbsAdapter;
    /**
     * 1-based page number read by the fetch threads; load-more raises it before fetching, and
     * handler case 2 lowers it again when that page comes back null.
     */
    private int mCurPage = 1;
    private RadioButton mNewestBtn;
    private RadioButton mHottestBtn;
    /**
     * First page written by the loadPostsList thread and read by handler case 3; it becomes null
     * when the fetch returns null.
     */
    private List<Posts> posts = new ArrayList<Posts>();
    /**
     * Read by both fetch threads to choose the hottest or newest query; the matching radio button
     * sets it.
     */
    private boolean isHottest = false;
    private LinearLayout mLoading;
    private LinearLayout mNoWifi;
    private Button mNoWifiBtn;
    /**
     * Passed to onLoadMoreComplete once the 2-second delay ends. It is true when the last result
     * had fewer than 10 posts (e.g. 7); a null load-more page leaves it as it was.
     */
    private boolean isLoad = false;
    /**
     * Sent with every fetch; any value other than "0", including null when the extra is absent,
     * shows the car type name label.
     */
    private String cartypeId;
    private TextView mCartypeName;
    private String cartypename;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs);
		mContext = this;
		Intent data = this.getIntent();
		// findView must run before setListener and before the intent block, because both use the
		// views it looks up.
		findView();
        setListener();
        if(data != null) {
            cartypeId = data.getStringExtra("cartype_id");
            if(!"0".equals(cartypeId)) {
                cartypename = data.getStringExtra("cartype_name");
                mCartypeName.setVisibility(View.VISIBLE);
                mCartypeName.setText(cartypename);
            }
        }
		// When offline, checkNet shows the no-network panel and nothing is fetched until its
		// button is pressed.
		if(checkNet()) {
			loadPostsList();
		}
	}
	
	private void findView() {
		mBackBtn = (Button) findViewById(R.id.left);
		mInputPostsBtn = (Button) findViewById(R.id.right1);
		mInputPostsBtn.setVisibility(View.VISIBLE);
		mNewestBtn = (RadioButton)findViewById(R.id.neweest);
		mHottestBtn = (RadioButton)findViewById(R.id.hottest);
		mBackBtn.setVisibility(View.VISIBLE);
		mNewestBtn.setVisibility(View.VISIBLE);
		mHottestBtn.setVisibility(View.VISIBLE);
		mBBSListView = (DragListView) findViewById(R.id.listview);
		mBBSListView.setDividerHeight(0);
		mLoading = (LinearLayout)findViewById(R.id.loading);
		mNoWifi = (LinearLayout)findViewById(R.id.nowifiLinearlayout);
		mNoWifiBtn = (Button) findViewById(R.id.nowifi);
		// Starts on the newest tab to match isHottest being false.
		mNewestBtn.setChecked(true);
        mCartypeName = (TextView) findViewById(R.id.cartyptename);
    }
	
	private void setListener() {
	    mBackBtn.setOnClickListener(new mOnClickListener());
	    mNewestBtn.setOnClickListener(new mOnClickListener());
	    mHottestBtn.setOnClickListener(new mOnClickListener());
	    mNoWifiBtn.setOnClickListener(new mOnClickListener());
	    // This activity receives onRefresh and onLoadMore from the drag list.
	    mBBSListView.setOnRefreshListener(this);
	    mInputPostsBtn.setOnClickListener(new mOnClickListener());
	}

	/**
	 * A single listener class dispatches on view id; setListener gives each button its own
	 * instance.
	 */
	private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left:
                    finish();
                    break;
                case R.id.neweest:
                    // Resetting to page 1 means handler case 3 replaces the whole list rather than
                    // appending.
                    mCurPage = 1;
                    isHottest = false;
                    if(checkNet()) {
                        loadPostsList();
                    }
                    break;
                case R.id.hottest:
                    mCurPage = 1;
                    isHottest = true;
                    if(checkNet()) {
                        loadPostsList();
                    }
                    break;
                case R.id.nowifi:
                    // Retry keeps the current page and order, and reloads through the replacing
                    // first-page path.
                    if(checkNet()) {
                        loadPostsList();
                    }
                    break;
                case R.id.right1:

                    // An empty userid, which is also the default when none is stored, sends the
                    // user to the login screen instead of AddActivity.
                    if(!"".equals(Cfg.loadStr(mContext, "userid", ""))) {
                        Intent addIntent = new Intent(mContext,AddActivity.class);
                        if(!"0".equals(cartypeId)) {
                            addIntent.putExtra("cartypeid",cartypeId);
                        } else {
                            addIntent.putExtra("cartypeid","0");
                        }
                        addIntent.putExtra("mark","1");
                        // Request code 1 leads to onActivityResult, which reloads the first page
                        // whatever the result code.
                        startActivityForResult(addIntent, 1);
                    } else {
                        Intent loginIntent = new Intent(mContext,LoginActivity.class);
                        startActivity(loginIntent);
                    }
                    break;
            }
        }
	    
	}

	/**
	 * Returns whether the network is up and swaps the loading and no-network panels to match. The
	 * no-network button then loads the first page when it passes.
	 */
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

	private void loadPostsList() {
	    // The request runs off the main thread; the result is stored in the field, and only the
	    // handler touches views.
	    new Thread(new Runnable() {
            @Override
            public void run() {
                if(isHottest) {
                    posts = HttpData.obtainHottestPosts(mCurPage,cartypeId);
                } else {
                    posts = HttpData.obtainNewestPosts(mCurPage,cartypeId);
                }
                Message msg = handler.obtainMessage(3);
                msg.sendToTarget();
            }
        }).start();
	}
	
	private void loadMoreList() {
	    new Thread(new Runnable() {
            @Override
            public void run() {
                // The page travels in msg.obj, so the posts field keeps the first page.
                List<Posts> post;
                if(isHottest) {
                    post = HttpData.obtainHottestPosts(mCurPage,cartypeId);
                } else {
                    post = HttpData.obtainNewestPosts(mCurPage,cartypeId);
                }
                Message msg = handler.obtainMessage(2);
                msg.obj = post;
                msg.sendToTarget();
            }
        }).start();
	}
	
	/**
	 * Created while the activity is constructed, so the handler is tied to the main looper and
	 * handleMessage runs on the UI thread.
	 */
	Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
            case 2:
                List<Posts> post = (List<Posts>)msg.obj;
                // A page with fewer than 10 posts counts as the end of the list. A null page
                // takes the page number back, so the footer asks for it again.
                if(post == null) {
                    mCurPage = mCurPage - 1;
                } else if(post.size() < 10) {
                    isLoad = true;
                } else {
                    isLoad = false;
                }
                // Started even for a null page, so the footer's loading state still ends after 2
                // seconds.
                new MyAsyncTask(BBSActivity.this,FinalConstant.LOADMORE_INDEX).execute();
                if(post != null) {
                    // Appending requires mBbsAdapter to have been created by an earlier first-page
                    // result.
                    for(Posts posts : post) {
                        mBbsAdapter.addPosts(posts);
                    }
                    mBbsAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
                if(posts != null) {
                    // For example, 7 posts set isLoad to true and 10 set it to false.
                    if(posts.size() < 10) {
                        isLoad = true;
                    } else {
                        isLoad = false;
                    }
                    new MyAsyncTask(BBSActivity.this,FinalConstant.LOADMORE_INDEX).execute();
                    // A new adapter on each first page means a tab switch or refresh discards the
                    // rows already loaded.
                    mBbsAdapter = new BBSAdapter(mContext, posts);
                    mBBSListView.setAdapter(mBbsAdapter);
                }
                // The loading panel is hidden even when posts is null, which leaves the earlier
                // list on screen.
                hiddenLoading();
                break;
            default:
                break;
            }
	    }
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
        if (CheckNetState.NetState(this)) {
            mCurPage = 1;
            loadPostsList();
        } else {
            MyToast.showShort(mContext, "当前网络不可用");
        }
        // Ends the pull-refresh header after 2 seconds, whether or not a reload started.
        new MyAsyncTask(this,FinalConstant.DRAG_INDEX).execute();
	}
	
    @Override
    public void onRefresh() {
        if (CheckNetState.NetState(this)) {
            mCurPage = 1;
            loadPostsList();
        } else {
            MyToast.showShort(mContext, "当前网络不可用");
        }
        new MyAsyncTask(this,FinalConstant.DRAG_INDEX).execute();
    }

    @Override
    public void onLoadMore() {
        if (CheckNetState.NetState(this)) {
            // When the page is null, handler case 2 undoes this increment.
            mCurPage = mCurPage + 1;
            loadMoreList();
        } else {
            MyToast.showShort(mContext, "当前网络不可用");
            // When offline the page is not advanced, and the footer is closed here with the
            // current isLoad.
            new MyAsyncTask(this,FinalConstant.LOADMORE_INDEX).execute();
        }
    }
    
    /**
     * Sleeps 2 seconds on a background thread, then on the main thread calls the completion that
     * matches index. isLoad is read when the task finishes, not when it is created.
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
                // An interrupt only prints the trace, and onPostExecute still runs.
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
            if(index==FinalConstant.DRAG_INDEX){//下拉刷新
                mBBSListView.onRefreshComplete();
            }else if(index==FinalConstant.LOADMORE_INDEX){//点击加载更多
                mBBSListView.onLoadMoreComplete(isLoad);
            }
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
	
}
