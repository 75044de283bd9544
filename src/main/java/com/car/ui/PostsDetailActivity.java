/*
 * Shows one forum post and a paged list of its comments. The "mark" extra picks the mode: 1 lists
 * the user's own comments (Comment1 items in PostsDetail1Adapter), and 2 lists public comments
 * (Comment items in PostsDetailAdapter). Each fetch runs on a plain worker thread and posts a
 * message to handler, which builds or extends the adapter on the main thread. mCurPage, isLoad and
 * the comment lists are shared between those threads and the handler. MyAsyncTask waits two
 * seconds and then ends the list's refresh or load-more indicator, passing isLoad along.
 */
package com.car.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.car.adapter.PostsDetail1Adapter;
import com.car.adapter.PostsDetailAdapter;
import com.car.constant.FinalConstant;
import com.car.entity.Comment;
import com.car.entity.Comment1;
import com.car.entity.Posts;
import com.car.image.AsyncImageLoader;
import com.car.model.HttpData;
import com.car.util.Cfg;
import com.car.util.CheckNetState;
import com.car.util.MyToast;
import com.car.view.DragListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the DragListView's refresh and load-more listener, so pull gestures arrive at
 * onRefresh and onLoadMore.
 */
public class PostsDetailActivity extends Activity implements DragListView.OnRefreshLoadingMoreListener{
	
	
	private ImageView              usericon, mTitleImg;
	private TextView               name;
	private TextView               time;
	private TextView               content;
	private TextView               gore;
	private TextView               reply;
	private RelativeLayout         addpicture;
	private TextView               mGore;
	private DragListView           mListView;
	private LinearLayout           mHead, mLoading, mNoWifi, mImageView;
	/**
	 * One-based page number. onLoadMore raises it before fetching, a null page lowers it again,
	 * and a refresh resets it to 1. For example, 1 becomes 2 on load-more and goes back to 1 if
	 * page 2 comes back null.
	 */
	private int                    mCurPage = 1;
	private Button                 mAddCommentBtn, mNoWifiBtn, mBackBtn;
	private Context                mContext;
	/**
	 * Replaced by the mark-2 worker thread before it posts message 1, then read by handler case 1.
	 */
	private List<Comment>          comments = new ArrayList<Comment>();
	/**
	 * Replaced by the mark-1 worker thread before it posts message 3, then read by handler case 3.
	 */
	private List<Comment1>          commentList = new ArrayList<Comment1>();
	private PostsDetailAdapter     postsDetailAdapter;
	private PostsDetail1Adapter     postsDetail1Adapter;
	private ImageView              mPictureImg;
	private Posts                  posts;
	private ImageView              usericon1, mPictureImg1;
	private TextView               name1;
	private TextView               time1;
	private TextView               content1;
	private TextView               gore1;
	private TextView               reply1;
	private RelativeLayout         addpicture1;
	private TextView               mGore1;
	/**
	 * Becomes true when the latest page held fewer than 10 entries, so 7 gives true and 10 gives
	 * false. MyAsyncTask passes it to onLoadMoreComplete.
	 */
	private boolean                isLoad = false;
	private ImageView              mZoomImageview;
	private TextView               text;
	private TextView               text1;
	private TextView               mScheduleTv;
	AsyncImageLoader asyncImageLoader;
	/**
	 * Read from the Bundle with getInt, so it is 0 when the key is missing. Only 1 and 2 trigger
	 * any comment request.
	 */
	private int                 mark;
	ProgressBar mSchedulePb;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posts_detail);
		mContext = this;
		Intent data = getIntent();
		asyncImageLoader = new AsyncImageLoader();
		// Sets posts and mark before findView, because findView fills the header from posts.
		if(data != null) {
			posts = (Posts)data.getSerializableExtra("posts");
			mark = data.getExtras().getInt("mark");
		}
		findView();
		setListener();
		// checkNet also switches between the loading view and the no-network view, so the first
		// fetch only starts once the loading view is showing.
		if(checkNet()){
			loadCommentData();
		}
	}
	
	
	@SuppressWarnings("deprecation")
	private void findView() {
		mTitleImg = (ImageView)findViewById(R.id.titleimg);
		mTitleImg.setVisibility(View.VISIBLE);
		mTitleImg.setBackgroundResource(R.drawable.ic_title_posts_detail_img);
		mListView = (DragListView)findViewById(R.id.listview);
		mHead = (LinearLayout)findViewById(R.id.head);
		// Builds the post header from posts_head and adds it to the list before any adapter is
		// set, which older platform versions require for addHeaderView.
		View view = LayoutInflater.from(mContext).inflate(R.layout.posts_head, null);
		usericon = (ImageView) view.findViewById(R.id.usericon);
		name = (TextView) view.findViewById(R.id.name);
		time = (TextView) view.findViewById(R.id.time);
		content = (TextView) view.findViewById(R.id.content);
		gore = (TextView) view.findViewById(R.id.gore);
		reply = (TextView) view.findViewById(R.id.reply);
		mGore = (TextView)view.findViewById(R.id.gore);
		addpicture = (RelativeLayout) view.findViewById(R.id.addpicture);
		text = (TextView)view.findViewById(R.id.text);
		mListView.addHeaderView(view);
		mListView.setDividerHeight(0);
		mBackBtn = (Button)findViewById(R.id.left);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setBackgroundResource(R.drawable.back_btn);
		mLoading = (LinearLayout)findViewById(R.id.loading);
		mNoWifi = (LinearLayout)findViewById(R.id.nowifiLinearlayout);
		mNoWifiBtn = (Button)findViewById(R.id.nowifi);
		mAddCommentBtn = (Button)findViewById(R.id.right1);
		mAddCommentBtn.setBackgroundResource(R.drawable.addcomment_btn);
		mAddCommentBtn.setVisibility(View.VISIBLE);
		mPictureImg = (ImageView)view.findViewById(R.id.picture);
		if(posts != null) {
			loadPriture(usericon, posts.getUserhead(),  R.drawable.ic_pic_default);
			name.setText(posts.getUsernickname());
			time.setText(posts.getTime());
			content.setText(posts.getText());
			gore.setText(posts.getDingno());
			reply.setText(posts.getPingno());
			// An empty image URL hides the picture area. Otherwise a cached drawable becomes the
			// background at once, and an uncached one shows the default image until the loader's
			// callback sets the picture.
			if(!"".equals(posts.getImg())){
				addpicture.setVisibility(View.VISIBLE);
				Drawable cachedImage = asyncImageLoader.loadDrawable(posts.getImg(),mPictureImg, new AsyncImageLoader.ImageCallback() {
		        	public void imageLoaded(Drawable imageDrawable,ImageView imageView,String imageUrl) {
		        		imageView.setImageDrawable(imageDrawable);
		        	}
		        });
				
		        if(cachedImage == null){
		        	mPictureImg.setBackgroundResource(R.drawable.ic_default_img);
		        }else{
		        	mPictureImg.setBackgroundDrawable(cachedImage);
		        }
			}else{
				addpicture.setVisibility(View.GONE);
			}
			
		}
		
		mZoomImageview = (ImageView)findViewById(R.id.zoomImageview);
		mImageView = (LinearLayout)findViewById(R.id.imageview);
		// Makes the full-screen picture overlay semi-transparent; tapping the post picture shows
		// it.
		mImageView.getBackground().setAlpha(80);//0~255透明度值

	}
	
	private void setListener(){
		mNoWifiBtn.setOnClickListener(new mOnClickListener());
		mBackBtn.setOnClickListener(new mOnClickListener());
		mListView.setOnRefreshListener(this);
		mNoWifiBtn.setOnClickListener(new mOnClickListener());
		mAddCommentBtn.setOnClickListener(new mOnClickListener());
		mGore.setOnClickListener(new mOnClickListener());
		mPictureImg.setOnClickListener(new mOnClickListener());
		mImageView.setOnClickListener(new mOnClickListener());
	}
	
	/**
	 * Asks the loader for strUrl. A drawable it returns right away becomes the background; if it
	 * returns null, the placeholder resource is used and the callback later sets the image
	 * drawable on the same view.
	 */
	public void loadPriture(ImageView imView, String strUrl, int drawable){
		Drawable cachedImage = asyncImageLoader.loadDrawable(strUrl,imView, new AsyncImageLoader.ImageCallback() {
        	public void imageLoaded(Drawable imageDrawable,ImageView imageView,String imageUrl) {
        		imageView.setImageDrawable(imageDrawable);
        	}
        });
        if(cachedImage == null){
        	imView.setBackgroundResource(drawable);
        }else{
        	imView.setBackgroundDrawable(cachedImage);
        }
	}
	
	/**
	 * Returns the current network state and shows either the loading view or the no-network view
	 * to match.
	 */
	private boolean checkNet(){
		boolean isNet = false;
		if(CheckNetState.NetState(PostsDetailActivity.this)) {
			showLoading();
			hiddenNoWifi();
			isNet = true;
		}else {
			hiddenLoading();
			showNoWifi();
		}
		return isNet;
	}
	
	// 1/3: first page of comments loaded, 2/5: further pages loaded
	Handler handler = new Handler() {
		@SuppressWarnings({"unchecked", "deprecation"})
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(comments != null) {
					// A first page with fewer than 10 comments counts as the last page. In either
					// case the footer is finished two seconds later through MyAsyncTask.
					if(comments.size() < 10) {
						isLoad = true;
					}else {
						isLoad = false;
					}
					new MyAsyncTask(mContext, FinalConstant.LOADMORE_INDEX).execute();
					mHead.setVisibility(View.GONE);
					// Builds a new adapter on every first-page load, so a refresh replaces the
					// list contents instead of appending.
					postsDetailAdapter = new PostsDetailAdapter(mContext, comments);
					mListView.setAdapter(postsDetailAdapter);
				}else{
					// With no comment list, the same post data is bound into the fixed mHead
					// layout through views found by the same ids in the activity, with its own
					// vote listener.
					mHead.setVisibility(View.VISIBLE);
					usericon1 = (ImageView) findViewById(R.id.usericon);
					name1 = (TextView) findViewById(R.id.name);
					time1 = (TextView) findViewById(R.id.time);
					content1 = (TextView) findViewById(R.id.content);
					gore1 = (TextView) findViewById(R.id.gore);
					reply1 = (TextView) findViewById(R.id.reply);
					addpicture1 = (RelativeLayout) findViewById(R.id.addpicture);
					mPictureImg1 = (ImageView)findViewById(R.id.picture);
					mGore1 = (TextView)findViewById(R.id.gore);
					text1 = (TextView)findViewById(R.id.text);
					
					if(posts != null) {
						loadPriture(usericon1, posts.getUserhead(),  R.drawable.ic_pic_default);
						name1.setText(posts.getUsernickname());
						time1.setText(posts.getTime());
						content1.setText(posts.getText());
						gore1.setText(posts.getDingno());
						reply1.setText(posts.getPingno());
						if(!"".equals(posts.getImg())){
							addpicture1.setVisibility(View.VISIBLE);
							loadPriture(mPictureImg1, posts.getImg(), R.drawable.ic_default_img);
						}
					}
					
					mPictureImg1.setOnClickListener(new mOnClickListener());
					
					// Same vote flow as the header's gore click: it sends the request, shows the
					// count plus one and disables further taps.
					mGore1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gore(posts.getPostid());
							Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.ding);
							mGore1.setBackgroundResource(R.drawable.ic_gore_pressed);
							// Needs getDingno() to hold an integer string; for example "12" is
							// shown as "13". Any other text throws NumberFormatException.
							mGore1.setText(Integer.parseInt(posts.getDingno()) + 1 + "");
							text1.setVisibility(View.VISIBLE);
							text1.startAnimation(animation);
							mGore1.setEnabled(false);
							// Hides the "+1" animation text again after 1000 ms.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									text1.setVisibility(View.GONE);
								}
							}, 1000);
						}
					});
					
				}
				hiddenLoading();
				break;
				
			// Appends to the adapter built in case 1, so a first page must have loaded before any
			// later page arrives. A null page takes the page number back and completes the footer.
			case 2:
				List<Comment> cot  = (List<Comment>)msg.obj;
				if(cot != null) {
					if(cot.size() < 10) {
						isLoad = true;
					}else {
						isLoad = false;
					}
					// Same paging rule as case 1; for example, 10 new comments keep load-more
					// enabled.
					new MyAsyncTask(mContext, FinalConstant.LOADMORE_INDEX).execute();
					for(Comment comment : cot) {
						postsDetailAdapter.addComment(comment);
					}
					postsDetailAdapter.notifyDataSetChanged();
				}else{
					mCurPage--;
					new MyAsyncTask(mContext, FinalConstant.LOADMORE_INDEX).execute();
				}
				break;
				
			case 3:
				// Mark-1 counterpart of case 1, using Comment1 items and PostsDetail1Adapter with
				// the same 10-item rule.
				if(commentList != null) {
					if(commentList.size() < 10) {
						isLoad = true;
					}else {
						isLoad = false;
					}
					new MyAsyncTask(mContext, FinalConstant.LOADMORE_INDEX).execute();
					mHead.setVisibility(View.GONE);
					postsDetail1Adapter = new PostsDetail1Adapter(mContext, commentList);
					mListView.setAdapter(postsDetail1Adapter);
				}else{
					mHead.setVisibility(View.VISIBLE);
					usericon1 = (ImageView) findViewById(R.id.usericon);
					name1 = (TextView) findViewById(R.id.name);
					time1 = (TextView) findViewById(R.id.time);
					content1 = (TextView) findViewById(R.id.content);
					gore1 = (TextView) findViewById(R.id.gore);
					reply1 = (TextView) findViewById(R.id.reply);
					addpicture1 = (RelativeLayout) findViewById(R.id.addpicture);
					mPictureImg1 = (ImageView)findViewById(R.id.picture);
					mGore1 = (TextView)findViewById(R.id.gore);
					text1 = (TextView)findViewById(R.id.text);
					
					if(posts != null) {
						// Loads the avatar and picture inline with the same cached-or-placeholder
						// rule as loadPriture.
						Drawable cachedImage = asyncImageLoader.loadDrawable(posts.getUserhead(),usericon1, new AsyncImageLoader.ImageCallback() {
				        	public void imageLoaded(Drawable imageDrawable,ImageView imageView,String imageUrl) {
				        		imageView.setImageDrawable(imageDrawable);
				        	}
				        });
				        if(cachedImage == null){
				        	usericon1.setBackgroundResource(R.drawable.ic_pic_default);
				        }else{
				        	usericon1.setBackgroundDrawable(cachedImage);
				        }
						name1.setText(posts.getUsernickname());
						time1.setText(posts.getTime());
						content1.setText(posts.getText());
						gore1.setText(posts.getDingno());
						reply1.setText(posts.getPingno());
						if(!"".equals(posts.getImg())){
							addpicture1.setVisibility(View.VISIBLE);
							Drawable cachedImage1 = asyncImageLoader.loadDrawable(posts.getImg(),mPictureImg1, new AsyncImageLoader.ImageCallback() {
					        	public void imageLoaded(Drawable imageDrawable,ImageView imageView,String imageUrl) {
					        		imageView.setImageDrawable(imageDrawable);
					        	}
					        });
							
					        if(cachedImage1 == null){
					        	mPictureImg1.setBackgroundResource(R.drawable.ic_default_img);
					        }else{
					        	mPictureImg1.setBackgroundDrawable(cachedImage1);
					        }
						}
					}
					
					mPictureImg1.setOnClickListener(new mOnClickListener());
					
					mGore1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gore(posts.getPostid());
							Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.ding);
							mGore1.setBackgroundResource(R.drawable.ic_gore_pressed);
							mGore1.setText(Integer.parseInt(posts.getDingno()) + 1 + "");
							text1.setVisibility(View.VISIBLE);
							text1.startAnimation(animation);
							mGore1.setEnabled(false);
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									text1.setVisibility(View.GONE);
								}
							}, 1000);
						}
					});
					
				}
				hiddenLoading();
				break;
				
			case 5:
				// Appends a further page of the user's own comments to the adapter built in case
				// 3. A null page takes mCurPage back by one.
				List<Comment1> cott  = (List<Comment1>)msg.obj;
				if(cott != null) {
					if(cott.size() < 10) {
						isLoad = true;
					}else {
						isLoad = false;
					}
					new MyAsyncTask(mContext, FinalConstant.LOADMORE_INDEX).execute();
					for(Comment1 comment1 : cott) {
						postsDetail1Adapter.addComment(comment1);
					}
					postsDetail1Adapter.notifyDataSetChanged();
				}else{
					mCurPage--;
					new MyAsyncTask(mContext, FinalConstant.LOADMORE_INDEX).execute();
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Fetches page mCurPage in the mode given by mark. The user id comes from Cfg, with "" when
	 * none is stored. Any other mark value sends no request, so the loading view stays up.
	 */
	private void loadCommentData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(mark == 1){
					commentList = HttpData.queryMyPostsComment(posts.getPostid(), Cfg.loadStr(mContext, "userid", ""), mCurPage);
					Message msg = handler.obtainMessage(3);
					msg.sendToTarget();
				}else if(mark == 2){
					comments = HttpData.queryPostsDetail(posts.getPostid(), mCurPage);
					Message msg = handler.obtainMessage(1);
					msg.sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * Used only in mark 2. It sends the page to handler as message 2, with the list, which may be
	 * null, in msg.obj.
	 */
	private void loadMoreCommentData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<Comment> comment = HttpData.queryPostsDetail(posts.getPostid(), mCurPage);
				Message msg = handler.obtainMessage(2);
				msg.obj = comment;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Used only in mark 1. It sends the page to handler as message 5 in the same way.
	 */
	private void loadMoreMyCommentData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<Comment1> comment1 = HttpData.queryMyPostsComment(posts.getPostid(), Cfg.loadStr(mContext, "userid", ""), mCurPage);
				Message msg = handler.obtainMessage(5);
				msg.obj = comment1;
				msg.sendToTarget();
			}
		}).start();
		
	}
	
	/**
	 * Sends the vote on a worker thread; the server reply goes to goreHandler.
	 */
	private void gore(final String id){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String  result = HttpData.gorePosts(id);
				Message msg = goreHandler.obtainMessage(1);
				msg.obj = result;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * 当Activity返回时，set请求次数为1再开始请求网络数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(checkNet()) {
			mCurPage = 1;
			loadCommentData();
		}
		// The reply count goes up by one when a comment was posted (result code 2), whatever the
		// network state. It requires the reply text to hold an integer.
		if (resultCode == 2)
			reply.setText(Integer.parseInt(reply.getText().toString()) + 1 + "");
		// Ends the pull-to-refresh indicator after the two-second delay, whether or not a reload
		// started.
		new MyAsyncTask(this, FinalConstant.DRAG_INDEX).execute();
	}
	
	@Override
	public void onRefresh() {
		// Resets the page even when offline. The refresh indicator still ends through MyAsyncTask.
		mCurPage = 1;
		if(CheckNetState.NetState(PostsDetailActivity.this)) {
			loadCommentData();
		}
		new MyAsyncTask(this, FinalConstant.DRAG_INDEX).execute();
	}


	@Override
	public void onLoadMore() {
		if(CheckNetState.NetState(PostsDetailActivity.this)) {
			// Moves to the next page before the request; handler cases 2 and 5 move it back if the
			// page comes back null.
			mCurPage++;
			if(mark == 1){
				loadMoreMyCommentData();
			}else if(mark == 2){
				loadMoreCommentData();
			}
			
		}else {
			// When offline, the page number stays the same and the load-more footer is ended after
			// the delay.
			MyToast.showShort(mContext, "当前网络不可用");
			new MyAsyncTask(mContext, FinalConstant.LOADMORE_INDEX).execute();
		}
	}
	
	/**
	 * One click handler for the back button, overlay, retry, vote, picture and add-comment
	 * buttons, dispatched by view id.
	 */
	private class mOnClickListener implements View.OnClickListener {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				PostsDetailActivity.this.finish();
				break;
				
			case R.id.imageview:
				mImageView.setVisibility(View.GONE);
				break;
				
			case R.id.nowifi:
				// Retry reloads page mCurPage only if the network is now available.
				if(checkNet()) {
					loadCommentData();
				}
				break;
				
				
			// The count shown is the post's stored vote count plus one, not the server reply. The
			// view is disabled, so each display of the post allows one tap.
			case R.id.gore:
				gore(posts.getPostid());
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.ding);
				mGore.setBackgroundResource(R.drawable.ic_gore_pressed);
				mGore.setText(Integer.parseInt(posts.getDingno()) + 1 + "");
				text.setVisibility(View.VISIBLE);
				text.startAnimation(animation);
				mGore.setEnabled(false);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						text.setVisibility(View.GONE);
					}
				}, 1000);
				break;
				
			case R.id.picture:
				mImageView.setVisibility(View.VISIBLE);
				// The overlay opens at once. Only a cached drawable is set immediately; otherwise
				// the zoom view fills in when the loader's callback runs.
				Drawable cachedImage1 = asyncImageLoader.loadDrawable(posts.getImg(),mZoomImageview, new AsyncImageLoader.ImageCallback() {
		        	public void imageLoaded(Drawable imageDrawable,ImageView imageView,String imageUrl) {
		        		imageView.setImageDrawable(imageDrawable);
		        	}
		        });
		        if(cachedImage1 != null){
		        	mZoomImageview.setBackgroundDrawable(cachedImage1);
		        }
				break;
			case R.id.right1:
				// A non-empty stored user id counts as logged in. AddActivity is started with
				// request code 1, and its result reloads comments in onActivityResult. Without a
				// user id, the login screen opens without waiting for a result.
				if(!"".equals(Cfg.loadStr(mContext, "userid", ""))){
					Intent i = new Intent(mContext,AddActivity.class);
					i.putExtra("mark", "2");
					i.putExtra("posts_id", posts.getPostid());
					startActivityForResult(i, 1);
				}else{
					Intent ii = new Intent(mContext,LoginActivity.class);
					startActivity(ii);
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	
	/**
	 * Waits on a background thread and then, on the main thread, ends the list indicator chosen by
	 * index.
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private int index;

		public MyAsyncTask(Context context, int index) {
			this.context = context;
			this.index = index;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The fixed two-second sleep sets how long each refresh or load-more indicator
				// stays visible. An interruption only prints the trace, and the indicator still
				// completes.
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
			// DRAG_INDEX ends a pull-to-refresh. LOADMORE_INDEX ends a load-more and passes isLoad
			// as it stands when the task finishes.
			if (index == FinalConstant.DRAG_INDEX) {
				mListView.onRefreshComplete();
			} else if (index == FinalConstant.LOADMORE_INDEX) {
				
				mListView.onLoadMoreComplete(isLoad);
			}

		}
	}
	
	/**
	 * Receives the vote reply string from gore on the main thread.
	 */
	Handler goreHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				if("1".equals(result)){
					
				}
				break;

			default:
				break;
			}
		}
		
	};
	
	
	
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
		// Umeng analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
