/*
 * Lists Xiaoxi messages. Each row shows the message text and the first 16 characters of its time
 * string. A new row is inflated on every getView call, and the count and items read the list
 * passed to the constructor.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnemex.newstarway.entity.Xiaoxi;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XiaoxiAdapter extends BaseAdapter{
    
    private Context context;
    private List<Xiaoxi> xiaoxis = new ArrayList<Xiaoxi>();
    
    ExecutorService pool;
    
   public XiaoxiAdapter(Context context ,List<Xiaoxi> xiaoxis){
       this.context = context;
       // The caller's list is stored by reference, so later changes to it appear after
       // notifyDataSetChanged.
       this.xiaoxis = xiaoxis;
   }
	@Override
	public int getCount() {
		return xiaoxis.size();
	}

	@Override
	public Object getItem(int position) {
		return xiaoxis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (pool == null) {
			pool = Executors.newSingleThreadExecutor();
		}
		
		View view = LayoutInflater.from(context).inflate(R.layout.xiaoxilistitem, null);
		TextView xiaoxi_content = (TextView) view.findViewById(R.id.xiaoxi_content);
		xiaoxi_content.setText(xiaoxis.get(position).getText());
		TextView xiaoxi_time = (TextView) view.findViewById(R.id.xiaoxi_time);
		// Only characters 0 to 15 of the time are kept. A shorter string makes substring throw
		// StringIndexOutOfBoundsException.
		xiaoxi_time.setText(xiaoxis.get(position).getTime().substring(0,16));
		return view;
	}

}
