/*
 * Lists the comments on one dynamic, with pull-to-refresh, load-more paging and a box for posting
 * a comment or a reply. onCreate takes the DynamicEntity from the intent, and init wires the list
 * and input box; readFile then either starts a GetListThread when the network is up or parses the
 * saved reply from the cache file. GetListThread and PingLun send their JSON requests on
 * background threads and pass the raw reply to handler, which parses it on the main thread.
 * Message what 1 fills pingluns and rewrites the cache, and what 2 clears the input and reloads
 * from the start.
 */
package com.example.xinglu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.adapter.PingLunListAdapter;
import com.example.util.XListView;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.DynamicEntity;
import com.alnemex.newstarway.entity.PingLunEntity;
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

public class PingLunListActivity extends FragmentActivity implements
		View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView xListView;
	private PingLunListAdapter adapter;
	private String did;
	private DynamicEntity dynamic;
	/**
	 * Decides whether the next successful list reply replaces pingluns (true, set by
	 * pull-to-refresh and after posting) or is appended to it (false, set by load-more).
	 */
	private boolean isRefresh = false;
	private List<PingLunEntity> pingluns = new ArrayList<PingLunEntity>();
	private PingLunEntity pinglun;
	private String lastRefrashTime = "";
	/**
	 * Paging cursor: each parsed comment overwrites it, so after a batch it holds the last
	 * comment's index, which onLoadMore sends as the next request's index.
	 */
	private String index;
	private FragmentTransaction ft;
	/**
	 * Static, so these refer to the input views of the most recently initialised instance.
	 */
	public static RelativeLayout pinglunedtlinear;
	public static EditText pingluedit;
	private Button pingluncom;
	/**
	 * Recipient of the next comment, sent as puid. It starts as the dynamic's author, changes when
	 * a comment is tapped, and keeps that value until another comment is tapped.
	 */
	private String replyid;
	/**
	 * Cache name base: the current user id plus a fixed suffix, with the dynamic id appended at
	 * each use, so each user and dynamic get their own file. It is computed when the activity
	 * object is created.
	 */
	private String FILENAME_STRING_SHUOSHUO = MyMsg.getInstance().getId()
			+ "111pinglunlist22";
	private final int GETPINGLUNLIST = 1;

	private List<DynamicEntity> dynamics = new ArrayList<DynamicEntity>();
	private boolean isshuoshuo = true;
	private String shuoshuo = "";

	InputMethodManager imm = null;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case GETPINGLUNLIST:
				// Both spinners are stopped before the reply is checked, so the list leaves its
				// loading state whatever the reply holds, null included.
				xListView.stopRefresh();
				xListView.stopLoadMore();
				xListView.setRefreshTime(lastRefrashTime);

				if (msg.obj != null) {
					String c = "";
					String m = "";
					String result = msg.obj.toString();

					// Reply envelope: 'c' is the status code and 'm' the message. Both stay empty
					// strings when absent, which falls through to the toast branch with an empty
					// text.
					try {
						JSONObject json = new JSONObject(result);
						if (HttpUtil.getReturnValue(json.toString(),
								new String[] { "c" }) != null) {
							c = json.getString("c");
						}
						if (HttpUtil.getReturnValue(json.toString(),
								new String[] { "m" }) != null) {
							m = json.getString("m");
						}
						if (c.equals("1")) {
							// Only a successful reply ("c" equal to "1") overwrites the offline
							// cache of this dynamic's comments, which readFile reads when there is
							// no network.
							FileUtil.saveFile(result, FILENAME_STRING_SHUOSHUO + did,
									PingLunListActivity.this);
							// Clearing happens only after a successful reply, so a failed refresh
							// keeps the old list on screen.
							if (isRefresh) {
								pingluns.clear();
							}

							if (HttpUtil.getReturnValue(json.toString(),
									new String[] { "datas" }) != null) {

								JSONArray datas = json.getJSONArray("datas");
								// An empty page returns early: after a refresh it shows the
								// now-cleared list, and after load-more the list is unchanged.
								if (datas.length() == 0) {
									adapter.notifyDataSetChanged();

									return;
								}
								// Each entry becomes one PingLunEntity. Keys reported absent stay
								// unset, and every 'index' present advances the paging cursor.
								for (int i = 0; i < datas.length(); i++) {
									JSONObject object = datas.optJSONObject(i);
									pinglun = new PingLunEntity();
									if (HttpUtil.getReturnValue(
											object.toString(),
											new String[] { "index" }) != null) {
										index = object.getString("index");
										pinglun.setIndex(index);
										Log.e("app", "index" + index);

									}
									if (HttpUtil.getReturnValue(
											object.toString(),
											new String[] { "uid" }) != null) {
										String uid = object.getString("uid");
										pinglun.setSuid(uid);

									}
									if (HttpUtil.getReturnValue(
											object.toString(),
											new String[] { "uname" }) != null) {
										String uname = object
												.getString("uname");
										pinglun.setSuname(uname);

									}
									if (HttpUtil.getReturnValue(
											object.toString(),
											new String[] { "uheader" }) != null) {
										String uheader = object
												.getString("uheader");
										pinglun.setSuheader(uheader);

									}
									if (HttpUtil.getReturnValue(
											object.toString(),
											new String[] { "puid" }) != null) {
										String puid = object.getString("puid");
										pinglun.setPuid(puid);

									}

									if (HttpUtil.getReturnValue(
											object.toString(),
											new String[] { "puname" }) != null) {
										String pname = object
												.getString("puname");
										pinglun.setPname(pname);

									}
									if (HttpUtil.getReturnValue(
											object.toString(),
											new String[] { "puheader" }) != null) {
										String pheader = object
												.getString("puheader");
										pinglun.setPheader(pheader);

									}
									if (HttpUtil.getReturnValue(
											object.toString(),
											new String[] { "content" }) != null) {
										String content = object
												.getString("content");
										pinglun.setContent(content);

									}
									if (HttpUtil.getReturnValue(
											object.toString(),
											new String[] { "time" }) != null) {
										String time = object.getString("time");
										pinglun.setTime(time);

									}
									pingluns.add(pinglun);
								}
								adapter.notifyDataSetChanged();
							}
							break;

						} else if (c.equals("1002")) {
							// Code '1002' ends handling without any message; every other code that
							// is not '1' shows the server message 'm' as a toast.
							return;
						} else {
							Toast.makeText(PingLunListActivity.this, m,
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;

			case 2:
				if (msg.obj != null) {
					String c = "";
					String m = "";
					String result = msg.obj.toString();
					try {
						JSONObject json = new JSONObject(result);
						if (HttpUtil.getReturnValue(json.toString(),
								new String[] { "c" }) != null) {
							c = json.getString("c");
						}
						if (HttpUtil.getReturnValue(json.toString(),
								new String[] { "m" }) != null) {
							m = json.getString("m");
						}
						if (c.equals("1")) {

							// A successful post clears the input, switches to refresh mode and
							// reloads from index '0' so the new comment comes back in a freshly
							// fetched first page, then hides the keyboard.
							pingluedit.setText("");
							isRefresh = true;
							new GetListThread("0", did).start();
							InputMethodManager imm = (InputMethodManager) PingLunListActivity.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(pingluedit
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

						} else if (c.equals("1002")) {
							return;
						} else {
							Toast.makeText(PingLunListActivity.this, m,
									Toast.LENGTH_SHORT).show();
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinglunlist);
		// The intent must carry a DynamicEntity under 'dynamic'; its id selects the comments to
		// fetch and the cache file.
		dynamic = (DynamicEntity) this.getIntent().getExtras().get("dynamic");
		did = dynamic.getId();
		Log.e("app", did);
		init();
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void init() {
		// Sets the refresh label's time before the first load, since the first reply writes
		// lastRefrashTime into the list header.
		updateTime();

		xListView = (XListView) findViewById(R.id.pinglun_list);
		adapter = new PingLunListAdapter(this, pingluns, dynamic);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setOnItemClickListener(this);
		readFile();

		FrameLayout back = (FrameLayout) findViewById(R.id.pinglun_back_layout);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// 评论栏
		pinglunedtlinear = (RelativeLayout) this
				.findViewById(R.id.pinglunedt_linear);
		pingluedit = (EditText) this.findViewById(R.id.pinglu_edit);
		pingluncom = (Button) this.findViewById(R.id.pinglu_com);

		replyid = dynamic.getSuid();
		pingluncom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = pingluedit.getText().toString();
				// Only a completely empty string is rejected; whitespace-only text is still
				// posted.
				if (content.equals("")) {
					Toast.makeText(PingLunListActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
					return;
				} else {
					new PingLun(did, content, replyid).start();
				}
			}
		});
	}

	private void updateTime() {
		lastRefrashTime = DateUtil.getDate();

	}

	private void readFile() {
		// Online, the list comes from the server and the reply refreshes the cache; offline, the
		// last cached reply for this user and dynamic is shown instead.
		if (FileUtil.isNetworkConnected(MainActivity.context)) {
			new GetListThread("0", did).start();
		} else {
			String data = FileUtil.readFile(FILENAME_STRING_SHUOSHUO + did, this);
			if (data != null) {
				try {
					JSONObject json = new JSONObject(data);
					if (HttpUtil.getReturnValue(json.toString(),
							new String[] { "datas" }) != null) {

						JSONArray datas = json.getJSONArray("datas");
						if (datas.length() == 0) {
							adapter.notifyDataSetChanged();

							return;
						}
						// The offline parse reads only index, uid, uheader, content and time, so
						// the name and reply fields stay unset on cached entries.
						for (int i = 0; i < datas.length(); i++) {
							JSONObject object = datas.optJSONObject(i);
							pinglun = new PingLunEntity();
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "index" }) != null) {
								index = object.getString("index");
								pinglun.setIndex(index);

							}
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "uid" }) != null) {
								String uid = object.getString("uid");
								pinglun.setSuid(uid);

							}
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "uheader" }) != null) {
								String uheader = object.getString("uheader");
								pinglun.setSuheader(uheader);

							}

							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "content" }) != null) {
								String content = object.getString("content");
								pinglun.setContent(content);

							}
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "time" }) != null) {
								String time = object.getString("time");
								pinglun.setTime(time);

							}

							pingluns.add(pinglun);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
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

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRefresh() { // 下拉刷新
		// Pull-to-refresh restamps the label time and refetches from index '0', with isRefresh
		// making the reply replace the list.
		isRefresh = true;
		updateTime();
		new GetListThread("0", did).start();

	}

	@Override
	public void onLoadMore() { // 上拉加载
		isRefresh = false;
		// Sends the current cursor with isRefresh false, so results are appended. For example, if
		// the last parsed comment had index '57', the request carries '57' as its index.
		new GetListThread(index, did).start();

	}

	class GetListThread extends Thread {
		/**
		 * These shadow the activity's own fields, so each thread keeps the values it was started
		 * with even if the cursor moves meanwhile.
		 */
		private String index;
		private String did;

		public GetListThread(String index, String did) {
			this.index = index;
			this.did = did;
		}

		public void run() {
			JSONObject json = new JSONObject();
			try {
				json.put("k", MyMsg.getInstance().getKey());
				json.put("u", MyMsg.getInstance().getId());
				json.put("dyid", did);
				// The request also carries order '1' and count '10', so each reply holds at most
				// the number of comments asked for by that count.
				json.put("index", index);
				json.put("order", "1");
				json.put("count", "10");
				String result = HttpUtil.execute("https://data.app.example/api/v2_dynamic_commentlist",
						json.toString(), null, 0, 0);
				Log.e("app", "评论列表：" + result);
				// handler was created on the main thread along with the activity, so parsing and
				// list updates run there rather than on this thread; a null result is posted as
				// well.
				handler.sendMessage(handler.obtainMessage(GETPINGLUNLIST, result));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The first two list positions come before the comments, so position 2 maps to pingluns
		// index 0. Taps on positions 0 and 1 do nothing.
		if (position >= 2) {
			pingluedit.setFocusable(true);
			pingluedit.setFocusableInTouchMode(true);
			pingluedit.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) pingluedit
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(pingluedit, 0);

			// The tapped comment's author becomes replyid, so the next send is a reply to that
			// person.
			replyid = pingluns.get(position - 2).getSuid();
		}

	}

	class PingLun extends Thread {
		private String id;
		private String content;
		private String puid;

		public PingLun(String id, String content, String puid) {
			this.id = id;
			this.content = content;
			this.puid = puid;
		}

		/**
		 * Posts the comment for dynamic id with puid as the person replied to; the reply reaches
		 * handler as what 2, where success triggers a full reload.
		 */
		public void run() {
			JSONObject json = new JSONObject();
			try {
				json.put("k", MyMsg.getInstance().getKey());
				json.put("u", MyMsg.getInstance().getId());
				json.put("dyid", id);
				json.put("puid", puid);
				json.put("content", content);

				String result = HttpUtil.execute("https://data.app.example/api/v2_comment_dynamic",
						json.toString(), null, 0, 0);
				Log.e("app", "评论" + result);
				handler.sendMessage(handler.obtainMessage(2, result));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
