/*
 * Binds a list of image path strings to rows, one row per path; each row's ImageView is filled
 * asynchronously by a GetBitmapTask given that path. The list is kept by reference, so a caller
 * that changes it must call notifyDataSetChanged for the rows to follow.
 */
package com.velnonex.photoaibum;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alnemex.newstarway.utils.GetBitmapTask;
import com.velnonex.mengmengda.R;

import java.util.List;

/*
 * 拍图发布时图片的显示适配器
 */
public class FaBuImgAdapter extends BaseAdapter {

	public static final String TAG = "FaBuImgAdapter";
	private Context context;
	/**
	 * Must be non-null, since getCount and getItem read it directly.
	 */
	private List<String> photosPath;
	public FaBuImgAdapter(Context context,List<String> photosPath) {
		this.context = context;
		this.photosPath = photosPath;
	}

	@Override
	public int getCount() {
		return photosPath.size();
	}

	@Override
	public Object getItem(int position) {
		return photosPath.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row id is simply its position in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each call starts a fresh
		// GetBitmapTask for that path.
		View view = LayoutInflater.from(context).inflate(R.layout.fabuimgitem, null);
		ImageView iv = (ImageView) view.findViewById(R.id.fabuimgitem_iv);
		Log.e(TAG, photosPath.get(position)+"-----this is the fid");
		new GetBitmapTask(iv).execute(photosPath.get(position));
		return view;
	}
	

}
