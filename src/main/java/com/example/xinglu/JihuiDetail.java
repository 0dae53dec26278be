/*
 * Shows one opportunity passed in under the "jihui" extra: its photo in a width-scaled image, its
 * rule text rendered from HTML, and its begin~end time. The consult button forwards the same
 * entity to LiaoTianAct. The sign-up button asks for a phone number in a dialog; baoMing then
 * posts it on a worker thread, and handler reports the reply as a toast on the main thread. The
 * number passes from the dialog to the worker through the input field.
 */
package com.example.xinglu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.JiHuiEntity;
import com.alnemex.newstarway.utils.GetBitmapTask;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @说明 机会的详细页面
 */

public class JihuiDetail extends Activity implements View.OnClickListener {
	public static final String TAG = "JihuiDetail";
	private FrameLayout backLayout;
	private TextView zixun,baoming;
	private ImageView jihuiImageView;
	private TextView content;
	private TextView time;//活动时间
	private JiHuiEntity jiHuiEntity;
	/**
	 * Set by the dialog's confirm button just before baoMing starts, then read from the worker
	 * thread.
	 */
	private String input;//报名人输入的号码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.jihuidetail);
		jiHuiEntity=(JiHuiEntity) this.getIntent().getExtras().get("jihui");
		if(jiHuiEntity==null){
			finish();
		}
		init();
	}
	private void init() {
		backLayout=(FrameLayout) findViewById(R.id.jihuidetail_backlayout);
		backLayout.setOnClickListener(this);
		backLayout.setVisibility(View.INVISIBLE);
		zixun=(TextView) findViewById(R.id.jihuidetail_zixun);
		zixun.setOnClickListener(this);
		baoming=(TextView) findViewById(R.id.jihuidetail_baoming);
		baoming.setOnClickListener(this);
		jihuiImageView=(ImageView) findViewById(R.id.jihuidetail_img);
		// Image height follows the device width at a 150:320 ratio with integer division; e.g., a
		// 720-pixel width gives 720*150/320 = 337.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceInfo.getInstance(
				JihuiDetail.this).getDeviceWidth() * 150 / 320);
		params.setMargins(10, 10, 10, 10);
		jihuiImageView.setLayoutParams(params);
		GetBitmapTask task=new GetBitmapTask(jihuiImageView);
		task.execute(jiHuiEntity.getPhoto());
		content=(TextView) findViewById(R.id.jihuidetail_content);
		if(jiHuiEntity.getRuler()!=null){
			// The rule string is treated as HTML markup, so its tags are rendered rather than
			// shown as text.
			content.setText(Html.fromHtml( jiHuiEntity.getRuler()));
		}
		time=(TextView) findViewById(R.id.jihuidetail_time);
		// The time line is filled only when both ends are present; otherwise the layout's own text
		// stays.
		if(jiHuiEntity.getBeginTime()!=null&&jiHuiEntity.getEndTime()!=null){
		time.setText(""+jiHuiEntity.getBeginTime()+"~"+jiHuiEntity.getEndTime());
		time.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		
		
		
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jihuidetail_backlayout:
			finish();
			break;
		case R.id.jihuidetail_zixun:
			Bundle bundle=new Bundle();
			bundle.putSerializable("jihui", jiHuiEntity);
			Intent intent=new Intent(JihuiDetail.this, LiaoTianAct.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.jihuidetail_baoming:
			// Declared final so the confirm callback can read the typed number; the phone input
			// type brings up a phone keypad.
			final EditText et= new EditText(this);
			et.setInputType(InputType.TYPE_CLASS_PHONE);
			new AlertDialog.Builder(this).setTitle("请输入您的号码")
			     .setView(et)
			     .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						input = et.getText().toString();
						// An empty number only shows a toast; the dialog still closes, so the user
						// must tap sign-up again.
						if (input.equals("")) {
							Toast.makeText(getApplicationContext() , "号码不能为空！" , Toast.LENGTH_LONG).show();
						}
						else {
							baoMing();
						}
					}
				})
			     .setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}
	/**
	 * Created on the main thread, so the toasts below run there even though the reply comes from
	 * baoMing's worker.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String data_baoming;
				// Empty defaults keep the equals checks from failing when a key is absent; a reply
				// without "c" falls to the last branch and shows m, possibly empty.
				String c="",m="";
				// A null reply shows nothing at all, unlike the list screen's network-error toast.
				if (msg.obj!=null) {
					data_baoming = msg.obj.toString();
					try {
						JSONObject object=new JSONObject(data_baoming);
						if (HttpUtil.getReturnValue(object.toString(), new String[]{"c"})!=null) {
							c=object.getString("c");
						}
						if (HttpUtil.getReturnValue(object.toString(), new String[]{"m"})!=null) {
							m=object.getString("m");
						}
						if (HttpUtil.getReturnValue(object.toString(), new String[]{"amid"})!=null) {
							object.getString("amid");
						}
						if (c.equals("1")) {
							Toast.makeText(JihuiDetail.this, "报名成功", Toast.LENGTH_SHORT).show();
						} else if (c.equals("1002")) {
							// 无效key时不提示
						} else {
							Toast.makeText(JihuiDetail.this, (""+m), Toast.LENGTH_SHORT).show();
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
	 * Sends the user key and id, the entity's id and the typed number to the sign-up endpoint,
	 * then posts the raw reply as message 1 even when it is null.
	 */
	protected void baoMing() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject object=new JSONObject();
					object.put("k", MyMsg.getInstance().getKey());
					object.put("u", MyMsg.getInstance().getId());
					object.put("aid", jiHuiEntity.getId());
					object.put("mobile", input);
					String result=HttpUtil.execute("https://data.app.example/xl/join_activity", object.toString(),null,0,0);
					handler.sendMessage(handler.obtainMessage(1, result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call to report this screen's sessions to the analytics agent.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
}
