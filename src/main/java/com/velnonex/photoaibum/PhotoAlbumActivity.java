/*
 * Shows one user's photo albums in a pull-to-refresh XListView, fetching pages of three from a
 * remote endpoint and caching the raw response for offline use. GetListThread performs the network
 * fetch and posts the response string to the Handler h, which parses it on the UI thread into
 * PhotoAibum entries in aibumList, the list shared with MyAibumAdapter. Without a network,
 * readFile rebuilds entries from the cache instead. isRefresh decides whether the next page
 * replaces or extends the list; index is the paging cursor for load-more.
 */
package com.velnonex.photoaibum;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.MyAibumAdapter;
import com.example.util.XListView;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.HttpUtil;
import com.velnonex.mengmengda.R;
import com.velnonex.photoaibum.entities.PhotoAibum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoAlbumActivity extends Activity implements
		XListView.IXListViewListener {

	private XListView workslist;
	private GridView aibumGV;
	/**
	 * Shared with MyAibumAdapter by reference; it is changed only on the UI thread, by the handler
	 * and readFile, each followed by notifyDataSetChanged.
	 */
	private List<PhotoAibum> aibumList = new ArrayList<PhotoAibum>();

	private MyAibumAdapter adapter;

	private PhotoAibum photoalbum;

	/**
	 * The cache file name is per logged-in user: the MyMsg id with fixed text around it. It is
	 * computed when the activity object is constructed.
	 */
	private String FILENAME_STRING = MyMsg.getInstance().getId()
			+ "111photoalbum" + "22";
	/**
	 * Paging cursor: the "index" of the last parsed album that had one; onLoadMore sends it as the
	 * index of the next request.
	 */
	private String index;
	private int deletposition;

	private String name = "";
	private String header = "";
	private String sign = "";
	private String uid = "";// 用户的ID
	private String bg = "";// 用户的背景

	/**
	 * When true, the next successful response clears aibumList before adding to it; when false,
	 * entries are appended.
	 */
	private boolean isRefresh = false;// 判断是否为刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_works_list);

		Log.e("PhotoAlbum", "))))");

		// getStringExtra yields null for a missing extra, and these values are passed as they are
		// to the adapter and to the request body.
		name = getIntent().getStringExtra("name");
		uid = getIntent().getStringExtra("uid");
		header = getIntent().getStringExtra("header");
		sign = getIntent().getStringExtra("sign");
		bg = getIntent().getStringExtra("bg");
		Log.e("PhotoAlbum", uid + name + header + sign + bg);
		workslist = (XListView) findViewById(R.id.works_list);
		TextView photoalbumname = (TextView) findViewById(R.id.photoalbum_name);
		photoalbumname.setText(name);

		adapter = new MyAibumAdapter(aibumList, this, uid, header, name, sign,
				bg);
		workslist.setAdapter(adapter);
		workslist.setPullLoadEnable(true);
		workslist.setXListViewListener(this);

		FrameLayout back = (FrameLayout) findViewById(R.id.workslist_back_layout);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// 判断网络状况
		if (FileUtil.isNetworkConnected(this)) {
			// The first load uses index "0" with isRefresh false; the list is still empty, so
			// appending has the same effect as replacing.
			new GetListThread("0").start();
		} else {
			readFile();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another screen signals a new album by storing "add"="1" in the "addalbum" preferences.
		// That reloads from the first page, and the flag is then reset to "0" so one signal causes
		// one reload.
		SharedPreferences sp = getSharedPreferences("addalbum", 0);
		String add = sp.getString("add", "");
		if (add.equals("1")) {// 表示获取到值了
			if (FileUtil.isNetworkConnected(this)) {
				isRefresh = true;
				new GetListThread("0").start();
			} else {
				readFile();
			}
		}

		SharedPreferences spp = getSharedPreferences("addalbum", 0);
		SharedPreferences.Editor edit = spp.edit();
		edit.putString("add", "0");
		edit.commit();

	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread. GetListThread posts what=1
	 * with the raw response text, or null.
	 */
	Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Both loading indicators stop first, so the list leaves its loading state
				// whatever the outcome.
				workslist.stopRefresh();
				workslist.stopLoadMore();
				String info = "";
				String cString = "";
				String mString = "";

				// msg.obj is null when HttpUtil.execute returned null, which is reported as a
				// network error.
				if (msg.obj != null) {

					info = msg.obj.toString();

					try {

						JSONObject j = new JSONObject(info);
						// A key is read only when HttpUtil.getReturnValue gives a non-null value
						// for it; otherwise cString and mString keep their empty defaults.
						if (HttpUtil.getReturnValue(j.toString(),
								new String[] { "c" }) != null) {
							cString = j.getString("c");
						}

						if (HttpUtil.getReturnValue(j.toString(),
								new String[] { "m" }) != null) {
							mString = j.getString("m");
						}
						// A refresh (or a reload from the first page) replaces the list; load-more
						// appends to it.
						if (cString.equals("1")) {
							if (isRefresh) {
								if (aibumList != null) {
									aibumList.clear();
								}
							}

							// Only a response with c equal to "1" is passed to saveFile, so the
							// cache is written only from successful responses.
							FileUtil.saveFile(info, FILENAME_STRING,
									PhotoAlbumActivity.this);
							if (HttpUtil.getReturnValue(j.toString(),
									new String[] { "datas" }) != null) {
								JSONArray array = j.getJSONArray("datas");
								// An empty page still notifies the adapter, which matters right
								// after a refresh has cleared the list.
								if (array.length() == 0) {
									adapter.notifyDataSetChanged();
								} else {
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.optJSONObject(i);

										// Each element gets a new PhotoAibum, and fields absent
										// from the element stay unset.
										photoalbum = new PhotoAibum();
										if (HttpUtil.getReturnValue(
												obj.toString(),
												new String[] { "index" }) != null) {
											index = obj.getString("index");
											photoalbum.setIndex(index);
											Log.e("PhotoAlbum", "index" + index);
										}
										if (HttpUtil
												.getReturnValue(obj.toString(),
														new String[] { "id" }) != null) {
											String photoalbumid = obj
													.getString("id");
											photoalbum.setId(photoalbumid);
										}
										if (HttpUtil
												.getReturnValue(obj.toString(),
														new String[] { "photo" }) != null) {
											String photo = obj
													.getString("photo");
											photoalbum.setPhoto(photo);
										}
										if (HttpUtil
												.getReturnValue(obj.toString(),
														new String[] { "title" }) != null) {
											String name = obj
													.getString("title");
											photoalbum.setName(name);
										}
										if (HttpUtil
												.getReturnValue(obj.toString(),
														new String[] { "limit" }) != null) {
											String limit = obj
													.getString("limit");
											photoalbum.setLimit(limit);
										}

										if (HttpUtil
												.getReturnValue(obj.toString(),
														new String[] { "ltpid" }) != null) {
											String ltpid = obj
													.getString("ltpid");
											photoalbum.setPhoto(ltpid);
										}
										aibumList.add(photoalbum);
									}
									adapter.notifyDataSetChanged();
								}
							}
						} else if (cString.equals("1002")) {
							
						} else {
							// Any code other than "1" and "1002" shows the server's "m" text.
							Toast.makeText(PhotoAlbumActivity.this, mString,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(PhotoAlbumActivity.this, "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}

				break;
			// Expects a JSON string with "c" and "m"; on success the list is reloaded from index
			// "0".
			case 4:// 如果是删除。。。
				String deletinfo = "";
				if (msg.obj != null) {
					deletinfo = msg.obj.toString();

					try {
						JSONObject obj = new JSONObject(deletinfo);
						String c = obj.getString("c");
						String m = obj.getString("m");
						if (c.equals("1")) {// 删除成功
							new GetListThread("0").start();
						} else if (c.equals("1002")) {
							Toast.makeText(PhotoAlbumActivity.this,
									"账号已过期，请重新登录", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(PhotoAlbumActivity.this, m,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(PhotoAlbumActivity.this, "网络连接失败",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}

	};

	/**
	 * Offline path: parses the cached response like the handler's success branch, but only
	 * appends, never clearing aibumList or changing isRefresh. A null read leaves the list
	 * unchanged.
	 */
	private void readFile() {
		String info = "";
		info = FileUtil.readFile(FILENAME_STRING, PhotoAlbumActivity.this);
		try {
			if (info != null) {
				JSONObject j = new JSONObject(info);
				if (HttpUtil.getReturnValue(j.toString(),
						new String[] { "datas" }) != null) {
					JSONArray array = j.getJSONArray("datas");
					if (array.length() == 0) {
						adapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.optJSONObject(i);

							photoalbum = new PhotoAibum();
							if (HttpUtil.getReturnValue(obj.toString(),
									new String[] { "index" }) != null) {
								index = obj.getString("index");
								photoalbum.setIndex(index);
								Log.e("PhotoAlbum", "index" + index);
							}
							if (HttpUtil.getReturnValue(obj.toString(),
									new String[] { "id" }) != null) {
								String photoalbumid = obj.getString("id");
								photoalbum.setId(photoalbumid);
							}
							if (HttpUtil.getReturnValue(obj.toString(),
									new String[] { "photo" }) != null) {
								String photo = obj.getString("photo");
								photoalbum.setPhoto(photo);
							}
							if (HttpUtil.getReturnValue(obj.toString(),
									new String[] { "title" }) != null) {
								String name = obj.getString("title");
								photoalbum.setName(name);
							}
							if (HttpUtil.getReturnValue(obj.toString(),
									new String[] { "limit" }) != null) {
								String limit = obj.getString("limit");
								photoalbum.setLimit(limit);
							}

							if (HttpUtil.getReturnValue(obj.toString(),
									new String[] { "ltpid" }) != null) {
								String ltpid = obj.getString("ltpid");
								photoalbum.setPhoto(ltpid);
							}
							aibumList.add(photoalbum);
						}
						adapter.notifyDataSetChanged();
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/* 获取拍图相册集信息 */
	class GetListThread extends Thread {
		private String index;

		public GetListThread(String index) {
			this.index = index;
		}

		@Override
		public void run() {
			String result = "";
			String url = "https://data.photoapp.example/xl/v2_albums_list";
			// The body carries the MyMsg id and key, the viewed uid, the cursor and a fixed page
			// size of 3.
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("uid", uid);
				obj.put("index", index);
				obj.put("count", 3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The blocking HTTP call runs on this worker thread; its result, even null, always
			// goes to the handler as what=1.
			result = HttpUtil.execute(url, obj.toString(), null, 0, 0);
			Log.e("PhotoAlbum", "获取相册集" + result);
			h.sendMessage(h.obtainMessage(1, result));
		}
	}

	/**
	 * 下拉刷新回调
	 */
	@Override
	public void onRefresh() {
		// Pull-down always restarts from index "0" and replaces the list.
		isRefresh = true;
		new GetListThread("0").start();
	}

	/**
	 * 上拉加载回调
	 */
	@Override
	public void onLoadMore() {
		// Pull-up sends the last parsed index and appends the new page.
		isRefresh = false;
		new GetListThread(index).start();
	}
}
