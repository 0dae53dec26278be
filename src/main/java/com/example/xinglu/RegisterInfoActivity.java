/*
 * Last step of sign-up by phone. The mobile number and verification code arrive as intent extras,
 * the user types a password twice, and the button checks it before starting signThread. That
 * thread posts account, password and vercode as JSON and sends the raw reply to the handler as
 * message what 1. The ReplyHandler requires a "user" object; on success it saves the login through
 * UserUtil with the returned k, id and type, then opens TianXieActivity with the mobile number as
 * "name".
 */
package com.example.xinglu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alnemex.newstarway.utils.HttpUtil;
import com.alnemex.newstarway.utils.UserUtil;
import com.velnonex.mengmengda.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterInfoActivity extends BackActivity {
	private EditText pwedt;
	private EditText repeatedt;
	private Button complete;
	private String mobile;
	private String vercode;

	Handler handler = new ReplyHandler(this, "user", "") {
		void onOk(JSONObject object) throws JSONException {
			JSONObject user = object.getJSONObject("user");
			// optString turns any missing k, id or type into an empty string rather than throwing.
			UserUtil.setIsLoginTrue(RegisterInfoActivity.this, user.optString("k"),
					user.optString("id"), "", user.optString("type"), "");
			Intent intent = new Intent(RegisterInfoActivity.this, TianXieActivity.class);
			intent.putExtra("name", mobile);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_userinfo, R.id.registeruserinfo_back_layout);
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
				// The checks run in order and stop at the first failure: blank after trimming,
				// then a mismatch, then the length of the untrimmed text. So "abc12" fails on
				// length (5), while "  abcd" passes with 6.
				if (pw.trim().equals("")) {
					Toast.makeText(RegisterInfoActivity.this, "密码不可为空", Toast.LENGTH_SHORT).show();
				} else if (!repw.equals(pw)) {
					Toast.makeText(RegisterInfoActivity.this, "两次密码不一样", Toast.LENGTH_SHORT).show();
				} else if (pw.length() < 6 || pw.length() > 12) {
					Toast.makeText(RegisterInfoActivity.this, "请输入6~12个字符", Toast.LENGTH_SHORT).show();
				} else {
					// The thread gets its own copies of mobile, password and vercode, taken at
					// click time.
					new signThread(mobile, pw, vercode).start();
				}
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
				String result = HttpUtil.execute("https://data.service.example/api/v2_user_acc_reg", object.toString(), null, 0, 0);
				// A null result still goes to the handler, where ReplyHandler reports it as a
				// network error. A JSONException while building the body sends nothing.
				handler.sendMessage(handler.obtainMessage(1, result));
			} catch (JSONException e) {
			}
		}
	}
}
