/*
 * Plain holder for one system message with id, index, time and text, all strings filled through
 * setters. It does not implement Serializable.
 */
package com.alnemex.newstarway.entity;

/**
 * 系统消息
 */
public class Xiaoxi {

	private String id;
	private String index;
	private String time;
	private String text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
