/*
 * Mutable holder in which every field has a setter; BrandAdapter reads logo and text, and sends
 * the text back on a tap.
 */
package com.car.entity;

/**
 * A car brand: logo URL, its initial letter (pm) and its name.
 */
public class Brand {
	private String logo;
	private String pm;
	private String text;
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getPm() {
		return pm;
	}
	public void setPm(String pm) {
		this.pm = pm;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
