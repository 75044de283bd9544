/*
 * Read-only text and url; Problem1Adapter shows the text and passes the whole object on a tap.
 */
package com.car.entity;

import java.io.Serializable;

/**
 * A problem of a car type; url is the page that answers it.
 */
public class Problem1 implements Serializable {
	private static final long serialVersionUID = 1L;
	private String text;
	private String url;
	public String getText() {
		return text;
	}
	public String getUrl() {
		return url;
	}
}
