package com.valravo.listener;

/**
 * 获取验证码、校验验证码的结果回调
 */
public interface VerificationCodeListener {

	/**
	 * @param type 验证码的下发方式（请求成功时由服务器给出），其余情况为 -1
	 * @param reason 结果码与说明，300250 表示成功
	 */
	void onVerificationCode(int type, UcsReason reason);
}
