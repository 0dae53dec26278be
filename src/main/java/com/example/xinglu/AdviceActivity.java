/*
 * Shows the feedback form with a back view that closes it; its submit button only shows a
 * thank-you toast and closes the screen, sending nothing.
 */
package com.example.xinglu;

import android.os.Bundle;

import com.velnonex.mengmengda.R;

/**
 * 意见反馈（服务器没有反馈接口，只在本地提示）
 */
public class AdviceActivity extends BackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice, R.id.advice_back_layout);
		closeWithToast(R.id.yijian_title_baoming_btn, "感谢您的反馈");
	}
}
