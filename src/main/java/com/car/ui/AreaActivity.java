/*
 * Shows a paged list of car types from the server in a pull-to-refresh list, in a mode chosen by
 * the intent's "mark" extra: "1" queries with the saved user id and shows the attention title,
 * while other values query with an empty user id. checkNet either shows the loading view and
 * starts loadBrandList or shows a no-network view whose button retries. loadBrandList works on a
 * worker thread: page 1 replaces the shared cartypes list and posts LOAD_ARTICLE_DATA, while later
 * pages travel in a LOADMORE_INDEX message. The handler builds or extends the adapter and sets
 * isLoad, and MyAsyncTask, after a two-second wait, tells the list view that refresh or load-more
 * is done, passing isLoad.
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

import com.car.adapter.AreaAdapter;
import com.car.entity.CarType;
import com.car.model.HttpData;
import com.car.util.Cfg;
import com.car.util.CheckNetState;
import com.car.util.MyToast;
import com.car.view.DragListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AreaActivity extends Activity implements DragListView.OnRefreshLoadingMoreListener
{
    private Button mBackBtn,mNoWifiBtn;
    private DragListView mBrandList;
    private ImageView mTitleImg;
    private LinearLayout mNoWifi;
    private LinearLayout mLoading;
    private AreaAdapter mAreaAdapter;
    private Context mContext;
    /**
     * Read once in onCreate; any value other than "1" takes the empty-user-id query path.
     */
    String mark;
    /**
     * Page asked for by the next loadBrandList call: onLoadMore raises it before loading, and a
     * null later page lowers it again.
     */
    private int mCurPage = 1;
    /**
     * True when the last page held fewer than 10 items; handed to the list view's
     * onLoadMoreComplete.
     */
    private boolean isLoad=false;
    /**
     * Assigned by the worker thread for page 1 and given to a new adapter in the handler.
     */
    private List<CarType> cartypes=new ArrayList<CarType>();

    private final static int DRAG_INDEX=1;
    private final static int LOADMORE_INDEX=2;
    private final static int LOAD_ARTICLE_DATA = 3;
    /**
     * Stays "" unless mark is "1", when findView loads it; loadBrandList sends it with each query.
     */
    String userid="";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area);
        mContext=this;
        Intent data=getIntent();
        if(data!=null)
        {
            mark=data.getStringExtra("mark");
        }
        // findView reads mark, so mark has to be set before this call.
        findView();
        setListener();
        checkNet();
    }

    private void findView()
    {
        mTitleImg=(ImageView)findViewById(R.id.titleimg);
        mTitleImg.setVisibility(View.VISIBLE);
        mBackBtn = (Button) findViewById(R.id.left);
        mBackBtn.setVisibility(View.VISIBLE);
        mBrandList = (DragListView) findViewById(R.id.listview);
        mBrandList.setDividerHeight(0); 
        mLoading=(LinearLayout)findViewById(R.id.loading);
        mNoWifi=(LinearLayout)findViewById(R.id.nowifiLinearlayout);
        mNoWifiBtn=(Button)findViewById(R.id.nowifi);
        // For "0" only the title changes; for "1" the user id is loaded and the back button gets
        // its image; other values change neither.
        if("0".equals(mark))
        {
            mTitleImg.setBackgroundResource(R.drawable.ic_title_area_img);  
        }
        else if("1".equals(mark))
        {
             mTitleImg.setBackgroundResource(R.drawable.ic_title_attention_img);
             userid=Cfg.loadStr(mContext, "userid", "");
             mBackBtn.setBackgroundResource(R.drawable.back_btn);
        }
    } 
    private void setListener()
    {
        mBackBtn.setOnClickListener(new mOnClickListener());
        mBrandList.setOnRefreshListener(this);
        mNoWifiBtn.setOnClickListener(new mOnClickListener());
    }
    private class mOnClickListener implements View.OnClickListener
    {
      @Override
      public void onClick(View v)
      {
          switch(v.getId())
          {
            case R.id.left:
                AreaActivity.this.finish();
                break;
            case R.id.nowifi:
                // The retry button runs the same check and load as onCreate.
                checkNet();
                break;
          }
      }
    }
    
    public void checkNet()
    {
        // Without network the loading view hides, the no-network view shows and no request is
        // made.
        if (CheckNetState.NetState(this))
        {
           showLoading();
           hiddenNoWifi();
           loadBrandList();
           
        }
        else
        {
           hiddenLoading();
           showNoWifi();
        }
    }
    private void loadBrandList()
    {
        new Thread(new Runnable()
        {
          @Override
          public void run()
          {
              Message msg;
              List<CarType> cartype;
              if("1".equals(mark))
              {
                  // The two modes differ only in the user id argument; page 1 fills the field,
                  // later pages go in msg.obj.
                  if (mCurPage == 1)
                  {
                      cartypes = HttpData.queryCarType(mCurPage,userid);
                      msg = handler.obtainMessage(LOAD_ARTICLE_DATA);
                  }
                  else
                  {
                      cartype = HttpData.queryCarType(mCurPage,userid);
                      msg = handler.obtainMessage(LOADMORE_INDEX);
                      msg.obj = cartype;
                  }
              }
              else
              {
                  if (mCurPage == 1)
                  {
                      cartypes = HttpData.queryCarType(mCurPage,"");
                      msg = handler.obtainMessage(LOAD_ARTICLE_DATA);
                  }
                  else
                  {
                      cartype = HttpData.queryCarType(mCurPage,"");
                      msg = handler.obtainMessage(LOADMORE_INDEX);
                      msg.obj = cartype;
                  }
              }
              // Each of the four branches assigns msg, so one message is always sent.
              msg.sendToTarget();
          }
        }).start();
    }
    Handler handler=new Handler()
    {
      public void handleMessage(Message msg)
      {
          switch(msg.what)
          {
            case LOAD_ARTICLE_DATA:
                // A null first page sets no adapter and starts no completion task, but the loading
                // view is still hidden below.
                if(cartypes!=null)
                {
                    // With 10 items per full page, 7 items sets isLoad true and exactly 10 sets it
                    // false.
                    if(cartypes.size()<10)
                    {
                        isLoad=true;
                    }
                    else
                    {
                        isLoad=false;
                    }
                   // After two seconds this reports load-more completion with the isLoad just set,
                   // not refresh completion.
                   new MyAsyncTask(AreaActivity.this,LOADMORE_INDEX).execute();  
                   // Each first-page load builds a fresh adapter; later pages are appended to it,
                   // so page 1 must have arrived before any LOADMORE_INDEX result.
                   mAreaAdapter = new AreaAdapter(mContext,cartypes,mark);
                   mBrandList.setAdapter(mAreaAdapter);
                }
                hiddenLoading();
              break;
            case LOADMORE_INDEX:
                // A null page leaves the adapter unchanged, steps the page back and ends the
                // load-more state, so the next load-more asks for that page again.
                List<CarType> carTypes=(List<CarType>)msg.obj;
                if(carTypes!=null)
                {
                    if(carTypes.size()<10)
                    {
                        isLoad=true;
                    }
                    else
                    {
                        isLoad=false;
                    }
                   new MyAsyncTask(AreaActivity.this,LOADMORE_INDEX).execute();  
                    // Items are appended one at a time, then the list is redrawn once.
                    for(CarType carType:carTypes)
                    {
                       mAreaAdapter.addCarType(carType);
                    }
                    mAreaAdapter.notifyDataSetChanged();
                }
                else
                {
                    mCurPage--;
                    new MyAsyncTask(AreaActivity.this,LOADMORE_INDEX).execute();
                }
                break;

          } 
      }
    };
    @Override
    public void onRefresh()
    {
        // Refresh fetches nothing: the task only waits two seconds and then ends the list's
        // refresh state, leaving the items and mCurPage as they are.
        new MyAsyncTask(this, DRAG_INDEX).execute();
    }
    
    @Override
    public void onLoadMore()
    {
        // Without network the page number stays the same and only a toast shows.
        if (CheckNetState.NetState(this))
        {
            // Raised before loading, so after page 1 the next request asks for page 2; the worker
            // thread reads the field when it runs.
            mCurPage++;
            loadBrandList();
        }
        else
        {
           MyToast.showShort(mContext, "当前网络不可用");
        }
    }
    
    /**
     * Waits off the main thread, then ends the list view state named by index: DRAG_INDEX ends a
     * refresh, LOADMORE_INDEX ends a load-more.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, Void>
    {
        private int index;
        private Context context;
        public MyAsyncTask(Context context, int index)
        {
            this.context = context;
            this.index = index;
        }
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // An interruption prints its trace and ends the wait early, so the completion
                // callback still runs.
                Thread.sleep(2000);
            }
            catch (InterruptedException e1)
            {
                e1.printStackTrace();
            }
            return null;
        }
     
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
     
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Runs on the main thread; any index other than the two codes does nothing.
            if (index == DRAG_INDEX)
            {
                mBrandList.onRefreshComplete();
            }
            else if (index == LOADMORE_INDEX)
            {
                mBrandList.onLoadMoreComplete(isLoad);
            }
         
        }
    }
    private void hiddenNoWifi()
    {
       mNoWifi.setVisibility(View.GONE);  
    }
    private void showNoWifi()
    {
       mNoWifi.setVisibility(View.VISIBLE); 
    }
    private void hiddenLoading()
    {
       mLoading.setVisibility(View.GONE);
    }
    private void showLoading()
    {
       mLoading.setVisibility(View.VISIBLE);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Analytics session tracking, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }
}
