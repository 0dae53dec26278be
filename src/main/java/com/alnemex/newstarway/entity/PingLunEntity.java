/*
 * Plain holder for one row of a comment list, filled through setters. It does not implement
 * Serializable, and index and pheader have setters but no getters here.
 */
package com.alnemex.newstarway.entity;

/**
 * 说说的一条评论（评论列表）
 */
public class PingLunEntity {

	private String index;
	private String suid;
	private String suname;
	private String suheader;
	/**
	 * The p-prefixed fields hold a second user alongside the su-prefixed author. Nothing here
	 * requires puid, pname or pheader to be set, so they stay null until a caller fills them.
	 */
	private String puid;
	private String pname;
	private String pheader;
	private String content;
	private String time;

	public void setIndex(String index) {
		this.index = index;
	}

	public String getSuid() {
		return suid;
	}

	public void setSuid(String suid) {
		this.suid = suid;
	}

	public String getSuname() {
		return suname;
	}

	public void setSuname(String suname) {
		this.suname = suname;
	}

	public String getSuheader() {
		return suheader;
	}

	public void setSuheader(String suheader) {
		this.suheader = suheader;
	}

	public String getPuid() {
		return puid;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setPheader(String pheader) {
		this.pheader = pheader;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
