/*
 * Shows gifts as list rows, each with a square picture cell, a title, a price and a selected mark.
 * getView builds or recycles a row and keeps its child views, the picture source it shows and the
 * running picture load in a Holder stored as the row's tag, so a recycled row can keep or cancel
 * that load. All picture loads go through one single-thread executor owned by the adapter, so they
 * run one at a time in the order rows ask for them. The gift list passed in is kept as given, so
 * changes to it show once the list view refreshes.
 */
package com.example.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.entity.Gift;
import com.alnemex.newstarway.utils.GetBitmapTask;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GiftListAdapter extends BaseAdapter{
	private Context context;
	private List<Gift> gifts=new ArrayList<Gift>();
	public GiftListAdapter(Context context,List<Gift> gifts){
		this.context=context;
		this.gifts=gifts;
	}
	public String issec="0";
	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if(convertView==null){
			holder=new Holder();
			// Inflating with a null parent means the layout root's own size attributes are not
			// applied, so the cell size is set by code below.
			convertView=LayoutInflater.from(context).inflate(R.layout.giftlistitem2, null);
			holder.liwu=(RelativeLayout) convertView.findViewById(R.id.gift_first);
			holder.iv1=(ImageView) convertView.findViewById(R.id.gift_first_iv1);
			holder.price=(TextView) convertView.findViewById(R.id.giftlistitem_price);
			holder.tv1=(TextView) convertView.findViewById(R.id.gift_first_tv1);
			holder.isselect=(ImageView) convertView.findViewById(R.id.isselect_img);
			holder.biankuang=(TextView) convertView.findViewById(R.id.gift_first_biankuang);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		
		// Converts 30 dp of horizontal margin into pixels for this screen's density, for example
		// 90 px at a density of 3.
		int padding=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				30, context.getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// Three square cells share the width left after the margin, for example (1080 - 90) /
			// 3 = 330 px on each side.
			params.width=(DeviceInfo.getInstance(context).getDeviceWidth()-padding)/3;
			params.height=(DeviceInfo.getInstance(context).getDeviceWidth()-padding)/3;
			holder.liwu.setLayoutParams(params);
		// A row that shows (or loads) another gift's picture drops it and loads this gift's, if it
		// has a header; a row already showing this gift's picture keeps it.
		String header=gifts.get(position).getHeader();
		if(header==null||!header.equals(holder.header)){
			if(holder.task!=null){
				// cancel(false) does not interrupt a load already running; it only marks the task
				// as cancelled.
				holder.task.cancel(false);
			}
			// Clearing the picture keeps the previous gift's image from showing in this row while
			// the new one loads.
			holder.iv1.setImageDrawable(null);
			holder.header=header;
			holder.task=null;
			if(header!=null){
				holder.task=new GetBitmapTask(holder.iv1);
				holder.task.executeOnExecutor(pool,header);
			}
		}
		
		holder.tv1.setText(gifts.get(position).getTitle());
		holder.price.setText(gifts.get(position).getPrice()+"");
		
		// Only the exact string "1" counts as selected; null or any other value draws no border
		// and hides the mark.
		if("1".equals(gifts.get(position).getSelect())){
			holder.biankuang.setBackgroundResource(R.drawable.bgd_relatly_line);
			holder.isselect.setVisibility(View.VISIBLE);
		}else{
			holder.biankuang.setBackgroundResource(0);
			holder.isselect.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Row state kept across recycling; header and task let getView tell whether the shown picture
	 * already belongs to the current gift.
	 */
	class Holder{
		private RelativeLayout liwu;
		private ImageView iv1;
		private TextView price;
		private TextView tv1;
		private ImageView selected;
		private ImageView isselect;
		private TextView biankuang;
		private String header;
		private GetBitmapTask task;
	}
	/**
	 * Shared by every row, so a slow download delays all later picture loads.
	 */
	ExecutorService pool=Executors.newSingleThreadExecutor();
}
