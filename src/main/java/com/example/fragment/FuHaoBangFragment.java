/*
 * Shows a paged ranking of users in a pull-to-refresh list, fed by an HTTPS request or, when
 * offline, by a cached copy of an earlier response. Requests run on a GetListThread, which posts
 * the raw reply to the Handler h. The handler runs on the main thread, stops the list's animations
 * and parses entries into the shared users list that the adapter draws. The field index holds the
 * paging cursor: every parsed entry overwrites it, so onLoadMore continues after the last entry
 * shown. A reply code of "1002" shows a login prompt instead.
 */
package com.example.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.adapter.FuHaoListAdapter;
import com.example.util.CustomDialog;
import com.example.util.XListView;
import com.example.xinglu.LoginActivity;
import com.example.xinglu.MainActivity;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.DateUtil;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.HttpUtil;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuHaoBangFragment extends Fragment implements XListView.IXListViewListener { // 富豪排行榜

	private XListView xl;
	private FuHaoListAdapter adapter;
	// 当前刷新时间
	private String lastRefrashTime = "";
	private View v;
	/**
	 * Message code that GetListThread posts and that the handler's switch matches; any other code
	 * is ignored apart from stopping the list animations.
	 */
	public static final int GETRANKDINGLIST = 0x6c;
	private User user;
	/**
	 * Paging cursor taken from the "index" of the last parsed entry, from the network or the
	 * cache. It is null until an entry with an index has been parsed.
	 */
	private String index;
	private String FILENAME_STRING = "FuHaoBang";
	/**
	 * One-shot flag shared by the cache read in initOffData and the cache write in the handler.
	 * Whichever runs first clears it, so after an offline read no reply is saved. After a save, an
	 * offline call finds fuhao still empty, and its parse fails into the empty catch.
	 */
	private boolean isfuhao = true;
	private String fuhao = "";
	/**
	 * Owned by the adapter as its data source; only main-thread code (onCreateView, initOffData,
	 * the handler) changes it.
	 */
	private List<User> users = new ArrayList<User>();
	/**
	 * True for pull-to-refresh, so the handler replaces the list. False for load-more and the
	 * first load, so the page is appended.
	 */
	private boolean isRefresh = false;
	public static boolean isMyXiangce = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment and this list can outlive its view. Without clearing, a recreated view
		// would show the old entries followed by the first page again.
		if (users.size() > 0) {
			users.clear();
		}
		v = inflater.inflate(R.layout.fragment_renqibang, null);
		init();
		return v;
	}

	protected void init() {
		// Sets the time before any request, so the handler has a value to show when it stops the
		// refresh.
		updateTime();
		adapter = new FuHaoListAdapter(getActivity(), users, "fuhaobang");
		xl = (XListView) v.findViewById(R.id.renqi_list);
		xl.setAdapter(adapter);
		xl.setXListViewListener(this);
		// Turns on the load-more footer; without it onLoadMore is never called and only the first
		// page can be seen.
		xl.setPullLoadEnable(true);
		initOffData();
	}

	// 将当前刷新时间转化为字符串
	private void updateTime() {
		lastRefrashTime = DateUtil.getDate();
	}

	// 有网络时请求第一页，否则读取缓存的榜单
	private void initOffData() {
		if (FileUtil.isNetworkConnected(MainActivity.context)) {
			// Index "0" asks for the first page, the same request that onRefresh sends.
			new GetListThread("0").start();
		} else {
			// The cache file is read at most once; later offline calls reuse fuhao. A null result
			// leaves the list empty.
			if (isfuhao) {
				fuhao = FileUtil.readFile(FILENAME_STRING,
						MainActivity.context);
				isfuhao = false;
			}
			if (fuhao != null) {
				try {
					JSONObject jsonObject = new JSONObject(fuhao);
					JSONArray jsonArray = jsonObject.getJSONArray("datas");
					Log.e("dev", jsonArray.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						// A new User for each entry, because each one is added to users by
						// reference.
						user = new User();
						JSONObject userObject = jsonArray.optJSONObject(i);
						if (HttpUtil.getReturnValue(userObject.toString(),
								new String[] { "index" }) != null) {
							// Keeps the cursor going from cached data, so load-more after an
							// offline start continues after the last cached entry.
							index = userObject.getString("index");
						}
						if (HttpUtil.getReturnValue(userObject.toString(),
								new String[] { "id" }) != null) {
							userObject.getString("id");
						}
						if (HttpUtil.getReturnValue(userObject.toString(),
								new String[] { "uid" }) != null) {
							String uid = userObject.getString("uid");
							user.setUid(uid);
						}
						if (HttpUtil.getReturnValue(userObject.toString(),
								new String[] { "header" }) != null) {
							String photo = userObject.getString("header");
							user.setMphoto(photo);
						}
						if (HttpUtil.getReturnValue(userObject.toString(),
								new String[] { "slevel" }) != null) {
							String slevel = userObject.getString("slevel");
							user.setSlevel(slevel);
						}
						if (HttpUtil.getReturnValue(userObject.toString(),
								new String[] { "name" }) != null) {
							String name = userObject.getString("name");
							user.setName(name);
						}
						if (HttpUtil.getReturnValue(userObject.toString(),
								new String[] { "ulevel" }) != null) {
							user.setUlevel(userObject.getString("ulevel"));
						}
						if (HttpUtil.getReturnValue(userObject.toString(),
								new String[] { "vip" }) != null) {
							user.setVip(userObject.getInt("vip"));
						}
						if (HttpUtil.getReturnValue(userObject.toString(),
								new String[] { "money" }) != null) {
							user.setMoney(userObject.getString("money"));
						}
						if (HttpUtil.getReturnValue(userObject.toString(),
								new String[] { "meili" }) != null) {
							String meili = userObject.getString("meili");
							user.setMeili(meili);
						}
						if (HttpUtil.getReturnValue(userObject.toString(),
								new String[] { "grole" }) != null) {
							String grole = userObject.getString("grole");
							user.setGrole(grole);
						}
						users.add(user);
					}
					// The adapter is notified once, after all entries are added. A parse error
					// partway through skips this call and leaves the earlier entries in users.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Set before the thread starts so the handler clears the list on the reply, even if an
		// earlier load-more reply is still pending.
		isRefresh = true;
		updateTime();
		new GetListThread("0").start();
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		// Sends the cursor of the last entry shown; for example, if that entry had index "10",
		// this request asks the server with index "10".
		new GetListThread(index).start();

	}

	class GetListThread extends Thread {
		/**
		 * Each thread keeps its own cursor from when it was built, so later changes to the outer
		 * field do not change a request already running.
		 */
		private String index;

		public GetListThread(String index) {
			this.index = index;
		}

		@Override
		public void run() {
			// 富豪榜
			JSONObject jsonObject = new JSONObject();
			try {
				// Key and user id come from the MyMsg singleton. type "fhb" picks this ranking,
				// and count "10" asks for ten entries per page.
				jsonObject.put("k", MyMsg.getInstance().getKey());
				jsonObject.put("u", MyMsg.getInstance().getId());
				jsonObject.put("type", "fhb");
				jsonObject.put("index", index);
				jsonObject.put("order", "1");
				jsonObject.put("count", "10");
				// A blocking call, which is why it runs on this worker thread and not on the main
				// thread.
				String poststring = HttpUtil.execute(
						"https://data.app.example/xl/v2_topassuserlist02",
						jsonObject.toString(), null, 0, 0);

				Log.e("dev", "富豪榜" + poststring);
				// The reply is posted even when null; the handler treats null as no network.
				h.sendMessage(h.obtainMessage(GETRANKDINGLIST, poststring));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * Built when the fragment is created on the main thread, so handleMessage runs there and may
	 * touch views and users.
	 */
	Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Replies that arrive after the fragment is detached are dropped, since the toast, the
			// dialog and the intent below all need an activity.
			if (getActivity() == null) {
				return;
			}
			// Both animations are stopped because the message does not say whether a refresh or a
			// load-more sent it.
			xl.stopRefresh();
			xl.stopLoadMore();
			xl.setRefreshTime(lastRefrashTime);
			switch (msg.what) {
			case GETRANKDINGLIST:// 富豪榜
				// Defaults to "" so a reply without "c" matches neither branch and changes nothing
				// but the animations.
				String c = "";
				if (msg.obj != null) {
					String data = msg.obj.toString();
					try {
						JSONObject jsonObject = new JSONObject(data);
						if (HttpUtil.getReturnValue(jsonObject.toString(),
								new String[] { "c" }) != null) {
							c = jsonObject.getString("c");
						}
						if (HttpUtil.getReturnValue(jsonObject.toString(),
								new String[] { "m" }) != null) {
							jsonObject.getString("m");
						}

						if (c.equals("1")) {
							// Only the first successful raw reply in this fragment instance is
							// stored as the offline cache.
							if (isfuhao) {
								FileUtil.saveFile(data, FILENAME_STRING,
										MainActivity.context);
								isfuhao = false;
							}
							// For a refresh the old entries go before the new page is parsed; for
							// load-more they stay and the page is appended.
							if (isRefresh && users != null) {
								users.clear();
							}
							if (HttpUtil.getReturnValue(jsonObject.toString(),
									new String[] { "datas" }) != null) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("datas");// 获取数据
								for (int i = 0; i < jsonArray.length(); i++) { // 遍历
									user = new User();// 创建User对象
									JSONObject userObject = jsonArray
											.optJSONObject(i); // 遍历jsonArray
									if (HttpUtil
											.getReturnValue(
													userObject.toString(),
													new String[] { "index" }) != null) {
										// Each entry overwrites the cursor, so after the loop it
										// holds the last entry's index for the next onLoadMore.
										index = userObject.getString("index");
									}
									if (HttpUtil
											.getReturnValue(
													userObject.toString(),
													new String[] { "id" }) != null) {
										userObject.getString("id");
									}
									if (HttpUtil
											.getReturnValue(
													userObject.toString(),
													new String[] { "uid" }) != null) {
										String uid = userObject
												.getString("uid");
										user.setUid(uid);
									}
									if (HttpUtil
											.getReturnValue(
													userObject.toString(),
													new String[] { "header" }) != null) {
										String photo = userObject
												.getString("header");
										user.setMphoto(photo);
									}
									if (HttpUtil
											.getReturnValue(
													userObject.toString(),
													new String[] { "name" }) != null) {
										String name = userObject
												.getString("name");
										user.setName(name);
									}
									if (HttpUtil
											.getReturnValue(
													userObject.toString(),
													new String[] { "ulevel" }) != null) {
										String ulevel = userObject
												.getString("ulevel");
										user.setUlevel(ulevel);
									}
									if (HttpUtil
											.getReturnValue(
													userObject.toString(),
													new String[] { "meili" }) != null) {
										String meili = userObject
												.getString("meili");
										user.setMeili(meili);
									}
									if (HttpUtil
											.getReturnValue(
													userObject.toString(),
													new String[] { "vip" }) != null) {
										Integer vip = userObject.getInt("vip");
										user.setVip(vip);
									}
									if (HttpUtil
											.getReturnValue(
													userObject.toString(),
													new String[] { "money" }) != null) {
										String money = userObject
												.getString("money");
										user.setMoney(money);
									}
									if (HttpUtil
											.getReturnValue(
													userObject.toString(),
													new String[] { "grole" }) != null) {
										String grole = userObject
												.getString("grole");
										user.setGrole(grole);
									}
									users.add(user);
								}
								// Called only when the reply has "datas". A "1" reply without it
								// leaves the list, cleared or not, with no notify.
								adapter.notifyDataSetChanged();
							}
						} else if (c.equals("1002")) {
							// Code "1002" means the user is not logged in; the list is left
							// unchanged and a dialog offers to open the login screen.
							new CustomDialog.Builder(
									getActivity())
									.setTitle("系统提示")
									.setMessage("您还未登录，请登录")
									.setPositiveButton("登录",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent();
													intent.setClass(
															getActivity(),
															LoginActivity.class);
													startActivity(intent);
												}
											})
									.setNegativeButton("取消", null).create()
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null reply from HttpUtil.execute is reported as no network connection.
					Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
		};
	};
}
