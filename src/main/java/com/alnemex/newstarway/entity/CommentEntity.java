/*
 * Plain Serializable holder for one comment on a post, filled field by field through setters. id
 * and time have setters but no getters are declared for them, so this class gives no way to read
 * them back.
 */
package com.alnemex.newstarway.entity;

import java.io.Serializable;

/**
 * 说说的一条评论：uid/uname评论者，puid/puname被回复的人
 */
public class CommentEntity implements Serializable {

	private String id;
	private String uid;
	private String uname;
	private String puid;
	private String puname;
	private String time;
	private String content;

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getPuid() {
		return puid;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public String getPuname() {
		return puname;
	}

	public void setPuname(String puname) {
		this.puname = puname;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
