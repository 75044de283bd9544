/*
 * Read-only holder of nickname, time, text and louno, all of them strings, with no setters.
 */
package com.car.entity;

/**
 * A comment on a post, with its floor number.
 */
public class Comment {
	private String nickname;
	private String time;
	private String text;
	private String louno;
	public String getNickname() {
		return nickname;
	}
	public String getTime() {
		return time;
	}
	public String getText() {
		return text;
	}
	public String getLouno() {
		return louno;
	}
}
