/*
 * Collects the profile a user fills in on first entry after login (name, signature, sex, region
 * and an optional avatar) and submits it to the server. All clicks route through one listener. The
 * region comes back from provinceList, and the avatar comes back from the picker, camera or crop
 * activities through onActivityResult. Server calls run on background threads and post the raw
 * reply string to handler h: what 1 for the avatar upload and what 2 for the profile submit. A
 * successful upload stores its file id in headerfid, and the submit sends it, so the upload must
 * finish before complete is tapped for the avatar to be included.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.utils.DialogUtil;
import com.alnemex.newstarway.utils.HttpUtil;
import com.alnemex.newstarway.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录后第一次进入的填写个人信息的页面
 */
public class TianXieActivity extends Activity {
	/**
	 * Read from the launching intent's "name" extra in onCreate; stays null when that extra is
	 * absent.
	 */
	private String givenName;		//从activity获得的name
	private Button loginfirstcom;	//完成按钮
	private String name;	//姓名
	private String sign;	//个性签名
	private EditText loginfirstname;	//输入姓名的editText
	private EditText loginfirstqianming; 	//输入个性签名的editText
	private RelativeLayout citylayout;	//地区的relativelayout
	private String headerPath;			//头像的路径
	private LinearLayout loginfirstheader;	//头像的linearlayout
	private ImageView loginfirstheaderimg;	//头像的imageview
	private Button sexman;					//男性button
	private Button sexwoman;				//女性button
	/**
	 * Sex code sent to the server: "1" for male, "0" for female. onCreate clicks the male layout,
	 * so it is already "1" before the user can act.
	 */
	private String sex = "";					//性别
	private String widthString = "";			//图片的宽度	
	private String heightString = "";		//图片的高度
	private String fsizeString = "";			//图片的大小
	private TextView loginfirstadress;			//所在地区
	private String adress;					//所在地区的中文表示
	private LinearLayout womanlinear;		//选择性别为女的linearlayout
	private LinearLayout manlinear;			//选择性别为男的linearlayout
	/**
	 * File id from a successful avatar upload; stays empty until then, and the profile submit
	 * sends it as header.
	 */
	private String headerfid = "";			//头像的编号
	private String qianming;				//个性签名	
	private String address;					//所在地区

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginfirstact);
		if(getIntent().getStringExtra("name") != null){
			givenName = getIntent().getStringExtra("name");
		}
		//获得控件
		findView();
		//添加监听器
		setListeners();
		//调用男性layout的点击事件
		manlinear.performClick();
	}
	/**
	 * 获得所有的控件：包括名字、签名、头像、性别、地区、完成button、返回layout
	 */
	public void findView(){
		loginfirstcom = (Button) findViewById(R.id.tianxie_com);
		loginfirstname = (EditText) findViewById(R.id.loginfirst_name_edit);
		loginfirstqianming = (EditText) findViewById(R.id.loginfirst_qianming_edt);
		citylayout = (RelativeLayout) findViewById(R.id.city_relativelayout);
		loginfirstheader = (LinearLayout) findViewById(R.id.loginfirst_header_layout);
		loginfirstheaderimg = (ImageView) findViewById(R.id.loginfirst_header_img);
		sexman = (Button) findViewById(R.id.sex_man);
		sexwoman = (Button) findViewById(R.id.sex_woman);
		womanlinear = (LinearLayout) findViewById(R.id.loginfirst_woman);
		manlinear = (LinearLayout) findViewById(R.id.loginfirst_man);
	    // Captures only the signature text present when the views are bound; the submit reads the
	    // edit text again into sign.
	    qianming = loginfirstqianming.getText().toString();
		loginfirstadress = (TextView) findViewById(R.id.loginfirst_city);
		//返回layout
		FrameLayout back = (FrameLayout) findViewById(R.id.loginfirst_back_layout);
		// Leaving through the back layout finishes without sending anything.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 添加点击事件
	 */
	public void setListeners(){
		// Each view gets its own listener instance, but all of them dispatch on the view id in
		// clickListener.onClick.
		loginfirstcom.setOnClickListener(new clickListener());
		loginfirstheader.setOnClickListener(new clickListener());
		citylayout.setOnClickListener(new clickListener());
		womanlinear.setOnClickListener(new clickListener());
		manlinear.setOnClickListener(new clickListener());
	}

	 //截本地或者网上传来的图片
	  private void crop(Uri uri) {
		  // Asks the system crop activity for a square 250×250 JPEG returned inline as the "data"
		  // extra. The result reuses PHOTO_PICKED_WITH_DATA, so it re-enters the same
		  // onActivityResult branch, this time carrying a bitmap.
		  Intent intent = new Intent("com.android.camera.action.CROP");
		  intent.setDataAndType(uri,"image/*");
		  intent.putExtra("crop", "true");
		  intent.putExtra("aspectX", 1);
		  intent.putExtra("aspectY", 1);
		  intent.putExtra("outputX", 250);
		  intent.putExtra("outputY", 250);
		  intent.putExtra("outputFormat", "JPEG");
		  intent.putExtra("noFaceDetection", true); // no face detection
		  intent.putExtra("return-data", true);
		  startActivityForResult(intent, DialogUtil.PHOTO_PICKED_WITH_DATA);
		}
	/**
	 * 返回数据  地区或者头像
	 */
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		   // resultCode is not checked; each branch only tests whether data is null. Request 1 is
		   // the region picker started from the city layout, which returns "cityname".
		   switch (requestCode) {
			case 1:
				if(data!=null){
					String cityname = data.getStringExtra("cityname");
					loginfirstadress.setText(cityname);
				}
				break;
			case DialogUtil.PHOTO_PICKED_WITH_DATA: //交给系统处理返回的图片
				if(data != null){
					   Bitmap photo = data.getParcelableExtra("data");
					   // A plain gallery pick carries a Uri but no inline bitmap, so it is sent to
					   // crop first. The cropped result comes back here with photo set.
					   if(photo == null){
						   Uri uri = data.getData();
						   crop(uri);
					   }else{
						   File f = null;
						try {
							// The bitmap is written to a file because the upload takes a file
							// path. If the write fails, the branch is left without uploading.
							f = DialogUtil.write(DialogUtil.Bitmap2Bytes(photo));
						} catch (IOException e) {
							e.printStackTrace();
							break;
						}
						   headerPath = f.toString();
						    // Decoding the saved file gives the pixel size reported to the server,
						    // for example 250 and 250 after crop, together with the file's byte
						    // length.
						    Bitmap bit = BitmapFactory.decodeFile( headerPath);
						    final int width = bit.getWidth();
						    final int height = bit.getHeight();
						    final long fsize =  DialogUtil.getFileSizes(f);
						   // The upload runs off the main thread. Its raw reply, which may be
						   // null, goes to h as what 1, and the views are updated there.
						   new Thread(new Runnable() {
							
							@Override
							public void run() {
								JSONObject obj = new JSONObject();
								try {
									obj.put("k", MyMsg.getInstance().getKey());
									obj.put("u", MyMsg.getInstance().getId());
									obj.put("fwidth", width+"");
									obj.put("fheight", height+"");
									obj.put("fsize", fsize+"");
									obj.put("ftype", "photo");
									obj.put("candel", "0");
									obj.put("upend", "1");
									obj.put("ext", "jpg");
									String result=HttpUtil.execute("https://data.appserver.example/xl/file_upload", obj.toString(), headerPath, 0, 0);
									h.sendMessage(h.obtainMessage(1, result));
									
									
								} catch (JSONException e) {
									e.printStackTrace();
								}							}
						}).start();
						   		   
					    }
				}
				break;
			case DialogUtil.CAMERA_WITH_DATA: //照相取得头像
	            // Camera shots are stored in DialogUtil.mCurrentPhotoFile, and that file is handed
	            // to DialogUtil.doCropPhoto.
	            Log.v("mao", "file:"+DialogUtil.mCurrentPhotoFile);  
	            DialogUtil.doCropPhoto(DialogUtil.mCurrentPhotoFile,this);  
	            break;  
		default:
			break;
		}
		
	}
	//监听器调用函数
	class clickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//完成按钮
			case R.id.tianxie_com:
				// Values are copied into fields so that the background thread and the what 2
				// handler see the same name.
				name = loginfirstname.getText().toString();
				sign = loginfirstqianming.getText().toString();
				address = loginfirstadress.getText().toString();
				// Only an empty name blocks the submit; signature and region may be empty strings.
				if(!(name==null||name.equals("")) ){
					//完成
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try{
							JSONObject object = new JSONObject();
							object.put("u", MyMsg.getInstance().getId());
							object.put("k", MyMsg.getInstance().getKey());
							object.put("name", name);
							object.put("sex", sex);
							object.put("signs", sign);
							object.put("city", address);
							// The header id is added only once headerfid no longer holds its
							// initial value.
							if(headerfid !=""){
								object.put("header", headerfid);
							}
							String reString = HttpUtil.execute("https://data.appserver.example/xl/v2_third_setbase02", object.toString(), null, 0, 0);
							Log.e("yan", "注册"+reString);
							// Any exception while building or sending is caught and dropped, so in
							// that case nothing reaches h and no message is shown.
							h.sendMessage(h.obtainMessage(2, reString));
							}catch(Exception e){
								
							}
						}
					}).start();
					
				}else{
					Toast.makeText(TianXieActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				}
				break;
			//头像
			case R.id.loginfirst_header_layout:
				// The photo-choice dialog is anchored to the page's root layout.
				LinearLayout loginfirst_all = (LinearLayout) findViewById(R.id.loginfirst_all);
				DialogUtil.doPickPhotoAction(loginfirst_all,TianXieActivity.this);
				break;
			//地区
			case R.id.city_relativelayout:
				Intent i = new Intent(TianXieActivity.this,provinceList.class);
				startActivityForResult(i, 1);
				break;
			//选择女性
			case R.id.loginfirst_woman:
				// Disabling the chosen sex's button marks it as selected, and the other button is
				// re-enabled.
				sexwoman.setEnabled(false);
				sexman.setEnabled(true);
				sex = "0";
				break;
			//选择男性
			case R.id.loginfirst_man:
				sexman.setEnabled(false);
				sexwoman.setEnabled(true);
				sex = "1";
				
			default:
				break;
			}
		}
		
	}
	   /**
	    * Constructed with the activity on the main thread, so handleMessage runs there and may
	    * touch views.
	    */
	   Handler h = new Handler(){
		   //接收消息并处理数据
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// A null obj means HttpUtil.execute returned nothing for the upload.
				if(msg.obj!=null){
					String dataU = msg.obj.toString();
					String cu = "";
					String mu = "";
					String fid = "";
					JSONObject obj_u;
					try {
						obj_u = new JSONObject(dataU);
						// Keys are read only when HttpUtil.getReturnValue finds them, so the ""
						// defaults remain otherwise. A reply without c therefore falls to the
						// failure toast.
						if(HttpUtil.getReturnValue(obj_u.toString(), new String[] {"c"}) !=null){
							cu = obj_u.getString("c");
							}
						if(HttpUtil.getReturnValue(obj_u.toString(), new String[] {"m"}) != null){
							mu = obj_u.getString("m");
							}
						if(HttpUtil.getReturnValue(obj_u.toString(), new String[] {"fid"}) != null){
							fid = obj_u.getString("fid");
							Log.e("yan", "fid" + fid);
							}
						// Only c equal to "1" counts as success. The saved file is then shown in
						// the avatar view, and its fid is kept for the profile submit.
						if(cu.equals("1")){
							Bitmap bit = BitmapFactory.decodeFile(headerPath);
							loginfirstheaderimg.setImageBitmap(bit);
							Toast.makeText(TianXieActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
							headerfid = fid;
						}else{
							Toast.makeText(TianXieActivity.this, mu+"", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else{
					Toast.makeText(TianXieActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if(msg.obj!=null){
					String dataString = msg.obj.toString();
					String cString="";
					String mString="";
					
					JSONObject object;
					try {
						object = new JSONObject(dataString);
						if(HttpUtil.getReturnValue(object.toString(), new String[] {"c"}) != null){
							cString = object.getString("c");
						}
						if(HttpUtil.getReturnValue(object.toString(), new String[] {"m"}) != null){
							mString = object.getString("m");
						}
						// other.firstlogin equal to 1 sets isFirstIn to true in the registerfirst
						// preferences; any other value leaves them untouched.
						if(HttpUtil.getReturnValue(object.toString(), new String[] {"other"}) != null){
							Log.e("yan", "手册登录3");
							JSONObject other= object.getJSONObject("other");
							Log.e("yan", "手册登录4");
							if(HttpUtil.getReturnValue(other.toString(), new String[] {"firstlogin"}) != null){	
								Log.e("yan", "手册登录5");
								int firstlogin = other.getInt("firstlogin");
								if(firstlogin==1){//第一次登录
									SharedPreferences sp= getSharedPreferences("registerfirst", MODE_PRIVATE);
									SharedPreferences.Editor spEditor = sp.edit();
									spEditor.putBoolean("isFirstIn", true);
									spEditor.commit();
								}
								}					
						}
						
						// A returned k replaces the stored session key before it is persisted
						// below.
						if(object.has("k")){
							MyMsg.getInstance().setKey(object.getString("k"));
						}
						
						// On success the profile is kept in MyMsg and saved through UserUtil,
						// MainActivity opens with the name, and the quick-login flag is cleared.
						// Code 1002 does nothing, and any other code shows m.
						if(cString.equals("1")){
							MyMsg.getInstance().setHeader(headerfid);
							MyMsg.getInstance().setName(name);
							MyMsg.getInstance().setType("normal");
							UserUtil.setIsLoginTrue(TianXieActivity.this, MyMsg.getInstance().getKey(), MyMsg.getInstance().getId(), 
									headerfid, MyMsg.getInstance().getType(), MyMsg.getInstance().getName());
							Intent intent = new Intent(TianXieActivity.this,MainActivity.class);
							intent.putExtra("name", name);
							startActivity(intent);
							SharedPreferences sp= getSharedPreferences("quicklogin", MODE_PRIVATE);
							SharedPreferences.Editor spEditor = sp.edit();
							spEditor.putBoolean("isquicklogin", false);
							spEditor.commit();
						}else if(cString.equals("1002")){
							
						}else{
							Toast.makeText(TianXieActivity.this, mString+"", Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				break;
				
			default:
				break;
			}
		};
	};
	/**
	 * 友盟统计帐号 
	 */
    @Override
    protected void onResume() {
        // Reports the page to the analytics agent; it is paired with the call in onPause.
        super.onResume();
        MobclickAgent.onResume(this);
    }
	/**
	 * 友盟统计帐号 
	 */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
