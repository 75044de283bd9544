/*
 * Shows the web page of the Problem1 passed in the launching intent, with the problem text as the
 * title and a back button that closes the screen. onCreate shows a cancelable loading dialog and
 * starts a thread on this activity's run method, which hands the loadUrl call to the UI thread and
 * then sends an empty message whose handler dismisses the dialog.
 */
package com.car.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.car.entity.Problem1;
import com.car.util.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

public class AreaProblemDetailActivity extends Activity implements View.OnClickListener,Runnable
{
    WebView mWebView;
    Problem1 problem1;
    CustomProgressDialog mProgressDialog;
    Button mBackBtn;
    private LinearLayout mTitle;
    private TextView title;
    TextView mText;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_problem_detail);
        Intent intent=getIntent();
        findView();
        if(intent!=null)
        {
            // The intent must carry a Problem1 under "problem"; run later reads its URL.
            problem1=(Problem1)intent.getExtras().get("problem");
            title.setText(problem1.getText());
        }
        // The dialog is made before the thread starts, since the handler dismisses this same
        // field.
        mProgressDialog = CustomProgressDialog.createDialog(this);
        mProgressDialog.setMessage("加载中……");
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        // The thread only posts loadUrl to the UI thread and then signals. The dialog closes when
        // that call returns, not when the page finishes loading.
        Thread thread=new Thread(this);
        thread.start();
    }
    private void findView()
    {
        mTitle=(LinearLayout)findViewById(R.id.title);
        mTitle.setVisibility(View.VISIBLE);
        title=(TextView)findViewById(R.id.titletxt);
        mBackBtn=(Button)findViewById(R.id.left);
        mBackBtn.setBackgroundResource(R.drawable.back_btn);
        mBackBtn.setVisibility(View.VISIBLE);
        mWebView=(WebView)findViewById(R.id.webView);
        mWebView.setBackgroundColor(0); // 透明色
        // JavaScript is on for the page loaded from the problem's URL.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mBackBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
          case R.id.left:
              AreaProblemDetailActivity.this.finish();
              break;
        }
        
    }
    Handler handler=new Handler()
    {
      public void handleMessage(android.os.Message msg)
      {
          super.handleMessage(msg);
          // The only message sent is the one from run, so any message closes the dialog.
          mProgressDialog.dismiss();
      }
    };
    @Override
    public void run()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // WebView calls belong on the UI thread; this runnable and the later message both
                // land on the main thread in the order they are posted.
                mWebView.loadUrl(problem1.getUrl());
            }
        });
        handler.sendEmptyMessage(0);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
