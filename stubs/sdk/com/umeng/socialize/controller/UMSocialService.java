/* Stand-in for the Umeng social SDK (not served by any registry): a sign-in that succeeds at once with a per-platform uid kept on this device (SharedPreferences "umeng_standin"),
 * the same for each sign-in as a platform answers the same uid for the same person; deleteOauth ends the authorization and the uid stays. */
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.UUID;

public class UMSocialService {

	/** Status code umeng reports for a successful call. */
	private static final int ST_CODE_SUCCESSED = 200;

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		// Both listener calls run on the caller's thread before this method returns, whereas the
		// SDK answers only after the platform's own sign-in step finishes.
		listener.onStart(platform);
		SharedPreferences sp = prefs(context);
		String key = "uid_" + platform.name();
		String uid = sp.getString(key, null);
		if (uid == null) {
			uid = randomId();
			sp.edit().putString(key, uid).commit();
		}
		Bundle value = new Bundle();
		value.putString("uid", uid);
		value.putString("access_token", randomId());
		value.putString("expires_in", "7776000");
		listener.onComplete(value, platform);
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform,
			SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		listener.onComplete(ST_CODE_SUCCESSED, entity);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_standin", Context.MODE_PRIVATE);
	}

	private static String randomId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
