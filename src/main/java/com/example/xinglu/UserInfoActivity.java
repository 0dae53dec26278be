/*
 * Shows another user's profile page: the User passed in the intent supplies the uid and the name,
 * a background task fetches base info, and a second thread downloads the avatar. Results reach
 * handler h as message codes: 3 for base info, 10 for the avatar stream and 5 for a list whose
 * length is shown. Base info replaces user, and its header id starts the avatar fetch.
 */
package com.example.xinglu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.UserEntityDao;
import com.example.util.UserSqliteDBmanagerUtil;
import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.JiHuiEntity;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.BitmapUtil;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity {
	/**
	 * Starts as the intent's "user" extra and is replaced by a new User when base info arrives.
	 */
	private User user;
	private LinearLayout userinfodaohanglayout;
	private TextView duizhanrenshu,zhengfurenshu,liaotianrenshu;
	private TextView menuNametTextView;
	private LinearLayout userinfojihui,userinfoliwu,userinfofensiqun,userinfosiliao,
	userinfoxuqiu,userinfohougong,userinfoduizhan,userinfoshezhilayout;
	private TextView userinfoid,userinfovalue,myjihuilength;
	private UserEntityDao dao;
	private View v;
	private String index = "0",count="10";
	private ImageView headerImg;
	private FrameLayout userinfotoubuframelayout;
	private String uid;
	private JiHuiEntity jihui;
	private List<JiHuiEntity> jihuis = new ArrayList<JiHuiEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		dao = new UserSqliteDBmanagerUtil(this);
		// Expects the intent to carry a User under the "user" key.
		user = (User) getIntent().getExtras().get("user");
		uid = user.getUid();
		System.out.println("我的 头像id"+MyMsg.getInstance().getHeader()+"艺人头像id"+user.getHeader());
		headerImg = (ImageView) findViewById(R.id.userinfo_menu_headerimg);
		FrameLayout.LayoutParams imgLayoutParams ;
		// The square side is a third of the screen width, so 1080 px gives 360×360; FIT_XY then
		// stretches the avatar to fill that box.
		imgLayoutParams = new FrameLayout.LayoutParams(DeviceInfo.getInstance(this).getDeviceWidth() / 3,DeviceInfo.getInstance(this).getDeviceWidth() / 3, 1);
            headerImg.setLayoutParams(imgLayoutParams);
            headerImg.setScaleType(ImageView.ScaleType.FIT_XY);
            // The fetch starts before the name is set, and its reply is handled later through h.
            new Thread(userInfoTask).start();
			TextView nametv = (TextView) findViewById(R.id.userinfo_menu_name_tv);
			nametv.setText(user.getName());
			LinearLayout backlayout = (LinearLayout) findViewById(R.id.userinfo_menu_daohang_layout);
			// Three layouts share this listener type, but only the back layout has a case; taps on
			// the others fall to default.
			backlayout.setOnClickListener(new userinfoClickListener());
			LinearLayout taduizhan = (LinearLayout) findViewById(R.id.taduizhan);
			taduizhan.setOnClickListener(new userinfoClickListener());
			LinearLayout taliwu = (LinearLayout) findViewById(R.id.taliwu);
			taliwu.setOnClickListener(new userinfoClickListener());
	
	}
	/*
	 *  获取头像
	 */
	
	public void getUserHeader() {
		new Thread(new Runnable() {
			// Held in a field so that the retry loop can update it inside run().
			private InputStream in;
			@Override
			public void run() {
				in = HttpUtil.getFileById(user.getHeader(), MyMsg.getInstance().getId(),MyMsg
						.getInstance().getKey());
				// After a null first result it retries up to three more times, so at most four
				// requests are made. The first non-null stream goes to h as what 10; if all fail,
				// an empty message 1 is sent, and handleMessage has no case for it.
				if (in == null) {
					for (int i = 0; i < 3; i++) {
						in = HttpUtil.getFileById(user.getHeader(),
								MyMsg.getInstance().getId(), MyMsg
										.getInstance().getKey());
						if (in != null) {
							h.sendMessage(h.obtainMessage(10, in));
							break;
						}
					}
					if (in == null) {
						h.sendEmptyMessage(1);
					}
				}else{
					h.sendMessage(h.obtainMessage(10, in));
				}
			}
		}).start();
	}
    class userinfoClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.userinfo_menu_daohang_layout:
				finish();
				break;
			default:
				break;
			}
		}
    }
    
    /**
     * Created on the main thread with the activity, so the view updates below run there.
     */
    Handler h = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
			case 3:
				if(msg.obj!=null){
					String dataString = msg.obj.toString();
					String cS="";
					String mS="";
					JSONObject object_all;
					try {
						object_all = new JSONObject(dataString);
						if(HttpUtil.getReturnValue(object_all.toString(), new String[] {"c"}) != null){
							cS = object_all.getString("c");
						}
						if(HttpUtil.getReturnValue(object_all.toString(), new String[] {"m"}) != null){
							mS = object_all.getString("m");
						}
						// A fresh User is built from datas, so fields missing from the reply stay
						// unset. setHeader must run before getUserHeader because that thread reads
						// user.getHeader().
						if(HttpUtil.getReturnValue(object_all.toString(), new String[] {"datas"}) != null){
							JSONObject object = object_all.getJSONObject("datas");
							user = new User();
							if(HttpUtil.getReturnValue(object.toString(), new String[] {"header"}) != null){
								user.setHeader(object.getString("header"));
								getUserHeader();
							}
							if(HttpUtil.getReturnValue(object.toString(), new String[] {"id"}) != null){
								user.setUid(object.getString("id"));
							}
							if(HttpUtil.getReturnValue(object.toString(), new String[] {"money"}) != null){
								user.setMoney(object.getString("money"));
							}
							if(HttpUtil.getReturnValue(object.toString(), new String[] {"level"}) != null){
								user.setLevel(object.getString("level"));
							}
							if(HttpUtil.getReturnValue(object.toString(), new String[] {"city"}) != null){
								user.setCity(object.getString("city"));
							}
							if(HttpUtil.getReturnValue(object.toString(), new String[] {"itype"}) != null){
								user.setItype(object.getJSONArray("itype"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// A null obj means the base-info request returned nothing.
					Toast.makeText(UserInfoActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:
				String cS = "";
				if(msg.obj != null){
					String dataString = msg.obj.toString();
					JSONObject object;
					try {
						object = new JSONObject(dataString);
						if(HttpUtil.getReturnValue(object.toString(), new String[] {"c"}) != null){
							cS = object.getString("c");
						}
						if(HttpUtil.getReturnValue(object.toString(), new String[] {"m"}) != null){
							String mS = object.getString("m");
						}
						// Only c equal to "1" updates the count, which is the number of entries in
						// datas; for example, four entries show "征服人数：4".
						if(cS.equals("1")){
							if(HttpUtil.getReturnValue(object.toString(), new String[] {"datas"}) != null){
								JSONArray array = object.getJSONArray("datas");
								zhengfurenshu = (TextView) v.findViewById(R.id.zhengfu_renshu);
								zhengfurenshu.setText("征服人数："+array.length());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 10:
				if(msg.obj!=null){
					try{
						// The stream is decoded and rounded by BitmapUtil before being shown. Any
						// exception is caught and leaves the image view as it was.
						Bitmap bitmap = BitmapUtil.toRoundBitmap(BitmapFactory
								.decodeStream((InputStream) msg.obj));
						headerImg.setImageBitmap(bitmap);
					}catch(Exception e){
						
					}
				}
				break;
			}
    	};
    };
    /**
     * Sends the viewer's u and k together with the target uid; the reply, or null, goes to h as
     * what 3.
     */
    Runnable userInfoTask = new Runnable() {
		
		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("uid", uid);
				Log.e("yan", "uid"+uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result=HttpUtil.execute("https://data.appserver.example/xl/v2_user_baseinfo", obj.toString(), null, 0, 0);
			Log.e("yan", "个人信息"+result);
			h.sendMessage(h.obtainMessage(3, result));
		}
	};
	
	
	@Override
    protected void onResume() {
        super.onResume();
        // Reports the page to the analytics agent; it is paired with the call in onPause.
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
