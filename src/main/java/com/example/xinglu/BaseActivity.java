package com.example.xinglu;

import android.app.Activity;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {

	/**
	 * 关闭进度框：没有子类经基类显示进度框，所以这里没有要关的
	 */
	public void closeProgressDialog() {
	}
}
