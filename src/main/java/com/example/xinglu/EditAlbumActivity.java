/*
 * Lets the user rename an album and change its limit value, then closes once the server accepts
 * the change. The album arrives as the "album" intent extra. Pressing the button copies both text
 * fields and starts a worker thread that posts user id, key, album id, title and limit. The reply
 * comes back to the handler as message 1. A "c" value of "1" stores a flag in preferences, shows a
 * toast and finishes the activity.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;
import com.velnonex.photoaibum.entities.PhotoAibum;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAlbumActivity extends Activity {
	private Button btn;
	private PhotoAibum album;
	private String nametext;
	private EditText name;
	private String qinmitext;
	private EditText qinmi;
	private TextView titlename;
	private String ltpid;
	private String albumid;
	/**
	 * Created with no Looper argument, so it binds to the thread that builds the activity, which
	 * is the main thread. That lets it touch views and finish(). Only message 1 is handled.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					String dataString = msg.obj.toString();
					try {
						JSONObject object_all = new JSONObject(dataString);
						String c = null;
						// c stays null when the key is absent, so the null check on the next
						// condition must come before equals.
						if (HttpUtil.getReturnValue(object_all.toString(),
								new String[] { "c" }) != null) {
							c = object_all.getString("c");
						}
						if(c != null && c.equals("1"))
						{
							// Writes "1" under "add" in the "addalbum" preferences. commit()
							// writes synchronously, so the flag is stored before finish() closes
							// the screen.
							SharedPreferences sharedPreferences = getSharedPreferences("addalbum", 0);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("add", "1");
							editor.commit();
							Toast.makeText(EditAlbumActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
							finish();
						}
						if (HttpUtil.getReturnValue(object_all.toString(),
								new String[] { "m" }) != null) {
							object_all.getString("m");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null reply from the request thread lands here.
					Toast.makeText(EditAlbumActivity.this, "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editalbum_info);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Precondition: the launching intent must carry a PhotoAibum under "album"; without it
		// album is null when its name is read just below.
		album = (PhotoAibum) bundle.get("album");
		name = (EditText) findViewById(R.id.edit_album_name);
		titlename = (TextView) findViewById(R.id.title_photoaibum_name);
		qinmi = (EditText) findViewById(R.id.edit_album_qinmi);
		btn = (Button) findViewById(R.id.edt_photoaiblum_btn);
		titlename.setText(album.getName());
		LinearLayout fengmianlinear = (LinearLayout) findViewById(R.id.edit_album_changefengmian);
		FrameLayout backlayout = (FrameLayout) findViewById(R.id.edit__album_back_layout);
		backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The text is read on the main thread and kept in fields, so the worker only reads
				// plain strings and never the views.
				nametext = name.getText().toString();
				qinmitext = qinmi.getText().toString();
				new Thread(editAlbumTask).start();

			}
		});

		fengmianlinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

	}
	
	/**
	 * Runs off the main thread because it does network I/O. It hands the raw reply, possibly null,
	 * to the handler as message 1.
	 */
	Runnable editAlbumTask = new Runnable() {

		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("albumid", album.getId());
				obj.put("title", nametext);
				obj.put("limit", qinmitext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtil.execute("https://data.photoapp.example/xl/v2_edit_album", obj.toString(),
					null, 0, 0);
			Log.e("alex", "编辑相册集" + result);
			handler.sendMessage(handler.obtainMessage(1, result));
		}
	};

	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can bracket each visible session.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	

}
