/*
 * Shows a paged list of Xiaoxi items fetched from a server endpoint. onCreate wires the
 * XListView's pull-to-refresh and load-more gestures to onRefresh and onLoadMore. Each of these
 * starts a GetListThread, which posts the user's id and key together with a paging index. The raw
 * response goes back to handler on the main thread. handler parses each entry into a Xiaoxi and
 * passes it through add into xiaoxis, the list the adapter displays. Requests with index "0" clear
 * the list first, and later pages continue from the last item's index.
 */
package com.example.xinglu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.example.adapter.XiaoxiAdapter;
import com.example.util.XListView;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.Xiaoxi;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaoxiActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	public static final int FLAG_XIAXI_LIST = 1;
	private Xiaoxi xiaoxi;
	/**
	 * Starting paging index, used only for the first load in onCreate.
	 */
	private String index = "0";

	private XiaoxiAdapter adapter;

	private XListView xListView;

	private FrameLayout backlayout;

	/**
	 * Backing list shared with the adapter; it is changed only inside add and handler, both on the
	 * main thread.
	 */
	private List<Xiaoxi> xiaoxis = new ArrayList<Xiaoxi>();

	// Adds the message unless one with the same id is already in the list
	private void add(Xiaoxi xiaoxi2) {
		// A linear scan by id equality, e.g. with ids [a, b] an incoming b returns early and the
		// list stays at two items.
		if (xiaoxis.size() > 0) {
			for (int i = 0; i < xiaoxis.size(); i++) {
				if (xiaoxis.get(i).getId().equals(xiaoxi2.getId())) {
					return;
				}
			}
			xiaoxis.add(xiaoxi2);
		} else {
			xiaoxis.add(xiaoxi2);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoxifrag_xlistview);

		xListView = (XListView) findViewById(R.id.xiaoxilist_xlistview);
		
		backlayout = (FrameLayout) findViewById(R.id.xiaoxilist_backlayout);
		backlayout.setOnClickListener(this);

		adapter = new XiaoxiAdapter(this, xiaoxis);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setAdapter(adapter);
		new GetListThread(index).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiaoxilist_backlayout:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		new GetListThread("0").start();
	}

	@Override
	public void onLoadMore() {
		// With no items there is no last index to continue from, so this falls back to a
		// first-page request, which also clears the list.
		if (xiaoxis.isEmpty()) {
			new GetListThread("0").start();
			return;
		}
		// The next page starts from the last item's index, e.g. a last item with index "42"
		// requests index "42" with arg1 0, so results are appended.
		new GetListThread(xiaoxis.get(xiaoxis.size() - 1).getIndex()).start();
	}

	class GetListThread extends Thread {
		private String index;
		/**
		 * Every request sends order "1" and count "15"; only index varies between threads.
		 */
		private String order = "1";
		private String count = "15";

		public GetListThread(String index) {
			this.index = index;
		}

		@Override
		public void run() {
			super.run();
			JSONObject js = new JSONObject();
			try {
				js.put("u", MyMsg.getInstance().getId());
				js.put("k", MyMsg.getInstance().getKey());
				js.put("order", order);
				js.put("count", count);

				js.put("index", index);
				// The request runs on this worker thread rather than the UI thread, so the result
				// must be passed back through handler.
				String result = HttpUtil.execute(
						"https://data.service.example/xl/v2_get_sys_text_notice",
						js.toString(), null, 0, 0);
				// arg1 1: the first page, which replaces the list
				handler.sendMessage(handler.obtainMessage(FLAG_XIAXI_LIST,
						"0".equals(index) ? 1 : 0, 0, result));
				Log.e("yan", "系统消息：" + result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FLAG_XIAXI_LIST:
				// Both loading indicators are stopped on every response, even a null or
				// unparseable one, so neither gesture stays stuck.
				xListView.stopRefresh();
				xListView.stopLoadMore();
				// c stays empty when the response has no "c" field, so the success branch below is
				// skipped.
				String c = "";
				if (msg.obj != null) {
					String data = msg.obj.toString();
					try {
						JSONObject jsobj = new JSONObject(data);
						if (HttpUtil.getReturnValue(jsobj.toString(),
								new String[] { "c" }) != null) {
							c = jsobj.getString("c");
						}
						if (HttpUtil.getReturnValue(jsobj.toString(),
								new String[] { "m" }) != null) {
							jsobj.getString("m");
						}

						if (c.equals("1")) {
							// Clearing happens only after a success code, so a failed refresh
							// keeps the items already shown.
							if (msg.arg1 == 1) {
								xiaoxis.clear();
								adapter.notifyDataSetChanged();
							}
							if (HttpUtil.getReturnValue(jsobj.toString(),
									new String[] { "datas" }) != null) {
								JSONArray jsonarray = jsobj
										.getJSONArray("datas");
								for (int i = 0; i < jsonarray.length(); i++) {
									// A fresh object per entry; fields missing from an entry are
									// left unset on it.
									xiaoxi = new Xiaoxi();
									JSONObject jsonObject = jsonarray
											.optJSONObject(i);
									if (HttpUtil.getReturnValue(
											jsonObject.toString(),
											new String[] { "id" }) != null) {
										String id = jsonObject.getString("id");
										xiaoxi.setId(id);
									}
									if (HttpUtil.getReturnValue(
											jsonObject.toString(),
											new String[] { "index" }) != null) {
										String index = jsonObject
												.getString("index");
										xiaoxi.setIndex(index);
									}
									if (HttpUtil.getReturnValue(
											jsonObject.toString(),
											new String[] { "time" }) != null) {
										String time = jsonObject
												.getString("time");
										xiaoxi.setTime(time);
									}
									if (HttpUtil.getReturnValue(
											jsonObject.toString(),
											new String[] { "systype" }) != null) {
										jsonObject.getString("systype");
									}
									if (HttpUtil.getReturnValue(
											jsonObject.toString(),
											new String[] { "content" }) != null) {
										String content = jsonObject
												.getString("content");
										xiaoxi.setText(content);
									}

									// Duplicates by id are dropped, so overlapping pages don't
									// repeat items.
									add(xiaoxi);
									adapter.notifyDataSetChanged();
								}

							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
		};
	};

	//umeng
	@Override  
	protected void onResume() {  
	    super.onResume();  
	    // Paired with MobclickAgent.onPause in onPause so each resumed period is reported.
	    MobclickAgent.onResume(this);
	}  
	   
	@Override  
	protected void onPause() {  
	    super.onPause();  
	    MobclickAgent.onPause(this);  
	}  
	

}
