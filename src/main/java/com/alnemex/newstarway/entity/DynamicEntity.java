/*
 * Serializable holder for one post, made of string fields plus the lists of its praises and
 * comments. A whole post, with its nested PraiseEntity and CommentEntity objects, can be passed as
 * one object. Callers build it through the setters. Several fields, such as type, video, voice and
 * the counts, have only setters here.
 */
package com.alnemex.newstarway.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一条说说（动态），带它的赞和评论
 */
public class DynamicEntity implements Serializable {

	private String id;
	/**
	 * Kept as a String like every other scalar field. Nothing in this class parses it as a number,
	 * so any ordering or comparison is left to the caller.
	 */
	private String index;
	private String type;
	private String sutype;
	/**
	 * The su-prefixed fields (suid, suname, suheader) and the p-prefixed ones (puid, pname,
	 * pheader) are stored as separate sets. This class never links or copies one set into the
	 * other.
	 */
	private String suid;
	private String suname;
	private String suheader;
	private String puid;
	private String pname;
	private String pheader;
	private String org;
	private String time;
	private String content;
	private String video;
	private String voice;
	private String voice_length;
	private String voiceext;
	private String commentsCount;
	private String laudCount;
	private String praise;
	private String praisestate;
	/**
	 * items is held by reference: setItems stores the caller's array and getItems returns that
	 * same array, so a change made through one holder is seen by all.
	 */
	private String[] items;
	/**
	 * For the post to serialize, both the list objects and their elements must be Serializable.
	 * PraiseEntity and CommentEntity implement it, and a null list is simply kept as null.
	 */
	private List<PraiseEntity> praiseEntities;
	private List<CommentEntity> commentEntities;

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

	public void setType(String type) {
		this.type = type;
	}

	public void setSutype(String sutype) {
		this.sutype = sutype;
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

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getTime() {
		return time;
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

	public void setVideo(String video) {
		this.video = video;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public void setVoice_length(String voice_length) {
		this.voice_length = voice_length;
	}

	public void setVoiceext(String voiceext) {
		this.voiceext = voiceext;
	}

	public void setCommentsCount(String commentsCount) {
		this.commentsCount = commentsCount;
	}

	public void setLaudCount(String laudCount) {
		this.laudCount = laudCount;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getPraisestate() {
		return praisestate;
	}

	public void setPraisestate(String praisestate) {
		this.praisestate = praisestate;
	}

	public String[] getItems() {
		return items;
	}

	public void setItems(String[] items) {
		this.items = items;
	}

	public List<PraiseEntity> getPraiseEntities() {
		return praiseEntities;
	}

	public void setPraiseEntities(List<PraiseEntity> praiseEntities) {
		this.praiseEntities = praiseEntities;
	}

	public List<CommentEntity> getCommentEntities() {
		return commentEntities;
	}

	public void setCommentEntities(List<CommentEntity> commentEntities) {
		this.commentEntities = commentEntities;
	}
}
