/*
 * Shows a pull-to-refresh grid of buyable props fetched as JSON, falling back to a cached copy of
 * the last good response when there is no network. A background Runnable posts the raw reply to
 * the Handler as message 1, which parses each entry into a Gift and appends it to the shared gifts
 * list behind the adapter. Tapping an item stores its id in the daojuselect preferences, marks it
 * selected and opens a bottom buy panel with a quantity field. Confirming starts
 * GetBuyDaoJuThread, whose reply comes back as message 4. onCreateView must run before
 * onActivityCreated, because the latter finds every view through v.
 */
package com.example.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.example.testgridview.PullToRefreshBase.OnRefreshListener2;
import com.example.testgridview.PullToRefreshGridView;
import com.example.util.CustomDialog;
import com.example.xinglu.HuoquJinbiActivity;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.Gift;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.GetBitmapTask;
import com.alnemex.newstarway.utils.HttpUtil;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商店道具列表
 */
public class ShopGiftFragment extends Fragment implements OnItemClickListener {

	public static final int RQF_PAY = 100;
	private static final int RQF_LOGIN = 101;
	/**
	 * Message code handled by the Handler: a reply with c equal to "1" writes a flag into the gift
	 * preferences, and any code other than "1" or "1002" is shown as a toast.
	 */
	public static final int SEND_GIFT_INFO = 102;
	public static final int XINGBI_PAY = 103;
	/**
	 * Cache file for the list response: it is written on every reply whose c is "1", and init
	 * reads it back when offline.
	 */
	private String filename = "shoplistact.txt";
	/**
	 * Overwritten with the index of each parsed entry, so after a parse it holds the last entry's
	 * value; the list request always sends "0" regardless.
	 */
	private String index = "0";//索引
	private String count = "10";
	/**
	 * Backs GiftListAdapter. It is changed by init and by the message 1 path, each of which calls
	 * notifyDataSetChanged afterwards so the grid matches the list.
	 */
	private List<Gift> gifts = new ArrayList<Gift>();
	private GiftListAdapter sl;
	/**
	 * The item tapped most recently in onItemClick; the buy thread reads its id, so it stays null
	 * until an item has been tapped.
	 */
	private Gift gift;
	/**
	 * True only after a pull-down, so message 1 clears the list before appending. On the first
	 * load it stays false, because init has already cleared the list.
	 */
	private boolean isRefresh = false;
	/**
	 * Single-threaded executor handed to GetBitmapTask, so image loads started by successive taps
	 * run one after another.
	 */
	ExecutorService pool = Executors.newSingleThreadExecutor();

	/**
	 * Root view kept from onCreateView; every findViewById in onActivityCreated goes through it.
	 */
	private View v;
	private String uidString;
	private String idString;

	private PullToRefreshGridView xl;
	private GridView mGridView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		sl = new GiftListAdapter(getActivity(), gifts);
		xl = (PullToRefreshGridView) v.findViewById(R.id.daoju_list);
		mGridView = xl.getRefreshableView();
		xl.setOnItemClickListener(this);
		
		bottomimg = (ImageView) v.findViewById(R.id.sendgift_bottom_img);
		add = (ImageView) v.findViewById(R.id.sendgift_bottom_add);
		minus = (ImageView) v.findViewById(R.id.sendgift_bottom_minus);
		sure = (Button) v.findViewById(R.id.sendgift_bottom_buy_sure);
		cancel = (Button) v.findViewById(R.id.sendgift_bottom_buy_cancel);
		giftname = (TextView) v.findViewById(R.id.sendgift_bottom_name);
		edt = (EditText) v.findViewById(R.id.sendgift_bottom_edt);
		recname = (TextView) v.findViewById(R.id.sendgift_bottom_recname);
		buylayout = (LinearLayout) v.findViewById(R.id.sendgift_buy_layout);

		
		TextView songgei = (TextView) v.findViewById(R.id.giftlist_songgei);
		songgei.setVisibility(View.GONE);

		// Puts the cursor after any existing text in the quantity field.
		edt.setSelection(edt.getText().length());

		// 下拉刷新，上拉只结束刷新状态
		xl.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				isRefresh = true;
				new Thread(runnable).start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				isRefresh = false;
				xl.onRefreshComplete();
			}
		});

		// 设置适配器
		sl = new GiftListAdapter(getActivity(), gifts);
		mGridView.setAdapter(sl);
		
		// Runs after the adapter is attached, so both the network path and the cached-file path
		// fill a grid that is already on screen.
		init();
		
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A request is sent only once onItemClick has stored a non-empty gift id. The
				// quantity is passed on as raw text.
				SharedPreferences sp = getActivity().getSharedPreferences("daojuselect", Context.MODE_PRIVATE);
				String pid = sp.getString("giftid", "");
				String count = edt.getText().toString();
				if(!"".equals(pid)){
					new GetBuyDaoJuThread(gift, count, pid).start();
				}
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the buy panel and closes the keyboard tied to the quantity field.
				buylayout.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
			}
		});
		
		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edt.setSelection(edt.getText().length());
				// Empty text counts as 0, so pressing + on an empty field gives "1", and "3"
				// becomes "4".
				Integer num = "".equals(edt.getText().toString()) ? 0 : Integer.parseInt(edt.getText().toString());
				num++;
				edt.setText("" + num);
			}
		});
		
		minus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edt.setSelection(edt.getText().length());
				Integer num = "".equals(edt.getText().toString()) ? 0 : Integer.parseInt(edt.getText().toString());
				// Decrements only above 1, so this button stops at 1. Empty text becomes 0 and is
				// written back as "0".
				if(num > 1)
					num--;
				edt.setText("" + num);
			}
		});

	}
	
	private ImageView add;
	private ImageView minus;
	private Button sure;
	private Button cancel;
	private EditText edt;
	private ImageView bottomimg;
	private TextView giftname;
	private TextView recname;
	private LinearLayout buylayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated without a parent; the fragment framework attaches the returned view.
		v = inflater.inflate(R.layout.giftlistact, null);
		
		FrameLayout fr = (FrameLayout) v.findViewById(R.id.shop_gift_toplayout);
		fr.setVisibility(View.GONE);
		
		return v;
	}

	/**
	 * When online, clears the list and starts the fetch thread, and the reply is handled later by
	 * message 1. When offline, rebuilds the list from the cached file with the same field-by-field
	 * parsing, and only if the stored c is "1".
	 */
	private void init() {
		if (FileUtil.isNetworkConnected(getActivity())) {
			gifts.clear();
			new Thread(runnable).start();
		} else {
			if (gifts.size() > 0) {
				gifts.clear();
			}
			String msgData = "";
			String m = "";
			String c = "";
			if (FileUtil.readFile(filename, getActivity()) != null) {
				msgData = FileUtil.readFile(filename, getActivity());
				JSONObject mJsonObject;
				try {
					mJsonObject = new JSONObject(msgData);
					if (HttpUtil.getReturnValue(mJsonObject.toString(),
							new String[] { "c" }) != null) {
						c = mJsonObject.getString("c");
					}

					if (HttpUtil.getReturnValue(mJsonObject.toString(),
							new String[] { "m" }) != null) {
						m = mJsonObject.getString("m");
					}

					// A cached reply whose c is not "1" is ignored, which leaves the grid empty.
					if (c.equals("1")) {
						FileUtil.saveFile(msgData, filename, getActivity());
						if (HttpUtil.getReturnValue(mJsonObject.toString(),
								new String[] { "datas" }) != null) {
							// 对需要的数据进行解析
							JSONArray mJsonArray = mJsonObject
									.getJSONArray("datas");
							for (int i = 0; i < mJsonArray.length(); i++) {
								JSONObject goodsObject = mJsonArray.optJSONObject(i);
								Gift gift = new Gift();
								// Each field is copied only when getReturnValue reports the key,
								// so a missing key leaves that Gift field unset instead of
								// throwing.
								if (HttpUtil.getReturnValue(goodsObject.toString(),
										new String[] { "index" }) != null) {
									index = goodsObject.getString("index");
								}
								if (HttpUtil.getReturnValue(goodsObject.toString(),
										new String[] { "title" }) != null) {
									String title = goodsObject.getString("title");
									gift.setTitle(title);
								}
								if (HttpUtil.getReturnValue(goodsObject.toString(),
										new String[] { "price" }) != null) {
									String price = goodsObject.getString("price");
									gift.setPrice(price);
								}
								if (HttpUtil.getReturnValue(goodsObject.toString(),
										new String[] { "value" }) != null) {
									String value = goodsObject.getString("value");
									gift.setValue(value);
								}
								if (HttpUtil.getReturnValue(goodsObject.toString(),
										new String[] { "meili" }) != null) {
									String meili = goodsObject.getString("meili");
									gift.setMeili(meili);
								}
								if (HttpUtil.getReturnValue(goodsObject.toString(),
										new String[] { "header" }) != null) {
									String header = goodsObject.getString("header");
									gift.setHeader(header);
								}
								if (HttpUtil.getReturnValue(goodsObject.toString(),
										new String[] { "appid" }) != null) {
									String appid = goodsObject.getString("appid");
									gift.setAppid(appid);
								}
								if (HttpUtil.getReturnValue(goodsObject.toString(),
										new String[] { "id" }) != null) {
									String id = goodsObject.getString("id");
									gift.setId(id);
								}
								gifts.add(gift);
							}
							sl.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the request from the user id and key held by MyMsg and always asks for the first page
	 * (index "0", count "10") of the two types in the type array. The raw reply goes to the
	 * handler as message 1, and the handler treats a null reply as a network error.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			JSONObject mJsonObject = new JSONObject();
			try {
				mJsonObject.put("u", MyMsg.getInstance().getId());
				mJsonObject.put("k", MyMsg.getInstance().getKey());
				mJsonObject.put("index", "0");
				mJsonObject.put("order", "1");
				mJsonObject.put("count", "10");
				mJsonObject.put("dtype", "a");
				JSONArray mJsonArray = new JSONArray();
				mJsonArray.put("bean");
				mJsonArray.put("card1");
				mJsonObject.put("type", mJsonArray);
				String giftdata = HttpUtil
						.execute("https://data.starshop.example/xl/v2_goods_list",
								mJsonObject.toString(), null, 0, 0);
				handler.sendMessage(handler.obtainMessage(1, giftdata));
				Log.e("yan", "道具列表" + giftdata);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment has detached; every branch needs the activity
			// as a Context, so the handler returns early when there is none.
			if (getActivity() == null) {
				return;
			}
			String m = "";
			String c = "";
			switch (msg.what) {

			case 1:
				// Ends the spinner before parsing, so it stops even when the reply is null or is
				// not valid JSON.
				xl.onRefreshComplete();
				if (msg.obj != null) {
					String giftdata = msg.obj.toString();
					Log.e("yan", "gift list :" + giftdata);
					try {
						JSONObject mJsonObject = new JSONObject(giftdata);
						if (HttpUtil.getReturnValue(mJsonObject.toString(),
								new String[] { "c" }) != null) {
							c = mJsonObject.getString("c");
						}

						if (HttpUtil.getReturnValue(mJsonObject.toString(),
								new String[] { "m" }) != null) {
							m = mJsonObject.getString("m");
						}

						// For c "1" the reply is cached and parsed, for "1002" nothing is shown,
						// and any other code shows the server's m text as a toast.
						if (c.equals("1")) {
							FileUtil.saveFile(giftdata, filename, getActivity());
							// Without this clear a pull-down would append a second copy of every
							// entry, because the fetch always returns the same first page.
							if (isRefresh) {
								if (gifts != null) {
									gifts.clear();
								}
							}
							if (HttpUtil.getReturnValue(mJsonObject.toString(),
									new String[] { "datas" }) != null) {
								// 对需要的数据进行解析
								JSONArray mJsonArray = mJsonObject
										.getJSONArray("datas");
								for (int i = 0; i < mJsonArray.length(); i++) {
									JSONObject goodsObject = mJsonArray.optJSONObject(i);
									Gift gift = new Gift();
									if (HttpUtil.getReturnValue(goodsObject.toString(),
											new String[] { "index" }) != null) {
										index = goodsObject.getString("index");
									}
									if (HttpUtil.getReturnValue(goodsObject.toString(),
											new String[] { "title" }) != null) {
										String title = goodsObject.getString("title");
										gift.setTitle(title);
									}
									if (HttpUtil.getReturnValue(goodsObject.toString(),
											new String[] { "price" }) != null) {
										String price = goodsObject.getString("price");
										gift.setPrice(price);
									}
									if (HttpUtil.getReturnValue(goodsObject.toString(),
											new String[] { "value" }) != null) {
										String value = goodsObject.getString("value");
										gift.setValue(value);
									}
									if (HttpUtil.getReturnValue(goodsObject.toString(),
											new String[] { "meili" }) != null) {
										String meili = goodsObject.getString("meili");
										gift.setMeili(meili);
									}
									if (HttpUtil.getReturnValue(goodsObject.toString(),
											new String[] { "header" }) != null) {
										String header = goodsObject
												.getString("header");
										gift.setHeader(header);
									}
									if (HttpUtil.getReturnValue(goodsObject.toString(),
											new String[] { "appid" }) != null) {
										String appid = goodsObject.getString("appid");
										gift.setAppid(appid);
									}
									if (HttpUtil.getReturnValue(goodsObject.toString(),
											new String[] { "id" }) != null) {
										String id = goodsObject.getString("id");
										gift.setId(id);
									}
									gifts.add(gift);
								}
								sl.notifyDataSetChanged();
							}
						} else if (c.equals("1002")) {// 1002 不提示
							
						} else {
							Toast.makeText(getActivity(), m, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();
				}
				break;
			// Reply to a purchase: "1" shows a success toast, "6001" opens a dialog, and any other
			// code is ignored.
			case 4:
				if (msg.obj != null) {
					String giftdata = msg.obj.toString();
					try {
						JSONObject mJsonObject = new JSONObject(giftdata);
						if (HttpUtil.getReturnValue(mJsonObject.toString(),
								new String[] { "c" }) != null) {
							c = mJsonObject.getString("c");
						}

						if (HttpUtil.getReturnValue(mJsonObject.toString(),
								new String[] { "m" }) != null) {
							m = mJsonObject.getString("m");
						}
						
						if(c.equals("1")){
							// A duration of 0 is the value of Toast.LENGTH_SHORT.
							Toast.makeText(getActivity(), "购买成功", 0).show();
						}else if(c.equals("6001")){
							//星币不足 跳转到购买星币的地方进行购买
							CustomDialog.Builder builder = new CustomDialog.Builder(
									getActivity());
							builder.setTitle("提示")
									.setMessage("星币不足，是否去购买？")
									.setPositiveButton(
											"确定",
											new android.content.DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													// The positive button opens HuoquJinbiActivity; both
													// buttons dismiss the dialog.
													Intent intent = new Intent();
													intent.setClass(
															getActivity(),
															HuoquJinbiActivity.class);
													startActivity(intent);
													dialog.dismiss();
												}
											})
									.setNegativeButton(
											"取消",
											new android.content.DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.dismiss();
												}
											});
							builder.create().show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case SEND_GIFT_INFO:
				if (msg.obj != null) {
					String sendgiftdata = msg.obj.toString();
					try {
						JSONObject mJsonObject = new JSONObject(sendgiftdata);
						if (HttpUtil.getReturnValue(mJsonObject.toString(),
								new String[] { "c" }) != null) {
							c = mJsonObject.getString("c");
						}

						if (HttpUtil.getReturnValue(mJsonObject.toString(),
								new String[] { "m" }) != null) {
							m = mJsonObject.getString("m");
						}
						// On success it stores "1" under the key "boolean" in the gift
						// preferences; commit writes it synchronously.
						if (c.equals("1")) {
							SharedPreferences sp = getActivity()
									.getSharedPreferences("gift",
											Context.MODE_PRIVATE);
							Editor editor = sp.edit();
							editor.putString("boolean", "1");
							editor.commit();
						} else if (c.equals("1002")) {// 1002 不提示
							
						} else {
							Toast.makeText(getActivity(), m, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * One-shot purchase request. It sends the user id and key, the id of the gift passed in and
	 * the typed count, then hands the raw reply to the handler as message 4.
	 */
	class GetBuyDaoJuThread extends Thread{
		private Gift gift;
		private String count;
		private String pid;
		
		public GetBuyDaoJuThread(Gift gift, String count, String pid){
			this.gift = gift;
			this.count = count;
			this.pid = pid;
		}
		
		@Override
		public void run() {
			super.run();
			JSONObject mJsonObject = new JSONObject();
			try {
				mJsonObject.put("u", MyMsg.getInstance().getId());
				mJsonObject.put("k", MyMsg.getInstance().getKey());
				mJsonObject.put("pid", gift.getId());
				mJsonObject.put("count", count);
				String giftdata = HttpUtil.execute("https://data.starshop.example/xl/v2_buy_props", mJsonObject.toString(), null, 0, 0);
				handler.sendMessage(handler.obtainMessage(4, giftdata));
				Log.e("yan", "购买道具" + giftdata);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Set in onActivityCreated; the cancel button uses it to close the keyboard.
	 */
	InputMethodManager imm = null;

	/**
	 * Persists the tapped gift's id for the buy button, resets the quantity to "1", loads the
	 * gift's header image into the panel and shows its title. It then marks exactly this gift "1"
	 * and all others "0" before redrawing the grid.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e("yan", "click the ");
		SharedPreferences sp = getActivity().getSharedPreferences("daojuselect", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString("giftid", gifts.get(position).getId());
		ed.commit();

		buylayout.setVisibility(View.VISIBLE);
		edt.setText("1");
		GetBitmapTask bm = new GetBitmapTask(bottomimg);
		// Runs on pool rather than the calling thread, so the UI thread is not blocked while the
		// image loads.
		bm.executeOnExecutor(pool, gifts.get(position).getHeader());
		giftname.setText(gifts.get(position).getTitle());
		
		gift = gifts.get(position);
		for(int i = 0; i < gifts.size(); i++){
			if(i == position){
				gifts.get(i).setSelect("1");
			}else{
				gifts.get(i).setSelect("0");
			}
		}
		sl.issec = "1";
		sl.notifyDataSetChanged();
		
	}
}
