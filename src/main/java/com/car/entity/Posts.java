/*
 * Read-only post record in which every field, the counts included, is a String. Because it is
 * Serializable, MyCommentAdapter can send a whole post to PostsDetailActivity as an intent extra.
 */
package com.car.entity;

import java.io.Serializable;

/**
 * A forum post.
 */
public class Posts implements Serializable {
	private static final long serialVersionUID = 1L;
	private String postid;
	private String userhead;
	private String usernickname;
	private String time;
	private String text;
	/**
	 * dingno and pingno are strings, so any arithmetic on them needs parsing first.
	 */
	private String dingno;
	private String pingno;
	private String img;
	public String getPostid() {
		return postid;
	}
	public String getUserhead() {
		return userhead;
	}
	public String getUsernickname() {
		return usernickname;
	}
	public String getTime() {
		return time;
	}
	public String getText() {
		return text;
	}
	public String getDingno() {
		return dingno;
	}
	public String getPingno() {
		return pingno;
	}
	public String getImg() {
		return img;
	}
}
