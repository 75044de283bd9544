/*
 * Like Comment but without louno; its fields are only read, through getters.
 */
package com.car.entity;

/**
 * One of the user's own comments on a post.
 */
public class Comment1 {
	private String nickname;
	private String time;
	private String text;
	public String getNickname() {
		return nickname;
	}
	public String getTime() {
		return time;
	}
	public String getText() {
		return text;
	}
}
