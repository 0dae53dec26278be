/*
 * Lists opportunity entries in a pull-to-refresh XListView, fetching pages of 15 from a JSON
 * endpoint on a worker thread and parsing them on the main thread. GetListThread posts the raw
 * response to handler as message 1. The handler turns the "d" array into JiHuiEntity objects,
 * appends them to jihuis (the list given to the adapter), and keeps the last item's "index" as the
 * cursor for the next onLoadMore. The first successful response is also written to a local file,
 * which initData parses instead when there is no network. Tapping a row passes the chosen entity
 * to JihuiDetail.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.example.adapter.JihuiAdapter;
import com.example.util.XListView;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.JiHuiEntity;
import com.alnemex.newstarway.utils.DateUtil;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself in initView as the list's refresh/load-more listener and item-click listener.
 */
public class JiHuiListActivity extends Activity implements
		XListView.IXListViewListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private XListView xListView;
	private View view;
	/**
	 * Date string set by updateTime and shown as the list's last refresh time each time a response
	 * arrives.
	 */
	private String lastRefrashTime = "";
	private String atype = null;
	/**
	 * True after a pull-down refresh and false after load-more; on a successful response while
	 * true, the old rows are cleared so the new first page replaces them instead of being
	 * appended.
	 */
	private boolean isRefresh = false;
	/**
	 * Makes the first successful response clear jihuis once, dropping rows the offline path may
	 * have read from the cache.
	 */
	private boolean isFirstPage = true;
	JihuiAdapter adapter;
	private JiHuiEntity jihui;
	
	private List<JiHuiEntity> jihuis = new ArrayList<JiHuiEntity>();
	/**
	 * Paging cursor for onLoadMore: starts at "0" and is overwritten by the "index" of each parsed
	 * item, so after a page it holds the last item's value; e.g., if the last row carries index
	 * 42, the next load-more requests from "42".
	 */
	private String index="0";
	/**
	 * Page size sent with every request.
	 */
	private String count = "15";
	private String fileName_jihui = "jihuifragment";//用作封装json文件的key值
	/**
	 * Cleared after the first save, so only the first successful response of this activity
	 * instance is cached; later pages and refreshes are not written.
	 */
	private boolean isjihui = true;//用来判断是否把数据封装到本地
	
	public static final String ATYPE_ALL = null;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views and jihuis;
	 * GetListThread only posts to it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Both loading indicators are stopped before parsing so they end whatever the outcome,
			// including malformed JSON.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			xListView.setRefreshTime(lastRefrashTime);
			String data;
			switch (msg.what) {
			case 1:
				String code = null, message = null;
				if (msg.obj != null) {
					data = msg.obj.toString();
					try {
						JSONObject obj_data = new JSONObject(data);

						if (HttpUtil.getReturnValue(obj_data.toString(),
								new String[] { "c" }) != null) {
							code = obj_data.getString("c");
						}
						if (HttpUtil.getReturnValue(obj_data.toString(),
								new String[] { "m" }) != null) {
							message = obj_data.getString("m");
						}
						// Rows change only when "c" is "1"; any other code, or a missing one,
						// leaves the list as it was.
						if (code != null && code.equals("1")) {
							if (isFirstPage) {
								jihuis.clear();
								isFirstPage = false;
							}
							//缓存机会数据到本地
							if (isjihui) {
								Log.e("debug", "存储数据成功");
								FileUtil.saveFile(data, fileName_jihui, JiHuiListActivity.this);
								isjihui = false;
							}
							
							if (isRefresh && jihuis != null
									&& jihuis.size() > 0) {
								jihuis.clear();
							}

							if (HttpUtil.getReturnValue(obj_data.toString(),
									new String[] { "d" }) != null) {
								JSONArray array = obj_data.getJSONArray("d");
								// Each element becomes a new entity; keys absent from an element
								// leave that field unset rather than failing the page.
								for (int i = 0; i < array.length(); ++i) {
									jihui = new JiHuiEntity();
									JSONObject obj = array.optJSONObject(i);
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "index" }) != null) {
										index  = obj.getString("index");
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "id" }) != null) {
										jihui.setId(obj.getString("id"));
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "title" }) != null) {
										jihui.setTitle(obj.getString("title"));
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "ruler" }) != null) {
										jihui.setRuler(obj.getString("ruler"));
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "atype" }) != null) {
										jihui.setAtype(obj.getString("atype"));
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "flag" }) != null) {
										jihui.setFlag(obj.getString("flag"));
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "state" }) != null) {
										jihui.setState(obj.getString("state"));
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "begintime" }) != null) {
										jihui.setBeginTime((obj
												.getString("begintime")));
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "endtime" }) != null) {
										jihui.setEndTime((obj
												.getString("endtime")));
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "photo" }) != null) {
										jihui.setPhoto(obj.getString("photo"));
									}
									jihuis.add(jihui);
								}
								// One notify after the whole page is appended rather than one per
								// row.
								adapter.notifyDataSetChanged();
							} else {
								if (!code.equals("1002")) {
									if(message!=null){
									Toast.makeText(JiHuiListActivity.this, message,
											Toast.LENGTH_SHORT).show();
									}
								}
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {// 服务器或者网络出错
					// Reached when HttpUtil.execute returned null; parse failures above are only
					// logged and show no toast.
					Toast.makeText(JiHuiListActivity.this, "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jihuifrag_xlistview);
		// initView must run before initData, because both the offline path and the handler call
		// adapter.notifyDataSetChanged.
		initView();//初始化组件
		if (jihuis.size() > 0) {
			jihuis.clear();
		}
		initData();//初始化数据
	}

	// 初始化组建
	private void initView() {
		updateTime();
		xListView = (XListView) findViewById(R.id.jihuifrag_content_list);
		xListView.setPullLoadEnable(true);//上拉可以加载更多
		adapter = new JihuiAdapter(JiHuiListActivity.this, jihuis);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		FrameLayout backlayout=(FrameLayout) findViewById(R.id.jihuilist_back_layout);
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void updateTime() {
		lastRefrashTime=DateUtil.getDate();
	}

	/**
	 * With a connection, requests the first page; otherwise rebuilds jihuis from the cached
	 * response, parsing the same fields as the handler but without checking "c". A missing or
	 * empty cache just refreshes the empty list.
	 */
	private void initData() {
		if (FileUtil.isNetworkConnected(this)) {
			new GetListThread("0").start();
		} else{
			if(jihuis!=null)jihuis.clear();
			String dataString = FileUtil.readFile(fileName_jihui, JiHuiListActivity.this);
			if (dataString!=null&&!dataString.equals("")) {
				try {
					JSONObject obj_data = new JSONObject(dataString);

					if (HttpUtil.getReturnValue(obj_data.toString(),
							new String[] { "d" }) != null) {
						JSONArray array = obj_data.getJSONArray("d");
						for (int i = 0; i < array.length(); ++i) {
							jihui = new JiHuiEntity();
							JSONObject obj = array.optJSONObject(i);
							if (HttpUtil.getReturnValue(obj.toString(),
									new String[] { "index" }) != null) {
								index  = obj.getString("index");
							}
							if (HttpUtil.getReturnValue(obj.toString(),
									new String[] { "id" }) != null) {
								jihui.setId(obj.getString("id"));
							}
							if (HttpUtil.getReturnValue(obj.toString(),
									new String[] { "title" }) != null) {
								jihui.setTitle(obj.getString("title"));
							}
							if (HttpUtil.getReturnValue(obj.toString(),
									new String[] { "ruler" }) != null) {
								jihui.setRuler(obj.getString("ruler"));
							}
							if (HttpUtil.getReturnValue(obj.toString(),
									new String[] { "atype" }) != null) {
								jihui.setAtype(obj.getString("atype"));
							}
							if (HttpUtil.getReturnValue(obj.toString(),
									new String[] { "flag" }) != null) {
								jihui.setFlag(obj.getString("flag"));
							}
							if (HttpUtil.getReturnValue(obj.toString(),
									new String[] { "state" }) != null) {
								jihui.setState(obj.getString("state"));
							}
							if (HttpUtil.getReturnValue(obj.toString(),
									new String[] { "begintime" }) != null) {
								jihui.setBeginTime((obj
										.getString("begintime")));
							}
							if (HttpUtil.getReturnValue(obj.toString(),
									new String[] { "endtime" }) != null) {
								jihui.setEndTime((obj
										.getString("endtime")));
							}
							if (HttpUtil.getReturnValue(obj.toString(),
									new String[] { "photo" }) != null) {
								jihui.setPhoto(obj.getString("photo"));
							}
							jihuis.add(jihui);
						}
						adapter.notifyDataSetChanged();
					} 
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				adapter.notifyDataSetChanged();
			}
			
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		updateTime();
		// Always restarts from index "0"; the old rows are cleared only when the response arrives,
		// via isRefresh.
		new GetListThread("0").start();

	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		// Continues from the cursor left by the last parsed item.
		new GetListThread(index).start();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表带有下拉刷新的头部，位置需减一
		jihui=jihuis.get(position-1);
		Bundle bundle=new Bundle();
		bundle.putSerializable("jihui", jihui);
		Intent intent=new Intent(this, JihuiDetail.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Worker that builds the list request (user key and id, type, index, order and count) and
	 * hands the response to handler; each refresh or load-more starts a new one.
	 */
	class GetListThread extends Thread {

		/**
		 * Cursor captured at construction, so later changes to the outer index do not affect a
		 * request already started.
		 */
		private String index;

		public GetListThread(String index) {
			this.index = index;
		}

		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("type", "1");
				obj.put("index", index);
				obj.put("order", "1");
				obj.put("count", count);
				String result = HttpUtil.execute("https://data.app.example/xl/v2_activity_list02",
						obj.toString(), null, 0, 0);
				// Sent even when result is null, so the handler always stops the indicators.
				handler.sendMessage(handler.obtainMessage(1, result));
				Log.e("debug", "new机会"+result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call to report this screen's sessions to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onStop() {
		super.onStop();
	}

}
