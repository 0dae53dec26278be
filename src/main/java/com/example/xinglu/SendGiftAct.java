/*
 * Shows a pull-to-refresh grid of goods of the type passed in the launching Intent ("gift", "bean"
 * or "card1"), lets the user pick one and set a quantity in a bottom panel, then sends a purchase
 * request. Background threads build JSON requests with HttpUtil and pass the raw response to the
 * main-thread handler as message 1, BUY_GIFT_INFO or SEND_GIFT_INFO. The handler reads the "c"
 * code and "m" text from that response, then rebuilds the list or shows a prompt. The chosen goods
 * id travels through the "giftselect" preferences file, written by onItemClick and read by the
 * confirm button, while the gift field holds the same entry for the item-purchase thread.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.GiftListAdapter;
import com.example.testgridview.PullToRefreshBase;
import com.example.testgridview.PullToRefreshGridView;
import com.example.util.CustomDialog;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.Gift;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.DateUtil;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.GetBitmapTask;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the grid's item listener, so tapping a cell goes through onItemClick below.
 */
public class SendGiftAct extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * Name of the file FileUtil writes the raw list response into after each successful load in
	 * handler case 1.
	 */
	public static final String FILENAME_STRING = "buydaojuact";
	private GridView mGridView;
	private ImageView add,minus,bottomimg;
	private EditText edt;
	private Button sure,cancel;
	private LinearLayout buylayout;
	private TextView recname,giftname;
	private TextView title;
	private User user;
	private PullToRefreshGridView daojuxl;
	private GiftListAdapter daojuadapter;

	/**
	 * Entry last tapped in the grid; it stays null until onItemClick runs, and GetBuyDaoJuThread
	 * reads its id.
	 */
	private Gift gift;
	/**
	 * This same list object is handed to GiftListAdapter, so the handler's clear and add calls
	 * show up after notifyDataSetChanged without building a new adapter.
	 */
	private List<Gift> gifts = new ArrayList<Gift>();
	private String idString;
	private String uidString;
	/**
	 * Overwritten with the "index" of every parsed entry, so after a load it holds the last
	 * entry's value; the list threads send their own index instead.
	 */
	private String index = "0";
	private String lastRefrashTime = "";
	private String type;
	private FrameLayout backLayout;
	/**
	 * Message codes for purchase replies; the list reply uses the literal 1, which must stay
	 * distinct from these.
	 */
	public static final int BUY_GIFT_INFO = 101;
	public static final int SEND_GIFT_INFO = 102;
	public static final int USER_INFO = 103;
	public static final String TAG_STRING = "BuyDaoJuAct";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftlistact);
		// Read here because the "card1" check just below needs it; it is read again further down
		// from the same extras.
		goodsType = getIntent().getStringExtra("type");
		// The field initializer sets imm to null, so the cancel button depends on this assignment
		// having run first.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		backLayout = (FrameLayout)findViewById(R.id.giftlist_backlayout);
		bottomimg = (ImageView)findViewById(R.id.sendgift_bottom_img);
		add = (ImageView)findViewById(R.id.sendgift_bottom_add);
		minus = (ImageView)findViewById(R.id.sendgift_bottom_minus);
		sure = (Button)findViewById(R.id.sendgift_bottom_buy_sure);
		cancel = (Button)findViewById(R.id.sendgift_bottom_buy_cancel);
		giftname = (TextView)findViewById(R.id.sendgift_bottom_name);
		edt = (EditText) findViewById(R.id.sendgift_bottom_edt);
		recname = (TextView) findViewById(R.id.sendgift_bottom_recname);
		buylayout = (LinearLayout) findViewById(R.id.sendgift_buy_layout);
		// "card1" purchases go through GetBuyDaoJuThread, which sends no recipient, so the
		// recipient name and its label are hidden.
		if(goodsType.equals("card1"))
		{
			TextView songgei = (TextView) findViewById(R.id.giftlist_songgei);
			recname.setVisibility(View.GONE);
			songgei.setVisibility(View.GONE);
		}
		edt.setSelection(edt.getText().length());
		backLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		sure.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The id stored by onItemClick; the empty default applies when no cell has been
				// tapped since the file was last written.
				SharedPreferences sp = getSharedPreferences("giftselect", MODE_PRIVATE);
				String pid = sp.getString("giftid", "");
				String num = edt.getText().toString();
				// "gift" buys and sends to the User extra's uid and is answered as SEND_GIFT_INFO;
				// "card1" and "bean" only buy and are answered as BUY_GIFT_INFO; any other type
				// makes the button do nothing.
				if(goodsType.equals("gift"))
				{
					Log.e("yan", "2");
					// A request goes out only when both the stored id and the quantity text pass
					// these checks; otherwise a toast asks for a quantity.
					if(pid!="" && !num.equals(""))
					{
						
						new GetBuyInfoThread( gift, num, pid).start();
					}
					else{
						Toast.makeText(SendGiftAct.this, "请输入数量", Toast.LENGTH_SHORT).show();
					}
				}
				else if(goodsType.equals("card1") || goodsType.equals("bean"))
				{
					Log.e("yan", "1");
					if(pid!="" && !num.equals(""))
					{
						new GetBuyDaoJuThread(gift,num).start();
					}
					else{
						Toast.makeText(SendGiftAct.this, "请输入数量", Toast.LENGTH_SHORT).show();
					}
				}

				
			}
			
		});
		cancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Hides only the panel and the keyboard; the stored id and the quantity text stay
				// as they are for the next tap.
				buylayout.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
			}
		});
		add.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// An empty field counts as 0, so the first tap shows "1"; "4" becomes "5".
				Integer num =0;
				if(edt.getText().toString().equals(""))
				{
					num = 0;
				}
				else {
					num = Integer.parseInt(edt.getText().toString());
				}
				num = num +1;
					edt.setText(""+num);
					edt.setSelection(edt.getText().length());
			}
		});
		minus.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Integer num=0;
				if(edt.getText().toString().equals(""))
				{
					num = 0;
				}
				else {
					num = Integer.parseInt(edt.getText().toString());
				}
				// The quantity never drops below 1 by this button: "3" becomes "2" and "1" stays
				// "1", though an empty field is written back as "0".
				if(num>1)
				{
					num = num -1;
				}
				edt.setText(""+num);
				edt.setSelection(edt.getText().length());
			}
		});
		title = (TextView) findViewById(R.id.giftlist_title);
		daojuxl = (PullToRefreshGridView) findViewById(R.id.daoju_list);
		mGridView = daojuxl.getRefreshableView();
		// The "user" extra must be present, since its uid, id and name are all read below without
		// a null check.
		user = (User) getIntent().getExtras().get("user");
		goodsType = getIntent().getExtras().getString("type");
		Log.e("yan", goodsType);
		if (goodsType.equals("bean") || goodsType.equals("card1"))
		{
			title.setText("道具列表");
			
		}
        else if(goodsType.equals("gift"))
        {
        	title.setText("赠送礼物");
        	
        }
		uidString = user.getUid();
		idString = user.getId();
		// finish() only schedules the close; the rest of onCreate still runs with a null uid.
		if (uidString == null)
		{
			this.finish();
		}
		//获取服务器的礼物列表
		new GoodsListThread("0").start();
		// Pulling down reloads from index "0" and replaces the whole list; pulling up only ends
		// the refresh, as no further pages are requested.
		daojuxl.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				new GoodsListThread("0").start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
			{
				Toast.makeText(SendGiftAct.this, "没有更多!", Toast.LENGTH_SHORT).show();
				daojuxl.onRefreshComplete();
			}
		});
		// The thread started above posts its reply to the main looper, and that reply is handled
		// only after onCreate returns, so the adapter already exists when case 1 uses it.
		daojuadapter = new GiftListAdapter(this, gifts);
		mGridView.setAdapter(daojuadapter);
		daojuxl.setOnItemClickListener(this);
		recname.setText(user.getName());
	}

	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Every reply stops the refresh indicator, including the first load that no pull
			// started.
			daojuxl.onRefreshComplete();
			switch (msg.what)
			{
			//获取礼物列表
				case 1:
					if (msg.obj != null)
					{
						String cgift = "", mgift = "" ;
						JSONArray jsonarray;
						String giftList = msg.obj.toString();
						try
						{
							JSONObject object = new JSONObject(giftList);
							if (HttpUtil.getReturnValue(object.toString(), new String[]{"c"}) != null)
								cgift = object.getString("c");
							if (HttpUtil.getReturnValue(object.toString(), new String[]{"m"}) != null)
								mgift = object.getString("m");
							// On "c" = "1" the list is cleared, the raw response is cached, and
							// entries are rebuilt from "datas"; "1002" is ignored silently, and
							// any other code shows "m", which is empty when absent.
							if (cgift.equals("1"))
							{
								if (gifts.size() > 0)
								{
									gifts.clear();
								}
								
								FileUtil.saveFile(giftList, FILENAME_STRING, SendGiftAct.this);
								if (HttpUtil.getReturnValue(object.toString(), new String[]{"datas"}) != null)
								{
									jsonarray = object.getJSONArray("datas");
									for (int i = 0; i < jsonarray.length(); i++)
									{
										// The same variable is reused for each entry, and only the
										// fields that HttpUtil.getReturnValue reports as present
										// are copied, so absent ones stay at Gift's defaults.
										object = jsonarray.optJSONObject(i);
										Gift gift = new Gift();
										if (HttpUtil.getReturnValue(object.toString(), new String[]{"index"}) != null)
											index = object.getString("index");
										if (HttpUtil.getReturnValue(object.toString(), new String[]{"title"}) != null)
										{
											String title = object.getString("title");
											gift.setTitle(title);
										}
										if (HttpUtil.getReturnValue(object.toString(), new String[]{"price"}) != null)
										{
											String price = object.getString("price");
											gift.setPrice(price);
										}
										if (HttpUtil.getReturnValue(object.toString(), new String[]{"value"}) != null)
										{
											String value = object.getString("value");
											gift.setValue(value);
										}
										if (HttpUtil.getReturnValue(object.toString(), new String[]{"header"}) != null)
										{
											String header = object.getString("header");
											gift.setHeader(header);
										}
										if (HttpUtil.getReturnValue(object.toString(), new String[]{"appid"}) != null)
										{
											String appid = object.getString("appid");
											gift.setAppid(appid);
										}
										if (HttpUtil.getReturnValue(object.toString(), new String[]{"id"}) != null)
										{
											String id = object.getString("id");
											gift.setId(id);
										}
										gifts.add(gift);
									}
									daojuadapter.notifyDataSetChanged();
								}
							}
							else if (cgift.equals("1002"))
							{
								
							}
							else
							{
								Toast.makeText(SendGiftAct.this, mgift, Toast.LENGTH_SHORT).show();
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					break;
				// Item-purchase reply: "1" shows a success toast, and "6001" offers a dialog that
				// opens HuoquJinbiActivity; any other code produces no feedback.
				case BUY_GIFT_INFO:
					if(msg.obj!=null)
					{
						String cString="";
						String m;
						String giftdata=msg.obj.toString();
						try
						{
							JSONObject object=new JSONObject(giftdata);
							if (HttpUtil.getReturnValue(object.toString(), new String[]{"c"}) != null)
								cString = object.getString("c");
							if (HttpUtil.getReturnValue(object.toString(), new String[]{"m"}) != null)
								 m = object.getString("m");
							if (cString.equals("1"))
							{
								Toast.makeText(SendGiftAct.this, "购买成功", Toast.LENGTH_SHORT).show();
							}
							else if (cString.equals("6001"))
							{
								CustomDialog.Builder builder = new CustomDialog.Builder(SendGiftAct.this);   
								builder.setTitle("提示").setMessage("星币不足，是否去购买？").setPositiveButton("确定", new DialogInterface.OnClickListener()   
			            		{   
									
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										  Intent intent = new Intent();  
								            intent.setClass(SendGiftAct.this, HuoquJinbiActivity.class);  
								            startActivity(intent);  
								            dialog.dismiss();	
									}
			                    })   
			                .setNegativeButton("取消", new DialogInterface.OnClickListener()   
			                    {   
			                        public void onClick(DialogInterface dialog, int which)   
			                        {   
				                                dialog.dismiss();
			                        }   
			                    });   
			                builder.create().show();  
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					break;
				// Buy-and-send reply: "1" writes "boolean" = "1" into the "gift" preferences and
				// closes the screen; "6001" shows the same top-up dialog, and other codes show the
				// server's "m".
				case SEND_GIFT_INFO:
					if(msg.obj!=null)
					{
						String cString="",m="";
						String giftdata=msg.obj.toString();
						try
						{
							JSONObject object=new JSONObject(giftdata);
							if (HttpUtil.getReturnValue(object.toString(), new String[]{"c"}) != null)
								cString = object.getString("c");
							if (HttpUtil.getReturnValue(object.toString(), new String[]{"m"}) != null)
								 m = object.getString("m");
							if (cString.equals("1"))
							{
								
								SharedPreferences sp = getSharedPreferences("gift",MODE_PRIVATE);
								SharedPreferences.Editor editor=sp.edit();
								editor.putString("boolean", "1");
								editor.commit();
								finish();
							}
							else if (cString.equals("6001"))
							{
								CustomDialog.Builder builder = new CustomDialog.Builder(SendGiftAct.this);   
								builder.setTitle("提示").setMessage("星币不足，是否去购买？").setPositiveButton("确定", new DialogInterface.OnClickListener()   
			            		{   
									
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										  Intent intent = new Intent();  
								            intent.setClass(SendGiftAct.this, HuoquJinbiActivity.class);  
								            startActivity(intent);
								            dialog.dismiss();
										
									}
			                    })   
			                .setNegativeButton("取消", new DialogInterface.OnClickListener()   
			                    {   
			                        public void onClick(DialogInterface dialog, int which)   
			                        {   
			                        	dialog.dismiss();
			                        }   
			                    });   
			                builder.create().show();
							}
							else 
							{
								Toast.makeText(SendGiftAct.this, m, Toast.LENGTH_SHORT).show();
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				// SEND_GIFT_INFO has no break of its own and runs into this default, which only
				// breaks.
				default:
					break;
			}
		}

	};
	/**
	 * A single worker thread, so the header images requested in onItemClick load one at a time in
	 * tap order.
	 */
	ExecutorService pool = Executors.newSingleThreadExecutor();// 线程池
	InputMethodManager imm = null;
	/**
	 * Starts as "" until onCreate fills it in from the Intent extras.
	 */
	private String goodsType="";
	
	/**
	 * Stamps lastRefrashTime with DateUtil's current date string.
	 */
	private void updateTime()
	{
		lastRefrashTime = DateUtil.getDate();
	}

	/**
	 * Requests one page of up to 50 goods with order "1" and dtype "a". The type is sent as a
	 * one-element array holding goodsType, and the reply is posted as message 1. If building the
	 * JSON fails, no message is sent, so a pull-down refresh indicator is never stopped.
	 */
	class GoodsListThread extends Thread
	{
		/**
		 * This field shadows the activity's index; only the value given to the constructor, always
		 * "0" here, is sent.
		 */
		String index;
		public GoodsListThread(String index)
		{
			this.index = index; 
		}
		@Override
		public void run()
		{
			JSONObject object = new JSONObject();
			try
			{
				object.put("k", MyMsg.getInstance().getKey());
				object.put("u", MyMsg.getInstance().getId());
				object.put("index", index);
				object.put("order", "1");
				object.put("count", "50");
				object.put("dtype", "a");
				JSONArray jsonArray=new JSONArray();
				jsonArray.put(goodsType);
				object.put("type", jsonArray);
				String result = HttpUtil.execute("https://data.service.example/xl/v2_goods_list", object.toString(), null, 0, 0);
				handler.sendMessage(handler.obtainMessage(1, result));
				Log.e("yan", "礼物列表"+result);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Saves the tapped entry's id for the confirm button, opens the panel with quantity "1",
		// starts loading the header image into the panel, and keeps the entry in the gift field.
		SharedPreferences sp = getSharedPreferences("giftselect",MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("giftid", gifts.get(position).getId());
		editor.commit();
		buylayout.setVisibility(View.VISIBLE);
		edt.setText("1");
		GetBitmapTask task=new GetBitmapTask(bottomimg);
		task.executeOnExecutor(pool, new String[]{gifts.get(position).getHeader()});
		giftname.setText(gifts.get(position).getTitle());
		gift=gifts.get(position);
		// Exactly one entry ends with select "1" and all others with "0"; position 2 of 5 gives
		// 0,0,1,0,0.
		for(int i=0;i<gifts.size();i++)
		{
			if(i==position)
			{
				gifts.get(i).setSelect("1");
			}
			else {
				gifts.get(i).setSelect("0");
			}
		}
		daojuadapter.issec="1";
		daojuadapter.notifyDataSetChanged();
	}
	
	/**
	 * Sends the id read from preferences as pid and the User extra's uid as rid, and posts the
	 * reply as SEND_GIFT_INFO.
	 */
	class GetBuyInfoThread extends Thread
	{
		private Gift gift;
		private String count,pid;
		public GetBuyInfoThread( Gift gift, String count,String pid)
		{
			this.gift=gift;
			this.count=count;
			this.pid=pid;
		}
		@Override
		public void run()
		{
			// Thread's own run does nothing here because no Runnable was supplied.
			super.run();
			JSONObject object=new JSONObject();
			try
			{
				object.put("u", MyMsg.getInstance().getId());
				object.put("k", MyMsg.getInstance().getKey());
				object.put("pid", pid);
				object.put("rid", uidString);
				object.put("count", count);
				
				String result=HttpUtil.execute("https://data.service.example/xl/v2_buyandsend_gift02", object.toString(), null, 0, 0);
				handler.sendMessage(handler.obtainMessage(SEND_GIFT_INFO, result));
				Log.e("yan", "send"+result);
				
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Buys for the user only, with no recipient; pid comes from gift.getId(), the same id
	 * onItemClick stored. The reply is posted as BUY_GIFT_INFO.
	 */
	class GetBuyDaoJuThread extends Thread
	{
		private Gift gift;
		private String count;
		public GetBuyDaoJuThread(Gift gift,String count)
		{
			this.gift=gift;
			this.count=count;
		}
		@Override
		public void run()
		{
			super.run();
			JSONObject object=new JSONObject();
			try
			{
				object.put("u", MyMsg.getInstance().getId());
				object.put("k", MyMsg.getInstance().getKey());
				object.put("pid", gift.getId());
				object.put("count", count);
				String result=HttpUtil.execute("https://data.service.example/xl/v2_buy_props", object.toString(), null, 0, 0);
				handler.sendMessage(handler.obtainMessage(BUY_GIFT_INFO, result));
				Log.e("yan", "购买道具"+result);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Reports the screen's resume to the analytics agent; it pairs with the onPause call below, so
	 * each should be kept or removed together.
	 */
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
