package com.example.xinglu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

/**
 * 给应用评分（只在本地提示）
 */
public class PingJiaActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingjia);
		Button send = (Button) findViewById(R.id.pingjia_title_baoming_btn);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(PingJiaActivity.this, "感谢您的评价", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		FrameLayout back = (FrameLayout) findViewById(R.id.pingjia_back_layout);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
}
