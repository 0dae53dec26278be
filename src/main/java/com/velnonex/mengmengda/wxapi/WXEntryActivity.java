/*
 * Handles WeChat callbacks with all behaviour inherited from the Umeng social WXCallbackActivity.
 */
package com.velnonex.mengmengda.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信登陆界面Activity
 */
public class WXEntryActivity extends WXCallbackActivity {
	public WXEntryActivity() {
	}
}
