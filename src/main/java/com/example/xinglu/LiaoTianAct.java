/*
 * A chat screen for one JiHuiEntity, which arrives in the intent under "jihui". Background threads
 * post the JSON results of list, send, upload and sign-up requests to Handler h, using what-codes
 * 1, 2, 4, 5 and 100. On the main thread, h parses list results into MessageEntity objects, merges
 * them into messages_deal by index and saves each one to the local database through dao. Photos
 * are scaled, compressed and written to a file, then uploaded (code 4), and the returned fid is
 * sent as a picture message. Voice is recorded while the talk button is held and uploaded on
 * release (code 100), and sendYuyin then posts it. A successful send (code 2) fetches the newest
 * page again.
 */
package com.example.xinglu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.adapter.FinalLiaotianAdapter;
import com.example.fragment.BiaoQingOneFragment;
import com.example.fragment.ChoosePicFragment;
import com.example.fragment.JHBiaoQingFourFragment;
import com.example.fragment.JHBiaoQingThreeFragment;
import com.example.fragment.JHBiaoQingTwoFragment;
import com.example.ui.LuYinPop;
import com.example.ui.MessageEntityDao;
import com.example.ui.MessageSqliteManagerUtil;
import com.example.ui.MyChatView;
import com.example.util.XListView;
import com.example.util.XListView.IXListViewListener;
import com.alnemex.newstarway.constants.Constants;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.JiHuiEntity;
import com.alnemex.newstarway.entity.MessageEntity;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.HttpUtil;
import com.alnemex.newstarway.utils.LiaoTianUtil;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天室界面
 */
public class LiaoTianAct extends FragmentActivity implements OnClickListener, MyChatView.OnGetChatListener, OnScrollListener, IXListViewListener, JHBiaoQingTwoFragment.MyListener, JHBiaoQingThreeFragment.MyListenerthree,
		JHBiaoQingFourFragment.MyListenerfour, OnTouchListener {
	/**
	 * Log tag used by most of the Log calls in this activity.
	 */
	public static final String TAG = "LiaoTianAct";

	// 当前页面的控件
	private FrameLayout backIV;// 返回
	private TextView titleTv;// 标题
	private RelativeLayout editLayout;
	// 编辑框下面的按钮
	private ImageView addPhoto;// 加号，用来添加其他功能（拍照，图库）
	private ImageView chatIv;// 笑脸，选择表情
	private EditText contentEdit;// 内容编辑框
	
	private Button yuyinBtn;// 按住说话
	
	private Button sendBtn;// 发送文字


	
	private XListView xListView;// 消息列表
	private FinalLiaotianAdapter adapter;// 内容适配器
	private static String jhid;// 机会id

	/**
	 * Local message store. When offline, the list is filled from it; when online, every fetched
	 * message is inserted or updated in it, keyed by message id and jihuiIDString.
	 */
	private MessageEntityDao dao;// 本地存放消息的数据库

	InputMethodManager imm = null;
	/**
	 * The list handed to the adapter in init. The handler, the offline branch of init and
	 * onRefresh all change this list and then notify the adapter, so every change to displayed
	 * rows goes through it.
	 */
	private List<MessageEntity> messages_deal = new ArrayList<MessageEntity>();
	/**
	 * Parse target for each list item. A new instance is made for every array element, so the rows
	 * added to messages_deal are never the same object.
	 */
	private MessageEntity message = null;// 用来解析获取的数据的实体
	/**
	 * Holds the last outgoing message. The text and voice paths fill it before starting
	 * SendMessageThread, and the photo path sets it to the result of LiaoTianUtil.sendTuPianJihui.
	 */
	private MessageEntity sendMessage = null;// 用来发送数据的实体
	
	/**
	 * Mirrors the edit box. The watcher updates it only while the text is non-empty, and the send
	 * click reads the edit box again anyway.
	 */
	private String sendContent = "";// 编辑框实时文字编辑
	private Button baomingButton;
	/**
	 * First visible row, kept current by onScroll. After a load-more it is used to restore the
	 * scroll position, and after a refresh page is parsed it is set to 1.
	 */
	private int firstItem = 0;
	
	// 消息体中的属性

	private String ctype = "text";
	/**
	 * pID, voice and length, together with ctype and the static content, are the values r_addMsgs
	 * puts into its send request.
	 */
	private String pID = "";
	private String voice = "";
	private String length = "0";
	
	/**
	 * Index sent by onRefresh, both to the server and to the database query. Parsing a page leaves
	 * it at the index of the last item in that page. The first load and every load-more send "0"
	 * instead.
	 */
	private String refreshIndexString = "0";
	/**
	 * Order and page size sent with every list request, so each page asks the server for at most
	 * 15 rows.
	 */
	private String orderString = "1";
	private String countString = "15";
	/**
	 * Records firstItem when a refresh starts.
	 */
	private int scrollToPosition;

	/**
	 * Window y coordinate of the edit box, measured each time window focus changes.
	 */
	private int locationEditY = 0;

	private View view_layout;
	private LinearLayout linear_biaoqing;
	private LinearLayout biaoqinglayout;
	private BiaoQingOneFragment biaoqingone;
	private JHBiaoQingTwoFragment biaoqingtwo;
	private JHBiaoQingThreeFragment biaoqingthree;
	private JHBiaoQingFourFragment biaoqingfour;
	private FragmentManager fragmentManager;
	private FragmentTransaction ft;
	private LinearLayout btn1;
	private LinearLayout btn2;
	private LinearLayout btn3;
	private LinearLayout btn4;
	/**
	 * Static text used as the "text" field of r_addMsgs.
	 */
	private static String content = "";
	private ImageView camere;
	private ImageView tuku;
	private View choosepiclayout;
	private Fragment choosepicfragment;
	/**
	 * Static copy of jihui's id, set in onCreate. It is the acid used for every database lookup.
	 */
	public static String jihuiIDString = "";

	/**
	 * Chooses where parsed messages go. When true, they are appended and the scroll position is
	 * kept. When false, they are inserted at the top and the list jumps to just below them.
	 * Load-more, a successful send and the emoji fragment callbacks set it to true; init and
	 * onRefresh set it to false. It is static, so it outlives any one instance.
	 */
	public static boolean isloadMore = false;

	/**
	 * File name of the current recording. It is made on touch-down and joined to
	 * Constants.RECODER_DIR_HEAD when the file is deleted or uploaded.
	 */
	public static String recoderFileName = "";

	/**
	 * Indexes already in messages_deal, rebuilt before each parsed item is checked.
	 */
	private List<String> indexStrings;

	/**
	 * Progress dialog opened by sendYuyin and closed by canclePD when the send result arrives.
	 */
	public ProgressDialog pd;

	/**
	 * Created on the main thread, so every case below runs on the UI thread and may touch views.
	 * The worker threads only pass their raw result strings in msg.obj.
	 */
	Handler h = new Handler() {

		public void handleMessage(Message msg) {
			// Every message, including the once-a-second recording tick, first ends any
			// pull-to-refresh or load-more animation.
			xListView.stopLoadMore();
			xListView.stopRefresh();
			switch (msg.what) {
			// 获取当前机会的消息列表
				case 1:
					String c = "";
					String m = "";
					if (msg.obj != null) {
						String data = msg.obj.toString();
						try {
							JSONObject obj_get = new JSONObject(data);

							// Each key is read only when HttpUtil.getReturnValue finds it
							// non-null. A missing key keeps the default, because
							// JSONObject.getString would throw on an absent key.
							if (HttpUtil.getReturnValue(obj_get.toString(), "c") != null) {
								c = obj_get.getString("c");
							}
							if (HttpUtil.getReturnValue(obj_get.toString(), "m") != null) {
								m = obj_get.getString("m");
							}
							// Only result code "1" is processed. Any other code drops the page
							// silently, and m is parsed but not shown.
							if (c.equals("1")) {
								if (HttpUtil.getReturnValue(obj_get.toString(), "d") != null) {
									JSONArray array = obj_get.getJSONArray("d");
									messages_get = new ArrayList<MessageEntity>();
									for (int i = 0; i < array.length(); i++) {
										message = new MessageEntity();
										JSONObject obj = array.optJSONObject(i);
										if (HttpUtil.getReturnValue(obj.toString(), "id") != null) {
											String id = obj.getString("id");
											message.setMsgId(id);
										}

										if (HttpUtil.getReturnValue(obj.toString(), "index") != null) {
											String index = obj.getString("index");
											message.setIndex(index);
											// Each indexed item overwrites this value, so after
											// the loop it holds the index of the last element in
											// the array, which the next refresh sends.
											refreshIndexString = index;
											Log.e(TAG, i + "------" + index);
										}

										if (HttpUtil.getReturnValue(obj.toString(), "voice") != null) {
											String voice = obj.getString("voice");
											message.setVoice(voice);
										}
										if (HttpUtil.getReturnValue(obj.toString(), "vext") != null) {
											String vext = obj.getString("vext");
											message.setVext(vext);
										}
										if (HttpUtil.getReturnValue(obj.toString(), "suid") != null) {
											String suid = obj.getString("suid");
											message.setSuid(suid);
										}
										if (HttpUtil.getReturnValue(obj.toString(), "photo") != null) {
											String photo = obj.getString("photo");
											message.setPhoto(photo);
										}
										if (HttpUtil.getReturnValue(obj.toString(), "suheader") != null) {
											String suheader = obj.getString("suheader");
											message.setSuheader(suheader);
										}
										if (HttpUtil.getReturnValue(obj.toString(), "suname") != null) {
											String suname = obj.getString("suname");
											message.setSuname(suname);
										}
										if (HttpUtil.getReturnValue(obj.toString(), "length") != null) {
											String length = obj.getString("length");
											message.setLength(length);
										}

										if (HttpUtil.getReturnValue(obj.toString(), "rtype") != null) {
											String rtype = obj.getString("rtype");
											message.setRtype(rtype);
										}
										if (HttpUtil.getReturnValue(obj.toString(), "ctype") != null) {
											String ctype = obj.getString("ctype");
											message.setcType(ctype);
										}
										if (HttpUtil.getReturnValue(obj.toString(), "ext") != null) {
											message.setExt(obj.getString("ext"));
										}
										if (HttpUtil.getReturnValue(obj.toString(), "giftag") != null) {
											message.setGiftag(obj.getString("giftag"));
										}
										if (HttpUtil.getReturnValue(obj.toString(), "acid") != null) {
											String acid = obj.getString("acid");
											message.setAcid(acid);
										}
										if (HttpUtil.getReturnValue(obj.toString(), "time") != null) {
											String time = obj.getString("time");
											message.setTime(time);
										}
										if (HttpUtil.getReturnValue(obj.toString(), "text") != null) {
											String text = obj.getString("text");
											message.setContent(text);
										}
										// Rebuilt before every item, so a row repeated later in
										// the same response is also caught. Example: if
										// messages_deal holds indexes 5 and 6, an incoming 6 is
										// skipped and 7 is added.
										indexStrings = new ArrayList<String>();
										for (int j = 0; j < messages_deal.size(); j++) {
											indexStrings.add(messages_deal.get(j).getIndex());
											Log.e(TAG, messages_deal.get(j).getIndex() + "+++++++++++++++" + j);

										}

										if (!indexStrings.contains(message.getIndex())) {
											// Appending keeps the server order at the end of the
											// list. Inserting each item at position 0 reverses it:
											// a response a, b, c ends up as c, b, a at the top.
											if (isloadMore) {
												messages_deal.add(message);
											} else {
												messages_deal.add(0, message);
												
											}
										}
										if (isloadMore) {

											// Keeps the viewport on the row that was first visible
											// before the append.
											xListView.setSelection(firstItem);
											adapter.notifyDataSetChanged();
											
										} else {
											Log.e(TAG, array.length() + "get the array length");
											// Jumps to one past the number of rows returned. For
											// example, with 15 rows returned, the selection
											// becomes 16.
											xListView.setSelection(array.length() + 1);
											adapter.notifyDataSetInvalidated();

										firstItem = 1;
										}
										
										// The row is saved even when it was skipped as a duplicate
										// for display, so the database keeps the latest server
										// copy. This is an update when id plus acid already
										// exists, and an insert otherwise.
										if (dao.findByIdAndAcid(message.getMsgId(), jihuiIDString) != null) {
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
						// A null result from HttpUtil.execute reaches here and is shown as a
						// connection error.
						Toast.makeText(LiaoTianAct.this, "网络连接出错", Toast.LENGTH_SHORT).show();
					}

					break;
				// 发送消息的返回

				case 2:
					// The dialog is dismissed before parsing. A voice send opens it; a text send
					// does not, and canclePD ignores a null pd.
					canclePD();
					String c1 = "";
					String m1 = "";
					String fid1 = "";
					if (msg.obj != null) {
						String senddata = msg.obj.toString();
						try {
							JSONObject obj = new JSONObject(senddata);
							if (HttpUtil.getReturnValue(obj.toString(), "c") != null) {
								c1 = obj.getString("c");
							}
							if (HttpUtil.getReturnValue(obj.toString(), "m") != null) {
								m1 = obj.getString("m");
							}
							if (HttpUtil.getReturnValue(obj.toString(), "id") != null) {
								fid1 = obj.getString("id");
							}
							if (HttpUtil.getReturnValue(obj.toString(), "index") != null) {
								String index = obj.getString("index");
							
							}
							// On success, the newest page is fetched in append mode. The index
							// check keeps rows that are already shown from appearing twice.
							if (c1.equals("1")) {
								isloadMore = true;
								new GetMessageThread("0").start();
							} else {
								Toast.makeText(LiaoTianAct.this, m1, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(LiaoTianAct.this, "网络连接失败", Toast.LENGTH_SHORT).show();
					}
					break;
				// 上传图片的返回
				case 4:
					if (msg.obj != null) {
						String dataU = msg.obj.toString();
						String cu = "";
						String mu = "";
						String fidu = "";
						try {
							JSONObject obj_u = new JSONObject(dataU);
							if (HttpUtil.getReturnValue(obj_u.toString(), "c") != null) {
								cu = obj_u.getString("c");
							}
							if (HttpUtil.getReturnValue(obj_u.toString(), "m") != null) {
								mu = obj_u.getString("m");
							}
							if (HttpUtil.getReturnValue(obj_u.toString(), "fid") != null) {
								fidu = obj_u.getString("fid");
							}
							if (cu.equals("1")) {
								sendMessage = LiaoTianUtil.sendTuPianJihui(fidu, jihuiIDString, h);
							} else {
								Toast.makeText(LiaoTianAct.this, mu + "", Toast.LENGTH_SHORT).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(LiaoTianAct.this, "发送失败", Toast.LENGTH_SHORT).show();
					}
					break;
				// 报名的返回
				case 5:
					String cString = "";
					String mString = "";
					String amidString = "";
					if (msg.obj != null) {
						String data_baomingString = msg.obj.toString();
						try {
							JSONObject object = new JSONObject(data_baomingString);
							if (HttpUtil.getReturnValue(object.toString(), "c") != null) {
								cString = object.getString("c");
							}
							if (HttpUtil.getReturnValue(object.toString(), "m") != null) {
								mString = object.getString("m");
							}
							if (HttpUtil.getReturnValue(object.toString(), "amid") != null) {
								amidString = object.getString("amid");
							}
							if (cString.equals("1")) {
								Toast.makeText(LiaoTianAct.this, "报名成功", Toast.LENGTH_SHORT).show();
							} else if (cString.equals("1002")) {
							} else {
								Toast.makeText(LiaoTianAct.this, mString + "", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					break;
				// 录音定时器
				case 10:
					// The timer posts this once a second, starting 100 ms after touch-down.
					// Holding for 3.5 s gives ticks at 0.1, 1.1, 2.1 and 3.1 s, so recoderTime is
					// 4. That count is sent as the voice length.
					recoderTime++;
	
					break;
				// Voice upload result. The fid is kept in voiceFileId, and on "1" sendYuyin posts
				// the sound message. Any exception, including a JSON parse failure, is swallowed.
				case 100:
					String c_luyin = "";
					String m_luyin = "";
					String fid_luyin = "";
					if (msg.obj != null) {
						String data_luyin = msg.obj.toString();
						try {
							JSONObject obj = new JSONObject(data_luyin);
							if (HttpUtil.getReturnValue(obj.toString(), "c") != null) {
								c_luyin = obj.getString("c");
							}
							if (HttpUtil.getReturnValue(obj.toString(), "m") != null) {
								m_luyin = obj.getString("m");
							}
							if (HttpUtil.getReturnValue(obj.toString(), "fid") != null) {
								fid_luyin = obj.getString("fid");
								voiceFileId = fid_luyin;
							}
							if (c_luyin.equals("1")) {
								Toast.makeText(LiaoTianAct.this, "录制完成", Toast.LENGTH_LONG).show();
								sendYuyin(voiceFileId);
							} else if (c_luyin.equals("1002")) {
							} else {
								Toast.makeText(LiaoTianAct.this, "录音上传失败" + m_luyin, Toast.LENGTH_LONG).show();
							}
						}

						catch (Exception e) {
						}
					}
					break;

			}

		}

	};
	/**
	 * The entity passed in by the caller. Its id is the acid or aid in every request this screen
	 * makes.
	 */
	private JiHuiEntity jihui = null;
	private List<MessageEntity> messages_get;

	/**
	 * 编辑框的监听事件
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d("LiaoTianAct", s + "---" + start + "----" + before + "---" + count);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			Log.d("LiaoTianAct", s + "+++++" + start + "+++++" + after + "---" + count);
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d("LiaoTianAct", s.toString());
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
	private LuYinPop luYinPop;
	private RecoderUtil recoderUtil;
	/**
	 * Reused output array for getLocationInWindow; index 1 is the y value.
	 */
	int[] location = new int[2];

	Timer timer = null;
	TimerTask task = null;
	/**
	 * Set from the voice upload reply and cleared by sendYuyin. sendYuyin does nothing while it is
	 * null.
	 */
	public String voiceFileId = null;
	/**
	 * Count of timer ticks for the current recording. It is reset on touch-down and after a voice
	 * message is sent.
	 */
	public int recoderTime = 0;
	private Button sendYuyinBtn;
	/**
	 * Raw screen y positions, and the upward drag distance between them, used to cancel a
	 * recording by sliding up.
	 */
	private float downY = 0;
	private float currentY = 0;
	private float distance = 0;
	/**
	 * Touch-down and touch-up times used to reject recordings shorter than one second.
	 */
	private long oldTime = 0;
	private long nowTime = 0;
	private List<MessageEntity> message_loacal = new ArrayList<MessageEntity>();

	/**
	 * Builds the same send request as SendMessageThread, but from the activity fields ctype,
	 * content, pID, voice and length, and reports it under code 2.
	 */
	Runnable r_addMsgs = new Runnable() {
		@Override
		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("acid", jihui.getId());
				obj.put("type", "activity");
				obj.put("rtype", "0");
				obj.put("ctype", ctype);
				obj.put("text", content);
				obj.put("photo", pID);
				obj.put("voice", voice);
				obj.put("vext", "amr");
				obj.put("length", length);

				String result = HttpUtil.execute("https://data.demoapp.example/xl/add_hd_act", obj.toString(), null, 0, 0);
				h.sendMessage(h.obtainMessage(2, result));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The intent must carry a JiHuiEntity under "jihui"; if it is absent, the getId call fails.
	 * dao is created before init, because init reads from it when there is no network.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liaotian);
		Intent i = getIntent();
		Bundle b = i.getExtras();
		jihui = (JiHuiEntity) b.get("jihui");
		jihuiIDString = jihui.getId();
		Log.e(TAG, jihui.getId() + "---alice");

		dao = new MessageSqliteManagerUtil(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		init();
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		// Reset here because the static flag keeps its value from a previous instance of this
		// screen.
		isloadMore = false;
		baomingButton = (Button) findViewById(R.id.liaotian_title_baoming_btn);
		baomingButton.setOnClickListener(this);
		editLayout = (RelativeLayout) findViewById(R.id.liaotian_frag_edit_layout);
		titleTv = (TextView) findViewById(R.id.liaotian_frag_title_tv);
		titleTv.setText("机会");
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

		xListView = (XListView) findViewById(R.id.liaotian_frag_xlistview);
		xListView.setOnScrollListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		// The adapter is given messages_deal, and every later change to that list is followed by a
		// notify call on this adapter.
		adapter = new FinalLiaotianAdapter(this, messages_deal, "");
		xListView.setAdapter(adapter);
		// Online, the first page is fetched with index "0". Offline, cached rows are read from the
		// database and each is inserted at the top, so they appear in reverse of query order.
		// refreshIndexString ends at the index of the last cached row.
		if (FileUtil.isNetworkConnected(this)) {
			new GetMessageThread("0").start();
		} else {
			List<MessageEntity> messageEntities = dao.findAllWithAcidWithIndex(jihuiIDString, "0");
			
			if (messageEntities != null && messageEntities.size() > 0) {

				for (int i = 0; i < messageEntities.size(); i++) {
					messages_deal.add(0, messageEntities.get(i));
					refreshIndexString = messageEntities.get(i).getIndex();
				}
				adapter.notifyDataSetChanged();
				for (int i = 0; i < messageEntities.size(); i++) {
					refreshIndexString = messageEntities.get(i).getIndex();
				}
			}
		}
		// Touching the list hides the keyboard and both panels. Returning false lets the list
		// still scroll and handle the touch.
		xListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				biaoqinglayout.setVisibility(View.GONE);
				linear_biaoqing.setVisibility(View.GONE);
				return false;
			}
		});
		view_layout = findViewById(R.id.liaotian_all);
		view_layout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				return false;
			}
		});
		// These panels are looked up after the touch listeners that use them, which works because
		// those listeners only run after init returns.
		linear_biaoqing = (LinearLayout) findViewById(R.id.liaotian_chat_layout);
		biaoqinglayout = (LinearLayout) findViewById(R.id.biaoqing_btn_layout);
		fragmentManager = getSupportFragmentManager();
		btn1 = (LinearLayout) findViewById(R.id.bq_one);
		btn2 = (LinearLayout) findViewById(R.id.bq_two);
		btn3 = (LinearLayout) findViewById(R.id.bq_three);
		btn4 = (LinearLayout) findViewById(R.id.bq_four);
		// The four tabs share one pattern. The chosen tab is disabled and the others enabled,
		// every existing panel fragment is hidden, and the chosen fragment is added to
		// liaotian_chat_layout on first use and shown after that.
		btn1.setOnClickListener(new OnClickListener() {

			@SuppressLint("ValidFragment")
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
		btn2.setOnClickListener(new OnClickListener() {

			@SuppressLint("ValidFragment")
			@Override
			public void onClick(View v) {
				btn1.setEnabled(true);
				btn3.setEnabled(true);
				btn4.setEnabled(true);
				btn2.setEnabled(false);
				ft = fragmentManager.beginTransaction();
				hideFragments(ft);
				if (biaoqingtwo == null) {
					biaoqingtwo = new JHBiaoQingTwoFragment();
					ft.add(R.id.liaotian_chat_layout, biaoqingtwo);
				} else {
					ft.show(biaoqingtwo);
				}
				ft.commit();
			}
		});
		btn3.setOnClickListener(new OnClickListener() {

			@SuppressLint("ValidFragment")
			@Override
			public void onClick(View v) {
				btn2.setEnabled(true);
				btn1.setEnabled(true);
				btn4.setEnabled(true);
				btn3.setEnabled(false);
				ft = fragmentManager.beginTransaction();
				hideFragments(ft);
				if (biaoqingthree == null) {
					biaoqingthree = new JHBiaoQingThreeFragment();
					ft.add(R.id.liaotian_chat_layout, biaoqingthree);
				} else {
					ft.show(biaoqingthree);
				}
				ft.commit();
			}
		});
		btn4.setOnClickListener(new OnClickListener() {

			@SuppressLint("ValidFragment")
			@Override
			public void onClick(View v) {
				btn2.setEnabled(true);
				btn1.setEnabled(true);
				btn3.setEnabled(true);
				btn4.setEnabled(false);
				ft = fragmentManager.beginTransaction();
				hideFragments(ft);
				if (biaoqingfour == null) {
					biaoqingfour = new JHBiaoQingFourFragment();
					ft.add(R.id.liaotian_chat_layout, biaoqingfour);
				} else {
					ft.show(biaoqingfour);
				}
				ft.commit();
			}
		});

		// The layout must declare the picture chooser fragment as fragment_a; its view supplies
		// choosepiclayout.
		choosepicfragment = getSupportFragmentManager().findFragmentById(R.id.fragment_a);
		choosepiclayout = choosepicfragment.getView().findViewById(R.id.choose_pic_layout);
	}

	/**
	 * Hides only the fragments created so far, including the picture chooser, so exactly one panel
	 * is visible after the caller shows or adds its own.
	 */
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
	public void getChat(SpannableString editData) {
		Editable eb = contentEdit.getEditableText();
		int startPosition = contentEdit.getSelectionStart();
		eb.insert(startPosition, editData);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回
			case R.id.liaotian_frag_title_iv:
				finish();
				break;
			case R.id.liaotian_title_baoming_btn:
				baoMing();

				break;
			// 语音与文字编辑切换
			case R.id.liaotian_frag_sendtxt_yuyin_btn:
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

			// Toggles the emoji panel and swaps it with the keyboard. Both branches then click the
			// first tab, so that tab is selected whenever the button is pressed.
			case R.id.liaotian_frag_chat_iv:
				int i = biaoqinglayout.getVisibility();
				if (i == View.GONE) {
					biaoqinglayout.setVisibility(View.VISIBLE);
					chatIv.setBackgroundResource(R.drawable.liaotian_addtxt);
					linear_biaoqing.setVisibility(View.VISIBLE);
					imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
					Log.e("bob", "1");
				} else {
					chatIv.setBackgroundResource(R.drawable.pagefacekey);
					biaoqinglayout.setVisibility(View.GONE);
					linear_biaoqing.setVisibility(View.GONE);
					imm.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
					Log.e("bob", "1");
				}
				btn1.performClick();
				break;
			// Builds a text message from the signed-in user's profile and sends it on a worker
			// thread. Clearing the edit box afterwards makes the watcher bring back the plus
			// button.
			case R.id.liaotian_frag_sendtxt_btn:
				sendContent = contentEdit.getEditableText().toString();
				sendMessage = new MessageEntity();
				sendMessage.setSuid(MyMsg.getInstance().getId());
				sendMessage.setSuname(MyMsg.getInstance().getName());
				sendMessage.setSuheader(MyMsg.getInstance().getHeader());
				sendMessage.setAcid(jihui.getId());
				sendMessage.setContent(sendContent);
				sendMessage.setcType("text");
				sendMessage.setPhoto("");
				sendMessage.setVoice("");
				sendMessage.setLength("0");
				sendMessage.setTime(getStringTime());
				SendMessageThread sendThread = new SendMessageThread(sendMessage);
				sendThread.start();
				contentEdit.setText("");
				break;
			// Opens the picture panel. The camera and gallery buttons inside fragment_a get new
			// listeners every time the panel is opened.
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
				camere = (ImageView) getSupportFragmentManager().findFragmentById(R.id.fragment_a).getView().findViewById(R.id.choosepic_camere);
				tuku = (ImageView) getSupportFragmentManager().findFragmentById(R.id.fragment_a).getView().findViewById(R.id.choosepic_tuku);
				camere.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The camera needs mounted external storage. Its result returns with
						// request code 6666, and the thumbnail is read from the "data" extra.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(camera, 6666);
						} else {
							Toast.makeText(LiaoTianAct.this, "没有SD卡", Toast.LENGTH_SHORT).show();
						}
						linear_biaoqing.setVisibility(View.GONE);
						biaoqinglayout.setVisibility(View.GONE);
						choosepiclayout.setVisibility(View.GONE);

					}
				});
				tuku.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The gallery result returns with request code 7777 and carries a content
						// Uri.
						Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(picture, 7777);
						choosepiclayout.setVisibility(View.GONE);
					}
				});
				break;

		}
	}

	@Override
	public void onRefresh() {
		Log.e(TAG, refreshIndexString + "--refreshindex");
		isloadMore = false;
		scrollToPosition = firstItem;
		if (FileUtil.isNetworkConnected(this)) {
			new GetMessageThread(refreshIndexString).start();
		} else {
			List<MessageEntity> messageEntities = dao.findAllWithAcidWithIndex(jihuiIDString, refreshIndexString);
			if (messageEntities != null && messageEntities.size() > 0) {
				for (int i = 0; i < messageEntities.size(); i++) {
					messages_deal.add(0, messageEntities.get(i));
					refreshIndexString = messageEntities.get(i).getIndex();
					Log.e(TAG, "get the local data and the refresh index:" + refreshIndexString);
				}
				adapter.notifyDataSetChanged();
				xListView.stopRefresh();
			} else {
				xListView.stopRefresh();
			}

		}
	}

	@Override
	public void onLoadMore() {
		isloadMore = true;
		new GetMessageThread("0").start();
	}

	/**
	 * Fetches one page of up to countString messages for the current entity and posts the result,
	 * which may be null, to h under code 1.
	 */
	class GetMessageThread extends Thread {
		private String index;

		public GetMessageThread(String index) {
			this.index = index;
		}

		public void run() {
			super.run();
			try {
				JSONObject obj = new JSONObject();
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("acid", jihui.getId());
				obj.put("type", "activity");
				obj.put("index", index);
				obj.put("order", orderString);
				obj.put("count", countString);
				String result = HttpUtil.execute("https://data.demoapp.example/xl/get_hd_act_list", obj.toString(), null, 0, 0);
				h.sendMessage(h.obtainMessage(1, result));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The fields are copied from the MessageEntity at construction, so later reassignment of
	 * sendMessage does not change a request already started.
	 */
	class SendMessageThread extends Thread {
		private String ctype;
		private String photoID;
		private String voiceID;
		private String voiceLength;
		private String ActID;
		private String text;

		public SendMessageThread(MessageEntity sendmsg) {
			ctype = sendmsg.getcType();
			photoID = sendmsg.getPhoto();
			voiceID = sendmsg.getVoice();
			voiceLength = sendmsg.getLength();
			ActID = sendmsg.getAcid();
			text = sendmsg.getContent();
		}

		public void run() {
			try {
				JSONObject obj = new JSONObject();
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("acid", ActID);
				obj.put("type", "activity");
				obj.put("rtype", "0");
				obj.put("ctype", ctype);
				obj.put("text", text);
				obj.put("photo", photoID);
				obj.put("voice", voiceID);
				obj.put("vext", "amr");
				obj.put("length", voiceLength);

				String result = HttpUtil.execute("https://data.demoapp.example/xl/add_hd_act", obj.toString(), null, 0, 0);
				h.sendMessage(h.obtainMessage(2, result));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard so it does not stay open when the screen goes to the background.
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs only after a voice upload has set voiceFileId. It sends fid as the voice id and the
	 * tick count as the length, opens the progress dialog that code 2 closes, then resets both for
	 * the next recording.
	 */
	public void sendYuyin(String fid) {
		if (voiceFileId != null) {
			sendMessage = new MessageEntity();
			sendMessage.setSuid(MyMsg.getInstance().getId());
			sendMessage.setSuname(MyMsg.getInstance().getName());
			sendMessage.setSuheader(MyMsg.getInstance().getHeader());
			sendMessage.setAcid(jihui.getId());
			sendMessage.setContent("");
			sendMessage.setcType("sound");
			sendMessage.setPhoto("");
			sendMessage.setVoice(fid);
			sendMessage.setLength(recoderTime + "");
			sendMessage.setTime(getStringTime());
			SendMessageThread sendThread = new SendMessageThread(sendMessage);
			sendThread.start();
			showSendPD();
			voiceFileId = null;
			recoderTime = 0;
		}
	}

	public void showSendPD() {
		// Each call replaces pd, so canclePD only closes the most recent dialog.
		pd = ProgressDialog.show(this, "提示", "正在发送...");
	}

	public void canclePD() {
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Keeps firstItem current; the handler uses it to restore the position after an append.
		firstItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@SuppressLint("SimpleDateFormat")
	private String getStringTime() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(date);
		return time;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		getEditY();
	}

	private void getEditY() {
		contentEdit.getLocationInWindow(location); // 获取
		locationEditY = location[1];
		Log.d("LiaoTianAct", "----" + location[1]);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 6666:
					// The camera path uses the small thumbnail from the "data" extra and is not
					// passed through zoomImg.
					Bundle bundle = data.getExtras();
					Bitmap bitmap = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为图片格式
					bitmap = compressImage(bitmap);
					Log.e("LiaoTianAct", bitmap + "");
					File f = null;
					boolean canWrite = true;
					try {
						f = write(Bitmap2Bytes(bitmap));
					} catch (IOException e1) {
						Toast.makeText(LiaoTianAct.this, "写入文件失败！", Toast.LENGTH_SHORT).show();
						canWrite = false;
					}
					if (canWrite) {
						String headerPath = f.toString();
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						long size = 0;
						try {
							size = getFileSizes(f);
						} catch (Exception e) {
							Log.e("LiaoTianAct", "获取文件大小失败");
						}
						upLoadPhoto(headerPath, width, height, size);
					}
					break;
				case 7777:
					if (resultCode == RESULT_OK) {
						Uri selectedImage = data.getData();
						String[] filePathColumns = { MediaStore.Images.Media.DATA };
						// The gallery Uri is resolved to a file path through the DATA column; the
						// first row is read.
						Cursor c = this.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
						c.moveToFirst();
						int columnIndex = c.getColumnIndex(filePathColumns[0]);
						String picturePath = c.getString(columnIndex);
						c.close();
						Bitmap bit_pick = BitmapFactory.decodeFile(picturePath);
						// Gallery images are scaled to 640 on the longer side before compression.
						bit_pick = zoomImg(bit_pick);
						bit_pick = compressImage(bit_pick);
						File f_pick = null;
						boolean canWrite_pick = true;
						try {
							f_pick = write(Bitmap2Bytes(bit_pick));
						} catch (IOException e) {
							Toast.makeText(LiaoTianAct.this, "写入文件失败！", Toast.LENGTH_SHORT).show();
							canWrite_pick = false;
						}
						if (canWrite_pick) {
							String headerPath = f_pick.toString();
							int width = bit_pick.getWidth();
							int height = bit_pick.getHeight();
							long size = 0;
							try {
								size = getFileSizes(f_pick);
							} catch (Exception e) {
								Log.e("LiaoTianAct", "获取文件大小失败");
							}
							upLoadPhoto(headerPath, width, height, size);
						}
					} else {
						Toast.makeText(this, "获取不到图片", Toast.LENGTH_SHORT).show();
					}
			}
		}
	}
	/**
	 * File.length returns 0 for a missing file, which complete relies on to detect that no
	 * recording was written.
	 */
	private long getFileSizes(File f) {
		return f.length();
	}

	/**
	 * 缩放图片
	 *
	 * @param bm
	 */
	public static Bitmap zoomImg(Bitmap bm) {
		// 获得图片的宽高
		int width = bm.getWidth();
		// The longer side becomes 640 and the other keeps the aspect ratio, truncated. For
		// 1280x960, the width is the longer side, so the height is 960*640/1280 = 480 and the
		// scale is 0.5. A 320x480 image is enlarged to 426x640.
		int height = bm.getHeight();
		// 计算缩放比例
		int setWidth = 0;
		int setHeight = 0;
		if (width <= height) {
			setHeight = 640;
			setWidth = (int) ((float) width * (float) setHeight / height);
		} else {
			setWidth = 640;
			setHeight = (int) ((float) height * 640.0 / width);
		}
		float scaleWidth = ((float) setWidth) / width;
		float scaleHeight = ((float) setHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}

	/**
	 * 把bitmap转换成byte[]
	 *
	 * @param bm
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		// Encodes as JPEG at quality 80 for the file that is uploaded.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.toByteArray();
	}

	/**
	 * 把byte[]转换成文件
	 *
	 * @param by
	 * @throws IOException
	 */
	public static File write(byte[] by) throws IOException {
		// 在sd卡位置新建空文件
		File f = new File(Environment.getExternalStorageDirectory(), "test.jpg");
		// 判断该文件是否存在，如果存在，则删除重新创建
		if (f.exists()) {
			// Always the same test.jpg in external storage. Any earlier file is replaced, so each
			// photo overwrites the previous one before upload.
			f.delete();
			f.createNewFile();
		} else {
			f.createNewFile();
		}
		FileOutputStream out = new FileOutputStream(f);
		out.write(by);
		out.flush();
		out.close();
		return f;
	}

	/**
	 * Compresses the image and decodes it back to a Bitmap, which Bitmap2Bytes later encodes again
	 * at quality 80.
	 */
	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// The first pass inside the loop repeats quality 100, then each pass drops 10. Example:
		// 250 KB at 100 leads to passes at 100 and then 90, and the loop stops once a pass gives
		// at most 100 KB. Integer division lets up to 101*1024-1 bytes count as 100.
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset(); // 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中

		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * Uploads the written photo with its pixel size and byte size. The reply is posted to h under
	 * code 4.
	 */
	private void upLoadPhoto(final String filePath, final int width, final int height, final long size) {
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
					String result = HttpUtil.execute("https://data.demoapp.example/xl/file_upload", obj.toString(), filePath, 0, 0);
					Log.e("LiaoTianAct", result + "----");
					h.sendMessage(h.obtainMessage(4, result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * The name has minute resolution and uses the 12-hour hh, so recordings started in the same
	 * minute get the same name.
	 */
	private String getFileName() {
		SimpleDateFormat f = new SimpleDateFormat("yy_MM_dd_hh_mm");
		Date date = new Date();
		String name_ = f.format(date);
		String name = "recoder_" + name_ + ".amr";
		return name;
	}
  

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recoderTime = 0;
				timer = new Timer();
				task = new TimerTask() {

					@Override
					public void run() {
						h.sendEmptyMessage(10);
					}
				};
				// Posts code 10 every 1000 ms after a 100 ms delay. The handler turns each post
				// into one unit of recoderTime.
				timer.schedule(task, 100, 1000);
				recoderFileName = getFileName();
				// 开始录制
				oldTime = System.currentTimeMillis();
				// A new recorder is made for every press. Touch-down y is saved so that later
				// moves can measure an upward drag.
				recoderUtil = new RecoderUtil();
				recoderUtil.start(recoderFileName);
				downY = event.getRawY();

				// The recording popup is centred over the root layout; LuYinPop receives 720 in
				// its constructor.
				luYinPop = new LuYinPop(LiaoTianAct.this, 720);
				luYinPop.showAtLocation((View) findViewById(R.id.liaotian_all), Gravity.CENTER, 0, 0);
				break;
			case MotionEvent.ACTION_UP:
				// The timer is cancelled first so no more ticks change recoderTime after release.
				if (task != null) {
					task.cancel();
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				nowTime = System.currentTimeMillis();
				currentY = event.getRawY();
				// Positive when the finger has moved up. Down at 800 and up at 650 gives 150,
				// which passes the 100 limit and discards the recording.
				distance = -(currentY - downY);
				/**
				 * 结束录制
				 */
				recoderUtil.stop();

				// Presses under 1000 ms are discarded before the slide check. A 0.8 s press is
				// deleted even when no slide happened.
				if (nowTime - oldTime < 1000) {
					Toast.makeText(LiaoTianAct.this, "时间太短，请重新录制", Toast.LENGTH_SHORT).show();
					deletFile();
				} else {
					if (distance > 100) {
						deletFile();
						Toast.makeText(LiaoTianAct.this, "取消本次录音，请重新录制", Toast.LENGTH_SHORT).show();
					} else {
						complete();
					}
				}
				// The popup is dismissed on every release path.
				luYinPop.dismiss();
				break;
			case MotionEvent.ACTION_MOVE:
				currentY = event.getRawY();
				distance = -(currentY - downY);
				// Each move refreshes the level meter and switches the popup between its cancel
				// and recording states at the same 100-pixel limit used on release.
				luYinPop.updateState((int) recoderUtil.getAmplitudeEMA());
				if (distance > 100) {
					luYinPop.setQuxiao();
				} else {
					luYinPop.setLuyin();
				}
				break;
		}
		return true;
	}

	/**
	 * Removes the current recording file if one was written.
	 */
	private void deletFile() {
		File file = new File(Constants.RECODER_DIR_HEAD + recoderFileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * A non-empty file is uploaded with its size and tick count, and the reply is handled under
	 * code 100. An empty or missing file is treated as missing record permission; the dialog
	 * offers system settings, and choosing cancel closes the screen.
	 */
	public void complete() {

		final File f = new File(Constants.RECODER_DIR_HEAD + recoderFileName);
		final long fsize = getFileSizes(f);
		if (fsize != 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject obj = new JSONObject();
						obj.put("k", MyMsg.getInstance().getKey());
						obj.put("u", MyMsg.getInstance().getId());
						obj.put("fsize", fsize);
						obj.put("ftype", "sound");
						obj.put("candel", "0");
						obj.put("upend", "1");
						obj.put("ext", "amr");
						obj.put("length", recoderTime + "");
						String result = HttpUtil.execute("https://data.demoapp.example/xl/file_upload", obj.toString(), Constants.RECODER_DIR_HEAD + recoderFileName, 0, 0);
						h.sendMessage(h.obtainMessage(100, result));
					} catch (Exception e) {
					}
				}
			}).start();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("提示").setMessage("对不起，您没有录音权限，请到系统设置中选择程序控制，找到demoapp并且设置录音权限").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS)); // 进入到系统设置
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					LiaoTianAct.this.finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Sends the sign-up request for this entity's id on a worker thread; the reply is handled
	 * under code 5.
	 */
	protected void baoMing() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject object = new JSONObject();
					object.put("k", MyMsg.getInstance().getKey());
					object.put("u", MyMsg.getInstance().getId());
					object.put("aid", jihui.getId());
					String result = HttpUtil.execute("https://data.demoapp.example/xl/join_activity", object.toString(), null, 0, 0);
					h.sendMessage(h.obtainMessage(5, result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Reads the cached rows for the given id from index "0" into message_loacal and logs how many
	 * there are.
	 */
	private void readSqlite(String jihuiid) {
		message_loacal = dao.findAllWithAcidWithIndex(jihuiid, "0");
		if (message_loacal != null) {
			Log.d("LiaoTianAct", message_loacal.size() + "read messages size");
		}
	}

	@Override
	public void showMessagefour(int index) {
		if ((1 == index)) {
			isloadMore = true;
			new GetMessageThread("0").start();
		}
	}

	@Override
	public void showMessagethree(int index) {
		if ((1 == index)) {
			isloadMore = true;
			new GetMessageThread("0").start();
		}
	}

	@Override
	public void showMessage(int index) {
		if ((1 == index)) {
			isloadMore = true;
			new GetMessageThread("0").start();
		}
	}

}
