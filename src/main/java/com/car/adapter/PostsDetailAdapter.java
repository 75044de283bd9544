/*
 * Shows a list of Comment entries as rows with nickname, time, text and floor number, reusing rows
 * through ViewHolder; the floor number is the comment's own louno string, with values above 999
 * shortened to "999+".
 */
package com.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.car.entity.Comment;
import com.car.image.AsyncImageLoader;
import com.car.ui.R;

import java.util.ArrayList;
import java.util.List;

public class PostsDetailAdapter extends BaseAdapter {
	/**
	 * The caller's list replaces this empty one in the constructor and stays shared with it.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	private Context mContext;
	AsyncImageLoader asyncImageLoader;
	LayoutInflater inflater;
	Animation animation;
	public PostsDetailAdapter(Context c,List<Comment> comments){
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
		// louno is parsed only for the cap and shown as stored otherwise: "1000" shows "999+",
		// "999" shows "999", "007" stays "007"; a null or non-numeric louno throws
		// NumberFormatException.
		if(Integer.parseInt(comments.get(position).getLouno()) > 999)
			viewHolder.mLounm.setText("999+");
		else
		   viewHolder.mLounm.setText(comments.get(position).getLouno());
		return convertView;
	}
	/**
	 * Appends to the shared list without notifying the list view, so the caller must refresh.
	 */
	public List<Comment> addComment(Comment comment){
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
