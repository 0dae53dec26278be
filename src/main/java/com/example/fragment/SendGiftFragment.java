/*
 * Shows a paged list of gift records in an XListView through SendRecGiftListAdapter in "send"
 * mode. onCreateView only inflates the layout; onActivityCreated wires the list to the gifts list
 * and calls init. When online, init starts a GetListThread for page "0"; when offline, it rebuilds
 * the list from the response cached in filename. GetListThread posts the raw result to handler
 * with what = 1; the handler parses it on the main thread, caches every successful response, and
 * either replaces or appends entries depending on isRefresh, with index as the paging cursor.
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

public class SendGiftFragment extends Fragment implements XListView.IXListViewListener {
	private GridView mGridView;
	/**
	 * Reused for each entry being built; a new Gift is created per array element before it is
	 * added to gifts.
	 */
	private Gift gift;
	private View v;
	private XListView xl;
	/**
	 * Cache file name; the handler overwrites it with each successful response, so it holds only
	 * the most recently loaded page.
	 */
	private String filename="sendgiftlistact";
	private SendRecGiftListAdapter sl;
	/**
	 * The adapter's backing list; it is changed only on the main thread and followed by
	 * notifyDataSetChanged.
	 */
	private List<Gift> gifts=new ArrayList<Gift>();
	/**
	 * Starts at "0" and becomes the "index" of the last parsed entry, which onLoadMore sends to
	 * get the next page.
	 */
	private String index="0";
	/**
	 * "1" after a pull-down refresh and "0" after load-more. It starts at "0", so the first
	 * response appends to the list that init has just cleared.
	 */
	private String isRefresh="0";
	/**
	 * 已发出礼物
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Wiring is deferred to onActivityCreated, where getActivity is available for the adapter.
		v=inflater.inflate(R.layout.sendrecgiftlistact, null);
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 sl=new SendRecGiftListAdapter(getActivity(), gifts, "send");
		 xl=(XListView) v.findViewById(R.id.sendrecgift_list);
		 xl.setAdapter(sl);
		 xl.setXListViewListener(this);
		 // Enables the pull-up footer that calls onLoadMore.
		 xl.setPullLoadEnable(true);
		init();
	}
private void init() {
		if(FileUtil.isNetworkConnected(getActivity())){
			// Cleared before the request because the first response is appended, not used as a
			// replacement.
			gifts.clear();
			 (new GetListThread("0")).start();
		}else{
			if(gifts.size()>0){
				gifts.clear();
			}
			String cgift="";
			// Offline restore only; a missing file leaves the list empty with no message.
			if(FileUtil.readFile(filename,getActivity())!=null){
				String giftList= FileUtil.readFile(filename,getActivity());
				try {
					JSONObject obj=new JSONObject(giftList);
					if((HttpUtil.getReturnValue(obj.toString(), new String[]{"c"}))!=null){
						cgift=obj.getString("c");
					}
					if((HttpUtil.getReturnValue(obj.toString(), new String[]{"m"}))!=null){
						String	mgift=obj.getString("m");
					}
					// Only a cached response with code "1" is shown, using the same fields as the
					// handler except suid and recuid.
					if(cgift.equals("1")){
							FileUtil.saveFile(giftList, filename,getActivity());
						if((HttpUtil.getReturnValue(obj.toString(), new String[]{"datas"}))!=null){
							JSONArray array=obj.getJSONArray("datas");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object=array.optJSONObject(i);
								gift=new Gift();
								if((HttpUtil.getReturnValue(object.toString(), new String[]{"index"}))!=null){
									// Restores the paging cursor from the cache, so load-more
									// after an offline start continues after the cached page.
									index=object.getString("index");
								}
								if((HttpUtil.getReturnValue(object.toString(), new String[]{"suname"}))!=null){
									gift.setSuname(object.getString("suname"));
								}
								if((HttpUtil.getReturnValue(object.toString(), new String[]{"recuname"}))!=null){
									gift.setRecuname(object.getString("recuname"));
								}
								if((HttpUtil.getReturnValue(object.toString(), new String[]{"count"}))!=null){
									gift.setCount(object.getString("count"));
								}
								if((HttpUtil.getReturnValue(object.toString(), new String[]{"time"}))!=null){
									gift.setTime(object.getString("time"));
								}
								if((HttpUtil.getReturnValue(object.toString(), new String[]{"totalprice"}))!=null){
									gift.setTotalprice(object.getString("totalprice"));
								}
								if((HttpUtil.getReturnValue(object.toString(), new String[]{"caifu"}))!=null){
									gift.setCaifu(object.getString("caifu"));
								}
								if((HttpUtil.getReturnValue(object.toString(), new String[]{"title"}))!=null){
									String title=object.getString("title");
									gift.setTitle(title);
								}
								if((HttpUtil.getReturnValue(object.toString(), new String[]{"price"}))!=null){
									String price=object.getString("price");
									gift.setPrice(price);
								}if((HttpUtil.getReturnValue(object.toString(), new String[]{"value"}))!=null){
									String value=object.getString("value");
									gift.setValue(value);
								}if((HttpUtil.getReturnValue(object.toString(), new String[]{"meili"}))!=null){
									String meili=object.getString("meili");
									gift.setMeili(meili);
								}
								if((HttpUtil.getReturnValue(object.toString(), new String[]{"pheader"}))!=null){
									String header=object.getString("pheader");
									gift.setHeader(header);
								}if((HttpUtil.getReturnValue(object.toString(), new String[]{"appid"}))!=null){
									String appid=object.getString("appid");
									gift.setAppid(appid);
								}
								if((HttpUtil.getReturnValue(object.toString(), new String[]{"id"}))!=null){
									String id=object.getString("id");
									gift.setId(id);
								}
								gifts.add(gift);
							}
							// One notification after the whole cached array is added.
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
		 // Makes the handler clear the list before adding page "0".
		 isRefresh="1";
		   (new GetListThread("0")).start();
	}

	@Override
	public void onLoadMore() {
		// Keeps the current entries and requests the page after index.
		isRefresh="0";
		 (new GetListThread(index)).start();
	}
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Responses can arrive after the fragment is detached; returning early avoids using
			// views and toasts without an activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// The only message code, posted by GetListThread; both list indicators are stopped
			// here before parsing.
			case 1:
				xl.stopRefresh();
		        xl.stopLoadMore();
		        String c = "";
				String m = "";
					if(msg.obj!=null){
						String giftList=msg.obj.toString();
						Log.e("applog", "gift list :"+giftList);
						try {
							JSONObject obj=new JSONObject(giftList);
							if((HttpUtil.getReturnValue(obj.toString(), new String[]{"c"}))!=null){
								c=obj.getString("c");
							}
							if((HttpUtil.getReturnValue(obj.toString(), new String[]{"m"}))!=null){
								m=obj.getString("m");
							}
							if(c.equals("1")){
								// On refresh the old entries are dropped so page "0" replaces
								// them; on load-more they stay and the new page is appended.
								if(isRefresh=="1"&&gifts.size()>0){
									gifts.clear();
								}
								// Saved on every success, so after loading page "0" and then one
								// more page, the file holds only the second page, and an offline
								// restore shows just those entries.
								FileUtil.saveFile(giftList, filename,getActivity());
								if((HttpUtil.getReturnValue(obj.toString(), new String[]{"datas"}))!=null){
									JSONArray array=obj.getJSONArray("datas");
									for (int i = 0; i < array.length(); i++) {
										JSONObject object=array.optJSONObject(i);
										gift=new Gift();
										if((HttpUtil.getReturnValue(object.toString(), new String[]{"index"}))!=null){
											// Tracks the last entry's index as the cursor; a page
											// of 9 entries leaves it at the ninth entry's value.
											index=object.getString("index");
										}
										if((HttpUtil.getReturnValue(object.toString(), new String[]{"suname"}))!=null){
											String suname=object.getString("suname");
											gift.setSuname(suname);
										}if((HttpUtil.getReturnValue(object.toString(), new String[]{"suid"}))!=null){
											String suid=object.getString("suid");
											gift.setSuid(suid);
										}
										if((HttpUtil.getReturnValue(object.toString(), new String[]{"recuname"}))!=null){
											String recuname=object.getString("recuname");
											gift.setRecuname(recuname);
										}
										if((HttpUtil.getReturnValue(object.toString(), new String[]{"recuid"}))!=null){
											String recuid=object.getString("recuid");
											gift.setRecuid(recuid);
										}
										if((HttpUtil.getReturnValue(object.toString(), new String[]{"count"}))!=null){
											String count=object.getString("count");
											gift.setCount(count);
										}
										if((HttpUtil.getReturnValue(object.toString(), new String[]{"time"}))!=null){
											String time=object.getString("time");
											gift.setTime(time);
										}
										if((HttpUtil.getReturnValue(object.toString(), new String[]{"title"}))!=null){
											String title=object.getString("title");
											gift.setTitle(title);
										}
										if((HttpUtil.getReturnValue(object.toString(), new String[]{"price"}))!=null){
											String price=object.getString("price");
											gift.setPrice(price);
										}
										if((HttpUtil.getReturnValue(object.toString(), new String[]{"totalprice"}))!=null){
											String totalprice=object.getString("totalprice");
											gift.setTotalprice(totalprice);
										}
										if((HttpUtil.getReturnValue(object.toString(), new String[]{"caifu"}))!=null){
											String caifu=object.getString("caifu");
											gift.setCaifu(caifu);
										}
										if((HttpUtil.getReturnValue(object.toString(), new String[]{"value"}))!=null){
											String value=object.getString("value");
											gift.setValue(value);
										}
										if((HttpUtil.getReturnValue(object.toString(), new String[]{"meili"}))!=null){
											String meili=object.getString("meili");
											gift.setMeili(meili);
										}
										if((HttpUtil.getReturnValue(object.toString(), new String[]{"pheader"}))!=null){
											String header=object.getString("pheader");
											gift.setHeader(header);
										}
										if((HttpUtil.getReturnValue(object.toString(), new String[]{"appid"}))!=null){
											String appid=object.getString("appid");
											gift.setAppid(appid);
										}if((HttpUtil.getReturnValue(object.toString(), new String[]{"id"}))!=null){
											String id=object.getString("id");
											gift.setId(id);
										}
										gifts.add(gift);
									}
									sl.notifyDataSetChanged();
								}
							}else if(!c.equals("1002")){
								Toast.makeText(getActivity(), m, Toast.LENGTH_SHORT).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						// A null result from HttpUtil.execute is reported as a connection error.
						Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();
					}
				break;

			default:
				break;
			}
			
		};
	};
	 /**
	  * Requests one page from the MyMsg id and key, starting at the given index with order "1",
	  * page size 9 and type "0". It then posts the raw result, null or not, to handler as message
	  * 1.
	  */
	 class GetListThread extends Thread{
			private String index;
	
			public GetListThread(String index){
				this.index=index;
			}
			@Override
			public void run() {
				JSONObject obj=new JSONObject();
				try {
					obj.put("u", MyMsg.getInstance().getId());
					obj.put("k", MyMsg.getInstance().getKey());
					obj.put("index", index);
					obj.put("order", "1");
					obj.put("count", "9");
					obj.put("type", "0");
					String resultString=HttpUtil.execute("https://data.appserver.example/xl/v2_user_gifts_list",obj.toString(), null, 0, 0);
					Log.e("applog", "送出礼物"+resultString);
					// Posting to handler moves parsing and list changes back to the thread that
					// owns the handler.
					handler.sendMessage(handler.obtainMessage(1,resultString));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
		}

	} 

}
