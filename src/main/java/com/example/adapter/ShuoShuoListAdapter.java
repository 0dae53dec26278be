/*
 * Binds a list of feed posts to list rows, one row per post, and drives the like and reply actions
 * for each. getView fills a recycled row through a cached Holder: author avatar and name, body or
 * follow notice, image grid, like and comment counts, the names of users who liked the post, and a
 * nested comment list. A like click runs a Zan thread that posts to the server, and praiseHandler
 * applies the reply on the thread that created the handler. A reply click stores its target in the
 * "shuoshuo" SharedPreferences and opens the shared input panel. GetListThread fetches comments,
 * and handler h merges them and refreshes the last nested comment adapter that getView created.
 */
package com.example.adapter;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ui.ScrollViewForGridView;
import com.example.ui.ScrollViewforListView;
import com.example.util.CircleImageView;
import com.example.util.VerImageSpan;
import com.example.xinglu.EveryOneInfoActivity;
import com.example.xinglu.PingLunListActivity;
import com.example.xinglu.ShowOnePicAct;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.CommentEntity;
import com.alnemex.newstarway.entity.DynamicEntity;
import com.alnemex.newstarway.entity.PingLunEntity;
import com.alnemex.newstarway.entity.PraiseEntity;
import com.alnemex.newstarway.utils.GetHBitmapTask;
import com.alnemex.newstarway.utils.HttpUtil;
import com.velnonex.mengmengda.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseAdapter over the dynamics list; the list passed in is used directly, so changes the caller
 * makes to it show up at the next refresh.
 */
public class ShuoShuoListAdapter extends BaseAdapter {

	/**
	 * Overwritten in every getView with the bound post's likes; it keeps the list of the row bound
	 * last.
	 */
	private List<PraiseEntity> praiseEntities = new ArrayList<PraiseEntity>();
	private List<CommentEntity> commentEntities;
	/**
	 * Replaced in every getView, so handler h case 5 refreshes only the comment adapter of the row
	 * bound last.
	 */
	private TestAdapter pladapter;
	private Fragment activity;
	/**
	 * Fetched again in each getView and used later by the reply click listeners to force the
	 * keyboard open.
	 */
	private InputMethodManager imm;
	private EditText shuoshuoedit;
	private FrameLayout pl;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static Map<Integer, View> views = new HashMap<Integer, View>();

	private Context context;
	private List<DynamicEntity> dynamics;
	private String p_id;
	private TextView pinglun;
	/**
	 * One background thread, so avatar loads from all rows queue and run one at a time in request
	 * order.
	 */
	ExecutorService pool = Executors.newSingleThreadExecutor();


	/**
	 * pl is the reply panel shown when a reply starts, and shuoshuoedit is the input field inside
	 * it; rows share both.
	 */
	public ShuoShuoListAdapter(Context context,
			List<DynamicEntity> dynamics,FrameLayout pl,EditText shuoshuoedit) {
		this.context = context;
		this.dynamics = dynamics;
		this.pl = pl;
		this.shuoshuoedit = shuoshuoedit;

	}

	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 // Refreshed here so that the listeners created below have a manager to use.
		 imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		 Holder holder;
		// A new row inflates the layout once and caches every child lookup in a Holder stored as
		// the view's tag; a recycled row reuses that Holder and is rebound in full below.
		if (convertView == null) {
		convertView = LayoutInflater.from(context).inflate(
				R.layout.shuoshuolistitem, null);
		holder=new Holder();
		holder.shuoshuoiv = (CircleImageView) convertView
				.findViewById(R.id.shuoshuo_header_iv);
		holder.shuoshuoiv2 = (CircleImageView) convertView
				.findViewById(R.id.shuoshuo_header_iv2);
		holder.shuoshuoname = (TextView) convertView
				.findViewById(R.id.shuoshuo_name);
		holder.shuoshuocontent = (TextView) convertView
				.findViewById(R.id.shuoshuo_content);
		holder.shuoshuotime = (TextView) convertView
				.findViewById(R.id.shuoshuo_time);
		holder.zanlinear = (LinearLayout) convertView
				.findViewById(R.id.zan_linear);
		holder.pinglunlinear = (LinearLayout) convertView
				.findViewById(R.id.pinglun_linear);
		holder.grid = (ScrollViewForGridView) convertView
				.findViewById(R.id.shuoshuo_img_grid);
		holder.zangray = (ImageView) convertView
				.findViewById(R.id.shuoshuo_zan_gray);
		holder.zanred = (ImageView) convertView
				.findViewById(R.id.shuoshuo_zan_red);
		holder.fengexian = convertView
				.findViewById(R.id.shuoshuo_item_fengexian);
		holder.zan = (TextView) convertView
				.findViewById(R.id.shuoshuo_zan);
		
		holder.zanname = (TextView) convertView
				.findViewById(R.id.shuoshuo_zanname);
		
		holder.shuoshuobottomlayout = (LinearLayout) convertView
				.findViewById(R.id.shuoshuo_bottom);
		holder.guanzhucontent = (LinearLayout) convertView
				.findViewById(R.id.guanzhu_content);
		holder.nameone=(TextView) convertView
				.findViewById(R.id.guanzhu_name_one);
		holder.nametwo=(TextView) convertView
				.findViewById(R.id.guanzhu_name_two);
		holder.shuoshuolinear = (LinearLayout) convertView
				.findViewById(R.id.shuoshuo_linear);
		holder.lt = (ScrollViewforListView) convertView
				.findViewById(R.id.pl_list);
		convertView.setTag(holder);
		
		} else {
			holder=(Holder) convertView.getTag();
		}
		// Looked up on every bind and kept in a field, so handler h case 2 writes its count into
		// the comment label of the row bound last.
		pinglun = (TextView) convertView
				.findViewById(R.id.shuoshuo_pinglun);
		// The image grid gets its image count as a string, and "0" when the post has no items
		// array.
		final String[] items = dynamics.get(position).getItems();
		if(items!=null){
		  Log.e("yan",items.length+""); 
		  holder.grid.setAdapter(new TestTwoAdapter(context,
		  dynamics.get(position).getItems(),items.length+"")); 
		}else{
			holder.grid.setAdapter(new TestTwoAdapter(context,
				    dynamics.get(position).getItems(),"0")); 
		}
		//九宫格图片被点击事件
		holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				intent.setClass(context,ShowOnePicAct.class);
				// Passes the tapped image entry to the viewer with its first and last characters
				// dropped.
				intent.putExtra("fid",items[position].substring(1,items[position].length() - 1));
				context.startActivity(intent);	
			}
		});
				
		// Only "1" counts as liked; any other state shows the grey icon.
		if (dynamics.get(position).getPraisestate().equals("1")) {
			holder.zanred.setVisibility(View.VISIBLE);
			holder.zangray.setVisibility(View.GONE);
		} else {
			holder.zanred.setVisibility(View.GONE);
			holder.zangray.setVisibility(View.VISIBLE);
		
		}
		praiseEntities = dynamics.get(position)
				.getPraiseEntities();
		// Liker names are joined with "、" and the trailing separator is cut off: names A and B
		// give "A、B、", lastIndexOf finds index 3, and the substring is "A、B". The list is
		// non-empty here, so a separator always exists.
		final StringBuilder sbBuilder = new StringBuilder(); 
		if (praiseEntities.size() != 0) {
			holder.shuoshuobottomlayout.setVisibility(View.VISIBLE);
			holder.zanname.setVisibility(View.VISIBLE);
			holder.fengexian.setVisibility(View.VISIBLE);
			holder.shuoshuobottomlayout.setVisibility(View.VISIBLE);
			holder.zan.setText(praiseEntities.size()
					+ "");
			for (int i = 0; i < praiseEntities.size(); i++) {
				String name = praiseEntities.get(i)
						.getUname();
				sbBuilder.append(name+"、");
			}
			likeUsers=sbBuilder.substring(0, sbBuilder.lastIndexOf("、")).toString();
			holder.zanname.setMovementMethod(LinkMovementMethod.getInstance());
			// The text is set as SPANNABLE with LinkMovementMethod so that the name spans from
			// addClickablePart take taps.
			holder.zanname.setText(addClickablePart(likeUsers, praiseEntities),
					TextView.BufferType.SPANNABLE);
		} else {
			// With no likes, the bottom block is hidden here. The comment check below can show it
			// again, so that check must stay after this one.
			holder.zanname.setVisibility(View.GONE);
			holder.fengexian.setVisibility(View.GONE);
			holder.shuoshuobottomlayout.setVisibility(View.GONE);
			holder.zan.setText(0 + "");
		}
		
		commentEntities = dynamics.get(
				position).getCommentEntities();
		// The bottom block shows when there are likes or comments. A row with comments only is
		// hidden at the praise step and shown again here.
		if (commentEntities.size() != 0) {
			holder.shuoshuobottomlayout.setVisibility(View.VISIBLE);
			pinglun.setText(commentEntities
					.size() + "");
		}else{
			pinglun.setText(0+"");
		}
		
			
		// The divider is set last and overrides the earlier praise-step setting: it shows only
		// when both likes and comments exist.
		if (praiseEntities.size() != 0 && commentEntities.size() != 0) {
			holder.fengexian.setVisibility(View.VISIBLE);
		} else {
			holder.fengexian.setVisibility(View.GONE);
		}
		String header = dynamics.get(position)
				.getSuheader();
		Log.e("yan", "touxiang"+header);
		// An empty header string swaps in the second avatar view, which has no image load. Both
		// avatar views open the author's profile.
		if (!header.equals("")) {
			holder.shuoshuoiv.setVisibility(View.VISIBLE);
			holder.shuoshuoiv2.setVisibility(View.GONE);
			GetHBitmapTask task = new GetHBitmapTask(holder.shuoshuoiv);
			// The load runs on pool. On a recycled row the target view is the same, so an older
			// load still in the queue can land on the reused avatar.
			task.executeOnExecutor(pool, header);
		} else {
			holder.shuoshuoiv.setVisibility(View.GONE);
			holder.shuoshuoiv2.setVisibility(View.VISIBLE);
		}
		holder.shuoshuoiv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("otherid", dynamics
						.get(position).getSuid());
				intent.setClass(context, EveryOneInfoActivity.class);
				context.startActivity(intent);

			}
		});
		holder.shuoshuoiv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("otherid", dynamics
						.get(position).getSuid());
				intent.setClass(context, EveryOneInfoActivity.class);
				context.startActivity(intent);

			}
		});
		holder.shuoshuoname.setText(dynamics
				.get(position).getSuname()
				+ "");
		holder.shuoshuoname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("otherid", dynamics
						.get(position).getSuid());
				intent.setClass(context, EveryOneInfoActivity.class);
				context.startActivity(intent);
			}
		});
		
		
			// "attention" posts show the two linked names, the author and the followed user, each
			// opening that user's profile. "edit" posts show the text body. Any other kind hides
			// both.
			if(dynamics.get(position).getOrg().toString()
					.equals("attention")){
				holder.shuoshuocontent.setVisibility(View.GONE);
				holder.guanzhucontent.setVisibility(View.VISIBLE);
				holder.nameone.setText(dynamics
						.get(position).getSuname());
				holder.nametwo.setText(dynamics
						.get(position).getPname());
				holder.nameone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent  = new Intent();
						intent.putExtra("otherid", dynamics.get(position).getSuid());
						intent.setClass(context, EveryOneInfoActivity.class);
						context.startActivity(intent);
					}
				});
				holder.nametwo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent  = new Intent();
						intent.putExtra("otherid", dynamics.get(position).getPuid());
						intent.setClass(context, EveryOneInfoActivity.class);
						context.startActivity(intent);
					}
				});
			}else if(dynamics.get(position).getOrg().toString()
								.equals("edit")){
					holder.guanzhucontent.setVisibility(View.GONE);
					holder.shuoshuocontent.setVisibility(View.VISIBLE);
					holder.shuoshuocontent.setText(dynamics
						.get(position).getContent());
			}else{
				holder.guanzhucontent.setVisibility(View.GONE);
				holder.shuoshuocontent.setVisibility(View.GONE);
				holder.guanzhucontent.setVisibility(View.GONE);
			}
	
		// Keeps characters 5 to 15 of the time string, which for the yyyy-MM-dd HH:mm:ss layout is
		// month, day, hour and minute. A shorter string throws here.
		holder.shuoshuotime.setText(dynamics
				.get(position).getTime()
				.substring(5, 16));
		//赞的点击事件
		if (dynamics.get(position).getPraisestate()
				.equals("0")) {
			Log.e("jiang", "##");
			// Only unliked posts get a like listener, always with type "1". It captures this row's
			// views and the post's own praise and comment lists.
			MyOnclickListener listener = new MyOnclickListener(dynamics.get(
					position).getId(), holder.zan, holder.zanname, holder.zangray,
					holder.zanred, holder.fengexian, holder.shuoshuobottomlayout, "1",dynamics
					 .get(position).getPraiseEntities(),dynamics
					 .get(position).getCommentEntities());
			holder.zanlinear.setOnClickListener(listener);
		} else {
			// 复用的条目不能保留上一条说说的赞监听
			holder.zanlinear.setOnClickListener(null);
		}
		
		//评论按钮的点击事件
		holder.pinglunlinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts a reply to the post itself. The post id, author id and post index are
				// written to prefs, with the index stored under both "index" and "pinglunindex",
				// along with the row position. commit writes them synchronously before the panel
				// opens.
				shuoshuoedit.setFocusable(true);
				shuoshuoedit.setFocusableInTouchMode(true);
				shuoshuoedit.requestFocus();
				InputMethodManager inputManager =
	                    (InputMethodManager)shuoshuoedit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(shuoshuoedit, 0);
				SharedPreferences preferences = context.getSharedPreferences(
						"shuoshuo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("id", dynamics.get(position)
						.getId());
				editor.putString("suid", dynamics.get(position)
						.getSuid());
				editor.putString("index", dynamics.get(position)
						.getIndex());
				editor.putString("pinglunindex", dynamics.get(position)
						.getIndex());
				// The position key is written only by this path; a reply to a comment leaves the
				// last stored position in place.
				editor.putInt("position", position);
				editor.commit();
				pl.setVisibility(View.VISIBLE);
				shuoshuoedit.requestFocus();
				imm.showSoftInputFromInputMethod(shuoshuoedit.getWindowToken(), InputMethodManager.SHOW_FORCED);
			}
		});
		//说说条目的点击事件
		holder.shuoshuolinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the comment page with the whole post passed as a Serializable extra.
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("dynamic", dynamics.get(position));
				intent.setClass(context, PingLunListActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
				
			}
		});
		
		
		//listview一横线点击事件
		holder.lt = (ScrollViewforListView) convertView
				.findViewById(R.id.pl_list);
		// Each bind builds a new comment adapter over the whole post and rebinds the nested list.
		pladapter = new TestAdapter(context,
				dynamics.get(position));
		holder.lt.setAdapter(pladapter);
		holder.lt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int commentPosition,
						long id) {
					// Starts a reply to one comment. "suid" holds the commenter's uid, and
					// commentPosition indexes the post's comment list. "index" and "position" are
					// not written, so their last values stay in prefs.
					shuoshuoedit.setFocusable(true);
					shuoshuoedit.setFocusableInTouchMode(true);
					shuoshuoedit.requestFocus();
					InputMethodManager inputManager =
		                    (InputMethodManager)shuoshuoedit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(shuoshuoedit, 0);
					SharedPreferences preferences = context.getSharedPreferences(
							"shuoshuo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("id", dynamics
							.get(position).getId());
					editor.putString("suid", dynamics
							.get(position).getCommentEntities().get(commentPosition).getUid());
					editor.putString("pinglunindex", dynamics.get(position)
							.getIndex());
					editor.commit();
					pl.setVisibility(View.VISIBLE);
					shuoshuoedit.requestFocus();
					//开始弹
					imm.showSoftInputFromInputMethod(shuoshuoedit.getWindowToken(), InputMethodManager.SHOW_FORCED);

				}
			});

		return convertView;
	}

	/**
	 * The view holder: it caches child views so recycled rows skip findViewById. Only the fields
	 * set in getView are used in the code here.
	 */
	class Holder {
		CircleImageView shuoshuoiv, shuoshuoiv2;
		TextView shuoshuoname, shuoshuocontent, shuoshuotime,nameone,nametwo;
		LinearLayout zanlinear, pinglunlinear,guanzhucontent;
		ImageView zangray, zanred,one,two,three,four,five,six,seven,eight,nine,ten,tri;
		ScrollViewForGridView grid;
		TextView zan, zanname;
		LinearLayout shuoshuolinear, shuoshuobottomlayout;
		ScrollViewforListView lt;
		View fengexian;
	}

	//赞
	class MyOnclickListener implements android.view.View.OnClickListener {
		/**
		 * The views of the row that created this listener; the reply handler updates them
		 * directly.
		 */
		TextView zan;
		TextView zanname;
		View fenge;
		LinearLayout shuoshuobottom;
		String type;
		String id;
		/**
		 * Gets the bound post's praise list; a successful like appends the current user to it.
		 */
		List<PraiseEntity> praiseEntities = new ArrayList<PraiseEntity>();
		ImageView zanred, zangray;
		List<CommentEntity> commentEntities =new ArrayList<CommentEntity>();


		/**
		 * type is sent as the like request's "type" field; getView always passes "1".
		 */
		public MyOnclickListener(String id,TextView zan, TextView zanname, ImageView zangray,
				ImageView zanred, View fenge, LinearLayout shuoshuobottom,
				String type,List<PraiseEntity> praiseEntities,List<CommentEntity> commentEntities) {
			this.id=id;
			this.zan = zan;
			this.zanname = zanname;
			this.zangray = zangray;
			this.zanred = zanred;
			this.fenge = fenge;
			this.type = type;
			this.shuoshuobottom = shuoshuobottom;
			this.praiseEntities=praiseEntities;
			this.commentEntities=commentEntities;
		}

		@Override
		public void onClick(View v) {
			// Acts only on the like container. A post already marked "1" in dynamics is skipped,
			// so repeated taps after a successful like send nothing.
			switch (v.getId()) {
			case R.id.zan_linear:
				// 已赞过的说说不再发赞
				for (DynamicEntity d : dynamics) {
					if (d.getId().equals(id) && d.getPraisestate().equals("1")) {
						return;
					}
				}
				// Each tap that passes the check starts a new thread, so taps made before the
				// reply arrives each send a request.
				Zan zan = new Zan(id, type);
				zan.start();
				break;
			}
		}

		/**
		 * Created together with the listener in getView on the UI thread, so it binds to that
		 * thread's looper and its handleMessage may touch views.
		 */
		Handler praiseHandler = new Handler() {

			public void handleMessage(Message msg) {
				PraiseEntity praiseentity;
				switch (msg.what) {
				case 1:
					// A null result is shown as a no-network toast.
					if (msg.obj != null) {
						String resultdata = msg.obj.toString();
						String c = "";
						String m = "";
						String count = "";
						try {
							// The presence checks guard each getString, which would throw on a
							// missing key, so a missing "c" leaves "" and no branch runs.
							JSONObject jsonObject = new JSONObject(resultdata);
							if (HttpUtil.getReturnValue(jsonObject.toString(),
									new String[] { "c" }) != null) {
								c = jsonObject.getString("c");
							}
							if (HttpUtil.getReturnValue(jsonObject.toString(),
									new String[] { "m" }) != null) {
								m = jsonObject.getString("m");
							}
							// On code "1", the current user from MyMsg is appended to the liked
							// list. Every post with this id is marked "1", so the next bind shows
							// red and the listener is removed.
							if (c.equals("1")) {
								 praiseentity=new PraiseEntity();
								 Log.e("yan", "1daxiao"+praiseEntities.size()+praiseEntities.toString());
								 praiseentity.setUname(MyMsg.getInstance().getName());
								 praiseentity.setUid(MyMsg.getInstance().getId());
								 praiseEntities.add(praiseentity);
								 for (DynamicEntity d : dynamics) {
									 if (d.getId().equals(id)) {
										 d.setPraisestate("1");
									 }
								 }
								 shuoshuobottom.setVisibility(View.VISIBLE);
								 zanname.setVisibility(View.VISIBLE);
								 // The divider appears only if the post already has comments,
								 // which matches the rule in getView.
								 if(commentEntities.size()!=0){
									 fenge.setVisibility(View.VISIBLE);
								 }
								 
								 // Rebuilds the liker text with the same join and trim as getView,
								 // now including the new name.
								 StringBuilder sbBuilder = new StringBuilder(); 
								 if(praiseEntities.size()!=0){
										for (int i = 0; i < praiseEntities.size(); i++) {
											String name = praiseEntities.get(i)
													.getUname();
											sbBuilder.append(name+"、");
										}
										likeUsers=sbBuilder.substring(0, sbBuilder.lastIndexOf("、")).toString();
								 zanname.setMovementMethod(LinkMovementMethod.getInstance());
								 zanname.setText(addClickablePart(likeUsers, praiseEntities),
											TextView.BufferType.SPANNABLE);
								 }else {
									 zanname.setVisibility(View.GONE);
								}
								 // The count label and the red icon change only when the reply
								 // carries "count"; without it, only the names update.
								 if (HttpUtil.getReturnValue(jsonObject
											.toString(), new String[] { "count" }) != null) {
										count = jsonObject.getString("count");
										zan.setText(count);
										zanred.setVisibility(View.VISIBLE);
										zangray.setVisibility(View.GONE);
									}
					
							} else if (c.equals("1002")) {
								
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						// Reached when the thread passes a null result.
						Toast.makeText(context, "网络未连接", Toast.LENGTH_LONG).show();
					}
					break;

				}
			}
		};

		// 赞的子线程
		class Zan extends Thread {
			/**
			 * These shadow the listener's id and type with the values given at start.
			 */
			private String id;
			private String type;

			public Zan(String id, String type) {
				this.id = id;
				this.type = type;
			}

			public void run() {
				// The request carries the session key and user id from MyMsg, the post id and the
				// like type.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("k", MyMsg.getInstance().getKey());
					jsonObject.put("u", MyMsg.getInstance().getId());
					jsonObject.put("dyid", id);
					jsonObject.put("type", type);
					String result = HttpUtil.execute(
							"https://data.app.example/xl/v2_praise_dynamic",
							jsonObject.toString(), null, 0, 0);
					Log.e("yan", "赞" + result);
					// Hands the raw reply, possibly null, to praiseHandler as what 1, so the
					// parsing and view updates run on the UI thread.
					praiseHandler.sendMessage(praiseHandler.obtainMessage(1, result));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shared output of the name joins in getView and praiseHandler; each writer sets it before
	 * reading it back.
	 */
	private String likeUsers;
	private PingLunEntity Pinglun;
	private JSONArray dynamicPhotos2;
	private ImageView hasSiliaoImageView;
	private TextView name;
	private ImageView header;
	private StringBuilder sbBuilder;
	/**
	 * Filled by handler h case 5, which clears it first and then adds one entry for each comment
	 * returned.
	 */
	private List<PingLunEntity> Pingluns = new ArrayList<PingLunEntity>();
	/**
	 * Created when the adapter is built, so it runs on the constructing thread's looper. It
	 * handles what 2 and what 5.
	 */
	Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case 2 updates the comment label with "评论：" and the count from a code-"1" reply. The
			// label is the one bound last.
			case 2: {
				String c = "";
				String m = "";
				if (msg.obj != null) {
					String data = msg.obj.toString();
					JSONObject object;

					try {
						object = new JSONObject(data);
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "c" }) != null) {
							c = object.getString("c");
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "m" }) != null) {
							m = object.getString("m");
						}

						if (c.equals("1")) {
							String count = "";
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "count" }) != null) {
								count = object.getString("count");
								pinglun.setText("评论：" + count);
							}

						} else if (c.equals("1002")) {

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(context, "网络未连接", Toast.LENGTH_LONG).show();
				}
				break;
			}
			// Case 5 takes a comment-list reply. On code "1" it rebuilds Pingluns from "datas".
			case 5:
				String c = "",m="";
				if (msg.obj != null) {
					String data = msg.obj.toString();
					JSONObject object;
					try {
						object = new JSONObject(data);
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "c" }) != null) {
							c = object.getString("c");
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "m" }) != null) {
							m = object.getString("m");
						}
						if (c.equals("1")) {
							// The list is cleared even when "datas" turns out missing or empty, so
							// a reply with no comments leaves the list empty.
							if(Pingluns!=null){
							Pingluns.clear();
							}
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "datas" }) != null) {
								JSONArray datas = object.getJSONArray("datas");
								if (datas.length() != 0) {
									for (int i = 0; i < datas.length(); i++) {
										JSONObject jo = datas.optJSONObject(i);
										// Each entry holds only the fields present in its JSON
										// object; missing keys leave the entity's defaults.
										Pinglun = new PingLunEntity();
										if (HttpUtil.getReturnValue(jo
												.toString(),
												new String[] { "index", })!= null) {
											jo.getString("index");
										}
										
										if (HttpUtil.getReturnValue(jo
												.toString(),
												new String[] { "uid", }) != null) {
											 String uid = jo
													.getString("uid");
											Pinglun.setSuid(uid);
										}
										if (HttpUtil.getReturnValue(jo
												.toString(),
												new String[] { "uname", }) != null) {
											String uname = jo.getString("uname");
											Pinglun.setSuname(uname);
										}
										if (HttpUtil.getReturnValue(jo
												.toString(),
												new String[] { "uheader", }) != null) {
											 String header = jo.getString("uheader");
											Pinglun.setSuheader(header);
										}
										if (HttpUtil.getReturnValue(jo
												.toString(),
												new String[] { "content", }) != null) {
											 String content = jo.getString("content");
											Pinglun.setContent(content);
										}
										if (HttpUtil.getReturnValue(jo
												.toString(),
												new String[] { "time" }) != null) {
											 String time = jo.getString("time");
											 Pinglun.setTime(time);
										}
										Pingluns.add(Pinglun);
									}
									// Called only when at least one comment came back.
									pladapter.notifyDataSetChanged();
								}
								
							}
						} else if (!c.equals("1002")) {
							// Error codes other than 1002 show the server message as a toast; 1002
							// is passed over quietly.
							Toast.makeText(context, m, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				break;
			}
		}
	};

	/**
	 * Fetches one post's comments on a background thread and hands the reply to handler h as what
	 * 5.
	 */
	class GetListThread extends Thread {
		private String index;
		private String did;

		public GetListThread(String index, String did) {
			this.index = index;
			this.did = did;
		}

		@Override
		public void run() {
			String resultString = null;
			JSONObject jsonObject = new JSONObject();
			try {
				// The request always starts at index "0" with order "0" and asks for at most 30
				// comments. The index passed in is not part of it.
				jsonObject.put("k", MyMsg.getInstance().getKey());
				jsonObject.put("u", MyMsg.getInstance().getId());
				jsonObject.put("dyid", did);
				jsonObject.put("index", "0");
				jsonObject.put("order", "0");
				jsonObject.put("count", "30");
				resultString = HttpUtil.execute(
						"https://data.app.example/xl/v2_dynamic_commentlist",
						jsonObject.toString(),null,0,0);
				Log.e("yan", "评论列表：" + resultString);
				 // A null result is still sent; case 5 then does nothing, with no toast.
				 h.sendMessage(h.obtainMessage(5, resultString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//赞列表显示
	private SpannableString msp;

	 /**
	  * Builds the like line: an icon, then the clickable liker names, then the count with "个人赞了".
	  * str must be the names joined in list order, as the callers build it.
	  */
	 private SpannableStringBuilder addClickablePart(String str,final List<PraiseEntity> praiseEntities) {
		 	
		 
			Drawable drawable = context.getResources().getDrawable(R.drawable.shuoshuo_yizan);
			// Draws the icon 37 by 35 pixels.
			drawable.setBounds(0, 0, 37, 35);// 设置边界
			VerImageSpan span = new VerImageSpan(drawable);
			// The first character is a placeholder that the image span draws over; the trailing
			// space keeps the names off the icon.
			SpannableString spanStr = new SpannableString("p ");
			spanStr.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 将图片替换第一个字符
			SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
			ssb.append(str);
			// One name per praising user, as str lists them, so a "、" inside a name splits nothing.
			int start;
			if(praiseEntities.size()>0){
				for (int i = 0; i < praiseEntities.size(); i++) {
					final PraiseEntity praiseEntity = praiseEntities.get(i);
					final String temp = String.valueOf(praiseEntity.getUname());
					// The span start is the name's index in str, shifted by the 2-character
					// prefix. For str "A、Bob", Bob is at index 2, so its span covers 4 to 7.
					// indexOf finds the first match, so two users with the same name both get
					// spans on that first occurrence.
					start = str.indexOf(temp) + spanStr.length();
					ssb.setSpan(new ClickableSpan() {
					
						@Override
						public void updateDrawState(TextPaint ds) {
							// Keeps the default link styling but colours names red with no
							// underline.
							super.updateDrawState(ds);
							ds.setColor(Color.RED);
							ds.setUnderlineText(false);
						}
					
						// 点击事件
						@Override
						public void onClick(View widget) {
							// Opens the tapped liker's profile through that entity's uid, so each
							// span goes to its own user.
							Intent intent = new Intent();	
							intent.putExtra("otherid", praiseEntity.getUid());
							intent.setClass(context, EveryOneInfoActivity.class);
							context.startActivity(intent);
			}
		}, start, start + temp.length(), 0);
				}
		}
		// The count comes from the list size. For three likers the text reads icon, the names,
		// then "3个人赞了".
		return ssb.append(praiseEntities.size()+"个人赞了");
	}
	 
	 /**
	  * Parses a yyyy-MM-dd HH:mm:ss string with the China locale. A string that fails to parse
	  * prints a stack trace and returns null.
	  */
	 public static Date StringToUtilDate(String s){  
			Date date=null;   
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);  
		try {  
			date = sdf.parse(s);   
		} catch (ParseException e) {  
		  
			e.printStackTrace();   
		}   
			return date;  
		}
}
