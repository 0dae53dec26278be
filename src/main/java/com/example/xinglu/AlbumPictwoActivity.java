/*
 * Shows the photos of one album, passed in the "album" extra, in a pull-to-refresh list, fetched
 * from the server or read from a per-album cache file when offline. onCreate and onNewIntent both
 * rebind the views, build a new adapter over the static photos list and call initOffData. The
 * network path runs loadPhotosTask on a worker, which posts message 1; the handler refills photos
 * and saves the raw response to the cache when isalbumpic is set. onResume reloads when the
 * "shangchuan" preferences hold "upload"="1" and then always resets that value to "0".
 */
package com.example.xinglu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.XiangcetwoAdapter;
import com.example.util.XListView;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.PhotoInfo;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;
import com.velnonex.photoaibum.entities.PhotoAibum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPictwoActivity extends BaseActivity implements XListView.IXListViewListener{

	/**
	 * Static, so every instance of this activity shares these lists; photos is the adapter's
	 * backing list, and clearing it empties what the current adapter shows.
	 */
	public static List<String> photoPaths = new ArrayList<String>();
	public static List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
	private XiangcetwoAdapter adapter;
	private String index;
	private String albumid;

	private PhotoInfo photo;
	private GridView gird;
	private XListView albumpiclist;
	private PhotoAibum album;
	private Button add;
	private String fid;
	/**
	 * While true, the next successful network response is written to the cache, or offline the
	 * cache file is read once; after either it becomes false.
	 */
	private boolean isalbumpic=true;	
	/**
	 * The cache file name is the album id plus this suffix, e.g. album id "42" gives "42ALBUMPIC".
	 */
	private String FILENAME_STRING = "ALBUMPIC";
	/**
	 * Holds the cached text read offline, so later offline calls reparse it without reading the
	 * file again.
	 */
	private String albumdata="";
	
	private int deletposition;
	private String xitong="0";
	private String ownerId="";
	private boolean isRefresh = false;
	private String headerPath;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_album_pic_list);
		
		Log.e("app", "33333");

		// The extras and the album are used without null checks, so the activity must be started
		// with an "album" extra.
		album = (PhotoAibum) getIntent().getExtras().get("album");
		ownerId = getIntent().getStringExtra("user");
		Log.e("app", "albumid" + album.getId() + "others" + ownerId);

		albumpiclist = (XListView) findViewById(R.id.album_pic_list);
		TextView name=(TextView) findViewById(R.id.albumpiclist_frag_title_tv);
		TextView edit=(TextView) findViewById(R.id.albumpiclist_title_edit);
		
		name.setText(album.getName());
		albumpiclist.setXListViewListener(this);
		albumpiclist.setPullLoadEnable(true);

		photos.clear();
		adapter = new XiangcetwoAdapter(this, photos, album, ownerId);
		// The edit button stays visible only when the "user" extra equals the logged-in id;
		// ownerId must therefore be non-null.
		if (!(ownerId.equals(MyMsg.getInstance().getId().toString()))) {
			edit.setVisibility(View.GONE);
		}

		albumpiclist.setAdapter(adapter);
		
		FrameLayout backlayout = (FrameLayout) findViewById(R.id.albumpiclist_back_layout);
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(AlbumPictwoActivity.this, EditAlbumActivity.class);
				if (album != null) {
					intent.putExtra("album", album);
				}
				AlbumPictwoActivity.this.startActivity(intent);
			}
		});
		albumid = album.getId();

		// An album with an empty id is never loaded.
		if (!albumid.equals("")) {
			initOffData();
		}		
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}	

	@Override
	protected void onResume() {
		super.onResume();
	MobclickAgent.onResume(this);
	Log.e("trace", "####");
	
	// A stored "upload" of "1" triggers one reload; the value is then reset to "0" on every
	// resume, so the reload happens once per flag set.
	SharedPreferences sharedPreferences=getSharedPreferences("shangchuan", 0);
	String upload=sharedPreferences.getString("upload", "");
	if (upload.equals("1")) {	
		if (!albumid.equals("")) {
			initOffData();
		}
	}
	SharedPreferences sharedPreferences1=getSharedPreferences("shangchuan", 0);
	SharedPreferences.Editor editor=sharedPreferences1.edit();
	editor.putString("upload", "0");
	editor.commit();
		
	}
	
	// Loads from the network when connected, otherwise from the cached album file.
	private void initOffData() {
		if (FileUtil.isNetworkConnected(MainActivity.context)) {
			new Thread(loadPhotosTask).start();
		} else {
			// Reading only while isalbumpic is true means a second offline call for the same album
			// reuses albumdata instead of hitting storage.
			if (isalbumpic) {
				albumdata = FileUtil.readFile(
						album.getId() + FILENAME_STRING, this);
				isalbumpic = false;
			}
			if (albumdata != null) {
				try {
					JSONObject obj = new JSONObject(albumdata);
					JSONArray array=obj.getJSONArray("datas");
					Log.e("app", array.toString());
					photos.clear();
					// Each entry becomes a PhotoInfo with "fid" as its image and "id" as its id.
					// "index" is copied into the field but never put on the photo, and missing
					// keys leave those properties unset.
					for (int i = 0; i < array.length(); i++) {						
						photo = new PhotoInfo();
						JSONObject object2 = array.optJSONObject(i);
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "index" }) != null) {
							index = object2.getString("index");
						}				
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "fid" }) != null) {
							String img = object2.getString("fid");
							photo.setImg(img);
						}
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "id" }) != null) {
							String id = object2.getString("id");
							photo.setId(id);
						}
						photos.add(photo);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					
				}
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent makes later getIntent calls see the new album rather than
		// the one the activity was first started with.
		setIntent(intent);
		
		Log.e("trace", "!!!");
		
		album = (PhotoAibum) intent.getExtras().get("album");
		ownerId = intent.getStringExtra("user");
		Log.e("app", "albumid" + album.getId() + "others" + ownerId);

		albumpiclist = (XListView) findViewById(R.id.album_pic_list);
		TextView name=(TextView) findViewById(R.id.albumpiclist_frag_title_tv);
		TextView edit=(TextView) findViewById(R.id.albumpiclist_title_edit);
		
		name.setText(album.getName());
		albumpiclist.setXListViewListener(this);
		albumpiclist.setPullLoadEnable(true);

		photos.clear();
		adapter = new XiangcetwoAdapter(this, photos, album, ownerId);
		if (!(ownerId.equals(MyMsg.getInstance().getId().toString()))) {
			edit.setVisibility(View.GONE);
		}

		albumpiclist.setAdapter(adapter);
		
		FrameLayout backlayout = (FrameLayout) findViewById(R.id.albumpiclist_back_layout);
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(AlbumPictwoActivity.this, EditAlbumActivity.class);
				if (album != null) {
					intent.putExtra("album", album);
				}
				AlbumPictwoActivity.this.startActivity(intent);
			}
		});
		albumid = album.getId();
		// Reset so that the new album's first response is cached under its own id, or its own
		// cache file is read when offline.
		isalbumpic = true;

		if (!albumid.equals("")) {
			initOffData();
		}
	}

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				// Both indicators are stopped before parsing, so a failed or null result still
				// ends the pull animation.
				albumpiclist.stopLoadMore();
				albumpiclist.stopRefresh();
				Log.e("app", "1111");
				String result=null;
				if (msg.obj != null) {
					result = msg.obj.toString();
				} else {
					Toast.makeText(AlbumPictwoActivity.this, "网络连接失败",
							Toast.LENGTH_LONG).show();
				}

				if (result != null) {
					try {
						// The list is emptied before parsing. A response whose "c" is not "1", or
						// that fails to parse, therefore leaves the list empty.
						if (photos.size() > 0) {
							photos.clear();
							adapter.notifyDataSetChanged();
						}

						JSONObject obj = new JSONObject(result);
						// getString throws if "c" is absent; the catch then only logs it, leaving
						// the list cleared.
						if (obj.getString("c").equals("1")) {
							if(isalbumpic){
								Log.e("app", "保存数据");
								// Only the raw response of a successful load is cached, which is
								// the shape initOffData expects, with a "datas" array.
								FileUtil.saveFile(result,
										album.getId() + FILENAME_STRING, AlbumPictwoActivity.this);
								isalbumpic = false;
							}
							if (isRefresh) {
								if (photos != null) {
									photos.clear();
								}
							}

							JSONArray array = obj.getJSONArray("datas");

							for (int i = 0; i < array.length(); i++) {
								photo = new PhotoInfo();
								JSONObject object2 = array.optJSONObject(i);
								if (HttpUtil.getReturnValue(object2.toString(),
										new String[] { "index" }) != null) {
									index = object2.getString("index");
								}
								
								if (HttpUtil.getReturnValue(object2.toString(),
										new String[] { "fid" }) != null) {
									photo.setImg(object2.getString("fid"));
								}

								if (HttpUtil.getReturnValue(object2.toString(),
										new String[] { "id" }) != null) {
									String id = object2.getString("id");
									photo.setId(id);
								}
								photos.add(photo);
							}
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				break;
			// Reads "c" and "m" from the result: "1" starts a fresh load, "1002" asks the user to
			// log in again, and any other code shows "m". Both keys are read with getString, so a
			// result lacking "m" ends in the catch with no reload and no toast, even when "c" is
			// "1".
			case 4:
				if (msg.obj != null) {
					String deletinfo = msg.obj.toString();
					try {
						JSONObject obj = new JSONObject(deletinfo);
						String c = obj.getString("c");
						String m = obj.getString("m");
						if (c.equals("1")) {
							new Thread(loadPhotosTask).start();
						} else if (c.equals("1002")) {
							Toast.makeText(AlbumPictwoActivity.this, "账号已过期，请重新登录",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(AlbumPictwoActivity.this, m,
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();

					}

				} else {
					Toast.makeText(AlbumPictwoActivity.this, "网络连接失败",
							Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
		}
	};

	Runnable loadPhotosTask = new Runnable() {

		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("albumid", albumid);
				// Always requests from index "0", in order "1", with a count of "100", so at most
				// the first 100 photos are ever shown.
				obj.put("index", "0");
				obj.put("order", "1");
				obj.put("count", "100");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtil.execute(
					"https://data.photo-service.example/xl/v2_album_photos",
					obj.toString(), null, 0, 0);
			Log.e("app", "相册集照片" + result);
			// Posted as message 1 even when result is null, so the handler can stop the list
			// indicators and show the failure toast.
			messageHandler.sendMessage(messageHandler
					.obtainMessage(1, result));
		}

	};

	public void closeDialog() {
		closeProgressDialog();
	}

	@Override
	public void onRefresh() {
		// Setting isalbumpic again makes the refreshed response overwrite the cache file.
		isRefresh = true;
		isalbumpic = true;
		new Thread(loadPhotosTask).start();
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		// No further page is requested; this only stops the load-more indicator.
		albumpiclist.stopLoadMore();
	}

}
