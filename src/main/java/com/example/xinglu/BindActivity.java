/*
 * Binds a mobile number to the logged-in account in two steps. The send button requests a
 * verification code for the entered number, and the confirm button posts number, code and password
 * with the stored id and key. Both requests run on worker threads and report to messageHandler as
 * message 1. The code request sets arg1 to 2, so the shared "c" == "1" branch can show either a
 * code-sent or a bind-success toast.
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
import com.alnemex.newstarway.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends Activity {
	private Button bindcom;
	private EditText numedt, codeedt, pwedt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);

		FrameLayout backlayout = (FrameLayout) findViewById(R.id.bind_back_layout);

		bindcom = (Button) findViewById(R.id.bind_com);
		numedt = (EditText) findViewById(R.id.bind_num_edt);
		codeedt = (EditText) findViewById(R.id.bind_yanzhengtext);
		pwedt = (EditText) findViewById(R.id.bind_shurumimatext);

		// The fields are not checked here; empty values are sent as typed.
		bindcom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(bindMobileTask).start();
			}
		});
		// 给手机号发送验证码
		findViewById(R.id.bind_send_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(sendCodeTask).start();
			}
		});

		backlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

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

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					String dataString = msg.obj.toString();
					// Defaults are empty strings, so a response without "c" falls to the last
					// branch and shows mString, which may also be empty.
					String cString = "";
					String mString = "";
					try {
						JSONObject object = new JSONObject(dataString);
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "c" }) != null) {
							cString = object.getString("c");
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "m" }) != null) {
							mString = object.getString("m");
						}
						// The bind task leaves arg1 at 0, so only the code request produces the
						// code-sent text.
						if (cString.equals("1")) {
							Toast.makeText(BindActivity.this, msg.arg1 == 2 ? "验证码已发送" : "绑定手机成功！",
									Toast.LENGTH_SHORT).show();
						} else if (cString.equals("1002")) {
							// code 1002 shows no message
						} else {
							Toast.makeText(BindActivity.this, mString,
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				break;

			default:
				break;
			}
		}
	};

	Runnable sendCodeTask = new Runnable() {
		@Override
		public void run() {
			// The code request runs inside UserUtil.getVerCode on this worker thread. Its return
			// value is passed straight through as obj, with arg1 set to 2 to mark it as the code
			// request.
			messageHandler.sendMessage(messageHandler.obtainMessage(1, 2, 0,
					UserUtil.getVerCode(numedt.getText().toString().trim())));
		}
	};

	Runnable bindMobileTask = new Runnable() {
		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				// Number and code are trimmed, but the password is sent exactly as typed,
				// including any spaces.
				obj.put("mobile", numedt.getText().toString().trim());
				obj.put("vercode", codeedt.getText().toString().trim());
				obj.put("password", pwedt.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtil.execute(
					"https://data.photo-service.example/xl/v2_user_binding_mobile",
					obj.toString(), null, 0, 0);
			Log.e("app", "绑定手机号" + result);
			// The result is posted even when null, which the handler ignores silently.
			messageHandler.sendMessage(messageHandler
					.obtainMessage(1, result));
		}
	};
}
