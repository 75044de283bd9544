/*
 * Read-only profile record made only of strings, the two counts included; being Serializable, it
 * fits in an intent extra or a bundle.
 */
package com.car.entity;

import java.io.Serializable;

/**
 * The logged-in user's profile and question counts.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String idnumber;
	private String nickname;
	private String returnno;
	private String unreturnno;
	private String headpic;
	public String getIdnumber() {
		return idnumber;
	}
	public String getNickname() {
		return nickname;
	}
	public String getReturnno() {
		return returnno;
	}
	public String getUnreturnno() {
		return unreturnno;
	}
	public String getHeadpic() {
		return headpic;
	}
}
