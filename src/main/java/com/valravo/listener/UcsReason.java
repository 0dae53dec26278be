/*
 * Holds one int result code; the text passed to setMsg is dropped, so getReason is all a listener
 * can read.
 */
package com.valravo.listener;

/**
 * 结果码
 */
public class UcsReason {

	private int reason;

	public UcsReason(int reason) {
		this.reason = reason;
	}

	/**
	 * 调用方附上的说明；回调方只读结果码，所以不保存。返回自身以便连写
	 */
	public UcsReason setMsg(String msg) {
		return this;
	}

	public int getReason() {
		return reason;
	}
}
