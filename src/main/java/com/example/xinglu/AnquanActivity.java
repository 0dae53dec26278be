/*
 * Shows the account security menu, closable through its back view. Each of its three rows opens a
 * separate screen, for changing the password, binding the account or recovering the password; this
 * screen stays on the back stack underneath it, so returning from that screen comes back here.
 */
package com.example.xinglu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.velnonex.mengmengda.R;

/**
 * 账号安全：修改密码、绑定手机、找回密码
 */
public class AnquanActivity extends BackActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anquan, R.id.anquan_back_layout);
		findViewById(R.id.changer_pw).setOnClickListener(this);
		findViewById(R.id.bind_zhanghao).setOnClickListener(this);
		findViewById(R.id.find_pw).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.changer_pw:
			startActivity(new Intent(this, ChangePwActivity.class));
			break;
		case R.id.bind_zhanghao:
			startActivity(new Intent(this, BindActivity.class));
			break;
		case R.id.find_pw:
			startActivity(new Intent(this, ForgetPwActivity.class));
			break;
		}
	}
}
