/* Stand-in for the Umeng social SDK (not served by any registry): the WeChat callback screen, a plain Activity here. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
