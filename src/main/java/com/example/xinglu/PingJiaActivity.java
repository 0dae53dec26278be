/*
 * Shows the rating layout with its back control and passes the title button to closeWithToast with
 * a thank-you text; no request is made here.
 */
package com.example.xinglu;

import android.os.Bundle;

import com.velnonex.mengmengda.R;

/**
 * 给应用评分（只在本地提示）
 */
public class PingJiaActivity extends BackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingjia, R.id.pingjia_back_layout);
		closeWithToast(R.id.pingjia_title_baoming_btn, "感谢您的评价");
	}
}
