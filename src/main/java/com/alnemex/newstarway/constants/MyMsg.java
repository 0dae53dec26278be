/*
 * Holds the logged-in user's fields in one lazily created instance shared across the process.
 * Setters fill it and every reader gets the same object through getInstance. exit resets all
 * fields to null, so later getId or getKey calls return null until the fields are filled again.
 */
package com.alnemex.newstarway.constants;

/**
 * 当前登录用户的信息，UserUtil.setLoginData 从登录记录中填入
 */
public class MyMsg {

	private static MyMsg myMsg;

	private String id;
	private String key;
	private String name;
	private String header;
	private String sign;
	private String type;

	private MyMsg() {
	}

	/**
	 * Synchronized so that two threads making the first call cannot each create their own
	 * instance.
	 */
	public static synchronized MyMsg getInstance() {
		if (myMsg == null) {
			myMsg = new MyMsg();
		}
		return myMsg;
	}

	/**
	 * 退出登录，清空当前用户的信息
	 */
	public void exit() {
		id = null;
		key = null;
		name = null;
		header = null;
		sign = null;
		type = null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
