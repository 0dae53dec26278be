/*
 * Checks a user-entered verification code against the remote checkcode.do service on a worker
 * thread and reports the outcome through the listener. run builds a GET URL from the phone, code,
 * app and account IDs plus device identifiers, sends it with NetworkRequest.requestJson, and maps
 * the integer "result" field to a UcsReason code from 300250 upwards. Transport and parse failures
 * map to 300001 and 300003. Every callback passes -1 as its first argument, so callers tell
 * outcomes apart by the reason code alone.
 */
package com.valravo.api;

import android.content.Context;
import android.util.Log;

import com.valravo.http.NetworkRequest;
import com.valravo.device.DeviceIdentifier;
import com.valravo.listener.UcsReason;
import com.valravo.listener.VerificationCodeListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VerificationCode.doVerificationCode hands this to a new Thread, so every listener callback runs
 * on that worker thread and not on the UI thread.
 */
final class VerificationCodeCheck implements Runnable {
	private final String phone;
	private final Context context;
	private final String verifyCode;
	private final String appId;
	private final String sid;
	private final VerificationCodeListener listener;

	VerificationCodeCheck(String phone, Context context,String verifyCode, String appId,String sid, VerificationCodeListener listener)
	{
		this.phone = phone;
		this.context = context;
		this.verifyCode = verifyCode;
		this.appId = appId;
		this.listener = listener;
		this.sid = sid;
	}


	@Override
	public void run()
	{
		// Parameters are concatenated as given, in this fixed order; mid and mac come from
		// DeviceIdentifier for the supplied context.
		StringBuffer buff = new StringBuffer();
		buff.append("https://mid.ucpaas.com/vfs/verify/version1.1.0/checkcode.do");
		buff.append("?");
		buff.append("phone=" + this.phone);
		buff.append("&mid=" + DeviceIdentifier.getDeviceId(context));
		buff.append("&sv=120");
		buff.append("&verifycode=" + this.verifyCode);
		buff.append("&appid=" + this.appId);
		buff.append("&sid="+sid);
		buff.append("&mac=" + DeviceIdentifier.getMacAddress(context));

		JSONObject jObject = null;
		try
		{
			Log.v(VerificationCode.TAG, "DO_VERIFICATION_CODE_RUL:" + buff.toString());
			jObject = NetworkRequest.requestJson(buff);
			if(jObject!=null)
			{
				Log.v(VerificationCode.TAG, "DO_VERIFICATION_CODE_RESULT:" + jObject.toString());
				/*
				 * 0：验证通过
				 * 1：开发者账号不正确
				 * 2：验证码错误
				 * 3：验证码过期
				 * 4：30秒内，重复请求
				 * 5：签名错误
				 * 6：手机号码无效
				 */
				switch(jObject.getInt("result"))
				{
				// Result 0 is success: the reason is 300250, and its message is the response's
				// "sign" value, or empty when that key is absent.
				case 0:
					if(listener!=null)listener.onVerificationCode(-1 , new UcsReason(300250).setMsg(jObject.has("sign")?jObject.getString("sign"):""));
					return ;
				case 1:
					if(listener!=null)listener.onVerificationCode(-1 , new UcsReason(300251).setMsg("Developers account is invalid"));
					break;
				case 2:
					if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300252).setMsg("Verification code error"));
					break;
				case 3:
					if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300253).setMsg("Verification code expired"));
					break;
				case 4:
					if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300254).setMsg("30 seconds, repeat request"));
					break;
				case 5:
					if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300255).setMsg("Signature error"));
					break;
				case 6:
					if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300256).setMsg("Mobile phone number is invalid"));
					break;
				}
			}else 
			{
				// A null response from requestJson is reported as 300258 rather than thrown.
				if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300258).setMsg("response json is null"));
			}

		}
		catch (IOException e1) {
			e1.printStackTrace();
			Log.v(VerificationCode.TAG, "DO_VERIFICATION_CODE_ERROR_IO:" + e1.toString());
			// An IOException from the request maps to 300001, with the exception text as the
			// message.
			if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300001).setMsg(e1.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
			Log.v(VerificationCode.TAG, "DO_VERIFICATION_CODE_ERROR_JSON:" + e.toString());
			// A JSONException, including one from a response without an integer "result", maps to
			// 300003.
			if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300003).setMsg(e.toString()));
		}
	}
}
