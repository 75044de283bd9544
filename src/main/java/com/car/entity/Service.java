/*
 * Plain holder pairing a servicetypeid string with a text string, each exposed through its own
 * getter and setter.
 */
package com.car.entity;

public class Service {
	private String servicetypeid;
	private String text;
	public String getServicetypeid() {
		return servicetypeid;
	}
	public void setServicetypeid(String servicetypeid) {
		this.servicetypeid = servicetypeid;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}

	

}
