/*
 * Plain holder for one gift, used both for catalogue items and for sent or received records. Each
 * use fills only the fields it needs, and the rest stay null. Unlike most entity classes here, it
 * does not implement Serializable, so it cannot be passed where a Serializable is required.
 */
package com.alnemex.newstarway.entity;

/**
 * 礼物/商品，也用于送出和收到的礼物记录
 */
public class Gift {

	private String id;
	private String title;
	private String price;
	private String value;
	private String header;
	private String appid;
	private String meili;
	private String detail;
	/**
	 * select is a String, not a boolean. This class gives no meaning to its values and leaves any
	 * comparison to callers.
	 */
	private String select;
	private String suid;
	private String suname;
	private String recuid;
	private String recuname;
	/**
	 * count, price and totalprice are all stored as strings. Nothing here computes totalprice from
	 * price and count, so callers must keep them consistent themselves.
	 */
	private String count;
	private String time;
	private String totalprice;
	private String caifu;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getMeili() {
		return meili;
	}

	public void setMeili(String meili) {
		this.meili = meili;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getSelect() {
		return select;
	}

	public void setSelect(String select) {
		this.select = select;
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

	public void setRecuid(String recuid) {
		this.recuid = recuid;
	}

	public String getRecuname() {
		return recuname;
	}

	public void setRecuname(String recuname) {
		this.recuname = recuname;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	public String getCaifu() {
		return caifu;
	}

	public void setCaifu(String caifu) {
		this.caifu = caifu;
	}
}
