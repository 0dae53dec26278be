/*
 * Collects two text fields and, when both are non-empty, posts them with the stored user id and
 * key to an album-creation endpoint on a background thread. The worker hands the raw response to
 * messageHandler as message 1, and the handler parses it on the activity's thread. When "c" is
 * "1", it records "add"="1" in the "addalbum" preferences and closes the screen. The click handler
 * fills nametext and qinmitext before the worker starts, and the worker reads them when it builds
 * the request.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddInfoActivity extends Activity {
	
	private EditText name;
	private EditText qinmi;
	private String nametext;
	private String qinmitext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_info);
		
		name=(EditText) findViewById(R.id.album_name);
		qinmi=(EditText) findViewById(R.id.album_qinmi);
		Button complete_btn=(Button) findViewById(R.id.complete_btn);
		
		FrameLayout backlayout = (FrameLayout) findViewById(R.id.add_album_back_layout);
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		complete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both values are copied into the shared fields before the thread starts, so the
				// worker sends exactly what passed the empty check below.
				nametext=name.getText().toString();
				qinmitext=qinmi.getText().toString();
				
				// Only an exact empty string is rejected, so input made only of spaces is still
				// sent.
				if (nametext.equals("")|| qinmitext.equals("")) {
					Toast.makeText(AddInfoActivity.this, "输入错误", Toast.LENGTH_SHORT).show();
				} else {
					new Thread(addAlbumTask).start();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs on the thread that created the activity, so toasts and finish are called there. A null
	 * obj means HttpUtil.execute returned null and shows the connection-error toast. A response
	 * whose "c" is not "1" leaves the screen open with no message.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					String dataString = msg.obj.toString();
					try {
						JSONObject object_all = new JSONObject(dataString);
						if (HttpUtil.getReturnValue(object_all.toString(),
								new String[] { "c" }) != null) {
							if (object_all.getString("c").equals("1")) {
								// commit writes the flag synchronously, so it is stored before
								// finish closes the activity.
								SharedPreferences sharedPreferences=getSharedPreferences("addalbum", 0);
								SharedPreferences.Editor editor=sharedPreferences.edit();
								editor.putString("add", "1");
								editor.commit();
								Toast.makeText(AddInfoActivity.this, "添加成功！", Toast.LENGTH_SHORT)
										.show();
								AddInfoActivity.this.finish();
							}
						}
						if (HttpUtil.getReturnValue(object_all.toString(),
								new String[] { "m" }) != null) {
							object_all.getString("m");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(AddInfoActivity.this, "网络连接出错", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			default:
				break;
			}
		}
	};
	
	Runnable addAlbumTask=new Runnable() {
		
		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				// A JSONException while filling the object is only logged, so the request still
				// goes out with whatever keys were already put.
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("title", nametext);
				obj.put("limit", qinmitext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtil.execute(
					"https://data.photo-service.example/xl/v2_add_album", obj.toString(),
					null, 0, 0);
			Log.e("app", "添加相册集" + result);		
			// The result, null or not, is always posted as message 1, so the handler decides
			// between success and network error.
			messageHandler.sendMessage(messageHandler
					.obtainMessage(1, result));		
		}
	};
}
