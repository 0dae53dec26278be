/*
 * Fills a grid of square image cells whose addresses come from items. The row count is parsed from
 * the count string and is not checked against the length of items. Each getView call inflates a
 * fresh cell and sizes its image to a third of the device width minus 90dp. It then starts a
 * GetHBitmapTask on one single-thread executor, so the images in this adapter load one after
 * another.
 */
package com.example.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.GetHBitmapTask;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TestTwoAdapter extends BaseAdapter{
	 private Context context ; 
	 private String []items;
	 
	 private User user;
	ExecutorService pool = Executors.newSingleThreadExecutor();
	//用用户信息实体类存放用户信息
	private List<User> users = new ArrayList<User>();
	private String count;
	
	public static Map<Integer, View> views = new HashMap<Integer, View>();
	
   public TestTwoAdapter(Context context ,String []items,String count){  
       this.context = context ; 
       this.items = items;
       this.count = count;
   }

   
  
	@Override
	public int getCount() {
			// count must be a decimal integer no larger than items.length; a non-numeric string
			// makes parseInt throw NumberFormatException.
			return Integer.parseInt(count);
	}
	



	@Override
	public Object getItem(int position) {
		
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}


	@Override
	public View getView( int position, View convertView,
			ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.imgitem, null);
		
		// 90dp is converted to pixels for the current density; at density 2 that is 180px, so a
		// 1080px-wide device gives cells of (1080-180)/3 = 300px.
		int margin= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, context.getResources().getDisplayMetrics());
		
		//进行图标显示布局的处理
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutparams.width = (DeviceInfo.getInstance(context).getDeviceWidth()-margin)/3;
		layoutparams.height = (DeviceInfo.getInstance(context).getDeviceWidth()-margin)/3;
		
		ImageView img = (ImageView) view.findViewById(R.id.item_img);
		
		img.setLayoutParams(layoutparams);
		
		GetHBitmapTask task1 = new GetHBitmapTask(img);
		
		// The substring drops the first and last characters of the entry, for example "xaby"
		// becomes "ab", so each entry needs at least two characters.
		task1.executeOnExecutor(pool, new String[]{items[position].substring(1, items[position].length()-1)});
	
		return view;
	}
	

}
