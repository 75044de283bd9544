/*
 * Shows a list of Comment1 entries as rows with nickname, time, text and a floor number, reusing
 * rows through ViewHolder; the floor number comes from the row's place in the list, not from the
 * comment.
 */
package com.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.car.entity.Comment1;
import com.car.image.AsyncImageLoader;
import com.car.ui.R;

import java.util.ArrayList;
import java.util.List;

public class PostsDetail1Adapter extends BaseAdapter {
	/**
	 * Replaced in the constructor by the caller's list, which the adapter then shares.
	 */
	private List<Comment1> comments = new ArrayList<Comment1>();
	private Context mContext;
	AsyncImageLoader asyncImageLoader;
	LayoutInflater inflater;
	Animation animation;
	public PostsDetail1Adapter(Context c,List<Comment1> comments){
		this.mContext = c;
		this.comments = comments;
		asyncImageLoader = new AsyncImageLoader();
		inflater = LayoutInflater.from(mContext);
	}
	public int getCount() {
		return comments.size();
	}

	public Object getItem(int position) {
		return comments.get(position);
	}

	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.posts_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mNickName = (TextView)convertView.findViewById(R.id.nickname);
			viewHolder.mTime = (TextView)convertView.findViewById(R.id.time);
			viewHolder.mContent = (TextView)convertView.findViewById(R.id.mycomment);
			viewHolder.mLounm = (TextView)convertView.findViewById(R.id.lounum);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mNickName.setText(comments.get(position).getNickname());
		viewHolder.mTime.setText(comments.get(position).getTime());
		viewHolder.mContent.setText(comments.get(position).getText());
		// position + 1 is added as ints before the string join, so position 4 shows "5", not "41";
		// removing or reordering comments renumbers every row after the change.
		viewHolder.mLounm.setText(position + 1+"");
		return convertView;
	}
	/**
	 * Appends to the caller's list and returns it; notifyDataSetChanged is not called here, so the
	 * caller must refresh for the row to appear.
	 */
	public List<Comment1> addComment(Comment1 comment){
		comments.add(comment);
		return comments;
	}
	static class ViewHolder{
		private TextView mNickName;
		private TextView mTime;
		private TextView mContent;
		private TextView mLounm;
	}

}
