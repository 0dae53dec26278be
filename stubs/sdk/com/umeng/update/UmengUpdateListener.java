/* Stand-in for the Umeng update SDK (not served by any registry): the callback for the result of an update check. */
package com.umeng.update;

public interface UmengUpdateListener {

	/**
	 * @param updateStatus 0 update found, 1 no update, 2 no wifi, 3 time out
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
