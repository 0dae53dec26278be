/*
 * Shows one image cell per string in a JSONArray, each cell handing its string to GetHBitmapTask
 * on a single worker thread; a null array gives no cells.
 */
package com.example.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alnemex.newstarway.utils.GetHBitmapTask;
import com.velnonex.mengmengda.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class ShuoShuoGridAdapter extends BaseAdapter {
	private JSONArray dynamicPhotos2;
	private Context context;
	/**
	 * iv and p_id are overwritten on every getView, so they only hold the latest cell's values.
	 */
	private ImageView iv;
	private String p_id;
	int width=0;
	ExecutorService pool = Executors.newSingleThreadExecutor();
	
	public ShuoShuoGridAdapter(Context context,JSONArray dynamicPhotos){
		this.context=context;
		this.dynamicPhotos2=dynamicPhotos;
	}
	@Override
	public int getCount() {
		// One cell per photo of the post.
		return dynamicPhotos2==null?0:dynamicPhotos2.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is ignored, so a cell scrolled back
		// into view loads its image again.
		View view=LayoutInflater.from(context).inflate(R.layout.myxiangceitem, null);
		iv=(ImageView)view.findViewById(R.id.hougong_item);
		if(dynamicPhotos2!=null){
			// Each cell loads its own photo on the single-thread pool.
			p_id=dynamicPhotos2.optString(position);
			Log.e("jiang", p_id);
			GetHBitmapTask task=new GetHBitmapTask(iv);
			task.executeOnExecutor(pool, p_id);
		}
		
		return view;
	}

}
