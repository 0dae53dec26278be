package com.example.xinglu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.SiXinListAdapter;
import com.example.fragment.FourFragment;
import com.example.util.XListView;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.Sixin;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the private-message list with pull-to-refresh and paging, and reloads it when a push
 * message arrives.
 */
public class SixinListAct extends Activity implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	public static final String TAG_STRING = "SixinListAct";

	private FrameLayout backFrameLayout;

	private SiXinListAdapter adapter;
	private XListView xListView;
	private Sixin sixin;
	private List<Sixin> sixins = new ArrayList<Sixin>();

	/**
	 * Never reassigned, so the first load always starts from "0".
	 */
	private String index = "0";

	/* 定义私信动作广播 */
	public static String NOTIFY_VIEW_ACTIVON = "com.arrownock.push.PushService.MSG_ARRIVAL";

	private MyBroadCast myBroadCast;

	/* 定义过滤器 */
	IntentFilter filter = new IntentFilter();

	private boolean isRefresh = false;

	public static final int FLAG_SIXIN_LIST = 1;
	/* 私聊状态标记（供别的类调用） */
	public static boolean hasSiliao = false;
	private ImageView hasSiliaoImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sixinlistact);
		// 列表第一行是系统消息的入口（XListView 自己的头部之后）
		TextView xiaoxiView = new TextView(this);
		xiaoxiView.setText("系统消息");
		xiaoxiView.setPadding(20, 30, 20, 30);
		((XListView) findViewById(R.id.sixinlist_xlistview)).addHeaderView(xiaoxiView);
		if (sixins != null) {
			sixins.clear();
		}
		init();
	}

	/**
	 * 创建广播
	 */
	private void initBroad() {
		// init runs on every resume: the receiver is registered once, and unregistered in onDestroy.
		if (myBroadCast == null) {
			myBroadCast = new MyBroadCast();
			/* 添加推送消息到达的动作 */
			filter.addAction(NOTIFY_VIEW_ACTIVON);
			/* 注册广播 */
			registerReceiver(myBroadCast, filter);
		}
	}

	private void init() {
		initBroad();
		backFrameLayout = (FrameLayout) findViewById(R.id.sixinlist_backlayout);
		backFrameLayout.setOnClickListener(this);

		backFrameLayout.setVisibility(View.VISIBLE);
		xListView = (XListView) findViewById(R.id.sixinlist_xlistview);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setVerticalScrollBarEnabled(true);
		/* 初始化私信列表适配器 */
		adapter = new SiXinListAdapter(this, sixins);
		xListView.setAdapter(adapter);

		isRefresh = true;
		new GetListThread(index).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sixinlist_backlayout:
			this.finish();
			break;

		}
	}

	@Override
	public void onRefresh() {
		// Marks a refresh so the handler replaces the list and does not append to it.
		isRefresh = true;
		new GetListThread("0").start();
	}

	@Override
	public void onLoadMore() {
		if (sixins.size() > 0) {
			isRefresh = false;
			// Paging uses the last row's index as the cursor. With no rows there is no cursor, so
			// only the footer spinner is stopped.
			new GetListThread(sixins.get(sixins.size() - 1).getIndex()).start();
		} else {
			xListView.stopLoadMore();
		}
	}

	class GetListThread extends Thread {
		private String index;
		/**
		 * Asks for pages of 15 rows.
		 */
		private String order = "1";
		private String count = "15";

		public GetListThread(String index) {
			this.index = index;
		}

		@Override
		public void run() {
			super.run();
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("u", MyMsg.getInstance().getId());
				jsonObject.put("k", MyMsg.getInstance().getKey());
				jsonObject.put("order", order);
				jsonObject.put("count", count);
				jsonObject.put("index", index);
				String result = HttpUtil.execute("https://data.example/xl/get_latest_hd_chat_list2", jsonObject.toString(),
						null, 0, 0);
				// result may be null. The handler treats null as a network error and shows a
				// toast.
				handler.sendMessage(handler.obtainMessage(FLAG_SIXIN_LIST,
						result));
				Log.e("yan", "私信列表" + result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This handler is created with the activity on the main thread, so list and adapter changes
	 * run there and not on GetListThread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/* 返回私信列表 */
			case FLAG_SIXIN_LIST:
				// Both spinners are stopped because the same message answers both refresh and
				// load-more.
				xListView.stopRefresh();
				xListView.stopLoadMore();
				if (msg.obj != null) {
					String c = "";
					String m = "";
					String result = msg.obj.toString();

					try {
						JSONObject jObject = new JSONObject(result);
						// Each key is read only when getReturnValue finds it. A missing key then
						// leaves the field unset, where getString would throw and abort the rest
						// of the page.
						if (HttpUtil.getReturnValue(jObject.toString(),
								new String[] { "c" }) != null) {
							c = jObject.getString("c");
						}
						if (HttpUtil.getReturnValue(jObject.toString(),
								new String[] { "m" }) != null) {
							m = jObject.getString("m");
						}
						if (c.equals("1")) {

							// The old rows are dropped only on a refresh and only after c is "1".
							// A failed refresh keeps the list the user already sees.
							if (isRefresh && sixins != null
									&& sixins.size() >= 1) {
								sixins.clear();
							}

							if (HttpUtil.getReturnValue(jObject.toString(),
									new String[] { "datas" }) != null) {
								JSONArray jsonArray = jObject
										.getJSONArray("datas");

								for (int i = 0; i < jsonArray.length(); i++) {
									// A new Sixin is made for every item because add keeps the
									// reference.
									sixin = new Sixin();
									JSONObject jsonObject = jsonArray
											.optJSONObject(i);
									if (HttpUtil.getReturnValue(jsonObject
											.toString(), new String[] { "id" }) != null) {
										String id = jsonObject.getString("id");
										sixin.setId(id);
									}
									if (HttpUtil
											.getReturnValue(
													jsonObject.toString(),
													new String[] { "index" }) != null) {
										String index = jsonObject
												.getString("index");
										sixin.setIndex(index);
									}
									if (HttpUtil
											.getReturnValue(
													jsonObject.toString(),
													new String[] { "hdid" }) != null) {
										String hdid = jsonObject
												.getString("hdid");
										sixin.setHdid(hdid);
									}
									if (HttpUtil
											.getReturnValue(
													jsonObject.toString(),
													new String[] { "suid" }) != null) {
										String suid = jsonObject
												.getString("suid");
										sixin.setSuid(suid);
									}
									if (HttpUtil
											.getReturnValue(
													jsonObject.toString(),
													new String[] { "suname" }) != null) {
										String suname = jsonObject
												.getString("suname");
										sixin.setSuname(suname);
									}
									if (HttpUtil
											.getReturnValue(jsonObject
													.toString(),
													new String[] { "suheader" }) != null) {
										String suheader = jsonObject
												.getString("suheader");
										sixin.setSuheader(suheader);
									}
									if (HttpUtil
											.getReturnValue(
													jsonObject.toString(),
													new String[] { "aid" }) != null) {
										String aid = jsonObject
												.getString("aid");
										sixin.setAid(aid);
									}
									if (HttpUtil
											.getReturnValue(
													jsonObject.toString(),
													new String[] { "aname" }) != null) {
										String aname = jsonObject
												.getString("aname");
										sixin.setAname(aname);
									}
									if (HttpUtil
											.getReturnValue(
													jsonObject.toString(),
													new String[] { "aheader" }) != null) {
										String aheader = jsonObject
												.getString("aheader");
										sixin.setAheader(aheader);
									}
									if (HttpUtil
											.getReturnValue(
													jsonObject.toString(),
													new String[] { "ctype" }) != null) {
										String ctype = jsonObject
												.getString("ctype");
										sixin.setCtype(ctype);
									}
									if (HttpUtil
											.getReturnValue(jsonObject
													.toString(),
													new String[] { "text" }) != null) {
										String text = jsonObject
												.getString("text");
										sixin.setText(text);
									}
									if (HttpUtil
											.getReturnValue(
													jsonObject.toString(),
													new String[] { "photo" }) != null) {
										String photo = jsonObject
												.getString("photo");
										sixin.setPhoto(photo);
									}
									if (HttpUtil
											.getReturnValue(jsonObject
													.toString(),
													new String[] { "voice" }) != null) {
										String voice = jsonObject
												.getString("voice");
										sixin.setVoice(voice);
									}
									if (HttpUtil
											.getReturnValue(jsonObject
													.toString(),
													new String[] { "length" }) != null) {
										String length = jsonObject
												.getString("length");
										sixin.setLength(length);
									}
									if (HttpUtil
											.getReturnValue(
													jsonObject.toString(),
													new String[] { "voiceext" }) != null) {
										String voiceext = jsonObject
												.getString("voiceext");
										sixin.setVoiceext(voiceext);
									}
									if (HttpUtil.getReturnValue(jsonObject.toString(),
											new String[] { "unread" }) != null) {
										// 这个会话里我还没读的私信条数：不为0时在 "sixin" 中记下它的红点
										String unread = jsonObject.getString("unread");
										getSharedPreferences("sixin", MODE_APPEND).edit()
												.putString(sixin.getSuid(), unread.equals("0") ? "" : unread).commit();
									}
									add(sixin);
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							// m stays "" when the reply has no "m" key, so the toast can be empty.
							Toast.makeText(SixinListAct.this, m,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(SixinListAct.this, "网络连接出错	",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 1) {
			startActivity(new Intent(this, XiaoxiActivity.class));
			return;
		}
		position--;
		
		//清除消息红点提示
		SharedPreferences sharedPreferences = getSharedPreferences("main",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("tixing", "");
		editor.commit();

		//将该会话发送者的私信红点替换为空值
		SharedPreferences sharedPreferences2 = getSharedPreferences("sixin",
				MODE_APPEND);
		SharedPreferences.Editor editor2 = sharedPreferences2.edit();
		// List positions run one ahead of sixins, so position - 1 picks the tapped entry. Blanking
		// the value stored under the sender's suid clears that sender's red dot.
		editor2.putString(sixins.get(position - 1).getSuid(), "");
		editor2.commit();
		//更新私信红点显示的三处变量
		hasSiliao = true;
		MainActivity.mainSiliao = false;
		FourFragment.fourSiliao = false;
		
		/* 进入私聊 */
		String uid = "";
		String name = "";
		// If the current user sent the latest message, the chat partner is the aid side. Otherwise
		// it is the suid side.
		if (MyMsg.getInstance().getId()
				.equals(sixins.get(position - 1).getSuid())) {
			uid = sixins.get(position - 1).getAid();
			name = sixins.get(position - 1).getAname();
		} else {
			uid = sixins.get(position - 1).getSuid();
			name = sixins.get(position - 1).getSuname();
		}
		Intent it = new Intent();
		it.putExtra("uid", uid);
		it.putExtra("name", name);
		it.setClass(SixinListAct.this, MyTalkAct.class);
		startActivity(it);

	}

	/**
	 * Skips any entry whose id is already listed, so overlapping pages or repeated refreshes add
	 * no duplicate rows.
	 */
	private void add(Sixin s) {
		if (sixins.size() > 0) {
			for (int i = 0; i < sixins.size(); i++) {
				if (sixins.get(i).getId().equals(s.getId())) {
					return;
				} else {
					continue;
				}
			}
			sixins.add(s);
		} else {
			sixins.add(s);
		}
	}

	class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences sharedPreferences = getSharedPreferences(
					"mytalk", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("tixing", "");
			editor.commit();

			// Any push arrival reloads the list from the first page. The "tixing" reminder in
			// "mytalk" is cleared first.
			isRefresh = true;
			new GetListThread("0").start();

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// init runs again on every resume, so the list is fetched again each time the screen
		// returns to the foreground.
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myBroadCast);
		super.onDestroy();
	}

}
