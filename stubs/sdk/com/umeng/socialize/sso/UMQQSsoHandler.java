/* Stand-in for the Umeng social SDK (not served by any registry): the QQ sign-in handler; it keeps no QQ cache to clear. */
package com.umeng.socialize.sso;

public class UMQQSsoHandler {

	public void cleanQQCache() {
	}
}
