/*
 * Serializable wind record: a text and a float speed, which stay null and 0.0 until their setters
 * run.
 */
package com.garbera.iweather.data;

import java.io.Serializable;

public class Wind implements Serializable{
//	:风力描述
	private String text;
//	风力风速
	private float speed;
	public String getText() {
		return text;
	}
	public float getSpeed() {
		return speed;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	
	
}
