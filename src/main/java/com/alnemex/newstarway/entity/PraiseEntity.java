/*
 * Serializable holder for one praise, holding the user's uid and uname, so it can sit inside a
 * serialized DynamicEntity's praise list.
 */
package com.alnemex.newstarway.entity;

import java.io.Serializable;

/**
 * 说说的一个赞
 */
public class PraiseEntity implements Serializable {

	private String uid;
	private String uname;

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
}
