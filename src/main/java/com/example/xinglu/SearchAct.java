/*
 * Searches users by name. A button click captures the text, a worker thread posts it as JSON with
 * the id and key from MyMsg, and the reply reaches searchHandler on the main thread. The handler
 * clears the list, saves the refreshed key, rebuilds the User entries from "datas" and refreshes
 * the adapter. Because stars is the same list the adapter holds, changing it and calling
 * notifyDataSetChanged updates the screen. Tapping a row sends that User to UserInfoActivity.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.adapter.SearchAdapter;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAct extends Activity implements OnClickListener,
		OnItemClickListener {
	public static final String TAG = "SearchAct";
	private Button searchBtn;
	private ListView searchlist;
	private SearchAdapter adapter;
	private EditText edit;
	private User star;
	private String name;
	/**
	 * Handed to SearchAdapter in onCreate, so it must be changed in place and never replaced.
	 */
	private List<User> stars = new ArrayList<User>();

	public void init() {
		searchBtn = (Button) findViewById(R.id.searchuser_btn);
		searchBtn.setOnClickListener(this);
		searchlist = (ListView) findViewById(R.id.search_list);
		edit = (EditText) findViewById(R.id.search_edit);
		FrameLayout serachback = (FrameLayout) findViewById(R.id.searchlist_backlayout);
		serachback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SearchAct.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchact);
		// Must run before the adapter is attached, because it assigns searchlist.
		init();
		adapter = new SearchAdapter(stars, this);
		searchlist.setAdapter(adapter);
		searchlist.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Read on the main thread before the worker starts; searchRunnable reads this field when
		// it builds the request.
		name = edit.getEditableText().toString();
		new Thread(searchRunnable).start();

	}

	Runnable searchRunnable = new Runnable() {

		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("type", "2");
				obj.put("name", name);
				obj.put("index", "0");
				obj.put("order", "1");
				obj.put("count", "15");
				String result = HttpUtil.execute(
						"https://data.service.example/api/user_search_star_list",
						obj.toString(), null, 0, 0);
				// Message code 1; searchHandler does not check what, so every message is parsed as
				// a search reply.
				searchHandler.sendMessage(searchHandler.obtainMessage(1, result));
				System.out.println("搜索");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	Handler searchHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Clears the list before parsing, so a failed or expired reply leaves the list empty
			// instead of showing old results.
			if (stars.size() > 0) {
				stars.clear();
				adapter.notifyDataSetChanged();
			}
			String result = null;
			if (msg.obj != null) {
				result = msg.obj.toString();
			}
			if (result != null
					&& HttpUtil.getReturnValue(result, new String[] { "c" }) != null) {
				try {
					JSONObject jsonobj = new JSONObject(result);
					String c = jsonobj.getString("c");
					if (c.equals("1")) {
						// Each successful reply carries a new k, which is stored and saved before
						// the rows are read, so the next search sends it.
						String key = jsonobj.getString("k");
						MyMsg.getInstance().setKey(key);
						FileUtil.saveMyMsg(SearchAct.this);
						JSONArray array = jsonobj.getJSONArray("datas");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.optJSONObject(i);
							star = new User();
							// Every entry needs id, name, header and sex; a missing one throws
							// JSONException, which jumps to the catch and skips the adapter
							// refresh below.
							String id = obj.getString("id");
							String name = obj.getString("name");
							String header = obj.getString("header");
							String sex = obj.getString("sex");
							star.setUid(id);
							star.setName(name);
							star.setHeader(header);
							star.setSex(sex);
							stars.add(star);
						}

						adapter.notifyDataSetChanged();
					} else if (c.equals("1002")) {
						Toast.makeText(SearchAct.this, "过期了", Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes stars directly because the adapter is backed by the same list.
		star = stars.get(position);
		Bundle b = new Bundle();
		b.putSerializable("user", star);
		Intent i = new Intent(this, UserInfoActivity.class);
		i.putExtras(b);
		startActivity(i);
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
}
