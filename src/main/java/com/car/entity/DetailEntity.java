/*
 * Immutable pair of a text and a layout id, both fixed in the constructor and read by
 * DetailAdapter.
 */
package com.car.entity;

/**
 * One chat bubble of the voice Q&A screen: its text and the layout that shows it.
 */
public class DetailEntity {
	private String text;
	private int layoutID;
	public DetailEntity(String text, int layoutID) {
		this.text = text;
		this.layoutID = layoutID;
	}
	public String getText() {
		return text;
	}
	public int getLayoutID() {
		return layoutID;
	}
}
