package com.example.xinglu;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的账单（服务器没有账单接口，列表为空）
 */
public class MyZhangDanActivity extends BackActivity {
	private List<Map<String, String>> zhangdan = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_zhang_dan, R.id.myzhangdan_back_layout);
		ListView list = (ListView) findViewById(R.id.zhangdan_list);
		list.setAdapter(new SimpleAdapter(this, zhangdan, R.layout.zhangdanlistitem,
				new String[] { "content", "time" },
				new int[] { R.id.zhangdan_content, R.id.zhangdan_time }));
	}
}
