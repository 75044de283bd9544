/*
 * Shows the question passed in the starting Intent under "problem", fetches its answers by the
 * question's id on a worker thread, and displays the first answer's text, plus its urlanswer page
 * in a WebView when that is not empty. The voice button reads the first answer aloud through
 * SynthesizerPlayer and toggles pausing. The favorites button shows a progress dialog while
 * another thread calls HttpData.addFavorites with the stored "userid". Both threads report back to
 * handler with the LOAD_ANSWER or FAVORITES code, so the views change only on the main thread.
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

/**
 * 答案 
 */
public class MyProblemAnswerActivity extends Activity{
	private ImageView mTitleImg;
	private Button mBackBtn,mFavoritesBtn,mVoiceBtn;
	private TextView mAnswerTV;//答案
	private TextView mProblemTV;//问题
	private Context mContext;
	private Problem problem;
	private List<Answer> answer=new ArrayList<Answer>(); //答案
	private WebView mWebView;
	private LinearLayout layout;
	private SynthesizerPlayer player;
	private boolean isPlayer=false;
	/**
	 * A new dialog is made on each favorites tap, and the FAVORITES message dismisses the latest
	 * one.
	 */
	private CustomProgressDialog mCustomProgressDialog;

	private static final int LOAD_ANSWER=0;
	private static final int FAVORITES=1;
	
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LOAD_ANSWER:
				// A null or empty list leaves the answer text and the web section as laid out.
				// Only the first answer is shown, and any further answers are ignored.
				if(answer!=null && !answer.isEmpty()){
					// An empty urlanswer hides the section holding the WebView. Otherwise the page
					// is loaded and the section is shown.
					if(!"".equals(answer.get(0).getUrlanswer())){
						mWebView.loadUrl(answer.get(0).getUrlanswer());
						layout.setVisibility(View.VISIBLE);
					}else{
						layout.setVisibility(View.GONE);
					}
					mAnswerTV.setText(answer.get(0).getAnswer());
				}
				break;
			case FAVORITES:
				mCustomProgressDialog.dismiss();
				String resu=(String)msg.obj;
				// "1" means saved, "0" means failed and "2" means already saved. Any other result,
				// such as null, only dismisses the dialog and shows no message.
				if("1".equals(resu)){
					MyToast.showDiglog(mContext, "收藏成功", R.drawable.confirm_dialog_successful_icon);
				}else if("0".equals(resu)){
					MyToast.showDiglog(mContext, "收藏失败", R.drawable.confirm_dialog_failure_icon);
				}else if("2".equals(resu)){
					MyToast.showDiglog(mContext, "已收藏", R.drawable.confirm_dialog_already_icon);
				}
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data=getIntent();
		mContext=this;
		setContentView(R.layout.answer);
		findView();
		setListener();
		// loadAnswer and addFavorites both read problem's id, so they depend on the "problem"
		// extra being read here.
		if(data!=null){
			problem=(Problem)data.getExtras().get("problem");
			mProblemTV.setText(problem.getText());
		}
		// Without network only a toast is shown and this page never retries. answer stays the
		// empty list, so the voice button does nothing.
		if(CheckNetState.NetState(this)){
			loadAnswer();//加载答案线程
		}else{
			MyToast.showShort(mContext, "当前网络不可用");
		}
	}
	
	private void findView(){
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
		mWebView.setBackgroundColor(0); //透明
		mWebView.getSettings().setJavaScriptEnabled(true);//打开js脚本效果支持
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}
	
	private void setListener(){
		mBackBtn.setOnClickListener(new mOnClickListener());
		mVoiceBtn.setOnClickListener(new mOnClickListener());
		mFavoritesBtn.setOnClickListener(new mOnClickListener());
	}
	
	private class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.left:  //返回
				finish();
				break;
			case R.id.voice:  //语音
				// The first tap plays and the second pauses. Without answer text to play, nothing
				// plays and the flag stays unset.
				if(!isPlayer){
					if(answer!=null && !answer.isEmpty() && !"".equals(answer.get(0).getAnswer())){ 
						isPlayer=true;
						playText(answer.get(0).getAnswer());
					}
				}else{
					isPlayer=false;
					pausePlayer();
				}
				break;
			case R.id.right1:  //收藏
				showDiglog();
				break;
			}
		}
	}
	
	
	/**
	 * 加载答案线程
	 */
	private void loadAnswer(){
		new Thread(new Runnable() {
			public void run() {
				// The result replaces answer, which both the LOAD_ANSWER message and the voice
				// button read on the main thread.
				answer=HttpData.queryAnswerByReplyProblemId(problem.getProid()); 
				Message msg=handler.obtainMessage(LOAD_ANSWER);
				msg.sendToTarget();
			}
		}).start();	
	}
	/**
	 * 收藏
	 */
	private void addFavorites(){
		new Thread(new Runnable() {
			public void run() {
				String result=HttpData.addFavorites(Cfg.loadStr(mContext, "userid", ""),problem.getProid()); 
				Message msg=handler.obtainMessage(FAVORITES);
				msg.obj=result;
				msg.sendToTarget();
			}
		}).start();	
	}
	/**
	 * 播放答案
	 */
	private void playText(String text){
		// One player is made on the first play and kept. The voice comes from the "pronunciation"
		// preference and defaults to "xiaoyan".
		if(player==null)
			player=SynthesizerPlayer.createSynthesizerPlayer(this,"appid="+getString(R.string.app_id));
		// The voice is read again on every play, so a changed preference applies from the next
		// tap.
		player.setVoiceName(Cfg.loadStr(mContext, "pronunciation", "xiaoyan"));
		player.playText(text, "appid="+getString(R.string.app_id), null);
	}
	/**
	 * 暂停播放
	 */
	private void pausePlayer(){
		if(player!=null){
			player.pause();
		}
	}
	
	/**
	 * 提示框
	 */
	private void showDiglog(){
		// The dialog is cancelable and is shown before the thread starts, so the reply's dismiss
		// finds it already showing.
		mCustomProgressDialog=CustomProgressDialog.createDialog(mContext);
		mCustomProgressDialog.setMessage("正在收藏…");
		mCustomProgressDialog.setCancelable(true);
		mCustomProgressDialog.show();
		addFavorites();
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
