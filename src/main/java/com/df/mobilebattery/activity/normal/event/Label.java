/*
 * Holds one mutable text string, which stays null when built with the no-argument constructor.
 */
package com.df.mobilebattery.activity.normal.event;

public class Label {
	String text;

	public Label() {

	}

	public Label(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
