/*
 * Read-only holder of one label string.
 */
package com.car.entity;

/**
 * A word of the keyword cloud.
 */
public class Label {
	private String label;
	public String getLabel() {
		return label;
	}
}
