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
import com.alnemex.newstarway.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterInfoActivity extends Activity {
	private EditText pwedt;
	private EditText repeatedt;
	private Button complete;
	private String mobile;
	private String vercode;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != 1) {
				return;
			}
			if (msg.obj == null) {
				Toast.makeText(RegisterInfoActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
				return;
			}
			String data = msg.obj.toString();
			String c = "";
			String m = "";
			try {
				JSONObject object = new JSONObject(data);
				if (object.has("c")) {
					c = object.getString("c");
				}
				if (object.has("m")) {
					m = object.getString("m");
				}
				if (c.equals("1") && object.has("user")) {
					JSONObject user = object.getJSONObject("user");
					UserUtil.setIsLoginTrue(RegisterInfoActivity.this, user.optString("k"),
							user.optString("id"), "", user.optString("type"), "");
					Intent intent = new Intent(RegisterInfoActivity.this, TianXieActivity.class);
					intent.putExtra("name", mobile);
					startActivity(intent);
				} else {
					Toast.makeText(RegisterInfoActivity.this, m, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_userinfo);
		mobile = getIntent().getStringExtra("mobile");
		vercode = getIntent().getStringExtra("vercode");
		pwedt = (EditText) findViewById(R.id.register_userinfo_password);
		repeatedt = (EditText) findViewById(R.id.register_userinfo_repassword);
		complete = (Button) findViewById(R.id.register_complete);
		complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pw = pwedt.getText().toString();
				String repw = repeatedt.getText().toString();
				if (pw.trim().equals("")) {
					Toast.makeText(RegisterInfoActivity.this, "密码不可为空", Toast.LENGTH_SHORT).show();
				} else if (!repw.equals(pw)) {
					Toast.makeText(RegisterInfoActivity.this, "两次密码不一样", Toast.LENGTH_SHORT).show();
				} else if (pw.length() < 6 || pw.length() > 12) {
					Toast.makeText(RegisterInfoActivity.this, "请输入6~12个字符", Toast.LENGTH_SHORT).show();
				} else {
					new signThread(mobile, pw, vercode).start();
				}
			}
		});
		FrameLayout back = (FrameLayout) findViewById(R.id.registeruserinfo_back_layout);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 用手机号作为账号注册
	class signThread extends Thread {
		String mobile;
		String password;
		String vercode;

		public signThread(String mobile, String password, String vercode) {
			this.mobile = mobile;
			this.password = password;
			this.vercode = vercode;
		}

		public void run() {
			super.run();
			try {
				JSONObject object = new JSONObject();
				object.put("account", mobile);
				object.put("password", password);
				object.put("vercode", vercode);
				String result = HttpUtil.execute("http://data.service.example/api/v2_user_acc_reg", object.toString(), null, 0, 0);
				handler.sendMessage(handler.obtainMessage(1, result));
			} catch (JSONException e) {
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
