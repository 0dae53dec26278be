/*
 * A full-screen popup that shows seven per-day values from a JSON string and gives the first N day
 * images a new background, where N comes from "regdays". The constructor inflates the layout, runs
 * parse to fill the fields, writes the seven values into their text views and then calls setBack
 * with the parsed count. parse must run first, because it is the only place that sets regdays and
 * num1–num7. Tapping the qiandao_com container dismisses the popup.
 */
package com.example.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.utils.HttpUtil;
import com.velnonex.mengmengda.R;

import org.json.JSONException;
import org.json.JSONObject;

public class QianDaoWindow extends PopupWindow {
	private TextView downTextView;
	private ProgressBar downloadBar;
	private Button cancleButton;
	/**
	 * Holds the raw "regdays" string; it stays null when the key is absent, and the image count
	 * then falls back to 0.
	 */
	private String regdays;
	private String num1,num2,num3,num4,num5,num6,num7;
	private ImageView imageView1,imageView2,imageView3,imageView4,imageView5,imageView6,imageView7;
	public QianDaoWindow(Context context, String data) {
		DeviceInfo.getInstance(context).getDeviceWidth();
		DeviceInfo.getInstance(context).getDeviceHeight();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view=inflater.inflate(R.layout.windowqiandao,
				null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		setOutsideTouchable(false);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setOutsideTouchable(false);
		LinearLayout qiandaocom = (LinearLayout) view.findViewById(R.id.qiandao_com);
		qiandaocom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		TextView num1tv=(TextView) view.findViewById(R.id.num1);
		TextView num2tv=(TextView) view.findViewById(R.id.num2);
		TextView num3tv=(TextView) view.findViewById(R.id.num3);
		TextView num4tv=(TextView) view.findViewById(R.id.num4);
		TextView num5tv=(TextView) view.findViewById(R.id.num5);
		TextView num6tv=(TextView) view.findViewById(R.id.num6);
		TextView num7tv=(TextView) view.findViewById(R.id.num7);
		imageView1=(ImageView) view.findViewById(R.id.img1);
		imageView2=(ImageView) view.findViewById(R.id.img2);
		imageView3=(ImageView) view.findViewById(R.id.img3);
		imageView4=(ImageView) view.findViewById(R.id.img4);
		imageView5=(ImageView) view.findViewById(R.id.img5);
		imageView6=(ImageView) view.findViewById(R.id.img6);
		imageView7=(ImageView) view.findViewById(R.id.img7);
		// When parse returns false, the text views and images keep the values from the layout and
		// only the content view is set.
		if(parse(data)){
			num1tv.setText(num1);
			num2tv.setText(num2);
			num3tv.setText(num3);
			num4tv.setText(num4);
			num5tv.setText(num5);
			num6tv.setText(num6);
			num7tv.setText(num7);
			// num starts at 0, so with no regdays setBack changes no image.
			int num=0;
			if(regdays!=null){
				num=Integer.valueOf(regdays);
				Log.e("QianDaoWindow", "num"+num);
			}
			setBack(num);
		}
	
		this.setContentView(view);
	}
	
	/**
	 * Returns true only when the "everydays" object was read without a JSONException. Each key is
	 * read only after HttpUtil.getReturnValue gives a non-null value for it, so a missing day
	 * leaves its field null. For example, data holding "regdays" but no "everydays" sets regdays
	 * and returns false, and the constructor then fills nothing.
	 */
	private boolean parse(String data){
		boolean result=false;
		if(data!=null){
			
			try {
				JSONObject jsonObj=new JSONObject(data);
				if(HttpUtil.getReturnValue(data, new String[]{"regdays"})!=null){
					regdays=jsonObj.getString("regdays");
				}
				if(HttpUtil.getReturnValue(data, new String[]{"everydays"})!=null){
				   // Each day check passes everydaysObj.toString() to HttpUtil.getReturnValue, so
				   // the nested object is tested as its own JSON text, not as part of data.
				   JSONObject everydaysObj=jsonObj.getJSONObject("everydays");
				   if(HttpUtil.getReturnValue(everydaysObj.toString(), new String[]{"day1"})!=null){
				   num1=everydaysObj.getString("day1");
				   }
				   if(HttpUtil.getReturnValue(everydaysObj.toString(), new String[]{"day2"})!=null){
				   num2=everydaysObj.getString("day2");
				   }
				   if(HttpUtil.getReturnValue(everydaysObj.toString(), new String[]{"day3"})!=null){
				   num3=everydaysObj.getString("day3");
				   }
				   if(HttpUtil.getReturnValue(everydaysObj.toString(), new String[]{"day4"})!=null){
				   num4=everydaysObj.getString("day4");
				   }
				   if(HttpUtil.getReturnValue(everydaysObj.toString(), new String[]{"day5"})!=null){
				   num5=everydaysObj.getString("day5");
				   }
				   if(HttpUtil.getReturnValue(everydaysObj.toString(), new String[]{"day6"})!=null){
				   num6=everydaysObj.getString("day6");
				   }
				   if(HttpUtil.getReturnValue(everydaysObj.toString(), new String[]{"day7"})!=null){
				   num7=everydaysObj.getString("day7");
				   }
				   // Set only after all seven day lookups, so an exception partway through leaves
				   // result false even if some fields were already assigned.
				   result=true;
				}
			} catch (JSONException e) {
			}
		}
		return result;
	}
	
	/**
	 * Gives the first num image views the xingbi_big background; num 3, for example, marks img1 to
	 * img3. Any value outside 1–7, such as 0, 9 or a negative count, changes nothing.
	 */
	private void setBack(int num){
		switch (num) {
		case 1:
			imageView1.setBackgroundResource(R.drawable.xingbi_big);
			break;
		case 2:
			imageView1.setBackgroundResource(R.drawable.xingbi_big);
			imageView2.setBackgroundResource(R.drawable.xingbi_big);
			break;
		case 3:
			imageView1.setBackgroundResource(R.drawable.xingbi_big);
			imageView2.setBackgroundResource(R.drawable.xingbi_big);
			imageView3.setBackgroundResource(R.drawable.xingbi_big);
			break;
		case 4:
			imageView1.setBackgroundResource(R.drawable.xingbi_big);
			imageView2.setBackgroundResource(R.drawable.xingbi_big);
			imageView3.setBackgroundResource(R.drawable.xingbi_big);
			imageView4.setBackgroundResource(R.drawable.xingbi_big);
			break;
		case 5:
			imageView1.setBackgroundResource(R.drawable.xingbi_big);
			imageView2.setBackgroundResource(R.drawable.xingbi_big);
			imageView3.setBackgroundResource(R.drawable.xingbi_big);
			imageView4.setBackgroundResource(R.drawable.xingbi_big);
			imageView5.setBackgroundResource(R.drawable.xingbi_big);
			break;
		case 6:
			imageView1.setBackgroundResource(R.drawable.xingbi_big);
			imageView2.setBackgroundResource(R.drawable.xingbi_big);
			imageView3.setBackgroundResource(R.drawable.xingbi_big);
			imageView4.setBackgroundResource(R.drawable.xingbi_big);
			imageView5.setBackgroundResource(R.drawable.xingbi_big);
			imageView6.setBackgroundResource(R.drawable.xingbi_big);
			break;
		case 7:
			imageView1.setBackgroundResource(R.drawable.xingbi_big);
			imageView2.setBackgroundResource(R.drawable.xingbi_big);
			imageView3.setBackgroundResource(R.drawable.xingbi_big);
			imageView4.setBackgroundResource(R.drawable.xingbi_big);
			imageView5.setBackgroundResource(R.drawable.xingbi_big);
			imageView6.setBackgroundResource(R.drawable.xingbi_big);
			imageView7.setBackgroundResource(R.drawable.xingbi_big);
			break;
		default:
			break;
		}
	}
}
