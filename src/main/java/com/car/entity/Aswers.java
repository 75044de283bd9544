/*
 * Holds one answer string; with no setter and no constructor argument, the field is only ever read
 * here.
 */
package com.car.entity;

/**
 * One answer text, as the voice Q&A search returns it.
 */
public class Aswers {
	private String answer;
	public String getAnswer() {
		return answer;
	}
}
