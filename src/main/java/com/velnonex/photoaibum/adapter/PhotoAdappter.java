/*
 * Grid adapter for phone photos, backed by whichever list getList picks, so getCount, getItem and
 * getView all read the same source. Each cell reuses a ViewHolder kept as the view's tag, loads
 * the photo at thumbnail size through loadThumbnail, and shows the select mark only for items
 * whose isSelect is true. The flag is read on every bind, so after it changes the caller must
 * notify the adapter.
 */
package com.velnonex.photoaibum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnonex.mengmengda.R;
import com.velnonex.photoaibum.entities.PhotoAibum;
import com.velnonex.photoaibum.entities.PhotoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机照片的显示适配器。传入list时显示list中的照片（已选择的照片），
 * list为null时显示相册aibum中的全部照片，选中的照片带选中标记。
 */
public class PhotoAdappter extends BaseAdapter {

	private Context context;
	private PhotoAibum aibum;
	/**
	 * When set, this list replaces the album's photos as the adapter's source.
	 */
	private ArrayList<PhotoItem> gl_arr;

	public PhotoAdappter(Context context, PhotoAibum aibum, ArrayList<PhotoItem> gl_arr) {
		this.context = context;
		this.aibum = aibum;
		this.gl_arr = gl_arr;
	}

	/**
	 * gl_arr wins whenever it is non-null, even if it is empty. Only a null gl_arr falls back to
	 * the album, which must then be non-null.
	 */
	private List<PhotoItem> getList() {
		if (gl_arr != null) {
			return gl_arr;
		}
		return aibum.getBitList();
	}

	@Override
	public int getCount() {
		return getList().size();
	}

	@Override
	public PhotoItem getItem(int position) {
		return getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photoalbum_gridview_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.photo_img_view);
			holder.select = (ImageView) convertView.findViewById(R.id.photo_select);
			// The mark image is set once per inflated cell; only its visibility changes on rebind.
			holder.select.setImageResource(R.drawable.isselect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoItem item = getItem(position);
		holder.iv.setImageBitmap(loadThumbnail(context, item.getPath()));
		holder.select.setVisibility(item.isSelect() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * 按缩略图大小（约100dp）缩小读取图片，读取失败返回null（手机相册列表的封面也用它）
	 */
	public static Bitmap loadThumbnail(Context context, String path) {
		// The target is 100dp in pixels, so density 2 gives 200. A 1600x1200 photo doubles the
		// sample while both halved sides stay at or above 200, stopping at 4 and decoding about
		// 400x300.
		int size = (int) (100 * context.getResources().getDisplayMetrics().density);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Unlike ShowBigPic, both sides must stay large enough, so the smaller side sets the
		// limit.
		while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		// Fresh options clear inJustDecodeBounds so this decode returns pixels. If the file cannot
		// be read, outWidth stays negative, the loop never runs, and decodeFile returns null.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	static class ViewHolder {
		ImageView iv;
		ImageView select;
	}
}
