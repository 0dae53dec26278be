/*
 * Shows the signed-in user's profile from the User passed in the launching intent and lets the
 * user change the avatar, background, region, name and signature. Network work runs on plain
 * threads or a single-thread executor. Every reply is posted to messageHandler with a numeric
 * code, so all view updates happen on the UI thread. A photo change goes through several steps: a
 * click sets cameratype and opens a DialogUtil picker. onActivityResult crops the image, writes it
 * to a file and uploads it (code 20). The returned fid is then sent as header or poster (codes 2
 * and 13), and on success the image is downloaded again. The static photoId list holds the album
 * fids from the latest album reply.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.CircleImageView;
import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.DialogUtil;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.GetHBitmapTask;
import com.alnemex.newstarway.utils.HttpUtil;
import com.alnemex.newstarway.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;
import com.velnonex.photoaibum.PhotoAlbumActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerInfoActivity extends Activity{
	private String slevel="";
	private String ulevel="";
	private String poster="";
	private String header="";
	private String name = "";
	private String sign = "";
	private String id = "";
	/**
	 * Set just before a picker opens. Later read by the camera-result branch and by handler case
	 * 20 to decide whether the new fid becomes the avatar or the poster. It stays null until one
	 * of the two image views is clicked.
	 */
	private String cameratype;//拍照类型：header 或 bg
	private ImageView perinfomylevel;
	
	private View popnameView ;
	private View popsignView ;
	PopupWindow notifynamePopupWindow;
	PopupWindow notifysignPopupWindow;
	/**
	 * Written when the name popup is confirmed and read again in handler case 4 when the reply
	 * arrives, so the label shows whatever value the field holds at that moment.
	 */
	private String nameString;//昵称
	private String signString;//签名
	private String headerPath;//头像路径
	
	/**
	 * File path sent as the upload body by uploadPhotoTask.
	 */
	private String headerPathString;
	private CircleImageView perinfoheader;
	private TextView perinfosign;
	private TextView perinfoname;
	private TextView perinfoqianming;
	private TextView perinfoaddress;
	private TextView perinfoxingbi;
	private TextView meilitext;
	private TextView perinfotopname;
	private TextView perinfotophao;
	
	private ImageView slevelone;
	private ImageView sleveltwo;
	private ImageView ulevelone;
	private ImageView uleveltwo;

	/**
	 * Arrays of drawable ids indexed by level number, so a level string parsed to an int selects
	 * the badge image directly.
	 */
	private int[] rolelevelsImages;
	private int[] userlevelsImages;
	private ImageView meililevel;
	private ImageView xingbilevel;
	
	private ImageView perinfoheaderbg;
	/**
	 * Strings sent by uploadPhotoTask as fsize, fwidth and fheight.
	 */
	private String fsizeString, widthString, heightString;
	
	/**
	 * Filled from the fid field of an upload reply (case 20). Then passed to NotifyHeaderth or
	 * NotifyHeaderbg, and stored into MyMsg once the avatar edit succeeds (case 2).
	 */
	private String gettheheaderfid;//上传头像或背景时后台返回的fid
	
	/**
	 * Comes from the launching intent. Read for poster, levels, address, wealth and the extras
	 * handed to the album page. Case 20 changes its poster so a later background download fetches
	 * the new file.
	 */
	private User user;
	private FrameLayout backlayout;
	/**
	 *messageHandler中 1: 网络连接有问题 2: 设置头像返回信息 4: 修改昵称马上返回信息 5: 修改签名马上返回信息
	 * 6: 得到所有相册 10: 获取用户头像 11: 修改地址 13: 设置背景 18: 获取背景 20: 上传照片马上收到返回信息
	 */
	
	 ExecutorService pool = Executors.newSingleThreadExecutor();
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		// photoId is static and outlives this activity, so ids from an earlier instance are
		// dropped before this screen loads its own album.
		if(photoId.size()>0){
			photoId.clear();
		}
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.perinfonew_view);
		
		// The launching intent must carry extras with a "user" entry of type User. Otherwise
		// getExtras() or the cast fails before anything is shown.
		user = (User) getIntent().getExtras().get("user");
		// Must come after the user is read, because findView sets both progress bars from
		// user.getSlevelper() and user.getUlevelper().
		findView();
		
		// The avatar is fetched only when MyMsg already holds a header fid. Otherwise the layout's
		// default image stays.
		if(MyMsg.getInstance().getHeader()!=null){
			getUserHeader();
		}
		//设置背景
		if(user.getPoster()!=null){
			// Starts a background thread whose result arrives later as handler message 18.
			getUserHeaderbg();
		}
		
	    perinfoaddress.setText(user.getAddress());//地址
		Log.e("yan", user.getMeili());
		// An empty charm or wealth string leaves the layout's default text. Both getters must
		// return non-null strings for equals to run.
		if(!(user.getMeili().equals(""))){
			meilitext.setText("魅力值\t"+user.getMeili());
		}
		if(!(user.getCaifu().equals(""))){
			perinfoxingbi.setText("星币 "+user.getCaifu()+"个");
		}
		//下面都是显示星路心路等级的
		rolelevelsImages=com.example.ui.Levels.role_levelsImgs;//明星等级
		userlevelsImages=com.example.ui.Levels.user_levelsImgs;//心路等级
		// An empty level string shows the badges for levels 0 and 1. Otherwise the parsed level
		// picks the current badge.
		if (user.getSlevel().equals("")) {
			slevelone.setImageResource(rolelevelsImages[0]);
			sleveltwo.setImageResource(rolelevelsImages[1]);
			meililevel.setImageResource(rolelevelsImages[0]);
		}else {
			slevelone.setImageResource(rolelevelsImages[Integer.parseInt(user.getSlevel())]);
			// The next-level badge is clamped to the last image. For example, with 10 images and
			// level 9, min(10, 9) gives index 9, so both badges show the top level.
			sleveltwo.setImageResource(rolelevelsImages[Math.min(Integer.parseInt(user.getSlevel()) + 1, rolelevelsImages.length - 1)]);
		}
		if (user.getUlevel().equals("")) {
			ulevelone.setImageResource(userlevelsImages[0]);
			uleveltwo.setImageResource(userlevelsImages[1]);
		}else {
			// perinfomylevel is only set when a user level is present. With an empty level it
			// keeps its layout image.
			perinfomylevel.setImageResource(userlevelsImages[Integer.parseInt(user.getUlevel())]);
			ulevelone.setImageResource(userlevelsImages[Integer.parseInt(user.getUlevel())]);
			uleveltwo.setImageResource(userlevelsImages[Math.min(Integer.parseInt(user.getUlevel()) + 1, userlevelsImages.length - 1)]);
		}
		// The security row gets its listener here rather than in findView. Its click is still
		// handled by the anquan_layout case of MyonClickListener.
		RelativeLayout anquanlayout = (RelativeLayout) findViewById(R.id.anquan_layout);
		anquanlayout.setOnClickListener(new MyonClickListener());
	}
	
	private void findView(){
		perinfotopname = (TextView) findViewById(R.id.perinfo_tv_user_name);
		perinfotophao = (TextView) findViewById(R.id.perinfo_user_hao);
		backlayout = (FrameLayout) findViewById(R.id.perinfo_back_layout);
		
		perinfotophao.setVisibility(View.GONE);
		perinfoheader = (CircleImageView) findViewById(R.id.perinfo_user_head);
		perinfoqianming = (TextView) findViewById(R.id.perinfo_user_qianming);
		perinfoname = (TextView) findViewById(R.id.perinfo_name);
		perinfosign = (TextView) findViewById(R.id.perinfo_sign);
		perinfoaddress = (TextView) findViewById(R.id.perinfo_address);
		perinfoxingbi = (TextView) findViewById(R.id.perinfo_xingbi);
		meilitext = (TextView) findViewById(R.id.meili_text);
		
		slevelone = (ImageView) this.findViewById(R.id.mingxing_one);
		sleveltwo = (ImageView) this.findViewById(R.id.mingxing_two);
		ulevelone = (ImageView) this.findViewById(R.id.caifu_one);
		uleveltwo = (ImageView) this.findViewById(R.id.caifu_two);
		perinfoheaderbg = (ImageView) this.findViewById(R.id.perinfo_header_bg);
		RelativeLayout toplayout = (RelativeLayout) this.findViewById(R.id.layout_view);
		perinfomylevel = (ImageView) findViewById(R.id.perinfo_myslevel);
		// The top block spans the full device width and 38.2 percent of its height. For example, a
		// 1920 pixel high screen gives (int)(1920 * 0.382f) = 733 pixels.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				DeviceInfo.getInstance(PerInfoActivity.this).getDeviceWidth(),(int)(DeviceInfo.getInstance(PerInfoActivity.this)
						.getDeviceHeight() * 0.382f));
		toplayout.setLayoutParams(layoutParams);
		meililevel = (ImageView) findViewById(R.id.meililevel);
		xingbilevel = (ImageView) findViewById(R.id.xingbilevel);
		//星路等级 进度
		ProgressBar mingxingpro = (ProgressBar) this.findViewById(R.id.mingxing_progress);
		mingxingpro.setMax(100);
		// The level progress is a fraction scaled onto a 0 to 100 bar and truncated. For example,
		// 0.456 becomes 45.6 and is shown as 45.
		mingxingpro.setProgress((int)(user.getSlevelper()*100.0));
		ProgressBar caifupro = (ProgressBar) this.findViewById(R.id.caifu_progress);
		caifupro.setMax(100);
		caifupro.setProgress((int)(user.getUlevelper()*100.0));
		
		LinearLayout guanzhulayout = (LinearLayout) findViewById(R.id.perinfo_guanzhu_linear);
		LinearLayout sixinlayout = (LinearLayout) findViewById(R.id.perinfo_sixin_linear);
		LinearLayout chongzhilayout = (LinearLayout) findViewById(R.id.perinfo_chongzhi_linear);
		RelativeLayout nichenlayout = (RelativeLayout) findViewById(R.id.nichen_layout);
		RelativeLayout qianminglayout = (RelativeLayout) findViewById(R.id.qianming_layout);
		
		RelativeLayout dongtailayout = (RelativeLayout) findViewById(R.id.perdongtai_layout);
		RelativeLayout piclayout = (RelativeLayout) findViewById(R.id.perinfo_picture_layout);
		RelativeLayout zhangdanlayout = (RelativeLayout) findViewById(R.id.zhangdan_layout);
		RelativeLayout diqulayout = (RelativeLayout) findViewById(R.id.diqu_layout);
	    // Every view gets its own listener instance, so the perinfo_all, cManager and info fields
	    // of one listener are never shared with another view's clicks.
	    guanzhulayout.setOnClickListener(new MyonClickListener());//我的关注
	    sixinlayout.setOnClickListener(new MyonClickListener());//发私信
	    chongzhilayout.setOnClickListener(new MyonClickListener());//充值
	    nichenlayout.setOnClickListener(new MyonClickListener());//修改昵称
	    dongtailayout.setOnClickListener(new MyonClickListener());
	    perinfoheader.setOnClickListener(new MyonClickListener());//头像栏可修改
	    piclayout.setOnClickListener(new MyonClickListener());//个人相册
	    zhangdanlayout.setOnClickListener(new MyonClickListener());//我的账单
   	    qianminglayout.setOnClickListener(new MyonClickListener());//修改个性签名
   	    diqulayout.setOnClickListener(new MyonClickListener());//修改地区
   	    perinfoheaderbg.setOnClickListener(new MyonClickListener());//背景
   	    backlayout.setOnClickListener(new MyonClickListener());//返回
	}
	/**
	 * Routes clicks by view id. Most cases only open another screen. The two image cases start the
	 * photo flow, and the region case expects a result back.
	 */
	class MyonClickListener implements View.OnClickListener{
		private LinearLayout perinfo_all;
		private ConnectivityManager cManager;
		private NetworkInfo info;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.perinfo_guanzhu_linear:
				Intent intent1 = new Intent();
				intent1.setClass(PerInfoActivity.this, GuanZhuPeoActivity.class);
				startActivity(intent1);
				break;
			case R.id.perinfo_sixin_linear:
				Intent intent2 = new Intent();
				intent2.setClass(PerInfoActivity.this, SixinListAct.class);
				startActivity(intent2);
				break;
			case R.id.perinfo_chongzhi_linear:
				Intent intent3 = new Intent();
				intent3.setClass(PerInfoActivity.this, HuoquJinbiActivity.class);
				startActivity(intent3);
				break;
			case R.id.nichen_layout:
				Intent changename = new Intent();
				changename.setClass(PerInfoActivity.this, ChangeNameActivity.class);
			   	startActivity(changename);
				break;
			case R.id.qianming_layout:
				 Intent changesign = new Intent();
		   	     changesign.setClass(PerInfoActivity.this, ChangeSignActivity.class);
		   	     startActivity(changesign);
		   	     
				break;
			case R.id.diqu_layout:
				 // Request code 1 is matched by case 1 of onActivityResult, which reads the chosen
				 // "cityname" extra.
				 Intent i = new Intent(PerInfoActivity.this,
				 provinceList.class);
				 startActivityForResult(i, 1);
				break;
			case R.id.perinfo_picture_layout:
				//个人主页相册
				 Intent intent6 = new Intent();
				 // The album page receives uid, name, header, sign and bg extras taken from the
				 // User this screen was opened with.
				 if(user.getId()!=""){
					 intent6.putExtra("uid", user.getUid());
				  }
				  if(user.getName()!=""){
					  intent6.putExtra("name", user.getName());
				  }
				  if(user.getHeader()!=""){
					  intent6.putExtra("header", user.getHeader());
				  }
				  if(user.getSign()!=""){
					  intent6.putExtra("sign", user.getSign());
				  }
				  if(user.getPoster()!=""){
					  intent6.putExtra("bg", user.getPoster());
				  }
				 intent6.setClass(PerInfoActivity.this, PhotoAlbumActivity.class);
				 startActivity(intent6);
				break;
			case R.id.zhangdan_layout:
				//个人主页的账单
				Intent intent7 = new Intent();
				intent7.setClass(PerInfoActivity.this, MyZhangDanActivity.class);
				startActivity(intent7);
				
			break;
			case R.id.anquan_layout:
				Intent intentanquan = new Intent();
				intentanquan.setClass(PerInfoActivity.this, AnquanActivity.class);
				startActivity(intentanquan);
				break;
			case R.id.perinfo_header_bg:
			    // cameratype must be set before the picker opens, because the later crop and
			    // upload steps read it to choose the background path.
			    cameratype= "bg";
				perinfo_all = (LinearLayout) findViewById(R.id.perinfonew_info);
				
				cManager = (ConnectivityManager) PerInfoActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				info = cManager.getActiveNetworkInfo();
				
				// The picker opens only when an active network is available, since the chosen
				// photo is uploaded right away. Without one, only a toast appears.
				if (info!=null && info.isAvailable()) {
					 DialogUtil.doPickPhotoAction2(perinfo_all, PerInfoActivity.this);
				} else {
					Toast.makeText(PerInfoActivity.this, "网络未连接，头像不可设置",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.perinfo_back_layout:
				PerInfoActivity.this.finish();
				break;
			case R.id.perinfo_user_head:
			    // Marks the flow as an avatar change. This selects doCropPhoto after the camera
			    // returns and NotifyHeaderth after the upload.
			    cameratype="header";
				perinfo_all = (LinearLayout) findViewById(R.id.perinfonew_info);
				
				cManager = (ConnectivityManager) PerInfoActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				info = cManager.getActiveNetworkInfo();
				
				if (info!=null && info.isAvailable()) {
					 DialogUtil.doPickPhotoAction(perinfo_all, PerInfoActivity.this);
				} else {
					Toast.makeText(PerInfoActivity.this, "网络未连接，头像不可设置",
							Toast.LENGTH_LONG).show();
				}
				
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 获取用户头像
	 */
	public void getUserHeader() {
		// Downloads the avatar fid using the id and key from MyMsg. It makes one attempt plus up
		// to three retries, posts the first non-null stream as message 10, and sends message 1 if
		// all four fail.
		new Thread(new Runnable() {
			private InputStream in;
			@Override
			public void run() {
				in = HttpUtil.getFileById(MyMsg.getInstance().getHeader(), MyMsg
						.getInstance().getId(), MyMsg.getInstance().getKey());
				if (in == null) {
					// 网络连接失败，最多重连三次
					for (int j = 0; j < 3; j++) {
						in = HttpUtil.getFileById(
								MyMsg.getInstance().getHeader(), MyMsg
										.getInstance().getId(), MyMsg
										.getInstance().getKey());
						// The loop stops at the first stream that arrives, so at most one message
						// 10 is posted per call.
						if (in != null) {
							messageHandler
									.sendMessage(messageHandler.obtainMessage(
											10, in));
							break;
						}
					}
					if (in == null) {
						messageHandler.sendEmptyMessage(1); // 连接失败
					}
				} else {
					messageHandler
							.sendMessage(messageHandler.obtainMessage(10, in));
				}
			}
		}).start();
	}
	/**
	 * Same download and retry pattern as getUserHeader, but for user.getPoster(), and the stream
	 * is posted as message 18. Because case 20 updates the poster before the edit, the call made
	 * after case 13 fetches the new background.
	 */
	public void getUserHeaderbg() {
		new Thread(new Runnable() {
			private InputStream in;
			@Override
			public void run() {
				in = HttpUtil.getFileById(user.getPoster(), MyMsg
						.getInstance().getId(), MyMsg.getInstance().getKey());
				if (in == null) {
					// 网络连接失败，最多重连三次
					for (int i = 0; i < 3; i++) {
						in = HttpUtil.getFileById(
								user.getPoster(), MyMsg.getInstance()
										.getId(), MyMsg.getInstance().getKey());
						if (in != null) {
							messageHandler
									.sendMessage(messageHandler.obtainMessage(
											18, in));
							break;
						}
					}
					if (in == null) {
						messageHandler.sendEmptyMessage(1); // 连接失败
					}
				} else {
					messageHandler
							.sendMessage(messageHandler.obtainMessage(18, in));
				}
			}
		}).start();
	}
	
	/**
	 * 初始化修改名字调取窗口
	 */
	public void initNotifyName() {
		// Builds the name popup and wires its confirm button. The popup is only created here, and
		// case 4 assumes notifynamePopupWindow already exists.
		popnameView = LayoutInflater.from(this).inflate(
				R.layout.notifynameview, null);
		// The popup is 100 pixels narrower than the device width and as tall as its content.
		notifynamePopupWindow = new PopupWindow(popnameView,
				DeviceInfo.getInstance(this).getDeviceWidth() - 100,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		notifynamePopupWindow.setFocusable(true);
		// A background drawable together with focusable and outside-touchable lets a tap outside
		// the popup or the back key close it.
		notifynamePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		notifynamePopupWindow.setOutsideTouchable(true);

		final EditText nameEditText = (EditText) popnameView
				.findViewById(R.id.notifynameview_edit);
		Button completeButton = (Button) popnameView
				.findViewById(R.id.notifynameview_completebtn);
		
		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The popup closes before the text is read, so the user sees it close even while
				// the request is still pending.
				notifynamePopupWindow.dismiss();

				nameString = nameEditText.getText().toString();
				// The text is saved to the "username" preferences under "name" before the empty
				// check, so an empty entry is stored too.
				SharedPreferences sharedPreferences = getSharedPreferences("username", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("name", nameString);
				editor.commit();
				
				// An empty name sends no request. The popup was already dismissed above, so this
				// branch only ends the click.
				if (nameString == null || nameString.equals("")) {
					notifynamePopupWindow.dismiss();
				} else {

					// Sends the edit with u, k, uid and name, then posts the reply string (or
					// null) as message 4.
					new Thread(new Runnable() {
						@Override
						public void run() {
							JSONObject object = new JSONObject();
							try {
								object.put("u", MyMsg.getInstance().getId());
								object.put("k", MyMsg.getInstance().getKey());
								object.put("uid", MyMsg.getInstance().getId());
								object.put("name", nameString);
								String resultString = HttpUtil
										.execute(
												"https://data.api.example/xl/user_b_edit02",
												object.toString(), null, 0, 0);
								Log.e("yan", "修改昵称" + resultString);
								messageHandler.sendMessage(messageHandler
										.obtainMessage(4, resultString));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start(); 
				}
			}
		});

	}
	
	/**
	 * 初始化更改签名调取窗口
	 */
	public void initNotifySign() {
		// Built the same way as the name popup but for the signature. Case 5 relies on
		// notifysignPopupWindow having been created here.
		popsignView = LayoutInflater.from(this).inflate(
				R.layout.notifysignview, null);
		notifysignPopupWindow = new PopupWindow(popsignView,
				DeviceInfo.getInstance(this).getDeviceWidth() - 100,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		notifysignPopupWindow.setFocusable(true);
		notifysignPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		notifysignPopupWindow.setOutsideTouchable(true);

		final EditText nameEditText = (EditText) popsignView
				.findViewById(R.id.notifysignview_edit);
		Button completeButton = (Button) popsignView
				.findViewById(R.id.notifysignview_completebtn);
		
		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				notifysignPopupWindow.dismiss();

				signString = nameEditText.getText().toString();
				// The signature is kept in its own "signname" preferences file under the key
				// "name", before any check for an empty value.
				SharedPreferences sharedPreferences = getSharedPreferences("signname", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("name", signString);
				editor.commit();

				if (signString == null || signString.equals("")) {
					notifysignPopupWindow.dismiss();
				} else {

					// Sends the edit with a "signs" field and posts the reply as message 5.
					new Thread(new Runnable() {
						@Override
						public void run() {
							JSONObject object = new JSONObject();
							try {
								object.put("u", MyMsg.getInstance().getId());
								object.put("k", MyMsg.getInstance().getKey());
								object.put("uid", MyMsg.getInstance().getId());
								 object.put("signs", signString);
								String resultString = HttpUtil
										.execute(
												"https://data.api.example/xl/user_b_edit02",
												object.toString(), null, 0, 0);
								Log.e("yan", "修改签名" + resultString);
								messageHandler.sendMessage(messageHandler
										.obtainMessage(5, resultString));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start(); 
				}
			}
		});

	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and can touch views. Background threads post their results here.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reply to the avatar edit sent by NotifyHeaderth.
			case 2:
				Log.e("yan", "case2已开始执行");
				String c_header = "";
				String m_header = "";
				if (msg.obj != null) {
					String data_header = msg.obj.toString();
					try {
						JSONObject obj_header = new JSONObject(data_header);
						// Each field is read only when getReturnValue finds it, so a missing key
						// leaves the empty default and the reply counts as a failure.
						if (HttpUtil.getReturnValue(obj_header.toString(),
								new String[] { "c" }) != null) {
							c_header = obj_header.getString("c");
						}
						if (HttpUtil.getReturnValue(obj_header.toString(),
								new String[] { "m" }) != null) {
							m_header = obj_header.getString("m");
						}
						String uid = "";
						if (HttpUtil.getReturnValue(obj_header.toString(),
								new String[] { "uid" }) != null) {
							uid = obj_header.getString("uid");
						}
						// A code of "1" means the server accepted the new fid. MyMsg and the saved
						// login state are updated, and then the avatar is downloaded again so the
						// picture shown is the server's copy.
						if (c_header.equals("1")) { // 设置成功

							Log.e("yan", "2121212");
					         MyMsg.getInstance().setHeader(gettheheaderfid);
					         User user = new User();
					   	     user.setHeader(gettheheaderfid);
					   	     // Stores the login state again with the key, id, new header fid, a
					   	     // "normal" type and the current name from MyMsg.
					   	     UserUtil.setIsLoginTrue(PerInfoActivity.this, MyMsg.getInstance().getKey(), MyMsg.getInstance().getId(), MyMsg.getInstance().getHeader(), "normal", MyMsg.getInstance().getName());
							
							ConnectivityManager cManager = (ConnectivityManager) PerInfoActivity.this
									.getSystemService(Context.CONNECTIVITY_SERVICE);
							cManager.getActiveNetworkInfo();
							Log.e("yan", "case2已执行");
							getUserHeader();
							
						} else {
							// On failure the server's m text is shown, or an empty toast if it
							// sent none.
							Toast.makeText(PerInfoActivity.this,
									"" + m_header, Toast.LENGTH_SHORT).show();
						}
							
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					Toast.makeText(PerInfoActivity.this, "网络未连接，设置失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Reply to the name edit sent from the name popup.
			case 4:
				String c_name = "";
				String m_name = "";
				if (msg.obj != null) {
					String data_name = msg.obj.toString();
					try {
						JSONObject object = new JSONObject(data_name);

						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "c" }) != null) {
							c_name = object.getString("c");
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "m" }) != null) {
							m_name = object.getString("m");
						}
						if (c_name.equals("1")) {
							// Both name labels show nameString, the value the request was built
							// from, unless another confirm changed the field meanwhile.
							perinfoname.setText(nameString);
							perinfotopname.setText(nameString);
							notifynamePopupWindow.dismiss();
				  	   	    User user = new User();
				  	   	    user.setName(nameString);
				  	   	    // MyMsg is updated and saved to file, so onResume and later screens
				  	   	    // show the new name.
				  	   	    MyMsg.getInstance().setName(nameString);
				  	   	    FileUtil.saveMyMsg(PerInfoActivity.this);
						} else{
							Toast.makeText(PerInfoActivity.this, m_name,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(PerInfoActivity.this, "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Reply to the signature edit. On success both signature labels take signString.
			case 5:
				String c_sign = "";
				String m_sign = "";
				if (msg.obj != null) {
					String data_sign = msg.obj.toString();
					try {
						JSONObject object = new JSONObject(data_sign);

						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "c" }) != null) {
							c_sign = object.getString("c");
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "m" }) != null) {
							m_sign = object.getString("m");
						}
						if (c_sign.equals("1")) {
							perinfoqianming.setText(signString);
							perinfosign.setText(signString);
							notifysignPopupWindow.dismiss();
						User user = new User();
						user.setSign(signString);
					} else
				{
					Toast.makeText(PerInfoActivity.this, m_sign,
							Toast.LENGTH_SHORT).show();
				}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else
				{
					Toast.makeText(PerInfoActivity.this, "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Album reply from the albums runnable. It refills photoId and shows up to four
			// thumbnails.
			case 6:
				//相册
				if (msg.obj != null) {
					String ds = msg.obj.toString();
					try {
						JSONObject object_all = new JSONObject(ds);

						if (HttpUtil.getReturnValue(object_all.toString(),
								new String[] { "c" }) != null) {
							String cCode = object_all.getString("c");
						}
						if (HttpUtil.getReturnValue(object_all.toString(),
								new String[] { "m" }) != null) {
							String mMess = object_all.getString("m");
						}
						if (HttpUtil.getReturnValue(object_all.toString(),
								new String[] { "datas" }) != null) {
							JSONArray array = object_all.getJSONArray("datas");
							photoId.clear();
							// Only entries that carry a fid are added to photoId, in reply order.
							for (int i = 0; i < array.length(); i++) {
								
								JSONObject object = array.optJSONObject(i);
								if (HttpUtil.getReturnValue(object.toString(),
										new String[] { "fid" }) != null) {
										String id = object.getString("fid");
										photoId.add(id);
									
								}
							}
							ImageView xiangceone = (ImageView)findViewById(R.id.xiangce_one);
							ImageView xiangcetwo = (ImageView)findViewById(R.id.xiangce_two);
							ImageView xiangcethree = (ImageView)findViewById(R.id.xiangce_three);
							ImageView xiangcefour = (ImageView)findViewById(R.id.xiangce_four);
							// All four slots are made visible first, and then the branches below
							// hide the slots the count does not need.
							xiangceone.setVisibility(View.VISIBLE);
							xiangcetwo.setVisibility(View.VISIBLE);
							xiangcethree.setVisibility(View.VISIBLE);
							xiangcefour.setVisibility(View.VISIBLE);
							// Slots are chosen by the reply's entry count. For example, 2 entries
							// load slots one and two and hide three and four, 0 entries hide all
							// four, and 4 or more load the first four ids.
							if(array.length() >= 4){
								GetHBitmapTask task = new GetHBitmapTask(xiangceone);
								// Tasks run on the single-thread pool, so the thumbnails download
								// one after another in slot order.
								task.executeOnExecutor(pool, photoId.get(0));

								GetHBitmapTask task1 = new GetHBitmapTask(xiangcetwo);
								task1.executeOnExecutor(pool, photoId.get(1));
							
								GetHBitmapTask task2 = new GetHBitmapTask(xiangcethree);
								task2.executeOnExecutor(pool, photoId.get(2));
								GetHBitmapTask task3 = new GetHBitmapTask(
										xiangcefour);
								task3.executeOnExecutor(pool, photoId.get(3));
							}else if (array.length() == 1){
								GetHBitmapTask task = new GetHBitmapTask(xiangceone);
								task.executeOnExecutor(pool, photoId.get(0));
								
								xiangcetwo.setVisibility(View.GONE);
								xiangcethree.setVisibility(View.GONE);
								xiangcefour.setVisibility(View.GONE);
								
							}else if(array.length() == 2){
								GetHBitmapTask task = new GetHBitmapTask(xiangceone);
								task.executeOnExecutor(pool, photoId.get(0));

								GetHBitmapTask task1 = new GetHBitmapTask(xiangcetwo);
								task1.executeOnExecutor(pool, photoId.get(1));
								
								xiangcethree.setVisibility(View.GONE);
								xiangcefour.setVisibility(View.GONE);
							}
							else if(array.length() == 3){
								GetHBitmapTask task = new GetHBitmapTask(xiangceone);
								task.executeOnExecutor(pool, photoId.get(0));

								GetHBitmapTask task1 = new GetHBitmapTask(xiangcetwo);
								task1.executeOnExecutor(pool, photoId.get(1));
							
								GetHBitmapTask task2 = new GetHBitmapTask(xiangcethree);
								task2.executeOnExecutor(pool, photoId.get(2));
								GetHBitmapTask task3 = new GetHBitmapTask(
										xiangcefour);
								xiangcefour.setVisibility(View.GONE);
							}else{
								xiangceone.setVisibility(View.GONE);
								xiangcetwo.setVisibility(View.GONE);
								xiangcethree.setVisibility(View.GONE);
								xiangcefour.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(PerInfoActivity.this, "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 10:
				// Decodes the avatar stream from getUserHeader. Any decode error is swallowed and
				// the previous image stays.
				if (msg.obj != null) {
					try {
						Bitmap bitmap = BitmapFactory
								.decodeStream((InputStream) msg.obj);
						perinfoheader.setImageBitmap(bitmap);
					} catch (Exception e) {
					}
				}
				break;
				
			// Reply to a file upload. A code of "1" with a fid moves on to the header or poster
			// edit, depending on cameratype.
			case 20:
				String status = null;
				if (msg.obj != null) {
					String data = msg.obj.toString();
					try {
						JSONObject obj_fabu = new JSONObject(data);
						if (HttpUtil.getReturnValue(obj_fabu.toString(),
								new String[] { "c" }) != null) {
							status = obj_fabu.getString("c");
						}
						if (HttpUtil.getReturnValue(obj_fabu.toString(),
								new String[] { "m" }) != null) {
							String m_value = obj_fabu.getString("m");
						}
						if (HttpUtil.getReturnValue(obj_fabu.toString(),
								new String[] { "fid" }) != null) {
							// The fid is kept in a field so case 2 can put it into MyMsg after the
							// avatar edit succeeds.
							gettheheaderfid = obj_fabu.getString("fid");
						}
						if (status.equals("1")) {
							Log.e("yan", "照片发布成功得到fid  开始执行notify");
							if(cameratype.equals("header")){
								new NotifyHeaderth(gettheheaderfid).start();
								
							}else if (cameratype.equals("bg")){
								// The in-memory user takes the new poster before the edit is sent,
								// so the download after a case 13 success fetches this fid.
								user.setPoster(gettheheaderfid);
								new NotifyHeaderbg(gettheheaderfid).start();
								
								
							}else{
								// Reached when cameratype is neither "header" nor "bg", so no edit
								// request is sent.
								Toast.makeText(PerInfoActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
							}
							
						} else if (status.equals("1002")) {
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 18:
				// Decodes the background stream from getUserHeaderbg. Failures leave the old
				// background.
				if (msg.obj != null) {
					try {
						Bitmap bitmap = BitmapFactory
								.decodeStream((InputStream) msg.obj);
						perinfoheaderbg.setImageBitmap(bitmap);
					} catch (Exception e) {
					}
				}
				break;
			// Reply to the region edit. The label was already changed in onActivityResult, so this
			// case only reports success or the server message.
			case 11:
				String c_city = "";
				String m_city = "";
				if (msg.obj != null) {
					String data_city = msg.obj.toString();
					try {
						JSONObject object = new JSONObject(data_city);

						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "c" }) != null) {
							c_city = object.getString("c");
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "m" }) != null) {
							m_city = object.getString("m");
						}
						if (c_city.equals("1")) {
							Toast.makeText(PerInfoActivity.this, "地区修改成功",
									Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(PerInfoActivity.this, m_city,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
						Toast.makeText(PerInfoActivity.this, "网络连接出错",
								Toast.LENGTH_SHORT).show();
				}
				break;
			// Reply to the poster edit. On success the background is downloaded again from
			// user.getPoster(), which case 20 already changed.
			case 13:
				String c_bg = "";
				String m_bg = "";
				if (msg.obj != null) {
					String data_bg = msg.obj.toString();
					try {
						JSONObject object = new JSONObject(data_bg);

						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "c" }) != null) {
							c_bg = object.getString("c");
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "m" }) != null) {
							m_bg = object.getString("m");
						}
						if (c_bg.equals("1")) {
							getUserHeaderbg();
							Toast.makeText(PerInfoActivity.this, "背景修改成功",
									Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(PerInfoActivity.this, m_bg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
						Toast.makeText(PerInfoActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume for the analytics session.
		MobclickAgent.onPause(this);
	}
	/**
	 * Static, so it outlives any one instance. onCreate empties it and case 6 refills it.
	 */
	public static List<String> photoId = new ArrayList<String>();//相册照片的fid
	
	@Override
	protected void onResume() {
		// Runs on every return to this screen, for example after the name or signature editors.
		// With a network, the labels are reloaded from MyMsg and the album is requested again.
		super.onResume();
		MobclickAgent.onResume(this);
		 //判断网络
		if (FileUtil.isNetworkConnected(PerInfoActivity.this)) {
		    Log.e("yan",MyMsg.getInstance().getName());
			perinfoname.setText(MyMsg.getInstance().getName());
			perinfotopname.setText(MyMsg.getInstance().getName());
			perinfoqianming.setText(MyMsg.getInstance().getSign());
			perinfosign.setText(MyMsg.getInstance().getSign());
			new Thread(albums).start();
		}
	}
	/**
	 * Requests the user's own photos with count 4, index 0 and order 1, and posts the reply as
	 * message 6. A JSON error still sends whatever fields were already added.
	 */
	Runnable albums = new Runnable() {
		
		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("uid", MyMsg.getInstance().getId());
				
				obj.put("count","4");
				obj.put("index","0");
				obj.put("order","1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String result = HttpUtil.execute("https://data.api.example/xl/v2_user_allphoto_list",
					obj.toString(), null, 0, 0);
			 Log.e("yan", "照片"+result);
			messageHandler.sendMessage(messageHandler.obtainMessage(6, result));
		}
	};
	/**
	 * 上传 headerPathString 指向的照片
	 */
	Runnable uploadPhotoTask = new Runnable() {
		
		@Override
		public void run() {
			// Builds the same upload request as the inline thread in onActivityResult, but from
			// the fsizeString, widthString, heightString and headerPathString fields. The reply is
			// posted as message 20.
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("fsize", fsizeString);
				obj.put("fwidth", widthString);
				obj.put("fheight", heightString);
				obj.put("ftype", "photo");
				obj.put("candel", "0");
				obj.put("ext", "jpg");
				obj.put("upend", "1");
				String result = HttpUtil.execute(
						"https://data.api.example/xl/file_upload",
						obj.toString(), headerPathString, 0, 0);
				messageHandler.sendMessage(messageHandler.obtainMessage(20, result));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		
		// Three flows end here: crop results, the region picker (request code 1) and camera
		// captures.
		switch (requestCode) {
			case DialogUtil.PHOTO_PICKED_WITH_DATA:
				// 取得裁剪后的图片
				if (data != null) {
					Log.e("yan", "结果码返回了");
					
					// The cropped bitmap comes back in the "data" extra. When it is missing, the
					// returned uri goes to crop(), which returns to this same case with the
					// bitmap.
					Bitmap photo = data.getParcelableExtra("data");
					
					if (photo == null) {
						Uri uri = data.getData();
						crop(uri);
						break;
					}
					
					File f = null;
					byte[] bt = null;
					try {
						// The bitmap is turned into bytes and written to a file through
						// DialogUtil. A write failure stops the upload.
						bt = DialogUtil.Bitmap2Bytes(photo);
						f = DialogUtil.write(bt);
					} catch (IOException e2) {
						e2.printStackTrace();
						break;
					}
					headerPath = f.toString();
					// The written file is decoded again to get the real width and height that go
					// into the upload request.
					Bitmap bit = BitmapFactory.decodeFile(headerPath);// 压缩后的图片
					final int width = bit.getWidth();
					final int height = bit.getHeight();
					final long fsize = DialogUtil.getFileSizes(f);
					
					
					// Uploads the file at headerPath with its size and dimensions as strings, and
					// posts the reply as message 20 for case 20 to continue.
					new Thread(new Runnable() {
						@Override
						public void run() {
						JSONObject obj = new JSONObject();
						try {
						Log.e("yan", "key" + MyMsg.getInstance().getKey());
						obj.put("k", MyMsg.getInstance().getKey());
						obj.put("u", MyMsg.getInstance().getId());
						obj.put("fwidth", ""+width);
						obj.put("fheight", ""+height);
						obj.put("fsize", ""+fsize);
						obj.put("ftype", "photo");
						obj.put("candel", "0");
						obj.put("upend", "1");
						obj.put("ext", "jpg");
						String result = HttpUtil.execute(
						"https://data.api.example/xl/file_upload",
						obj.toString(), headerPath, 0, 0);
						messageHandler.sendMessage(messageHandler.obtainMessage(
								20, result));
						} catch (JSONException e) {
						e.printStackTrace();
						}
					}
				
				}).start();
			}
			break;
		case 1:
			// The picker returns a null intent when nothing is chosen, so the label and server are
			// left unchanged.
			if(data!=null){
			String cityname = data.getStringExtra("cityname");
			// The label changes before the server replies, and case 11 only shows a toast for the
			// result.
			perinfoaddress.setText(cityname);
			// Sends the city as an edit with u, k and uid, and posts the reply as message 11.
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject object = new JSONObject();
					try {
						object.put("u", MyMsg.getInstance().getId());
						object.put("k", MyMsg.getInstance().getKey());
						object.put("uid", MyMsg.getInstance().getId());
						object.put("city", cityname);
						String resultString = HttpUtil
								.execute(
										"https://data.api.example/xl/user_b_edit02",
										object.toString(), null, 0, 0);
						Log.e("yan", "修改地区" + resultString);
						messageHandler.sendMessage(messageHandler
								.obtainMessage(11, resultString));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		break;
		case DialogUtil.CAMERA_WITH_DATA://拍照
			// The captured file is cropped with the avatar or the background settings, chosen by
			// the cameratype set on the earlier click.
			if(cameratype.equals("header")){
				Log.e("yan", "ggg");
				DialogUtil.doCropPhoto(DialogUtil.mCurrentPhotoFile,this);
			}else{
				Log.e("yan", "hhh");
				DialogUtil.doCropPhoto2(DialogUtil.mCurrentPhotoFile,this);
			}
			break;
		}
	}
	/**
	 * Sends the uploaded fid as the user's header in an edit request, and posts the reply as
	 * message 2.
	 */
	class NotifyHeaderth extends Thread {
		private String fid;

		public NotifyHeaderth(String fid) {
			this.fid = fid;
		}

		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("uid", MyMsg.getInstance().getId());
				obj.put("header", fid);

				String resultString = HttpUtil
						.execute("https://data.api.example/xl/user_b_edit02",
								obj.toString(), null, 0, 0);
				messageHandler.sendMessage(messageHandler.obtainMessage(2,
						resultString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the uploaded fid as the user's poster and posts the reply as message 13, where success
	 * starts a new background download.
	 */
	class NotifyHeaderbg extends Thread {
		private String fid;

		public NotifyHeaderbg(String fid) {
			this.fid = fid;
		}

		@Override
		public void run() {
			JSONObject object = new JSONObject();
			try {
				object.put("u", MyMsg.getInstance().getId());
				object.put("k", MyMsg.getInstance().getKey());
				object.put("uid", MyMsg.getInstance().getId());
				object.put("poster", fid);
				String resultString = HttpUtil.execute(
						"https://data.api.example/xl/user_b_edit02",
						object.toString(), null, 0, 0);
				messageHandler.sendMessage(messageHandler.obtainMessage(13,
						resultString));
				Log.e("yan", "设置背景" + resultString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	 
	 /**
	  * Opens the system crop activity for the picked image with fixed aspect and output sizes.
	  * return-data makes the cropped bitmap come back in the "data" extra read above, under
	  * PHOTO_PICKED_WITH_DATA.
	  */
	 private void crop(Uri uri) {
			// 裁剪图片意图
		Log.e("yan", "裁剪图片啦啦啦啦");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// 裁剪框的比例，3：2
			intent.putExtra("aspectX", 3);
			intent.putExtra("aspectY", 2);
			// 裁剪后输出图片的尺寸大小
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 320);
		
			intent.putExtra("outputFormat", "JPEG");// 图片格式
			intent.putExtra("noFaceDetection", true);// 取消人脸识别
			intent.putExtra("return-data", true);
			startActivityForResult(intent, DialogUtil.PHOTO_PICKED_WITH_DATA);
		}

}
