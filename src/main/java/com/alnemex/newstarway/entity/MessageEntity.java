/*
 * Holds one chat message. The fields declared here are the stored part, and the inherited
 * MessageExtra fields travel on the same object without being stored. Callers fill it through
 * setters and read it through getters. The msgindex field is exposed under the names getIndex and
 * setIndex.
 */
package com.alnemex.newstarway.entity;

/**
 * 一条聊天消息。字段名就是MessageSqlite中messages/needs表的列名（MessageManager按本类声明的字段生成列），
 * 所以不能有别的字段；表中没有的ext和giftag放在父类MessageExtra里。
 */
public class MessageEntity extends MessageExtra {

	private String msgId;
	/**
	 * The field is named msgindex but its accessors are getIndex and setIndex. Code that maps by
	 * field name sees msgindex, while code that maps by accessor name sees index.
	 */
	private String msgindex;
	private String acid;
	private String suid;
	private String suname;
	private String suheader;
	/**
	 * cType's accessors are getcType and setcType, with a lower-case c after get and set.
	 */
	private String cType;
	private String rtype;
	private String content;
	private String photo;
	private String voice;
	private String vext;
	private String length;
	private String time;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getIndex() {
		return msgindex;
	}

	public void setIndex(String msgindex) {
		this.msgindex = msgindex;
	}

	public String getAcid() {
		return acid;
	}

	public void setAcid(String acid) {
		this.acid = acid;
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

	public String getcType() {
		return cType;
	}

	public void setcType(String cType) {
		this.cType = cType;
	}

	public String getRtype() {
		return rtype;
	}

	public void setRtype(String rtype) {
		this.rtype = rtype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getVext() {
		return vext;
	}

	public void setVext(String vext) {
		this.vext = vext;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

/**
 * 消息中不存入数据库的部分：图片扩展名ext和动态表情giftag
 */
class MessageExtra {

	/**
	 * MessageExtra is package-private, so only classes in this package can extend it. Its two
	 * fields are inherited by every MessageEntity but are declared outside it.
	 */
	private String ext;
	private String giftag;

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getGiftag() {
		return giftag;
	}

	public void setGiftag(String giftag) {
		this.giftag = giftag;
	}
}
