/*
 * Base for the reply handlers of the account screens. A worker thread sends the raw reply text as
 * message what 1, and handleMessage, running on the thread the handler was built on, reads the c
 * and m fields and either calls the subclass's onOk or shows a toast. Subclasses pass the activity
 * used for toasts, an optional field name the reply must contain, and the text to show when the
 * reply has no m.
 */
package com.example.xinglu;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes an account request's reply (what 1, obj the reply text, null when the network failed).
 * c "1", with the part need where one is named: onOk; otherwise the reply's m is shown (fail where
 * it has none).
 */
abstract class ReplyHandler extends Handler {
	private final Activity activity;
	private final String need;
	private final String fail;

	ReplyHandler(Activity activity, String need, String fail) {
		this.activity = activity;
		this.need = need;
		this.fail = fail;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages with any other what value are ignored.
		if (msg.what != 1) {
			return;
		}
		// A null obj stands for a failed request and shows the fixed network error toast.
		if (msg.obj == null) {
			Toast.makeText(activity, "网络连接出错", Toast.LENGTH_SHORT).show();
			return;
		}
		String data = msg.obj.toString();
		String c = "";
		// Starts as the fallback text and is replaced when the reply carries its own m.
		String m = fail;
		try {
			JSONObject object = new JSONObject(data);
			if (object.has("c")) {
				c = object.getString("c");
			}
			if (object.has("m")) {
				m = object.getString("m");
			}
			// Success needs c equal to the string "1" and, when need is set, that key in the
			// reply. For example, {"c":"1"} with need "user" shows m or fail instead of calling
			// onOk.
			if (c.equals("1") && (need == null || object.has(need))) {
				onOk(object);
			} else {
				Toast.makeText(activity, m, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// Unparseable text, or a JSONException thrown from onOk, is only printed, so the user
			// sees no toast.
			e.printStackTrace();
		}
	}

	/**
	 * The request went through; object is the whole reply.
	 */
	abstract void onOk(JSONObject object) throws JSONException;
}
