/*
 * Shows a chat with one counterpart, whose id and name arrive as intent extras. Background threads
 * post server replies to a main-thread handler. The handler parses them, skips messages whose
 * index is already shown, adds the rest to messages_deal (the adapter's list) and saves them
 * through the dao. Text is sent directly. Photos and press-and-hold voice clips are uploaded
 * first, and the returned file id is then sent as a message. Every fetch first sets the static
 * isloadMore flag, which decides whether new rows are appended and scrolled to the bottom or
 * prepended as history. The emoticon tabs and the picture chooser share one fragment container,
 * and a push broadcast triggers a fetch of the newest messages.
 */
package com.example.xinglu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.FinalLiaotianAdapter;
import com.example.fragment.BiaoQingFourFragment;
import com.example.fragment.BiaoQingOneFragment;
import com.example.fragment.BiaoQingThreeFragment;
import com.example.fragment.BiaoQingTwoFragment;
import com.example.fragment.ChoosePicFragment;
import com.example.ui.LuYinPop;
import com.example.ui.MessageEntityDao;
import com.example.ui.MessageSqliteManagerUtil;
import com.example.ui.MyChatView;
import com.example.util.XListView;
import com.alnemex.newstarway.constants.Constants;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.MessageEntity;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.HttpUtil;
import com.alnemex.newstarway.utils.RecoderUtil;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, touch, scroll and pull-to-refresh listener, and as the callback target of
 * the chat view and of emoticon fragments two, three and four, so most user actions come back into
 * this class.
 */
public class MyTalkAct extends FragmentActivity implements View.OnClickListener,
		MyChatView.OnGetChatListener, AbsListView.OnScrollListener, View.OnTouchListener,
		BiaoQingTwoFragment.MyListener, BiaoQingThreeFragment.MyListenerthree,
		BiaoQingFourFragment.MyListenerfour, XListView.IXListViewListener {
	// 标题栏
	public static final String TAG_STRING = "MyTalkAct";
	private RelativeLayout editLayout;
	private TextView titleTv;
	private ImageView addPhoto, camere, tuku;
	private FrameLayout backIV;
	private List<MessageEntity> messages_get;

	/**
	 * Counterpart id taken from the "uid" extra; it is sent as "aid" in every request and used as
	 * the acid key for local database lookups.
	 */
	public static String uidString;
	private ImageView chatIv;
	public static InputMethodManager imm = null;
	private LinearLayout btn1, btn2, btn3, btn4;
	// listview
	public static FinalLiaotianAdapter adapter;
	public static XListView xListView;
	private EditText contentEdit;
	private Button yuyinBtn, sendBtn, sendYuyinBtn,baomingButton;

	// 聊天表情布局
	public static LinearLayout biaoqinglayout;
	public static LinearLayout linear_biaoqing;// 包含表情布局与 choose_pic布局
	private static String content = "";
	// 聊天内容区
	private MyChatView chatView;
	public static String name;
	/**
	 * Index of the last message parsed from a response or read from the database; pull-down
	 * refresh passes it to the server to get the page before it, while "0" asks for the newest
	 * page.
	 */
	public static String refreshIndexString = "0";

	// fragment中四个表情的布局
	private BiaoQingOneFragment biaoqingone;
	private BiaoQingTwoFragment biaoqingtwo;
	private BiaoQingThreeFragment biaoqingthree;
	private BiaoQingFourFragment biaoqingfour;
	private Fragment choosepicfragment;
	// 添加照片界面
	private View choosepiclayout;
	private View view_layout;
	private FragmentTransaction ft;
	private FragmentManager fragmentManager;
	private static Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();
	private String count = "15";
	/**
	 * Backing list of the adapter, in display order (oldest first); it is changed only on the main
	 * thread by the handler, init and onRefresh.
	 */
	private List<MessageEntity> messages_deal = new ArrayList<MessageEntity>();
	/**
	 * Receives the push action in initBroad before the receiver is registered.
	 */
	IntentFilter filter = new IntentFilter();
	private MessageEntity message = null;
	/**
	 * Last outgoing message entity built by a send path; each send overwrites it.
	 */
	private MessageEntity sendMessage = null;
	private String sendContent = "";
	/**
	 * First visible row, kept current by onScroll so a refresh can return the user to where they
	 * were.
	 */
	private int firstItem = 0;
	private String pID = "";
	private String voice = "";
	private String length = "0";
	private String jihuiIDString = "";
	private String orderString = "1";
	private String countString = "15";
	/**
	 * Indexes currently in messages_deal, rebuilt for each parsed message and used only for the
	 * duplicate check.
	 */
	private List<String> indexStrings;
	private MyBroadCast myBroadCast;
	private int locationEditY = 0;
	public ProgressDialog pd;
	// 录音弹出来的
	private LuYinPop luYinPop;

	/**
	 * Swaps the add-photo icon for the send button as soon as the field holds any text, and back
	 * again when it is emptied (including by the setText("") after a send).
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d(TAG_STRING, s + "---" + start + "----" + before + "---"
					+ count);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d(TAG_STRING, s + "+++++" + start + "+++++" + after + "---"
					+ count);
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d(TAG_STRING, s.toString());
			if (s.toString().length() == 0) {
				addPhoto.setVisibility(View.VISIBLE);
				sendBtn.setVisibility(View.GONE);
			} else {
				addPhoto.setVisibility(View.GONE);
				sendBtn.setVisibility(View.VISIBLE);
				sendContent = s.toString();
			}
		}
	};

	/**
	 * Decides where fetched messages go: true appends them and scrolls to the bottom, false
	 * inserts each at position 0 and scrolls to scrollToPosition. The handler reads the value
	 * current when the reply is handled, not when the request was made, so every caller sets it
	 * right before starting a GetMessageThread.
	 */
	public static boolean isloadMore = true;

	/** 操作sql的类 */
	private MessageEntityDao dao;
	/**
	 * Row to return to after history is prepended; onRefresh copies firstItem into it.
	 */
	public static int scrollToPosition = 0;

	// 请求数据，并判断是哪一种消息
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Both list indicators are stopped for every message, including the once-a-second
			// recording ticks, so a tick also ends any pending refresh spinner.
			xListView.stopLoadMore();
			xListView.stopRefresh();
			switch (msg.what) {
			// Posted by the recording timer about once a second while the voice button is held;
			// the count in seconds becomes the voice length that is sent.
			case 10:// 手指点下录音时，计时用
				recoderTime++;
				break;
			// Reply from GetMessageThread. Messages are read only when "c" is "1", and each field
			// is copied only if HttpUtil.getReturnValue finds its key, so fields missing from the
			// JSON keep the entity's default values.
			case 1:// 获取最新消息
				String c = "";
				if (msg.obj != null) {
					String data = msg.obj.toString();
					try {
						JSONObject obj_get = new JSONObject(data);
						if (HttpUtil.getReturnValue(obj_get.toString(),
								new String[] { "c" }) != null) {
							c = obj_get.getString("c");
						}
						if (HttpUtil.getReturnValue(obj_get.toString(),
								new String[] { "m" }) != null) {
							obj_get.getString("m");
						}
						if (c.equals("1")) {
							if (HttpUtil.getReturnValue(obj_get.toString(),
									new String[] { "d" }) != null) {
								// Each element of "d" becomes one MessageEntity, which is placed
								// in the list and written to the database before the next element
								// is read.
								JSONArray array = obj_get.getJSONArray("d");
								messages_get = new ArrayList<MessageEntity>();
								for (int i = 0; i < array.length(); i++) {
									message = new MessageEntity();
									JSONObject obj = array.optJSONObject(i);
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "id" }) != null) {
										String id = obj.getString("id");
										message.setMsgId(id);
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "index" }) != null) {
										String index = obj.getString("index");
										message.setIndex(index);
										// Overwritten per element, so after the loop it holds the
										// index of the last element in the reply, which the next
										// pull-down refresh uses.
										refreshIndexString = index;
										Log.e(TAG_STRING, i + "------" + index);
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "voice" }) != null) {
										String voice = obj.getString("voice");
										message.setVoice(voice);
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "vext" }) != null) {
										String vext = obj.getString("vext");
										message.setVext(vext);
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "suid" }) != null) {
										String suid = obj.getString("suid");
										message.setSuid(suid);
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "photo" }) != null) {
										String photo = obj.getString("photo");
										message.setPhoto(photo);
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "suheader" }) != null) {
										String suheader = obj
												.getString("suheader");
										message.setSuheader(suheader);
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "suname" }) != null) {
										String suname = obj.getString("suname");
										message.setSuname(suname);
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "length" }) != null) {
										String length = obj.getString("length");
										message.setLength(length);
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "rtype" }) != null) {
										String rtype = obj.getString("rtype");
										message.setRtype(rtype);
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "ctype" }) != null) {
										String ctype = obj.getString("ctype");
										message.setcType(ctype);
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "ext" }) != null) {
										String ext = obj.getString("ext");
										message.setExt(ext);
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "giftag" }) != null) {
										String giftag = obj
												.getString("giftag");
										message.setGiftag(giftag);
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "acid" }) != null) {
										String acid = obj.getString("acid");
										message.setAcid(acid);
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "time" }) != null) {
										String time = obj.getString("time");
										message.setTime(time);
									}
									if (HttpUtil.getReturnValue(obj.toString(),
											new String[] { "text" }) != null) {
										String text = obj.getString("text");
										message.setContent(text);
									}

									// Duplicate check by index. For example, if the list holds
									// indexes 10 and 11 and the reply carries 11 and 12, only 12
									// is added. A duplicate is still written to the database
									// below.
									indexStrings = new ArrayList<String>();
									for (int j = 0; j < messages_deal.size(); j++) {
										indexStrings.add(messages_deal.get(j)
												.getIndex());
										Log.e(TAG_STRING,
												messages_deal.get(j).getIndex()
														+ "+++++++++++++++" + j);
									}
									if (!indexStrings.contains(message
											.getIndex())) {
										// When prepending, each element goes to position 0 in
										// reply order, so the reply's last element ends up at the
										// top of the list.
										if (isloadMore) {
											messages_deal.add(message);
										} else {
											messages_deal.add(0, message);
										}
									}

									adapter.notifyDataSetChanged();
									// Scrolling to size() moves to the last row; when prepending,
									// the saved position keeps the previously visible row in view.
									if (isloadMore) {
										xListView
												.smoothScrollToPosition(messages_deal
														.size());
									}
									if (!isloadMore) {
										xListView
												.smoothScrollToPosition(scrollToPosition);
									}

									// Upsert keyed by message id and counterpart id, so repeated
									// fetches refresh stored rows instead of duplicating them.
									if (dao.findByIdAndAcid(message.getMsgId(),
											uidString) != null) {
										dao.update(message, message.getMsgId());
									} else {
										dao.save(message);
									}

								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null reply object means HttpUtil returned nothing at all, which is
					// reported as a connection error.
					Toast.makeText(MyTalkAct.this, "网络连接出错", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// Reply to a text, voice or photo send. On success the newest page is fetched with
			// isloadMore true, so the sent message appears from the server's copy rather than from
			// the local entity.
			case 2:// 发送新消息时
				String c1 = "";
				String m1 = "";
				if (msg.obj != null) {
					String senddata = msg.obj.toString();
					try {
						JSONObject obj = new JSONObject(senddata);
						if (HttpUtil.getReturnValue(obj.toString(),
								new String[] { "c" }) != null) {
							c1 = obj.getString("c");
						}
						if (HttpUtil.getReturnValue(obj.toString(),
								new String[] { "m" }) != null) {
							m1 = obj.getString("m");
						}
						if (HttpUtil.getReturnValue(obj.toString(),
								new String[] { "id" }) != null) {
							obj.getString("id");
						}
						if (HttpUtil.getReturnValue(obj.toString(),
								new String[] { "index" }) != null) {
							obj.getString("index");
						}
						if (c1.equals("1")) {
							isloadMore = true;
							new GetMessageThread("0").start();
						} else {
							Toast.makeText(MyTalkAct.this, m1,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(MyTalkAct.this, "网络连接失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Reply to a photo upload. The returned "fid" is sent as a photo message, whose reply
			// comes back to this handler as what 2 and then triggers the refresh.
			case 4:// 发送图片试信
				if (msg.obj != null) {
					String dataU = msg.obj.toString();
					String cu = "";
					String mu = "";
					String fid = "";
					try {
						JSONObject obj_u = new JSONObject(dataU);
						if (HttpUtil.getReturnValue(obj_u.toString(),
								new String[] { "c" }) != null) {
							cu = obj_u.getString("c");
						}
						if (HttpUtil.getReturnValue(obj_u.toString(),
								new String[] { "m" }) != null) {
							mu = obj_u.getString("m");
						}
						if (HttpUtil.getReturnValue(obj_u.toString(),
								new String[] { "fid" }) != null) {
							fid = obj_u.getString("fid");
						}
						if (cu.equals("1")) {
							sendMessage = sendTuPianShixin(fid, uidString,
									handler);
						} else {
							Toast.makeText(MyTalkAct.this, mu + "",
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(MyTalkAct.this, "发送失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// Reply to a voice upload. The file id is kept in voiceFileId before the result code
			// is checked, and sendYuyin sends only while that field is non-null.
			case 100:// 发送语音
				String c_luyin = "";
				String m_luyin = "";
				if (msg.obj != null) {
					String data_luyin = msg.obj.toString();
					try {
						JSONObject obj = new JSONObject(data_luyin);
						if (HttpUtil.getReturnValue(obj.toString(),
								new String[] { "c" }) != null) {
							c_luyin = obj.getString("c");
						}
						if (HttpUtil.getReturnValue(obj.toString(),
								new String[] { "m" }) != null) {
							m_luyin = obj.getString("m");
						}
						if (HttpUtil.getReturnValue(obj.toString(),
								new String[] { "fid" }) != null) {
							String fid_luyin = obj.getString("fid");
							voiceFileId = fid_luyin;
						}
						if (c_luyin.equals("1")) {
							Toast.makeText(MyTalkAct.this, "录制完成", Toast.LENGTH_LONG).show();
							sendYuyin(voiceFileId);
						} else if (!c_luyin.equals("1002")) {
							Toast.makeText(MyTalkAct.this,
									"录音上传失败" + m_luyin, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liaotian);
		uidString = getIntent().getStringExtra("uid");
		name = getIntent().getStringExtra("name");
		if (uidString == null) {
			this.finish();
		}
		dao = new MessageSqliteManagerUtil(this);
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			File f = null;
			switch (requestCode) {
			case 6666:
				Bundle bundle = data.getExtras();
				// The camera intent is started without an output location, so the result carries
				// only the small bitmap in the "data" extra.
				Bitmap bitmap = (Bitmap) bundle.get("data");
				bitmap = compressImage(bitmap);
				Log.e(TAG_STRING, "" + bitmap);
				boolean canWrite = true;
				try {
					f = write(Bitmap2Bytes(bitmap));
				} catch (IOException e1) {
					Toast.makeText(this, "写入文件失败！", Toast.LENGTH_SHORT).show();
					canWrite = false;
				}
				// If writing the file failed, f is still null and the upload is skipped.
				if (canWrite) {
					String headerPath = f.toString();
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					long size = 0l;
					try {
						size = getFileSizes(f);
					} catch (Exception e) {
						Log.e(TAG_STRING, "获取文件大小失败");
					}
					upLoadPhoto(headerPath, width, height, size);
				}
				break;
			case 7777:
				if (resultCode == RESULT_OK) {
					Uri selectedImage = data.getData();
					// The picked content URI is resolved to a file path through the MediaStore
					// DATA column, and that path is then decoded.
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					Cursor c = getContentResolver().query(selectedImage,
							filePathColumns, null, null, null);
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					String picturePath = c.getString(columnIndex);
					c.close();
					Bitmap bit_pick = BitmapFactory.decodeFile(picturePath);
					// Gallery images are first scaled so their longer side is 640 pixels, then
					// compressed; camera thumbnails skip the scaling.
					bit_pick = zoomImg(bit_pick);
					bit_pick = compressImage(bit_pick);
					boolean canWrite_pick = true;
					File f_pick = null;
					try {
						f_pick = write(Bitmap2Bytes(bit_pick));
					} catch (IOException e) {
						Toast.makeText(this, "写入文件失败！", Toast.LENGTH_SHORT).show();
						canWrite_pick = false;
					}
					if (canWrite_pick) {
						String headerPath = f_pick.toString();
						int width = bit_pick.getWidth();
						int height = bit_pick.getHeight();
						long size = 0l;
						try {
							size = getFileSizes(f_pick);
						} catch (Exception e) {
							Log.e(TAG_STRING, "获取文件大小失败");
						}
						upLoadPhoto(headerPath, width, height, size);
					}
				} else {
					Toast.makeText(this, "获取不到图片", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	// 初始化数据
	private void init() {
		// The receiver is registered first, and isloadMore is cleared so the first page is
		// prepended and the list scrolls to position 0.
		initBroad();
		isloadMore = false;
		baomingButton=(Button)findViewById(R.id.liaotian_title_baoming_btn);
		baomingButton.setVisibility(View.GONE);
		editLayout = (RelativeLayout) findViewById(R.id.liaotian_frag_edit_layout);
		titleTv = (TextView) findViewById(R.id.liaotian_frag_title_tv);
		titleTv.setText(name);
		titleTv.setVisibility(View.VISIBLE);
		backIV = (FrameLayout) findViewById(R.id.liaotian_frag_title_iv);
		backIV.setOnClickListener(this);
		addPhoto = (ImageView) findViewById(R.id.liaotian_frag_addsomething);
		addPhoto.setOnClickListener(this);
		chatIv = (ImageView) findViewById(R.id.liaotian_frag_chat_iv);
		chatIv.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.liaotian_frag_content_edit);

		contentEdit.setOnClickListener(this);
		contentEdit.addTextChangedListener(watcher);
		yuyinBtn = (Button) findViewById(R.id.liaotian_frag_sendyuyin_btn);
		yuyinBtn.setOnTouchListener(this);
		yuyinBtn.setOnClickListener(this);
		sendBtn = (Button) findViewById(R.id.liaotian_frag_sendtxt_btn);
		sendBtn.setOnClickListener(this);
		sendYuyinBtn = (Button) findViewById(R.id.liaotian_frag_sendtxt_yuyin_btn);
		sendYuyinBtn.setOnClickListener(this);
		// listview
		xListView = (XListView) findViewById(R.id.liaotian_frag_xlistview);
		xListView.setOnScrollListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		// adapter
		adapter = new FinalLiaotianAdapter(this, messages_deal, uidString);

		xListView.setAdapter(adapter);

		// 第一次进入时请求数据
		if (FileUtil.isNetworkConnected(this)) {
			// Online, the newest page is requested with index "0"; offline, stored rows for this
			// counterpart are read from index "0".
			new GetMessageThread("0").start();
		} else {
			List<MessageEntity> messageEntities = dao.findAllWithAcidWithIndex(
					uidString, "0");
			if (messageEntities != null && messageEntities.size() > 0) {

				for (int i = 0; i < messageEntities.size(); i++) {
					// Each stored row is inserted at position 0, so the rows end up in the reverse
					// of the order the dao returned them.
					messages_deal.add(0, messageEntities.get(i));
					refreshIndexString = messageEntities.get(i).getIndex();
				}
				adapter.notifyDataSetChanged();

				for (int i = 0; i < messageEntities.size(); i++) {
					refreshIndexString = messageEntities.get(i).getIndex();
				}

			}
		}
		// Touching the list hides the keyboard, the emoticon panels and any recording popup. It
		// returns false so the list still scrolls.
		xListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				// These panels are looked up later in init; that works because this listener runs
				// only on a touch, after init has returned.
				biaoqinglayout.setVisibility(View.GONE);
				linear_biaoqing.setVisibility(View.GONE);
				if (luYinPop != null) {
					luYinPop.dismiss();
				}
				return false;
			}
		});

		view_layout = findViewById(R.id.liaotian_all);
		view_layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("yan", "touch");
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				return false;
			}
		});

		linear_biaoqing = (LinearLayout) findViewById(R.id.liaotian_chat_layout);
		biaoqinglayout = (LinearLayout) findViewById(R.id.biaoqing_btn_layout);

		fragmentManager = getSupportFragmentManager();
		btn1 = (LinearLayout) findViewById(R.id.bq_one);
		btn2 = (LinearLayout) findViewById(R.id.bq_two);
		btn3 = (LinearLayout) findViewById(R.id.bq_three);
		btn4 = (LinearLayout) findViewById(R.id.bq_four);

		// The four tab buttons behave alike: the chosen tab is disabled and the others enabled,
		// then one transaction hides every panel and either creates the chosen fragment on first
		// use or shows it.
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn2.setEnabled(true);
				btn3.setEnabled(true);
				btn4.setEnabled(true);
				btn1.setEnabled(false);
				ft = fragmentManager.beginTransaction();
				hideFragments(ft);
				if (biaoqingone == null) {
					biaoqingone = new BiaoQingOneFragment();
					ft.add(R.id.liaotian_chat_layout, biaoqingone);
				} else {
					ft.show(biaoqingone);
				}
				ft.commit();
			}
		});

		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn1.setEnabled(true);
				btn3.setEnabled(true);
				btn4.setEnabled(true);
				btn2.setEnabled(false);
				ft = fragmentManager.beginTransaction();
				hideFragments(ft);
				if (biaoqingtwo == null) {
					biaoqingtwo = new BiaoQingTwoFragment();
					ft.add(R.id.liaotian_chat_layout, biaoqingtwo);
				} else {
					ft.show(biaoqingtwo);
				}
				ft.commit();
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn2.setEnabled(true);
				btn1.setEnabled(true);
				btn4.setEnabled(true);
				btn3.setEnabled(false);
				ft = fragmentManager.beginTransaction();
				hideFragments(ft);
				if (biaoqingthree == null) {
					biaoqingthree = new BiaoQingThreeFragment();
					ft.add(R.id.liaotian_chat_layout, biaoqingthree);
				} else {
					ft.show(biaoqingthree);
				}
				ft.commit();
			}
		});
		btn4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn2.setEnabled(true);
				btn1.setEnabled(true);
				btn3.setEnabled(true);
				btn4.setEnabled(false);
				ft = fragmentManager.beginTransaction();
				hideFragments(ft);
				if (biaoqingfour == null) {
					biaoqingfour = new BiaoQingFourFragment();
					ft.add(R.id.liaotian_chat_layout, biaoqingfour);
				} else {
					ft.show(biaoqingfour);
				}
				ft.commit();
			}
		});

		// The picture chooser comes from the layout, so it already exists here and hideFragments
		// always hides it along with the emoticon tabs.
		choosepicfragment = getSupportFragmentManager().findFragmentById(
				R.id.fragment_a);
		choosepiclayout = choosepicfragment.getView().findViewById(
				R.id.choose_pic_layout);

	}

	// 初始化FragmentTransSaction,主要是为了隐藏掉所有的Fragment
	private void hideFragments(FragmentTransaction transaction) {
		if (biaoqingone != null) {
			transaction.hide(biaoqingone);
		}
		if (biaoqingtwo != null) {
			transaction.hide(biaoqingtwo);
		}
		if (biaoqingthree != null) {
			transaction.hide(biaoqingthree);
		}
		if (biaoqingfour != null) {
			transaction.hide(biaoqingfour);
		}
		if (choosepicfragment != null) {
			transaction.hide(choosepicfragment);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.liaotian_frag_title_iv:
			// 返回按钮
			this.finish();
			break;
		// Toggles between typing and the hold-to-record button; switching to voice also hides the
		// keyboard and the emoticon icon.
		case R.id.liaotian_frag_sendtxt_yuyin_btn:// 把录音按钮隐藏起来显示输入区域
			int edit_visible = contentEdit.getVisibility();
			if (edit_visible == View.GONE) {
				contentEdit.setVisibility(View.VISIBLE);
				yuyinBtn.setVisibility(View.GONE);
				sendYuyinBtn.setBackgroundResource(R.drawable.pagevoicekey);
				chatIv.setVisibility(View.VISIBLE);
			} else {
				contentEdit.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				yuyinBtn.setVisibility(View.VISIBLE);
				sendYuyinBtn.setBackgroundResource(R.drawable.liaotian_addtxt);
				chatIv.setVisibility(View.GONE);
			}
			break;
		case R.id.liaotian_frag_content_edit:
			biaoqinglayout.setVisibility(View.GONE);
			linear_biaoqing.setVisibility(View.GONE);

			break;
		case R.id.liaotian_frag_chat_iv:
			// 聊天
			int i = biaoqinglayout.getVisibility();

			if (i == View.GONE) {
				biaoqinglayout.setVisibility(View.VISIBLE);
				chatIv.setBackgroundResource(R.drawable.liaotian_addtxt);
				linear_biaoqing.setVisibility(View.VISIBLE);
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				Log.e("yan", "1");

			} else {
				chatIv.setBackgroundResource(R.drawable.pagefacekey);
				biaoqinglayout.setVisibility(View.GONE);
				linear_biaoqing.setVisibility(View.GONE);
				imm.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
				Log.e("yan", "1");
			}
			// Whichever way the panel was toggled, the first emoticon tab is selected again, so
			// reopening the panel always starts on tab one.
			btn1.performClick();
			break;
		case R.id.liaotian_frag_sendtxt_btn:
			// 发送图文
			sendContent = contentEdit.getEditableText().toString();
			sendMessage = new MessageEntity();
			sendMessage.setSuid(MyMsg.getInstance().getId());
			sendMessage.setSuname(MyMsg.getInstance().getName());
			sendMessage.setSuheader(MyMsg.getInstance().getHeader());
			sendMessage.setAcid(uidString);
			Log.e("yan", "明星的id" + uidString);
			sendMessage.setContent(sendContent);
			sendMessage.setcType("text");
			sendMessage.setPhoto("");
			sendMessage.setVoice("");
			sendMessage.setLength("0");
			sendMessage.setTime(getStringTime());
			SendMessageThread sendThread = new SendMessageThread(sendMessage);
			sendThread.start();

			// Clearing the field fires the watcher, which hides the send button again.
			contentEdit.setText("");
			break;
		// Opens the chooser panel in the shared container. The camera and gallery listeners are
		// attached again on every open, each replacing the previous one.
		case R.id.liaotian_frag_addsomething:
			imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
			ft = fragmentManager.beginTransaction();
			hideFragments(ft);
			biaoqinglayout.setVisibility(View.GONE);
			linear_biaoqing.setVisibility(View.VISIBLE);
			choosepiclayout.setVisibility(View.VISIBLE);
			if (choosepicfragment == null) {
				choosepicfragment = new ChoosePicFragment();
				ft.add(R.id.liaotian_chat_layout, choosepicfragment);
			} else {
				ft.show(choosepicfragment);
			}
			ft.commit();
			camere = (ImageView) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_a).getView()
					.findViewById(R.id.choosepic_camere);
			tuku = (ImageView) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_a).getView()
					.findViewById(R.id.choosepic_tuku);

			camere.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The camera is launched only when external storage is mounted, since the
					// result is later written to test.jpg there.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Intent camera = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						startActivityForResult(camera, 6666);

					} else {
						Toast toast = Toast.makeText(MyTalkAct.this, "没有SD卡",
								Toast.LENGTH_SHORT);
						toast.show();
					}

					linear_biaoqing.setVisibility(View.GONE);
					biaoqinglayout.setVisibility(View.GONE);
					choosepiclayout.setVisibility(View.GONE);
				}

			});

			// 选择图库
			tuku.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent picture = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// Request code 7777 routes the picked image to the gallery branch of
					// onActivityResult.
					startActivityForResult(picture, 7777);
					choosepiclayout.setVisibility(View.GONE);
				}
			});

			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		Log.e(TAG_STRING, refreshIndexString + "--refreshindex");
		isloadMore = false;
		scrollToPosition = firstItem;
		if (FileUtil.isNetworkConnected(this)) {
			new GetMessageThread(refreshIndexString).start();
		} else {
			List<MessageEntity> messageEntities = dao.findAllWithAcidWithIndex(
					uidString, refreshIndexString);
			if (messageEntities != null && messageEntities.size() > 0) {
				for (int i = 0; i < messageEntities.size(); i++) {
					messages_deal.add(0, messageEntities.get(i));
					refreshIndexString = messageEntities.get(i).getIndex();
					Log.e(TAG_STRING, "get the local data and the refresh index:"
							+ refreshIndexString);
				}
				adapter.notifyDataSetChanged();
			}
			// Offline, no reply reaches the handler, so the refresh indicator is stopped here.
			xListView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		isloadMore = true;
		new GetMessageThread("0").start();
	}

	// 点击发送语音
	Timer timer = null;
	TimerTask task = null;
	public String voiceFileId = null;
	private RecoderUtil recoderUtil;
	public int recoderTime = 0;
	/**
	 * Name of the current clip inside Constants.RECODER_DIR_HEAD, shared by complete and
	 * deletFile.
	 */
	public static String recoderFileName = "";

	// 确定手指的上下移动代表什么
	private float downY = 0;
	private float currentY = 0;
	private float distance = 0;
	private long oldTime = 0;
	private long nowTime = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			recoderTime = 0;
			timer = new Timer();
			task = new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(10);
				}
			};
			// 计时器调用
			timer.schedule(task, 100, 1000);

			recoderFileName = getFileName();
			oldTime = System.currentTimeMillis();
			recoderUtil = new RecoderUtil();
			recoderUtil.start(recoderFileName);
			downY = event.getRawY();
			luYinPop = new LuYinPop(this, 720);
			luYinPop.showAtLocation((View) findViewById(R.id.liaotian_all),
					Gravity.CENTER, 0, 0);
			break;

		case MotionEvent.ACTION_UP:
			if (task != null) {
				task.cancel();
			}

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			nowTime = System.currentTimeMillis();
			currentY = event.getRawY();
			// Raw Y shrinks as the finger moves up. Pressing at 900 and releasing at 750 gives
			// distance 150, which is over 100, so the clip is discarded as cancelled.
			distance = -(currentY - downY);
			try {
				recoderUtil.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Holds under 1000 ms are rejected first, whatever the finger movement; only then is
			// the cancel gesture checked.
			if ((nowTime - oldTime) < 1000) {
				Toast.makeText(this, "时间太短，请重新录制", Toast.LENGTH_SHORT).show();
				deletFile();
			} else if (distance > 100) {
				deletFile();
				Toast.makeText(this, "取消本次录音，请重新录制", Toast.LENGTH_SHORT)
						.show();
			} else {
				complete();
			}

			luYinPop.dismiss();
			break;

		case MotionEvent.ACTION_MOVE:
			currentY = event.getRawY();
			distance = -(currentY - downY);
			luYinPop.updateState((int) (recoderUtil.getAmplitudeEMA()));// 更新音量
			if (distance > 100) {
				luYinPop.setQuxiao();
			} else {
				luYinPop.setLuyin();

			}
			break;
		default:
			break;
		}

		// Returning true consumes every event, so the click listener also set on this button does
		// not fire from touches.
		return true;
	}

	/**
	 * Called from the handler after a successful voice upload. It builds a "sound" message with
	 * the file id and the held seconds, sends it, then clears voiceFileId and recoderTime so the
	 * same upload cannot be sent twice.
	 */
	public void sendYuyin(String fid) {
		if (voiceFileId != null) {
			sendMessage = new MessageEntity();
			sendMessage.setSuid(MyMsg.getInstance().getId());
			sendMessage.setSuname("哈哈哈");
			sendMessage.setSuheader("2014_09_29_88fed3e6-4786-11e4-b739-00163e020b37");
			sendMessage.setAcid(uidString);
			sendMessage.setContent("");
			sendMessage.setcType("sound");
			sendMessage.setPhoto("");
			sendMessage.setVoice(fid);
			sendMessage.setLength(recoderTime + "");
			sendMessage.setTime(getStringTime());
			SendMessageThread sendThread = new SendMessageThread(sendMessage);
			sendThread.start();
			voiceFileId = null;
			recoderTime=0;
		}

	}

	/**
	 * Checks the recorded file size before uploading. Zero bytes is treated as missing recording
	 * permission, and a dialog offers system settings or closing this screen. Otherwise the clip
	 * is uploaded on a background thread and the reply is posted as what 100.
	 */
	public void complete() {
		File f = new File(Constants.RECODER_DIR_HEAD + recoderFileName);
		final long fsize = getFileSizes(f);
		if (fsize != 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject obj = new JSONObject();
						obj.put("k", MyMsg.getInstance().getKey());
						obj.put("u", MyMsg.getInstance().getId());
						String result = "";
						if (fsize != 0) {
							obj.put("fsize", fsize);
							obj.put("ftype", "sound");
							obj.put("candel", "0");
							obj.put("upend", "1");
							obj.put("ext", "amr");
							obj.put("length", recoderTime + "");
							// The upload carries the clip's path, so HttpUtil sends the file
							// together with the JSON parameters.
							result = HttpUtil.execute(
									"https://data.chatservice.example/api/file_upload",
									obj.toString(), Constants.RECODER_DIR_HEAD
											+ recoderFileName, 0, 0);
							handler.sendMessage(handler.obtainMessage(100,
									result));
						}
					} catch (Exception e) {
					}
				}
			}).start();
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示")
					.setMessage("没有录音权限，请到手机管家-权限管理重新授权")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent(
											Settings.ACTION_SETTINGS);
									startActivity(intent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									MyTalkAct.this.finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Name for a new clip from the current time to the minute, using a 12-hour hour field; two
	 * recordings started in the same minute get the same name.
	 */
	private String getFileName() {
		SimpleDateFormat f = new SimpleDateFormat("yy_MM_dd_hh_mm");
		Date date = new Date();
		String name_ = f.format(date);
		String name = "recoder_" + name_ + ".amr";
		return name;
	}

	/**
	 * 删除录音文件
	 * */
	private void deletFile() {
		File file = new File(Constants.RECODER_DIR_HEAD + recoderFileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 获取文件大小
	 */
	private long getFileSizes(File f) {
		return f.length();
	}

	/**
	 * 上传照片文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @param width
	 *            照片的宽
	 * @param height
	 *            照片的高
	 * @param size
	 *            文件大小
	 */
	private void upLoadPhoto(final String filePath, final int width,
			final int height, final long size) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject obj = new JSONObject();
				try {
					obj.put("k", MyMsg.getInstance().getKey());
					obj.put("u", MyMsg.getInstance().getId());
					obj.put("fwidth", width + "");
					obj.put("fheight", height + "");
					obj.put("fsize", size + "");
					obj.put("ftype", "photo");
					obj.put("candel", "0");
					obj.put("upend", "1");
					obj.put("ext", "jpg");
					String result = HttpUtil.execute(
							"https://data.chatservice.example/api/file_upload",
							obj.toString(), filePath, 0, 0);
					Log.e(TAG_STRING, result + "----");
					handler.sendMessage(handler.obtainMessage(4, result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * // 压缩图片
	 * 
	 * @param image
	 *            本地照片
	 * @return 压缩之后的图片
	 * */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * JPEG at quality 80; this is the exact byte content that write puts on disk and that is
	 * uploaded.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.toByteArray();
	}

	/**
	 * Every photo goes to the same test.jpg in the external storage root, so each call replaces
	 * the previous file; the upload thread reads whatever file is there when it runs.
	 */
	public static File write(byte[] bs) throws IOException {
		File f = new File(Environment.getExternalStorageDirectory(), "test.jpg");
		if (f.exists()) {
			f.delete();
			f.createNewFile();
		} else {
			f.createNewFile();
		}
		FileOutputStream out = new FileOutputStream(f);
		out.write(bs);
		out.flush();
		out.close();
		return f;
	}

	/**
	 * Scales so the longer side becomes 640 while keeping the aspect ratio. A 1280x960 image gives
	 * scale 0.5 and becomes 640x480; 1000x2000 becomes 320x640; a 320x240 image is enlarged to
	 * 640x480.
	 */
	public static Bitmap zoomImg(Bitmap bm) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		int setWidth = 0;
		int setHeight = 0;
		// 设置想要的大小
		if (width <= height) {
			setHeight = 640;
			setWidth = (int) ((Float.valueOf(width) * setHeight) / height);
		} else {
			setWidth = 640;
			setHeight = (int) (Float.valueOf(height) * 640.0 / width);
		}
		// 计算缩放比例

		float scaleWidth = (float) setWidth / width;
		float scaleHeight = (float) setHeight / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		return newbm;
	}

	/**
	 * Local timestamp with a 24-hour hour field, stored in the time field of outgoing messages.
	 */
	public static String getStringTime() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(date);
		return time;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Keeps the first visible row so onRefresh can restore it after history is prepended.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItem = firstVisibleItem;
	}

	@Override
	public void getChat(SpannableString editData) {
		Editable eb = contentEdit.getEditableText();
		int startPosition = contentEdit.getSelectionStart();
		eb.insert(startPosition, editData);
	}

	/**
	 * 地点 : MyTalkAct 使用说明 : 发图片试信
	 * 
	 */
	public static MessageEntity sendTuPianShixin(final String pid,
			final String aidString, final Handler h) {
		final MessageEntity sendMessage = new MessageEntity();
		sendMessage.setSuid(MyMsg.getInstance().getId());
		sendMessage.setSuname(MyMsg.getInstance().getName());
		sendMessage.setSuheader(MyMsg.getInstance().getHeader());
		sendMessage.setAcid(aidString);
		sendMessage.setContent("");
		sendMessage.setcType("photo");
		sendMessage.setPhoto(pid);
		sendMessage.setVoice("");
		sendMessage.setLength("0");
		sendMessage.setTime(getStringTime());
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject obj = new JSONObject();
				try {
					obj.put("u", MyMsg.getInstance().getId());
					obj.put("k", MyMsg.getInstance().getKey());
					obj.put("aid", aidString);
					obj.put("ctype", sendMessage.getcType());
					obj.put("text", "");
					obj.put("photo", sendMessage.getPhoto());
					obj.put("voice", "");
					obj.put("voiceext", "amr");
					obj.put("length", "0");
					String result = HttpUtil.execute(
							"https://data.chatservice.example/api/add_hd_chat2",
							obj.toString(), null, 0, 0);
					h.sendMessage(h.obtainMessage(2, result));
					Log.e("yan1", "mysixintupian" + result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
		return sendMessage;
	}

	/**
	 * Listens for push arrivals; the receiver is unregistered in onDestroy.
	 */
	private void initBroad() {
		myBroadCast = new MyBroadCast();
		filter.addAction("com.arrownock.push.PushService.MSG_ARRIVAL");
		registerReceiver(myBroadCast, filter);
	}

	/**
	 * On each push, fetches the newest page to append, and sets "tixing" to "true" in the "mytalk"
	 * preferences.
	 */
	class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("yan", "6666");
			isloadMore = true;
			new GetMessageThread("0").start();
			SharedPreferences sharedPreferences = getSharedPreferences(
					"mytalk", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("tixing", "true");
			editor.commit();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private static final String NOTIFY_VIEW_ACTIVON = "com.arrownock.push.PushService.MSG_ARRIVAL";

	@Override
	public void onPause() {
		super.onPause();
		// The keyboard is hidden before the screen loses focus so it does not stay open over the
		// next screen.
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myBroadCast);
		super.onDestroy();
	}

	/**
	 * Same effect as pull-up: fetch the newest page and append it.
	 */
	public void sloadmore() {
		isloadMore = true;
		new GetMessageThread("0").start();
	}

	/**
	 * Requests one page of up to countString (15) messages for the current counterpart starting at
	 * the given index ("0" means the newest) and posts the reply, or null, to the handler as what
	 * 1.
	 */
	class GetMessageThread extends Thread {
		private String index;

		public GetMessageThread(String index) {
			this.index = index;
		}

		@Override
		public void run() {
			super.run();
			try {
				JSONObject obj = new JSONObject();
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("aid", uidString);
				obj.put("index", index);
				obj.put("order", "1");
				obj.put("count", countString);
				Log.e("yan", "uidString是" + uidString);
				String result = HttpUtil.execute(
						"https://data.chatservice.example/api/get_hd_chat_list2",
						obj.toString(), null, 0, 0);
				handler.sendMessage(handler.obtainMessage(1, result));
				Log.e("yan", "mysixin" + result);
			} catch (JSONException e) {
				Log.e(TAG_STRING, "error:  jsonexception");
			}
		}

	}

	class SendMessageThread extends Thread {
		/**
		 * Values are copied from the entity when the thread is built, so later changes to the
		 * shared sendMessage field do not change what this thread sends.
		 */
		private String ctype, photoID, voiceID, voiceLength,aid,text;

		public SendMessageThread(MessageEntity sendmsg) {
			ctype = sendmsg.getcType();
			photoID = sendmsg.getPhoto();
			voiceID = sendmsg.getVoice();
			voiceLength = sendmsg.getLength();
			aid=sendmsg.getAcid();
			text=sendmsg.getContent();
		}

		@Override
		public void run() {
			try {
				JSONObject obj = new JSONObject();
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("aid", aid);
				obj.put("ctype", ctype);
				obj.put("text", text);
				obj.put("photo", photoID);
				obj.put("voice", voiceID);
				obj.put("voiceext", "amr");
				obj.put("length", voiceLength);
				String result = HttpUtil.execute(
						"https://data.chatservice.example/api/add_hd_chat2", obj.toString(),
						null, 0, 0);
				// The reply goes back as what 2, which on success triggers a fetch of the newest
				// page.
				handler.sendMessage(handler.obtainMessage(2, result));
				Log.e("yan", "信息添加成功" + result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private List<MessageEntity> message_loacal = new ArrayList<MessageEntity>();

	@Override
	public void showMessage(int index) {
		if(1==index){
			chatIv.setBackgroundResource(R.drawable.pagefacekey);
			isloadMore = true;
			new GetMessageThread("0").start();
		}
	}
	@Override
	public void showMessagethree(int index) {
		if(1==index){
			chatIv.setBackgroundResource(R.drawable.pagefacekey);
			isloadMore = true;
			new GetMessageThread("0").start();
		}
	}
	@Override
	public void showMessagefour(int index) {
		if(1==index){
			chatIv.setBackgroundResource(R.drawable.pagefacekey);
			isloadMore = true;
			new GetMessageThread("0").start();
		}
	}
}
