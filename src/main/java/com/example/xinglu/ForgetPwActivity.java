/*
 * Checks a phone number and runs a 60-second countdown while the next button is disabled. A valid
 * number disables the button and starts CountDownRunnable on its own thread. Each second the
 * runnable lowers secondsLeft and posts the new value to num through mHandler. At zero it resets
 * the count to 60 and re-enables the button under a resend label.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import java.util.regex.Pattern;

public class ForgetPwActivity extends Activity {
	private TextView num;
	private Button next;
	private EditText phone;
	private Context mContext;
	private TextView xieyi;
	private Handler mHandler = new Handler();
	/**
	 * Shared by the countdown thread and the runnables it posts to the main thread.
	 */
	private int secondsLeft = 60;
	private FrameLayout back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgerpw);
		mContext=this;
		findView();
		init();
	}
	private void findView() {
		num = (TextView) findViewById(R.id.forgetnum);
		next = (Button) findViewById(R.id.forget_btn_next);
		phone = (EditText) findViewById(R.id.forget_phoneNumber);
		back = (FrameLayout) findViewById(R.id.forgetpw_back);
	}
	private void init(){
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkMobile(phone)) {
					// The button is disabled first, so a second tap cannot start another countdown
					// thread while one is running.
					next.setEnabled(false);
					new Thread(new CountDownRunnable()).start();
				}

			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForgetPwActivity.this.finish();
				
			}
		});
	}

	private boolean checkMobile(EditText mobileEt) {
		String mobile = mobileEt.getText().toString().trim();
		// The trimmed text must be exactly 11 digits starting with 1: "13800000000" passes, while
		// a 10-digit value or one containing a dash fails.
		String rex = "^[1][0-9]{10}$";
		boolean result = Pattern.matches(rex, mobile);
		if (!result) {
			mobileEt.setFocusable(true);
			mobileEt.setFocusableInTouchMode(true);
			mobileEt.requestFocus();
			Toast.makeText(ForgetPwActivity.this, "请输入合法的手机号码", Toast.LENGTH_SHORT)
			.show();
		}
		return result;
	}
	
	class CountDownRunnable implements Runnable {

		// while循环实现倒计时效果，UI更新通过Handler交给主线程执行
		@Override
		public void run() {
			while (secondsLeft > 0) {

				secondsLeft--;
				// 发送一个Runnable给Handler，在主线程更新倒计时显示
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						// This reads secondsLeft when the main thread runs it, not at the moment
						// it was posted.
						num.setText(secondsLeft + "");
					}
				});

				// 前面发送UI的线程和下面sleep的线程时同一个线程
				try {

					Thread.sleep(1000);

				} catch (InterruptedException e) {

					e.printStackTrace();

				}

			}

			// 恢复获取验证码界面
			secondsLeft = 60;

			// 当循环完毕后，手动给UI控件写最后一次数据
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					num.setText("60");
					next.setText("重发");
					next.setEnabled(true);
				}
			});
		}

	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//友盟统计
	};
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
}
