/*
 * Builds a local photo message from the current user's MyMsg data and returns it at once. A
 * background thread posts the same message as JSON through HttpUtil.execute and passes the result
 * string to the given Handler as what 2. sendTuPianJihui and sendTuPianShixin send identical
 * requests, with acid and type "activity", to one endpoint. sendTuPianNeed sends no acid, type or
 * rtype and posts to a different endpoint.
 */
package com.alnemex.newstarway.utils;

import android.os.Handler;

import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.MessageEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LiaoTianUtil {
	public static MessageEntity sendTuPianJihui(final String pid,final String actid,final Handler h){
		// Final so the Runnable can use it; the thread reads acid, ctype and photo back from this
		// entity when it builds the request.
		final MessageEntity sendMessage=new MessageEntity();
		sendMessage.setSuid(MyMsg.getInstance().getId());
        sendMessage.setSuname(MyMsg.getInstance().getName());
        sendMessage.setSuheader(MyMsg.getInstance().getHeader());
        sendMessage.setAcid(actid);
        sendMessage.setContent("");
        sendMessage.setcType("photo");
        sendMessage.setPhoto(pid);
        sendMessage.setVoice("");
        sendMessage.setLength("0");
        // The timestamp is formatted on the device when the entity is built and is not part of the
        // request.
        sendMessage.setTime(getStringTime());
        // The method returns before the request finishes, so the caller can show the message
        // immediately and learn the outcome from the Handler.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject obj=new JSONObject();
				try {
					obj.put("u", MyMsg.getInstance().getId());
					obj.put("k", MyMsg.getInstance().getKey());
					obj.put("acid", sendMessage.getAcid());
					obj.put("type", "activity");
					obj.put("rtype", "0");
					obj.put("ctype", sendMessage.getcType());
					obj.put("text", "");
					obj.put("photo", sendMessage.getPhoto());
					obj.put("voice", "");
					obj.put("vext", "amr");
					obj.put("length", "0");
					
					String result=HttpUtil.execute("https://api.example/xl/add_hd_act", obj.toString(), null, 0, 0);
					// The result is null when the request fails, the status is not 200 or the
					// reply has no "c" key. Handlers on other threads run the message on the
					// Handler's own looper.
					h.sendMessage(h.obtainMessage(2, result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
        return sendMessage;
	}
	/**
	 * 获取当前时间字符串
	 *
	 * @return  
	 */
	private static String getStringTime(){
		Date date=new Date(System.currentTimeMillis());//获取当前时间 
		// A new formatter is made for each call and uses the default time zone, giving strings in
		// the form yyyy-MM-dd HH:mm:ss.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	
	/**
	 * Sets no acid and posts without acid, type or rtype.
	 */
	public static MessageEntity sendTuPianNeed(final String pid,final Handler h){
		final MessageEntity sendMessage=new MessageEntity();
		sendMessage.setSuid(MyMsg.getInstance().getId());
        sendMessage.setSuname(MyMsg.getInstance().getName());
        sendMessage.setSuheader(MyMsg.getInstance().getHeader());
        sendMessage.setContent("");
        sendMessage.setcType("photo");
        sendMessage.setPhoto(pid);
        sendMessage.setVoice("");
        sendMessage.setLength("0");
        sendMessage.setTime(getStringTime());
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject obj=new JSONObject();
				try {
					obj.put("u", MyMsg.getInstance().getId());
					obj.put("k", MyMsg.getInstance().getKey());
					obj.put("ctype", sendMessage.getcType());
					obj.put("text", "");
					obj.put("photo", sendMessage.getPhoto());
					obj.put("voice", "");
					obj.put("vext", "amr");
					obj.put("length", "0");
					
					String result=HttpUtil.execute("https://api.example/xl/add_hd_need", obj.toString(), null, 0, 0);
					h.sendMessage(h.obtainMessage(2, result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
        return sendMessage;
	}
	/**
	 * Builds and posts the same request as sendTuPianJihui, using aidString as the acid.
	 */
	public static MessageEntity sendTuPianShixin(final String pid,final String aidString,final Handler h) {
		final MessageEntity sendMessage=new MessageEntity();
		sendMessage.setSuid(MyMsg.getInstance().getId());
        sendMessage.setSuname(MyMsg.getInstance().getName());
        sendMessage.setSuheader(MyMsg.getInstance().getHeader());
        sendMessage.setAcid(aidString);
        sendMessage.setContent("");
        sendMessage.setcType("photo");
        sendMessage.setPhoto(pid);
        sendMessage.setVoice("");
        sendMessage.setLength("0");
        sendMessage.setTime(getStringTime());
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject obj=new JSONObject();
				try {
					obj.put("u", MyMsg.getInstance().getId());
					obj.put("k", MyMsg.getInstance().getKey());
					obj.put("acid", sendMessage.getAcid());
					obj.put("type", "activity");
					obj.put("rtype", "0");
					obj.put("ctype", sendMessage.getcType());
					obj.put("text", "");
					obj.put("photo", sendMessage.getPhoto());
					obj.put("voice", "");
					obj.put("vext", "amr");
					obj.put("length", "0");
					
					String result=HttpUtil.execute("https://api.example/xl/add_hd_act", obj.toString(), null, 0, 0);
					h.sendMessage(h.obtainMessage(2, result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
        return sendMessage;
	}

}
