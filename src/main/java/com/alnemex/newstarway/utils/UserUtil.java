/*
 * Handles account login and the locally saved login state. login and thirdLogin each post a JSON
 * request on a new thread and pass the server's raw reply to the handler as msg.obj with what = 1.
 * If anything throws, the handler receives nothing. Login data lives in the "login"
 * SharedPreferences, and setLoginData copies it into the MyMsg singleton whose id and key the
 * download tasks send. setIsLoginTrue saves the data and loads it; setIsLoginFalse wipes it.
 */
package com.alnemex.newstarway.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alnemex.newstarway.constants.MyMsg;

import org.json.JSONObject;

public class UserUtil {
	
	private final static String TAG="UserUtil";
	
	private final static String LOGIN_SP_TXT="login";
	
	private final static String USERNAMEFLAG="u";
	private final static String USERPASSWORDFLAG="p";
	
	private final static String THIRDLOGINSIGNFLAG="third";
	private final static String THIRDLOGINEXPIREDFLAG="expired";
	private final static String THIRDLOGINTOKENLOGIN="token";
	private final static String THIRDLOGINUIDFLAG="uid";
	
	/**
	 * Returns at once. The reply comes back on the handler's thread, and parsing it is left to the
	 * receiver.
	 */
	public static void login(final String userName,final String passWord,final Handler handler)
	{
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					JSONObject object=new JSONObject();
					object.put(USERNAMEFLAG, userName);
					object.put(USERPASSWORDFLAG, passWord);
					String result=HttpUtil.execute("https://server.example/xl/v2_user_login",object.toString(),null,0,0);
					Message msg=new Message();
					msg.what=1;
					msg.obj=result;
					// Sending from the worker thread is allowed; handleMessage runs on the
					// handler's own looper.
					handler.sendMessage(msg);
					Log.e("yan", "登录"+result);
					
				}catch (Exception e) {
				}
				
			}
		});
		thread.start();
	}
	
	/**
	 * Sends the third-party sign, uid, token and expiry fields in a single request.
	 */
	public static void thirdLogin(final String thirdSign,final String thirdUid,final String thirdToken,final String thirdExpired,final Handler handler)
	{
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					JSONObject object=new JSONObject();
					object.put(THIRDLOGINSIGNFLAG, thirdSign);
					object.put(THIRDLOGINUIDFLAG, thirdUid);
					object.put(THIRDLOGINTOKENLOGIN, thirdToken);
					object.put(THIRDLOGINEXPIREDFLAG, thirdExpired);
					// Stored as a JSON number, so the body contains 4.0 rather than a string.
					object.put("version", 4.0);
					Log.e("yan", "xinxi"+thirdSign);
					String result=HttpUtil.execute("https://server.example/xl/third_login",object.toString(),null,0,0);
					Message msg=new Message();
					msg.what=1;
					msg.obj=result;
					handler.sendMessage(msg);
					Log.e("yan", result);
					
				}catch (Exception e) {
				}
				
			}
		});
		thread.start();
	}
	
	/** 请求服务器给该手机号发送验证码，返回服务器的回复（在调用者的线程里执行） */
	public static String getVerCode(String mobile)
	{
		JSONObject object=new JSONObject();
		try
		{
			object.put("mobile", mobile);
		}catch (Exception e) {
		}
		return HttpUtil.execute("https://data.service.example/xl/v2_userreg_getvercode",object.toString(),null,0,0);
	}
	
	/**
	 * Returns true only when the saved login flag is true and setLoginData has copied the saved
	 * fields into MyMsg.
	 */
	public static boolean isLogin(Context context)
	{
		boolean flag=false;
		SharedPreferences sp=context.getSharedPreferences(LOGIN_SP_TXT, Context.MODE_PRIVATE);
		// The login flag is stored under a key with the same name as the preferences file.
		boolean isLogin=sp.getBoolean(LOGIN_SP_TXT, false);
		String header=sp.getString("header", "");
		String id=sp.getString("id", "");
		String name=sp.getString("name", "");
		String key=sp.getString("key", "");
		if(isLogin)
		{
			boolean getdata=setLoginData(context);
			if(getdata)
			{
				flag=true;
			}
		}
		return flag;
		
	}
	
	
   public static void setIsLoginTrue(Context context,String key,String id,String header,String type,String name)
   {
	   SharedPreferences sp=context.getSharedPreferences(LOGIN_SP_TXT, Context.MODE_PRIVATE);
	   SharedPreferences.Editor editor=sp.edit();
	   // Clearing first removes fields left from a previous account before the new ones are
	   // written.
	   editor.clear();
	   editor.putBoolean(LOGIN_SP_TXT, true);
	   editor.putString("key", key);
	   editor.putString("id", id);
	   editor.putString("header", header);
	   editor.putString("type", type);
	   editor.putString("name", name);
	   
	   // commit writes synchronously, so setLoginData reads the values just saved.
	   editor.commit();
	   setLoginData(context);
   }
   public static boolean setLoginData(Context context)
   {
	   boolean flag=false;
		SharedPreferences sp=context.getSharedPreferences(LOGIN_SP_TXT, Context.MODE_PRIVATE);
	    String header=sp.getString("header", "");
	    String id=sp.getString("id", "");
	    String key=sp.getString("key", "");
	    String name=sp.getString("name", "");
		String type=sp.getString("type", "");
	    // Missing entries come back as the "" default rather than null, so MyMsg is filled even
	    // when nothing was saved; isLogin checks the login flag first.
	    if(id!=null&&key!=null)
	    {
	    	MyMsg.getInstance().setHeader(header);
		    MyMsg.getInstance().setId(id);
		    MyMsg.getInstance().setKey(key);
		    MyMsg.getInstance().setName(name);
		    MyMsg.getInstance().setType(type);
		    flag=true;
	    }
	    return flag;
   }
   
   public static void setIsLoginFalse(Activity context)
   {
	   FileUtil.delectMsgfile();
	   SharedPreferences sp=context.getSharedPreferences(LOGIN_SP_TXT, Context.MODE_PRIVATE);
	   SharedPreferences.Editor editor=sp.edit();
	   // The first commit wipes every field; the second then stores only login = false.
	   editor.clear();
	   editor.commit();
	   editor.putBoolean(LOGIN_SP_TXT, false);
	   editor.commit();
   }
}
