/*
 * Lets the user pick up to nine photos from the device album passed in the intent, shows the picks
 * in a horizontal strip, then uploads them and adds them to a server album. Tapping the main grid
 * toggles a PhotoItem and keeps paths, ids, gl_arr and chooseNum in step. The confirm button
 * queues one upload task per path on a single-thread executor. Each task posts its reply to
 * uploadHandler as message 1, which gathers returned file ids in photoId and, once every reply is
 * in, starts r_fabu. r_fabu posts its reply as message 2, which on success opens
 * AlbumPictwoActivity and closes this screen.
 */
package com.velnonex.photoaibum;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xinglu.AlbumPictwoActivity;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.utils.CompletePhoto;
import com.alnemex.newstarway.utils.HttpUtil;
import com.alnemex.newstarway.utils.TakePhotoUtil;
import com.velnonex.mengmengda.R;
import com.velnonex.photoaibum.adapter.PhotoAdappter;
import com.velnonex.photoaibum.entities.PhotoAibum;
import com.velnonex.photoaibum.entities.PhotoItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加手机中的照片
 */
public class XiTongPhotoActivity extends Activity {

	public static final String TAG = "PhotoActivity";
	private GridView gv;
	private GridView gl_bottom;//底部显示选择照片的gridview
	private PhotoAdappter adapter;// 显示适配器
	private PhotoAibum aibum;
	/**
	 * Set to each loop index while tasks are queued, and to -1 by the dialog's cancel button; the
	 * queueing loop checks it is not negative.
	 */
	Integer uploadIndex = 0;
	private LayoutInflater inflater;
	/**
	 * Items currently picked, in tap order; backs gl_adapter and the bottom strip.
	 */
	private ArrayList<PhotoItem> gl_arr = new ArrayList<PhotoItem>();
	PhotoAdappter gl_adapter = new PhotoAdappter(this, aibum, gl_arr);// 显示选择照片的适配器
	ProgressDialog pd = null;
	/**
	 * Number of non-null upload replies handled so far; compared with paths.size() to detect the
	 * last reply.
	 */
	private int countUpload = 0;
	private Button btn_sure;
	/**
	 * File paths of the picked photos, one per picked item; one upload task is queued per entry.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> ids = new ArrayList<String>();
	/**
	 * Server file ids from successful uploads, in reply order; static, so it is cleared in
	 * onResume and before each upload round.
	 */
	public static List<String> photoId = new ArrayList<String>();//照片
	private TextView tv;
	/**
	 * Target album from the "album" extra; aibum is the source album from the "aibum" extra.
	 */
	private PhotoAibum album;
	/**
	 * Count of picked photos, kept equal to gl_arr.size() and capped at 9 by the click listener.
	 */
	private int chooseNum = 0;
	
	
	//先上传照片获得ID，再添加到相册
	Handler uploadHandler = new Handler() {
		// The handler is created with the activity on the main thread, so this runs there and may
		// touch the dialog and views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				{
					String uploadDat= null;
					String c = null;
					String m = null;
					String fid =null;
					// A null reply counts as a network error: the dialog is closed and countUpload
					// is not advanced.
					if (msg.obj != null) {
						uploadDat = msg.obj.toString();
						
						try {
							JSONObject obj = new JSONObject(uploadDat);
							// Each key is read only when getReturnValue finds it, so a missing key
							// leaves its variable null.
							if(HttpUtil.getReturnValue(obj.toString(),
									new String[] { "c" }) != null) {
								c = obj.getString("c");
							}
							if(HttpUtil.getReturnValue(obj.toString(),
									new String[] { "m" }) != null) {
								m = obj.getString("m");
							}
							if(HttpUtil.getReturnValue(obj.toString(),
									new String[] { "fid" }) != null) {
								fid = obj.getString("fid");
							}

							// Code "1" means success and yields a file id; code "1002" fails
							// silently; any other code shows the server message m.
							if (c.equals("1")) {
								TakePhotoUtil.mCurrentPhotoFile = null;
								photoId.add(fid);
							}
							else {
								if (!c.equals("1002")) {
									Toast.makeText(XiTongPhotoActivity.this, m, Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
						
						
						// The count advances for every non-null reply, failed or unparseable too.
						// With 3 paths, the first two replies set the message to 1/3 and 2/3; the
						// third closes the dialog and starts r_fabu with whatever ids were
						// collected.
						countUpload++;
						if (countUpload == paths.size()) {
				   				if(pd.isShowing()) {
				   					pd.dismiss();
				   				}
				   				Toast.makeText(XiTongPhotoActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
				   				// r_fabu does network I/O, so it runs on a new thread rather than
				   				// on the handler's thread.
				   				new Thread(r_fabu).start();
				   				
						} else {
							if (pd.isShowing()) {
							   pd.setMessage("上传照片" + countUpload + "/" + paths.size());
							}
						}
					}else {
						Toast.makeText(XiTongPhotoActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
						if (pd.isShowing()) {
							pd.dismiss();
						}
					}
				}
				break;

				case 2:
					{
						String uploadDat= null;
						String c = null;
						String m = null;
						if (msg.obj != null) {
							uploadDat= msg.obj.toString();
							
							try {
								JSONObject obj = new JSONObject(uploadDat);
								if(HttpUtil.getReturnValue(obj.toString(),
										new String[] { "c" }) != null) {
									c = obj.getString("c");
								}
								if(HttpUtil.getReturnValue(obj.toString(),
										new String[] { "m" }) != null) {
									m = obj.getString("m");
								}
								if(HttpUtil.getReturnValue(obj.toString(),
										new String[] { "fid" }) != null) {
									obj.getString("fid");
								}

								if (c.equals("1")) {
									TakePhotoUtil.mCurrentPhotoFile = null;
									// Records "upload" = "1" in the "shangchuan" preferences
									// before handing over to the album screen.
									SharedPreferences sharedPreferences = getSharedPreferences("shangchuan", Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putString("upload","1");
									editor.commit();
									// The target album and the user id travel with the intent;
									// finish() removes this screen from the back stack.
									Intent i = new Intent(XiTongPhotoActivity.this, AlbumPictwoActivity.class);
									i.putExtra("user", MyMsg.getInstance().getId());
									i.putExtra("album", album);
									startActivity(i);
			                		finish();
								}
								else {
									if (!c.equals("1002")) {
										Toast.makeText(XiTongPhotoActivity.this, m, Toast.LENGTH_SHORT).show();
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else {
							Toast.makeText(XiTongPhotoActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
						}
					}
					break;
			}
		}
		
	};

	/**
	 * gridview点击监听器
	 */
	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {


		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Deselecting is always allowed and removes the item from all three lists; selecting
			// needs chooseNum below 9, so a tenth tap is ignored.
			if (aibum.getBitList().get(position).isSelect()) {
				aibum.getBitList().get(position).setSelect(false);
				paths.remove(aibum.getBitList().get(position).getPath());
				ids.remove(aibum.getBitList().get(position).getPhotoID()+"");
					gl_arr.remove(aibum.getBitList().get(position));
					chooseNum--;
					showChosenPhotos(aibum.getBitList().get(position), aibum.getBitList().get(position).isSelect());
		
			} else if(chooseNum < 9){
				aibum.getBitList().get(position).setSelect(true);
				ids.add(aibum.getBitList().get(position).getPhotoID()+"");
				paths.add(aibum.getBitList().get(position).getPath());
				gl_arr.add(aibum.getBitList().get(position));
				chooseNum++;
				showChosenPhotos(aibum.getBitList().get(position), aibum.getBitList().get(position).isSelect());
			}
			// Redraws the main grid so the item's selection mark follows its new state.
			adapter.notifyDataSetChanged();

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum_gridview);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Drops ids left in the static list from an earlier visit so they are not sent again.
		if (photoId.size() > 0) {
			photoId.clear();
		}
		CompletePhoto.getInstance();
		CompletePhoto.acts.add(this);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		// The source album is read from the intent only once, so selection flags on its items
		// survive a pause and resume.
		if (aibum == null) {
			aibum = (PhotoAibum) getIntent().getExtras().get("aibum");
		}
		Log.e("yan", "数量" + aibum.getCount());
		album = (PhotoAibum) getIntent().getExtras().get("album");
		
		gv = (GridView) findViewById(R.id.photo_gridview);
		gl_bottom = (GridView) findViewById(R.id.gl_bottom);
		// The main grid's adapter gets a null list; the picked items are shown through gl_adapter
		// instead.
		adapter = new PhotoAdappter(XiTongPhotoActivity.this, aibum, null);
		
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(gvItemClickListener);
		
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A single worker runs the upload tasks one after another, in the order of paths.
				ExecutorService threadPool = Executors.newSingleThreadExecutor();
				pd = new ProgressDialog(XiTongPhotoActivity.this);
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCancelable(true);
				pd.setCanceledOnTouchOutside(false);
				pd.setTitle("提示");
				// Cancelling closes the dialog, refreshes the grid and sets uploadIndex to -1.
				pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								adapter.notifyDataSetChanged();

								uploadIndex = -1;
								
							}
						});

				// Both must be reset before any task runs, because message 1 compares countUpload
				// with paths.size() and appends to photoId.
				countUpload = 0;
				photoId.clear();
				pd.setMessage("上传照片" + countUpload + "/" + paths.size());
				pd.show();
				int size = paths.size();
				for (int i = 0; i < size; i++) {
					uploadIndex = i;
					if (uploadIndex >= 0) {
						threadPool.execute(uploadPhotosRunnable(paths.get(uploadIndex)));
					} else {
						Log.e("yan", "tingzhi");
					}

				}

			}

		});
		gl_bottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Opens ShowBigPic with the file path of the tapped item in the bottom strip.
				String path = gl_adapter.getItem(position).getPath();
				
				Intent intent = new Intent(XiTongPhotoActivity.this, ShowBigPic.class);
				intent.putExtra("path", path);
				startActivity(intent);

			}
		});

	}
	
	// 把已上传照片的ID添加到相册
	Runnable r_fabu = new Runnable() {
		
		@Override
		public void run() {
			// Request body: user id, key, target album id and a "fids" array holding photoId in
			// reply order.
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("albumid", album.getId());
				Log.e("yan", "albumid" + album.getId());
				JSONArray array = new JSONArray();
				for (int i = 0; i < photoId.size(); i++) {
					array.put(photoId.get(i));
				}
				obj.put("fids", array);
				Log.e("yan", "u" + MyMsg.getInstance().getId() + "  albumid" + album.getId() + "    fids" + array.toString());
				String result = HttpUtil.execute(
	     				"https://data.albumservice.example/api/v2_add_album_photos", obj.toString(),
	     				null, 0, 0);
				Log.e("yan", "添加到相册集" + result);
				// The reply, possibly null, goes to the main thread as message 2.
				uploadHandler.sendMessage(uploadHandler.obtainMessage(2,result));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			
		}
	};
	
	/**
	 * Both branches set the same label, so the button always shows the current pick count. The
	 * strip is sized to fit every item: with 3 picks on a density 2.0 screen, width is 110*3*2 =
	 * 660 px, column width 75*2 = 150 px, three columns with no stretching.
	 */
	private void showChosenPhotos(PhotoItem item, boolean selected) {
		if (selected) {
			btn_sure.setText("确定(" + gl_arr.size() + ")");
		}else {
			btn_sure.setText("确定(" + gl_arr.size() + ")");
		}
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gl_bottom.setAdapter(gl_adapter);
			int size = gl_arr.size();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.density;
			int allWidth = (int) (110 * size * density);
			int itemWidth = (int) (75 * density);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.FILL_PARENT);
			gl_bottom.setLayoutParams(params);
			gl_bottom.setColumnWidth(itemWidth);
			gl_bottom.setHorizontalSpacing(10);
			gl_bottom.setStretchMode(GridView.NO_STRETCH);
			gl_bottom.setNumColumns(size);
	
	}
		
	
	Runnable uploadRunnable = null;
	/**
	 * Each call builds a task that captures its own path; uploadRunnable holds only the most
	 * recently built one.
	 */
	private Runnable uploadPhotosRunnable(final String path) {
		
		uploadRunnable = new Runnable() {
			public void run() {
				// The photo is decoded, scaled by FaBuActivity.zoomImg and written back to a file;
				// the size and dimensions sent describe the scaled bitmap, not the original file.
				Bitmap photoCaptured = BitmapFactory.decodeFile(path);
				photoCaptured = FaBuActivity.zoomImg(photoCaptured);
				try {
					
					File file = FaBuActivity.write(FaBuActivity.Bitmap2Bytes(photoCaptured));
					int fsize = (int)FaBuActivity.getFileSizes(file);
					int height = photoCaptured.getHeight();
					int width = photoCaptured.getWidth();
					Log.e("yan", height+","+width);
					JSONObject obj = new JSONObject();
					obj.put("u", MyMsg.getInstance().getId());
					obj.put("k", MyMsg.getInstance().getKey());
					obj.put("fsize", fsize+"");
					obj.put("fwidth", width+"");
					obj.put("fheight", height+"");
					obj.put("ftype", "photo");
					obj.put("candel", "0");
					obj.put("ext", "jpg");
					obj.put("upend", "1");
					// The metadata JSON and the written file go in one request.
					String result = HttpUtil.execute(
		     				"https://data.albumservice.example/api/file_upload", obj.toString(),
		     				file.toString(), 0, 0);
					// The reply, possibly null, goes to the main thread as message 1.
					uploadHandler.sendMessage(uploadHandler.obtainMessage(1,result));
					Log.e("yan", "upload"+result);
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				
			}
		};
		return uploadRunnable;
	}

}
