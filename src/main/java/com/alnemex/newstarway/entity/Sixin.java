/*
 * Plain holder for one row of the private-message conversation list, filled through setters. It is
 * not Serializable, and hdid, photo, voice, length and voiceext can be set but not read back here.
 */
package com.alnemex.newstarway.entity;

/**
 * 私信会话列表的一项
 */
public class Sixin {

	private String id;
	private String index;
	private String hdid;
	/**
	 * Two user triples are kept side by side: suid, suname, suheader and aid, aname, aheader. The
	 * class never links the two.
	 */
	private String suid;
	private String suname;
	private String suheader;
	private String aid;
	private String aname;
	private String aheader;
	/**
	 * ctype is a string, and text, photo and voice are separate fields. Nothing here enforces that
	 * only the field matching ctype is set.
	 */
	private String ctype;
	private String text;
	private String photo;
	private String voice;
	/**
	 * length is a string, so any arithmetic on it needs parsing by the caller.
	 */
	private String length;
	private String voiceext;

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

	public void setHdid(String hdid) {
		this.hdid = hdid;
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

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getAname() {
		return aname;
	}

	public void setAname(String aname) {
		this.aname = aname;
	}

	public String getAheader() {
		return aheader;
	}

	public void setAheader(String aheader) {
		this.aheader = aheader;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setVoiceext(String voiceext) {
		this.voiceext = voiceext;
	}
}
