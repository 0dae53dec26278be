package com.example.xinglu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhoneActivity extends Activity {
	private EditText phone;
	private Button next;
	private String phonenum;

	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != 1) {
				return;
			}
			if (msg.obj == null) {
				Toast.makeText(RegisterPhoneActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
				return;
			}
			String data = msg.obj.toString();
			String c = "";
			String m = "发送失败";
			try {
				JSONObject jsobj = new JSONObject(data);
				if (HttpUtil.getReturnValue(data, new String[] { "c" }) != null) {
					c = jsobj.getString("c");
				}
				if (HttpUtil.getReturnValue(data, new String[] { "m" }) != null) {
					m = jsobj.getString("m");
				}
				if (c.equals("1")) {
					Intent intent = new Intent(RegisterPhoneActivity.this, YanZhengActivity.class);
					intent.putExtra("num", phonenum);
					startActivity(intent);
				} else {
					Toast.makeText(RegisterPhoneActivity.this, m, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phone);
		phone = (EditText) findViewById(R.id.et_phoneNumber);
		next = (Button) findViewById(R.id.btn_next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkMobile(phone)) {
					phonenum = phone.getText().toString().trim();
					new SendSms(phonenum).start();
				}
			}
		});
		FrameLayout back = (FrameLayout) findViewById(R.id.registerphone_back_layout);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private boolean checkMobile(EditText mobileEt) {
		String mobile = mobileEt.getText().toString().trim();
		boolean result = Pattern.matches("^[1][0-9]{10}$", mobile);
		if (!result) {
			mobileEt.requestFocus();
			Toast.makeText(this, "请输入合法的手机号码", Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	// 请求服务器给该手机号发送注册验证码
	class SendSms extends Thread {
		private String phonenum;

		public SendSms(String num) {
			this.phonenum = num;
		}

		@Override
		public void run() {
			super.run();
			JSONObject js = new JSONObject();
			try {
				js.put("mobile", phonenum);
				String result = HttpUtil.execute(
						"http://data.service.example/xl/v2_userreg_getvercode",
						js.toString(), null, 0, 0);
				h.sendMessage(h.obtainMessage(1, result));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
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
}
