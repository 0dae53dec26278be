/*
 * Serializable holder for one activity's fields, filled through setters. title, atype, flag and
 * state have setters but no getters in this class.
 */
package com.alnemex.newstarway.entity;

import java.io.Serializable;

/**
 * 机会（活动）
 */
public class JiHuiEntity implements Serializable {

	private String id;
	private String title;
	private String ruler;
	private String atype;
	private String flag;
	private String state;
	/**
	 * beginTime and endTime are raw strings. This class does no parsing or ordering check, so an
	 * end time earlier than the start is stored as given.
	 */
	private String beginTime;
	private String endTime;
	private String photo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRuler() {
		return ruler;
	}

	public void setRuler(String ruler) {
		this.ruler = ruler;
	}

	public void setAtype(String atype) {
		this.atype = atype;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
