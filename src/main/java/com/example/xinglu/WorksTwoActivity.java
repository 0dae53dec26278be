/*
 * Shows another user's photo albums as a scrolling list: a header row with that user's name,
 * avatar and background, then rows of three album covers each. onCreate starts a background thread
 * that posts the album list to the shared Handler. The Handler fills aibumList and refreshes
 * MyAdapter, which lays albums out three per row and loads each cover on a single-thread executor.
 * Tapping a cover either opens the album or starts an unlock request, whose reply comes back
 * through the same Handler. Every network call runs off the UI thread, and all view updates go
 * through the Handler on the main thread.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.CircleImageView;
import com.example.util.CustomDialog;
import com.example.util.XListView;
import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.GameUser;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.BitmapUtil;
import com.alnemex.newstarway.utils.DownloadWindow;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.GetHBitmapTask;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;
import com.velnonex.photoaibum.entities.PhotoAibum;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相册列表页面
 * 
 */
public class WorksTwoActivity extends Activity implements XListView.IXListViewListener {
	private ImageView gameuserheader;
	private TextView gameusername;
	private ImageView bg;
	/**
	 * Name of the private file that the first successful album-list response is written to.
	 */
	private String FILENAME_STRING = "CAIYILIST";
	/**
	 * Holds the parsed albums in server order. Handler case 1 clears and refills it, and MyAdapter
	 * maps row positions onto it three at a time.
	 */
	private List<PhotoAibum> aibumList = new ArrayList<PhotoAibum>();
	private CircleImageView header;
	private User user;
	private String uidString;
	private String alblumid;
	private String caiyi;
	private DownloadWindow downloadWindow;
	private Integer intimacy;
	/**
	 * Set by the cover click listeners just before an unlock request starts. Handler case 2 reads
	 * it when the unlock succeeds, so the album that opens is always the one tapped most recently.
	 */
	private PhotoAibum album;
	private GameUser gameuser;
	/**
	 * Created on first use in getView. As a single-thread executor it runs every cover and
	 * background download one at a time, in the order getView submits them.
	 */
	ExecutorService pool;
	GridView gridView;
	GridView gridView2;
	private XListView workslist;
	private PhotoAibum photoalbum;
	private String wid;
	private MyAdapter adapter;
	/**
	 * True until the first successful list response has been cached, so only that first response
	 * is ever written to the file.
	 */
	private boolean iscaiyi = true;
	private int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_works_list);
		// Stores "isjiesuo" as "1" in the "jiesuo" preferences. commit() writes synchronously
		// before the rest of setup continues.
		SharedPreferences sharedPreferences = getSharedPreferences("jiesuo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("isjiesuo", "1");
		editor.commit();
		// The launching Intent must carry both "gameuser" and "user" extras. user is dereferenced
		// immediately for its uid, and gameuser is read later when the header row loads its
		// background.
		gameuser = (GameUser) getIntent().getExtras().get("gameuser");
		user = (User) getIntent().getExtras().get("user");
		uidString = user.getUid();
		
		workslist=(XListView) findViewById(R.id.works_list);
		// Pull-to-refresh and load-more are both off, so the list never grows past the first page.
		// The XListView callbacks below only stop the indicators.
		workslist.setPullLoadEnable(false);
		workslist.setPullRefreshEnable(false);
		adapter = new MyAdapter();
		workslist.setAdapter(adapter);

		
		// Requests the first page (index "0") as soon as the screen opens. The reply arrives as
		// Handler message 1.
		new getCaiyiListThread("0").start();//进入即请求相册列表

		FrameLayout back = (FrameLayout) findViewById(R.id.workslist_back_layout);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WorksTwoActivity.this.finish();
			}
		});
	}

	/**
	 * 获取相册列表
	 * 
	 */
	class getCaiyiListThread extends Thread { // 用于接口的调用

		/**
		 * Page index sent to the server as a string. onCreate only ever passes "0".
		 */
		private String index;

		public getCaiyiListThread(String index) {
			this.index = index;
		}

		@Override
		public void run() {
			super.run();

			// 请求json
			JSONObject object = new JSONObject();
			try {
				// Builds the request body from the session id and key held by MyMsg, the viewed
				// user's uid, the page index, order "1" and a requested count of "30".
				object.put("u", MyMsg.getInstance().getId());
				object.put("k", MyMsg.getInstance().getKey());
				object.put("uid", uidString);
				object.put("index", index);
				object.put("order", "1");
				object.put("count", "30");
				// Blocking HTTP call, which is why it runs on this worker thread. The response
				// text becomes msg.obj of message 1, and a null result is ignored by the Handler.
				String result = HttpUtil.execute(
						"https://data.example/xl/v2_albums_list",
						object.toString(), null, 0, 0);
				// Handing the result to the Handler moves the parsing and adapter refresh back
				// onto the main thread.
				handler.sendMessage(handler.obtainMessage(1, result));
				Log.e("yan", "作品" + result);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/* 获取个人头像 */
	private void setMenuHeader() {
		// Downloads the viewed user's avatar by file id on a new thread and posts the stream as
		// message 10. It does nothing when the user has no header id. getView calls it each time
		// the header row is built.
		if (user.getHeader() != null) {
			final String fid = user.getHeader();
			new Thread(new Runnable() {
				public void run() {
					InputStream inputStream = HttpUtil.getFileById(fid, MyMsg
							.getInstance().getId(), MyMsg.getInstance()
							.getKey());
					handler.sendMessage(handler.obtainMessage(10, inputStream));
				};
			}).start();

		}
	}

	/* 获取个人背景 */
	private void setMenuBg() {
		// Same pattern as setMenuHeader for the user's background image, posted as message 11.
		if (user.getBg() != null) {
			final String fid = user.getBg();
			new Thread(new Runnable() {
				public void run() {
					InputStream inputStream = HttpUtil.getFileById(fid, MyMsg
							.getInstance().getId(), MyMsg.getInstance()
							.getKey());
					handler.sendMessage(handler.obtainMessage(11, inputStream));
				};
			}).start();

		}
	}

	/**
	 * Main-thread dispatcher for every background result: 1 is the album list, 2 the unlock reply,
	 * 10 and 11 avatar and background streams, and 901, 888 and 900 download progress and
	 * completion.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:

				if (msg.obj != null) {
					String c = "";
					String result = msg.obj.toString();
					try {
						JSONObject returnObj = new JSONObject(result);
						// Each key is tested with getReturnValue before the matching getString, so
						// a missing "c" leaves c empty and the response is treated as
						// unsuccessful.
						if (HttpUtil.getReturnValue(returnObj.toString(),
								new String[] { "c" }) != null) {
							c = returnObj.getString("c");
						}
						if (HttpUtil.getReturnValue(returnObj.toString(),
								new String[] { "m" }) != null) {
							returnObj.getString("m");
						}

						// Only c == "1" rebuilds the list. Any other code leaves aibumList and the
						// adapter untouched, and nothing is shown to the user.
						if (c.equals("1")) {
							// 只缓存首次请求的结果
							if (iscaiyi) {
								// 缓存相册列表
								FileUtil.saveFile(result, FILENAME_STRING,
										WorksTwoActivity.this);
								iscaiyi = false;
							}
							// The list is cleared before refilling, so a later response replaces
							// the albums rather than appending to them.
							if (aibumList != null) {
								aibumList.clear();
							}
							if (HttpUtil.getReturnValue(returnObj.toString(),
									new String[] { "datas" }) != null) {
								// When "datas" is absent, the list stays cleared but
								// notifyDataSetChanged is not called for this response.
								JSONArray array = returnObj
										.getJSONArray("datas");
								for (int i = 0; i < array.length(); i++) {
									JSONObject albumidobj = array
											.optJSONObject(i);
									// A fresh PhotoAibum is built per array element. Any key
									// missing from the element leaves that property unset, so
									// later reads such as getLimit().equals in the click listeners
									// rely on the server sending "limit" and "unlock".
									photoalbum = new PhotoAibum();
									// Maps server keys onto album fields: index, limit, id, title
									// to name, ltpid to the cover photo id, and unlock.
									if (HttpUtil.getReturnValue(
											albumidobj.toString(),
											new String[] { "index" }) != null) {
										String index = albumidobj
												.getString("index");
										photoalbum.setIndex(index);
									}
									if (HttpUtil.getReturnValue(
											albumidobj.toString(),
											new String[] { "limit" }) != null) {
										String limit = albumidobj
												.getString("limit");
										photoalbum.setLimit(limit);
									}
									if (HttpUtil.getReturnValue(
											albumidobj.toString(),
											new String[] { "id" }) != null) {
										String id = albumidobj.getString("id");
										photoalbum.setId(id);
									}
									if (HttpUtil.getReturnValue(
											albumidobj.toString(),
											new String[] { "title" }) != null) {
										String title = albumidobj
												.getString("title");
										photoalbum.setName(title);
									}
									if (HttpUtil.getReturnValue(
											albumidobj.toString(),
											new String[] { "ltpid" }) != null) {

										String photo = albumidobj
												.getString("ltpid");
										photoalbum.setPhoto(photo);
									}
									if (HttpUtil.getReturnValue(
											albumidobj.toString(),
											new String[] { "unlock" }) != null) {

										String state = albumidobj
												.getString("unlock");
										photoalbum.setUnlock(state);
									}

									aibumList.add(photoalbum);
								}
								// Redraws once after all albums are added, so getCount recomputes
								// the row count from the new size.
								adapter.notifyDataSetChanged();
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				break;

			case 2:
				// 解锁结果
				if (msg.obj != null) {
					// c and m default to empty strings, so a reply without "m" shows an empty
					// toast on failure.
					String c = "";
					String m = "";
					String result = msg.obj.toString();

					try {
						JSONObject object = new JSONObject(result);
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "c" }) != null) {
							c = object.getString("c");
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "m" }) != null) {
							m = object.getString("m");
						}
						// "1" opens AlbumPictwoActivity for the album held in the album field,
						// "1002" does nothing, and any other code shows the server message.
						if (c.equals("1")) {

							Intent intent = new Intent();
							intent.putExtra("user", uidString);
							intent.putExtra("album", album);
							intent.setClass(WorksTwoActivity.this,
									AlbumPictwoActivity.class);
							startActivity(intent);

						} else if (c.equals("1002")) {

						} else {
							// 提示错误
							Toast.makeText(WorksTwoActivity.this, m,
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				break;
			case 10:

				// 头像
				if (msg.obj != null) {
					// Decodes the avatar stream, crops it to a round bitmap and puts it in the
					// header view captured when row 0 was built. Any exception, such as a failed
					// decode, is swallowed and the view keeps its previous image.
					try {
						Bitmap headbitmap = BitmapFactory
								.decodeStream((InputStream) msg.obj);
						headbitmap = BitmapUtil.toRoundBitmap(headbitmap);
						header.setImageBitmap(headbitmap);

					} catch (Exception e) {

					}
				}

				break;
			case 11:

				// 背景
				if (msg.obj != null) {
					try {
						// Decodes the background stream straight into bg without cropping.
						// Failures are swallowed the same way.
						Bitmap bgbitmap = BitmapFactory
								.decodeStream((InputStream) msg.obj);
						bg.setImageBitmap(bgbitmap);

					} catch (Exception e) {

					}
				}

				break;
			// arg1 and arg2 are passed through unchanged as the progress values for the download
			// window.
			case 901:
				downloadWindow.updateProgress(msg.arg1, msg.arg2);
				break;
			case 888:
				Toast.makeText(WorksTwoActivity.this, "下载完成,正在解压",
						Toast.LENGTH_SHORT).show();
				break;
			// Closes the progress window if it is showing, then uses tempTypeString to decide what
			// opens tempFidString: "0" goes to the system image viewer, "1" to WorkVideoActivity.
			// Any other value, including the initial empty string, opens nothing.
			case 900:
				// 关闭进度窗口
				if (downloadWindow != null && downloadWindow.isShowing()) {
					downloadWindow.dismiss();
				}
				Toast.makeText(WorksTwoActivity.this, "解压完成",
						Toast.LENGTH_SHORT).show();
				if (tempTypeString.equals("0")) {
					// 说明是作品
					// 显示大图界面,需要作品的文件地址
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(tempFidString)),
							"image/*");
					startActivity(intent);
				} else if (tempTypeString.equals("1")) {
					// 说明是视频
					Intent intent = new Intent(WorksTwoActivity.this,
							WorkVideoActivity.class);
					intent.putExtra("video", tempFidString);
					startActivity(intent);
				}

				break;
			}
		};
	};
	/**
	 * Path and type consumed by message 900. Both start empty.
	 */
	private String tempFidString = "";
	private String tempTypeString = "";

	/**
	 * Refresh and load-more are disabled in onCreate, so these callbacks only stop the XListView
	 * indicators.
	 */
	@Override
	public void onRefresh() {

		workslist.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		workslist.stopLoadMore();
	}
	Map<Integer, View> views;
	/**
	 * Screen width in pixels, refreshed on every getView call and used to size each cell to a
	 * third of it.
	 */
	int width=0;
	class MyAdapter extends BaseAdapter {
		private int count ;

		public MyAdapter() {
			views = new HashMap<Integer, View>();
		}

		/**
		 * Row 0 is always the header, and albums fill the following rows three per row. For
		 * example, 0 albums gives 1 row, 6 albums gives 6/3+1 = 3 rows, and 7 albums gives 7/3+2 =
		 * 4 rows, with one album in the last row.
		 */
		@Override
		public int getCount() {
			// 第一行为头部，其余每行三个相册
			if(aibumList.size()==0){
				
				count=1;
			}else if (aibumList.size() % 3 == 0) {
				count = aibumList.size() / 3+1;// aibumList.size()就是请求返回的条数
			} else {
				count = aibumList.size() / 3 + 2;// aibumList.size()就是请求返回的条数
			}
			size =aibumList.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			return aibumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position,  View convertView, ViewGroup parent) {
			// The executor is created lazily here, so no cover download can start before the first
			// row is drawn.
			if (pool == null) {
				pool = Executors.newSingleThreadExecutor();
			}
			width = DeviceInfo.getInstance(WorksTwoActivity.this)
					.getDeviceWidth();
			// convertView is never reused. Each call inflates a new layout, so every scroll back
			// to a row rebuilds it and restarts its image loads.
			if(position==0){
				convertView = LayoutInflater.from(
						WorksTwoActivity.this).inflate(
						R.layout.gameuser_head_view, null);

				// Stores the header and background views in activity fields, so Handler messages
				// 10 and 11 draw into whichever header row was built most recently.
				header = (CircleImageView) convertView
						.findViewById(R.id.workslist__gameuser_head);
				TextView name = (TextView) convertView
						.findViewById(R.id.workslist_gameuser_name);
				bg = (ImageView) convertView.findViewById(R.id.workslist_bg);
				TextView add_text=(TextView) convertView.findViewById(R.id.add_text);
				add_text.setVisibility(View.GONE);
				TextView whosealbum=(TextView) convertView.findViewById(R.id.whose_album);
				whosealbum.setText(user.getName()+"的相册");
				name.setText(user.getName());
				ImageView add=(ImageView) convertView.findViewById(R.id.workslist_add_albm);
				add.setVisibility(View.GONE);
				
				// Each build of the header starts a new avatar download, and the background is
				// loaded from gameuser's bg id on the shared executor.
				setMenuHeader();
				GetHBitmapTask task = new GetHBitmapTask(bg);
				task.executeOnExecutor(pool, gameuser.getBg());
				
				add.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent=new Intent();
						intent.setClass(WorksTwoActivity.this,
								AddInfoActivity.class);
						startActivity(intent);
						
					}
				});
				
			}else{
				// Album rows use the caiyiitemtwo layout with three cells, each a square a third
				// of the screen wide with 10 px padding. On a 1080 px wide screen each cell is 360
				// by 360.
				if (position > 0) {
					convertView = LayoutInflater.from(
						WorksTwoActivity.this).inflate(
						R.layout.caiyiitemtwo, null);
				final FrameLayout one = (FrameLayout) convertView
						.findViewById(R.id.myaibum_layout_one);
				final FrameLayout two = (FrameLayout) convertView
						.findViewById(R.id.myaibum_layout_two);
				final FrameLayout three = (FrameLayout) convertView
						.findViewById(R.id.myaibum_layout_three);

				TextView tv = (TextView) convertView
						.findViewById(R.id.caiyiitem_tv_one);
				TextView tvtwo = (TextView) convertView
						.findViewById(R.id.caiyiitem_tv_two);
				TextView tvthree = (TextView) convertView
						.findViewById(R.id.caiyiitem_tv_three);

				ImageView iv1 = (ImageView) convertView
						.findViewById(R.id.caiyiitem_img_one);
				ImageView iv2 = (ImageView) convertView
						.findViewById(R.id.caiyiitem_img_two);
				ImageView iv3 = (ImageView) convertView
						.findViewById(R.id.caiyiitem_img_three);
				ImageView lockimgone = (ImageView) convertView
						.findViewById(R.id.caiyiitem_img_lock_one);
				ImageView lockimgtwo = (ImageView) convertView
						.findViewById(R.id.caiyiitem_img_lock_two);
				ImageView lockimgthree = (ImageView) convertView
						.findViewById(R.id.caiyiitem_img_lock_three);
				TextView qinmi1=(TextView) convertView
						.findViewById(R.id.caiyiitem_tv_qinmi);
				TextView qinmi2=(TextView) convertView
						.findViewById(R.id.caiyiitem_tv_qinmi_two);
				TextView qinmi3=(TextView) convertView
						.findViewById(R.id.caiyiitem_tv_qinmi_three);
				
				one.setLayoutParams(new LinearLayout.LayoutParams(width / 3, width / 3));
				two.setLayoutParams(new LinearLayout.LayoutParams(width / 3, width / 3));
				three.setLayoutParams(new LinearLayout.LayoutParams(width / 3, width / 3));
				one.setPadding(10, 10, 10, 10);
				two.setPadding(10, 10, 10, 10);
				three.setPadding(10, 10, 10, 10);

				Log.e("yan", "size" + aibumList.size());
				// Row p (p from 1) shows albums (p-1)*3 to (p-1)*3+2. A row is full when p <
				// (size+3)/3. With 7 albums that bound is 3, so rows 1 and 2 are full and row 3
				// takes the remainder branch, showing album 6 only.
				if (position < (aibumList.size() + 3) / 3) {
					
					Log.e("yan", "1");
					
					// The limit value is shown as the intimacy needed to see each album.
					qinmi1.setText(aibumList.get((position-1)*3).getLimit()+"亲密度可见");
					qinmi2.setText(aibumList.get((position-1)*3+1).getLimit()+"亲密度可见");
					qinmi3.setText(aibumList.get((position-1)*3+2).getLimit()+"亲密度可见");
					
					// 异步加载封面图
					GetHBitmapTask task = new GetHBitmapTask(
							iv1);
					// The three cover downloads are queued on the single-thread pool, so they
					// finish in order: left, middle, right.
					task.executeOnExecutor(pool, aibumList.get((position-1)*3).getPhoto());
					
					GetHBitmapTask taskTwo = new GetHBitmapTask(
							iv2);
					taskTwo.executeOnExecutor(pool, aibumList.get((position-1)*3+1).getPhoto());
					
					GetHBitmapTask taskThree = new GetHBitmapTask(
							iv3);
					taskThree.executeOnExecutor(pool, aibumList.get((position-1)*3+2).getPhoto());
					lockimgone.setLayoutParams(new FrameLayout.LayoutParams(
							DeviceInfo.getInstance(WorksTwoActivity.this)
									.getDeviceWidth() * 1 / 3,
							DeviceInfo.getInstance(WorksTwoActivity.this)
									.getDeviceWidth() * 1 / 3,
							Gravity.CENTER_HORIZONTAL));
					tv.setText(aibumList.get((position-1)*3).getName());
					tvtwo.setText(aibumList.get((position-1)*3+1).getName());
					tvthree.setText(aibumList.get((position-1)*3+2).getName());

					// Each click first stores the chosen album in the shared field. A limit of "0"
					// opens the album directly. If unlock is "1" the unlock request starts without
					// asking. Otherwise a confirmation dialog starts the request only on "是".
					iv1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// position is final and captured, so (position-1)*3 is recomputed
							// against the current aibumList when the click happens, not when the
							// row was drawn.
							album=aibumList.get((position-1)*3);
							if(album.getLimit().equals("0")){

								Intent intent = new Intent();
								intent.putExtra("user", uidString);
								intent.putExtra("album", album);
								intent.setClass(WorksTwoActivity.this,
										AlbumPictwoActivity.class);
								startActivity(intent);
							}else{
								if(album.getUnlock().equals("1")){
									new MyRunnable(album).start();
								}else{
								
								new CustomDialog.Builder(WorksTwoActivity.this)
										.setTitle("提示")
										.setMessage(
												"是否消耗亲密度解锁！")
										.setPositiveButton(
												"是",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														new MyRunnable(album).start();

													}
												}).setNegativeButton("否", null)
										.create().show();
								
								
							}
						  }
						}
					});

					iv2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							album=aibumList.get((position-1)*3+1);
							if(album.getLimit().equals("0")){
								Intent intent = new Intent();
								intent.putExtra("user", uidString);
								intent.putExtra("album", album);
								intent.setClass(WorksTwoActivity.this,
										AlbumPictwoActivity.class);
								startActivity(intent);
								
							}else {
								if(album.getUnlock().equals("1")){
									new MyRunnable(album).start();
								}else{
								
								new CustomDialog.Builder(WorksTwoActivity.this)
										.setTitle("提示")
										.setMessage(
												"是否消耗亲密度解锁！")
										.setPositiveButton(
												"是",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														new MyRunnable(album).start();

													}
												}).setNegativeButton("否", null)
										.create().show();

							
							}
							}

						}
					});

					iv3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							album=aibumList.get((position-1)*3+2);
							if(album.getLimit().equals("0")){
								Intent intent = new Intent();
								intent.putExtra("user", uidString);
								intent.putExtra("album", album);
								intent.setClass(WorksTwoActivity.this,
										AlbumPictwoActivity.class);
								startActivity(intent);
								
							}else {
								if(album.getUnlock().equals("1")){
									new MyRunnable(album).start();
								}else{
																
								new CustomDialog.Builder(WorksTwoActivity.this)
										.setTitle("提示")
										.setMessage(
												"是否消耗亲密度解锁！")
										.setPositiveButton(
												"是",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														//请求解锁，成功后跳转到相册
														new MyRunnable(album).start();

													}
												}).setNegativeButton("否", null)
										.create().show();
								
							}
							}

						}
					});
				} else {
					// 最后一行不满三个，按余数显示
					if (aibumList.size() % 3 == 1 ) {
						// Remainder 1: only the first cell is filled, and the second and third
						// cells and titles are hidden. With 10 albums the last row is position 4
						// and shows index 9.
						qinmi1.setText(aibumList.get((position-1)*3).getLimit()+"亲密度可见");
						// 异步加载封面图
						GetHBitmapTask task = new GetHBitmapTask(
								iv1);
						task.executeOnExecutor(pool, aibumList.get((position-1)*3).getPhoto());
						tv.setText(aibumList.get((position-1)*3).getName());

						// The second and third lock images and limit labels are not hidden here,
						// so only the cell containers and title views disappear.
						two.setVisibility(View.GONE);
						three.setVisibility(View.GONE);
						tvtwo.setVisibility(View.GONE);
						tvthree.setVisibility(View.GONE);

						iv1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								album=aibumList.get((position-1)*3);
								if(album.getLimit().equals("0")){
									Intent intent = new Intent();
									intent.putExtra("user", uidString);
									intent.putExtra("album", album);
									intent.setClass(WorksTwoActivity.this,
											AlbumPictwoActivity.class);
									startActivity(intent);
									
								}else {
									if(album.getUnlock().equals("1")){
										new MyRunnable(album).start();
									}else{
									
									new CustomDialog.Builder(WorksTwoActivity.this)
											.setTitle("提示")
											.setMessage(
													"是否消耗亲密度解锁！")
											.setPositiveButton(
													"是",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															//请求解锁，成功后跳转到相册
															new MyRunnable(album).start();

														}
													}).setNegativeButton("否", null)
											.create().show();
									
									
								}
								}

							}
						});

					} else {
						// Remainder 2: the first two cells are filled and the third is hidden.
						// With 8 albums, row 3 shows indexes 6 and 7.
						if (aibumList.size() % 3 == 2) {
							qinmi1.setText(aibumList.get((position-1)*3).getLimit()+"亲密度可见");
							qinmi2.setText(aibumList.get((position-1)*3+1).getLimit()+"亲密度可见");
							Log.e("yan", "22222");
							// 异步加载封面图
							GetHBitmapTask task = new GetHBitmapTask(
									iv1);
							task.executeOnExecutor(pool, aibumList.get((position-1)*3).getPhoto());
							
							GetHBitmapTask taskTwo = new GetHBitmapTask(
									iv2);
							taskTwo.executeOnExecutor(pool, aibumList.get((position-1)*3+1).getPhoto());
							

							tv.setText(aibumList.get((position-1)*3).getName());
							tvtwo.setText(aibumList.get((position-1)*3+1).getName());

							// No branch here for a remainder of 0: getCount then makes every album
							// row full, so the partial branch is never reached.
							three.setVisibility(View.GONE);
							tvthree.setVisibility(View.GONE);

							iv1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									album=aibumList.get((position-1)*3);
									if(album.getLimit().equals("0")){
										Intent intent = new Intent();
										intent.putExtra("user", uidString);
										intent.putExtra("album", album);
										intent.setClass(WorksTwoActivity.this,
												AlbumPictwoActivity.class);
										startActivity(intent);
										
									}else {
										if(album.getUnlock().equals("1")){
											new MyRunnable(album).start();
										}else{
										
										new CustomDialog.Builder(WorksTwoActivity.this)
												.setTitle("提示")
												.setMessage(
														"是否消耗亲密度解锁！")
												.setPositiveButton(
														"是",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																//请求解锁，成功后跳转到相册
																new MyRunnable(album).start();

															}
														}).setNegativeButton("否", null)
												.create().show();
										
										
									}
									}

								}
							});

							iv2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									album=aibumList.get((position-1)*3+1);
									if(album.getLimit().equals("0")){
										Intent intent = new Intent();
										intent.putExtra("user", uidString);
										intent.putExtra("album", album);
										intent.setClass(WorksTwoActivity.this,
												AlbumPictwoActivity.class);
										startActivity(intent);
										
									}else {
										if(album.getUnlock().equals("1")){
											new MyRunnable(album).start();
										}else{
										
										new CustomDialog.Builder(WorksTwoActivity.this)
												.setTitle("提示")
												.setMessage(
														"是否消耗亲密度解锁！")
												.setPositiveButton(
														"是",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																//请求解锁，成功后跳转到相册
																new MyRunnable(album).start();

															}
														}).setNegativeButton("否", null)
												.create().show();
										
										
									}
									}

								}
							});

						}
					}
				}
			}
			}
			return convertView;
		}

	}
	/**
	 * Despite its name this is a Thread. It sends the unlock request for one album on its own
	 * thread, with the session key and id, the viewed user's uid and the album id as "wid".
	 */
	class MyRunnable extends Thread {
		private PhotoAibum album;
		public MyRunnable(PhotoAibum album) {
			this.album=album;
		}
		@Override
		public void run() {

			JSONObject object = new JSONObject();
			try {
				object.put("k", MyMsg.getInstance().getKey());
				object.put("u", MyMsg.getInstance().getId());
				object.put("uid", uidString);
				object.put("wid", album.getId());

				String result = HttpUtil.execute(
						"https://data.example/xl/v2_unlock_works",
						object.toString(), null, 0, 0);
				Log.e("yan", "解锁："+result);
				// The raw reply goes to Handler case 2, which opens the album only when the server
				// returns "1".
				handler.sendMessage(handler.obtainMessage(2, result));

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Starts the analytics session for this screen. The matching onPause call ends it, so the two
	 * must stay paired.
	 */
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

}
