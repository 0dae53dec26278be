/*
 * First step of sign-up. The button validates the typed number; if it passes, a background thread
 * asks UserUtil.getVerCode for a code and posts the result to the handler as message what 1. With
 * no required field, any reply whose c is "1" opens YanZhengActivity with the trimmed number as
 * "num"; otherwise the reply's m or the fail text is shown as a toast.
 */
package com.example.xinglu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alnemex.newstarway.utils.UserUtil;
import com.velnonex.mengmengda.R;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterPhoneActivity extends BackActivity {
	private EditText phone;
	private Button next;
	private String phonenum;

	Handler h = new ReplyHandler(this, null, "发送失败") {
		void onOk(JSONObject object) {
			Intent intent = new Intent(RegisterPhoneActivity.this, YanZhengActivity.class);
			intent.putExtra("num", phonenum);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phone, R.id.registerphone_back_layout);
		phone = (EditText) findViewById(R.id.et_phoneNumber);
		next = (Button) findViewById(R.id.btn_next);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkMobile(phone)) {
					// Stored in the field before the thread starts, because both the thread and
					// onOk read phonenum later.
					phonenum = phone.getText().toString().trim();
					new Thread() {
						public void run() {
							h.sendMessage(h.obtainMessage(1, UserUtil.getVerCode(phonenum)));
						}
					}.start();
				}
			}
		});
	}

	private boolean checkMobile(EditText mobileEt) {
		String mobile = mobileEt.getText().toString().trim();
		// After trimming, the number must be exactly 11 digits starting with 1. Ten digits, a
		// leading 2 or any letter fail, and focus goes back to the field.
		boolean result = Pattern.matches("^[1][0-9]{10}$", mobile);
		if (!result) {
			mobileEt.requestFocus();
			Toast.makeText(this, "请输入合法的手机号码", Toast.LENGTH_SHORT).show();
		}
		return result;
	}
}
