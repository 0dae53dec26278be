/*
 * Lists gift records in either send or receive mode, chosen by the type string given at
 * construction. Each getView call inflates a new row and fills the day and month from fixed
 * positions in the time string. It then fills the name, count and value fields according to the
 * mode and queues the gift image load on a single shared thread.
 */
package com.example.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnemex.newstarway.entity.Gift;
import com.alnemex.newstarway.utils.GetBitmapTask;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendRecGiftListAdapter extends BaseAdapter{
	
	private TextView tv1,tv2,tv3;
	private ImageView iv1,iv2,iv3;
	
	private Context context;
	
	private List<Gift> gifts=new ArrayList<Gift>();
	
	private Gift gift;
	
	ExecutorService pool=Executors.newSingleThreadExecutor();
	
	
	private String type;
	
	public SendRecGiftListAdapter(Context context,List<Gift> gifts,String type) {
		this.context=context;
		this.gifts=gifts;
		this.type=type;
	}

	@Override
	public int getCount() {
		Log.e("yan", gifts.size()+"");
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
		View v=LayoutInflater.from(context).inflate(R.layout.sendrecitem, null);
				
		TextView timeone=(TextView) v.findViewById(R.id.sendrectime_one);
		TextView timetwo=(TextView) v.findViewById(R.id.sendrectime_two);
		TextView giftfrom=(TextView) v.findViewById(R.id.sendrec_gift_from);
		TextView giftnum=(TextView) v.findViewById(R.id.sendrec_gift_num);
		TextView giftmeili=(TextView) v.findViewById(R.id.sendrec_gift_meili);
		ImageView giftimg=(ImageView) v.findViewById(R.id.sendrec_gift_img);
		TextView giftprice=(TextView) v.findViewById(R.id.sendrec_gift_price);
		TextView giftfromorto=(TextView) v.findViewById(R.id.gift_fromorto);
		TextView threeone=(TextView) v.findViewById(R.id.three_one);
		TextView threethree=(TextView) v.findViewById(R.id.three_three);
		TextView songchude=(TextView) v.findViewById(R.id.songchude);
		TextView gonghuafei=(TextView) v.findViewById(R.id.gonghuafei);
		TextView sendxingbi=(TextView) v.findViewById(R.id.send_xingbi);
		
			
		// Characters 8-9 are taken as the day and 5-6 as the month, which fits a time string
		// starting in year-month-day form with a four-digit year.
		String day=gifts.get(position).getTime().substring(8,10);
		String month=gifts.get(position).getTime().substring(5,7);
		
		timeone.setText(day);
		timetwo.setText(month+"月");
	
		
		String fromname=gifts.get(position).getSuname();
		String toname=gifts.get(position).getRecuname();
		// "send" shows the recipient name and caifu value and hides songchude; "receive" shows the
		// sender name and meili value, hides the cost labels and relabels the summary; any other
		// type leaves these views as inflated.
		if ("send".equals(type)) {
			
			songchude.setVisibility(View.GONE);

			giftfromorto.setText("送给( ");
			giftfrom.setText(toname);
			giftmeili.setText(gifts.get(position).getCaifu());
			giftprice.setText(gifts.get(position).getTotalprice());
			// Send mode pads the count with spaces on both sides, while receive mode sets it
			// unpadded.
			giftnum.setText(" "+gifts.get(position).getCount()+" ");
				
		}else if ("receive".equals(type)){

			gonghuafei.setVisibility(View.GONE);
			sendxingbi.setVisibility(View.GONE);
			
			giftfromorto.setText("收到来自( ");
			threeone.setText("共收获  ");
			threethree.setText("  魅力值");
			giftfrom.setText(fromname);
			giftmeili.setText(gifts.get(position).getMeili());
			giftnum.setText(gifts.get(position).getCount());
	
		}
		
		// The image load runs for every row in either mode and waits behind earlier loads on the
		// single shared thread.
		GetBitmapTask task=new GetBitmapTask(giftimg);
		task.executeOnExecutor(pool, gifts.get(position).getHeader());
		
		
		
		return v;
		
	}

}
