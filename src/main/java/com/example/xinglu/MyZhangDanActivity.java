/*
 * Lists the user's bills. onCreate binds an empty list to a SimpleAdapter, then a background
 * thread posts the user id and key as JSON and hands the raw reply to the handler as message what
 * 1. The ReplyHandler requires a "datas" array and runs onOk on the main thread, which appends one
 * row per bill in reply order and tells the adapter to redraw. The list is filled once per
 * onCreate and is never cleared.
 */
package com.example.xinglu;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.utils.HttpUtil;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账单：每一笔花费的星币，最新的在前
 */
public class MyZhangDanActivity extends BackActivity {
	private List<Map<String, String>> zhangdan = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	/**
	 * When the reply has no "m", the text given here is shown instead. A reply whose c is not "1",
	 * or that lacks "datas", adds no rows.
	 */
	Handler handler = new ReplyHandler(this, "datas", "获取账单失败") {
		void onOk(JSONObject object) throws JSONException {
			JSONArray datas = object.getJSONArray("datas");
			for (int i = 0; i < datas.length(); i++) {
				JSONObject bill = datas.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				// Each row joins content and cost, so content "VIP" with golds "30" shows "VIP
				// -30星币", with two spaces before the minus.
				map.put("content", bill.getString("content") + "  -" + bill.getString("golds") + "星币");
				map.put("time", bill.getString("time"));
				zhangdan.add(map);
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_zhang_dan, R.id.myzhangdan_back_layout);
		ListView list = (ListView) findViewById(R.id.zhangdan_list);
		adapter = new SimpleAdapter(this, zhangdan, R.layout.zhangdanlistitem,
				new String[] { "content", "time" },
				new int[] { R.id.zhangdan_content, R.id.zhangdan_time });
		list.setAdapter(adapter);
		// The request runs off the main thread, and the handler carries the result back to the UI
		// thread. A JSONException while building the body sends no message at all.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject object = new JSONObject();
					object.put("u", MyMsg.getInstance().getId());
					object.put("k", MyMsg.getInstance().getKey());
					String result = HttpUtil.execute("https://data.example/xl/v2_user_bills_list", object.toString(), null, 0, 0);
					handler.sendMessage(handler.obtainMessage(1, result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
