/*
 * Drives an SMS code check for the phone number passed in the "num" extra. A CountDown runnable
 * lowers secondsLeft once a second on a background thread and posts each value to the num view. At
 * zero it relabels the single button to its resend text. The button's label decides its action:
 * the confirm label sends the typed code through MyThread, and the resend label restarts the
 * countdown and starts SendSms. MyThread and SendSms both hand the raw response to h after a
 * one-second delay, with what 1 and 2 respectively. A success code of "1" from verification opens
 * RegisterInfoActivity.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import org.json.JSONException;
import org.json.JSONObject;

public class YanZhengActivity extends Activity {

	private Button resend;
	private TextView num;
	private EditText code;
	private String phonenum;
	private String codenum;
	/**
	 * Used only to post view updates from CountDown's background thread onto the main thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Shared between CountDown threads and the posted UI runnables; reset to 60 after each full
	 * run.
	 */
	private int secondsLeft = 60;
	Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				String c = "";
				String m = "";
				if (msg.obj != null) {
					String data = msg.obj.toString();
					try {
						JSONObject jsobj = new JSONObject(data);
						if (HttpUtil.getReturnValue(jsobj.toString(),
								new String[] { "c" }) != null) {
							c = jsobj.getString("c");
						}
						if (HttpUtil.getReturnValue(jsobj.toString(),
								new String[] { "m" }) != null) {
							m = jsobj.getString("m");
						}

						// Success only when c equals "1"; otherwise the toast shows the server's
						// m, which is empty if the response had no "m".
						if (c.equals("1")) {
							Intent intent = new Intent(YanZhengActivity.this,
									RegisterInfoActivity.class);
							// Forwards the number and the typed code under the extras "mobile" and
							// "vercode".
							intent.putExtra("mobile", phonenum);
							intent.putExtra("vercode", codenum);
							startActivity(intent);
						} else {
							Toast.makeText(YanZhengActivity.this, m,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null result reaches here as the network-error toast.
					Toast.makeText(YanZhengActivity.this, "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				String c2 = "";
				if (msg.obj != null) {
					String data2 = msg.obj.toString();
					try {
						JSONObject jsobj = new JSONObject(data2);
						if (HttpUtil.getReturnValue(jsobj.toString(),
								new String[] { "c" }) != null) {
							c2 = jsobj.getString("c");
							// The failure toast appears only when "c" is present and not "1"; a
							// response without "c" shows nothing.
							if (!c2.equals("1")) {
								Toast.makeText(YanZhengActivity.this, "发送失败",
										Toast.LENGTH_SHORT).show();
							}
						}
						if (HttpUtil.getReturnValue(jsobj.toString(),
								new String[] { "m" }) != null) {
							jsobj.getString("m");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(YanZhengActivity.this, "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yan_zheng);
		// getStringExtra returns null when no "num" extra was supplied, and that value is then
		// used as the mobile in both requests.
		phonenum = getIntent().getStringExtra("num");

		resend = (Button) findViewById(R.id.resend);
		code = (EditText) findViewById(R.id.yanzheng);
		num = (TextView) findViewById(R.id.num);
		resend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The button label doubles as state, so these comparisons against the two fixed
				// texts choose between verifying and resending.
				if (resend.getText().equals("确定")) {
					codenum = code.getText().toString();
					// An empty code shows a toast and sends no request.
					if (!codenum.equals("")) {
						new MyThread(phonenum, codenum).start();
					} else {
						Toast.makeText(YanZhengActivity.this, "验证码不能为空",
								Toast.LENGTH_SHORT).show();
					}
				} else if (resend.getText().equals("重发")) {
					new Thread(new CountDown()).start();
					new SendSms(phonenum).start();
					// Switching the label back right away makes the next tap submit a code instead
					// of requesting another SMS.
					resend.setText("确定");
				}
			}
		});

		FrameLayout back = (FrameLayout) findViewById(R.id.yanzheng_back_layout);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// The countdown starts as soon as the screen opens.
		new Thread(new CountDown()).start();

	}

	// Counts down from 60 seconds, then switches the button to resend
	class CountDown implements Runnable {

		@Override
		public void run() {
			// Starting from 60, the first pass shows 59 and the last shows 0; after one more sleep
			// the end post restores "60". Each posted runnable reads secondsLeft when it runs, not
			// when it was posted.
			while (secondsLeft > 0) {
				secondsLeft--;
				mHandler.post(new Runnable() {
					public void run() {
						num.setText(secondsLeft + "");
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHandler.post(new Runnable() {
				public void run() {
					num.setText("60");
					resend.setText("重发");
				}
			});
			// Reset so a later CountDown started by resend runs the full 60 seconds again.
			secondsLeft = 60;
		}

	}

	class MyThread extends Thread {
		private String phonenum;
		private String codenum;

		public MyThread(String num, String code) {
			this.phonenum = num;
			this.codenum = code;
		}

		@Override
		public void run() {
			super.run();
			JSONObject js = new JSONObject();
			try {
				js.put("vercode", codenum);
				js.put("mobile", phonenum);

				String result = HttpUtil.execute(
						"https://data.service.example/xl/v2_ver_regcode",
						js.toString(), null, 0, 0);
				// The result is delivered to h one second later as what 1.
				h.sendMessageDelayed(h.obtainMessage(1, result), 1000);
				Log.e("yan", "最新sms" + result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class SendSms extends Thread {
		private String phonenum;

		public SendSms(String num) {
			this.phonenum = num;
		}

		@Override
		public void run() {
			super.run();
			JSONObject js = new JSONObject();
			try {
				js.put("mobile", phonenum);
				String result = HttpUtil.execute(
						"https://data.service.example/xl/v2_userreg_getvercode",
						js.toString(), null, 0, 0);
				// Delivered like MyThread's result but as what 2, so h only checks the send
				// status.
				h.sendMessageDelayed(h.obtainMessage(2, result), 1000);
				Log.e("yan", "最新sms2" + result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override  
	protected void onResume() {  
	    super.onResume();  
	    // Paired with MobclickAgent.onPause in onPause so each resumed period is reported.
	    MobclickAgent.onResume(this);
	}  
	   
	@Override  
	protected void onPause() {  
	    super.onPause();  
	    MobclickAgent.onPause(this);  
	}  
}
