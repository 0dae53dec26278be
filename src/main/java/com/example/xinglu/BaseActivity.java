package com.example.xinglu;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 带进度框的Activity基类
 */
public class BaseActivity extends Activity {

	protected ProgressDialog progressDialog;

	/**
	 * 关闭进度框
	 */
	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
