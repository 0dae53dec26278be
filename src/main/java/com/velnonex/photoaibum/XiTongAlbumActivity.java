/*
 * Lets the user pick a phone album before choosing photos. onCreate reads the server album from
 * the "album" extra, groups every image in the media store by folder through getPhotoAlbum, and
 * shows the groups in a grid through AlbumAdapter. A tap opens XiTongPhotoActivity with the chosen
 * phone album and the server album, then finishes this screen. The aibums list is built once on
 * the main thread, and the adapter reads it by position.
 */
package com.velnonex.photoaibum;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnonex.mengmengda.R;
import com.velnonex.photoaibum.adapter.PhotoAdappter;
import com.velnonex.photoaibum.entities.PhotoAibum;
import com.velnonex.photoaibum.entities.PhotoItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机中的相册列表，选一个相册后到XiTongPhotoActivity里选照片加到服务器相册
 */
public class XiTongAlbumActivity extends Activity {

	private PhotoAibum album;// 要添加照片的服务器相册
	private List<PhotoAibum> aibums = new ArrayList<PhotoAibum>();// 手机中的相册

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum);
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws.
		album = (PhotoAibum) getIntent().getExtras().get("album");

		FrameLayout back = (FrameLayout) findViewById(R.id.photoalbum_back_layout);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		aibums = getPhotoAlbum();
		GridView gv = (GridView) findViewById(R.id.album_gridview);
		gv.setAdapter(new AlbumAdapter());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(XiTongAlbumActivity.this, XiTongPhotoActivity.class);
				// aibum is the phone album with its photo list, and album is the server album
				// passed through. Because this screen finishes here, Back from the photo screen
				// does not return to this list.
				intent.putExtra("aibum", aibums.get(position));
				intent.putExtra("album", album);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 从媒体库读出全部图片，按所在文件夹分成相册，新的在前
	 */
	private List<PhotoAibum> getPhotoAlbum() {
		// LinkedHashMap keeps buckets in the order they are first met. Since rows are sorted
		// newest first, albums are ordered by their newest photo.
		Map<String, PhotoAibum> map = new LinkedHashMap<String, PhotoAibum>();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Columns are read by position, so the order must match projection: id, path,
				// bucket id, bucket name.
				int id = cursor.getInt(0);
				String path = cursor.getString(1);
				String bucketId = cursor.getString(2);
				PhotoAibum aibum = map.get(bucketId);
				// The first row of a bucket creates its album and names it; later rows only add
				// photos, so each photo list is also newest first.
				if (aibum == null) {
					aibum = new PhotoAibum();
					aibum.setName(cursor.getString(3));
					map.put(bucketId, aibum);
				}
				aibum.getBitList().add(new PhotoItem(id, path));
			}
			cursor.close();
		}
		// With no cursor or no images the list is empty and the grid shows nothing.
		return new ArrayList<PhotoAibum>(map.values());
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return aibums.size();
		}

		@Override
		public Object getItem(int position) {
			return aibums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(XiTongAlbumActivity.this).inflate(
						R.layout.photoalbum_item, null);
			}
			PhotoAibum aibum = aibums.get(position);
			ImageView iv = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
			TextView name = (TextView) convertView.findViewById(R.id.photoalbum_item_name);
			// Shows the name with the photo count, for example "Camera(12)". The cover lookup
			// below never hits an empty list, because getPhotoAlbum creates an album only when
			// adding a photo to it.
			name.setText(aibum.getName() + "(" + aibum.getCount() + ")");
			// 封面为相册中最新的一张
			iv.setImageBitmap(PhotoAdappter.loadThumbnail(XiTongAlbumActivity.this,
					aibum.getBitList().get(0).getPath()));
			return convertView;
		}
	}
}
