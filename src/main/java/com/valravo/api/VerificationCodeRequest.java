/*
 * Asks the remote requestverify.do service to send a verification code to a phone, on a worker
 * thread started by VerificationCode.getVerificationCode after it has checked the phone number
 * format. run composes a GET URL from the caller's parameters, device identifiers and the
 * android.os.Build brand and model. It sends the URL through NetworkRequest.requestJson and turns
 * the JSON "result" into one listener callback. On success the first callback argument is the
 * server's "verfiytype" value; on every failure path it is -1, with a UcsReason code.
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
 * Holds the request values for one run; the listener is called from the worker thread, so UI work
 * in it has to be posted back to the main thread.
 */
final class VerificationCodeRequest implements Runnable {
	private final String phone;
	private final Context context;
	private final String appId;
	private final String sid;
	private final int seconds;
	private final int business;
	private final String sign;
	private final String appName;
	private final VerificationCodeListener listener;

	VerificationCodeRequest(String phone, String appId, Context context, String sid, String appName, int seconds, int business, String sign, VerificationCodeListener listener)
	{
		this.phone = phone;
		this.appId = appId;
		this.context = context;
		this.listener = listener;
		this.sid = sid;
		this.appName =appName;
		this.seconds = seconds;
		this.business = business;
		this.sign = sign;
	}


	@Override
	public void run()
	{
		// The fixed values os=1, midtype=1 and sv=120 go with every request; seconds and business
		// are written as decimal ints.
		StringBuffer buff = new StringBuffer();
		buff.append("https://mid.ucpaas.com/vfs/verify/version1.1.0/requestverify.do");
		buff.append("?");
		buff.append("os=1");
		buff.append("&phone=" + this.phone);
		buff.append("&appid=" + this.appId);
		buff.append("&mid=" + DeviceIdentifier.getDeviceId(context));
		buff.append("&midtype=1");
		buff.append("&sv=120");
		buff.append("&brand=" + android.os.Build.BRAND);
		// Spaces are stripped from the model name, so "AB 12" is sent as "AB12".
		buff.append("&modeltype=" + android.os.Build.MODEL.replaceAll(" ", ""));
		buff.append("&sid="+sid);
		buff.append("&appName=" + this.appName );
		buff.append("&seconds=" + this.seconds);
		buff.append("&business=" + this.business);
		buff.append("&sign=" + this.sign);
		buff.append("&mac=" + DeviceIdentifier.getMacAddress(context));

		JSONObject jObject = null;
		try
		{
			Log.v(VerificationCode.TAG, "VERIFICATION_CODE_RUL:" + buff.toString());

			jObject = NetworkRequest.requestJson(buff);
			if(jObject!=null)
			{
				Log.v(VerificationCode.TAG, "VERIFICATION_CODE_RESULT:" + jObject.toString());
				// Reading "result" throws JSONException if the key is missing or not numeric,
				// which ends in the 300003 handler below.
				if(jObject.getInt("result")==0)
				{
					// Success also needs an integer "verfiytype"; the reason is 300250, with the
					// response's "sign" as the message, or empty when absent.
					if(listener!=null) listener.onVerificationCode(jObject.getInt("verfiytype") , new UcsReason(300250).setMsg(jObject.has("sign")?jObject.getString("sign"):""));
				}
				else 
				{
					// Results 1 to 10 map to 300250 plus the result, so result 4 gives 300254; any
					// other non-zero value falls to 300261. The message is the numeric result as
					// text.
					switch(jObject.getInt("result"))
					{
					case 1:
						if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300251).setMsg(String.valueOf(jObject.getInt("result"))));
						break;
					case 2:
						if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300252).setMsg(String.valueOf(jObject.getInt("result"))));
						break;
					case 3:
						if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300253).setMsg(String.valueOf(jObject.getInt("result"))));
						break;
					case 4:
						if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300254).setMsg(String.valueOf(jObject.getInt("result"))));
						break;
					case 5:
						if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300255).setMsg(String.valueOf(jObject.getInt("result"))));
						break;
					case 6:
						if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300256).setMsg(String.valueOf(jObject.getInt("result"))));
						break;
					case 7:
						if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300257).setMsg(String.valueOf(jObject.getInt("result"))));
						break;
					case 8:
						if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300258).setMsg(String.valueOf(jObject.getInt("result"))));
						break;
					case 9:
						if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300259).setMsg(String.valueOf(jObject.getInt("result"))));
						break;
					case 10:
						if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300260).setMsg(String.valueOf(jObject.getInt("result"))));
						break;					
					default:
						if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300261).setMsg(String.valueOf(jObject.getInt("result"))));
						break;
					}
				}

			}else 
			{
				// A null response shares 300261 with unknown results and differs from them only in
				// the message text.
				if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300261).setMsg("response json is null"));
			}

		}
		catch (IOException e1) {
			e1.printStackTrace();
			Log.v(VerificationCode.TAG, "VERIFICATION_CODE_ERROR_IO:" + e1.toString());
			// IOException maps to 300001 and JSONException to 300003, each with the exception's
			// toString as the message.
			if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300001).setMsg(e1.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
			Log.v(VerificationCode.TAG, "VERIFICATION_CODE_ERROR_JSON:" + e.toString());
			if(listener!=null) listener.onVerificationCode(-1 , new UcsReason(300003).setMsg(e.toString()));
		}
	}
}
