/*
 * Shows the signed-in user's follow list in a pull-to-refresh XListView and lets rows be
 * unfollowed. When the network is up, a GetListThread posts the JSON reply to the handler on the
 * UI thread, which parses it into users and refreshes the adapter. When the network is down, the
 * rows come from a cached copy of an earlier reply instead. Unfollow runs cancelFollowTask on its
 * own thread, and its success reply restarts the list from page "0". The shared fields users,
 * index, uid, isRefresh and ismyguanzhu link the worker threads, the handler and the adapter.
 */
package com.example.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.CircleImageView;
import com.example.util.XListView;
import com.example.xinglu.EveryOneInfoActivity;
import com.example.xinglu.MainActivity;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.DateUtil;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.GetHBitmapTask;
import com.alnemex.newstarway.utils.HttpUtil;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注界面
 * 
 */
public class MyGuanZhuFragment extends Fragment implements XListView.IXListViewListener {
	
	/**
	 * Inflated in onCreateView and used in onActivityCreated to find the list, so it must be set
	 * before the activity-created callback.
	 */
	private View rootView;
	private XListView listView;
	private MyGuanZhuListAdapter adapter;
	private String lastRefrashTime = "";
	/**
	 * Backing list for the adapter. It is filled in place and never replaced, so the adapter
	 * always reads the current contents.
	 */
	private List<User> users = new ArrayList<User>();
	/**
	 * 加载更多时使用的分页索引
	 */
	private String index = "0";
	
	/**
	 * Uid of the row to unfollow, written by a click and read later by cancelFollowTask when its
	 * thread runs.
	 */
	private String uid;
	
	/**
	 * Cached reply text read from FILENAME_STRING, kept after the first offline read so later
	 * offline loads reparse it without reading the file again.
	 */
	private String myguanzhu;
	
	private String FILENAME_STRING = "MyGuanZhu";
	
	/**
	 * Tells the handler whether to clear users before appending: true for pull-down refresh and
	 * after an unfollow, false for load-more.
	 */
	private boolean isRefresh = false;
	
	/**
	 * One-shot flag for the cache. The first offline load reads the file, the first successful
	 * online reply writes it, and whichever happens first clears it, so the other one is then
	 * skipped.
	 */
	private boolean ismyguanzhu = true;
	
	/**
	 * Scratch reference; a new User is created for each array item, so every list entry is a
	 * distinct object.
	 */
	private User user;
	
	/**
	 * Message what code for a list reply, which keeps it apart from the unfollow reply code 3.
	 */
	public static final int GETGUANZHULIST = 108;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_myguanzhu, null);
		return rootView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new MyGuanZhuListAdapter();
		listView = (XListView) rootView.findViewById(R.id.myguanzhu_list);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setAdapter(adapter);
		
		// Runs only after the adapter is attached, because the offline path calls
		// notifyDataSetChanged directly.
		initOffData();
		
		
	}
	
	/**
	 * 离线数据
	 * 如果网络连接成功，就请求网络数据，并且将请求的数据保存到本地；
	 * 如果网络链接失败，就读取本地保存的数据
	 */
	private void initOffData() {
		// Cleared before either branch, so stale rows vanish even while an online request is still
		// pending.
		users.clear();
		if (FileUtil.isNetworkConnected(getActivity())) {
			new GetListThread("0").start();
		} else {
			if (ismyguanzhu) {
				myguanzhu = FileUtil.readFile(FILENAME_STRING,
						getActivity());
				ismyguanzhu = false;
			}
			if (myguanzhu != null) {
				try {
					// A null, malformed or datas-less cache throws into the empty catch below,
					// leaving the list empty.
					JSONArray array = new JSONObject(myguanzhu)
							.getJSONArray("datas");
					Log.e("yan", array.toString());
					for (int i = 0; i < array.length(); i++) {
						user = new User();
						JSONObject object_data = array.optJSONObject(i);
						// Each key is probed with HttpUtil.getReturnValue before reading, so
						// missing fields leave the User's setter uncalled instead of throwing.
						if (HttpUtil.getReturnValue(object_data.toString(),
								new String[] { "id" }) != null) {
							object_data.getString("id");
						}
						if (HttpUtil.getReturnValue(object_data.toString(),
								new String[] { "uid" }) != null) {
							String uidString = object_data.getString("uid");
							user.setUid(uidString);
						}
						if (HttpUtil.getReturnValue(object_data.toString(),
								new String[] { "index" }) != null) {
							// Overwritten per item, so after the loop index holds the last row's
							// value, which onLoadMore sends as the next page cursor.
							index = object_data.getString("index");
						}
						
						if (HttpUtil.getReturnValue(object_data.toString(),
								new String[] { "header" }) != null) {
							String photo = object_data.getString("header");
							user.setMphoto(photo);
							
						}
						
						if (HttpUtil.getReturnValue(object_data.toString(),
								new String[] { "pic" }) != null) {
							String pphoto = object_data.getString("pic");
							user.setPphoto(pphoto);
						}
						
						if (HttpUtil.getReturnValue(object_data.toString(),
								new String[] { "atype" }) != null) {
							Integer atypeInteger = object_data
									.getInt("atype");
							user.setAtype(atypeInteger);
						}
						
						if (HttpUtil.getReturnValue(object_data.toString(),
								new String[] { "name" }) != null) {
							String name = object_data.getString("name");
							user.setName(name);
						}
						
						if (HttpUtil.getReturnValue(object_data.toString(),
								new String[] { "meili" }) != null) {
							String meili = object_data.getString("meili");
							user.setMeili(meili);
						}
						
						if (HttpUtil.getReturnValue(object_data.toString(),
								new String[] { "caifu" }) != null) {
							String caifu = object_data.getString("caifu");
							user.setCaifu(caifu);
						}
						
						users.add(user);
						System.out.println(users.size() + "!!!!!!!!!!!!");
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					
				}
			}
		}
	}
	
	
	/**
	 * No-argument Handler binds to the looper of the thread that builds the fragment, so
	 * handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply can arrive after the fragment is detached, and the Toast and list calls
			// below need a live activity.
			if (getActivity() == null) {
				return;
			}
			// Both indicators are stopped for every message, so whichever gesture started the
			// request ends its spinner.
			listView.stopRefresh();
			listView.stopLoadMore();
			switch (msg.what) {
			case GETGUANZHULIST:
				String c_string_list = "";
				if (msg.obj != null) {
					String result_list = msg.obj.toString();
					JSONObject object_all;
					try {
						object_all = new JSONObject(result_list);
						if (HttpUtil.getReturnValue(object_all.toString(),
								new String[] { "c" }) != null) {
							c_string_list = object_all.getString("c");
						}
						if (HttpUtil.getReturnValue(object_all.toString(),
								new String[] { "m" }) != null) {
							object_all.getString("m");
						}
						// A c value of "1" marks success; other values, or a missing c (left as
						// ""), ignore the reply silently.
						if (c_string_list.equals("1")) {
							if (ismyguanzhu) {
								FileUtil.saveFile(result_list,
										FILENAME_STRING, MainActivity.context);
								ismyguanzhu = false;
							}
							// Refresh replaces the list, while load-more (isRefresh false) appends
							// to it. For example, 10 rows plus a 10-row page gives 20.
							if (isRefresh) {
								if (users != null) {
									users.clear();
								}
							}
							if (HttpUtil.getReturnValue(object_all.toString(),
									new String[] { "datas" }) != null) {
								JSONArray array = object_all
										.getJSONArray("datas");
								for (int i = 0; i < array.length(); i++) {
									user = new User();
									JSONObject object_data = array
											.optJSONObject(i);
									if (HttpUtil.getReturnValue(object_data
											.toString(), new String[] { "id" }) != null) {
										object_data.getString("id");
									}
									if (HttpUtil.getReturnValue(object_data
											.toString(), new String[] { "uid" }) != null) {
										String uidString = object_data
												.getString("uid");
										user.setUid(uidString);
									}
									if (HttpUtil.getReturnValue(object_data
											.toString(), new String[] { "index" }) != null) {
										index = object_data.getString("index");
									}
									
									if (HttpUtil.getReturnValue(object_data
											.toString(),
											new String[] { "header" }) != null) {
										String photo = object_data
												.getString("header");
										user.setMphoto(photo);
										
									}
									
									if (HttpUtil.getReturnValue(object_data
											.toString(), new String[] { "pic" }) != null) {
										String pphoto = object_data
												.getString("pic");
										user.setPphoto(pphoto);
									}
									
									if (HttpUtil.getReturnValue(object_data
											.toString(),
											new String[] { "atype" }) != null) {
										Integer atypeInteger = object_data
												.getInt("atype");
										user.setAtype(atypeInteger);
									}
									
									if (HttpUtil.getReturnValue(object_data
											.toString(), new String[] { "name" }) != null) {
										String name = object_data
												.getString("name");
										user.setName(name);
									}
									
									if (HttpUtil.getReturnValue(object_data
											.toString(),
											new String[] { "meili" }) != null) {
										String meili = object_data
												.getString("meili");
										user.setMeili(meili);
									}
									
									if (HttpUtil.getReturnValue(object_data
											.toString(),
											new String[] { "caifu" }) != null) {
										String caifu = object_data
												.getString("caifu");
										user.setCaifu(caifu);
									}
									
									users.add(user);
									System.out.println(users.size()
											+ "!!!!!!!!!!!!");
								}
								adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else {
					// A null obj means GetListThread got no result text from HttpUtil.execute.
					Toast.makeText(getActivity(), "网络未连接",
							Toast.LENGTH_LONG).show();
				}
				break;
			case 3:
				String c_string = "";
				if (msg.obj != null) {
					String result_follow = msg.obj.toString();
					JSONObject object_follow;
					try {
						object_follow = new JSONObject(result_follow);
						if (HttpUtil.getReturnValue(object_follow.toString(),
								new String[] { "c" }) != null) {
							c_string = object_follow.getString("c");
						}
						if (HttpUtil.getReturnValue(object_follow.toString(),
								new String[] { "m" }) != null) {
							object_follow.getString("m");
						}
						if (c_string.equals("1")) {
							// Reloading from "0" with isRefresh set replaces the list, so the
							// unfollowed user drops out once the reply arrives.
							isRefresh = true;
							new GetListThread("0").start();
							Toast.makeText(getActivity(), "取消关注成功", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 当前上次刷新时间
	 */
	private void updateTime() {
		lastRefrashTime = DateUtil.getDate();
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		isRefresh = true;
		updateTime();
		// Page "0" asks for the first page regardless of the current index.
		new GetListThread("0").start();
	}
	
	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		isRefresh = false;
		// Passes the index left by the last parsed item, so each load-more continues after the
		// rows already shown.
		new GetListThread(index).start();
	}
	
	/**
	 * Worker thread that requests one page and always hands the result, even null, to the handler
	 * under GETGUANZHULIST.
	 */
	class GetListThread extends Thread {
		
		/**
		 * Copied at construction, so later changes to the fragment's index do not alter a request
		 * already started.
		 */
		private String index;
		
		public GetListThread(String index) {
			this.index = index;
		}
		
		@Override
		public void run() {
			// Request body: k and u come from the MyMsg singleton, index is the page cursor, and
			// count "10" sets the page size.
			JSONObject object = new JSONObject();
			try {
				object.put("k", MyMsg.getInstance().getKey());
				object.put("u", MyMsg.getInstance().getId());
				object.put("t", "1");
				object.put("index", index);
				object.put("order", "1");
				object.put("count", "10");
				String result = HttpUtil.execute(
						"https://data.social.example/xl/v2_relation_list", object.toString(), null, 0, 0);
				Log.e("yan", "我的关注：" + result);
				handler.sendMessage(handler.obtainMessage(GETGUANZHULIST,
						result));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	class MyGuanZhuListAdapter extends BaseAdapter {
		/**
		 * One background thread, so avatar downloads run one at a time in submission order.
		 */
		ExecutorService pool = Executors.newSingleThreadExecutor();
		
		@Override
		public int getCount() {
			return users.size();
		}
		
		@Override
		public Object getItem(int position) {
			return users.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 处理关注好友
			Log.e("yan", "11111111");
			// A new row is inflated on every call instead of reusing convertView, so the listeners
			// below never carry state from an earlier position.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.myguanzhulistitem, null);
			FrameLayout framelayout = (FrameLayout) view
					.findViewById(R.id.myguanzhu_item_framelayout);
			framelayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent_info = new Intent();
					// position is final, but users.get runs at click time and so reads whatever
					// user is at that index then.
					intent_info.putExtra("otherid", users.get(position)
							.getUid());
					intent_info.setClass(getActivity(),
							EveryOneInfoActivity.class);
					startActivity(intent_info);
				}
			});
			CircleImageView iv = (CircleImageView) view.findViewById(R.id.myguanzhu_header_iv);
			TextView name = (TextView) view.findViewById(R.id.myguanzhu_name);
			name.setText(users.get(position).getName());
			// Confirmation panel: huxiang shows it, one inner button confirms the unfollow and the
			// other only hides it.
			final LinearLayout huxianglinear = (LinearLayout) view.findViewById(R.id.huxiang_linear);
			TextView huxiang_quxiaoguanzhu = (TextView) view.findViewById(R.id.myguan_huxiang_quxiaoguanzhu);
			TextView huxiang_quxiao = (TextView) view.findViewById(R.id.myguan_huxiang_quxiao);
			
			huxiang_quxiaoguanzhu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Confirmed unfollow: stores the target uid before starting the shared task,
					// then hides the panel at once without waiting for the reply.
					uid = users.get(position).getUid();
					new Thread(cancelFollowTask).start();
					huxianglinear.setVisibility(View.GONE);
				}
			});
			
			huxiang_quxiao.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					huxianglinear.setVisibility(View.GONE);
				}
			});
			
			
			String header = users.get(position).getMphoto();
			if (header != null) {
				// Each task is bound to this row's image view and queued on the adapter's
				// single-thread pool.
				GetHBitmapTask task = new GetHBitmapTask(iv);
				task.executeOnExecutor(pool, new String[] { header });
			}
			Button huxiang = (Button) view.findViewById(R.id.myguanzhu_huxiang);
			Button quxiao = (Button) view.findViewById(R.id.quxiaoguanzhu_btn);
			// Exactly one of the two buttons is made visible: huxiang when atype is 3, which
			// unfollows only after confirmation, and quxiao otherwise, which unfollows at once.
			if (users.get(position).getAtype().toString().equals("3")) {
				huxiang.setVisibility(View.VISIBLE);
			}else {
				quxiao.setVisibility(View.VISIBLE);
			}
			huxiang.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					huxianglinear.setVisibility(View.VISIBLE);
				}
			});
			
			quxiao.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					uid = users.get(position).getUid();
					new Thread(cancelFollowTask).start();
				}
			});
			return view;
		}
		
		/**
		 * 实现取消关注
		 */
		Runnable cancelFollowTask = new Runnable() {
			
			@Override
			public void run() {
				// Gives this new worker thread its own Looper, since each start uses a fresh
				// Thread.
				Looper.prepare();
				JSONObject object = new JSONObject();
				try {
					object.put("k", MyMsg.getInstance().getKey());
					object.put("u", MyMsg.getInstance().getId());
					object.put("uid", uid);
					// Posts the reply with what code 3, which the handler reads as an unfollow
					// result and answers by reloading the list.
					object.put("type", "0");
					String result = HttpUtil.execute(
							"https://data.social.example/xl/v2_set_relation", object.toString(), null, 0,
							0);
					handler.sendMessage(handler.obtainMessage(3, result));
					Log.e("yan", "取消关注" + result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
