/*
 * Shows a paged user ranking in an XListView with pull-to-refresh and load-more. On creation it
 * requests the first page from index "0" when the network is connected. Offline, it parses a copy
 * of an earlier response cached in a file. GetListThread posts each response to handler h as
 * GETRANKDINGLIST. The handler ends the list's refresh animations, turns each entry into a User
 * appended to the users list that backs adapter, and keeps the last entry's index for the next
 * onLoadMore. isRefresh decides whether the list is cleared first, and isxinren limits the cache
 * file to a single read or write per instance.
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

public class XinRenBangFragment extends Fragment implements XListView.IXListViewListener{

	private View v;
	private XListView	xl;
	/**
	 * Set by updateTime() from DateUtil.getDate(). The handler shows it as the list's refresh time
	 * after every response.
	 */
	private String lastRefrashTime = "";
	private String FILENAME_STRING = "XinRenBang";
	/**
	 * True until the cache file has been read (offline) or written (first successful response). If
	 * the first load happens offline, later responses are never saved.
	 */
	private boolean isxinren = true;
	private String xinren = "";
	public static boolean isMyXiangce = false;
	private List<User> users = new ArrayList<User>();
	private boolean isRefresh = false;
	private User user;
	/**
	 * Paging cursor copied from the "index" of the last parsed entry and sent by onLoadMore. It
	 * stays null until some entry carries an index.
	 */
	private String index;
	private FuHaoListAdapter adapter;
	public static final int GETRANKDINGLIST = 108;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The users list lives on the fragment, not the view. It is emptied here so that inflating
		// the view again does not show the old rows twice.
		if (users.size()>0) {
			users.clear();
		}
		v = inflater.inflate(R.layout.fragment_renqibang, null);
		init();
		return v;
	}
	
	/**
	 * The adapter is created around users before any data arrives. Both loading paths fill that
	 * same list and then call notifyDataSetChanged.
	 */
	protected void init() {
		updateTime();
		adapter = new FuHaoListAdapter(getActivity(), users,"xinrenbang");
		xl = (XListView) v.findViewById(R.id.renqi_list);
		xl.setAdapter(adapter);
		xl.setXListViewListener(this);
		xl.setPullLoadEnable(true);
		initOffData();
	}
	
	private void initOffData() {
		//有网的时候
		if (FileUtil.isNetworkConnected(MainActivity.context)) {
			new GetListThread("0").start();
		}else {
			//没网的时候 先读取文件
			if (isxinren) {
				xinren = FileUtil.readFile(FILENAME_STRING, MainActivity.context);
				isxinren =false;
			}
			if (xinren!=null) {
				try {
					JSONObject object = new JSONObject(xinren);
					JSONArray array = object.getJSONArray("datas");
					Log.e("applog", array.toString());
					for (int i = 0; i < array.length(); i++) {
						user = new User();
						JSONObject userObject = array.optJSONObject(i);
						// Overwritten for every entry, so after the loop it holds the last entry's
						// index. That is where the next load-more page starts.
						if (HttpUtil.getReturnValue(userObject.toString(), new String[]{"index"})!=null) {
							index = userObject.getString("index");
						}
						if (HttpUtil.getReturnValue(userObject.toString(), new String[]{"id"})!=null) {
							// The id value is read but discarded.
							userObject.getString("id");
						}
						if (HttpUtil.getReturnValue(userObject.toString(), new String[]{"uid"})!=null) {
							String uid  = userObject.getString("uid");
							user.setUid(uid);
						}
						if (HttpUtil.getReturnValue(userObject.toString(), new String[]{"header"})!=null) {
							String photo = userObject.getString("header");
							user.setMphoto(photo);
						}
						if (HttpUtil.getReturnValue(userObject.toString(), new String[]{"slevel"})!=null) {
							String slevel = userObject.getString("slevel");
							user.setSlevel(slevel);
						}
						if (HttpUtil.getReturnValue(userObject.toString(), new String[]{"name"})!=null) {
							String name = userObject.getString("name");
							user.setName(name);
						}
						if (HttpUtil.getReturnValue(userObject.toString(), new String[]{"meili"})!=null) {
							String meili = userObject.getString("meili");
							user.setMeili(meili);
						}
						if (HttpUtil.getReturnValue(userObject.toString(), new String[]{"grole"})!=null) {
							String grole = userObject.getString("grole");
							user.setGrole(grole);
						}
						// getJSONArray throws if "glist" is missing. The catch below then ends
						// parsing, and the users added so far stay in the list without a
						// notifyDataSetChanged call.
						JSONArray glist = userObject.getJSONArray("glist");
						// Every glist element writes the same User fields, so the last element
						// wins. For example, gid "a" then "b" leaves gid "b". A "gname" also
						// replaces the name taken from "name".
						for (int j = 0; j < glist.length(); j++) {
							Log.e("applog","glist"+ glist.toString());
							JSONObject gobject = glist.optJSONObject(j);
							if (HttpUtil.getReturnValue(gobject.toString(), new String[]{"gfile"})!=null) {
								String gfile = gobject.getString("gfile");
								Log.e("applog","gfile"+ gfile);
								user.setGfile(gfile);
							}
							if (HttpUtil.getReturnValue(gobject.toString(), new String[]{"gid"})!=null) {
								String gid = gobject.getString("gid");
								user.setGid(gid);
							}
							if (HttpUtil.getReturnValue(gobject.toString(), new String[]{"gname"})!=null) {
								String name = gobject.getString("gname");
								user.setName(name);
							}
							if (HttpUtil.getReturnValue(gobject.toString(), new String[]{"pphoto"})!=null) {
								String pphoto = gobject.getString("pphoto");
								user.setPphoto(pphoto);
							}
						}
						users.add(user);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		}
	}
	
	private void updateTime(){
		lastRefrashTime = DateUtil.getDate();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Makes the handler clear the list before adding rows, and starts again from index "0".
		isRefresh = true;
		updateTime();
		new GetListThread("0").start();
	}

	@Override
	public void onLoadMore() {
		// Appends the page that follows the last entry received.
		isRefresh = false;
		new GetListThread(index).start();
	}
	
	//排行榜
		class GetListThread extends Thread{
			/**
			 * A copy of the cursor taken at construction. It shadows the fragment's index field,
			 * which the handler keeps updating.
			 */
			private String index;
			public GetListThread(String index) {
				this.index = index;
			}
			
			@Override
			public void run() {
				JSONObject object = new JSONObject();
				try {
					object.put("k", MyMsg.getInstance().getKey());
					object.put("u", MyMsg.getInstance().getId());
					object.put("type", "xrb");
					object.put("index", index);
					// Requests pages of 30 entries of type "xrb" in order "1".
					object.put("order", "1");
					object.put("count", "30");
					final String result = HttpUtil.execute("https://data.example/xl/v2_topassuserlist02",object.toString(),null,0,0);
					Log.e("applog", "新人榜"+result);
					// result may be null, and the handler reports that as no connection.
					h.sendMessage(h.obtainMessage(GETRANKDINGLIST, result));
				}catch(JSONException e) {
					e.printStackTrace();
				}
		}
	}
		
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			// The pull and load-more indicators are stopped for every message, before parsing, so
			// failed requests also end them.
			xl.stopRefresh();
			xl.stopLoadMore();
			xl.setRefreshTime(lastRefrashTime);
			switch (msg.what) {
			case GETRANKDINGLIST:
				// They start as empty strings rather than null, so the equals checks below are
				// safe when the key is absent.
				String c = "";
				String m = "";
				if (msg.obj!=null) {
					String data = msg.obj.toString();
					try {
						JSONObject object = new JSONObject(data);
						if (HttpUtil.getReturnValue(object.toString(), new String[]{"c"})!=null) {
							c = object.getString("c");
						}
						if (HttpUtil.getReturnValue(object.toString(), new String[]{"m"})!=null) {
							m = object.getString("m");
						}
						if (c.equals("1")) {
							if (isxinren) {
								// Stores the raw response text, which is the same shape
								// initOffData parses when offline.
								FileUtil.saveFile(data, FILENAME_STRING, MainActivity.context);
								isxinren =false;
							}
							// Only a pull-to-refresh clears the list. The first load and load-more
							// both append; the first load relies on onCreateView having emptied
							// the list.
							if (isRefresh) {
								if (users!=null) {
									users.clear();
								}
							}
							if (HttpUtil.getReturnValue(object.toString(), new String[]{"datas"})!=null) {
								JSONArray array = object.getJSONArray("datas");
								for (int i = 0; i < array.length(); i++) {
									user = new User();
									JSONObject userObject = array.optJSONObject(i);
									if (HttpUtil.getReturnValue(userObject.toString(), new String[]{"index"})!=null) {
										index = userObject.getString("index");
									}
									if (HttpUtil.getReturnValue(userObject.toString(), new String[]{"id"})!=null) {
										userObject.getString("id");
									}
									if (HttpUtil.getReturnValue(userObject.toString(), new String[]{"uid"})!=null) {
										String uid  = userObject.getString("uid");
										user.setUid(uid);
									}
									if (HttpUtil.getReturnValue(userObject.toString(), new String[]{"header"})!=null) {
										String photo = userObject.getString("header");
										user.setMphoto(photo);
									}
									if (HttpUtil.getReturnValue(userObject.toString(), new String[]{"slevel"})!=null) {
										String slevel = userObject.getString("slevel");
										user.setSlevel(slevel);
									}
									if (HttpUtil.getReturnValue(userObject.toString(), new String[]{"name"})!=null) {
										String name = userObject.getString("name");
										user.setName(name);
									}
									if (HttpUtil.getReturnValue(userObject.toString(), new String[]{"meili"})!=null) {
										String meili = userObject.getString("meili");
										user.setMeili(meili);
									}
									if (HttpUtil.getReturnValue(userObject.toString(), new String[]{"grole"})!=null) {
										String grole = userObject.getString("grole");
										user.setGrole(grole);
									}
									// Same glist handling as the offline path: the last element's
									// fields win. A missing glist throws into the catch below,
									// leaving a partly filled list that the adapter is not told
									// about.
									JSONArray glist = userObject.getJSONArray("glist");
									for (int j = 0; j < glist.length(); j++) {
										Log.e("applog","glist"+ glist.toString());
										JSONObject gobject = glist.optJSONObject(j);
										if (HttpUtil.getReturnValue(gobject.toString(), new String[]{"gfile"})!=null) {
											String gfile = gobject.getString("gfile");
											Log.e("applog","gfile"+ gfile);
											user.setGfile(gfile);
										}
										if (HttpUtil.getReturnValue(gobject.toString(), new String[]{"gid"})!=null) {
											String gid = gobject.getString("gid");
											user.setGid(gid);
										}
										if (HttpUtil.getReturnValue(gobject.toString(), new String[]{"gname"})!=null) {
											String name = gobject.getString("gname");
											user.setName(name);
										}
										if (HttpUtil.getReturnValue(gobject.toString(), new String[]{"pphoto"})!=null) {
											String pphoto = gobject.getString("pphoto");
											user.setPphoto(pphoto);
										}
									}
									users.add(user);
								}
								
								adapter.notifyDataSetChanged();
							}
						}else if (c.equals("1002")) {
							new CustomDialog.Builder(getActivity()).setTitle("系统提示").setMessage("您还未登录，请登录")
							.setPositiveButton("登录", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), LoginActivity.class);
									startActivity(intent);
								}
							}).setNegativeButton("取消", null).create().show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					// A null response, the usual result of a failed request, is shown as no
					// network connection.
					Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_LONG).show();
				}
				break;
				
			}
		};
	};
}
