/*
 * Shows the home screen for one game the user has played, and lets them enter, download or delete
 * it. The User arrives in the launching Intent. Worker threads fetch the base profile, the game
 * progress and the background image, and post each result to the shared handler with its own
 * message code: 3, 2 and 11. The handler then updates the user, gameuser and index fields on the
 * main thread. Entering opens FinalPlayGameAct at once when the unpacked game directory exists,
 * and otherwise downloads the zip first. With no network, game info cached in a file stands in for
 * the server reply.
 */
package com.example.xinglu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.CustomDialog;
import com.example.util.MyView;
import com.alnemex.newstarway.constants.Constants;
import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.GameUser;
import com.alnemex.newstarway.entity.User;
import com.example.util.UserEntityDao;
import com.alnemex.newstarway.utils.DownloadWindow;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.GetBitmapTask;
import com.alnemex.newstarway.utils.HttpUtil;
import com.alnemex.newstarway.utils.MyDownloadZipTask;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏首页activity
 */
public class GameShouYeAct extends Activity {
	/**
	 * Suffix added after uid + gid, so each user and game pair gets its own cache file; the save
	 * in case 2 and the offline read both build the same name.
	 */
	public static final String FILENAME_STRING = "GameFile";
	public static final int GETUSERSLIST = 100;
	/**
	 * Cached JSON from the offline read, kept so later offline calls reuse it instead of reading
	 * the file again.
	 */
	private String data;
	UserEntityDao dao;
	/**
	 * Stays true until the first offline read clears it. While true, successful online replies are
	 * saved to the cache file.
	 */
	private boolean isgame = true;
	private ImageView tishikuang;//删除游戏时的提示框

	private ImageView deletegameimg;// 删除图标
	/**
	 * Shared executor for GetBitmapTask, so image loads run on up to ten threads instead of the
	 * AsyncTask default executor.
	 */
	ExecutorService pool = Executors.newFixedThreadPool(10);
	/**
	 * Only the offline path adds to this list, and the list is cleared in onCreate before any
	 * loading starts.
	 */
	private List<User> users = new ArrayList<User>();//玩过游戏的用户集合
	private ImageView rotateimg;// 旋转的加载图片
	private PopupWindow mPopupWindow;
	private MyView myview;// 进度条
	private View mPopView;
	private User user;
	private String index;// 用户所在关卡
	private Animation animation;
	private GameUser gameuser;// 游戏信息实体
	private DownloadWindow downloadWindow;
	private View v1;
	private static String filepath;
	private static String savePath;
	private static String f;
	/**
	 * These starting values are placeholders; initChoiceView overwrites width and height with the
	 * real device size before anything else runs.
	 */
	private int scrrenWidth = 2;//屏幕宽
	private int screenHeight = 3;//屏幕高
	private int imgHeight = 4;//图片高
	private int selectPosition = 5;
 	/**
	 * 屏幕显示的图片个数
	 */
	private static final int imgNumonscreen = 5;
	/**
	 * 下载完成后加载数据的提示框
	 */
	ProgressDialog pd;
	/**
	 * Built in a field initializer on the main thread, so handleMessage runs on the UI thread and
	 * can touch views and the shared user.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reply of gameUserInfoTask. Fields are copied only when "c" equals "1". A null obj
			// means HttpUtil.execute returned nothing, so the network toast is shown.
			case 2:
				String cString = "";
				if (msg.obj != null) {
					String data = msg.obj.toString();
					try {
						JSONObject object = new JSONObject(data);
						// Each key is read only after HttpUtil.getReturnValue reports it non-null,
						// so a missing key leaves the matching user field as it was.
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "c" }) != null) {
							cString = object.getString("c");
						}
						if (HttpUtil.getReturnValue(object.toString(),
								new String[] { "m" }) != null) {
							object.getString("m");
						}
						if (cString.equals("1")) {
							Log.e("yan", "获取数据成功");
							// The cache name is built from uid and gid before "d" overwrites them.
							// That matches the name initOfflineData reads while both values are
							// unchanged.
							if (isgame) {
								// 保存本地数据
								FileUtil.saveFile(data,
										user.getUid() + user.getGid() + GameShouYeAct.FILENAME_STRING,
										GameShouYeAct.this);
							}

							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "d" }) != null) {
								Log.e("yan", "1");
								JSONObject object2 = object
										.getJSONObject("d");
								Log.e("yan", object2.toString());
								if (HttpUtil.getReturnValue(object2.toString(),
										new String[] { "index" }) != null)
									index = object2.getString("index");
								if (HttpUtil.getReturnValue(object2.toString(),
										new String[] { "id" }) != null) {
									String id = object2.getString("id");
									user.setId(id);
								}
								if (HttpUtil.getReturnValue(object2.toString(),
										new String[] { "uid" }) != null) {
									String uid = object2.getString("uid");
									user.setUid(uid);
								}
								if (HttpUtil.getReturnValue(object2.toString(),
										new String[] { "wnumber" }) != null) {
									object2.getString("wnumber");
								}
								if (HttpUtil.getReturnValue(object2.toString(),
										new String[] { "gfile" }) != null) {
									String gfile = object2.getString("gfile");
									user.setGfile(gfile);
									Log.e("yan", "gfile" + gfile);
								}
								if (HttpUtil.getReturnValue(object2.toString(),
										new String[] { "glevel" }) != null) {
									String glevel = object2
											.getString("glevel");
									user.setGlevel(glevel);
								}
								if (HttpUtil.getReturnValue(object2.toString(),
										new String[] { "mphoto" }) != null) {
									// In the online reply mphoto is also used as the header; the
									// offline path takes the header from pphoto instead.
									String mphoto = object2.getString("mphoto");
									user.setMphoto(mphoto);
									user.setHeader(mphoto);
								}
								if (HttpUtil.getReturnValue(object2.toString(),
										new String[] { "pphoto" }) != null) {
									String pphoto = object2.getString("pphoto");
									user.setPphoto(pphoto);
								}
								if (HttpUtil.getReturnValue(object2.toString(),
										new String[] { "name" }) != null) {
									String name = object2.getString("name");
									user.setName(name);
								}
								if (HttpUtil.getReturnValue(object2.toString(),
										new String[] { "isplaying" }) != null) {
									String isplaying = object2
											.getString("isplaying");
									user.setIsplaying(isplaying);
								}
								if (HttpUtil.getReturnValue(object2.toString(),
										new String[] { "intimacy" }) != null) {
									user.setIntimacy(object2.getString("intimacy"));
								}
								System.out.println(users.size() + "!!!!!!!!!!!!");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(GameShouYeAct.this, "网络未连接", Toast.LENGTH_LONG).show();
				}
				break;
			// Reply of baseInfoTask. It builds a new GameUser from "datas": poster goes to bg,
			// plus header and name. Until this arrives gameuser stays null and is passed as null
			// to FinalPlayGameAct.
			case 3:
				if (msg.obj != null) {
					String baseInfo = msg.obj.toString();
					try {
						JSONObject object_all = new JSONObject(baseInfo);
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
							// 获取用户背景图片
							JSONObject object = object_all
									.getJSONObject("datas");
							gameuser = new GameUser();
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "poster" }) != null) {
								String backgro = object.getString("poster");
								gameuser.setBg(backgro);
							}
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "header" }) != null) {
								String header = object.getString("header");
								gameuser.setHeader(header);
							}
							if (HttpUtil.getReturnValue(object.toString(),
									new String[] { "name" }) != null) {
								String name = object.getString("name");
								gameuser.setName(name);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(GameShouYeAct.this, "网络连接出错", Toast.LENGTH_SHORT).show();
				}
			break;
			// Image stream from SaveBit, written to screen.jpg as JPEG. If decoding fails,
			// decodeStream gives null and compress then throws NullPointerException. The outer
			// catch swallows it, so no file is written.
			case 11:
				if (msg.obj != null) {
					InputStream is = (InputStream) msg.obj;
					try {
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						try {
							GameShouYeAct.write(GameShouYeAct.Bitmap2Bytes(bitmap));
						} catch (IOException e) {
							Toast.makeText(GameShouYeAct.this, "写入文件失败！", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				}
				break;
			// The download finished, so the popup and spinner go away. The progress dialog stays
			// up until UNZIP_COMPLETE or a failure dismisses it.
			case MyDownloadZipTask.DOWNLOAD_SUCCESSFUL:// 下载完成
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					rotateimg.setVisibility(View.GONE);
				}
				rotateimg.clearAnimation();
				pd = ProgressDialog.show(GameShouYeAct.this, "提示", "下载完成正在加载数据");
				break;
			// pd is non-null only after a successful download, so this also closes the dialog when
			// unpacking fails.
			case MyDownloadZipTask.DOWNLOAD_FAILD:// 加载失败
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					rotateimg.setVisibility(View.GONE);
				}
				if (pd != null) {// 解压失败时
					pd.dismiss();
				}
				Toast.makeText(GameShouYeAct.this, "获取文件失败，请重试", Toast.LENGTH_SHORT).show();
			// arg1 and arg2 from the download task go straight to the progress bar that
			// showDownLoadWindow found in the popup layout.
			case MyDownloadZipTask.DOWN_ISDONG:// 更新进度条
				myview.setProgressVal(msg.arg1, msg.arg2);
				break;
			// Opening after a download sends only user in the bundle, not gameuser as the enter
			// button does.
			case MyDownloadZipTask.UNZIP_COMPLETE:// 加载游戏文件成功后跳转到游戏入口页面
				if (pd != null) {
					pd.dismiss();
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				Intent intent = new Intent(GameShouYeAct.this,
						FinalPlayGameAct.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化集合
		if (users.size() > 0) {
			users.clear();
		}
		setContentView(R.layout.youxishouye);
		deletegameimg = (ImageView) findViewById(R.id.deletegame_img);
		user = (User) getIntent().getExtras().get("user");
		Log.e("yam", user.getName() + user.getPphoto() + user.getGid());
		initChoiceView();
		Log.e("yan", "刚传过来的user" + user.getName() + user.getGid());
		init();
	}

	/**
	 * Starts the profile request, then fills the name and background and wires the three buttons.
	 */
	private void init() {
		// 获取用户信息
		new Thread(baseInfoTask).start();
		FrameLayout backlayout = (FrameLayout) findViewById(R.id.youxishouye_back);
		ImageView imageView = (ImageView) findViewById(R.id.youxishouye_img);

		TextView youxixing = (TextView) findViewById(R.id.youxishouye_xing);
		TextView youxiname = (TextView) findViewById(R.id.youxishouye_name);
		// The first character of the name goes in one view and the rest in another. An empty name
		// makes substring(0, 1) throw.
		youxixing.setText(user.getName().substring(0, 1));
		youxiname.setText(user.getName().substring(1, user.getName().length()));

		// The background is sized to the full device width and 50 pixels taller than the screen,
		// then center-cropped to fill that box.
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				DeviceInfo.getInstance(GameShouYeAct.this).getDeviceWidth(),
				DeviceInfo.getInstance(GameShouYeAct.this).getDeviceHeight() + 50,
				Gravity.CENTER));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		GetBitmapTask tasks = new GetBitmapTask(imageView);
		tasks.executeOnExecutor(pool, user.getPphoto());
		SaveBit();

		ImageView entergameimg = (ImageView) findViewById(R.id.entergame_img);
		TextView view = (TextView) findViewById(R.id.queding_tv);
		backlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The directory is deleted only when isInsideZipDir accepts gfile. The second dialog
		// appears after deletion, and its button just closes the activity.
		deletegameimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new CustomDialog.Builder(GameShouYeAct.this)
						.setTitle("系统提示！")
						.setMessage("删除游戏后系统会保存您的积分，重新下载即可继续玩！")
						.setPositiveButton("确定删除",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										tishikuang = (ImageView) findViewById(R.id.tishikuang_img);
										if (isInsideZipDir(user.getGfile())) {
											File file = new File(
													Constants.ZIPFILE_DIR
															+ user.getGfile() + "/");
											FileUtil.delete(file);
										}
										ShowDialog("确定要删除么？");
									}
								})
						.setNegativeButton("取消", null).create()
						.show();
			}
		});

		// The game is playable only when hasFile finds the unpacked directory; otherwise downFile
		// handles the network choice.
		entergameimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("yan", "点击youxi " + user.getName());
				if (hasFile(user)) {
					Log.e("yan", user + "/");
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					bundle.putSerializable("gameuser", gameuser);
					Intent intent = new Intent(GameShouYeAct.this,
							FinalPlayGameAct.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Log.e("yan", user + "**********");
					downFile(user);
				}
			}
		});
	}

	// 获取用户背景图片并保存
	private void SaveBit() {
		// Skipped when there is no pphoto id. The stream is fetched on a plain thread and handed
		// to case 11, which decodes and writes it on the UI thread.
		if (user.getPphoto() != null) {
			final String fid = user.getPphoto();
			new Thread(new Runnable() {
				@Override
				public void run() {
					InputStream is = HttpUtil.getFileById(fid, MyMsg
							.getInstance().getId(), MyMsg.getInstance().getKey());
					handler.sendMessage(handler.obtainMessage(11,
							is));
				}
			}).start();
		}
	}

	/**
	 * Single-button dialog whose only action closes the activity, returning to the previous
	 * screen.
	 */
	public void ShowDialog(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(str);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		builder.show();
	}

	/**
	 * Online, the request runs and case 2 applies the reply. Offline, the cached reply is parsed
	 * with the same key checks, but without testing "c", and the user is added to users.
	 */
	private void initOfflineData() {

		if (FileUtil.isNetworkConnected(this)) {
			// 为了取得index跑在线数据
			new Thread(gameUserInfoTask).start();
		} else {// 用户没有网络时 （该处用于获取断网情况下的数据）
			// The file is read only once per activity. Later calls see isgame false and reuse
			// data, which may be null if no cache was ever saved.
			if (isgame) {
				// 先拿到游戏用户信息列表
				data = FileUtil.readFile(user.getUid() + user.getGid() + GameShouYeAct.FILENAME_STRING,
						GameShouYeAct.this);
				isgame = false;
			}
			Log.e("yan", "  读取 的游戏用户的信息  " + data);
			if (data != null) {
				try {
					JSONObject object = new JSONObject(data);
					Log.e("yan", "离线数据加载1");
					if (HttpUtil.getReturnValue(object.toString(),
							new String[] { "d" }) != null) {
						JSONObject object2 = object.getJSONObject("d");
						Log.e("yan", object2.toString());
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "index" }) != null)
							index = object2.getString("index");
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "id" }) != null) {
							String id = object2.getString("id");
							user.setId(id);
						}
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "uid" }) != null) {
							String uid = object2.getString("uid");
							user.setUid(uid);
						}
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "wnumber" }) != null) {
							object2.getString("wnumber");
						}
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "gfile" }) != null) {
							String gfile = object2.getString("gfile");
							user.setGfile(gfile);
							Log.e("yan", "gfile" + gfile);
						}
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "glevel" }) != null) {
							String glevel = object2.getString("glevel");
							user.setGlevel(glevel);
						}
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "mphoto" }) != null) {
							String mphoto = object2.getString("mphoto");
							user.setMphoto(mphoto);
						}
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "pphoto" }) != null) {
							String pphoto = object2.getString("pphoto");
							user.setPphoto(pphoto);
							user.setHeader(pphoto);
						}
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "name" }) != null) {
							String name = object2.getString("name");
							user.setName(name);
						}
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "isplaying" }) != null) {
							String isplaying = object2.getString("isplaying");
							user.setIsplaying(isplaying);
						}
						if (HttpUtil.getReturnValue(object2.toString(),
								new String[] { "intimacy" }) != null) {
							user.setIntimacy(object2.getString("intimacy"));
						}
						users.add(user);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Records the screen size, then loads game data; called from onCreate after user is set.
	 */
	private void initChoiceView() {
		screenHeight = DeviceInfo.getInstance(GameShouYeAct.this)
				.getDeviceHeight();
		scrrenWidth = DeviceInfo.getInstance(GameShouYeAct.this)
				.getDeviceWidth();
		// 离线数据加载
		initOfflineData();
	}

	// 判断用户的游戏文件是否已存在
	private boolean hasFile(User user) {
		boolean flag = false;
		File file;
		file = new File(Constants.ZIPFILE_DIR + user.getGfile() + "/");
		flag = file.isDirectory();
		flag = file.exists();
		return flag;
	}

	/**
	 * 下载文件
	 * 
	 * @param user
	 */
	private void downFile(User user) {
		if (FileUtil.isWifi(GameShouYeAct.this)) {// 用户为wifi环境下自动下载
			if (isInsideZipDir(user.getGfile())) {
				// The cancel flag is static and shared with MyDownloadZipTask, so it must be
				// cleared before each run or a cancel from an earlier run would stop this one.
				MyDownloadZipTask.cancledownload = false;
				showDownLoadWindow();
				MyDownloadZipTask task = new MyDownloadZipTask(
						(Constants.ZIPFILE_DIR + user.getGfile() + ".zip"),
						handler);
				task.execute(user.getGfile());
			} else {// 如果游戏文件名为null或无效
				Toast.makeText(GameShouYeAct.this, "抱歉，出错了！", Toast.LENGTH_LONG).show();
			}
		} else {
			MyDownloadZipTask.cancledownload = false;
			new CustomDialog.Builder(GameShouYeAct.this)
					.setTitle("警告！")
					.setMessage("当前不是出在wifi环境下，是否继续下载？")
					.setNegativeButton("继续下载",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (isInsideZipDir(user.getGfile())) {
										showDownLoadWindow();
										rotateimg.setVisibility(View.VISIBLE);
										if (animation != null) {
											rotateimg.startAnimation(animation);
										}
										MyDownloadZipTask task = new MyDownloadZipTask(
												(Constants.ZIPFILE_DIR
														+ user.getGfile() + ".zip"),
												handler);
										task.execute(user.getGfile());
									}
								}
							})
					.setPositiveButton("稍候下载", null).create().show();
		}
	}

	/**
	 * Both paths are made canonical, so ".." parts and links are resolved before comparing.
	 * Suppose ZIPFILE_DIR resolves to /a/z/: "g1" gives /a/z/g1 and is accepted, "../g1" gives
	 * /a/g1 and is rejected, and "." gives /a/z, equal to the base, and is rejected. A null name
	 * or an IOException also returns false.
	 */
	private static boolean isInsideZipDir(String name) {
		if (name == null) {
			return false;
		}
		try {
			String base = new File(Constants.ZIPFILE_DIR).getCanonicalPath();
			String target = new File(Constants.ZIPFILE_DIR + name)
					.getCanonicalPath();
			// The separator is added to the prefix only when ZIPFILE_DIR ends with one, because
			// names are appended to ZIPFILE_DIR directly.
			String prefix = Constants.ZIPFILE_DIR.endsWith(File.separator)
					? base + File.separator : base;
			return target.startsWith(prefix) && !target.equals(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Builds a full-screen, focusable popup holding a spinning icon, a progress bar and a cancel
	 * button. It is recreated on each download, and the new rotateimg and myview replace the
	 * fields that handler updates.
	 */
	private void showDownLoadWindow() {
		FrameLayout alllayout = (FrameLayout) findViewById(R.id.all_layout);
		LayoutInflater mInflater = LayoutInflater.from(GameShouYeAct.this);
		mPopView = mInflater.inflate(R.layout.download_pop, null);
		final TextView cancel_download = (TextView) mPopView
				.findViewById(R.id.cancel_download);
		myview = new MyView(GameShouYeAct.this);
		rotateimg = (ImageView) mPopView.findViewById(R.id.rolate_img);
		RelativeLayout.LayoutParams imgvwDimens = new RelativeLayout.LayoutParams(
				130, 130);
		imgvwDimens.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgvwDimens.addRule(RelativeLayout.CENTER_VERTICAL);
		imgvwDimens.rightMargin = 4;
		rotateimg.setLayoutParams(imgvwDimens);
		RotateAnimation myAnimation_Rotate = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// Each turn lasts 2000 ms and the animation replays 1000 more times, so it spins for about
		// 2002 seconds unless clearAnimation stops it first.
		myAnimation_Rotate.setRepeatCount(1000);
		myAnimation_Rotate.setDuration(2000);
		LinearInterpolator lins = new LinearInterpolator();
		myAnimation_Rotate.setInterpolator(lins);
		myAnimation_Rotate.setFillAfter(true);
		rotateimg.setVisibility(View.VISIBLE);
		rotateimg.setAnimation(myAnimation_Rotate);
		// This replaces the MyView created above with the one in the popup layout, which is the
		// bar the progress messages update.
		myview = (MyView) mPopView.findViewById(R.id.load_process);
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
		mPopupWindow.showAtLocation(alllayout, Gravity.CENTER, 0, 0);
		// Cancelling only sets the shared static flag and closes the popup; the task itself is
		// expected to check the flag.
		cancel_download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDownloadZipTask.cancledownload = true;
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Analytics session tracking needs onResume and onPause called in pairs.
	 */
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
	/**
	 * The first Back press also raises the download cancel flag before finishing, so a running
	 * download is told to stop. Held-key repeats and other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Log.e("yan", "@#@#@#");
			MyDownloadZipTask.cancledownload = true;
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * Sends the credentials from MyMsg and the user's uid, then posts the reply, which may be
	 * null, as message 3.
	 */
	Runnable baseInfoTask = new Runnable() {
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("uid", user.getUid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String data = HttpUtil.execute(
					"https://data.app.example/xl/v2_user_baseinfo", obj.toString(), null, 0, 0);
			Log.e("yan", "个人信息" + data);
			handler.sendMessage(handler.obtainMessage(3, data));
		}
	};

	/**
	 * The request is sent inside the try, so a JSONException while building the body means no
	 * request and no message 2.
	 */
	Runnable gameUserInfoTask = new Runnable() {
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("gid", user.getGid());
				String data = HttpUtil.execute(
						"https://data.app.example/xl/v2_gameuser_info", obj.toString(), null, 0, 0);
				handler.sendMessage(handler.obtainMessage(2, data));
				Log.e("yan", "gameuserinfo" + data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	

	/**
	 * Any old file is deleted and recreated, so each call replaces screen.jpg with the new bytes.
	 */
	public static File write(byte[] bytes) throws IOException {
		File file = new File("/sdcard/xl/screen.jpg");
		if (file.exists()) {
			file.delete();
			file.createNewFile();
		} else {
			file.createNewFile();
		}
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(bytes);
		fos.flush();
		fos.close();
		return file;
	}

	/**
	 * Encodes the bitmap as JPEG at quality 80 and returns the encoded bytes.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.toByteArray();
	}

}
