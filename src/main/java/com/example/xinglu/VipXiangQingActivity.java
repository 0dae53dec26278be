/*
 * Shows the VIP details layout, passing its back layout id to BackActivity's setContentView.
 */
package com.example.xinglu;

import android.os.Bundle;

import com.velnonex.mengmengda.R;

/**
 * VIP详情
 */
public class VipXiangQingActivity extends BackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_xiangqing, R.id.vipxiangqing_back_layout);
	}
}
