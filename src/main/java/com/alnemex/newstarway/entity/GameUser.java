/*
 * Serializable holder for a user's game background, header and name. Only bg can be read back;
 * header and name have setters alone.
 */
package com.alnemex.newstarway.entity;

import java.io.Serializable;

/**
 * 用户的游戏信息
 */
public class GameUser implements Serializable {

	private String bg;
	private String header;
	private String name;

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setName(String name) {
		this.name = name;
	}
}
