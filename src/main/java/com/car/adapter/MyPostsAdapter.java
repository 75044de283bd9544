/*
 * Adds only a constructor to BBSAdapter, so its rows and taps are exactly the parent's.
 */
package com.car.adapter;

import android.content.Context;

import com.car.entity.Posts;

import java.util.List;

/**
 * The user's own posts, in forum rows; a tap opens the post detail with int "mark" 2 (all
 * comments), as in the forum.
 */
public class MyPostsAdapter extends BBSAdapter {
	public MyPostsAdapter(Context c,List<Posts> posts){
		super(c, posts);
	}
}
