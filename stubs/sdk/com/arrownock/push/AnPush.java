/* Stand-in for the Arrownock push SDK (not served by any registry): no push registration exists, so unregistering has nothing to undo;
 * deliver() is what the SDK's PushService does when a push reaches the device: it broadcasts MSG_ARRIVAL to the app. */
package com.arrownock.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.arrownock.exception.ArrownockException;

public class AnPush {

	/** The broadcast the SDK sends for each push that arrives. */
	public static final String MSG_ARRIVAL = "com.arrownock.push.PushService.MSG_ARRIVAL";

	private static final AnPush instance = new AnPush();

	public static AnPush getInstance(Context context) throws ArrownockException {
		return instance;
	}

	public void unregister() throws ArrownockException {
	}

	/** A push for this device: broadcast on the main thread, the payload under "payload". */
	public static void deliver(final Context context, final String payload) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(new Intent(MSG_ARRIVAL).putExtra("payload", payload));
			}
		});
	}
}
