/*
 * Shows search results, one row per user with avatar, name and sex. Rows are cached by position in
 * the views map and handed back on later calls. All avatar loads share one single-thread executor,
 * so they run one at a time.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.GetHBitmapTask;
import com.velnonex.mengmengda.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 搜索明星适配器
 */
public class SearchAdapter extends BaseAdapter {

	/**
	 * 存放明星
	 */
	private List<User> stars;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 用于记录每个ITEM的视图
	 */
	private Map<Integer, View>views=new HashMap<Integer,View>();
	/**
	 * 加载头像的线程，整个列表共用一个
	 */
	private ExecutorService pool=Executors.newSingleThreadExecutor();
	
	public SearchAdapter(List<User> stars,Context context){
		this.stars=stars;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return stars.size();
	}

	@Override
	public Object getItem(int position) {
		return stars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Rows are keyed by position instead of recycled through convertView, so each position
		// keeps its own row, but the avatar load is still queued again on every call.
		if (views.get(position)==null) {
			view=LayoutInflater.from(context).inflate(R.layout.searchitem, null);
			views.put(position, view);
		}else {
			view=views.get(position);
		}
		ImageView iv=(ImageView) view.findViewById(R.id.searchitem_header);
		// Users without a header value skip the load and keep whatever image the row already
		// shows.
		if (stars.get(position).getHeader()!=null) {
			GetHBitmapTask task=new GetHBitmapTask(iv);
			task.executeOnExecutor(pool, stars.get(position).getHeader());
		}
		
		TextView name=(TextView) view.findViewById(R.id.searchitem_name);
		TextView sex=(TextView) view.findViewById(R.id.searchitem_sex);
		name.setText("名字："+stars.get(position).getName());
		sex.setText("性别："+getSexText(stars.get(position).getSex()));
		
		return view;
	}

	/**
	 * Only "0" maps to the female label; every other value maps to the male label, and a null sex
	 * throws on equals.
	 */
	private String getSexText(String sex) {
		String text="男";
		if (sex.equals("0")) {
			text="女";
		}
		return text;
	}

}
