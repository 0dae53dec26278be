/*
 * Shows a paged feed of posts in a pull-to-refresh list and lets the user send a comment on one of
 * them. Network work runs on worker threads: GetListThread fetches a page and PingLun posts a
 * comment, and each hands its raw JSON text to the Handler h as message 1 or 2. On the main
 * thread, h parses each list entry into a DynamicEntity and appends it to the dynamics list that
 * the adapter renders. When there is no network, a response cached to a file earlier is parsed
 * instead. The fields index, isRefresh and isshuoshuo carry state between these calls, so the
 * order of refresh, load-more and response handling matters.
 */
package com.example.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.example.adapter.ShuoShuoListAdapter;
import com.example.util.XListView;
import com.example.xinglu.MainActivity;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.CommentEntity;
import com.alnemex.newstarway.entity.DynamicEntity;
import com.alnemex.newstarway.entity.PraiseEntity;
import com.alnemex.newstarway.utils.DateUtil;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.HttpUtil;
import com.alnemex.newstarway.utils.ToastUtil;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh, load-more and scroll listener, so XListView calls onRefresh,
 * onLoadMore and onScroll on this instance directly.
 */
public class ThreeFragment extends Fragment implements XListView.IXListViewListener, AbsListView.OnScrollListener {
	private View v;
	private XListView listView;
	private DynamicEntity dynamic;
	private PraiseEntity praiseentity;
	private CommentEntity commententity;

	/**
	 * Overwritten with DateUtil.getDate() on every pull-to-refresh.
	 */
	private String lastRefrashTime = "";
	/**
	 * Shared with the adapter in onActivityCreated and only ever cleared or appended to, never
	 * reassigned, so the adapter keeps seeing the same list; replacing the instance would leave
	 * the adapter showing a stale copy.
	 */
	private List<DynamicEntity> dynamics = new ArrayList<DynamicEntity>();
	/**
	 * Replaced with a fresh list for each parsed entry that has a "praiselist", so entries never
	 * share one praise list.
	 */
	private List<PraiseEntity> praises = new ArrayList<PraiseEntity>();
	/**
	 * Replaced with a fresh list for each parsed entry that has a "commentlist", for the same
	 * reason as praises.
	 */
	private List<CommentEntity> comments = new ArrayList<CommentEntity>();
	private ShuoShuoListAdapter adapter;
	/**
	 * Decides whether a successful list response clears dynamics before appending: true after
	 * pull-to-refresh or a successful comment, false for load-more.
	 */
	private boolean isRefresh = false;
	private boolean isPinglun = false;
	/**
	 * Starts at "0" and is overwritten by every parsed entry, so after a page it holds the last
	 * entry's index; onLoadMore sends it as the paging cursor. A page with no entries leaves the
	 * previous value in place.
	 */
	private String index = "0";
	/**
	 * One-shot flag, cleared after the first cache write (online) or the first cache read
	 * (offline); only the first successful response per fragment instance is saved to the file.
	 */
	private boolean isshuoshuo = true;
	/**
	 * Cached response text read from FILENAME_STRING, kept so later offline calls reuse it without
	 * reading the file again.
	 */
	private String shuoshuo = "";
	private String FILENAME_STRING = "ShuoShuo";
	/**
	 * Container for the comment input; the adapter gets it too, PingLun() shows it and the send
	 * button hides it.
	 */
	public FrameLayout pinglunlinear;
	private EditText shuoshuoedit;
	/**
	 * Target post id and reply index, filled from the "shuoshuo" preferences each time the send
	 * button is clicked.
	 */
	private String did, pinglunindex;
	private String pingluncomindex;
	/**
	 * Static, so one value is shared by every instance; set from preferences when a comment is
	 * sent and from firstItem on load-more.
	 */
	public static int scrollToPosition = 0;
	private String[] items;
	/**
	 * Latest first visible row reported by onScroll.
	 */
	private Integer firstItem=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment instance can outlive its view, so when the view is recreated, the old
		// entries are dropped before onActivityCreated loads the list again.
		if (dynamics.size() > 0) {
			dynamics.clear();
		}
		// Inflated with a null parent, so the root layout parameters from the XML are not applied
		// to the returned view.
		v = inflater.inflate(R.layout.activity_three, null);
		shuoshuoedit = (EditText) v.findViewById(R.id.shuoshuo_pinglu_edit);
		pinglunlinear = (FrameLayout) v.findViewById(R.id.shuoshuo_pinglunedt_linear);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Depends on pinglunlinear and shuoshuoedit from onCreateView, so it must run after the
		// view is inflated; it is handed the same dynamics list that the Handler later fills.
		adapter = new ShuoShuoListAdapter(getActivity(), dynamics, pinglunlinear, shuoshuoedit);
		listView = (XListView) v.findViewById(R.id.guanzhu_listview);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		// Enables the footer pull that triggers onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setOnScrollListener(this);
		Button combtn = (Button) v.findViewById(R.id.shuoshuo_pinglu_com);
		// A single listener instance serves the send button; its onClick branches on the clicked
		// view's id.
		combtn.setOnClickListener(new CommentClick("1"));
		// Runs last so the adapter and list are ready before any entries are appended.
		initOffData();
	}
	

	/**
	 * Sends the text typed in shuoshuoedit as a comment; the target post id, reply user id, list
	 * position and indexes come from the "shuoshuo" shared preferences, which this class only
	 * reads.
	 */
	class CommentClick implements View.OnClickListener {
		private String fid;

		public CommentClick(String fid) {
			this.fid = fid;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shuoshuo_pinglu_com:
				isPinglun = true;
				// The input is hidden before the text is checked, so an empty submission both
				// hides the box and shows the toast.
				pinglunlinear.setVisibility(View.GONE);
				SharedPreferences share = getActivity().getSharedPreferences("shuoshuo", getActivity().MODE_PRIVATE);
				did = share.getString("id", "");
				String replyid = share.getString("suid", "");
				pinglunindex = share.getString("pinglunindex", "");
				// Falls back to row 0 when no position has been stored.
				scrollToPosition = share.getInt("position", 0);
				pingluncomindex = share.getString("index", "0");
				Log.e("yan", did + "," + replyid);
				String edtcontent = shuoshuoedit.getText().toString();
				// Only an exactly empty string is rejected; text made only of spaces is still
				// sent.
				if (edtcontent.equals("")) {
					Toast.makeText(getActivity(), "不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// The HTTP call runs on a worker thread, and its result comes back to h as message
				// 2.
				new PingLun(did, edtcontent, replyid).start();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Public entry point that reveals the comment input; this class never calls it itself. Java
	 * keeps method and class names apart, so it does not clash with the PingLun thread class.
	 */
	public void PingLun() {
		pinglunlinear.setVisibility(View.VISIBLE);
	}

	/**
	 * Online, this fetches page "0" over the network. Offline, it parses the cached response text
	 * with the same per-field steps as message 1 in h, so a change to the entry format must be
	 * made in both places. Any exception stops parsing at that entry, and the entries already
	 * appended stay in the list.
	 */
	private void initOffData() {
		if (FileUtil.isNetworkConnected(MainActivity.context)) {
			new GetListThread("0").start();
		} else {
			if (isshuoshuo) {
				// The file is read only on the first offline call; later calls reuse the string
				// held in shuoshuo.
				shuoshuo = FileUtil.readFile(FILENAME_STRING, MainActivity.context);
				isshuoshuo = false;
			}
			String type = null;
			// With no cached file, nothing is shown and the list stays empty.
			if (shuoshuo == null) {
				return;
			}
			JSONObject object;
			try {
				object = new JSONObject(shuoshuo);
				JSONArray array;
				array = object.getJSONArray("datas");
				Log.e("yan", array.toString());
				for (int i = 0; i < array.length(); i++) {
					JSONObject objDynamic = array.optJSONObject(i);
					dynamic = new DynamicEntity();
					// Each field is copied only when HttpUtil.getReturnValue reports a non-null
					// value for its key, so keys absent from an entry leave that setter uncalled.
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "dyid" }) != null) {
						String id = objDynamic.getString("dyid");
						dynamic.setId(id);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "type" }) != null) {
						objDynamic.getString("type");
						dynamic.setSutype(type);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "index" }) != null) {
						// Updated per entry, so after the loop index holds the last entry's value
						// for the next load-more.
						index = objDynamic.getString("index");
						dynamic.setIndex(index);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "type" }) != null) {
						type = objDynamic.getString("type");
						dynamic.setType(type);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "uid" }) != null) {
						String suid = objDynamic.getString("uid");
						dynamic.setSuid(suid);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "uname" }) != null) {
						String suname = objDynamic.getString("uname");
						dynamic.setSuname(suname);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "uheader" }) != null) {
						String suheader = objDynamic.getString("uheader");
						dynamic.setSuheader(suheader);
					} else {
						// Only the header falls back to an empty string; every other missing field
						// stays unset on the entity.
						dynamic.setSuheader("");
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "puid" }) != null) {
						String puid = objDynamic.getString("puid");
						dynamic.setPuid(puid);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "pname" }) != null) {
						String pname = objDynamic.getString("pname");
						dynamic.setPname(pname);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "pheader" }) != null) {
						String pheader = objDynamic.getString("pheader");
						dynamic.setPheader(pheader);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "org" }) != null) {
						String org = objDynamic.getString("org");
						dynamic.setOrg(org);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "sutype" }) != null) {
						String sutype = objDynamic.getString("sutype");
						dynamic.setSutype(sutype);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "time" }) != null) {
						String time = objDynamic.getString("time");
						dynamic.setTime(time);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "content" }) != null) {
						String content = objDynamic.getString("content");
						dynamic.setContent(content);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "vedio" }) != null) {
						String video = objDynamic.getString("vedio");
						dynamic.setVideo(video);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "voice" }) != null) {
						String voice = objDynamic.getString("voice");
						dynamic.setVoice(voice);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "length" }) != null) {
						String voice_length = objDynamic.getString("length");
						dynamic.setVoice_length(voice_length);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "voiceext" }) != null) {
						String voiceext = objDynamic.getString("voiceext");
						dynamic.setVoiceext(voiceext);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "commentcount" }) != null) {
						String commentsCount = objDynamic.getString("commentcount");
						dynamic.setCommentsCount(commentsCount);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "praisecount" }) != null) {
						String laudCount = objDynamic.getString("praisecount");
						dynamic.setLaudCount(laudCount);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "prastate" }) != null) {
						String praisestate = objDynamic.getString("prastate");
						dynamic.setPraisestate(praisestate);
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "prasie" }) != null) {
						String praise = objDynamic.getString("prasie");
						dynamic.setPraise(praise);
					}
					JSONArray jsonArray;
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "praiselist" }) != null) {
						jsonArray = objDynamic.getJSONArray("praiselist");
						Log.e("yan", "111");
						// A new list per entry keeps one entry's praises from appearing under
						// another.
						praises = new ArrayList<PraiseEntity>();
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject objPraise = jsonArray.optJSONObject(j);
							praiseentity = new PraiseEntity();
							if (HttpUtil.getReturnValue(objPraise.toString(), new String[] { "uid" }) != null) {
								String praiseuid = objPraise.getString("uid");
								praiseentity.setUid(praiseuid);
								Log.e("yan", "uid");
							}
							if (HttpUtil.getReturnValue(objPraise.toString(), new String[] { "uname" }) != null) {
								String praiseuname = objPraise.getString("uname");
								praiseentity.setUname(praiseuname);
								Log.e("yan", "uid");
							}
							praises.add(praiseentity);
						}
						dynamic.setPraiseEntities(praises);
						Log.e("yan", "entity");
					}
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "commentlist" }) != null) {
						jsonArray = objDynamic.getJSONArray("commentlist");
						Log.e("yan", jsonArray.toString());
						// A new list per entry, as with praises.
						comments = new ArrayList<CommentEntity>();
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject objComment = jsonArray.optJSONObject(j);
							commententity = new CommentEntity();
							if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "id" }) != null) {
								String commentid = objComment.getString("id");
								commententity.setId(commentid);
							}
							if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "uid" }) != null) {
								String commentuid = objComment.getString("uid");
								commententity.setUid(commentuid);
							}
							if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "uname" }) != null) {
								String commentuname = objComment.getString("uname");
								commententity.setUname(commentuname);
							}
							if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "puid" }) != null) {
								String commentpuid = objComment.getString("puid");
								commententity.setPuid(commentpuid);
							}
							if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "puname" }) != null) {
								String commentpuname = objComment.getString("puname");
								commententity.setPuname(commentpuname);
							}
							if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "time" }) != null) {
								String commenttime = objComment.getString("time");
								commententity.setTime(commenttime);
							}
							if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "content" }) != null) {
								String commentcontent = objComment.getString("content");
								commententity.setContent(commentcontent);
							}
							comments.add(commententity);
						}
						dynamic.setCommentEntities(comments);
					}
					// The check skips both a missing key and an empty value before the bracket
					// stripping below.
					if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "photos" }) != null && !objDynamic.getString("photos").isEmpty()) {
						String photos = objDynamic.getString("photos");
						// Drops the first and last characters, then splits on commas. For example,
						// the value "[a,b]" becomes "a,b" and then items {"a","b"}. Spaces after
						// commas are kept.
						photos = photos.substring(1, photos.length() - 1);
						items = photos.split(",");
						dynamic.setItems(items);
					}
					dynamics.add(dynamic);
					// Notified after every entry, on the main thread, so the list redraws as it
					// grows.
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Only records the time; the list header time is set separately when a response arrives.
	 */
	private void updateTime() {
		lastRefrashTime = DateUtil.getDate();
	}

	@Override
	public void onRefresh() {
		// The list is cleared only when a successful response arrives, so old entries stay visible
		// during the fetch and remain if the fetch fails.
		isRefresh = true;
		updateTime();
		new GetListThread("0").start();
	}

	/**
	 * Created with the no-argument constructor, it binds to the looper of the thread that
	 * constructs the fragment. handleMessage therefore runs on that thread, which is where the
	 * list view and adapter are touched.
	 */
	Handler h = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Results arriving after the fragment is detached are dropped, because the toasts and
			// the keyboard service below need an activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				// Both indicators are stopped whichever gesture started the load, and this happens
				// even for failed or error responses.
				listView.stopLoadMore();
				listView.stopRefresh();
				listView.setRefreshTime(DateUtil.getDate());
				String c = null;
				String type = null;
				// A null result is reported as a connection error toast, and the list is left
				// unchanged.
				if (msg.obj != null) {
					JSONObject object;
					String data = msg.obj.toString();
					try {
						object = new JSONObject(data);
						if (HttpUtil.getReturnValue(object.toString(), new String[] { "c" }) != null) {
							c = object.getString("c");
						}
						if (HttpUtil.getReturnValue(object.toString(), new String[] { "m" }) != null) {
							object.getString("m");
						}
						// Only the code "1" counts as success; any other code, or a missing "c",
						// skips parsing and leaves the list as it was.
						if (c != null && c.equals("1")) {
							if (isshuoshuo) {
								// The raw response text is what the offline path in initOffData
								// parses later.
								FileUtil.saveFile(data, FILENAME_STRING, MainActivity.context);
								isshuoshuo = false;
							}
							// Load-more appends after the existing entries; refresh replaces them.
							if (isRefresh) {
								if (dynamics != null) {
									dynamics.clear();
								}
							}
							JSONArray array;
							// A success without "datas" appends nothing, but on a refresh the list
							// has already been cleared above.
							if (HttpUtil.getReturnValue(object.toString(), new String[] { "datas" }) != null) {
								array = object.getJSONArray("datas");
								for (int i = 0; i < array.length(); i++) {
									JSONObject objDynamic = array.optJSONObject(i);
									dynamic = new DynamicEntity();
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "dyid" }) != null) {
										String id = objDynamic.getString("dyid");
										dynamic.setId(id);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "type" }) != null) {
										objDynamic.getString("type");
										dynamic.setSutype(type);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "index" }) != null) {
										// Same cursor rule as in initOffData: the last entry's
										// index wins.
										index = objDynamic.getString("index");
										dynamic.setIndex(index);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "type" }) != null) {
										type = objDynamic.getString("type");
										dynamic.setType(type);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "uid" }) != null) {
										String suid = objDynamic.getString("uid");
										dynamic.setSuid(suid);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "uname" }) != null) {
										String suname = objDynamic.getString("uname");
										dynamic.setSuname(suname);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "uheader" }) != null) {
										String suheader = objDynamic.getString("uheader");
										dynamic.setSuheader(suheader);
									} else {
										dynamic.setSuheader("");
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "puid" }) != null) {
										String puid = objDynamic.getString("puid");
										dynamic.setPuid(puid);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "pname" }) != null) {
										String pname = objDynamic.getString("pname");
										dynamic.setPname(pname);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "pheader" }) != null) {
										String pheader = objDynamic.getString("pheader");
										dynamic.setPheader(pheader);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "org" }) != null) {
										String org = objDynamic.getString("org");
										dynamic.setOrg(org);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "sutype" }) != null) {
										String sutype = objDynamic.getString("sutype");
										dynamic.setSutype(sutype);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "time" }) != null) {
										String time = objDynamic.getString("time");
										dynamic.setTime(time);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "content" }) != null) {
										String content = objDynamic.getString("content");
										dynamic.setContent(content);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "vedio" }) != null) {
										String video = objDynamic.getString("vedio");
										dynamic.setVideo(video);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "voice" }) != null) {
										String voice = objDynamic.getString("voice");
										dynamic.setVoice(voice);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "length" }) != null) {
										String voice_length = objDynamic.getString("length");
										dynamic.setVoice_length(voice_length);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "voiceext" }) != null) {
										String voiceext = objDynamic.getString("voiceext");
										dynamic.setVoiceext(voiceext);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "commentcount" }) != null) {
										String commentsCount = objDynamic.getString("commentcount");
										dynamic.setCommentsCount(commentsCount);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "praisecount" }) != null) {
										String laudCount = objDynamic.getString("praisecount");
										dynamic.setLaudCount(laudCount);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "prastate" }) != null) {
										String praisestate = objDynamic.getString("prastate");
										dynamic.setPraisestate(praisestate);
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "prasie" }) != null) {
										String praise = objDynamic.getString("prasie");
										dynamic.setPraise(praise);
									}
									JSONArray jsonArray;
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "praiselist" }) != null) {
										jsonArray = objDynamic.getJSONArray("praiselist");
										Log.e("yan", "111");
										praises = new ArrayList<PraiseEntity>();
										for (int j = 0; j < jsonArray.length(); j++) {
											JSONObject objPraise = jsonArray.optJSONObject(j);
											praiseentity = new PraiseEntity();
											if (HttpUtil.getReturnValue(objPraise.toString(), new String[] { "uid" }) != null) {
												String praiseuid = objPraise.getString("uid");
												praiseentity.setUid(praiseuid);
												Log.e("yan", "uid");
											}
											if (HttpUtil.getReturnValue(objPraise.toString(), new String[] { "uname" }) != null) {
												String praiseuname = objPraise.getString("uname");
												praiseentity.setUname(praiseuname);
												Log.e("yan", "uid");
											}
											praises.add(praiseentity);
										}
										dynamic.setPraiseEntities(praises);
										Log.e("yan", "entity");
									}
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "commentlist" }) != null) {
										jsonArray = objDynamic.getJSONArray("commentlist");
										Log.e("yan", jsonArray.toString());
										comments = new ArrayList<CommentEntity>();
										for (int j = 0; j < jsonArray.length(); j++) {
											JSONObject objComment = jsonArray.optJSONObject(j);
											commententity = new CommentEntity();
											if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "id" }) != null) {
												String commentid = objComment.getString("id");
												commententity.setId(commentid);
											}
											if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "uid" }) != null) {
												String commentuid = objComment.getString("uid");
												commententity.setUid(commentuid);
											}
											if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "uname" }) != null) {
												String commentuname = objComment.getString("uname");
												commententity.setUname(commentuname);
											}
											if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "puid" }) != null) {
												String commentpuid = objComment.getString("puid");
												commententity.setPuid(commentpuid);
											}
											if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "puname" }) != null) {
												String commentpuname = objComment.getString("puname");
												commententity.setPuname(commentpuname);
											}
											if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "time" }) != null) {
												String commenttime = objComment.getString("time");
												commententity.setTime(commenttime);
											}
											if (HttpUtil.getReturnValue(objComment.toString(), new String[] { "content" }) != null) {
												String commentcontent = objComment.getString("content");
												commententity.setContent(commentcontent);
											}
											comments.add(commententity);
										}
										dynamic.setCommentEntities(comments);
									}
									// Same bracket stripping as in initOffData: "[a,b]" gives
									// {"a","b"}.
									if (HttpUtil.getReturnValue(objDynamic.toString(), new String[] { "photos" }) != null && !objDynamic.getString("photos").isEmpty()) {
										String photos = objDynamic.getString("photos");
										photos = photos.substring(1, photos.length() - 1);
										items = photos.split(",");
										dynamic.setItems(items);
									}
									dynamics.add(dynamic);
									// The adapter shares the dynamics list, so this redraw picks
									// up the entry just added.
									adapter.notifyDataSetChanged();
								}
							}

							// Leaves the switch directly from the success path; failures reach the
							// break after the else branch instead.
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showToast(getActivity(), "网络连接出错", Toast.LENGTH_SHORT);
				}
				break;
			// Handles the comment response. On success, the input is cleared, the list is rebuilt
			// from page "0" and the keyboard is hidden. Code "1002" is ignored silently, and any
			// other code shows the server's "m" text.
			case 2:
				if (msg.obj != null) {
					String cString = "";
					String mString = "";
					String dataString = msg.obj.toString();
					try {
						JSONObject object = new JSONObject(dataString);
						if (HttpUtil.getReturnValue(object.toString(), new String[] { "c" }) != null) {
							cString = object.getString("c");
						}
						if (HttpUtil.getReturnValue(object.toString(), new String[] { "m" }) != null) {
							mString = object.getString("m");
						}
						// If "c" is absent, cString stays "", which is neither "1" nor "1002", so
						// the toast shows mString, which may also be "".
						if (cString.equals("1")) {
							shuoshuoedit.setText("");
							// Forces the reload to replace the list, so the new comment appears
							// with fresh counts.
							isRefresh = true;
							new GetListThread("0").start();
							InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); // Context.INPUT_METHOD_SERVICE即就相当于"input_method"
					        inputMethodManager.hideSoftInputFromWindow(shuoshuoedit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						} else if (!cString.equals("1002")) {
							Toast.makeText(getActivity(), mString, Toast.LENGTH_SHORT).show();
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

	@Override
	public void onLoadMore() {
		isRefresh = false;
		scrollToPosition = firstItem;
		new GetListThread(index).start();
	}

	/**
	 * Fetches one page of 10 entries from the given cursor, with order "1" and the current user's
	 * id and key from MyMsg, and posts the raw result to h as message 1. It must not touch views
	 * because it runs off the main thread.
	 */
	class GetListThread extends Thread {

		/**
		 * Shadows the fragment's index and is captured at construction, so parsing that moves the
		 * outer cursor later does not change this request.
		 */
		private String index;

		public GetListThread(String index) {
			this.index = index;
		}

		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("index", index);
				obj.put("order", "1");
				obj.put("count", "10");
				// the request body carries the user key, so only the paging index is logged
				Log.e("yan", "动态参数" + index);

				// Blocks this worker thread until the call returns.
				String result = HttpUtil.execute("https://data.sample.example/api/v2_user_dyn_list", obj.toString(), null, 0, 0);
				Log.e("yan", "动态列表" + result);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				// Hands the result to the main thread; all parsing happens in h, not here.
				h.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts one comment with the target post id, the reply user id and the text, authenticated by
	 * the user's key and id from MyMsg, and sends the raw result to h as message 2.
	 */
	class PingLun extends Thread {
		private String id, content, puid;

		public PingLun(String id, String content, String puid) {
			this.id = id;
			this.content = content;
			this.puid = puid;
		}

		@Override
		public void run() {
			JSONObject object = new JSONObject();
			try {
				object.put("k", MyMsg.getInstance().getKey());
				object.put("u", MyMsg.getInstance().getId());
				object.put("dyid", id);
				object.put("puid", puid);
				object.put("content", content);
				String result = HttpUtil.execute("https://data.sample.example/api/v2_comment_dynamic", object.toString(), null, 0, 0);
				Log.e("yan", "评论" + result);
				h.sendMessage(h.obtainMessage(2, result));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Requests the current user's base info, sending their own id both as u and as uid, and posts
	 * the raw result to h as message 3. The HTTP call sits outside the try, so it is still made
	 * even if building the body fails partway.
	 */
	Runnable fetchInfoRunnable = new Runnable() {

		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("uid", MyMsg.getInstance().getId());
				Log.e("yan", "uid" + MyMsg.getInstance().getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtil.execute("https://data.sample.example/api/v2_user_baseinfo", obj.toString(), null, 0, 0);
			Log.e("yan", "个人信息" + result);
			h.sendMessage(h.obtainMessage(3, result));

		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * Runs on every scroll step and only stores the first visible row, which onLoadMore reads.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItem = firstVisibleItem;
		
		
	}
}
