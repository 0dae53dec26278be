/*
 * Shows the signed-in user's own profile page. On creation and on each resume, a background thread
 * posts the user's id and key to a base-info service and sends the reply to `handler` as message
 * 3. Message 3 parses the JSON into a new `User`, fills in the name, signature and level views,
 * and, when header or poster file ids are present, starts more threads whose image streams come
 * back as messages 10 and 11. A receiver for push-message arrivals is registered in `onCreateView`
 * and unregistered in `onDestroyView`. It sets flags that, together with the "tixing" preference,
 * decide whether the new-private-message marker shows. Every clickable row shares one listener
 * that switches on the view id and opens the matching activity.
 */
package com.example.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ui.Levels;
import com.example.util.CircleImageView;
import com.example.xinglu.DuiZhanListActivity;
import com.example.xinglu.EveryOneDongTaiActivity;
import com.example.xinglu.GiftListActivity;
import com.example.xinglu.GuanZhuPeoActivity;
import com.example.xinglu.HuoquJinbiActivity;
import com.example.xinglu.JiHuiListActivity;
import com.example.xinglu.MainActivity;
import com.example.xinglu.PerInfoActivity;
import com.example.xinglu.SetActivity;
import com.example.xinglu.ShangChengActivity;
import com.example.xinglu.SixinListAct;
import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.BitmapUtil;
import com.alnemex.newstarway.utils.HttpUtil;
import com.velnonex.mengmengda.R;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的 
 */
public class FourFragment extends Fragment {

	/**
	 * Inflated once per `onCreateView`; every `findViewById` lookup below goes through it.
	 */
	private View rootView;					//根对象
	//view操作变量
	private CircleImageView userheader;     //用户头像
	
	private TextView username;				//用户昵称
	private TextView userhao;				//用户号
	private TextView usersign;				//用户个性签名
	
	private ImageView myheaderbg;			//用户头像背景图片
	private ImageView myslevel;				//用户所属等级
	private ImageView sixintixing;			//新私信提醒
	
	/**
	 * Stays null until the first message 3 that has "datas", then is replaced by a fresh `User` on
	 * every such reply; the header click checks for null, the settings row passes it as is.
	 */
	private User user;
	IntentFilter filter = new IntentFilter();
	private static final String NOTIFY_VIEW_ACTIVON = "com.arrownock.push.PushService.MSG_ARRIVAL";
	private MyBroadCast myBroadCast;

	private  int []rolelevelsImages;	
	private  int []userlevelsImages;
	/**
	 * Set true only by the receiver and never cleared here. The marker shows when "tixing" is
	 * "true", or when both this flag and `fourSiliao` are true.
	 */
	private boolean isbroad=false;
	/**
	 * Static and public, so it outlives this instance. The private-message row resets it to false.
	 */
	public static boolean fourSiliao=false;
	
	/**
	 * These four keep the last value received. The `user` setters for them run even when a reply
	 * lacks the key, so an earlier value, or "" before any, is carried over.
	 */
	private String meili="";
	private String golds="";
	private String ulevel="";
	private String slevel="";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView=inflater.inflate(R.layout.activity_four, null);
		
		// The fetch starts before the views are looked up. The reply reaches `handler` on the main
		// thread only after this method returns, so the views are assigned by then. `onResume`
		// starts a second fetch, so the first display sends two requests.
		new Thread(fetchInfoRunnable) .start();
		initBroad();//初始化广播
		
		//注册控件
		userheader=(CircleImageView) rootView.findViewById(R.id.iv_user_head);//头像
		myheaderbg=(ImageView) rootView.findViewById(R.id.my_header_bg);//头像背景图片
		myslevel=(ImageView) rootView.findViewById(R.id.myslevel);//所属等级
		sixintixing=(ImageView) rootView.findViewById(R.id.sixin_tixing);//新私信提醒
		
		username=(TextView) rootView.findViewById(R.id.tv_user_name);//昵称
		userhao=(TextView) rootView.findViewById(R.id.tv_user_hao);//id
		usersign=(TextView) rootView.findViewById(R.id.tv_user_qianming);//签名
		RelativeLayout mytopview=(RelativeLayout) rootView.findViewById(R.id.my_layout_view);
		
		//设置顶部图片背景大小比例
		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				DeviceInfo.getInstance(getActivity()).getDeviceWidth(), (int) (DeviceInfo.getInstance(getActivity()).getDeviceHeight() * 0.382f));
		mytopview.setLayoutParams(layoutParams);
		
		
		Log.e("yan", "uid"+MyMsg.getInstance().getId());;
		
		LinearLayout guanzhulayout=(LinearLayout) rootView.findViewById(R.id.guanzhu_linear);
		LinearLayout sixinlayout=(LinearLayout) rootView.findViewById(R.id.sixin_linear);
		LinearLayout chongzhilayout=(LinearLayout) rootView.findViewById(R.id.chongzhi_linear);
		
		RelativeLayout duizhanlayout=(RelativeLayout) rootView.findViewById(R.id.duizhan_layout);
		RelativeLayout giftlayout=(RelativeLayout) rootView.findViewById(R.id.gift_layout);
		RelativeLayout jihuilayout=(RelativeLayout) rootView.findViewById(R.id.jihui_layout);
		RelativeLayout shoplayout=(RelativeLayout) rootView.findViewById(R.id.shop_layout);
		RelativeLayout setlayout=(RelativeLayout) rootView.findViewById(R.id.set_layout);
		RelativeLayout perdongtailayout=(RelativeLayout) rootView.findViewById(R.id.perdongtai_layout);
		
		// Each row gets its own `MyonClickListener` instance, but all of them dispatch on
		// `v.getId()` alone.
		guanzhulayout.setOnClickListener(new MyonClickListener());
		sixinlayout.setOnClickListener(new MyonClickListener());
		chongzhilayout.setOnClickListener(new MyonClickListener());
		duizhanlayout.setOnClickListener(new MyonClickListener());
		giftlayout.setOnClickListener(new MyonClickListener());
		jihuilayout.setOnClickListener(new MyonClickListener());
		shoplayout.setOnClickListener(new MyonClickListener());
		setlayout.setOnClickListener(new MyonClickListener());
		userheader.setOnClickListener(new MyonClickListener());
		perdongtailayout.setOnClickListener(new MyonClickListener());
		return rootView;
	}
	/**
	 * 设置头像
	 */
	private void setMenuHeader() {
		// Message 3 stores the header id in `MyMsg` just before calling this, so the id read here
		// is the one just received.
		if (MyMsg.getInstance().getHeader() != null) {
			final String fid = MyMsg.getInstance().getHeader();
			new Thread(new Runnable() {
				@Override
				public void run() {
					InputStream inStream = HttpUtil.getFileById(fid, MyMsg
							.getInstance().getId(), MyMsg.getInstance().getKey());
					// Message 10 carries the raw stream; decoding and round-cropping happen on the
					// main thread in `handler`.
					handler.sendMessage(handler.obtainMessage(10, inStream));
				}
			}).start();
		}
	}
	/**
	 * 设置头像背景图片
	 */
	private void setMenuHeaderbg() {
		// Only called from message 3 after `user` has been rebuilt, so `user` is non-null here.
		if (user.getPoster() != null) {
			final String fid = user.getPoster();
			new Thread(new Runnable() {
				@Override
				public void run() {
					InputStream inStream = HttpUtil.getFileById(fid, MyMsg
							.getInstance().getId(), MyMsg.getInstance().getKey());
					handler.sendMessage(handler.obtainMessage(11, inStream));
				}
			}).start();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refetching on every resume refreshes the profile after returning from other screens. The
		// name is first set from the cached `MyMsg` value so it shows before the reply arrives.
		new Thread(fetchInfoRunnable) .start();
		// Re-evaluates the marker, since the preference or `fourSiliao` may have changed while
		// away.
		initNewXinxi();
		username.setText(MyMsg.getInstance().getName());
	}

	/**
	 * 初始化广播
	 */
	private void initBroad() {
		myBroadCast = new MyBroadCast();
		filter.addAction(NOTIFY_VIEW_ACTIVON);
		// Registered on the activity and paired with the unregister in `onDestroyView`, so it only
		// listens while this view exists.
		getActivity().registerReceiver(myBroadCast, filter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(myBroadCast);
	}
	

	/**
	 * 新的提醒
	 */
	private void initNewXinxi() {
		// Only the exact string "true" shows the marker. A missing key falls back to "", which
		// leaves the decision to the two flags.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("main",Context.MODE_WORLD_READABLE);
		String tixing=sharedPreferences.getString("tixing", "");//获取提醒
		if(tixing.equals("true")){
			sixintixing.setVisibility(View.VISIBLE);
		}else{
			if(fourSiliao && isbroad){
				sixintixing.setVisibility(View.VISIBLE);
				Log.e("yan", "four1");
			}else{
				Log.e("yan", "four2");
				sixintixing.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 广播接收者
	 */
	class MyBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(NOTIFY_VIEW_ACTIVON)) {//有新信息
				// `onReceive` runs on the main thread, so `initNewXinxi` can change the marker's
				// visibility directly.
				isbroad=true;
				fourSiliao=true;
				initNewXinxi();
			}
		}
		
	}
	
	/**
	 * 按钮点击监听
	 *
	 */
	class MyonClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_user_head://头像
				if(user!=null){
					Intent personInfoIntent=new Intent();
					Bundle personInfoBundle=new Bundle();
					// The whole `User` travels to the profile screen as a serializable extra.
					personInfoBundle.putSerializable("user", user);
					personInfoIntent.setClass(getActivity(),PerInfoActivity.class);
					personInfoIntent.putExtras(personInfoBundle);
					startActivity(personInfoIntent);
				}
				break;
			case R.id.guanzhu_linear:
				Intent guanzhuIntent=new Intent();
				guanzhuIntent.setClass(getActivity(), GuanZhuPeoActivity.class);
				startActivity(guanzhuIntent);
				break;
			case R.id.sixin_linear://私信列表入口
				// Clears "tixing" and both static flags before `initNewXinxi`. With "" and
				// `fourSiliao` false, that call hides the marker. Reversing the order would leave
				// it visible.
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("main",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("tixing", "");
				editor.commit();
				MainActivity.mainSiliao=false;
				fourSiliao=false;
				initNewXinxi();
				
				Intent sixinIntent=new Intent();
				sixinIntent.setClass(getActivity(), SixinListAct.class);
				startActivity(sixinIntent);
				
				break;
				
			case R.id.chongzhi_linear://获取金币入口
				Intent chongzhiIntent=new Intent();
				chongzhiIntent.setClass(getActivity(), HuoquJinbiActivity.class);
				startActivity(chongzhiIntent);
				break;
				
			case R.id.set_layout:
				Intent setIntent=new Intent();
				Bundle setBundle=new Bundle();
				setBundle.putSerializable("user", user);
				setIntent.setClass(getActivity(), SetActivity.class);
				setIntent.putExtras(setBundle);
				startActivity(setIntent);
				break;
			case R.id.perdongtai_layout:
				Intent dongtaiIntent=new Intent();
				// Passes the user's own id as "otherid", so the feed screen shows this user's
				// posts.
				dongtaiIntent.putExtra("otherid", MyMsg.getInstance().getId());
				dongtaiIntent.setClass(getActivity(), EveryOneDongTaiActivity.class);
				startActivity(dongtaiIntent);
				break;
			case R.id.duizhan_layout:
				Intent duizhanIntent=new Intent();
				duizhanIntent.setClass(getActivity(), DuiZhanListActivity.class);
				startActivity(duizhanIntent);
				break;
			case R.id.gift_layout:
				Intent giftIntent=new Intent();
				giftIntent.setClass(getActivity(), GiftListActivity.class);
				startActivity(giftIntent);
				break;
			case R.id.jihui_layout:
				Intent jihuiIntent=new Intent();
				jihuiIntent.setClass(getActivity(), JiHuiListActivity.class);
				startActivity(jihuiIntent);
				break;
			case R.id.shop_layout:
				Intent shopIntent=new Intent();
				shopIntent.setClass(getActivity(), ShangChengActivity.class);
				startActivity(shopIntent);
				break;
			
				
				
			default:
				break;
			}
		}
	}
	
	
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Messages from the worker threads can arrive after the fragment has left its
			// activity. Returning here avoids using a null activity for the toast and views.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 3: // 个人基本信息
				String c = ""; 	//返回状态码值
				
				// A null result from the request thread is reported to the user as a network
				// error.
				if (msg.obj != null) {
					String infojson = msg.obj.toString();
					try {
						JSONObject object_all = new JSONObject(infojson);
						// `getReturnValue` is used as a presence check before each `getString`, so
						// missing keys are skipped instead of raising `JSONException`.
						if (HttpUtil.getReturnValue(object_all.toString(), new String[]{"c"}) != null)
							c = object_all.getString("c");
						if (HttpUtil.getReturnValue(object_all.toString(), new String[]{"m"}) != null)
							object_all.getString("m");
						if (HttpUtil.getReturnValue(object_all.toString(), new String[]{"datas"}) != null) {
							JSONObject datas = object_all.getJSONObject("datas");
							// A fresh `User` each time; fields whose keys are absent stay at the
							// new object's defaults.
							user=new User();
							if (HttpUtil.getReturnValue(datas.toString(), new String[]{"header"}) != null) {
								String header = datas.getString("header");
								user.setHeader(header);
								MyMsg.getInstance().setHeader(header);
								// Triggers a header download whose stream returns as message 10.
								setMenuHeader();
							}
							if (HttpUtil.getReturnValue(datas.toString(), new String[]{"poster"}) != null) {
								String poster = datas.getString("poster");
								user.setPoster(poster);
								// Triggers a poster download whose stream returns as message 11.
								setMenuHeaderbg();
							}
							if (HttpUtil.getReturnValue(datas.toString(), new String[]{"id"}) != null) {
								String id = datas.getString("id");
								user.setUid(id);
							}
							if (HttpUtil.getReturnValue(datas.toString(), new String[]{"name"}) != null) {
								String name = datas.getString("name");
								user.setName(name);
								MyMsg.getInstance().setName(name);
								username.setText(name);
							}
							if (HttpUtil.getReturnValue(datas.toString(), new String[]{"signs"}) != null) {
								String sign = datas.getString("signs");
								user.setSign(sign);
								MyMsg.getInstance().setSign(sign);
								usersign.setText(sign);
							}
							if (HttpUtil.getReturnValue(datas.toString(), new String[]{"city"}) != null) {
								String city = datas.getString("city");
								user.setAddress(city);
							}
							if (HttpUtil.getReturnValue(datas.toString(), new String[]{"money"}) != null) {
								String money = datas.getString("money");
								user.setMoney(money);
							}
							if (HttpUtil.getReturnValue(datas.toString(), new String[]{"meili"}) != null)
								meili=datas.getString("meili");
							user.setMeili(meili);
							if (HttpUtil.getReturnValue(datas.toString(), new String[]{"golds"}) != null)
								golds=datas.getString("golds");
							user.setCaifu(golds);
							if (HttpUtil.getReturnValue(datas.toString(), new String[]{"ulevel"}) != null){
								ulevel = datas.getString("ulevel");
								userlevelsImages=Levels.user_levelsImgs;
								// The level string is used as an array index. For example, "3"
								// selects `Levels.user_levelsImgs[3]`.
								myslevel.setImageResource(userlevelsImages[Integer.parseInt(ulevel)]);//设置普通用户等级
							}
							user.setUlevel(ulevel);
							
							if (HttpUtil.getReturnValue(datas.toString(), new String[]{"slevel"}) != null){
								slevel = datas.getString("slevel");
							}
							user.setSlevel(slevel);
							
							
							if (HttpUtil.getReturnValue(datas.toString(), new String[]{"loguser"}) != null) {
								String loguser = datas.getString("loguser");
								user.setLoguser(loguser);
							}
							if (HttpUtil.getReturnValue(datas.toString(), new String[]{"snlevelper"}) != null){
								// Read as a `Double` through `getDouble`, which also accepts
								// numeric strings.
								Double snlevelper = datas.getDouble("snlevelper");
								user.setSlevelper(snlevelper);
							}
							if (HttpUtil.getReturnValue(datas.toString(), new String[]{"unlevelper"}) != null){
								Double unlevelper = datas.getDouble("unlevelper");
								user.setUlevelper(unlevelper);
							}
							
						} else if (c.equals("1002")) {
							
						}
					} catch (JSONException e) {
						// A parse error leaves `user` as far as it was filled before the
						// exception.
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();
				}
				break;
			case  10:
				if (msg.obj != null) {
					try {
						InputStream inStream = (InputStream) msg.obj;
						// The header is cropped to a circle by `BitmapUtil` after decoding; the
						// background at message 11 is shown as decoded.
						Bitmap mBitmap = BitmapFactory.decodeStream(inStream);
						mBitmap = BitmapUtil.toRoundBitmap(mBitmap);
						userheader.setImageBitmap(mBitmap);
					} catch (Exception e) {

					}
				}
				break;
			case  11:
				if (msg.obj != null) {
					try {
						InputStream inStream = (InputStream) msg.obj;
						Bitmap mBitmap = BitmapFactory.decodeStream(inStream);
						myheaderbg.setImageBitmap(mBitmap);
					} catch (Exception e) {

					}
				}
				break;
			default:
				break;
			}

		};
	};
	
	Runnable fetchInfoRunnable = new Runnable() {
		@Override
		public void run() {// 获取当前用户的基本信息
			// Request body: "u" and "k" identify the caller, and "uid" names whose info to return.
			// Both ids are the same because this page shows the caller's own profile.
			JSONObject obj=new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("uid", MyMsg.getInstance().getId());
				Log.e("yan", "uid"+MyMsg.getInstance().getId());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String result=HttpUtil.execute("https://data.example/app/v2_user_baseinfo",obj.toString(),null,0,0);
			Log.e("yan", "个人信息"+result);
			// Sent even when `result` is null, so message 3 can show its network-error toast.
			handler.sendMessage(handler.obtainMessage(3, result));
		}
	};
}
