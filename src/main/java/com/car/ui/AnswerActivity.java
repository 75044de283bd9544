/*
 * Shows one problem taken from the launching intent and the answer fetched for it from the server,
 * with buttons to go back, save the problem as a favourite, share the texts and read the answer
 * aloud. onCreate wires the views and listeners, then, when the network is up, loadAnswer fetches
 * the answer list on a worker thread and posts LOAD_ANSWER to the handler, which fills the answer
 * text and the web view. The favourite button opens a progress dialog and starts addFavorites,
 * whose server result comes back as FAVORITES and closes that dialog. The answer list, the speech
 * player and the isPlayer flag are shared by the click listener, the handler and the lifecycle
 * methods.
 */
package com.car.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ShareAllGird;

import com.car.entity.Answer;
import com.car.entity.Problem;
import com.car.model.HttpData;
import com.car.util.Cfg;
import com.car.util.CheckNetState;
import com.car.util.CustomProgressDialog;
import com.car.util.MyToast;
import com.iflytek.speech.SynthesizerPlayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AnswerActivity extends Activity
{
    private Context mContext;
    private TextView mProblemTV,mAnswerTV;
    private WebView mWebView;
    private LinearLayout layout;
    /**
     * Replaced as a whole by the worker thread in loadAnswer and read on the main thread; it
     * starts empty, so the voice button does nothing until the fetch has returned.
     */
    private List<Answer> answer=new ArrayList<Answer>();
    private Button mBackBtn,mFavoritesBtn,mVoiceBtn,mShareBtn;
    private Problem problem;
    private ImageView mTitleImg;
    /**
     * Only voice presses and onPause change this flag; the player finishing a text by itself does
     * not reset it.
     */
    private boolean isPlayer=false;
    private SynthesizerPlayer player;
    private CustomProgressDialog mCustomProgressDialog;
    /**
     * Message codes shared by the two worker threads and the handler's switch.
     */
    private final static int LOAD_ANSWER=0;
    private final static int FAVORITES=1;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent data=getIntent();
        mContext=this;
        setContentView(R.layout.answer);
        findView();
        setListener();
        if(data!=null)
        {
            // The intent must carry a Problem under the key "problem"; its id is what loadAnswer
            // and addFavorites send to the server.
            problem=(Problem)data.getExtras().get("problem");
            mProblemTV.setText(problem.getText());
        }
        // Without network only a toast shows and the answer views keep their layout defaults.
        if(CheckNetState.NetState(this))
        {
            loadAnswer();
        }
        else
        {
            MyToast.showShort(mContext, "当前网络不可用");
        }
    }
  private void findView()
  {
      mTitleImg=(ImageView)findViewById(R.id.titleimg);
      mTitleImg.setVisibility(View.VISIBLE);
      mTitleImg.setBackgroundResource(R.drawable.ic_title_answer_img);
      mBackBtn=(Button)findViewById(R.id.left);
      mBackBtn.setBackgroundResource(R.drawable.back_btn);
      mBackBtn.setVisibility(View.VISIBLE);
      mFavoritesBtn=(Button)findViewById(R.id.right1);
      mFavoritesBtn.setVisibility(View.VISIBLE);
      mFavoritesBtn.setBackgroundResource(R.drawable.favorites_btn);

      mProblemTV=(TextView)findViewById(R.id.problem);
      mAnswerTV=(TextView)findViewById(R.id.answer);
      mVoiceBtn=(Button)findViewById(R.id.voice);
      layout=(LinearLayout)findViewById(R.id.linearlayout);
      mWebView=(WebView)findViewById(R.id.webView);
      mWebView.setBackgroundColor(0); // 透明色
      // JavaScript is on for the page whose URL comes with the answer in LOAD_ANSWER.
      mWebView.getSettings().setJavaScriptEnabled(true);
      mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
      mShareBtn=(Button)findViewById(R.id.right3);
      mShareBtn.setBackgroundResource(R.drawable.share_btn);
      mShareBtn.setVisibility(View.VISIBLE);
  }
  private void setListener()
  {
      // Each button gets its own listener instance, but all of them share one switch on the view
      // id.
      mBackBtn.setOnClickListener(new mOnClickListener());
      mVoiceBtn.setOnClickListener(new mOnClickListener());
      mFavoritesBtn.setOnClickListener(new mOnClickListener());
      mShareBtn.setOnClickListener(new mOnClickListener());
  }
  private class mOnClickListener implements View.OnClickListener
  {
    @Override
    public void onClick(View v)
    {
        // right3 shares, left closes the screen, voice toggles speech and right1 saves a
        // favourite.
        switch(v.getId())
        {
          case R.id.right3:
              // silent is passed as false into the share screen's "silent" extra.
              showGrid(false);
              break;
          case R.id.left:
              AnswerActivity.this.finish();
              break;
          case R.id.voice:
              // Presses alternate between starting speech and pausing it. Only the first answer is
              // read. Without an answer, or with an empty answer text, nothing plays and the flag
              // stays unset.
              if(!isPlayer)
              {
                  if(answer!=null && !answer.isEmpty() && !"".equals(answer.get(0).getAnswer()))
                    {
                      isPlayer=true;
                      playText(answer.get(0).getAnswer());
                    }
                  
              }
              else
              {
                  isPlayer=false;
                  pausePlayer();
              }
              break;
          case R.id.right1:
              showDiglog();
              break;
          default:break;
        }
    }
    
  }
  /**
   * Runs on the main thread, and both worker threads report here. LOAD_ANSWER renders element 0 of
   * the list that loadAnswer assigned; a null or empty list leaves the views untouched.
   */
  Handler handler =new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
          case LOAD_ANSWER:
              if(answer!=null && !answer.isEmpty())
              {
                  // A non-empty URL is loaded and its container shown; an empty string hides the
                  // container.
                  if(!"".equals(answer.get(0).getUrlanswer()))
                  {
                      mWebView.loadUrl(answer.get(0).getUrlanswer());
                      layout.setVisibility(View.VISIBLE);
                  }
                  else
                  {
                      layout.setVisibility(View.GONE);
                  }
              
                // The answer text is set whether or not the answer has a URL.
                mAnswerTV.setText(answer.get(0).getAnswer());
              }
              break;
          case FAVORITES:
              // The dialog opened by showDiglog is closed first, whatever the result is.
              mCustomProgressDialog.dismiss();
              String resu=(String)msg.obj; 
              // "1", "0" and "2" pick the success, failure and already-saved dialogs; any other
              // string, or null, only closes the progress dialog.
              if("1".equals(resu))
              {
                  MyToast.showDiglog(mContext, "收藏成功", R.drawable.confirm_dialog_successful_icon);  
              }
              else if("0".equals(resu))
              {
                  MyToast.showDiglog(mContext, "收藏失败", R.drawable.confirm_dialog_failure_icon);  
              }
              else if("2".equals(resu))
              {
                  MyToast.showDiglog(mContext, "已收藏", R.drawable.confirm_dialog_already_icon);  
              }
              break;
        }
    }
  };
 
  /**
   * Shares the problem and answer texts as the views hold them at the moment of the press, joined
   * by a blank line; before the answer arrives the answer part is whatever mAnswerTV already
   * shows.
   */
  private void showGrid(boolean silent)
  {
      Intent i=new Intent(mContext,ShareAllGird.class);
      // 分享时Notification的图标和文字
      i.putExtra("notif_icon", R.drawable.ic_launcher);
      i.putExtra("notif_title", getString(R.string.app_name));
      i.putExtra("text", mProblemTV.getText().toString()+"\n\n"+mAnswerTV.getText().toString());
      i.putExtra("silent", silent);
      startActivity(i);
  }
  private void loadAnswer()
  {
      new Thread(new Runnable()
      {
        @Override
        public void run()
        {
           // The list is swapped here on the worker thread; the handler reads it only after this
           // message arrives.
           answer=HttpData.queryAnswerByProblemId(problem.getProid());
           Message msg = handler.obtainMessage(LOAD_ANSWER);
           msg.sendToTarget();
        }
      }).start();
  }
  private void addFavorites()
  {
      new Thread(new Runnable()
      {
        @Override
        public void run()
        {
           // The saved user id falls back to an empty string when none is stored; the server's
           // reply travels as msg.obj.
           String result=HttpData.addFavorites(Cfg.loadStr(mContext, "userid", ""),problem.getProid());
           Message msg = handler.obtainMessage(FAVORITES);
           msg.obj=result;
           msg.sendToTarget();
        }
      }).start();
  }   
  private void playText(String text)
  {
      // One player is made on the first play request and kept, so pausePlayer reaches what plays.
      if(player==null)
          player = SynthesizerPlayer.createSynthesizerPlayer(this,"appid="+getString(R.string.app_id)); 
      // The voice is read from the saved "pronunciation" setting before every play, defaulting to
      // "xiaoyan", so a changed setting applies on the next play.
      player.setVoiceName(Cfg.loadStr(mContext, "pronunciation", "xiaoyan"));
      player.playText(text,"appid="+getString(R.string.app_id), null);
  }
  private void pausePlayer()
  {
      if(player!=null)
      {
          player.pause();
      }
  }
 /**
  * Each press makes a new cancelable dialog before the request starts; the FAVORITES message
  * closes the one made most recently.
  */
 private void showDiglog()
 {
     mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
     mCustomProgressDialog.setMessage("正在收藏…");
     mCustomProgressDialog.setCancelable(true);
     mCustomProgressDialog.show();
     addFavorites();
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
     // Speech stops when the screen is left, so the first press after returning plays again.
     pausePlayer();
     isPlayer=false;
     MobclickAgent.onPause(this);
 }
}
