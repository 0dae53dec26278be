/*
 * Lists the game roles of the user passed in as the "user" extra and opens GameShouYeAct for a
 * tapped role. init binds RoleListAdapter to the shared users list. It then starts MyThread to
 * fetch the list, or with no network calls readFile to rebuild it from the cached last successful
 * reply. MyThread posts the raw reply to handler as MSG_GET_LIST. The handler stops the list
 * indicators, caches the reply, clears users on a pull refresh and appends one User per entry in
 * datas.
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

import com.example.adapter.RoleListAdapter;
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

public class GameRoleListActivity extends FragmentActivity implements View.OnClickListener, XListView.IXListViewListener,AdapterView.OnItemClickListener{
	public static final int MSG_GET_LIST=1;
	
	private RoleListAdapter adapter;
	private XListView xListView;
	private FragmentTransaction ft;
	/**
	 * True only while a pull refresh is pending. The handler then clears users before appending;
	 * otherwise new entries go after the old ones.
	 */
	private boolean isRefresh=false;
	private List<User>users=new ArrayList<User>();
	/**
	 * lastRefrashTime is the text shown as the list's refresh time; index holds the index of the
	 * last parsed entry and is what onLoadMore passes on.
	 */
	private String lastRefrashTime="",uid,index;
	private User user;
	/**
	 * Evaluated once per activity instance, and the cache file name is this plus uid. For example,
	 * id "12" and uid "34" give "12user_gameroler34", so each signed-in id and viewed uid pair
	 * gets its own file.
	 */
	private String FILENAME_STRING=MyMsg.getInstance().getId()+"user_gameroler";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rolelist);
		// The User extra supplies uid, which scopes both the request body and the cache file name.
		user=(User) getIntent().getExtras().get("user");
		uid=user.getUid();
		init();
		
	}
	
	private void init(){
		// The time is stamped before the first load so the handler's setRefreshTime call already
		// has a value.
		updateTime();
		 xListView=(XListView) findViewById(R.id.role_list);
		 adapter=new RoleListAdapter(this, users);
		 xListView.setAdapter(adapter);
		 xListView.setXListViewListener(this);
		 xListView.setPullRefreshEnable(true);
		 // Pull refresh is turned on and pull-to-load is turned off here.
		 xListView.setPullLoadEnable(false);
		 xListView.setOnItemClickListener(this);
		// When online the list is fetched on MyThread; when offline the cache is read
		// synchronously on the main thread.
		if(FileUtil.isNetworkConnected(this)){
			new MyThread("0").start();
		}else{
			readFile();			
		}
	    FrameLayout back=(FrameLayout) findViewById(R.id.role_back_layout);
	    back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GameRoleListActivity.this.finish();
			}
		});
	}
	private void updateTime(){
		lastRefrashTime=DateUtil.getDate();
	}
	private void readFile() {
		try {

			String data = FileUtil.readFile(FILENAME_STRING + uid, this);

			// With no cached text the list stays empty.
			if (data != null) {

				JSONObject jsonObject = new JSONObject(data);

				if (HttpUtil.getReturnValue(jsonObject.toString(),
						new String[] { "datas" }) != null) {
					JSONArray jsonArray = jsonObject.getJSONArray("datas");
					// The cached reply is parsed like the live one but without checking c, because
					// the handler saves only replies whose c is "1".
					if (jsonArray.length() != 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.optJSONObject(i);
							user = new User();
							if (HttpUtil.getReturnValue(jsonObject2.toString(),
									new String[] { "index" }) != null) {

								index = jsonObject2
										.getString("index");
							}
							if (HttpUtil.getReturnValue(jsonObject2.toString(),
									new String[] { "id" }) != null) {

								String ridString = jsonObject2
										.getString("id");
								user.setId(ridString);
							}
							if (HttpUtil.getReturnValue(jsonObject2.toString(),
									new String[] { "gid" }) != null) {
								user.setGid(jsonObject2.getString("gid"));
							}
							if (HttpUtil.getReturnValue(jsonObject2.toString(),
									new String[] { "uid" }) != null) {

								String uidString = jsonObject2
										.getString("uid");
								user.setUid(uidString);
							}
							if (HttpUtil.getReturnValue(jsonObject2.toString(),
									new String[] { "uname" }) != null) {

								String nameString = jsonObject2
										.getString("uname");
								user.setName(nameString);

							}
							if (HttpUtil.getReturnValue(jsonObject2.toString(),
									new String[] { "isplaying" }) != null) {
								String isplayingString = jsonObject2
										.getString("isplaying");
								user.setIsplaying(isplayingString);

							}
							if (HttpUtil.getReturnValue(jsonObject2.toString(),
									new String[] { "wnumber" }) != null) {
								String wnumberString = jsonObject2
										.getString("wnumber");

								// Both wnumber and mphoto feed setHeader; mphoto is read later, so
								// it wins when both are present.
								user.setHeader(wnumberString);
							}
							if (HttpUtil.getReturnValue(jsonObject2.toString(),
									new String[] { "mphoto" }) != null) {
								String headerString = jsonObject2
										.getString("mphoto");

								user.setHeader(headerString);

							}

							if (HttpUtil.getReturnValue(jsonObject2.toString(),
									new String[] { "pphoto" }) != null) {
								String pphotoString = jsonObject2
										.getString("pphoto");
								user.setPphoto(pphotoString);

							}
							if (HttpUtil.getReturnValue(jsonObject2.toString(),
									new String[] { "gfile" }) != null) {
								String gfileString = jsonObject2
										.getString("gfile");
								user.setGfile(gfileString);

							}
							if (HttpUtil.getReturnValue(jsonObject2.toString(),
									new String[] { "intimacy" }) != null) {
								String intimacyString = jsonObject2
										.getString("intimacy");
								user.setIntimacy(intimacyString);

							}
							if (HttpUtil.getReturnValue(jsonObject2.toString(),
									new String[] { "prob" }) != null) {
								String probString = jsonObject2
										.getString("prob");
								user.setProb(probString);

							}
							if (HttpUtil.getReturnValue(jsonObject2.toString(),
									new String[] { "glevel" }) != null) {
								String glevelString = jsonObject2
										.getString("glevel");
								user.setGlevel(glevelString);

							}
							// Appended without clearing; readFile is called only from init, when
							// users is still empty.
							users.add(user);

						}
						adapter.notifyDataSetChanged();

					} else {

						// An empty datas array still refreshes the adapter.
						adapter.notifyDataSetChanged();

					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_GET_LIST:
				// The indicators are stopped and the time is set before the null check, so a
				// failed request still ends the refresh state.
				xListView.stopRefresh();
				xListView.stopLoadMore();
				xListView.setRefreshTime(lastRefrashTime);
				if(msg.obj==null){
					break;
				}
				String cString="",mString="";
				  String data=msg.obj.toString();
				try {
					JSONObject jsonObject=new JSONObject(data);
					if(HttpUtil.getReturnValue(jsonObject.toString(), new String[]{"c"})!=null){
						cString=jsonObject.getString("c");
					}
					if(HttpUtil.getReturnValue(jsonObject.toString(), new String[]{"m"})!=null){
						mString=jsonObject.getString("m");
					}
					if(cString.equals("1")){
						// The raw reply is cached before parsing, so readFile later parses exactly
						// this text.
						FileUtil.saveFile(data, FILENAME_STRING + uid, GameRoleListActivity.this);
						// Clearing happens only after a successful code, so a failed refresh keeps
						// the old rows.
						if(isRefresh&&users!=null){
							users.clear();
						}
						if(HttpUtil.getReturnValue(jsonObject.toString(), new String[]{"datas"})!=null){
							JSONArray jsonArray=jsonObject.getJSONArray("datas");
							// After a refresh, an empty datas leaves the cleared list empty on
							// screen; break exits the switch before the loop.
							if (jsonArray.length() == 0) {
								adapter.notifyDataSetChanged();
								break;
							}
							for(int i=0;i<jsonArray.length();i++){
								JSONObject jsonObject2=jsonArray.optJSONObject(i);
								user=new User();
								if (HttpUtil.getReturnValue(jsonObject2.toString(),
										new String[] {"index" }) != null) {

									// index ends up holding the last entry's value: entries with
									// index "5", "6" and "7" leave "7" for onLoadMore.
									index = jsonObject2
											.getString("index");
									user.setIndex(index);
									Log.e("yan", "index"+index);
								}
								if(HttpUtil.getReturnValue(jsonObject2.toString(), new String[]{"id"})!=null){
									String idString=jsonObject2.getString("id");
									user.setId(idString);									
								}
								if(HttpUtil.getReturnValue(jsonObject2.toString(), new String[]{"uid"})!=null){
									user.setUid(jsonObject2.getString("uid"));
								}
								if(HttpUtil.getReturnValue(jsonObject2.toString(), new String[]{"gid"})!=null){
									user.setGid(jsonObject2.getString("gid"));
								}
								if(HttpUtil.getReturnValue(jsonObject2.toString(), new String[]{"uname"})!=null){
									String nameString=jsonObject2.getString("uname");
									user.setName(nameString);
									Log.e("yan", user.getName());
									
								}
								if(HttpUtil.getReturnValue(jsonObject2.toString(), new String[]{"isplaying"})!=null){
									String isplayingString=jsonObject2.getString("isplaying");
									user.setIsplaying(isplayingString);
								}
								// The live path sets the header from mphoto only, while the cache
								// path also accepts wnumber.
								if(HttpUtil.getReturnValue(jsonObject2.toString(), new String[]{"mphoto"})!=null){
									String mphotoString=jsonObject2.getString("mphoto");
									user.setHeader(mphotoString);
								}
								if(HttpUtil.getReturnValue(jsonObject2.toString(), new String[]{"pphoto"})!=null){
									String pphotoString=jsonObject2.getString("pphoto");
									user.setPphoto(pphotoString);
								}
								if(HttpUtil.getReturnValue(jsonObject2.toString(), new String[]{"gfile"})!=null){
									String gfileString=jsonObject2.getString("gfile");
									user.setGfile(gfileString);
								}
								if(HttpUtil.getReturnValue(jsonObject2.toString(), new String[]{"intimacy"})!=null){
									String intimacyString=jsonObject2.getString("intimacy");
									user.setIntimacy(intimacyString);
								}
								if(HttpUtil.getReturnValue(jsonObject2.toString(), new String[]{"prob"})!=null){
									String probString=jsonObject2.getString("prob");
									user.setProb(probString);
								}
								if(HttpUtil.getReturnValue(jsonObject2.toString(), new String[]{"glevel"})!=null){
									String glevelString=jsonObject2.getString("glevel");
									user.setGlevel(glevelString);
								}
								
								
								users.add(user);
							}
							adapter.notifyDataSetChanged();
						}
					}else{
						// Failure codes show m as a toast, except "1002", which stays silent; when
						// m is missing the toast is empty.
						if (!cString.equals("1002")) {
							Toast.makeText(GameRoleListActivity.this, mString,
									Toast.LENGTH_SHORT).show();
						}						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onRefresh() {
	   // isRefresh is set before the thread starts so the handler clears the old rows when the
	   // reply arrives.
	   isRefresh=true;
	   updateTime();
	  new MyThread("0").start();
	}
	@Override
	public void onLoadMore() {
		isRefresh=false;
		// Passes the index of the last parsed entry; isRefresh false makes the handler append to
		// the current rows.
		new MyThread(index).start();
	}
	class MyThread extends Thread{
		private String index;
		private String count = "30";
		public MyThread(String index) {
			this.index = index;
		}

		public void run() {
			super.run();
			// The body carries k and u from MyMsg plus uid from the intent's user.
			JSONObject jsonBody = new JSONObject();
			try {
				jsonBody.put("k", MyMsg.getInstance().getKey());
				jsonBody.put("u", MyMsg.getInstance().getId());
				jsonBody.put("uid", uid);
				String result = HttpUtil
						.execute("https://data.starapp.example/xl/v2_user_rolelist",
								jsonBody.toString(), null, 0, 0);
				// result may be null; the handler still stops the indicators and then ignores it.
				handler.sendMessage(handler.obtainMessage(MSG_GET_LIST, result));
				Log.e("yan", "用户游戏角色"+result);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The reported position is shifted down by one before indexing users, so position 1 opens
		// users[0].
		User user = users.get(position - 1);
		Bundle bundle = new Bundle();
		// The whole User is passed as a Serializable extra under "user", the same key this
		// activity reads in onCreate.
		bundle.putSerializable("user", user);
		Log.e("yan", "原来的" + user);
		Intent intent = new Intent(this, GameShouYeAct.class);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟统计
	};
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
}
