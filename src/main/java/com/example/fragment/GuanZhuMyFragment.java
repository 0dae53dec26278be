/*
 * Shows a pull-to-refresh list of users fetched from the server in pages of 30, where each row can
 * open that user's profile, unfollow them or follow them. Worker threads build a JSON request from
 * the session key and id in MyMsg and post the raw reply to the fragment's handler. The handler
 * parses that reply on the main thread into the shared users list and notifies the adapter.
 * isRefresh decides whether a reply replaces the list or is appended to it. index carries the
 * paging cursor from the last parsed row into the next load-more request, and when offline the
 * list is filled from a cached file instead.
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

public class GuanZhuMyFragment extends Fragment implements XListView.IXListViewListener{
	/**
	 * Message code for a list reply; the handler also uses plain 2 and 3 for unfollow and follow
	 * replies, so any new code must stay clear of 2, 3 and 108.
	 */
	public static final int GETGUANZHULIST=108;
	private GuanZhuMyListAdapter listAdapter;
	private View rootView;// 缓存Fragment view  
	private XListView listView;
	/**
	 * Shared by the handler, initOffData and the adapter; it is only changed on the main thread,
	 * because worker threads only post raw reply strings.
	 */
	private List<User> users=new ArrayList<User>();
	private User user;
	private String lastRefrashTime="";
	/**
	 * When true, the next successful list reply clears users before adding rows; onRefresh and a
	 * successful unfollow set it, and onLoadMore clears it.
	 */
	private boolean isRefresh=false;
	/**
	 * Target user id read by cancelFollowTask and addFollowTask; the row click handlers assign it
	 * right before starting the thread.
	 */
	private String uid;
	/**
	 * Makes the cached file be read at most once per fragment instance; later offline calls reuse
	 * the string held in guanzhumy.
	 */
	private boolean isguanzhumy=true;
	private String guanzhumy;
	/**索引*/
	private String index="0";
	private String FILENAME_STRING="GuanZhuMy";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent and kept in rootView so onActivityCreated can look up the list
		// view.
		rootView = inflater.inflate(R.layout.fragment_guanzhumy, null);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter must be attached before initOffData runs, because the offline path calls
		// notifyDataSetChanged on it.
		listAdapter=new GuanZhuMyListAdapter();
		listView=(XListView) rootView.findViewById(R.id.guanzhumy_list);
		// Pull-to-refresh reaches onRefresh and scrolling to the end reaches onLoadMore through
		// this listener.
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setAdapter(listAdapter);
		initOffData();
	}
	/**
	 * Fetches one page off the main thread; whatever HttpUtil returns is passed as msg.obj under
	 * GETGUANZHULIST, and the handler reports a null reply as no network.
	 */
	class GetListThread extends Thread{
		private String index;
		public GetListThread(String index){
			this.index=index;
		}
		@Override
		public void run() {
			JSONObject requestJsonObject = new JSONObject();
			try {
				requestJsonObject.put("k", MyMsg.getInstance().getKey());
				requestJsonObject.put("u", MyMsg.getInstance().getId());
				// t and order are fixed request values, and count asks for 30 rows per page.
				requestJsonObject.put("t", "0");
				requestJsonObject.put("index", index);
				requestJsonObject.put("order", "1");
				requestJsonObject.put("count", "30");
				String got_datas = HttpUtil.execute("https://api.service.example/app/v2_relation_list",
						requestJsonObject.toString(), null,
						0, 0);
				Log.e("yan", "关注我的："+got_datas);
				handler.sendMessage(handler.obtainMessage(GETGUANZHULIST,
						got_datas));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Created on the main thread, so all parsing and list changes run on the UI thread; replies
	 * arriving after the fragment has left its activity are dropped below.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			// Both spinners are stopped for every message, including follow and unfollow replies,
			// so a pending pull gesture always ends.
			listView.stopRefresh();
			listView.stopLoadMore();
			switch (msg.what) {
			//获取关注列表
			case GETGUANZHULIST:
				String c="";
				JSONArray jsonArray;
				if(msg.obj!=null){
					String data=msg.obj.toString();
					try {
						JSONObject object=new JSONObject(data);
						if(HttpUtil
								.getReturnValue(object.toString(), new String[] { "c" })!=null){
							// c stays empty when the key is missing, so a reply without c is
							// ignored without any message.
							c=object.getString("c");
						}
						if(HttpUtil.getReturnValue(object.toString(), new String[] { "m" })!=null){
							String m=object.getString("m");	
						}
						// Only c "1" counts as success; any other code leaves the list untouched.
						if(c.equals("1")){
							// A refresh reply replaces the rows and a load-more reply appends
							// them; for example, after 30 rows a load-more gives 60, while a
							// refresh resets the list to the new page's 30.
							if(isRefresh){
								if(users!=null){
									users.clear();
								}
							}
							if(HttpUtil.getReturnValue(object.toString(), new String[]{"datas"})!=null){
								jsonArray=object.getJSONArray("datas");
								for (int i = 0; i < jsonArray.length(); i++) {
									// A fresh User is created per row because the list stores
									// references; reusing one object would make every row show the
									// last item.
									user=new User();
									JSONObject jsonlist=jsonArray.optJSONObject(i);
									if(HttpUtil.getReturnValue(jsonlist.toString(), new String[]{"id"})!=null){
										String id=jsonlist.getString("id");
									}
									if(HttpUtil.getReturnValue(jsonlist.toString(), new String[]{"uid"})!=null){
										String muid=jsonlist.getString("uid");
										user.setUid(muid);
									}
									if(HttpUtil.getReturnValue(jsonlist.toString(), new String[]{"index"})!=null){
										 // Overwrites the shared cursor on every row, so the last
										 // row's index is the one the next onLoadMore sends.
										 index=jsonlist.getString("index");
									}
									if(HttpUtil.getReturnValue(jsonlist.toString(), new String[]{"header"})!=null){
										String mphoto=jsonlist.getString("header");
										user.setMphoto(mphoto);
									}
									if(HttpUtil.getReturnValue(jsonlist.toString(), new String[]{"pic"})!=null){
										String pphoto=jsonlist.getString("pic");
										user.setPphoto(pphoto);
									}
									if(HttpUtil.getReturnValue(jsonlist.toString(), new String[]{"atype"})!=null){
										// atype is stored as an int; getView later compares its
										// string form with "3".
										Integer atype=jsonlist.getInt("atype");
										user.setAtype(atype);
									}
									if(HttpUtil.getReturnValue(jsonlist.toString(), new String[]{"name"})!=null){
										String name=jsonlist.getString("name");
										user.setName(name);
									}
									if(HttpUtil.getReturnValue(jsonlist.toString(), new String[]{"meili"})!=null){
										String meili=jsonlist.getString("meili");
										user.setMeili(meili);
									}
									if(HttpUtil.getReturnValue(jsonlist.toString(), new String[]{"caifu"})!=null){
										String caifu=jsonlist.getString("caifu");
										user.setCaifu(caifu);
									}
									users.add(user);
								System.out.println(users.size()+"!!!!!!!!!!!!");
								}								
								// Notifies the adapter once after the whole batch rather than once
								// per row.
								listAdapter.notifyDataSetChanged();
							}							
						}					
					} catch (JSONException e) {
						e.printStackTrace();					
					}					
				}else{
					Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_LONG).show();
				}
				break;
			 //取消关注
			case 2:
				   String c_cancel="";
				if(msg.obj!=null){
					String dataString=msg.obj.toString();
					try {
						JSONObject object=new JSONObject(dataString);
						if(HttpUtil
								.getReturnValue(object.toString(), new String[] { "c" })!=null){
							 c_cancel=object.getString("c");
						}
						if(HttpUtil.getReturnValue(object.toString(), new String[] { "m" })!=null){
							String m=object.getString("m");
						}
						if(c_cancel.equals("1")){
							isRefresh=true;
							new GetListThread("0").start();
							//取消关注成功后，重新刷新数据
							Toast.makeText(getActivity(), "取消关注成功", Toast.LENGTH_SHORT).show();
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}					
				}else{
					Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();
				}
				break;
				//添加关注
            case 3:
            	// Reply from addFollowTask; success only shows a toast and the list is not
            	// reloaded, so the row keeps its current buttons.
            	String c_add = "";
				if(msg.obj!=null){
					String messagedata=msg.obj.toString();
					try {
						JSONObject all=new JSONObject(messagedata);
						if(HttpUtil.getReturnValue(all.toString(), new String[]{"c"})!=null){
							c_add=all.getString("c");
						}
						if(HttpUtil.getReturnValue(all.toString(), new String[]{"m"})!=null){
							String m=all.getString("m");
						}
						if(c_add.equals("1")){
							Toast.makeText(getActivity(), "添加关注成功", Toast.LENGTH_SHORT).show();
						}					
					} catch (JSONException e1) {
						e1.printStackTrace();
					}				
				}else{
					Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();
				}					
				break;
			default:
				break;			
			}			
		}	
	};
	/**
	 * When online, starts a first-page fetch. When offline, parses the cached JSON's datas array
	 * into users using the same field mapping as the handler, except that index is not read, so
	 * the paging cursor keeps its current value.
	 */
	private void initOffData() {		
		// Cleared up front so that calling this again never duplicates rows.
		users.clear();
		if (FileUtil.isNetworkConnected(getActivity())) {
			new GetListThread("0").start();
		} else {
			if (isguanzhumy) {
				guanzhumy = FileUtil.readFile(FILENAME_STRING, getActivity());
				isguanzhumy = false;
			}
			// A null read leaves the list empty, and no notification is sent.
			if (guanzhumy != null) {
				try {
					JSONArray jsonArray;
					JSONObject jsonObject = new JSONObject(guanzhumy);
					jsonArray = jsonObject.getJSONArray("datas");
					Log.e("yan", jsonArray.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						user = new User();
						JSONObject jsonlist = jsonArray.optJSONObject(i);
						if (HttpUtil.getReturnValue(jsonlist.toString(),
								new String[] { "id" }) != null) {
							String id = jsonlist.getString("id");
						}
						if (HttpUtil.getReturnValue(jsonlist.toString(),
								new String[] { "uid" }) != null) {
							String muid = jsonlist.getString("uid");
							user.setUid(muid);
						}
						if (HttpUtil.getReturnValue(jsonlist.toString(),
								new String[] { "header" }) != null) {
							String mphoto = jsonlist.getString("header");
							user.setMphoto(mphoto);
						}
						if (HttpUtil.getReturnValue(jsonlist.toString(),
								new String[] { "pic" }) != null) {
							String pphoto = jsonlist.getString("pic");
							user.setPphoto(pphoto);
						}
						if (HttpUtil.getReturnValue(jsonlist.toString(),
								new String[] { "atype" }) != null) {
							Integer atype = jsonlist.getInt("atype");
							user.setAtype(atype);
						}
						if (HttpUtil.getReturnValue(jsonlist.toString(),
								new String[] { "name" }) != null) {
							String name = jsonlist.getString("name");
							user.setName(name);
						}
						if (HttpUtil.getReturnValue(jsonlist.toString(),
								new String[] { "meili" }) != null) {
							String meili = jsonlist.getString("meili");
							user.setMeili(meili);
						}
						if (HttpUtil.getReturnValue(jsonlist.toString(),
								new String[] { "caifu" }) != null) {
							String caifu = jsonlist.getString("caifu");
							user.setCaifu(caifu);
						}
						users.add(user);
						System.out.println(users.size() + "!!!!!!!!!!!!");
					}
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		}
	}
	private void updateTime(){
		lastRefrashTime=DateUtil.getDate();
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from index "0" and flags the reply so that it replaces the
		// list.
		isRefresh=true;
		updateTime();
		new GetListThread("0").start();		
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Asks for the page after the current cursor, which was set by the previous reply's final
		// row.
		isRefresh=false;
		new GetListThread(index).start();
	}
	/**
	 * Adapter over the shared users list; header images load through a single-thread pool, so one
	 * image task runs at a time in request order.
	 */
	class GuanZhuMyListAdapter extends BaseAdapter{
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
		/**
		 * 取消关注: uid = 用户id, type = "0"
		 * */
		Runnable cancelFollowTask=new Runnable() {
			@Override
			public void run() {
				// Gives this worker thread its own Looper; the reply still goes to the fragment's
				// main-thread handler.
				Looper.prepare();
				JSONObject object=new JSONObject();
				try {
					object.put("k", MyMsg.getInstance().getKey());
					object.put("u", MyMsg.getInstance().getId());
					// uid must already be set by the row click, because the thread reads it when
					// it runs.
					object.put("uid", uid);
					object.put("type", "0");
					String result=HttpUtil.execute("https://api.service.example/app/v2_set_relation", object.toString(), null,
							0, 0);
					// Code 2 reaches the handler's unfollow branch.
					handler.sendMessage(handler.obtainMessage(2, result));
					Log.e("yan", "取消关注"+result);
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		};
		
		/**
		 * 添加关注: uid = 用户id, type = "1"
		 */
		Runnable addFollowTask=new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				JSONObject object=new JSONObject();
				try {
					object.put("k", MyMsg.getInstance().getKey());
					object.put("u", MyMsg.getInstance().getId());
					object.put("uid", uid);
					object.put("type", "1");
					String result=HttpUtil.execute("https://api.service.example/app/v2_set_relation", object.toString(), null,
							0, 0);
					// Code 3 reaches the handler's follow branch.
					handler.sendMessage(handler.obtainMessage(3, result));
					Log.e("yan", "添加关注"+result);
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		};		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.e("yan", "11111111");
			View view=LayoutInflater.from(getActivity()).inflate(R.layout.guanzhumylistitem, null);
			//关注我的
			FrameLayout item=(FrameLayout) view.findViewById(R.id.guanzhumy_item_framelayout);
			item.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// Reads users when clicked rather than when bound, so position must still be in
				// range if the list has changed since then.
				intent.putExtra("otherid", users.get(position).getUid());
				intent.setClass(getActivity(), EveryOneInfoActivity.class);
				startActivity(intent);
			}});
			//头像
			CircleImageView iv=(CircleImageView) view.findViewById(R.id.guanzhumy_header_iv);
			//姓名
			TextView name=(TextView) view.findViewById(R.id.guanzhumy_name);
			name.setText(users.get(position).getName());
			String header=users.get(position).getMphoto();
			// Rows without a header value skip the image task and keep the layout's default image.
			if(header!=null){
				GetHBitmapTask task=new GetHBitmapTask(iv);
				task.executeOnExecutor(pool, header);
			}
			//取消关注和取消
			final LinearLayout huxianglinear=(LinearLayout) view.findViewById(R.id.guanzhumy_huxiang_linear);
			final TextView huxiang_quxiaoguanzhu=(TextView) view.findViewById(R.id.guanmy_huxiang_quxiaoguanzhu);
			final TextView huxiang_quxiao=(TextView) view.findViewById(R.id.guanmy_huxiang_quxiao);
			//取消关注
			huxiang_quxiaoguanzhu.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					// Sets the shared uid, sends the unfollow request and hides the confirm bar at
					// once, without waiting for the reply.
					uid=users.get(position).getUid();	
                   new Thread(cancelFollowTask).start();
				   huxianglinear.setVisibility(View.GONE);
				}});
			// 取消
			huxiang_quxiao.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					huxianglinear.setVisibility(View.GONE);
				}});
			//互相关注
			Button huxiang=(Button) view.findViewById(R.id.guanzhumy_huxiang);
			//添加关注
			final Button tianjia=(Button) view.findViewById(R.id.tianjiaguanzhu);
			// An atype of "3" shows the mutual button, which opens the unfollow confirm bar; any
			// other value shows the follow button. getAtype must be non-null here.
			if(users.get(position).getAtype().toString().equals("3")){
				huxiang.setVisibility(View.VISIBLE);
			}else{
				tianjia.setVisibility(View.VISIBLE);
			}
			//互相关注
			huxiang.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					huxianglinear.setVisibility(View.VISIBLE);
				}});
			//添加关注
			tianjia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Sets the shared uid and then sends the follow request; the button stays
					// visible whatever the reply.
					uid=users.get(position).getUid();
					new Thread(addFollowTask).start();
				}});		
			return view;
		}	
	}
}
