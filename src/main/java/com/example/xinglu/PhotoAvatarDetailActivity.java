/*
 * Shows the photos of one album in a full-screen swipe gallery, read from the album's local cache
 * file rather than from the network. onCreate empties the shared static photos list, findViews
 * binds the views, and init reads the album and start position from the intent, fills photos
 * through initOffData, attaches the adapter and selects the start photo. Each move, whether by the
 * Previous or Next button or by swiping the gallery, ends in changeContent, which rewrites the
 * 'n/count' title and enables or disables the two buttons. The adapter starts a bitmap task for
 * each photo it binds.
 */
package com.example.xinglu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.a.PhotoGallery;
import com.example.a.PhotoImageView;
import com.example.util.XListView;
import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.entity.PhotoInfo;
import com.alnemex.newstarway.utils.CopyOfGetBitmapSrcTask;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;
import com.velnonex.photoaibum.entities.PhotoAibum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoAvatarDetailActivity extends Activity {
	private int mTotalCount;
	private int mCurrentPosition;
	private FrameLayout mBack;
	private RelativeLayout mTop;
	private TextView mTitle;
	private TextView mTime;
	private LinearLayout mBottom;
	private Button mNext;
	private Button mPre;
	private ImageButton mComment;

	private PhotoGalleryAdapter adapter;

	private PhotoGallery mGallery;

	private int mScreenWidth;
	private int mScreenHeight;

	private boolean isalbumpic = true;
	private PhotoAibum album;
	private String albumid;
	private XListView albumpiclist;

	private String FILENAME_STRING = "ALBUMPIC";
	private String albumdata = "";
	/**
	 * Static, so these lists outlive each activity instance; onCreate clears photos so every
	 * opening starts empty before the cache is parsed into it.
	 */
	public static List<String> photoPaths = new ArrayList<String>();
	public static List<PhotoInfo> photos = new ArrayList<PhotoInfo>();

	private String index;
	private PhotoInfo photo;
	/**
	 * Photo count passed by the caller as the 'count' extra. It is used only for the title's
	 * denominator and the Next check, and may differ from photos.size() when the cache holds fewer
	 * entries.
	 */
	private int piccount;

	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoavatardetail_activity);
		if (photos.size() > 0) {
			photos.clear();
		}

		findViews();
		init();
		setListener();

	}

	private void findViews() {
		// Screen size is kept for getView, which gives every gallery item these dimensions so each
		// photo fills the screen.
		mScreenWidth = DeviceInfo.getInstance(this).getDeviceWidth();
		mScreenHeight = DeviceInfo.getInstance(this).getDeviceHeight();

		mTop = (RelativeLayout) this
				.findViewById(R.id.photoavatardetail_top);
		mBack = (FrameLayout) this
				.findViewById(R.id.photoavatardetail_back);
		mTitle = (TextView) this
				.findViewById(R.id.photoavatardetail_title);
		mTime = (TextView) this.findViewById(R.id.photoavatardetail_time);
		mBottom = (LinearLayout) this
				.findViewById(R.id.photoavatardetail_bottom);
		mPre = (Button) this.findViewById(R.id.photoavatardetail_pre);
		mNext = (Button) this.findViewById(R.id.photoavatardetail_next);
		mGallery = (PhotoGallery) this
				.findViewById(R.id.photoavatardetail_gallery);

	}

	private void setListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps one photo back, reselects the gallery, then lets changeContent refresh the
				// title and buttons; changeContent disables this button at position 0.
				mCurrentPosition -= 1;
				mGallery.setSelection(mCurrentPosition);
				changeContent();
			}
		});

		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentPosition += 1;
				mGallery.setSelection(mCurrentPosition);
				changeContent();
			}
		});

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Swipes land here with the new position. notifyDataSetChanged makes the gallery
				// rebind its item views, so getView starts a fresh bitmap task for each rebound
				// view.
				Log.e("app", position + "");
				mCurrentPosition = position;
				mGallery.setSelection(mCurrentPosition);
				adapter.notifyDataSetChanged();
				changeContent();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

	}

	private void init() {

		// The intent must carry a PhotoAibum under 'album'. Its id names the cache file that
		// initOffData reads, so photos is filled before the adapter is attached and the start
		// photo selected.
		album = (PhotoAibum) this.getIntent().getExtras().get("album");
		albumid = album.getId();

		initOffData();

		// Both extras default to 0 when absent; with count 0 the title would read '1/0' at the
		// first photo.
		mCurrentPosition = this.getIntent().getIntExtra("position", 0);
		piccount = this.getIntent().getIntExtra("count", 0);
		Log.e("app", "位置" + mCurrentPosition + "size" + mTotalCount);
		adapter = new PhotoGalleryAdapter();
		mGallery.setAdapter(adapter);
		mGallery.setSelection(mCurrentPosition);

		changeContent();
	}

	private void changeContent() {
		// Position is 0-based and the title 1-based: position 4 with piccount 12 shows '5/12'.
		mTitle.setText((mCurrentPosition + 1) + "/" + piccount);

		// Previous is disabled only on the first item. Next is disabled when the 1-based position
		// equals piccount or reaches the last photo the cache holds.
		if ((mCurrentPosition + 1) == 1) {
			mPre.setEnabled(false);
		} else {
			mPre.setEnabled(true);
		}

		// For example, with 10 cached photos and piccount 12, position 9 gives 10 >= 10, so Next
		// is disabled while the title still shows '10/12'.
		if ((mCurrentPosition + 1) == piccount || (mCurrentPosition + 1) >= photos.size()) {
			Log.e("app", "不能点了");
			mNext.setEnabled(false);
		} else {
			mNext.setEnabled(true);
		}
	}

	// 读本地相册缓存
	private void initOffData() {

		// Cache file name is the album id followed by 'ALBUMPIC'; a null read skips parsing and
		// leaves photos empty.
		albumdata = FileUtil.readFile(album.getId() + FILENAME_STRING,
				PhotoAvatarDetailActivity.this);

		isalbumpic = false;
		// Any exception inside this block, such as malformed JSON or a missing 'datas' array, is
		// swallowed, keeping whatever photos were added before it.
		try {

			if (albumdata != null) {
				JSONObject json = new JSONObject(albumdata);
				JSONArray datas = json.getJSONArray("datas");

				Log.e("app", "大小" + datas.length());
				// Each 'datas' entry becomes one PhotoInfo with its 'fid' as the image source and
				// its 'id'. Keys that HttpUtil.getReturnValue reports absent stay unset on that
				// entry, and 'index' only overwrites the index field.
				for (int i = 0; i < datas.length(); i++) {
					photo = new PhotoInfo();
					JSONObject object = datas.optJSONObject(i);

					if (HttpUtil.getReturnValue(object.toString(),
							new String[] { "index" }) != null) {
						index = object.getString("index");

					}

					if (HttpUtil.getReturnValue(object.toString(),
							new String[] { "fid" }) != null) {
						String fid = object.getString("fid");
						photo.setImg(fid);

					}

					if (HttpUtil.getReturnValue(object.toString(),
							new String[] { "id" }) != null) {
						String id = object.getString("id");
						photo.setId(id);

					}

					photos.add(photo);

				}
				adapter.notifyDataSetChanged();

				mTotalCount = photos.size();

			}
		} catch (Exception e) {

		}
	}

	/**
	 * Backed directly by the static photos list, so its count and items follow whatever that list
	 * holds when the gallery asks.
	 */
	private class PhotoGalleryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			Log.e("app", "daixoa" + photos.size());
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled view when one is given; a new view gets full-screen Gallery
			// layout params.
			PhotoImageView mPhotoImageView = null;
			if (convertView == null) {
				mPhotoImageView = new PhotoImageView(
						PhotoAvatarDetailActivity.this);
				mPhotoImageView.setLayoutParams(new Gallery.LayoutParams(
						mScreenWidth, mScreenHeight));
			} else {
				mPhotoImageView = (PhotoImageView) convertView;
			}

			String fid = photos.get(position).getImg();
			Log.e("app", "fid" + fid);
			// A new task is started on every bind, a reused view included, with the photo's fid as
			// the source to load into that view.
			CopyOfGetBitmapSrcTask copyOfGetBitmapSrcTask = new CopyOfGetBitmapSrcTask(
					mPhotoImageView,
					PhotoAvatarDetailActivity.this);
			copyOfGetBitmapSrcTask.execute(fid);

			return mPhotoImageView;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can track time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
