package com.valravo.api;

import android.content.Context;

import com.valravo.listener.UcsReason;
import com.valravo.listener.VerificationCodeListener;

import java.util.regex.Pattern;

/**
 * 获取验证码，执行验证码校验，功能接口
 *
 */
public class VerificationCode {

	/**
	 * 日志标题
	 */
	static String TAG="VERIFICATION_CODE";

	/**
	 * 获取验证码
	 * @param sign 签名
	 * @param seconds 验证码期效
	 * @param business 业务员ID
	 * @param phone 手机号码
	 * @param sid 账户ID
	 * @param appId 应用ID
	 * @param listener 获取验证码监听
	 */
	public static void getVerificationCode(Context context,String sign,String sid, final String appId,String appName,final int seconds,int business,String phone,VerificationCodeListener listener)
	{
		// A missing context, sid, appId or appName fails at once on the caller's thread with type
		// -1 and reason 300251, and no request thread starts. The listener may be null.
		if(context == null ||sid==null||sid.length()<=0||appId==null||appId.length()<=0||appName==null||appName.length()<=0)
		{
			if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300251).setMsg(""));
			return ;
		}
		// The phone must be 11 characters starting with 1. A null phone fails the same way with
		// 300256.
		if(phone!=null&&Pattern.compile("^1[1,3,4,5,7,8]\\d{9}$").matcher(phone).matches())
		{
			// The request runs on a new plain thread, so the listener is called off the caller's
			// thread.
			new Thread(new VerificationCodeRequest(phone,  appId , context , sid , appName ,  seconds ,  business ,  sign , listener)).start();
		}else 
		{
			if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300256).setMsg(""));
		}

	}

	/**
	 * 执行验证码校验
	 * @param phone 手机号码
	 * @param verifyCode 验证码
	 * @param sid 账户ID
	 * @param appId 应用ID
	 * @param listener 获取验证码监听
	 */
	public static void doVerificationCode(Context context,String phone,String verifyCode,String sid, final String appId,VerificationCodeListener listener)
	{
		// verifyCode is not checked here. A null or empty phone, appId or sid reports 300257
		// without starting a thread.
		if(phone!=null&&phone.length()>0&&appId!=null&&appId.length()>0&&sid!=null&&sid.length()>0)
		{
			new Thread(new VerificationCodeCheck(phone , context , verifyCode , appId , sid , listener)).start();
		}
		else 
		{
			if(listener!=null) listener.onVerificationCode(-1 ,new UcsReason(300257).setMsg(""));
		}

	}
}
