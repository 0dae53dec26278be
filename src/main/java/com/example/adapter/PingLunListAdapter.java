/*
 * Builds a comment list whose first row shows the dynamic post itself (avatar, name, text, time,
 * image grid, like and comment counts), and whose later rows each show one comment, so list
 * position p shows comment p-1. Row 0 must be built before any comment row, because it stores the
 * pingluntri view that comment rows make visible. Tapping the like area starts a background thread
 * that posts the user's key, user id, post id and type as JSON. A main-thread Handler then writes
 * the returned like count back into the post row. Name taps open a profile screen with that user's
 * id, and image taps open a single-picture screen.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ui.ScrollViewForGridView;
import com.example.util.CircleImageView;
import com.example.xinglu.EveryOneInfoActivity;
import com.example.xinglu.PingLunListActivity;
import com.example.xinglu.ShowOnePicAct;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.DynamicEntity;
import com.alnemex.newstarway.entity.PingLunEntity;
import com.alnemex.newstarway.utils.GetBitmapSrcTask;
import com.alnemex.newstarway.utils.GetHBitmapTask;
import com.alnemex.newstarway.utils.HttpUtil;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingLunListAdapter extends BaseAdapter {
	

	public static Map<Integer, View> views = new HashMap<Integer, View>();
	private Context context;
	private CircleImageView img;
	private TextView name,replyName,time,content;
	private List<PingLunEntity> PingLuns=new ArrayList<PingLunEntity>();
	/**
	 * Holds the comment most recently bound by getView, so it changes with every row built.
	 */
	private PingLunEntity PingLun;
	private DynamicEntity dynamic;
	private TextView zan,pinglun;
	/**
	 * pingluntri is assigned only when row 0 is inflated but is read for every comment row, so
	 * comment rows depend on row 0 having been built first.
	 */
	private ImageView one,two,three,four,five,six,seven,eight,nine,ten,pingluntri;
	private int count;
	private JSONArray dynamicPhotos2;
	private String p_id;
	private List<DynamicEntity> dynamics;
	
	@SuppressWarnings("static-access")
	public PingLunListAdapter(Context context,List<PingLunEntity> pl,DynamicEntity dynamic) {
		this.context=context;
		this.PingLuns=pl;
		this.dynamic=dynamic;
	}
	/**
	 * 获取总的个数
	 */
	@Override
	public int getCount() {
		// Both branches give one more row than there are comments, for the post row at position 0;
		// e.g. 3 comments give 4 rows and no comments still give 1.
		if (PingLuns.size()==0) {
			count=1;
		}else {
			count=PingLuns.size()+1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return PingLuns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	InputMethodManager imm=null;
	
	
	/**
	 * Cached pool shared by the post-avatar loads; each build of row 0 submits one GetHBitmapTask
	 * to it.
	 */
	ExecutorService pool=Executors.newCachedThreadPool();
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		View v=null;
		// convertView is ignored, so every call inflates a fresh layout: position 0 gets the post
		// layout and every other position gets the comment layout.
		if (position==0) {
			v=LayoutInflater.from(context).inflate(R.layout.pinglunlistitemtop, null);
			imm=(InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
			
			
			CircleImageView shuoshuoiv=(CircleImageView) v.findViewById(R.id.pingluntop_header_iv);
			TextView shuoshuoname=(TextView) v.findViewById(R.id.pingluntop_name);
			TextView shuoshuocontent=(TextView) v.findViewById(R.id.pingluntop_content);
			TextView shuoshuotime=(TextView) v.findViewById(R.id.pingluntop_time);
			final ScrollViewForGridView grid=(ScrollViewForGridView) v.findViewById(R.id.pinglun_img_grid);			
			pingluntri=(ImageView) v.findViewById(R.id.pingluntri);
			
			final String items[]=dynamic.getItems();
				// The grid adapter receives the image count as a string, and "0" when the post has
				// no items array.
				if (items!=null) {
					Log.e("yan", ""+items.length);
					grid.setAdapter(new TestTwoAdapter(context, dynamic.getItems(), items.length+""));
					
				}else {
					grid.setAdapter(new TestTwoAdapter(context, dynamic.getItems(), "0"));
				}
				
				 grid.setOnItemClickListener(new OnItemClickListener() {
		        		@Override
		        		public void onItemClick(AdapterView<?> parent, View view,
		        				int position, long id) {
		        			Intent i=new Intent();
		        			i.setClass(context,ShowOnePicAct.class);
		        			// Drops the first and last character of the stored item string to form
		        			// the fid extra; position here is the tapped grid cell, not the list
		        			// row.
		        			i.putExtra("fid", items[position].substring(1,items[position].length()-1));
		        			context.startActivity(i);
		        		}
		        	});
				
			zan=(TextView) v.findViewById(R.id.pingluntop_zan);
			zan.setText(dynamic.getPraiseEntities().size()+"");
			
			pinglun=(TextView) v.findViewById(R.id.pingluntop_pinglun);
			pinglun.setText(dynamic.getCommentEntities().size()+"");
			
			
			LinearLayout pinglunzan=(LinearLayout) v.findViewById(R.id.pinglun_zan_linear);
			LinearLayout pinglunpinglun=(LinearLayout) v.findViewById(R.id.pinglun_pinglun_linear);
			// Type "1" is sent with the like request; the listener keeps the zan TextView so the
			// returned count can be written into it.
			MyOnclickListener listener=new MyOnclickListener(dynamic.getId(), zan,"1");
			pinglunzan.setOnClickListener(listener);
			
			pinglunpinglun.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Shows the activity's static comment input bar and simulates a tap on its
					// edit field, so the activity's own handling of that field takes over.
					PingLunListActivity.pinglunedtlinear.setVisibility(View.VISIBLE);
					PingLunListActivity.pingluedit.performClick();
				}
			});
			
			String header=dynamic.getSuheader();
			
			
			GetHBitmapTask task=new GetHBitmapTask(shuoshuoiv);
			task.executeOnExecutor(pool, header);
			shuoshuoname.setText(dynamic.getSuname()+"");

			// The text depends on the post origin: "attention" builds a follow sentence from the
			// two names, "edit" shows the posted content, and any other value leaves the view as
			// inflated.
			if (dynamic.getOrg().toString().equals("attention")) {
				shuoshuocontent.setText(dynamic.getSuname()+"关注了"+dynamic.getPname());
			}else if (dynamic.getOrg().toString().equals("edit")) {
				shuoshuocontent.setText(dynamic.getContent());
			}
			// Only the first 16 characters of the time string are shown; a shorter string makes
			// substring throw.
			shuoshuotime.setText(dynamic.getTime().substring(0,16));
		}else {
			v=LayoutInflater.from(context).inflate(R.layout.pinglunitem, null);
			LinearLayout layout=(LinearLayout) v.findViewById(R.id.pinglun_reply);
			pingluntri.setVisibility(View.VISIBLE);
			// Row p shows comment p-1 because row 0 is taken by the post.
			PingLun=PingLuns.get(position-1);
			img=(CircleImageView) v.findViewById(R.id.pinglu_header_iv);
			name=(TextView) v.findViewById(R.id.pinglu_name);
			replyName=(TextView) v.findViewById(R.id.pinglu_reply_name);
			time=(TextView) v.findViewById(R.id.pinglu_time);
			content=(TextView) v.findViewById(R.id.pinglu_content);
			
			name.setText(PingLun.getSuname());
			replyName.setText(PingLun.getPname());
			time.setText(PingLun.getTime().substring(0,16));		
			GetBitmapSrcTask task=new GetBitmapSrcTask(img);
			// Comment avatars use plain execute, so they do not go through the shared pool used
			// for the post avatar.
			task.execute(PingLun.getSuheader());
			content.setText(PingLun.getContent());
			
			name.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent();
					// The comment is looked up again by position at tap time rather than read from
					// the PingLun field, which later getView calls overwrite.
					i.putExtra("otherid", PingLuns.get(position-1).getSuid());
					i.setClass(context, EveryOneInfoActivity.class);
					context.startActivity(i);
				}
			});
			
			
			replyName.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent();
					// Opens the profile of the user being replied to (getPuid), while the name
					// link above opens the commenter's profile.
					i.putExtra("otherid", PingLuns.get(position-1).getPuid());
					i.setClass(context, EveryOneInfoActivity.class);
					context.startActivity(i);
				}
			});
			
		}
		return v;
		
	}
	
	
	/**
	 * Click handler for the like area; onClick acts only when the clicked view's id is
	 * pinglun_zan_linear and ignores all other views.
	 */
	class MyOnclickListener implements OnClickListener{
		String id;
		TextView zan;
		String type;
		public MyOnclickListener(String id,TextView zan,String type){
			this.id=id;
			this.zan=zan;
			this.type=type;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.pinglun_zan_linear:
				new Zan(id, type).start();
				
				break;

			default:
				break;
			}
		}
		
		/**
		 * Runs the like request off the main thread; its own id and type fields shadow the
		 * listener's and hold the values passed to this constructor.
		 */
		class Zan extends Thread{
			public Zan(String id,String type) {
				super();
				this.id=id;
				this.type=type;
			}
			private String type;

			private String id;
		
			@Override
			public void run() {
				JSONObject json=new JSONObject();
				try {
					json.put("k", MyMsg.getInstance().getKey());
					json.put("u", MyMsg.getInstance().getId());
					Log.e("yan", "id"+id);
					json.put("dyid", id);
					json.put("type",type);
					Log.e("yan", MyMsg.getInstance().getId()+"id "+id);
					// HttpUtil.execute blocks this thread until a reply arrives; the raw result
					// goes to praiseHandler as message 1, and the handler treats a null result as
					// no network.
					String result=HttpUtil.execute("https://data.api.example/xl/v2_praise_dynamic", json.toString(), null, 0, 0);
					Log.e("yan", "赞"+result);
					praiseHandler.sendMessage(praiseHandler.obtainMessage(1, result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
		}
		/**
		 * Created on the thread that builds the listener, which is the UI thread during getView,
		 * so handleMessage may update zan and show toasts.
		 */
		Handler praiseHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				String data;
				switch (msg.what) {
				case 1:
					if (msg.obj!=null) {
						data = msg.obj.toString();
						try {
							JSONObject j1 = new JSONObject(data);

							String c = "", m = "", count="";
							// Each field is read only if getReturnValue finds it, so a missing c
							// or m leaves an empty string instead of throwing.
							if (HttpUtil.getReturnValue(j1.toString(),
									new String[] { "c" }) != null) {
								c = j1.getString("c");
							}

							if (HttpUtil.getReturnValue(j1.toString(),
									new String[] { "m" }) != null) {
								m = j1.getString("m");
							}

							// Only code "1" changes the displayed like count, and only when the
							// reply carries a count; "1002" and every other code change nothing.
							if (c.equals("1")) {

								if (HttpUtil.getReturnValue(j1.toString(),
										new String[] { "count"}) != null) {
									count=j1.getString("count");
									zan.setText(count);
									Log.e("zan", count);
								}
							} else if (c.equals("1002")) {
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						// A null reply is reported as no network connection in a long toast.
						Toast.makeText(context, "网络未连接", Toast.LENGTH_LONG).show();
					}
					
					break;

				default:
					break;
				}
			}
			
			
		};
	}
	
}
