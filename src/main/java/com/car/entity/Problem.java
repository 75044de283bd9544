/*
 * Read-only id and text; being Serializable, it can be passed in an intent extra.
 */
package com.car.entity;

import java.io.Serializable;

/**
 * A question: its id and text.
 */
public class Problem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String proid;
	private String text;
	public String getProid() {
		return proid;
	}
	public String getText() {
		return text;
	}
}
