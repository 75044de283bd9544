/*
 * Read-only name and tel, which PhoneAdapter shows and dials.
 */
package com.car.entity;

/**
 * A phone directory entry.
 */
public class Phone {
	private String name;
	private String tel;
	public String getName() {
		return name;
	}
	public String getTel() {
		return tel;
	}
}
