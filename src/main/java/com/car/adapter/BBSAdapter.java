/*
 * Binds a list of Posts to forum rows showing the poster's avatar, nickname, time, text, two
 * counts and a marker for posts with an image, and opens PostsDetailActivity when a row's inner
 * layout is tapped. getView reuses rows through ViewHolder and asks AsyncImageLoader for the
 * avatar, rounding it when one comes back at once. A separate helper sends a like request on a
 * worker thread and posts the reply to handler as message 1.
 */
package com.car.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.car.entity.Posts;
import com.car.image.AsyncImageLoader;
import com.car.model.HttpData;
import com.car.ui.PostsDetailActivity;
import com.car.ui.R;
import com.car.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class BBSAdapter extends BaseAdapter {
	/**
	 * The same list object the caller passed in; addPosts appends to it without calling
	 * notifyDataSetChanged.
	 */
	private List<Posts> posts = new ArrayList<Posts>();
	private Context mContext;
	AsyncImageLoader asyncImageLoader;
	LayoutInflater inflater;
	Animation animation;
	public BBSAdapter(Context c,List<Posts> posts){
		this.mContext = c;
		this.posts = posts;
		asyncImageLoader = new AsyncImageLoader();
		inflater = LayoutInflater.from(mContext);
	}
	public int getCount() {					
		return posts.size();
	}

	public Object getItem(int position) {		
		return posts.get(position);
	}

	public long getItemId(int position) {		
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.bbs_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mUserIcon = (ImageView)convertView.findViewById(R.id.usericon);
			viewHolder.mUserName = (TextView)convertView.findViewById(R.id.username);
			viewHolder.mTime = (TextView)convertView.findViewById(R.id.time);
			viewHolder.mContent = (TextView)convertView.findViewById(R.id.content);
			viewHolder.mGore = (TextView)convertView.findViewById(R.id.gore);
			viewHolder.mReply = (TextView)convertView.findViewById(R.id.reply);
			viewHolder.text = (TextView)convertView.findViewById(R.id.text);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.linearlayout);
			viewHolder.isHavePicture = (ImageView) convertView.findViewById(R.id.ishavepicture);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A drawable returned at once goes through BitmapUtil.fillet; a null return leaves the
		// icon to the callback, which sets the drawable unrounded.
		Drawable cachedImage = asyncImageLoader.loadDrawable(posts.get(position).getUserhead(),
				viewHolder.mUserIcon, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
		if (cachedImage != null) {
            BitmapDrawable bd = (BitmapDrawable) cachedImage; 
            Bitmap bm = bd.getBitmap();
			viewHolder.mUserIcon.setImageBitmap(BitmapUtil.fillet(bm, 50));
		}
		viewHolder.mUserName.setText(posts.get(position).getUsernickname());
		viewHolder.mTime.setText(posts.get(position).getTime());
		viewHolder.mContent.setText(posts.get(position).getText());
		viewHolder.mGore.setText(posts.get(position).getDingno());
		viewHolder.mReply.setText(posts.get(position).getPingno());
		// A null or empty image string hides the marker; both branches set visibility because a
		// recycled row keeps whatever the previous post left.
		if(posts.get(position).getImg()!=null && !"".equals(posts.get(position).getImg())){
			viewHolder.isHavePicture.setVisibility(View.VISIBLE);
		}else{
			viewHolder.isHavePicture.setVisibility(View.GONE);
		}
		
		// Set again on each bind so a tap opens the post at this position; the whole Posts object
		// and an int mark of 2 go to the detail screen.
		viewHolder.layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(mContext,PostsDetailActivity.class);
				intent.putExtra("posts", posts.get(position));
				intent.putExtra("mark", 2);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	//点赞
	private void gore(final String id) {
		// HttpData.gorePosts runs off the thread that owns handler, and its reply string travels
		// as msg.obj.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result = HttpData.gorePosts(id);
				Message msg = handler.obtainMessage(1);
				msg.obj = result;
				msg.sendToTarget();
			}
		}).start();
	}
	/**
	 * Bound to the looper of the thread that builds the adapter; message 1 carries the like reply,
	 * which is compared against "1".
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if("1".equals(msg.obj)){
				}
				break;
			}
		};
	};
	public List<Posts> addPosts(Posts post) {
		posts.add(post);
		return posts;
	}
	/**
	 * Row views found once at inflation and kept in the row's tag.
	 */
	static class ViewHolder{
		private ImageView mUserIcon;
		private TextView mUserName;
		private TextView mTime; 
		private TextView mContent;
		private TextView mGore;
		private TextView mReply;
		private TextView text;
		private ImageView isHavePicture;
		private LinearLayout layout;
	}
}
