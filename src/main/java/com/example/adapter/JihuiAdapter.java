/*
 * Shows one screen-wide picture per row and keeps each built row in a map keyed by position,
 * instead of reusing the recycled view the list offers. Each getView call first trims that map to
 * a window around the requested position. It then returns the cached row, or inflates a new one
 * and starts its picture load on a lazily created single-thread executor. notifyDataSetChanged
 * empties the map, so later calls rebuild rows from the current list.
 */
package com.example.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.entity.JiHuiEntity;
import com.alnemex.newstarway.utils.GetBitmapTask;
import com.velnonex.mengmengda.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JihuiAdapter extends BaseAdapter{
	private Context context;
	private List<JiHuiEntity> jihuis;
	private static final String TAG="JihuiAdapter";
	public JihuiAdapter(Context context,List<JiHuiEntity> jihuis){
		this.context=context;
		this.jihuis=jihuis;
	}
	@Override
	public int getCount() {
		return jihuis.size();
	}

	@Override
	public Object getItem(int position) {
		return jihuis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(pool==null) {
			pool = Executors.newSingleThreadExecutor();
		}
		// Keeps only rows from position-10 to position+9. For example, at position 25 with 60
		// items, keys 0..14 and 35..59 are dropped and 15..34 stay.
		for(int i=0;i<position-10;i++){
			views.remove(i);
		}      
		for(int i=position+10;i<jihuis.size();i++){
			views.remove(i);
		}
		View view;
		
		if(views.get(position)==null){
			view=LayoutInflater.from(context).inflate(R.layout.jihuiitem, null);
			ImageView iv=(ImageView) view.findViewById(R.id.jihuiitem_iv);
			// The width leaves 30 px of margin and the height keeps a 150:320 ratio to the screen
			// width, for example 1050 x 506 on a 1080 px screen. The multiplication comes before
			// the division so less precision is lost.
			iv.setLayoutParams(new FrameLayout.LayoutParams(DeviceInfo.getInstance(context).getDeviceWidth()-30,
					DeviceInfo.getInstance(context).getDeviceWidth()*150/320));
			
			if(jihuis.get(position).getPhoto()!=null){
				GetBitmapTask task=new GetBitmapTask(iv);
				task.executeOnExecutor(pool, jihuis.get(position).getPhoto());
			}
			// The row is cached before its picture arrives; the running task later fills the image
			// view inside this same cached row.
			views.put(position, view);
		}else{
			view=views.get(position);
		}
		return view;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Without this, rows cached for old data would be returned for the same positions after
		// the list changes.
		views.clear();
	}
	/**
	 * This adapter's own cache of rows, keyed by position.
	 */
	public Map<Integer,View> views=new HashMap<Integer,View>();
	ExecutorService pool;
	Handler handler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
		}
	};
}
