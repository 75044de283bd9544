/*
 * Plain holder for an answer's text and a second string, urlanswer, each read and written through
 * a getter and setter.
 */
package com.car.entity;

public class Answer {
	private String answer;
	private String urlanswer;
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getUrlanswer() {
		return urlanswer;
	}
	public void setUrlanswer(String urlanswer) {
		this.urlanswer = urlanswer;
	}
	

}
