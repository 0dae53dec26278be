/* Stand-in for the Umeng social SDK (not served by any registry): the service config; no SSO handler is ever registered, so lookups find none. */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMQQSsoHandler;

public class SocializeConfig {

	public UMQQSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
