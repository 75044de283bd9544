/*
 * Read-only holder of four strings; being Serializable, it can go into an intent extra or a
 * bundle.
 */
package com.car.entity;

import java.io.Serializable;

/**
 * A car type of the car-type areas.
 */
public class CarType implements Serializable {
	/**
	 * Fixed at 1, so serialized copies stay readable while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String logo;
	private String itemname;
	private String commentname;
	public String getId() {
		return id;
	}
	public String getLogo() {
		return logo;
	}
	public String getItemname() {
		return itemname;
	}
	public String getCommentname() {
		return commentname;
	}
}
