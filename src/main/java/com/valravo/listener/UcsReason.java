package com.valravo.listener;

/**
 * 结果码及其说明
 */
public class UcsReason {

	private int reason;
	private String msg;

	public UcsReason(int reason) {
		this.reason = reason;
	}

	/**
	 * 设置说明，返回自身以便连写
	 */
	public UcsReason setMsg(String msg) {
		this.msg = msg;
		return this;
	}

	public int getReason() {
		return reason;
	}

	public String getMsg() {
		return msg;
	}
}
