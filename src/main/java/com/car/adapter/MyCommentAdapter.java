/*
 * Reuses the parent BBSAdapter's row view, then installs its own click handler on the row's
 * linearlayout view.
 */
package com.car.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.car.entity.Posts;
import com.car.ui.PostsDetailActivity;
import com.car.ui.R;

import java.util.List;

/**
 * Posts the user commented on, in forum rows; a tap opens the post detail with int "mark" 1,
 * which lists only the user's own comments on it.
 */
public class MyCommentAdapter extends BBSAdapter {
	private Context mContext;
	public MyCommentAdapter(Context c,List<Posts> posts){
		super(c, posts);
		mContext = c;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The listener is set after super.getView, so it replaces any listener the parent put on
		// the same view.
		View view = super.getView(position, convertView, parent);
		view.findViewById(R.id.linearlayout).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(mContext,PostsDetailActivity.class);
				// Posts is Serializable, which lets the whole post travel in the intent.
				intent.putExtra("posts", (Posts) getItem(position));
				intent.putExtra("mark", 1);
				mContext.startActivity(intent);
			}
		});
		return view;
	}
}
