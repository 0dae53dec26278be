package com.example.xinglu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends Activity {
	private Button bindcom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);

		FrameLayout backlayout = (FrameLayout) findViewById(R.id.bind_back_layout);

		bindcom = (Button) findViewById(R.id.bind_com);

		bindcom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(bindMobileTask).start();
			}
		});

		backlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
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

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					String dataString = msg.obj.toString();
					String cString = "";
					String mString = "";
					try {
						JSONObject object = new JSONObject(dataString);
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "c" }) != null) {
							cString = object.getString("c");
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "m" }) != null) {
							mString = object.getString("m");
						}
						if (cString.equals("1")) {
							Toast.makeText(BindActivity.this, "绑定手机成功！",
									Toast.LENGTH_SHORT).show();
						} else if (cString.equals("1002")) {
							// code 1002 shows no message
						} else {
							Toast.makeText(BindActivity.this, mString,
									Toast.LENGTH_SHORT).show();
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

	Runnable bindMobileTask = new Runnable() {
		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("mobile", "13000000000");
				obj.put("vercode", "4315");
				obj.put("password", "<password>");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtil.execute(
					"http://data.photo-service.example/xl/v2_user_binding_mobile",
					obj.toString(), null, 0, 0);
			Log.e("app", "绑定手机号" + result);
			messageHandler.sendMessage(messageHandler
					.obtainMessage(1, result));
		}
	};
}
