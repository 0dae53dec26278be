/*
 * Shows another user's profile for the id passed as "otherid": name, signature, city, level star,
 * avatar and up to four photo thumbnails, with a button to follow them. Every resume starts two
 * worker threads: one fetches base info and posts message 3, the other fetches photo ids and posts
 * message 6. The single handler turns each reply into view updates on the main thread. Base info
 * fills the user field and then starts the avatar download, which returns as message 10. The
 * follow button posts message 2. Thumbnails load through GetHBitmapTask on the one-thread pool.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ui.Levels;
import com.example.util.CircleImageView;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.GetHBitmapTask;
import com.alnemex.newstarway.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;
import com.velnonex.photoaibum.PhotoAlbumActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EveryOneInfoActivity extends Activity {
	private TextView qianmingtv;
	private TextView nametv;
	private String otherid;
	private CircleImageView everyoneinfoheaderimg;
	// 星级
	private ImageView ranking;
	private String widthString = "";
	private String heightString = "";
	private String fsizeString = "";
	private String headerfid = "";
	private String sex = "";
	private String adress;
	private TextView everyoneinfoadress;
	private LinearLayout everyoneinfoheader;
	private User user;
	private String ulevel = "";
	private String sign;
	/**
	 * Static, so it is shared by every instance of this screen. It is cleared and refilled by each
	 * photo-list reply.
	 */
	public static List<String> photoId = new ArrayList<String>();
	private String address;
	private String name;
	private String qianming;
	private String getName;
	private EditText everyoneinfoname;
	private EditText everyoneinfoqianming;
	private Button everyoneinfocom;
	private String headerPath;
	private Button sexman;
	private Button sexwoman;
	private int[] userlevelsImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evetyoneinfo);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Precondition: the extras must hold "otherid". Every request and every launched screen
		// uses it.
		otherid = bundle.getString("otherid");
		findView();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Both requests run on every resume, so coming back to this screen refreshes the profile
		// and thumbnails.
		new Thread(userInfoTask).start();
		new Thread(albums).start();
	}

	/**
	 * Looks up views and wires click listeners. It must run after setContentView, which onCreate
	 * does.
	 */
	public void findView() {
		everyoneinfoheaderimg = (CircleImageView) this
				.findViewById(R.id.everyoneinfo_header_img);
		nametv = (TextView) this.findViewById(R.id.everyone_info_name);
		qianmingtv = (TextView) this
				.findViewById(R.id.everyoneinfo_qianming_edt);
		everyoneinfoadress = (TextView) this
				.findViewById(R.id.everyoneinfo_city);
		ranking = (ImageView) this.findViewById(R.id.everyone_info_ranking);
		LinearLayout album = (LinearLayout) this
				.findViewById(R.id.everyone_info_album);
		Button everyonedongtaibtn = (Button) this
				.findViewById(R.id.see_everyone_dongtai_btn);
		TextView guanzhu = (TextView)this.findViewById(R.id.everyone_guanzhu);
		guanzhu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Thread(guanzhuTask).start();
				
			}
		});
		everyonedongtaibtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("otherid", otherid);
				intent.setClass(EveryOneInfoActivity.this,EveryOneDongTaiActivity.class);
				startActivity(intent);

			}
		});
		album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FileUtil.isNetworkConnected(EveryOneInfoActivity.this)) {
					Intent intent6 = new Intent();
					intent6.putExtra("uid", otherid);
					// user is still null until the base-info reply arrives, so the extras are
					// added only after that. The + "" turns a null getter result into the text
					// "null".
					if (user != null) {
						intent6.putExtra("name", user.getName() + "");
						intent6.putExtra("header", user.getHeader() + "");
						intent6.putExtra("sign", user.getSign() + "");
						intent6.putExtra("bg", user.getPoster() + "");
					}
					intent6.setClass(EveryOneInfoActivity.this,
							PhotoAlbumActivity.class);
					startActivity(intent6);
				} else {
					Toast.makeText(EveryOneInfoActivity.this, "网络未连接",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		FrameLayout back = (FrameLayout) this
				.findViewById(R.id.everyoneinfo_back_layout);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	/**
	 * Posts the reply, or null, to the handler as message 3.
	 */
	Runnable userInfoTask = new Runnable() {

		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("uid", otherid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtil.execute("https://data.photoapp.example/xl/"
					+ "v2_user_baseinfo", obj.toString(), null, 0, 0);
			Log.e("alex", "个人信息" + result);
			handler.sendMessage(handler.obtainMessage(3, result));
		}

	};
	Runnable guanzhuTask = new Runnable() {

		@Override
		public void run() {
			// Prepares a Looper on the worker thread. Each click starts a new Thread, so prepare()
			// never runs twice on the same thread.
			Looper.prepare();
			JSONObject object = new JSONObject();
			try {
				object.put("k", MyMsg.getInstance().getKey());
				object.put("u", MyMsg.getInstance().getId());
				object.put("uid", otherid);
				object.put("type", "1");
				String result = HttpUtil.execute("https://data.photoapp.example/xl/"
						+ "v2_set_relation", object.toString(), null, 0, 0);
				// The follow reply goes to the handler as message 2. A null reply shows the
				// network-error toast there.
				handler.sendMessage(handler.obtainMessage(2, result));
				Log.e("alex", "添加关注" + result);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	};

	/**
	 * Asks for four photos starting at index 0, which matches the four thumbnail slots filled by
	 * message 6.
	 */
	Runnable albums = new Runnable() {

		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("uid", otherid);
				obj.put("count", "4");
				obj.put("index", "0");
				obj.put("order", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = HttpUtil.execute("https://data.photoapp.example/xl/"
					+ "v2_user_allphoto_list", obj.toString(), null, 0, 0);
			Log.e("alex", "照片" + result);
			handler.sendMessage(handler.obtainMessage(6, result));
		}
	};

	Handler handler = new Handler() {
		// Dispatch: 2 is the follow reply, 6 the photo list, 3 the base info, 10 the avatar
		// stream. Message 1, sent when the avatar download gives up, reaches default and does
		// nothing.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (msg.obj != null) {
					// Starts as "" rather than null, so c.equals("1") below is false when the
					// reply has no "c".
					String c = "";
					String dataString = msg.obj.toString();
					try {
						JSONObject object_all = new JSONObject(dataString);
						if (HttpUtil.getReturnValue(object_all.toString(),
								new String[] { "c" }) != null) {
							c = object_all.getString("c");
						}
						if (HttpUtil.getReturnValue(object_all.toString(),
								new String[] { "m" }) != null) {
							object_all.getString("m");
						}
						if (c.equals("1")) {
							Toast.makeText(EveryOneInfoActivity.this, "添加关注成功",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(EveryOneInfoActivity.this, "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case 6:
				if (msg.obj != null) {

					String dataString = msg.obj.toString();
					try {
						JSONObject object_all = new JSONObject(dataString);
						if (HttpUtil.getReturnValue(object_all.toString(),
								new String[] { "c" }) != null) {
							object_all.getString("c");
						}
						if (HttpUtil.getReturnValue(object_all.toString(),
								new String[] { "m" }) != null) {
							object_all.getString("m");
						}
						if (HttpUtil.getReturnValue(object_all.toString(),
								new String[] { "datas" }) != null) {

							JSONArray array = object_all.getJSONArray("datas");
							// Cleared before refilling, so index 0 holds the first fid of the
							// current reply and not an old one.
							photoId.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.optJSONObject(i);
								// Entries without "fid" are skipped and add nothing to photoId.
								if (HttpUtil.getReturnValue(object.toString(),
										new String[] { "fid" }) != null) {
									String id = object.getString("fid");
									photoId.add(id);
								}
							}
							ImageView everyone_xiangceone = (ImageView) EveryOneInfoActivity.this
									.findViewById(R.id.everyone_xiangce_one);
							ImageView everyone_xiangcetwo = (ImageView) EveryOneInfoActivity.this
									.findViewById(R.id.everyone_xiangce_two);
							ImageView everyone_xiangcethree = (ImageView) EveryOneInfoActivity.this
									.findViewById(R.id.everyone_xiangce_three);
							ImageView everyone_xiangcefour = (ImageView) EveryOneInfoActivity.this
									.findViewById(R.id.everyone_xiangce_four);
							// All four slots are shown first, and each branch then hides the ones
							// it does not fill. For example, 2 entries load slots one and two and
							// hide three and four; 0 entries hide all four.
							everyone_xiangceone.setVisibility(View.VISIBLE);
							everyone_xiangcetwo.setVisibility(View.VISIBLE);
							everyone_xiangcethree.setVisibility(View.VISIBLE);
							everyone_xiangcefour.setVisibility(View.VISIBLE);
							if (array.length() >= 4) {
								// With the single-thread pool the downloads run one after another,
								// in slot order.
								new GetHBitmapTask(everyone_xiangceone).executeOnExecutor(pool,photoId.get(0));
								new GetHBitmapTask(everyone_xiangcetwo).executeOnExecutor(pool,photoId.get(1));
								new GetHBitmapTask(everyone_xiangcethree).executeOnExecutor(pool,photoId.get(2));
								new GetHBitmapTask(everyone_xiangcefour).executeOnExecutor(pool,photoId.get(3));
							} else if (array.length() == 1) {
								new GetHBitmapTask(everyone_xiangceone).executeOnExecutor(pool,photoId.get(0));
								everyone_xiangcetwo.setVisibility(View.GONE);
								everyone_xiangcethree.setVisibility(View.GONE);
								everyone_xiangcefour.setVisibility(View.GONE);
							} else if (array.length() == 2) {
								new GetHBitmapTask(everyone_xiangceone).executeOnExecutor(pool,photoId.get(0));
								new GetHBitmapTask(everyone_xiangcetwo).executeOnExecutor(pool,photoId.get(1));
								everyone_xiangcethree.setVisibility(View.GONE);
								everyone_xiangcefour.setVisibility(View.GONE);
							} else if (array.length() == 3) {
								new GetHBitmapTask(everyone_xiangceone).executeOnExecutor(pool,photoId.get(0));
								new GetHBitmapTask(everyone_xiangcetwo).executeOnExecutor(pool,photoId.get(1));
								new GetHBitmapTask(everyone_xiangcethree).executeOnExecutor(pool,photoId.get(2));
								new GetHBitmapTask(everyone_xiangcefour);
								everyone_xiangcefour.setVisibility(View.GONE);
							} else {
								everyone_xiangceone.setVisibility(View.GONE);
								everyone_xiangcetwo.setVisibility(View.GONE);
								everyone_xiangcethree.setVisibility(View.GONE);
								everyone_xiangcefour.setVisibility(View.GONE);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(EveryOneInfoActivity.this, "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				if (msg.obj != null) {

					String dataString = msg.obj.toString();
					try {

						JSONObject object_all = new JSONObject(dataString);
						if (HttpUtil.getReturnValue(object_all.toString(),
								new String[] { "c" }) != null) {
							object_all.getString("c");
						}
						if (HttpUtil.getReturnValue(object_all.toString(),
								new String[] { "m" }) != null) {
							object_all.getString("m");
						}
						if (HttpUtil.getReturnValue(object_all.toString(),
								new String[] { "datas" }) != null) {
							JSONObject object = object_all
									.getJSONObject("datas");
							// A new User replaces the old one on each reply. Only keys present in
							// "datas" are copied into it, so the rest stay unset.
							user = new User();
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "header" }) != null) {
								String header = object.getString("header");
								user.setHeader(header);
								// getUserHeader reads user.getHeader(), which was set on the line
								// above, so these two calls must stay in this order.
								getUserHeader();
							}
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "id" }) != null) {
								String id = object.getString("id");
								user.setUid(id);
							}
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "name" }) != null) {
								String name = object.getString("name");
								user.setName(name);
								nametv.setText(name);
							}
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "poster" }) != null) {
								String poster = object.getString("poster");
								user.setPoster(poster);
							}
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "signs" }) != null) {
								String sign = object.getString("signs");
								user.setSign(sign);
								qianmingtv.setText(sign);
							}
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "city" }) != null) {
								String city = object.getString("city");
								user.setAddress(city);
								everyoneinfoadress.setText(city);

							}
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "money" }) != null) {
								String money = object.getString("money");
								user.setMoney(money);
							}
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "ulevel" }) != null) {
								// Also kept in the ulevel field, because the star image below
								// reads it.
								ulevel = object.getString("ulevel");
								user.setUlevel(object.getString("ulevel"));
							}
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "itype" }) != null) {
								user.setItype(object.getJSONArray("itype"));
							}
						}
						// Runs even when "datas" is missing, using whatever ulevel already holds.
						// An empty ulevel shows image 0. A value such as "3" is parsed and picks
						// userlevelsImages[3].
						userlevelsImages = Levels.user_levelsImgs;
						// ///设置星级
						if (ulevel.equals("")) {
							ranking.setImageResource((userlevelsImages[0]));
						} else {
							ranking.setImageResource((userlevelsImages[Integer.parseInt(ulevel)]));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(EveryOneInfoActivity.this, "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 10:
				if (msg.obj != null) {

					try {
						// obj is the InputStream posted by getUserHeader, decoded here on the main
						// thread. Any exception is ignored, so the avatar keeps its previous
						// image.
						InputStream in = (InputStream) msg.obj;
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						everyoneinfoheaderimg.setImageBitmap(bitmap);
					} catch (Exception e) {

					}
				}

				break;
			default:
				break;

			}
		}
	};

	/**
	 * Downloads the avatar whose id is user.getHeader(), so user must be set first. It makes one
	 * attempt and then up to three retries, four at most. The first non-null stream is posted as
	 * message 10. If all four fail it posts message 1.
	 */
	public void getUserHeader() {
		new Thread(new Runnable() {
			InputStream in;

			public void run() {
				in = HttpUtil.getFileById(user.getHeader(), MyMsg.getInstance()
						.getId(), MyMsg.getInstance().getKey());
				if (in == null) {
					for (int i = 0; i < 3; i++) {
						in = HttpUtil.getFileById(user.getHeader(), MyMsg
								.getInstance().getId(), MyMsg.getInstance()
								.getKey());
						if (in != null) {
							handler.sendMessage(handler.obtainMessage(10, in));
							break;
						}
					}

					if (in == null) {
						handler.sendEmptyMessage(1);
					}

					// Returns here so the success path at the end does not post message 10 a
					// second time.
					return;
				}
				handler.sendMessage(handler.obtainMessage(10, in));
			}
		}).start();
	}

	/**
	 * A field initializer runs when the activity is constructed, so the pool exists before any
	 * handler message can use it. It has one thread, so tasks run one at a time.
	 */
	ExecutorService pool = Executors.newSingleThreadExecutor();
}
