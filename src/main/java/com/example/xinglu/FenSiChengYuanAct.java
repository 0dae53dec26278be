/*
 * Shows a grid of another user's fans, with the first fan also filling a header area with an
 * image, relvalue and name. onCreate reads the uid extra, binds ChengyuanAdapter to the shared
 * users list and starts a worker thread that sends one JSON request. The raw reply reaches Handler
 * h as a GETFANSLIST message. The handler parses it on the main thread, appends one User per entry
 * in datas and refreshes the grid once. The back layout finishes the activity, and
 * onResume/onPause report to MobclickAgent.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.adapter.ChengyuanAdapter;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.GetBitmapTask;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 粉丝成员列表，通过 v2_get_fans_list 获取；请求参数 k、u、uid、index、order、count */
public class FenSiChengYuanAct extends Activity implements View.OnClickListener {
	/**
	 * What code that tags the reply message: the worker thread sends it and the switch in h
	 * matches on it.
	 */
	public static final int GETFANSLIST=109;
	private FrameLayout backlayout;
	private GridView chengyuan_gridview;
	private ChengyuanAdapter adapter;
	/**
	 * The adapter is built over this same list object, so users appended in the handler appear
	 * only after notifyDataSetChanged.
	 */
	private List<User>users=new ArrayList<User>();
	private User user;
	private String uidString;
	
	private ImageView fansimage;
	private TextView fansmeili,fansname;
	private String topmeili;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fensichengyuan);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// Sent unchanged as the uid field of the request, so it decides whose fans are listed.
		uidString=bundle.getString("uid");
		backlayout=(FrameLayout) findViewById(R.id.fanschengyuan_back_layout);
		backlayout.setOnClickListener(this);
		adapter=new ChengyuanAdapter(this,users);
	
		
		chengyuan_gridview=(GridView) findViewById(R.id.chengyuan_gridview);
		chengyuan_gridview.setAdapter(adapter);
		// The network call runs off the main thread, and its result reaches the views only through
		// h, because views may be changed only on the main thread.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				JSONObject jsonObject=new JSONObject();
				try {
					jsonObject.put("k", MyMsg.getInstance().getKey());
					jsonObject.put("u", MyMsg.getInstance().getId());
					jsonObject.put("uid", uidString);
					// The request starts at index 0 and asks for at most 100 entries with order
					// "1"; this screen never asks for a further page.
					jsonObject.put("index", "0");
					jsonObject.put("order", "1");
					jsonObject.put("count", "100");
					String result = HttpUtil.execute("https://data.starapp.example/xl/v2_get_fans_list",
							jsonObject.toString(), null, 0, 0);
					System.out.println("粉丝成员"+result);
					// result travels as msg.obj; when it is null the handler skips parsing and
					// nothing changes on screen.
					h.sendMessage(h.obtainMessage(GETFANSLIST, result));
				   } catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
		
	}
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may update views.
	 */
	Handler h=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case GETFANSLIST:
				String cString="",mString="";
				if(msg.obj==null){
					break;
				}
				String data=msg.obj.toString();
				try {
					JSONObject jsonObject=new JSONObject(data);
					if(HttpUtil.getReturnValue(jsonObject.toString(), new String[]{"c"})!=null){
						cString=jsonObject.getString("c");
					}
					if(HttpUtil.getReturnValue(jsonObject.toString(), new String[]{"m"})!=null){
						mString=jsonObject.getString("m");
					}
					// Only a c of "1" fills the grid. Any other code, or a missing c (which stays
					// ""), leaves the list empty and shows no message.
					if(cString.equals("1")){
						if(HttpUtil.getReturnValue(jsonObject.toString(), new String[]{"datas"})!=null){
							JSONArray jsonArray=jsonObject.getJSONArray("datas");
							for(int i=0;i<jsonArray.length();i++){
								user=new User();
								JSONObject jsonObject2=jsonArray.optJSONObject(i);
								if(HttpUtil.getReturnValue(jsonObject2.toString(), new String[]{"index"})!=null){
									String indexString=jsonObject2.getString("index");									
								}
								if(HttpUtil.getReturnValue(jsonObject2.toString(), new String[]{"header"})!=null){
									String headerString=jsonObject2.getString("header");
									user.setHeader(headerString);
									// The first entry (i == 0) also fills the header. With three
									// entries, datas[0] supplies the header image, relvalue and
									// name, and all three become grid cells.
									if(i==0){										
										// Each load makes a new single-thread executor to run
										// GetBitmapTask, which puts the downloaded header image
										// into fans_image.
										ExecutorService pool=Executors.newSingleThreadExecutor();
										fansimage=(ImageView) findViewById(R.id.fans_image);
										GetBitmapTask task=new GetBitmapTask(fansimage);
										task.executeOnExecutor(pool, new String[]{headerString});
									}
								}
								if(HttpUtil.getReturnValue(jsonObject2.toString(), new String[]{"relvalue"})!=null){
									String relvalueString=jsonObject2.getString("relvalue");
									user.setMeili(relvalueString);
									if(i==0){										
										fansmeili=(TextView) FenSiChengYuanAct.this.findViewById(R.id.fans_meili);
										fansmeili.setText(relvalueString);										
									}									
								}
								if(HttpUtil.getReturnValue(jsonObject2.toString(), new String[]{"fansid"})!=null){
									String fensidString=jsonObject2.getString("fansid");
									user.setId(fensidString);
									
								}
								if(HttpUtil.getReturnValue(jsonObject2.toString(), new String[]{"name"})!=null){
									String nameString=jsonObject2.getString("name");
									user.setName(nameString);
									if(i==0){										
										fansname=(TextView) FenSiChengYuanAct.this.findViewById(R.id.fans_name);
										fansname.setText(nameString);										
									}										
								}
								// The user is added even when some keys are absent, and those User
								// fields stay unset.
								users.add(user);								
							}
							// The grid is refreshed once after the loop rather than once per
							// entry.
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fanschengyuan_back_layout:
			finish();
			break;
		}
		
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
