/*
 * Shows a pull-to-refresh list of recommended users in an XListView, backed by a ShouYeAdapter
 * over the shared users list. When the view is created, one of two paths runs. With a network,
 * GetListThread sends the request off the calling thread and hands the raw reply to handler as
 * message GETRANKDINGLIST. Without one, the reply cached in the file Recommend is parsed. Both
 * paths turn each datas item into a User, append it and notify the adapter, while pull-down
 * refresh repeats the request from index "0".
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
import android.widget.ImageView;
import android.widget.Toast;

import com.example.adapter.ShouYeAdapter;
import com.example.util.CustomDialog;
import com.example.util.XListView;
import com.example.xinglu.LoginActivity;
import com.example.xinglu.SearchAct;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.GameUser;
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

public class OneFragment extends Fragment implements XListView.IXListViewListener{
	private XListView first;
	private View rootView;
	private String lastRefrashTime="";
	private String FILENAME_STRING = "Recommend";
	/**
	 * One flag shared by the cache read and the cache save; once either has run it is false, so
	 * neither happens again for this fragment instance.
	 */
	private boolean istuijian = true;
	private String tuijian = "";
	private User user;
	private List<User> users=new ArrayList<User>();
	private List<GameUser> gameusers=new ArrayList<GameUser>();
	/**
	 * Ends up holding the index of the last parsed item; the requests built here always pass "0".
	 */
	private String index;
	/**
	 * Set by onRefresh and never reset, so after the first pull-down every successful reply
	 * replaces the list instead of appending to it.
	 */
	private boolean isRefresh=false;
	private ShouYeAdapter adapter;
	public static boolean isMyXiangce = false;
	public static final int GETRANKDINGLIST=108;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment instance, and so this list, can outlive its view; clearing stops a
		// recreated view from showing the old rows twice before the new load appends.
		if(users.size()>0){
			users.clear();
		}
		rootView=inflater.inflate(
				R.layout.activity_one, null);
		init();
		ImageView search_btn=(ImageView) rootView.findViewById(R.id.search_btn);
		search_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), SearchAct.class);
				startActivity(intent);
				
			}
		});
		return rootView;
	}

	protected void init() {
		// Sets the timestamp before any reply arrives, because handler copies it into the list
		// header on every message.
		updateTime();
		adapter=new ShouYeAdapter(getActivity(), users);
		first=(XListView) rootView.findViewById(R.id.FirstListView);
		first.setAdapter(adapter);
		first.setXListViewListener(this);
		first.setPullLoadEnable(true);
		// Runs last, because both of its paths write into users and call adapter, which must
		// already exist.
		initOffData();
	}
	
	// Loads from the network when connected, otherwise from the cached file
	private void initOffData() {
		if(FileUtil.isNetworkConnected(getActivity())){
			new GetListThread("0").start();
		}else{
			if(istuijian){
				tuijian = FileUtil.readFile(FILENAME_STRING, getActivity());
				istuijian=false;
			}
			// Null when nothing was ever cached; the list then stays empty and no message is
			// shown.
			if(tuijian != null){
				try{
					JSONObject json=new JSONObject(tuijian);
					
					JSONArray jsons=json.getJSONArray("datas");
					Log.e("yan", jsons.toString());
					for(int i=0;i<jsons.length();i++){
						user=new User();
						JSONObject jsonx = jsons.optJSONObject(i);
						if(HttpUtil.getReturnValue(jsonx.toString(),new String[]{"index"}) != null){
							index = jsonx.getString("index");
						}
						if(HttpUtil.getReturnValue(jsonx.toString(),new String[]{"uid"}) != null){
							String uid = jsonx.getString("uid");
							user.setUid(uid);
						}
						if(HttpUtil.getReturnValue(jsonx.toString(),new String[]{"des"}) != null){
							String des = jsonx.getString("des");
							user.setDes(des);
						}
						if(HttpUtil.getReturnValue(jsonx.toString(),new String[]{"header"}) != null){
							String pic = jsonx.getString("header");
							user.setMphoto(pic);
						}
						if(HttpUtil.getReturnValue(jsonx.toString(),new String[]{"rphoto"}) != null){
							String rphoto = jsonx.getString("rphoto");
							user.setPoster(rphoto);
						}
						if(HttpUtil.getReturnValue(jsonx.toString(),new String[]{"sphoto"}) != null){
							String sphoto = jsonx.getString("sphoto");
							user.setSphoto(sphoto);
						}
						// getJSONArray throws when glist is absent; the empty catch then drops the
						// remaining items and skips notifyDataSetChanged, although rows added
						// earlier stay in users.
						JSONArray glist=jsonx.getJSONArray("glist");
						// Every entry overwrites the same User fields, so the last one wins: with
						// two glist entries whose gid values are "a" and "b", the user keeps "b".
						for(int j=0;j<glist.length();j++){
							Log.e("yan", "glist"+glist.toString());
							JSONObject gobject = glist.optJSONObject(j);
							if(HttpUtil.getReturnValue(gobject.toString(),new String[]{"gfile"}) != null){
								String gfile = gobject.getString("gfile");
								Log.e("yan", "gfile"+gfile);
								user.setGfile(gfile);
							}
							if(HttpUtil.getReturnValue(gobject.toString(),new String[]{"gid"}) != null){
								String gid = gobject.getString("gid");
								user.setGid(gid);
							}
							if(HttpUtil.getReturnValue(gobject.toString(),new String[]{"gname"}) != null){
								String name = gobject.getString("gname");
								user.setName(name);
							}
							if(HttpUtil.getReturnValue(gobject.toString(),new String[]{"pphoto"}) != null){
								String pphoto = gobject.getString("pphoto");
								user.setPphoto(pphoto);
							}
						}
						users.add(user);
					}
					adapter.notifyDataSetChanged();
				}catch(Exception e){
					
				}
			}
		}
	}

	private void updateTime() {
		lastRefrashTime=DateUtil.getDate();
	}
	
	@Override
	public void onRefresh() {
		isRefresh=true;
		updateTime();
		new GetListThread("0").start();
	}

	@Override
	public void onLoadMore() {
		// Paging is not implemented, so load-more always ends at once with a "no more data" toast.
		Toast.makeText(getActivity(), "无更多数据", Toast.LENGTH_SHORT).show();
		first.stopLoadMore();
	}
	class GetListThread extends Thread{
		private String index;
		public GetListThread(String index) {
			super();
			this.index = index;
		}

		public void run(){
			JSONObject json=new JSONObject();
			try {
				// Request body: key and id from MyMsg, the start index, order "1" and a page size
				// of 15.
				json.put("k", MyMsg.getInstance().getKey());
				json.put("u", MyMsg.getInstance().getId());
				json.put("index", index);
				json.put("order", "1");
				json.put("count", "15");
				String src=HttpUtil.execute("https://data.recommend.example/xl/v2_recommend_assuser_list", json.toString(), null, 0, 0);
				Log.e("yan", "推荐"+src);
				// src goes through even if it is null; handler treats a null obj as no network
				// connection.
				handler.sendMessage(handler.obtainMessage(GETRANKDINGLIST, src));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created at field initialisation with the no-argument constructor, so messages run on the
	 * Looper of the thread that constructs the fragment, not on GetListThread.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// The reply can arrive after the fragment has been detached; returning here avoids
			// using a null Activity for dialogs, toasts and file access.
			if (getActivity() == null) {
				return;
			}
			// Both indicators are stopped for every message, success or failure, so the list never
			// stays stuck in a loading state.
			first.stopRefresh();
			first.stopLoadMore();
			first.setRefreshTime(lastRefrashTime);
			switch(msg.what){
			
			case GETRANKDINGLIST:
				String c="";
				String m="";
				if(msg.obj!=null){
					String strResult=msg.obj.toString();
					try {
						JSONObject json=new JSONObject(strResult);
						if (HttpUtil.getReturnValue(json.toString(),new String[]{"c"}) != null){
							c = json.getString("c");
						}
						if(HttpUtil.getReturnValue(json.toString(),new String[]{"m"}) != null){
							m = json.getString("m");
						}
						// "1" means success; "1002" means not logged in; any other code is ignored
						// without feedback.
						if(c.equals("1")){
							if(istuijian){
								// Only the first successful reply is written as the offline copy,
								// and only if the offline path has not already read the cache.
								FileUtil.saveFile(strResult, FILENAME_STRING, getActivity());
								istuijian=false;
							}
							if(isRefresh&&users!=null){//下拉刷新都清空
								users.clear();
							}
							// A success reply without datas leaves the list unchanged, except for
							// the clearing above when refreshing.
							if(HttpUtil.getReturnValue(json.toString(),new String[]{"datas"}) != null){
							JSONArray jsons=json.getJSONArray("datas");
							
							for(int i=0;i<jsons.length();i++){
								user=new User();
								JSONObject jsonx = jsons.optJSONObject(i);
								if(HttpUtil.getReturnValue(jsonx.toString(),new String[]{"index"}) != null){
									index = jsonx.getString("index");
								}
								if(HttpUtil.getReturnValue(jsonx.toString(),new String[]{"uid"}) != null){
									String uid = jsonx.getString("uid");
									user.setUid(uid);
								}
								if(HttpUtil.getReturnValue(jsonx.toString(),new String[]{"des"}) != null){
									String des = jsonx.getString("des");
									user.setDes(des);
								}
								if(HttpUtil.getReturnValue(jsonx.toString(),new String[]{"header"}) != null){
									String pic = jsonx.getString("header");
									user.setMphoto(pic);
								}
								if(HttpUtil.getReturnValue(jsonx.toString(),new String[]{"rphoto"}) != null){
									String rphoto = jsonx.getString("rphoto");
									user.setPoster(rphoto);
								}
								if(HttpUtil.getReturnValue(jsonx.toString(),new String[]{"sphoto"}) != null){
									String sphoto = jsonx.getString("sphoto");
									user.setSphoto(sphoto);
								}
								JSONArray glist=jsonx.getJSONArray("glist");
								for(int j=0;j<glist.length();j++){
									Log.e("yan", "glist"+glist.toString());
									JSONObject gobject = glist.optJSONObject(j);
									if(HttpUtil.getReturnValue(gobject.toString(),new String[]{"gfile"}) != null){
										String gfile = gobject.getString("gfile");
										Log.e("yan", "gfile"+gfile);
										user.setGfile(gfile);
									}
									if(HttpUtil.getReturnValue(gobject.toString(),new String[]{"gid"}) != null){
										String gid = gobject.getString("gid");
										user.setGid(gid);
									}
									if(HttpUtil.getReturnValue(gobject.toString(),new String[]{"gname"}) != null){
										String name = gobject.getString("gname");
										user.setName(name);
									}
									if(HttpUtil.getReturnValue(gobject.toString(),new String[]{"pphoto"}) != null){
										String pphoto = gobject.getString("pphoto");
										user.setPphoto(pphoto);
									}
								}
								users.add(user);
							}
							adapter.notifyDataSetChanged();
						}
						}else if(c.equals("1002")){
							// Offers to open LoginActivity; cancelling only closes the dialog and
							// keeps the current list.
							new CustomDialog.Builder(getActivity())
							.setTitle("系统提示")
							.setMessage("您还未登录，请登录")
							.setPositiveButton("登录", new android.content.DialogInterface.OnClickListener() {
								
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
				}else{
					// Reached when msg.obj is null, which happens when GetListThread gets no
					// response body back.
					Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_LONG).show();
				}
				break;
			}
		};
	};

}
