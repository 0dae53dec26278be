/*
 * Shows the gifts the user has received as a pull-to-refresh, paged list. Pages come from a server
 * on a worker thread, or from a cached reply when there is no network. GetListThread posts the raw
 * reply to handler, which parses it into Gift objects in gifts, the list shared with the adapter
 * sl, and then tells sl to redraw. Two fields carry state between calls: index is the cursor for
 * the next page, and isRefresh decides whether the next good reply replaces the list or is added
 * to it.
 */
package com.example.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.example.adapter.SendRecGiftListAdapter;
import com.example.util.XListView;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.Gift;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.HttpUtil;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveGiftFragment extends Fragment implements XListView.IXListViewListener {
	/**
	 * Cache key shared by two paths: handler saves each successful reply under it, and init's
	 * offline branch reads it back.
	 */
	private String filename = "receivegiftlistact";
	private List<Gift> gifts = new ArrayList<Gift>();
	private SendRecGiftListAdapter sl;
	private GridView mGridView;
	private XListView xl;
	private View v;
	private Gift gift;
	/**
	 * Paging cursor, starting at "0" (the first page). Parsing overwrites it with every item's
	 * "index", so the last item of a page wins. If a page ends with index "18", the next
	 * onLoadMore sends "18".
	 */
	private String index = "0";
	/**
	 * Set to "1" only by onRefresh and to "0" by onLoadMore. While it is "1", the next successful
	 * reply clears the list before adding its items; while it is "0", items are appended.
	 */
	private String isRefresh = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.sendrecgiftlistact, null);
		xl = (XListView) v.findViewById(R.id.sendrecgift_list);
		sl = new SendRecGiftListAdapter(getActivity(), gifts, "receive");
		xl.setAdapter(sl);
		xl.setXListViewListener(this);
		xl.setPullLoadEnable(true);
		// Runs after the adapter is set, because init may fill gifts and call
		// sl.notifyDataSetChanged straight away.
		init();
		return v;
	}

	/**
	 * GetListThread posts its result here, so the list, the adapter and the toasts are touched on
	 * this Handler's thread, not on the worker thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Once the fragment is detached there is no Context for the toasts or FileUtil, so
			// late replies are dropped.
			if (getActivity() == null) {
				return;
			}
			// Stays "" when the reply has no "c", which falls through to the toast branch with
			// whatever "m" held.
			String cgift = "";
			switch (msg.what) {
			case 1:
				// Both indicators are stopped before the reply is checked, so they also stop when the
				// request or parsing fails.
				xl.stopRefresh();
				xl.stopLoadMore();
				if (msg.obj != null) {
					String giftList = msg.obj.toString();
					Log.e("yan", "gift list :" + giftList);

					try {
						JSONObject object = new JSONObject(giftList);

						String returnMsg = "";
						// A non-null result from HttpUtil.getReturnValue is taken as "key present"
						// before the value is read, so absent keys are skipped rather than
						// throwing.
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "c" }) != null) {
							cgift = object.getString("c");
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "m" }) != null) {
							returnMsg = object.getString("m");
						}
						// "1" means success and is parsed, "1002" is ignored without a message,
						// and any other code shows the server's "m" text.
						if (cgift.equals("1")) {
							// Only a refresh replaces the list. The first load needs no clear
							// here, since init has already emptied gifts and isRefresh is still
							// "0".
							if (isRefresh == "1" && gifts.size() > 0) {
								gifts.clear();
							}
							// Written before parsing, so init's offline branch has this reply to
							// fall back on.
							FileUtil.saveFile(giftList, filename,
									getActivity());
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "datas" }) != null) {
								JSONArray datas = object.getJSONArray("datas");
								for (int i = 0; i < datas.length(); i++) {
									JSONObject ob = datas.optJSONObject(i);
									// A Gift only gets the fields its JSON object contains;
									// setters for missing keys are never called.
									gift = new Gift();
									if (HttpUtil.getReturnValue(
											ob.toString(),
											new String[] { "index" }) != null) {
										index = ob.getString("index");
									}
									if (HttpUtil.getReturnValue(
											ob.toString(),
											new String[] { "suname" }) != null) {
										String suname = ob.getString("suname");
										gift.setSuname(suname);
									}
									if (HttpUtil.getReturnValue(
											ob.toString(),
											new String[] { "suid" }) != null) {
										String suid = ob.getString("suid");
										gift.setSuid(suid);
									}
									if (HttpUtil.getReturnValue(ob.toString(),
											new String[] { "recuname" }) != null) {
										String recuname = ob
												.getString("recuname");
										gift.setRecuname(recuname);
									}
									if (HttpUtil.getReturnValue(ob.toString(),
											new String[] { "recuid" }) != null) {
										String recuid = ob.getString("recuid");
										gift.setRecuid(recuid);
									}
									if (HttpUtil.getReturnValue(ob.toString(),
											new String[] { "count" }) != null) {
										String count = ob.getString("count");
										gift.setCount(count);
									}
									if (HttpUtil.getReturnValue(ob.toString(),
											new String[] { "time" }) != null) {
										String time = ob.getString("time");
										gift.setTime(time);
									}
									if (HttpUtil.getReturnValue(ob.toString(),
											new String[] { "title" }) != null) {
										String title = ob.getString("title");
										gift.setTitle(title);
									}
									if (HttpUtil.getReturnValue(ob.toString(),
											new String[] { "price" }) != null) {
										String price = ob.getString("price");
										gift.setPrice(price);
									}
									if (HttpUtil.getReturnValue(ob.toString(),
											new String[] { "totalprice" }) != null) {
										String totalprice = ob
												.getString("totalprice");
										gift.setTotalprice(totalprice);
									}
									if (HttpUtil.getReturnValue(ob.toString(),
											new String[] { "caifu" }) != null) {
										String caifu = ob.getString("caifu");
										gift.setCaifu(caifu);
									}
									if (HttpUtil.getReturnValue(ob.toString(),
											new String[] { "value" }) != null) {
										String value = ob.getString("value");
										gift.setValue(value);
									}
									if (HttpUtil.getReturnValue(ob.toString(),
											new String[] { "meili" }) != null) {
										String meili = ob.getString("meili");
										gift.setMeili(meili);
									}
									if (HttpUtil.getReturnValue(ob.toString(),
											new String[] { "pheader" }) != null) {
										String header = ob.getString("pheader");
										gift.setHeader(header);
									}
									if (HttpUtil.getReturnValue(ob.toString(),
											new String[] { "appid" }) != null) {
										String appid = ob.getString("appid");
										gift.setAppid(appid);
									}
									if (HttpUtil.getReturnValue(ob.toString(),
											new String[] { "id" }) != null) {
										String id = ob.getString("id");
										gift.setId(id);
									}
									gifts.add(gift);
								}

								// Runs only when "datas" is present, so a success reply without
								// items leaves the view as it was.
								sl.notifyDataSetChanged();
							}
						} else if (cgift.equals("1002")) {

						} else {
							Toast.makeText(getActivity(), returnMsg,
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null result is what GetListThread passes on when the request gave nothing
					// back.
					Toast.makeText(getActivity(), "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Loads the first page from the server, or the cached list when offline.
	 */
	private void init() {
		// When online, the list is emptied and page "0" is requested; the items appear later, when
		// handler runs.
		if (FileUtil.isNetworkConnected(getActivity())) {
			gifts.clear();
			new GetListThread("0").start();
		} else {
			String cgift = "";
			if (gifts.size() > 0) {
				gifts.clear();
			}
			// Offline fallback: reparses the last saved reply synchronously, with the same field
			// mapping as handler. With no saved reply, the list stays empty and no message is
			// shown.
			if (FileUtil.readFile(filename, getActivity()) != null) {
				String giftList = FileUtil.readFile(filename, getActivity());
				JSONObject object;
				try {
					object = new JSONObject(giftList);
					if (HttpUtil.getReturnValue(object.toString(),
							new String[] { "c" }) != null) {
						cgift = object.getString("c");
					}
					if (HttpUtil.getReturnValue(object.toString(),
							new String[] { "m" }) != null) {
						// The message is read but not used; a failure code in the cache simply
						// shows nothing.
						object.getString("m");
					}
					if (cgift.equals("1")) {
						// Writes the same text that was just read back under the same name.
						FileUtil.saveFile(giftList, filename, getActivity());
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "datas" }) != null) {
							JSONArray datas = object.getJSONArray("datas");
							for (int i = 0; i < datas.length(); i++) {
								JSONObject ob = datas.optJSONObject(i);
								gift = new Gift();
								if (HttpUtil.getReturnValue(ob.toString(),
										new String[] { "index" }) != null) {
									index = ob.getString("index");
								}
								if (HttpUtil.getReturnValue(ob.toString(),
										new String[] { "suname" }) != null) {
									String suname = ob.getString("suname");
									gift.setSuname(suname);
								}
								if (HttpUtil.getReturnValue(ob.toString(),
										new String[] { "suid" }) != null) {
									String suid = ob.getString("suid");
									gift.setSuid(suid);
								}
								if (HttpUtil.getReturnValue(ob.toString(),
										new String[] { "recuname" }) != null) {
									String recuname = ob.getString("recuname");
									gift.setRecuname(recuname);
								}
								if (HttpUtil.getReturnValue(ob.toString(),
										new String[] { "recuid" }) != null) {
									String recuid = ob.getString("recuid");
									gift.setRecuid(recuid);
								}
								if (HttpUtil.getReturnValue(ob.toString(),
										new String[] { "count" }) != null) {
									String count = ob.getString("count");
									gift.setCount(count);
								}
								if (HttpUtil.getReturnValue(ob.toString(),
										new String[] { "time" }) != null) {
									String time = ob.getString("time");
									gift.setTime(time);
								}
								if (HttpUtil.getReturnValue(ob.toString(),
										new String[] { "title" }) != null) {
									String title = ob.getString("title");
									gift.setTitle(title);
								}
								if (HttpUtil.getReturnValue(ob.toString(),
										new String[] { "price" }) != null) {
									String price = ob.getString("price");
									gift.setPrice(price);
								}
								if (HttpUtil.getReturnValue(ob.toString(),
										new String[] { "totalprice" }) != null) {
									String totalprice = ob
											.getString("totalprice");
									gift.setTotalprice(totalprice);
								}
								if (HttpUtil.getReturnValue(ob.toString(),
										new String[] { "caifu" }) != null) {
									String caifu = ob.getString("caifu");
									gift.setCaifu(caifu);
								}
								if (HttpUtil.getReturnValue(ob.toString(),
										new String[] { "value" }) != null) {
									String value = ob.getString("value");
									gift.setValue(value);
								}
								if (HttpUtil.getReturnValue(ob.toString(),
										new String[] { "meili" }) != null) {
									String meili = ob.getString("meili");
									gift.setMeili(meili);
								}
								if (HttpUtil.getReturnValue(ob.toString(),
										new String[] { "pheader" }) != null) {
									String header = ob.getString("pheader");
									gift.setHeader(header);
								}
								if (HttpUtil.getReturnValue(ob.toString(),
										new String[] { "appid" }) != null) {
									String appid = ob.getString("appid");
									gift.setAppid(appid);
								}
								if (HttpUtil.getReturnValue(ob.toString(),
										new String[] { "id" }) != null) {
									String id = ob.getString("id");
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

	@Override
	public void onRefresh() {
		isRefresh = "1";
		// Asks for page "0" again. The old items stay visible until a successful reply clears them
		// in handler.
		new GetListThread("0").start();
	}

	@Override
	public void onLoadMore() {
		isRefresh = "0";
		// Continues from the cursor left by the last parsed item.
		new GetListThread(index).start();
	}

	/**
	 * Each call starts a new thread, and nothing stops a refresh and a load-more request from
	 * running at once; their replies reach handler in whatever order they arrive.
	 */
	class GetListThread extends Thread {
		/**
		 * Copied when the thread is made, so later changes to the fragment's index do not affect
		 * this request.
		 */
		private String index;

		public GetListThread(String index) {
			this.index = index;
		}

		public void run() {
			JSONObject ob = new JSONObject();
			try {
				// Every request carries the user id and key from MyMsg and the fixed order, count
				// and type values; only index varies between calls.
				ob.put("u", MyMsg.getInstance().getId());
				ob.put("k", MyMsg.getInstance().getKey());
				ob.put("index", this.index);
				ob.put("order", "1");
				ob.put("count", "9");
				ob.put("type", "1");
				String result = HttpUtil.execute(
						"https://data.example/app/v2_user_gifts_list",
						ob.toString(), null, 0, 0);
				Log.e("yan", "收到礼物" + result);
				// The result is posted even when it is null, which handler reports as a network
				// error and still stops the list indicators.
				handler.sendMessage(handler.obtainMessage(1, result));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
