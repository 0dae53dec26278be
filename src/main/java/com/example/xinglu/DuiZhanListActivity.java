/*
 * Shows a pull-to-refresh list of battle records for the signed-in user, backed by an offline
 * cache file. On start it fetches page "0" with MyThread when a network is present; otherwise it
 * rebuilds the list from the cached file. MyThread posts on a worker thread and hands the reply to
 * handler. On the main thread, handler stops the list indicators, caches a successful reply and
 * parses each datas entry into a User. It appends each User to users and notifies the adapter.
 * users is shared with the adapter and is changed only on the main thread, and tapping a row opens
 * GameShouYeAct with that User.
 */
package com.example.xinglu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.example.adapter.DuiZhanListAdapter;
import com.example.util.XListView;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.User;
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

public class DuiZhanListActivity extends FragmentActivity implements
		View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Read from the launching intent's uid extra; the parsing code uses its own local uid
	 * variables instead.
	 */
	private String uid;
	private FragmentTransaction ft;
	private XListView xListView;
	private DuiZhanListAdapter adapter;
	private User user;
	/**
	 * Set by onRefresh and cleared by onLoadMore. On a successful reply, the handler empties users
	 * first only while this is true, so the first load and load-more replies append.
	 */
	private boolean isRefresh = false;
	private List<User> users = new ArrayList<User>();
	/**
	 * Holds the index of the last entry parsed, from the cache or a reply. onLoadMore sends it as
	 * the paging cursor, and it stays null until some entry carries an index.
	 */
	private String index;
	private String lastRefrashTime = "";
	/**
	 * Cache file name, fixed at construction from the user id. For id "42" it is
	 * "42111playlist22", so each account reads and writes its own cache.
	 */
	private String FILENAME_STRING =MyMsg.getInstance().getId()+"111playlist22";
	public static final int MSG_GET_LIST = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duizhanlist);
		uid=getIntent().getStringExtra("uid");
		init();
	}
	
	private void init() {
		updateTime();
		xListView = (XListView) this.findViewById(R.id.duizhan_list);
		adapter = new DuiZhanListAdapter(this, users);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);
		
		// Online, page "0" is requested. Offline, the cached reply is parsed once instead, and no
		// request is made until the user pulls to refresh.
		if (FileUtil.isNetworkConnected(this)) {
			new MyThread("0").start();
		} else {
			readFile();
		}
		FrameLayout back = (FrameLayout) findViewById(R.id.duizhan_back_layout);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void updateTime() {
		lastRefrashTime = DateUtil.getDate();
	}
	/**
	 * Parses the cached reply the same way the handler parses a live one, appending to users
	 * without clearing. It runs only from init, when the list is still empty, and does nothing
	 * when the file read returns null.
	 */
	private void readFile() {
		String dataString = FileUtil.readFile(FILENAME_STRING, this);
		try {
			if (dataString != null) {// 不等于null时读文件
				JSONObject object = new JSONObject(dataString);
				if (HttpUtil.getReturnValue(object.toString(),
						new String[] { "datas" }) != null) {
					JSONArray array = object.getJSONArray("datas");
					// An empty datas array only refreshes the adapter and stops.
					if (array.length() == 0) {
						adapter.notifyDataSetChanged();
						return;
					}
					// 遍历数组重新将数据放到list中
					for (int i = 0; i < array.length(); i++) {
						JSONObject object2 = array.optJSONObject(i);
						user = new User();
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "index" }) != null) {
							index = object2.getString("index");
							user.setIndex(index);
							Log.e("yan", "index" + index);
						}
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "uid" }) != null) {
							String uid = object2.getString("uid");
							user.setUid(uid);

						}
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "header" }) != null) {
							String header = object2.getString("header");
							user.setHeader(header);
						}
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "intimacy" }) != null) {
							String intimacy = object2.getString("intimacy");
							user.setIntimacy(intimacy);
						}
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "prob" }) != null) {
							String prob = object2.getString("prob");
							user.setProb(prob);
						}
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "glevel" }) != null) {
							String glevel = object2.getString("glevel");
							user.setGlevel(glevel);
						}
						// glist is read with getJSONArray, so an entry without it throws and
						// parsing ends at that entry. Users added before it stay in the list.
						JSONArray glist = object2.getJSONArray("glist");
						// Every glist element writes the same User fields, so with several
						// elements the last one's gfile, gid, gname and pphoto are the values
						// kept.
						for (int j = 0; j < glist.length(); j++) {
							Log.e("yan", "glist" + glist.toString());
							JSONObject object3 = glist.optJSONObject(j);
							if (HttpUtil.getReturnValue(object3.toString(),
									new String[] { "gfile" }) != null) {
								String gfile = object3.getString("gfile");
								Log.e("yan", "gfile" + gfile);
								user.setGfile(gfile);
							}
							if (HttpUtil.getReturnValue(object3.toString(),
									new String[] { "gid" }) != null) {
								String gid = object3.getString("gid");
								user.setGid(gid);
							}
							if (HttpUtil.getReturnValue(object3.toString(),
									new String[] { "gname" }) != null) {
								String name = object3.getString("gname");
								user.setName(name);
							}
							if (HttpUtil.getReturnValue(object3.toString(),
									new String[] { "pphoto" }) != null) {
								String pphoto = object3.getString("pphoto");
								user.setPphoto(pphoto);
							}

						}
						users.add(user);
					}
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		updateTime();
		new MyThread("0").start();

	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		// Sends the index of the last parsed entry, for example "57", as the cursor. isRefresh is
		// cleared so the reply is appended to the current list.
		new MyThread(index).start();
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

	/**
	 * Worker that posts one page request with order "1" and a page size of 30. Its own index field
	 * shadows the activity's, so the cursor is fixed when the thread is created.
	 */
	class MyThread extends Thread {
		private String count = "30";
		private String index;

		public MyThread(String index) {
			this.index = index;
		}

		public void run() {
			super.run();
			JSONObject object = new JSONObject();
			try {
				object.put("k", MyMsg.getInstance().getKey());
				object.put("u", MyMsg.getInstance().getId());
				object.put("order", "1");
				object.put("count", count);
				object.put("index", index);
				String result = HttpUtil.execute("https://data.service.example/xl/v2_get_assuser_latest_battle_list",
						object.toString(), null, 0, 0);
				// The reply, possibly null, is sent as MSG_GET_LIST so parsing and list changes
				// run on the main thread where handler was created.
				handler.sendMessage(handler.obtainMessage(
						MSG_GET_LIST, result));
				Log.e("yan", "myplaylist" + result);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_LIST:
				// Both indicators are stopped and the time label is set before any check, so they
				// stop whatever the reply holds, including null.
				xListView.stopRefresh();
				xListView.stopLoadMore();

				xListView.setRefreshTime(lastRefrashTime);
				if (msg.obj != null) {
					String dataString = msg.obj.toString();
					// 解析
					String cString = "";
					String mString = "";
					try {
						JSONObject object = new JSONObject(dataString);

						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "c" }) != null) {
							cString = object.getString("c");
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "m" }) != null) {
							mString = object.getString("m");
						}
						if (cString.equals("1")) {
							// The raw reply is written to the cache before parsing, so a later
							// offline start rebuilds the list from the last successful reply.
							FileUtil.saveFile(dataString,
									FILENAME_STRING,
									DuiZhanListActivity.this);// 保存文件
							// 如果是刷新就清空再添加
							if (isRefresh && users != null) {
								users.clear();
							}

							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "datas" }) != null) {
								JSONArray array = object.getJSONArray("datas");
								if (array.length() == 0) {
									adapter.notifyDataSetChanged();
									// Returning here skips the break. An empty page after a
									// refresh leaves the list cleared and shown as empty.
									return;
								}
								// 遍历数组重新将数据放到list中
								for (int i = 0; i < array.length(); i++) {
									JSONObject object2 = array.optJSONObject(i);
									user = new User();
									if (HttpUtil.getReturnValue(
											object2.toString(),
											new String[] { "index" }) != null) {
										index = object2.getString("index");
										user.setIndex(index);
										Log.e("yan", "index" + index);
									}
									if (HttpUtil.getReturnValue(
											object2.toString(),
											new String[] { "uid" }) != null) {
										String uid = object2.getString("uid");
										user.setUid(uid);

									}
									if (HttpUtil.getReturnValue(
											object2.toString(),
											new String[] { "header" }) != null) {
										String header = object2
												.getString("header");
										user.setHeader(header);
									}
									if (HttpUtil.getReturnValue(
											object2.toString(),
											new String[] { "intimacy" }) != null) {
										String intimacy = object2
												.getString("intimacy");
										user.setIntimacy(intimacy);
									}
									if (HttpUtil.getReturnValue(
											object2.toString(),
											new String[] { "prob" }) != null) {
										String prob = object2.getString("prob");
										user.setProb(prob);
									}
									if (HttpUtil.getReturnValue(
											object2.toString(),
											new String[] { "glevel" }) != null) {
										String glevel = object2
												.getString("glevel");
										user.setGlevel(glevel);
									}
									JSONArray glist = object2
											.getJSONArray("glist");
									for (int j = 0; j < glist.length(); j++) {
										Log.e("yan", "glist" + glist.toString());
										JSONObject object3 = glist
												.optJSONObject(j);
										if (HttpUtil.getReturnValue(
												object3.toString(),
												new String[] { "gfile" }) != null) {
											String gfile = object3
													.getString("gfile");
											Log.e("yan", "gfile" + gfile);
											user.setGfile(gfile);
										}
										if (HttpUtil.getReturnValue(
												object3.toString(),
												new String[] { "gid" }) != null) {
											String gid = object3
													.getString("gid");
											user.setGid(gid);
										}
										if (HttpUtil.getReturnValue(
												object3.toString(),
												new String[] { "gname" }) != null) {
											String name = object3
													.getString("gname");
											user.setName(name);
										}
										if (HttpUtil.getReturnValue(
												object3.toString(),
												new String[] { "pphoto" }) != null) {
											String pphoto = object3
													.getString("pphoto");
											user.setPphoto(pphoto);
										}

									}
									users.add(user);
								}
								adapter.notifyDataSetChanged();
							}
						} else {
							// Failure codes toast m, except "1002", which shows nothing. A reply
							// with no c also lands here and toasts an empty m.
							if (!cString.equals("1002")) {
								Toast.makeText(DuiZhanListActivity.this, mString, Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;

			}
		};
	};

	/**
	 * Does nothing; the back area uses its own listener.
	 */
	@Override
	public void onClick(View arg0) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The tapped position is reduced by one before indexing users, so position 1 opens
		// users.get(0). The User goes to GameShouYeAct as a Serializable extra under "user".
		User user = users.get(position-1);
		bundle.putSerializable("user", user);
		Log.e("yan", "原来的"+user);
		Intent intent = new Intent(DuiZhanListActivity.this, GameShouYeAct.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
