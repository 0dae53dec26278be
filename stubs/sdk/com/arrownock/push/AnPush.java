/* Stand-in for the Arrownock push SDK (not served by any registry): no push registration exists, so unregistering has nothing to undo. */
package com.arrownock.push;

import android.content.Context;

import com.arrownock.exception.ArrownockException;

public class AnPush {

	private static final AnPush instance = new AnPush();

	public static AnPush getInstance(Context context) throws ArrownockException {
		return instance;
	}

	public void unregister() throws ArrownockException {
	}
}
