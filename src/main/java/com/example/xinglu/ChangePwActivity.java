/*
 * Lets the signed-in user change their password. The confirm button checks the three fields on the
 * UI thread, then starts changePwTask on a new thread. That task posts the old and new passwords
 * with the stored id and key, and hands the raw reply to changePwHandler as message 1. The handler
 * runs on the main thread, parses the JSON reply and shows a toast; the screen stays open either
 * way. The back area finishes the activity, and MobclickAgent is told of every resume and pause.
 */
package com.example.xinglu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwActivity extends Activity {
	private EditText oldpw,newpw,repeatpw;
	private Button changepw;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pw);
		oldpw=(EditText)this.findViewById(R.id.oldpw);
		newpw=(EditText)this.findViewById(R.id.newpw);
		repeatpw=(EditText)this.findViewById(R.id.repeatpw);
		changepw=(Button)this.findViewById(R.id.changepw_com);
		changepw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any blank field stops here with a "cannot be empty" toast and no request is
				// sent; a value made only of spaces is not blank by this test and passes.
				if (oldpw.getText().toString().equals("")||newpw.getText().toString().equals("")||
						repeatpw.getText().toString().equals("")) {
					Toast.makeText(ChangePwActivity.this, "不能为空！", Toast.LENGTH_SHORT).show();
				}
				else {
					// The new password must equal the repeat exactly, including case and
					// whitespace; otherwise a mismatch toast is shown and nothing is sent.
					if (newpw.getText().toString().equals(repeatpw.getText().toString())) {
						new Thread(changePwTask).start();
					}
					else {
						Toast.makeText(ChangePwActivity.this, "两次输入的密码不一样", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
		FrameLayout backlayout = (FrameLayout) findViewById(R.id.changepw_back_layout);
		backlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	
	/**
	 *  修改密码
	 * @param route/user_changepass
	 * @param post	{u,k,oldpass,newpass}
	 * @return {c(1修改成功)}
	 */
	Runnable changePwTask = new Runnable() {
		
		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("oldpass", oldpw.getText().toString());
				obj.put("newpass", newpw.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String result=HttpUtil.execute("https://data.service.example/xl/user_changepass", obj.toString(), null, 0, 0);
			Log.e("yan", "修改密码"+result);
			// The reply string, which may be null, goes to the handler as message 1, so parsing
			// and toasts happen on the main thread where the handler was created.
			changePwHandler.sendMessage(changePwHandler.obtainMessage(1,result));
		}
	};

	Handler changePwHandler =new Handler(){
		
		public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (msg.obj!=null) {
				String cString="",mString="";
				String infodata=msg.obj.toString();
				try {
					JSONObject object = new JSONObject(infodata);
					// A missing c or m key leaves the empty default, so a reply without c falls to
					// the else branch below.
					if (HttpUtil.getReturnValue(object.toString(), new String[]{"c"})!=null) {
						cString=object.getString("c");
					}
					if (HttpUtil.getReturnValue(object.toString(), new String[]{"m"})!=null) {
						mString=object.getString("m");
					}
					// Code "1" toasts success. Any other code toasts the server's m text, except
					// "1002", which shows nothing. A null reply skips all of this without any
					// message.
					if (cString.equals("1")) {
						Toast.makeText(ChangePwActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						
					}
					else {
						if (!cString.equals("1002")) {
							Toast.makeText(ChangePwActivity.this, mString, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			

			break;

		default:
			break;
		}
		};
	};
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
