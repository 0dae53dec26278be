/*
 * Lists purchasable items and shows the user's current balance. onCreate binds an adapter to the
 * shared gifts list. When online it fetches the item list on a background thread; otherwise it
 * rebuilds the list from the JSON cached in a local file. Both network runnables post the raw
 * response string to handler, which parses it on the main thread. Message GET_XINGBI rebuilds the
 * list and refreshes the cache, and message 3 fills the balance text. onResume requests the
 * balance again each time the screen returns while online.
 */
package com.example.xinglu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.XingBiAdapter;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.Gift;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取金币
 */
public class HuoquJinbiActivity extends Activity {
	/**
	 * Message code for the item-list response; the balance response uses the literal 3 instead.
	 */
	public static final int GET_XINGBI = 2;// 获取星币商品列表
	private ListView jinbi_list;
	/**
	 * Shared by the adapter, readFile and the handler; it is changed only on the main thread, and
	 * each change is followed by notifyDataSetChanged.
	 */
	private List<Gift> gifts = new ArrayList<Gift>();
	/**
	 * Scratch field; each loop step replaces it with a new Gift before filling it and adding it to
	 * gifts.
	 */
	private Gift gift;
	private XingBiAdapter adapter;
	private TextView num;
	/**
	 * Local file name for the last item-list response with c equal to "1", written by the handler
	 * and read when offline.
	 */
	private String filename = "xingbilist";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huoqujinbi);
		FrameLayout backlayout = (FrameLayout) findViewById(R.id.huoqujinbi_backlayout);
		num = (TextView) findViewById(R.id.chognzhi_xingbi_num);
		backlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		jinbi_list = (ListView) findViewById(R.id.jinbi_list);
		adapter = new XingBiAdapter(this, gifts);
		jinbi_list.setAdapter(adapter);
		// The list view is disabled here and is never re-enabled in this class.
		jinbi_list.setEnabled(false);

		// Only one source is used per creation: the network when connected, the cache only when
		// not.
		if (FileUtil.isNetworkConnected(this)) {
			new Thread(goldsListRunnable).start();
		} else {
			readFile();
		}
	}

	private void readFile() {
		// A null result skips parsing and leaves the list as it was.
		String data = FileUtil.readFile(filename, this);
		try {
			if (data != null) {
				JSONObject jsonBody = new JSONObject(data);
				// Every key is read only after HttpUtil.getReturnValue returns non-null for it, so
				// a missing key leaves that Gift field unset instead of throwing.
				if (HttpUtil.getReturnValue(jsonBody.toString(),
						new String[] { "datas" }) != null) {
					JSONArray goldsArray = jsonBody
							.getJSONArray("datas");
					// The cache holds the whole response saved by the handler, so datas is the
					// same array the network path parses; detail is not read here, so cached items
					// carry no detail.
					for (int i = 0; i < goldsArray.length(); i++) {
						JSONObject dataObj = goldsArray
								.optJSONObject(i);
						gift = new Gift();
						if (HttpUtil.getReturnValue(dataObj.toString(),
								new String[] { "title" }) != null) {
							String title = dataObj.getString("title");
							gift.setTitle(title);
						}
						if (HttpUtil.getReturnValue(dataObj.toString(),
								new String[] { "price" }) != null) {
							String price = dataObj.getString("price");
							gift.setPrice(price);
						}
						if (HttpUtil.getReturnValue(dataObj.toString(),
								new String[] { "value" }) != null) {
							String value = dataObj.getString("value");
							gift.setValue(value);
						}
						if (HttpUtil.getReturnValue(dataObj.toString(),
								new String[] { "dtype" }) != null) {
							String dtype = dataObj.getString("dtype");
						}
						if (HttpUtil.getReturnValue(dataObj.toString(),
								new String[] { "id" }) != null) {
							String id = dataObj.getString("id");
							gift.setId(id);
						}
						// Entries are appended without clearing first; this path runs only from
						// onCreate, when the list is still empty.
						gifts.add(gift);
					}
					adapter.notifyDataSetChanged();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	Runnable goldsListRunnable = new Runnable() {

		@Override
		public void run() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("u", MyMsg.getInstance().getId());
				jsonObject.put("k", MyMsg.getInstance().getKey());
				jsonObject.put("dtype", "a");
				String strGetInfo = HttpUtil.execute(
						"https://data.api.example/xl/v2_get_golds_list",
						jsonObject.toString(), null, 0, 0);
				// The response goes out as msg.obj, and the handler treats a null response as a
				// connection error.
				handler.sendMessage(handler.obtainMessage(GET_XINGBI,
						strGetInfo));
				Log.e("yan", "getxingbi" + strGetInfo);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	};

	/**
	 * Created during construction on the main thread, so handleMessage runs on the main looper;
	 * that is why the runnables post here instead of touching views.
	 */
	Handler handler = new Handler() {
		private User user;

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_XINGBI:
				// Both default to empty strings, so a response without c takes the toast branch
				// and shows an empty message.
				String c = "";
				String m = "";
				if (msg.obj != null) {
					String json = msg.obj.toString();
					Log.e("yan", "gift list :" + json);
					try {
						JSONObject jsonBody = new JSONObject(json);
						if (HttpUtil.getReturnValue(jsonBody.toString(),
								new String[] { "c" }) != null) {
							c = jsonBody.getString("c");
						}
						if (HttpUtil.getReturnValue(jsonBody.toString(),
								new String[] { "m" }) != null) {
							m = jsonBody.getString("m");
						}
						// When c is "1", old entries are cleared, the raw response is cached for
						// offline use, and the list is rebuilt from datas.
						if (c.equals("1")) {
							if (gifts.size() > 0) {
								gifts.clear();
							}
							FileUtil.saveFile(json, filename,
									HuoquJinbiActivity.this);
							if (HttpUtil.getReturnValue(jsonBody.toString(),
									new String[] { "datas" }) != null) {
								JSONArray goldsArray = jsonBody
										.getJSONArray("datas");
								for (int i = 0; i < goldsArray.length(); i++) {
									JSONObject dataObj = goldsArray
											.optJSONObject(i);
									gift = new Gift();
									if (HttpUtil.getReturnValue(
											dataObj.toString(),
											new String[] { "title" }) != null) {
										String title = dataObj
												.getString("title");
										gift.setTitle(title);
									}
									if (HttpUtil.getReturnValue(
											dataObj.toString(),
											new String[] { "price" }) != null) {
										String price = dataObj
												.getString("price");
										gift.setPrice(price);
									}
									if (HttpUtil.getReturnValue(
											dataObj.toString(),
											new String[] { "value" }) != null) {
										String value = dataObj
												.getString("value");
										gift.setValue(value);
									}
									if (HttpUtil.getReturnValue(
											dataObj.toString(),
											new String[] { "dtype" }) != null) {
										String dtype = dataObj
												.getString("dtype");
									}
									if (HttpUtil.getReturnValue(
											dataObj.toString(),
											new String[] { "detail" }) != null) {
										String detail = dataObj
												.getString("detail");
										gift.setDetail(detail);
									}
									if (HttpUtil.getReturnValue(
											dataObj.toString(),
											new String[] { "id" }) != null) {
										String id = dataObj.getString("id");
										gift.setId(id);
									}
									gifts.add(gift);
								}
								adapter.notifyDataSetChanged();
							}

						} else if (!c.equals("1002")) {
							Toast.makeText(HuoquJinbiActivity.this, m,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					// A null response is reported as a connection error.
					Toast.makeText(HuoquJinbiActivity.this, "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Balance response from userInfoRunnable; on screen, only datas.golds changes, and it
			// is written into num.
			case 3:
				if (msg.obj != null) {
					String json = msg.obj.toString();
					try {
						JSONObject jsonBody1 = new JSONObject(json);
						if (HttpUtil.getReturnValue(jsonBody1.toString(),
								new String[] { "c" }) != null) {
							jsonBody1.getString("c");
						}
						if (HttpUtil.getReturnValue(jsonBody1.toString(),
								new String[] { "m" }) != null) {
							jsonBody1.getString("m");
						}
						if (HttpUtil.getReturnValue(jsonBody1.toString(),
								new String[] { "datas" }) != null) {
							// Here datas is a single object, unlike the array in the list
							// response.
							JSONObject dataObj1 = jsonBody1
									.getJSONObject("datas");
							user = new User();
							if (HttpUtil.getReturnValue(dataObj1.toString(),
									new String[] { "golds" }) != null) {
								String caifu = dataObj1.getString("golds"); // 财富
								user.setCaifu(caifu);
								num.setText(caifu);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(HuoquJinbiActivity.this, "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, including the first one after onCreate, so the balance is fetched
		// alongside the list.
		if (FileUtil.isNetworkConnected(this)) {
			new Thread(userInfoRunnable).start();
		}
	}
	Runnable userInfoRunnable = new Runnable() {
		public void run() {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("u", MyMsg.getInstance().getId());
				jsonObj.put("k", MyMsg.getInstance().getKey());
				// uid is set to the user's own id, so the balance shown is the viewer's own.
				jsonObj.put("uid", MyMsg.getInstance().getId());
				Log.e("yan", "uid" + MyMsg.getInstance().getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Unlike the list runnable, this request is sent even if building jsonObj threw.
			String jsonres = HttpUtil.execute(
					"https://data.api.example/xl/v2_user_baseinfo",
					jsonObj.toString(), null, 0, 0);
			Log.e("yan", "个人信息" + jsonres);
			// Posted with what set to 3, matching the handler's balance case.
			handler.sendMessage(handler.obtainMessage(3, jsonres));
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
