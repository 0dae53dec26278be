/*
 * Shows a ranking list of users in an XListView, filled from a server response through
 * FuHaoListAdapter. onCreateView clears the users list, inflates the layout and calls init, which
 * wires up the list and calls initOffData. When online, initOffData starts a GetListThread for
 * page "0"; when offline, it parses the cached response from the FILENAME_STRING file.
 * GetListThread runs the HTTP call off the main thread and posts the raw result to Handler h as
 * GETRANKDINGLIST, where it is parsed into User entries. Pull-to-refresh replaces the list from
 * page "0", and load-more appends entries using the last seen index as the cursor.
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

public class RenQiBangFragment  extends Fragment implements XListView.IXListViewListener{
	/**
	 * Root view of the inflated layout; init finds the list through it, so init must run only
	 * after inflation.
	 */
	private View v;
	private XListView xl;
    private	FuHaoListAdapter adapter;
	/**
	 * Set by updateTime and pushed to the list header by the handler every time a response
	 * arrives.
	 */
	private String lastRefrashTime="";
	/**
	 * Message code that GetListThread posts and the handler switches on; any other code is
	 * ignored.
	 */
	public static final int GETRANKDINGLIST=108;
	public static boolean isMyXiangce=false; 
	private String FILENAME_STRING="RenQiBang";
	/**
	 * One-shot flag shared by the offline and online paths. Reading the cache sets it false, and
	 * so does saving the first successful response, so after an offline read no later response is
	 * written to the file by this instance.
	 */
	private boolean isrenqi=true;
	/**
	 * Cached JSON text read from FILENAME_STRING; it stays null when readFile finds nothing.
	 */
	private String renqi="";
	/**
	 * Paging cursor: after each parse it holds the "index" of the last entry that had one, and
	 * onLoadMore sends it as the next page start.
	 */
	private String index;
	 private User user;
	private List<User> users =new ArrayList<User>();
	/**
	 * True only after a pull-down refresh. The handler then replaces users instead of appending to
	 * it; the initial load and load-more append.
	 */
	private boolean isRefresh=false;
	
	/**
	 * 人气榜
	 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	// The fragment instance and its users field can outlive its view, so entries from an
    	// earlier view are dropped before the adapter is rebuilt.
    	if(users.size()>0){
    		users.clear();
    	}
    	v=inflater.inflate(R.layout.fragment_renqibang, null);
               init();
    	return v;
    	
    }
   
    /**
     * updateTime runs first so the header has a time before any response comes back. The adapter
     * wraps the same users list that both parsers fill, so only notifyDataSetChanged is needed
     * after they change it.
     */
    protected void init() {
    	updateTime();
    	adapter=new FuHaoListAdapter(getActivity(), users, "renqibang");
		 xl = (XListView) v.findViewById(R.id.renqi_list);
		 xl.setAdapter(adapter);
		 xl.setXListViewListener(this);
		 // Enables the pull-up footer that calls onLoadMore.
		 xl.setPullLoadEnable(true);
		initOffData();
	}
    
    private void initOffData() 
    {
		// When connected, the cache is not read and the list stays empty until the handler fills
		// it.
		if (FileUtil.isNetworkConnected(MainActivity.context))
		{
			 (new GetListThread("0")).start();
		} 
		else 
		{
			// The file is read only once per instance; a later offline call reuses the text held
			// in renqi.
			if (isrenqi) {
				renqi = FileUtil.readFile(FILENAME_STRING,
						MainActivity.context);
				isrenqi = false;
			}
			if (renqi != null) {
				try {
					JSONObject allOb = new JSONObject(renqi);
					// The cached text must be a full response with a top-level "datas" array. Any
					// parse failure is swallowed by the empty catch below, leaving the list as it
					// was.
					JSONArray allLists = allOb.getJSONArray("datas");
					Log.e("applog", allLists.toString());
					for (int i = 0; i < allLists.length(); i++) {
						user=new User();
						JSONObject object = allLists.optJSONObject(i);
						if ((HttpUtil.getReturnValue(object.toString(),
								new String[] { "index" })) != null) {
							// Each entry overwrites index, so after the loop it holds the last
							// entry's value. For example, "datas" entries with indexes 30, 31 and
							// 32 leave index at "32".
							index = object.getString("index");
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "id" }) != null) {
							object.getString("id");
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "uid" }) != null) {
							String uid = object.getString("uid");
							user.setUid(uid);
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "header" }) != null) {
							String photo = object.getString("header");
							user.setMphoto(photo);
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "slevel" }) != null) {
							String slevel = object.getString("slevel");
							user.setSlevel(slevel);
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "name" }) != null) {
							String name = object.getString("name");
							user.setName(name);
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "meili" }) != null) {
							String meili = object.getString("meili");
							user.setMeili(meili);
						}
						if (HttpUtil.getReturnValue(object.toString(),
            		 new String[] { "grole" }) != null) {
		            		 String grole=object.getString("grole");
		            		 user.setGrole(grole);
						}
						// Every entry must carry "glist"; if it is missing, getJSONArray throws
						// and the rest of the array is skipped.
						JSONArray glistArray = object.getJSONArray("glist");
						// All glist elements write to the same User, so the last element that has
						// a key wins. "gname" also overwrites the name taken from "name": a glist
						// ending in gname "b" leaves the name as "b".
						for (int j = 0; j < glistArray.length(); j++) {
							Log.e("applog", "glist"+glistArray.toString());
							JSONObject gobject = glistArray.optJSONObject(j);
							if (HttpUtil.getReturnValue(gobject.toString(),
									new String[] { "gfile" }) != null) {
								String gfile = gobject.getString("gfile");
								Log.e("applog", "gfile"+gfile);
								 
								user.setGfile(gfile);
							}
							if (HttpUtil.getReturnValue(gobject.toString(),
									new String[] { "gid" }) != null) {
								String gid = gobject.getString("gid");
								user.setGid(gid);
							}
							if (HttpUtil.getReturnValue(gobject.toString(),
									new String[] { "gname" }) != null) {
								String name = gobject.getString("gname");
								user.setName(name);
							}
							if (HttpUtil.getReturnValue(gobject.toString(),
									new String[] { "pphoto" }) != null) {
								String pphoto = gobject.getString("pphoto");
								user.setPphoto(pphoto);
							}
							
						}		
						users.add(user);
					}
					// Called once after the whole array is added, not per entry.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		}

	}
 

	private void updateTime() {
		this.lastRefrashTime=DateUtil.getDate();
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
    @Override
    public void onRefresh() {
    	// Makes the handler clear users before adding page "0", so a refresh replaces the list
    	// instead of duplicating it.
    	isRefresh=true;
    	updateTime();
    	 (new GetListThread("0")).start();
    }
    @Override
    public void onLoadMore() {
    	// Continues from the index parsed from the last loaded entry.
    	isRefresh=false;
    	 (new GetListThread(index)).start();
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment, so
     * handleMessage runs there and may touch views and the adapter.
     */
    Handler h=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// The response can arrive after the fragment is detached; with no activity, the views
    		// and Toast below cannot be used.
    		if (getActivity() == null) {
    			return;
    		}
    		// Both indicators are stopped whatever started the request, because a response does
    		// not record whether it came from a refresh or a load-more.
    		xl.stopRefresh();
	        xl.stopLoadMore();
	        xl.setRefreshTime(lastRefrashTime);
    		switch (msg.what) {
    		
		case GETRANKDINGLIST:
			// Defaults to empty, so a response without "c" matches neither branch and changes
			// nothing.
			String c="";
			if(msg.obj!=null){
				String str=msg.obj.toString();
				try {
					JSONObject obj=new JSONObject(str);
					if((HttpUtil.getReturnValue(obj.toString(), new String[]{"c"}))!=null){
						c=obj.getString("c");
					}
					if((HttpUtil.getReturnValue(obj.toString(), new String[]{"m"}))!=null){
						String m=obj.getString("m");
						
					}
					// Only code "1" updates the list; the response is written to the cache only
					// while isrenqi is still true.
					if(c.equals("1")){
						if(isrenqi){
							FileUtil.saveFile(str, FILENAME_STRING, MainActivity.context);
							isrenqi=false;
						}
						// Load-more keeps existing entries, so new ones are appended after them.
						if(isRefresh&&users!=null){
							users.clear();
						}
						if((HttpUtil.getReturnValue(obj.toString(), new String[]{"datas"}))!=null){
			            	 JSONArray  all=obj.getJSONArray("datas");
			            	 for (int i = 0; i < all.length(); i++) {
			            		 user=new User();
			            		 JSONObject object=all.optJSONObject(i);
			            		 // Same per-entry parsing as the offline path: index tracks the
			            		 // last entry, and glist values overwrite the User's fields.
			            		 if((HttpUtil.getReturnValue(object.toString(), new String[]{"index"}))!=null){
				            		 index=object.getString("index");
				            		
				            	 }
			            		 if((HttpUtil.getReturnValue(object.toString(), new String[]{"id"}))!=null){
				            		
				            		 String id=object.getString("id");
				            		 
				            	 }
			            		 if((HttpUtil.getReturnValue(object.toString(), new String[]{"uid"}))!=null){
				            		 String uid=object.getString("uid");
				            		 user.setUid(uid);
				            	 }
			            		 if((HttpUtil.getReturnValue(object.toString(), new String[]{"header"}))!=null){
				            		 String photo=object.getString("header");
				            		 user.setMphoto(photo);
				            	 }
			            		 if((HttpUtil.getReturnValue(object.toString(), new String[]{"slevel"}))!=null){
				            		 String slevel=object.getString("slevel");
				            		 user.setSlevel(slevel);
				            	 }
			            		 if((HttpUtil.getReturnValue(object.toString(), new String[]{"name"}))!=null){
				            		 String name=object.getString("name");
				            		 user.setName(name);
				            	 }
			            		 if((HttpUtil.getReturnValue(object.toString(), new String[]{"meili"}))!=null){
				            		 String meili=object.getString("meili");
				            		 user.setMeili(meili);
				            	 }
			            		 if((HttpUtil.getReturnValue(object.toString(), new String[]{"grole"}))!=null){
				            		 String grole=object.getString("grole");
				            		 user.setGrole(grole);
				            	 }
			            		
			            		 JSONArray glistArray=object.getJSONArray("glist");
			            		 for (int j = 0; j < glistArray.length(); j++) {
			            			 Log.e("applog", "glist"+glistArray.toString());
			            			 JSONObject gobject=glistArray.optJSONObject(j);
			            			 if((HttpUtil.getReturnValue(gobject.toString(), new String[]{"gfile"}))!=null){
					            		 String gfile=gobject.getString("gfile");
					            		 Log.e("applog", "gfile"+gfile);
					            		 user.setGfile(gfile);
					            	 }
			            			 if((HttpUtil.getReturnValue(gobject.toString(), new String[]{"gid"}))!=null){
					            		 String gid=gobject.getString("gid");
					            		 user.setGid(gid);
					            	 }
			            			 if((HttpUtil.getReturnValue(gobject.toString(), new String[]{"gname"}))!=null){
					            		 String name=gobject.getString("gname");
					            		 user.setName(name);
					            	 }
			            			 if((HttpUtil.getReturnValue(gobject.toString(), new String[]{"pphoto"}))!=null){
					            		 String pphoto=gobject.getString("pphoto");
					            		 user.setPphoto(pphoto);
					            	 }
			            			 
								}	
			            		users.add(user);
			            	 }
			            	 adapter.notifyDataSetChanged();
							
						}
					}else if(c.equals("1002")){
						new CustomDialog.Builder(getActivity())
						.setTitle("系统提示")
						.setMessage("您还未登录，请登录")
						.setPositiveButton("登录",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent=new Intent();
								intent.setClass(getActivity(), LoginActivity.class);
								startActivity(intent);
							}
						})
						.setNegativeButton("取消",null)
						.create().show();
					}
					
					
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				
			}else{
				// A null obj means HttpUtil.execute returned nothing, which this code reports as
				// no connection.
				Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_LONG).show();
			}
			
			
			break;

		default:
			break;
			}
    		
    	};
    	
    	
    };
    /**
     * Builds the request from the MyMsg key and id, type "rqb", the given index, order "1" and a
     * page size of 15, then hands the raw result to h. It runs on its own thread so the network
     * call stays off the main thread.
     */
    class GetListThread extends Thread{
			private String index;
	
			public GetListThread(String index){
				this.index=index;
			}
			@Override
			public void run() {
				JSONObject obj=new JSONObject();
				try {
					obj.put("k", MyMsg.getInstance().getKey());
					obj.put("u", MyMsg.getInstance().getId());
					obj.put("type", "rqb");
					obj.put("index", index);
					obj.put("order", "1");
					obj.put("count", "15");
					String httpResult=HttpUtil.execute("https://data.appserver.example/xl/v2_topassuserlist02", obj.toString(), null, 0, 0);
					Log.e("applog", "人气榜"+httpResult);
					// The result is passed even when null; the handler turns null into a toast.
					h.sendMessage(h.obtainMessage(GETRANKDINGLIST, httpResult));
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				
		}

	} 
}
