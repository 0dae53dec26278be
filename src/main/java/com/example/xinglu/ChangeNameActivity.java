/*
 * Lets the user change their display name. The confirm button reads the text field and, if it is
 * non-empty, posts the name from a worker thread with the stored id and key, the id being sent
 * again as "uid". The response arrives as message 4 in messageHandler. When "c" is "1", the
 * handler stores the name in MyMsg and closes the screen; otherwise it shows "m". nameString is
 * shared by the click handler, worker and handler, so the name saved is whatever it holds when the
 * response arrives.
 */
package com.example.xinglu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNameActivity extends Activity {
	private String nameString;
	private String dataString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changename);
		findView();
	}

	public void findView() {
		FrameLayout back = (FrameLayout) findViewById(R.id.change_back_layout);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button changenamecom = (Button) findViewById(R.id.changename_com);
		changenamecom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looked up on every click rather than once in findView.
				EditText nameedt = (EditText) findViewById(R.id.change_name_edit);
				nameString = nameedt.getText().toString();
				Log.e("app", "修改昵称");
				// Only an exact empty string is rejected; a name of spaces is sent.
				if (!nameString.equals("")) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							JSONObject object = new JSONObject();
							// The request is built and sent inside the same try, so a
							// JSONException while building it means no request and no message to
							// the handler.
							try {
								object.put("u", MyMsg.getInstance().getId());
								object.put("k", MyMsg.getInstance().getKey());
								object.put("uid", MyMsg.getInstance().getId());
								object.put("name", nameString);
								String resultString = HttpUtil.execute(
										"https://data.photo-service.example/xl/user_b_edit02",
										object.toString(), null, 0, 0);
								Log.e("app", "修改昵称" + resultString);
								Log.e("trace",
										MyMsg.getInstance().getId() + " "
												+ nameString);
								// Posted as message 4, the only case the handler acts on; a null
								// result still goes through so the handler can show the connection
								// error.
								messageHandler.sendMessage(messageHandler
										.obtainMessage(4, resultString));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					Toast.makeText(ChangeNameActivity.this, "不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				// Empty defaults mean a response without "c" counts as failure and shows mm, which
				// may be empty.
				String cc = "";
				String mm = "";
				if (msg.obj != null) {
					dataString = msg.obj.toString();
					try {
						JSONObject object = new JSONObject(dataString);
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "c" }) != null) {
							cc = object.getString("c");
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "m" }) != null) {
							mm = object.getString("m");
						}
						if (cc.equals("1")) {
							Toast.makeText(ChangeNameActivity.this, "修改成功",
									Toast.LENGTH_SHORT).show();
							// The locally held name changes only after the server reports success,
							// so a failed edit leaves it as it was.
							MyMsg.getInstance().setName(nameString);
							finish();
						} else {
							Toast.makeText(ChangeNameActivity.this, mm,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ChangeNameActivity.this, "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}

	};

}
