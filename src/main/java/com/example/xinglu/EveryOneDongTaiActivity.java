/*
 * Shows another user's profile header and a paged list of their posts. onCreate reads the target
 * user id and sets up the pull-to-refresh list with an inflated header view. It then starts two
 * background requests: one for the user's base info and one for the first page of posts. Each
 * background thread posts its raw response or a downloaded stream to the handler h with a code (1
 * post page, 3 user info, 10 avatar, 18 background), and h parses the data and updates the views.
 * Parsing user info starts the avatar and background downloads. Pull-down reloads from index "0"
 * and clears the list, and pull-up continues from the last index seen.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.EveryOneDongTaiAdapter;
import com.example.util.CircleImageView;
import com.example.util.CustomDialog;
import com.example.util.XListView;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.CommentEntity;
import com.alnemex.newstarway.entity.DynamicEntity;
import com.alnemex.newstarway.entity.PraiseEntity;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.DateUtil;
import com.alnemex.newstarway.utils.DownloadWindow;
import com.alnemex.newstarway.utils.HttpUtil;
import com.alnemex.newstarway.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;
import com.velnonex.photoaibum.entities.PhotoAibum;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人动态列表
 * 
 */
public class EveryOneDongTaiActivity extends Activity implements XListView.IXListViewListener {
		private DownloadWindow downloadWindow;
		private String caiyi;
		private PhotoAibum album;
		private PhotoAibum photoalbum;
		private String uidString;
		private String wid;
		private boolean iscaiyi = true;
		private String FILENAME_STRING = "CAIYILIST";

		private String tempFidString = "";
		private String tempTypeString = "";
		private String[] items;
		
		GridView gridView;
		GridView gridView2;
		private int[] userlevelsImages;
		int width = 0;
	/**
	 * Target user id from the "otherid" extra. It is sent as "uid" in both requests and is also
	 * given to the adapter.
	 */
	private String otherid;
	@SuppressWarnings("rawtypes")
	private XListView dongtailist;//个人动态列表
	@SuppressWarnings("rawtypes")
	private EveryOneDongTaiAdapter adapter;//个人动态列表适配器
	/**
	 * Overwritten by each parsed post's "index", so after a page it holds the last post's value,
	 * which onLoadMore sends as the next starting point.
	 */
	private String index="0";//分页索引
	private ImageView everyonedongtai_bg;
	private CircleImageView header;
	private TextView nametv;
	private DynamicEntity dynamic;
	private CommentEntity commententity;
	private PraiseEntity praiseentity;
	private Integer intimacy;
	private String ulevel="";  //用户等级
	private TextView gameusername;
	private ImageView gameuserheader;
	/**
	 * Set by onRefresh and cleared by onLoadMore. Case 1 clears dynamics only while it is true, so
	 * a load-more response appends instead of replacing.
	 */
	private boolean isRefresh=false;//是否是刷新动作
	/**
	 * Replaced by a new list for each post that has a praiselist, and likewise for comments. Each
	 * post keeps its own list, and later posts do not change it.
	 */
	private List<PraiseEntity> praises= new ArrayList<PraiseEntity>();      //点赞人
	private List<CommentEntity> comments= new ArrayList<CommentEntity>();   //评论 
	/**
	 * Backing list handed to the adapter in onCreate. Case 1 appends to it and then calls
	 * notifyDataSetChanged.
	 */
	private List<DynamicEntity> dynamics= new ArrayList<DynamicEntity>();   //动态

	private String lastRefrashTime="";  //上次刷新的时间
	
	
	private int size;
    /**
     * Rebuilt from each user-info response. The avatar and background threads read its header and
     * poster ids.
     */
    private User user;
    private ImageView ranking;
    ExecutorService pool;
    Map<Integer, View> views;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_everyonedongtai_list);
		// getExtras() must return a bundle here, so whoever starts this screen has to put
		// "otherid" into the Intent.
		otherid = this.getIntent().getExtras().getString("otherid");
		
		dongtailist = (XListView) findViewById(R.id.everyonedongtai_list);
		adapter = new EveryOneDongTaiAdapter(EveryOneDongTaiActivity.this,dynamics,otherid);
		dongtailist.setAdapter(adapter);
		
		dongtailist.setXListViewListener(this);
		dongtailist.setPullLoadEnable(true);// 允许上拉加载
		
		View headerView = LayoutInflater.from(EveryOneDongTaiActivity.this).inflate(R.layout.everyonedongtaiview, null); // 将自定义的头布局实例化为view对象
		everyonedongtai_bg=(ImageView) headerView.findViewById(R.id.everyonedongtai_bg);//背景
		header = (CircleImageView) headerView.findViewById(R.id.everyonedongtai_gameuser_head);//头像
		nametv = (TextView) headerView.findViewById(R.id.everyonedongtai_gameuser_name);//用户名
		dongtailist.addHeaderView(headerView); // 将自定义的头布局加入到列表中
		
		// Both requests run off the main thread and may finish in either order. Their results meet
		// only in h, so neither depends on the other.
		new Thread(userInfoTask).start();//其它人信息
		new GetListThread("0").start();//动态列表
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	//头像背景
	public void getUserHeaderbg()
    {
    	// Downloads the poster image by file id, using the session id and key, with up to four
    	// attempts in all (one plus three retries). It posts the stream to h as code 18. It reads
    	// user, so case 3 must have set the poster before calling.
    	new Thread(new Runnable() {
			private InputStream in;
			@Override
			public void run()
			{
		    	 	in = HttpUtil.getFileById(user.getPoster(),
		    			MyMsg.getInstance().getId(),MyMsg.getInstance().getKey());
					if (in == null) {
						// 失败时最多重试三次
						for (int i = 0; i < 3; i++) 
						{
							in = HttpUtil.getFileById(user.getPoster(),MyMsg.getInstance().getId(),MyMsg.getInstance().getKey());
							if (in != null)
							{
								h.sendMessage(h.obtainMessage(18, in));
								break;
							}
						}
						if (in == null) 
						{
							// When every attempt fails, what 18 with no object leaves the background as it is.
							h.sendEmptyMessage(18);
						}
						// Returning here keeps the stream from being posted a second time by the
						// line below.
						return;
					}
					h.sendMessage(h.obtainMessage(18, in));	
			}
		}).start();
    }
	/**
	 * Follows the same download-and-retry pattern as getUserHeaderbg, but for the avatar file id,
	 * and posts code 10. Nothing starts when the header id is null.
	 */
	@SuppressWarnings("unused")
	private void setMenuHeader() {
		if (user.getHeader() != null) {
			// Copied into a final local so the thread uses the id read at this moment.
			final String fid = user.getHeader();
			new Thread(new Runnable() {
				InputStream in;

				@Override
				public void run() {
					in = HttpUtil.getFileById(fid,MyMsg.getInstance().getId(),MyMsg.getInstance().getKey());
					if (in == null) {
						// 失败时最多重试三次
						for (int i = 0; i < 3; i++) {
							in = HttpUtil.getFileById(fid,MyMsg.getInstance().getId(),MyMsg.getInstance().getKey());
							if (in != null) 
							{
								h.sendMessage(h.obtainMessage(10, in));
								break;
							}
						}
						if (in == null) {
							h.sendEmptyMessage(10);
						}
						return;
					}
					h.sendMessage(h.obtainMessage(10, in));
				}
			}).start();
			
		}
	}
	
	/**
	 * Built while the activity is created on the main thread, so handleMessage runs on that thread
	 * and may update views directly. Codes are 1 for a post page, 3 for user info, 10 for the
	 * avatar stream and 18 for the background stream.
	 */
	@SuppressWarnings({ "unused", "null" })
	Handler h = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1://动态列表
				// The loading indicators are stopped before any parsing, so they also stop when
				// the response is null or not valid JSON.
				dongtailist.stopLoadMore();// 停止上拉加载
				dongtailist.stopRefresh();// 停止下拉刷新
				dongtailist.setRefreshTime(DateUtil.getDate());// 设置刷新时间
				String cString = null;
				String m = null;
				// 在各条动态之间保留，"type" 先按上一条的值写入 sutype
				String type=null;
				// A null obj means the request thread got no body, and the else branch shows the
				// network-error toast.
				if (msg.obj != null) 
				{
					String postString = msg.obj.toString();
					try 
					{
						JSONObject obj = new JSONObject(postString);
						
						// Every field below is read only when HttpUtil.getReturnValue returns
						// non-null for that key. A key the lookup does not report leaves the
						// entity's field unset.
						if (HttpUtil.getReturnValue(obj.toString(), new String[] { "c" }) != null) 
						{
							cString = obj.getString("c");
						}
						if (HttpUtil.getReturnValue(obj.toString(), new String[] { "m" }) != null) 
						{
							m = obj.getString("m");
						}
						
							// "1" leads to parsing the page, and "1002" opens the login dialog.
							// Any other code leaves the list unchanged.
							if (cString!=null&&cString.equals("1")) 
							{
								//刷新时清除列表
								if (isRefresh) 
								{
									if ( dynamics != null) 
									{
										dynamics.clear();
									}
								}
								
								if (HttpUtil.getReturnValue(obj.toString(), new String[] { "datas" }) != null)
								{
									JSONArray array = obj.getJSONArray("datas");
									// Each array element becomes one new DynamicEntity appended to
									// dynamics. For a full page of 10, the count GetListThread
									// asks for, ten entities are added and the adapter is notified
									// ten times.
									for (int i = 0; i < array.length(); i++) 
									{
										
										JSONObject objDynamic = array.optJSONObject(i);
										dynamic=new DynamicEntity();
										
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "id" }) != null) 
										{
											String id= objDynamic.getString("id");
											dynamic.setId(id);
										}
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "type" }) != null) 
										{
											objDynamic.getString("type");
											dynamic.setSutype(type);
										}
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "index" }) != null) 
										{
											// Example: posts arriving with index 31, 30 and 29 in
											// that order leave index at 29, and the next pull-up
											// requests from 29.
											index= objDynamic.getString("index");
											dynamic.setIndex(index);
										}
										
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "type" }) != null) 
										{
											type= objDynamic.getString("type");
											dynamic.setType(type);
										}
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "uid" }) != null) 
										{
											String suid= objDynamic.getString("uid");
											dynamic.setSuid(suid);
										}
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "uname" }) != null) 
										{
											String suname= objDynamic.getString("uname");
											dynamic.setSuname(suname);
										}
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "org" }) != null) 
										{
											String org= objDynamic.getString("org");
											dynamic.setOrg(org);
										}
										
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "uheader" }) != null) 
										{
											String suheader= objDynamic.getString("uheader");
											dynamic.setSuheader(suheader);
										}
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "puid" }) != null) 
										{
											String puid= objDynamic.getString("puid");
											dynamic.setPuid(puid);
										}
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "pname" }) != null) 
										{
											String pname= objDynamic.getString("pname");
											dynamic.setPname(pname);
										}
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "pheader" }) != null) 
										{
											String pheader= objDynamic.getString("pheader");
											dynamic.setPheader(pheader);
										}
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "org" }) != null) 
										{
											String org1= objDynamic.getString("org");
											dynamic.setOrg(org1);
										}
										// When a post has its own "sutype" key, that value
										// replaces whatever sutype was set earlier for this
										// entity.
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "sutype" }) != null) 
										{
											String sutype= objDynamic.getString("sutype");
											dynamic.setSutype(sutype);
										}
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "time" }) != null) 
										{
											String time= objDynamic.getString("time");
											dynamic.setTime(time);
										}
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "content" }) != null) 
										{
											String content= objDynamic.getString("content");
											dynamic.setContent(content);
										}
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "vedio" }) != null) 
										{
											String vedio= objDynamic.getString("vedio");
											dynamic.setVideo(vedio);
										}
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "voice" }) != null) 
										{
											String voice= objDynamic.getString("voice");
											dynamic.setVoice(voice);
										}
										
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "length" }) != null) 
										{
											String voice_length= objDynamic.getString("length");
											dynamic.setVoice_length(voice_length);
										}
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "voiceext" }) != null) 
										{
											String voiceext= objDynamic.getString("voiceext");
											dynamic.setVoiceext(voiceext);
										}
										//评论数
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "commentcount" }) != null) 
										{
											String commentsCount= objDynamic.getString("commentcount");
											dynamic.setCommentsCount(commentsCount);
										}
										//赞的个数
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "praisecount" }) !=null) 
										{
											String laudCount= objDynamic.getString("praisecount");
											dynamic.setLaudCount(laudCount);
										}
										//是否点赞
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "prasie" }) != null) 
										{
											String praise= objDynamic.getString("prasie");
											dynamic.setPraise(praise);
										}
										
										// Each praiselist element becomes a PraiseEntity holding
										// uid and uname, if present, and the whole list is
										// attached to this post.
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "praiselist" }) != null) 
										{
											JSONArray jsonArray=objDynamic.getJSONArray("praiselist");
											Log.e("dongtai","111");
											praises=new ArrayList<PraiseEntity>();
											for(int j=0;j<jsonArray.length();j++)
											{
												JSONObject objPraise = jsonArray.optJSONObject(j);
												praiseentity=new PraiseEntity();
												if (HttpUtil.getReturnValue(objPraise.toString(), new String[] { "uid" }) != null) 
												{
													String praiseuid= objPraise.getString("uid");
													praiseentity.setUid(praiseuid);
													Log.e("dongtai","uid");
												}
												if (HttpUtil.getReturnValue(objPraise.toString(), new String[] { "uname" }) != null) 
												{
													String praiseuname= objPraise.getString("uname");
													praiseentity.setUname(praiseuname);
													Log.e("dongtai","uid");
												}
												praises.add(praiseentity);
											}
											dynamic.setPraiseEntities(praises);
											Log.e("dongtai","entity");
										}
										
										// Each commentlist element becomes a CommentEntity holding
										// id, uid, uname, puid, puname, time and content, if
										// present, and the list is attached to this post.
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "commentlist" }) != null) 
										{
											JSONArray jsonArray=objDynamic.getJSONArray("commentlist");
											
											Log.e("dongtai", jsonArray.toString());
											comments=new ArrayList<CommentEntity>();
											for(int j=0;j<jsonArray.length();j++)
											{
												JSONObject objComment = jsonArray.optJSONObject(j);
												commententity=new CommentEntity();
												if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "id" }) != null) 
												{
													String commentid= objComment.getString("id");
													commententity.setId(commentid);
													
												}
												if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "uid" }) != null) 
												{
													String commentuid= objComment.getString("uid");
													commententity.setUid(commentuid);
												}
												if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "uname" }) != null) 
												{
													String commentuname= objComment.getString("uname");
													commententity.setUname(commentuname);
													
												}
												if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "puid" }) != null) 
												{
													String commentpuid= objComment.getString("puid");
													commententity.setPuid(commentpuid);
												}
												if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "puname" }) != null) 
												{
													String commentpuname= objComment.getString("puname");
													commententity.setPuname(commentpuname);
												}
												if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "time" }) != null) 
												{
													String commenttime= objComment.getString("time");
													commententity.setTime(commenttime);
												}
												if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "content" }) != null) 
												{
													String commentcontent= objComment.getString("content");
													commententity.setContent(commentcontent);
												}
												comments.add(commententity);
											}
											dynamic.setCommentEntities(comments);
											
										}
										//图片信息
										if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "photos" }) != null) 
										{
											String photos= objDynamic.getString("photos");
											// 去掉首尾的括号后按逗号拆分
											photos=photos.substring(1, photos.length()-1);
											items = photos.split(",");
											
											for(int j=0;j<items.length;j++)
											{
												Log.e("dongtai", items[j]);
											}
											
											dynamic.setItems(items);
										}
										
										dynamics.add(dynamic);
										adapter.notifyDataSetChanged();
									}
								}
							}
							else 
							{
								// The dialog's positive button only opens LoginActivity, and
								// cancel just closes it.
								if (cString != null && cString.equals("1002")) //未登录	
								{
									new CustomDialog.Builder(EveryOneDongTaiActivity.this)
									.setTitle("系统提示")
									.setMessage("您还未登录，请登录")
									.setPositiveButton("登录",new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog,int which){
											Intent intent = new Intent();
											intent.setClass(EveryOneDongTaiActivity.this, LoginActivity.class);
											EveryOneDongTaiActivity.this.startActivity(intent);
										}
									})
									.setNegativeButton("取消",null)
									.create().show();
								}
							}
						
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				else
				{
					ToastUtil.showToast(EveryOneDongTaiActivity.this, "网络连接出错", 0);
				}
				
				break;
			//获取用户信息
			case 3:
				// A null obj shows the network-error toast. Otherwise only the "datas" object
				// fills the header views and user.
				if (msg.obj!=null) 
				{
					String dataString=msg.obj.toString();
					//json解析
					try {
						JSONObject object_all = new JSONObject(dataString);
						if (HttpUtil.getReturnValue(object_all.toString(), new String[] { "c" }) != null) 
						{
							String c = object_all.getString("c");
						}
						if (HttpUtil.getReturnValue(object_all.toString(), new String[] { "m" }) != null) 
						{
							object_all.getString("m");
						}
						if (HttpUtil.getReturnValue(object_all.toString(), new String[] { "datas" }) != null)
						{
							JSONObject object = object_all.getJSONObject("datas");
							// A fresh User for every response, so values from an earlier response
							// do not carry over.
							user=new User();
							if (HttpUtil.getReturnValue(object.toString(), new String[] { "header" }) != null) 
							{
								String header = object.getString("header");
								// setHeader must come before setMenuHeader, because that method
								// reads user.getHeader() and starts nothing when it is null.
								user.setHeader(header);
								setMenuHeader();//加载头像
							}
							
							if (HttpUtil.getReturnValue(object.toString(), new String[] { "id" }) != null) 
							{
								String uid = object.getString("id");
								user.setUid(uid);
							}
							if (HttpUtil.getReturnValue(object.toString(), new String[] { "name" }) != null) 
							{
								String name = object.getString("name");
								user.setName(name);
								nametv.setText(name);
							}
							//背景图片
							if (HttpUtil.getReturnValue(object.toString(), new String[] { "poster" }) != null) 
							{
								String poster = object.getString("poster");
								// The poster is stored before getUserHeaderbg runs because its
								// thread reads user.getPoster().
								user.setPoster(poster);
								getUserHeaderbg();//加载头像背景图片
							}
							//用户等级
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "ulevel" }) != null) 
									{
										// The level goes both into the ulevel field and into user.
										ulevel = object.getString("ulevel");//等级
										
										user.setUlevel(object.getString("ulevel"));
									}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					Toast.makeText(EveryOneDongTaiActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
				}
				
				break;	
			case 10:// 设置头像
				if (msg.obj != null) 
				{
					try {
						// Any cast or decode exception is swallowed, and the avatar keeps its
						// previous image. A message with no obj, sent when all attempts failed,
						// skips the block as well.
						InputStream inputStream = (InputStream) msg.obj;
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						header.setImageBitmap(bitmap);
					} catch (Exception e) {
					}
				}
				break;
			//用户背景图片
			case 18:
				if (msg.obj != null) 
				{
					try {
						// Same handling as case 10, but the decoded bitmap goes to the header
						// background.
						InputStream inputStream = (InputStream) msg.obj;
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						everyonedongtai_bg.setImageBitmap(bitmap);
					} catch (Exception e) {
				}
			}
			break;
			}
		}
	};
	

	/**
	 * Posts the raw body, which may be null, to h as code 3. A JSONException while building the
	 * request is only printed, and the request is still sent.
	 */
	Runnable userInfoTask = new Runnable(){
		@Override
		public void run() {
			// 构造请求参数
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("uid", otherid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 String url = "https://data.social.example/xl/v2_user_baseinfo";
			String result = HttpUtil.execute(url, obj.toString(), null, 0, 0);
			Log.e("dongtai","个人信息"+ result);
			//个人信息    
			h.sendMessage(h.obtainMessage(3, result));		
		}
	};
	
	class GetListThread extends Thread {
		/**
		 * Shadows the activity's index, so the start index is fixed when the thread is built and
		 * is not affected by later parsing.
		 */
		private String index;

		public GetListThread(String index) {
			this.index = index;
		}

		@Override
		public void run() {
			// 构造请求参数
			JSONObject obj = new JSONObject();
			
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("uid", otherid);
				obj.put("index", index);
				// Asks for at most 10 posts per page, with order "1", for the user in otherid.
				obj.put("order", "1");
				obj.put("count","10");
			 String url = "https://data.social.example/xl/v2_user_release_dyn_list";
			Log.e("dongtai", "动态参数 uid=" + otherid + " index=" + index);
			String postString = HttpUtil.execute(url, obj.toString(), null,0, 0);
			Log.e("dongtai", "动态列表"+ postString);
			// Code 1 is posted whatever the result, and case 1 handles a null body with the
			// network-error toast.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = postString;
			h.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 下拉刷新与上拉加载
	 */
	private void updateTime(){
		// Records the time of the latest pull-down. Case 1 separately sets the time shown on the
		// list.
		lastRefrashTime=DateUtil.getDate();
	}
	@Override
	public void onRefresh() {
		// Must be set before the thread starts, so that case 1 clears the old posts when the
		// response arrives.
		isRefresh=true;
		updateTime();
		new GetListThread("0").start();
	}

	@Override
	public void onLoadMore() {
		isRefresh=false;
		// Continues from the last index parsed. Until a page has arrived, this is still "0", the
		// same start as the first request.
		new GetListThread(index).start();
	}
}
