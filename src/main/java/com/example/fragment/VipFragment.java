/*
 * Builds a VIP purchase screen. Tapping one of two tier rows stores the tier ("1" or "2") in
 * viptype and opens the purchase panel, and a month picker fills the count field with 1, 3, 6 or
 * 12. The confirm button starts a MyRunnable thread that posts the tier and the month text. That
 * thread hands the raw response to handler h as message 1, which runs on the thread that built the
 * fragment. The handler reads code c and message m, then shows a success toast, a dialog offering
 * the coin screen for "6001", or the server message otherwise. viptype is the only state shared
 * between the tier listeners and the confirm button.
 */
package com.example.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.CustomDialog;
import com.example.xinglu.HuoquJinbiActivity;
import com.example.xinglu.VipXiangQingActivity;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.utils.HttpUtil;
import com.velnonex.mengmengda.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipFragment extends Fragment {

	private View v;
	private LinearLayout chooselayout;//选择
	/**
	 * Set to "1" by the putongvip row and to "2" by the zhizunvip row. It stays null until one of
	 * them is tapped, and a null value passed to JSONObject.put leaves the vip key out of the
	 * request.
	 */
	private String viptype;//包月类型
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_vip, null);
		final LinearLayout putongvip = (LinearLayout) v.findViewById(R.id.putongvip);
		final LinearLayout zhizunvip = (LinearLayout) v.findViewById(R.id.zhizunvip);
		final EditText vipedt = (EditText) v.findViewById(R.id.vip_num_edt);

		final  LinearLayout buyviplayout = (LinearLayout) v.findViewById(R.id.vip_buy_layout);
		final ImageView chooseyuefen = (ImageView) v.findViewById(R.id.choose_yuefen_img);
		final LinearLayout  yuefenlayout = (LinearLayout) v.findViewById(R.id.vip_buy_yuefen);
		final TextView one = (TextView) v.findViewById(R.id.yuefen_one);
		final TextView three = (TextView) v.findViewById(R.id.yuefen_three);
		final TextView six = (TextView) v.findViewById(R.id.yuefen_six);
		final TextView tweleve = (TextView) v.findViewById(R.id.yuefen_tweleve);
		Button sure =(Button) v.findViewById(R.id.vip_buy_sure);
		Button cancel = (Button) v.findViewById(R.id.vip_buy_cancel);
		//购买界面图片
		final ImageView vipone = (ImageView) v.findViewById(R.id.vipone_img);
		final ImageView viptwo = (ImageView) v.findViewById(R.id.viptwo_img);
		final TextView zhizunviptv = (TextView) v.findViewById(R.id.zhizun_vip_tv);
		final TextView putongviptv= (TextView) v.findViewById(R.id.putong_vip_tv);
		final ImageView  oneselect = (ImageView) v.findViewById(R.id.vipone_isselect_img);
		final ImageView twoselect = (ImageView) v.findViewById(R.id.viptwo_isselect_img);
		// Hides the month picker and sends whatever text the count field holds, unchecked,
		// together with the current viptype. An empty field sends an empty month.
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				yuefenlayout.setVisibility(View.GONE);
				String num = vipedt.getText().toString();
				new MyRunnable(viptype, num).start();
			}
		});
		//取消
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				yuefenlayout.setVisibility(View.GONE);
				buyviplayout.setVisibility(View.GONE);
			}
		});
		// Each month option writes a fixed count and closes the picker. For example, tapping three
		// puts "3" in the field, so the next confirm sends month "3".
		one.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				yuefenlayout.setVisibility(View.GONE);
				vipedt.setText("1");
			}
		});
		three.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				yuefenlayout.setVisibility(View.GONE);
				vipedt.setText("3");
			}
		});
		six.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				yuefenlayout.setVisibility(View.GONE);
				vipedt.setText("6");
			}
		});
		tweleve.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				yuefenlayout.setVisibility(View.GONE);
				vipedt.setText("12");
			}
		});
		//选择月份
		chooseyuefen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				yuefenlayout.setVisibility(View.VISIBLE);
			}
		});
		// The field starts out unable to take focus. The touch listener turns focus on and returns
		// false, so the EditText still handles that same touch in the normal way.
		vipedt.setFocusable(false);
		vipedt.setFocusableInTouchMode(false);
		vipedt.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				vipedt.setFocusable(true);
				vipedt.setFocusableInTouchMode(true);
				return false;
			}
		});
		TextView tv = (TextView) v.findViewById(R.id.vip_xiangqign_tv);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), VipXiangQingActivity.class);
				startActivity(intent);
			}
		});
		//普通VIP
		putongvip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oneselect.setVisibility(View.VISIBLE);
				twoselect.setVisibility(View.GONE);
				zhizunvip.setBackgroundResource(R.color.white);
				putongvip.setBackgroundResource(R.drawable.bgd_relatly_line);
				viptype="1";
				buyviplayout.setVisibility(View.VISIBLE);
				putongviptv.setVisibility(View.VISIBLE);
				vipone.setVisibility(View.VISIBLE);
				zhizunviptv.setVisibility(View.GONE);
				viptwo.setVisibility(View.GONE);
			}
		});
		//至尊VIP
		zhizunvip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oneselect.setVisibility(View.GONE);
				twoselect.setVisibility(View.VISIBLE);
				putongvip.setBackgroundResource(R.color.white);
				zhizunvip.setBackgroundResource(R.drawable.bgd_relatly_line);
				viptype="2";
				buyviplayout.setVisibility(View.VISIBLE);
				zhizunviptv.setVisibility(View.VISIBLE);
				viptwo.setVisibility(View.VISIBLE);
				putongviptv.setVisibility(View.GONE);
				vipone.setVisibility(View.GONE);
			}
		});
		return v;
	}
	
	//购买结果handler
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Once the fragment is detached, getActivity() is null and no toast or dialog can
				// be shown, so the result is dropped.
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case 1:
				{
					String c = null;
					String m = null;
					// A null result from the request is reported to the user as a network error.
					if (msg.obj!=null) {
						String data = msg.obj.toString();
						try {
							JSONObject obj_data = new JSONObject(data);
							// Each key is checked through HttpUtil.getReturnValue before
							// getString, so a missing key leaves c or m null instead of throwing.
							if (HttpUtil.getReturnValue(obj_data.toString(),new String[]{"c"})!=null) {
								c = obj_data.getString("c");
							}
							if (HttpUtil.getReturnValue(obj_data.toString(),new String[]{"m"})!=null) {
								m = obj_data.getString("m");
							}
							if (null!=c && c.equals("1")) {
								Toast.makeText(getActivity(), "购买成功", Toast.LENGTH_SHORT).show();
							if (HttpUtil.getReturnValue(obj_data.toString(), new String[]{"d"})!=null) {
								JSONArray array = obj_data.getJSONArray("d");
									for (int i = 0; i < array.length(); i++) {
										JSONObject object2 = array.optJSONObject(i);
									}
								}
							}else if (c.equals("1002")) {
							}else if (c.equals("6001")) {
								CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
								builder.setTitle("提示").setMessage("星币不足，是否去购买？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int id) {
										Intent intent = new Intent();
										intent.setClass(getActivity(), HuoquJinbiActivity.class);
										startActivity(intent);
										dialog.dismiss();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
								CustomDialog alert = builder.create();
								alert.show();
							}else {
								if (m!=null) {
									Toast.makeText(getActivity(), m, Toast.LENGTH_SHORT).show();
									
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();
					}
				}
				}
			};
		};
		
		/**
		 * A Thread subclass. Each confirm tap creates and starts a new one, so every tap sends its
		 * own purchase request.
		 */
		class MyRunnable extends Thread{
			private String type;
			private String count;

			public MyRunnable(String type,String count) {
				this.type = type;
				this.count = count;
			}
			@Override
			public void run() {
				JSONObject obj = new JSONObject();
				try {
					// The key and id come from the MyMsg singleton at send time, not when the
					// thread is built.
					obj.put("k", MyMsg.getInstance().getKey());
					obj.put("u", MyMsg.getInstance().getId());
					obj.put("vip", type);
					obj.put("month", count);
					final String result = HttpUtil.execute("https://data.example/xl/v2_user_purchase_vip",obj.toString(),null,0,0);
					// what = 1 matches the handler's only case. result may be null, and the
					// handler treats that as a network error.
					h.sendMessage(h.obtainMessage(1, result));
					Log.e("applog", "vip"+result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}
		
}
