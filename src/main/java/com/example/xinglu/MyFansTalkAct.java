/*
 * Runs a fans-group chat screen. Background threads fetch, send and upload through HTTP and post
 * the raw response text to one main-thread Handler, which parses it by message code. Fetched
 * messages are merged into messages_deal, which backs the adapter, deduplicated by index, and
 * stored in the local DAO, which is also the fallback when offline. Photos and voice clips are
 * uploaded as files first (codes 4 and 100); the returned file id is then sent as a chat message
 * (code 2), and a successful send triggers a fresh fetch in load-more mode. Push broadcasts and
 * emoji pages also trigger that fetch, and isloadMore decides whether results are prepended or
 * appended.
 */
package com.example.xinglu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.example.fragment.BiaoQingFensOneFragment;
import com.example.fragment.BiaoQingFourFragment;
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
import com.alnemex.newstarway.entity.User;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝群聊天页面
 * 
 */
public class MyFansTalkAct extends FragmentActivity implements View.OnClickListener, MyChatView.OnGetChatListener, AbsListView.OnScrollListener, View.OnTouchListener, XListView.IXListViewListener,
		BiaoQingTwoFragment.MyListener, BiaoQingThreeFragment.MyListenerthree, BiaoQingFourFragment.MyListenerfour {

	/**
	 * Action registered in initBroad; every broadcast with this action starts a fetch of the
	 * newest page, appended to the end of the list.
	 */
	private final static String NOTIFY_VIEW_ACTIVON = "com.arrownock.push.PushService.MSG_ARRIVAL";

	public static final String TAG_STRING = "MyTalkAct";

	private static String content = "";

	/**
	 * 返回按钮
	 */
	private FrameLayout backIV;

	/**
	 * 标题
	 */
	private TextView titleTv;
	/**
	 * 粉丝群
	 */
	private Button fensiqunButton;

	/**
	 * 编辑区域的布局
	 */
	private RelativeLayout editLayout;

	/**
	 * 编辑界面的布局
	 */
	private View view_layout;


	/**
	 * 底部表情等显示区域的布局
	 */
	private LinearLayout linear_biaoqing;
	/**
	 * Row of emoji tab buttons; it is always shown or hidden together with linear_biaoqing, the
	 * panel that hosts the emoji and picture fragments.
	 */
	private LinearLayout biaoqinglayout;

	/**
	 * 添加照片照相的按钮
	 */
	private ImageView addPhoto;
	/**
	 * 拍照按钮
	 */
	private ImageView camere;
	/**
	 * 图库按钮
	 */
	private ImageView tuku;

	/**
	 * 显示表情区域的按钮
	 */
	private ImageView chatIv;

	/**
	 * 输入文本的编辑
	 */
	private EditText contentEdit;

	/**
	 * 发送文本消息按钮
	 */
	private Button sendBtn;

	/**
	 * 发送语音消息按钮
	 */
	private Button yuyinBtn;

	/**
	 * 显示聊天快捷回复的自定义view
	 */
	private MyChatView chatView;



	/**
	 * Fragment管理器
	 */
	private FragmentManager fragmentManager;

	/**
	 * Reassigned on every tab or add-photo click; each transaction is committed once, at the end
	 * of that click.
	 */
	private FragmentTransaction ft;
	/**
	 * The four emoji page fragments are created on the first click of their tab, then only shown
	 * or hidden, so each page keeps its state.
	 */
	private BiaoQingFensOneFragment biaoqingone;
	private BiaoQingTwoFragment biaoqingtwo;
	private BiaoQingThreeFragment biaoqingthree;
	private BiaoQingFourFragment biaoqingfour;
	/**
	 * Looked up from the layout in init, so it is already set by the time the add-photo click
	 * runs; hideFragments also hides it.
	 */
	private Fragment choosepicfragment;
	private View choosepiclayout;
	/**
	 * Tab buttons: the selected tab is the single disabled one, and clicking a tab re-enables the
	 * other three.
	 */
	private Button btn1, btn2, btn3, btn4;

	/**
	 * 录音功能类
	 */
	private RecoderUtil recoderUtil;
	/**
	 * 弹出对话框功能类
	 */
	private LuYinPop luYinPop;
	/**
	 * 切换语音和文字输入的按钮
	 */
	private Button sendYuyinBtn;

	/**
	 * 用户数据
	 */
	private User user;

	/**
	 * 一次性下载聊天记录的数量
	 */
	private String count = "15";

	/**
	 * 全局的键盘管理器
	 */
	InputMethodManager imm = null;



	/**
	 * 好友或者群组发送的消息保存在dao的目录
	 */
	private MessageEntityDao dao;

	/**
	 * 获取到的解析的信息
	 */
	private MessageEntity message = null;


	/**
	 * 用户发送的信息
	 */
	private MessageEntity sendMessage = null;
	/**
	 * 定义一个全局变量保存发送的信息
	 */
	private String sendContent = "";
	/**
	 * 获取到Index的列表
	 */
	private List<String> indexStrings;

	/**
	 * 获取到的消息集合
	 */
	private List<MessageEntity> messages_get;

	/**
	 * 消息列表
	 */
	private XListView xListView;

	/**
	 * adapter
	 */
	private FinalLiaotianAdapter adapter;

	/**
	 * 滑动到的第一个item位置
	 */
	private int firstItem;

	/**
	 * 刷新后列表要滑动到的位置
	 */
	private int scrollToPosition;

	/**
	 * 处理后的消息集合
	 */
	private List<MessageEntity> messages_deal = new ArrayList<MessageEntity>();
	/**
	 * uidString holds the group id from the "uid" extra; it is sent as "aid" in every request and
	 * used as the acid key for DAO lookups.
	 */
	private String uidString, idString;

	private String pID = "";

	/**
	 * 录音的名字 全局变量 用布保存
	 */
	public static String recoderFileName = "";

	/**
	 * 录音的回调唯一identifier
	 */
	private String voice = "";
	private String length = "0";
	/**
	 * 聊天集会全局的id
	 */
	private String jihuiIDString = "";
	/**
	 * 用来刷新的时候获取集合中的第一个消息的角标
	 */
	private String refreshIndexString = "0";
	/**
	 * 下载聊天记录中的参数
	 */
	/**
	 * 获取历史纪录
	 */
	private String orderString = "1";
	/**
	 * 获取历史记录的数目
	 */
	private String countString = "15";


	/**
	 * 获取历史记录的标志
	 */
	public static boolean isloadMore = true;
	/**
	 * 倒计时线程
	 */
	Timer timer = null;
	/**
	 * Posts message 10 to the handler once a second while the record button is held, which counts
	 * recoderTime up.
	 */
	TimerTask task = null;

	/**
	 * 录音上传中返回的id
	 */
	public String voiceFileId = null;
	/**
	 * 发送语音的时长 对应的是recodertime
	 */
	public int recoderTime = 0;

	/**
	 * 编辑区域距离上方标题的距离
	 */
	private int locationEditY = 0;
	/**
	 * 粉丝群聊天页面的进度条
	 */
	public ProgressDialog pd;

	/**
	 * distance is downY minus the current raw Y, so it is positive when the finger moves up; above
	 * 100 pixels the recording is cancelled.
	 */
	private float downY = 0, currentY = 0, distance = 0;
	/**
	 * Press and release times in milliseconds; a hold shorter than 1000 ms discards the recording.
	 */
	private long oldTime = 0, nowTime = 0;

	private List<MessageEntity> message_loacal = new ArrayList<MessageEntity>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fensiqun);

		// The extra is read without a type check and cast to String; a missing "uid" key yields
		// null.
		uidString = (String) getIntent().getExtras().get("uid");
		Log.e("yan", uidString+"||||||||");
		if (uidString == null) {
			finish();
		}

		/**
		 * 初始化信息保存的dao文件
		 */
		dao = new MessageSqliteManagerUtil(this);

		// 软键盘的管理器
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// init registers the receiver and may start the first fetch or DAO read, so dao and imm
		// must be assigned before it runs.
		init();
	}

	/**
	 * Handles the camera (6666) and gallery (7777) requests started from the picture chooser. Both
	 * paths compress the image, write it to the same external file, measure it and upload it, and
	 * the upload result returns through handler code 4.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 6666:

				// With no output URI, the camera intent returns only a small Bitmap in the "data"
				// extra, and that Bitmap is what gets uploaded.
				Bundle bundle = data.getExtras();
				Bitmap bitmap = (Bitmap) bundle.get("data");
				bitmap = compressImage(bitmap);
				Log.e(TAG_STRING, bitmap + "");
				File f = null;
				boolean canWrite = true;
				try {
					// write always uses one fixed file in external storage, so each new photo
					// overwrites the previous one.
					f = write(Bitmap2Bytes(bitmap));
				} catch (IOException e1) {
					Toast.makeText(this, "写入文件失败！", Toast.LENGTH_SHORT).show();
					canWrite = false;
				}

				if (canWrite) {
					String headerPath = f.toString();

					// Width and height come from the compressed bitmap. The file itself is
					// re-encoded by Bitmap2Bytes at quality 80, so fsize describes that file.
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();

					long size = 0;
					try {
						// If the size cannot be read it stays 0, and the upload still proceeds.
						size = getFileSizes(f);
					} catch (Exception e) {
						Log.e(TAG_STRING, "获取文件大小失败");
					}

					upLoadPhoto(headerPath, width, height, size);
				}
				break;

			case 7777:
				if (resultCode == RESULT_OK) {
					Log.e("yan1", "1");
					Uri selectedImage = data.getData();
					// The gallery returns a content URI; querying the MediaStore DATA column on it
					// gives a file path that BitmapFactory can decode.
					String[] filePathColumns = { MediaStore.Images.Media.DATA };
					Cursor c = this.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					String picturePath = c.getString(columnIndex);
					c.close();
					// The full-resolution decode is scaled so its longer side is 640 before the
					// quality loop in compressImage.
					Bitmap bit_pick = BitmapFactory.decodeFile(picturePath);
					bit_pick = zoomImg(bit_pick);
					bit_pick = compressImage(bit_pick);
					File f_pick = null;
					boolean canWrite_pick = true;
					try {
						f_pick = write(Bitmap2Bytes(bit_pick));
					} catch (IOException e1) {
						Toast.makeText(this, "写入文件失败！", Toast.LENGTH_SHORT).show();
						canWrite_pick = false;
					}
					if (canWrite_pick) {
						Log.e("yan1", "2");
						String headerPath = f_pick.toString();

						int width = bit_pick.getWidth();
						int height = bit_pick.getHeight();

						long size = 0;
						try {
							size = getFileSizes(f_pick);
						} catch (Exception e) {
							Log.e(TAG_STRING, "获取文件大小失败");
						}

						upLoadPhoto(headerPath, width, height, size);
						Log.e("yan1", "3");
					}
				} else {
					Toast.makeText(this, "获取不到图片", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * 初始化View
	 */
	private void init() {
		// The receiver is registered before anything else, so push broadcasts are handled as soon
		// as the screen exists; onDestroy unregisters it.
		initBroad();
		// false makes the first batch of fetched messages insert at the head of the list.
		isloadMore = false;
		// 初始化顶部的View
		fensiqunButton = (Button) findViewById(R.id.fensiqun_title_fensi_btn);
		fensiqunButton.setOnClickListener(this);
		fensiqunButton.setVisibility(View.VISIBLE);
		editLayout = (RelativeLayout) findViewById(R.id.fensiqun_frag_edit_layout);
		// 初始化标题
		titleTv = (TextView) findViewById(R.id.fensiqun_frag_title_tv);
		titleTv.setText("粉丝群");
		titleTv.setVisibility(View.VISIBLE);
		// 初始化后退按钮
		backIV = (FrameLayout) findViewById(R.id.fensiqun_frag_title_iv);
		backIV.setOnClickListener(this);
		// 初始化添加文本、照相的按钮
		addPhoto = (ImageView) findViewById(R.id.fensiqun_frag_addsomething);
		addPhoto.setOnClickListener(this);
		// 初始化底部显示表情等图标的按钮
		chatIv = (ImageView) findViewById(R.id.fensiqun_frag_chat_iv);
		chatIv.setOnClickListener(this);
		// 输入的内容区域
		contentEdit = (EditText) findViewById(R.id.fensiqun_frag_content_edit);
		contentEdit.setOnClickListener(this);
		// The watcher swaps the add-photo button and the send button depending on whether the edit
		// box is empty.
		contentEdit.addTextChangedListener(watcher);
		// 语音按钮
		yuyinBtn = (Button) findViewById(R.id.fensiqun_frag_sendyuyin_btn);
		// onTouch drives the whole recording cycle and returns true for every event.
		yuyinBtn.setOnTouchListener(this);
		yuyinBtn.setOnClickListener(this);
		// 发送按钮
		sendBtn = (Button) findViewById(R.id.fensiqun_frag_sendtxt_btn);
		sendBtn.setOnClickListener(this);

		sendYuyinBtn = (Button) findViewById(R.id.fensiqun_frag_sendtxt_yuyin_btn);
		sendYuyinBtn.setOnClickListener(this);


		// 消息界面
		xListView = (XListView) findViewById(R.id.fensiqun_frag_xlistview);
		xListView.setOnScrollListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		// 初始化消息列表
		adapter = new FinalLiaotianAdapter(this, messages_deal, "");
		xListView.setAdapter(adapter);
		// 请求消息列表的内容
		if (FileUtil.isNetworkConnected(this)) {
			// Starts with index "0", the same value onLoadMore, successful sends and push
			// broadcasts use.
			new GetMessageThread("0").start();

		} else {
			// Offline, cached messages are read from the DAO. Each one is inserted at position 0,
			// which reverses the DAO order: DAO indexes 30, 29, 28 end up listed as 28, 29, 30,
			// and refreshIndexString becomes 28, the index a later pull-to-refresh resumes from.
			List<MessageEntity> messageEntities = dao.findAllWithAcidWithIndex(uidString, "0");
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

		// 消息列表区域的操作 用来隐藏表情等界面 的监听
		xListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				biaoqinglayout.setVisibility(View.GONE);
				linear_biaoqing.setVisibility(View.GONE);
				return false;
			}
		});

		// 全界面的操作，用来隐藏键盘的功能
		view_layout = findViewById(R.id.fensiqun_all);
		// Any touch on the root layout hides the soft keyboard without consuming the event.
		view_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
				return false;
			}
		});


/*****************************表情功能界面的实现*****************************************/
		// 表情区域的Fragment和布局
		linear_biaoqing = (LinearLayout) findViewById(R.id.fensiqun_chat_layout);
		biaoqinglayout = (LinearLayout) findViewById(R.id.fens_biaoqing_btn_layout);



		fragmentManager = getSupportFragmentManager();
		// 表情选择框中的按钮
		btn1 = (Button) findViewById(R.id.fbtn1);
		btn2 = (Button) findViewById(R.id.fbtn2);
		btn3 = (Button) findViewById(R.id.fbtn3);
		btn4 = (Button) findViewById(R.id.fbtn4);

		// Each tab follows the same pattern: disable itself, enable the others, hide every
		// fragment, add its page on first use or show it, then commit.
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
					biaoqingone = new BiaoQingFensOneFragment();
					ft.add(R.id.fensiqun_chat_layout, biaoqingone);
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
					ft.add(R.id.fensiqun_chat_layout, biaoqingtwo);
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
					ft.add(R.id.fensiqun_chat_layout, biaoqingthree);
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
					ft.add(R.id.fensiqun_chat_layout, biaoqingfour);
				} else {
					ft.show(biaoqingfour);
				}
				ft.commit();
			}
		});


		// 拍照和选择图片的Fragment
		choosepicfragment = getSupportFragmentManager().findFragmentById(R.id.fragment_fensiqun);
		// Requires the fragment_fensiqun fragment to be declared in the layout and to have created
		// its view by this point, because its view is dereferenced at once.
		choosepiclayout = choosepicfragment.getView().findViewById(R.id.choose_pic_layout);


	}

	/**
	 * Queues a hide for every fragment created so far, including the picture chooser, so that
	 * after the caller shows one fragment, only that one is visible once the transaction is
	 * committed.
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
	public void onClick(View view) {
		switch (view.getId()) {
		// 后退按钮的点击
		case R.id.fensiqun_frag_title_iv:
			finish();
			break;
		// Opens the member list and passes on the same group id under "uid".
		case R.id.fensiqun_title_fensi_btn:
			Intent intent = new Intent();
			intent.putExtra("uid", uidString);
			intent.setClass(this, FenSiChengYuanAct.class);
			startActivity(intent);
			break;
		// The edit box's visibility decides the mode: GONE means voice mode, so the click switches
		// to text; otherwise it hides the keyboard and shows the hold-to-record button.
		case R.id.fensiqun_frag_sendtxt_yuyin_btn:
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
		// 点击编辑输入框隐藏表情
		case R.id.fensiqun_frag_content_edit:
			biaoqinglayout.setVisibility(View.GONE);
			linear_biaoqing.setVisibility(View.GONE);
			break;
		// 载入表情等按钮的点击
		case R.id.fensiqun_frag_chat_iv:
			// Toggles between the emoji panel and the keyboard. btn1 is clicked afterwards in both
			// branches, so the first emoji page is selected whenever the panel is toggled.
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
			btn1.performClick();
			break;
		// 点击发送文本消息按钮的监听事件
		case R.id.fensiqun_frag_sendtxt_btn:
			// The send button is only visible while the edit box is non-empty, because the watcher
			// hides it otherwise.
			sendContent = contentEdit.getEditableText().toString();
			sendMessage = new MessageEntity();
			// Sender name and header are fixed literals used only locally; SendMessageThread sends
			// just ctype, photo, voice, length, acid and content.
			sendMessage.setSuid(MyMsg.getInstance().getId());
			sendMessage.setSuname("哈哈哈");
			sendMessage.setSuheader("2014_09_29_88fed3e6-4786-11e4-b739-00163e020b37");
			sendMessage.setAcid(uidString);
			sendMessage.setContent(sendContent);
			sendMessage.setcType("text");
			sendMessage.setPhoto("");
			sendMessage.setVoice("");
			sendMessage.setLength("0");
			sendMessage.setTime(getStringTime());
			// The thread posts the response as code 2; on success the handler refetches, and that
			// is how the sent text reaches the list.
			SendMessageThread sendThread = new SendMessageThread(sendMessage);
			sendThread.start();

			// 清空文本数据
			contentEdit.setText("");
			break;
		// 点击添加图片按钮的监听
		case R.id.fensiqun_frag_addsomething:
			// 实现添加图片的功能
			imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
			ft = fragmentManager.beginTransaction();
			hideFragments(ft);
			biaoqinglayout.setVisibility(View.GONE);
			linear_biaoqing.setVisibility(View.VISIBLE);
			choosepiclayout.setVisibility(View.VISIBLE);
			// choosepicfragment was set in init, so this takes the show branch.
			if (choosepicfragment == null) {
				choosepicfragment = new ChoosePicFragment();
				ft.add(R.id.fensiqun_chat_layout, choosepicfragment);
			} else {
				ft.show(choosepicfragment);
			}
			ft.commit();

			// The camera and gallery buttons are looked up again and their listeners replaced on
			// every click, so only one listener is attached at a time.
			camere = (ImageView) getSupportFragmentManager().findFragmentById(R.id.fragment_fensiqun).getView().findViewById(R.id.choosepic_camere);
			tuku = (ImageView) getSupportFragmentManager().findFragmentById(R.id.fragment_fensiqun).getView().findViewById(R.id.choosepic_tuku);

			camere.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The photo is later written to external storage by write, so capture is only
					// offered when that storage is mounted.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Request code 6666 is matched in onActivityResult.
						startActivityForResult(camera, 6666);
					} else {
						Toast.makeText(MyFansTalkAct.this, "没有SD卡", Toast.LENGTH_SHORT).show();
					}
					linear_biaoqing.setVisibility(View.GONE);
					biaoqinglayout.setVisibility(View.GONE);
					choosepiclayout.setVisibility(View.GONE);
				}
			});

			tuku.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// Request code 7777 is matched in onActivityResult; the panel container stays
					// visible and only the chooser layout is hidden.
					startActivityForResult(picture, 7777);
					choosepiclayout.setVisibility(View.GONE);
				}
			});
			break;

		default:
			break;
		}
	}

	/**
	 * 实现xListView的刷新
	 */
	public void onRefresh() {

		// Pull-to-refresh requests from refreshIndexString, the index of the last message handled.
		// New results are prepended, and scrollToPosition keeps the first visible row so the
		// handler can scroll back to it.
		Log.e(TAG_STRING, refreshIndexString + "--refreshindex");
		isloadMore = false;
		scrollToPosition = firstItem;
		if (FileUtil.isNetworkConnected(MyFansTalkAct.this)) {
			new GetMessageThread(refreshIndexString).start();

		} else {
			// The offline path uses the same head insertion as init, then stops the refresh
			// spinner whether or not any rows were found.
			List<MessageEntity> messageEntities = dao.findAllWithAcidWithIndex(uidString, refreshIndexString);
			if (messageEntities != null && messageEntities.size() > 0) {
				for (int i = 0; i < messageEntities.size(); i++) {
					messages_deal.add(0, messageEntities.get(i));
					refreshIndexString = messageEntities.get(i).getIndex();
					Log.e(TAG_STRING, "get the local data and the refresh index:" + refreshIndexString);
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
	 * 启动线程下载
	 * 
	 */
	class GetMessageThread extends Thread {
		/**
		 * index is copied into the request as-is; "0" and refreshIndexString are the only values
		 * passed in.
		 */
		private String index;

		public GetMessageThread(String index) {
			this.index = index;
		}

		/**
		 * Builds the request from the stored key and user id, the group id, type "fans", order "1"
		 * and a page size of countString (15). The raw response, which may be null, is posted as
		 * code 1. A JSONException can only come from building the request, and in that case
		 * nothing is posted.
		 */
		public void run() {
			super.run();
			try {
				JSONObject obj = new JSONObject();
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("aid", uidString);
				obj.put("gtype", "fans");
				obj.put("index", index);
				obj.put("order", "1");
				obj.put("count", countString);
				String result = HttpUtil.execute("https://data.chatservice.example/xl/v2_get_hd_gchat_list3", obj.toString(), null, 0, 0);
				Log.e("yan", "获取信息"+result);
				handler.sendMessage(handler.obtainMessage(1, result));
			} catch (JSONException e) {
				Log.e(TAG_STRING, "error:" + "  jsonexception");
			}
		}

	}

	/**
	 * Created as a field while the Activity is constructed on the main thread, so it handles
	 * messages on the main thread. Every message, including the code 10 timer ticks, stops both
	 * list spinners first.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			xListView.stopLoadMore();
			xListView.stopRefresh();
			switch (msg.what) {
			case 1:
				String c = "";
				String m = "";
				if (msg.obj != null) {
					String data = msg.obj.toString();
					try {
						JSONObject obj_get = new JSONObject(data);
						// Each getReturnValue check guards the matching getString, so an absent
						// key leaves its default value of "" instead of throwing.
						if (HttpUtil.getReturnValue(obj_get.toString(), new String[] { "c" }) != null) {
							c = obj_get.getString("c");
						}
						if (HttpUtil.getReturnValue(obj_get.toString(), new String[] { "m" }) != null) {
							m = obj_get.getString("m");
						}
						// Only code "1" is processed; other codes are ignored silently here, and m
						// is never shown.
						if (c.equals("1")) {
							if (HttpUtil.getReturnValue(obj_get.toString(), new String[] { "d" }) != null) {
								JSONArray array = obj_get.getJSONArray("d");
								messages_get = new ArrayList<MessageEntity>();
								for (int i = 0; i < array.length(); i++) {
									message = new MessageEntity();
									JSONObject obj = array.optJSONObject(i);
									if (HttpUtil.getReturnValue(obj.toString(), new String[] { "id" }) != null) {
										String id = obj.getString("id");
										message.setMsgId(id);
									}
									if (HttpUtil.getReturnValue(obj.toString(), new String[] { "index" }) != null) {
										String index = obj.getString("index");
										message.setIndex(index);
										// Overwritten for each array item, so after the loop it
										// holds the index of the last item that had one; onRefresh
										// resumes from it.
										refreshIndexString = index;
										Log.e(TAG_STRING, i + "------" + index);
									}
									if (HttpUtil.getReturnValue(obj.toString(), new String[] { "voice" }) != null) {
										String voice = obj.getString("voice");
										message.setVoice(voice);
									}
									if (HttpUtil.getReturnValue(obj.toString(), new String[] { "vext" }) != null) {
										String vext = obj.getString("vext");
										message.setVext(vext);
									}
									if (HttpUtil.getReturnValue(obj.toString(), new String[] { "suid" }) != null) {
										String suid = obj.getString("suid");
										message.setSuid(suid);
									}
									if (HttpUtil.getReturnValue(obj.toString(), new String[] { "photo" }) != null) {
										String photo = obj.getString("photo");
										message.setPhoto(photo);
									}
									if (HttpUtil.getReturnValue(obj.toString(), new String[] { "suheader" }) != null) {
										String suheader = obj.getString("suheader");
										message.setSuheader(suheader);
									}
									if (HttpUtil.getReturnValue(obj.toString(), new String[] { "suname" }) != null) {
										String suname = obj.getString("suname");
										message.setSuname(suname);
									}
									if (HttpUtil.getReturnValue(obj.toString(), new String[] { "length" }) != null) {
										String length = obj.getString("length");
										message.setLength(length);
									}
									if (HttpUtil.getReturnValue(obj.toString(), new String[] { "rtype" }) != null) {
										String rtype = obj.getString("rtype");
										message.setRtype(rtype);
									}
									if (HttpUtil.getReturnValue(obj.toString(), new String[] { "ctype" }) != null) {
										String ctype = obj.getString("ctype");
										message.setcType(ctype);
									}
									if (HttpUtil.getReturnValue(obj.toString(), new String[] { "ext" }) != null) {
										message.setExt(obj.getString("ext"));
									}
									if (HttpUtil.getReturnValue(obj.toString(), new String[] { "giftag" }) != null) {
										message.setGiftag(obj.getString("giftag"));
									}
									if (HttpUtil.getReturnValue(obj.toString(), new String[] { "acid" }) != null) {
										String acid = obj.getString("acid");
										message.setAcid(acid);
									}
									if (HttpUtil.getReturnValue(obj.toString(), new String[] { "time" }) != null) {
										String time = obj.getString("time");
										message.setTime(time);
									}
									if (HttpUtil.getReturnValue(obj.toString(), new String[] { "text" }) != null) {
										String text = obj.getString("text");
										message.setContent(text);
									}
									// Rebuilt from the whole list for every incoming message, so a
									// message already merged earlier in the same batch is also
									// detected.
									indexStrings = new ArrayList<String>();
									for (int j = 0; j < messages_deal.size(); j++) {
										indexStrings.add(messages_deal.get(j).getIndex());
										Log.e(TAG_STRING, messages_deal.get(j).getIndex() + "+++++++++++++++" + j);
									}
									// Duplicates are detected by index. For example, with indexes
									// 10 and 11 already listed, an incoming 11 is skipped but
									// still saved to the DAO below. Prepending adds batch items
									// one by one at position 0, so batch order a, b, c appears as
									// c, b, a at the top.
									if (!indexStrings.contains(message.getIndex())) {
										if (isloadMore == true) {
											messages_deal.add(message);
										} else {
											messages_deal.add(0, message);
										}
									}
									adapter.notifyDataSetChanged();
									// Appended batches scroll to the end; prepended ones scroll
									// back to the row saved in onRefresh.
									if (isloadMore == true) {
										xListView.smoothScrollToPosition(messages_deal.size());
									}
									if (isloadMore == false) {
										xListView.smoothScrollToPosition(scrollToPosition);
									}
									/******* 获取到了信息之后保存到数据库中*************************/
									if (dao.findByIdAndAcid(message.getMsgId(), uidString) != null) {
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
					Toast.makeText(MyFansTalkAct.this, "网络连接出错", Toast.LENGTH_SHORT).show();
				}
				break;
			// Result of a text, voice or photo send. On success, a load-more fetch from index "0"
			// appends the new message; on failure, the server's m text is shown.
			case 2:
				String c1 = "";
				String m1 = "";
				if (msg.obj != null) {
					String senddata = msg.obj.toString();
					try {
						JSONObject obj = new JSONObject(senddata);
						if (HttpUtil.getReturnValue(obj.toString(), new String[] { "c" }) != null) {
							c1 = obj.getString("c");
						}
						if (HttpUtil.getReturnValue(obj.toString(), new String[] { "m" }) != null) {
							m1 = obj.getString("m");
						}
						if (HttpUtil.getReturnValue(obj.toString(), new String[] { "id" }) != null) {
							String id = obj.getString("id");
						}
						if (HttpUtil.getReturnValue(obj.toString(), new String[] { "index" }) != null) {
							String index = obj.getString("index");
						}
						if (c1.equals("1")) {
							Log.e("yan1", "5");
							isloadMore = true;
							new GetMessageThread("0").start();
						} else {
							Toast.makeText(MyFansTalkAct.this, m1, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(MyFansTalkAct.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// Photo upload result: fid is the server's file id. On success it is sent as a photo
			// chat message, whose result comes back as code 2.
			case 4:
				if (msg.obj != null) {
					String dataU = msg.obj.toString();
					String cu = "";
					String mu = "";
					String fid = "";
					try {
						JSONObject obj_u = new JSONObject(dataU);
						if (HttpUtil.getReturnValue(obj_u.toString(), new String[] { "c" }) != null) {
							cu = obj_u.getString("c");
						}
						if (HttpUtil.getReturnValue(obj_u.toString(), new String[] { "m" }) != null) {
							mu = obj_u.getString("m");
						}
						if (HttpUtil.getReturnValue(obj_u.toString(), new String[] { "fid" }) != null) {
							fid = obj_u.getString("fid");
						}
						if (cu.equals("1")) {
							sendMessage = sendTuPianShixin(fid, uidString, handler);
							
						} else {
							Toast.makeText(MyFansTalkAct.this, mu + "", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(MyFansTalkAct.this, "发送失败", Toast.LENGTH_SHORT).show();
				}

				break;
			// Timer tick. Because this runs on the main thread, it cannot race with the reset of
			// recoderTime in onTouch or sendYuyin.
			case 10:
				recoderTime++;
				break;

			// Voice upload result. fid becomes voiceFileId and is sent as a sound message on
			// success. Code "1002" suppresses the failure toast, and parse errors are ignored, so
			// no toast is shown for them.
			case 100:
				String c_luyin = "";
				String m_luyin = "";
				if (msg.obj != null) {
					String data_luyin = msg.obj.toString();
					try {
						JSONObject obj = new JSONObject(data_luyin);
						if (HttpUtil.getReturnValue(obj.toString(), new String[] { "c" }) != null) {
							c_luyin = obj.getString("c");
						}
						if (HttpUtil.getReturnValue(obj.toString(), new String[] { "m" }) != null) {
							m_luyin = obj.getString("m");
						}
						if (HttpUtil.getReturnValue(obj.toString(), new String[] { "fid" }) != null) {
							String fid_luyin = obj.getString("fid");
							voiceFileId = fid_luyin;
						}
						if (c_luyin.equals("1")) {
							Toast.makeText(MyFansTalkAct.this, "录制完成", Toast.LENGTH_LONG).show();
							sendYuyin(voiceFileId);

						} else if (!c_luyin.equals("1002")) {
							Toast.makeText(MyFansTalkAct.this, "录音上传失败" + m_luyin, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
					}

				}

				break;
			}
		}
	};

	/**
	 * 按钮的触摸状态
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Press starts a timer (first tick after 100 ms, then every 1000 ms), a recorder and the
		// popup. Release stops them and then discards, cancels or uploads the recording. For
		// example, a 3.5 s hold gives ticks at 0.1, 1.1, 2.1 and 3.1 s, so recoderTime is 4.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			/**
			 * 启动计时器和录音
			 */
			recoderTime = 0;
			timer = new Timer();
			task = new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(10);
				}
			};
			timer.schedule(task, 100, 1000);
			// 启动录音
			recoderFileName = getFileName();

			oldTime = System.currentTimeMillis();

			recoderUtil = new RecoderUtil();
			recoderUtil.start(recoderFileName);
			downY = event.getRawY();
			luYinPop = new LuYinPop(this, 720);
			luYinPop.showAtLocation((View) findViewById(R.id.fensiqun_all), Gravity.CENTER, 0, 0);
			break;
		case MotionEvent.ACTION_UP:
			// 取消计时器
			if (task != null) {
				task.cancel();
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			nowTime = System.currentTimeMillis();// 获取结束时间

			currentY = event.getRawY();
			// For example, pressing at raw Y 1500 and releasing at 1350 gives distance 150, which
			// is over 100, so the recording is cancelled.
			distance = -(currentY - downY);
			recoderUtil.stop();
			// 录制时间太短
			if (nowTime - oldTime < 1000) {
				Toast.makeText(MyFansTalkAct.this, "时间太短，请重新录制", Toast.LENGTH_SHORT).show();
				deletFile();
			}
			// 取消发送
			else if (distance > 100) {
				deletFile();
				Toast.makeText(MyFansTalkAct.this, "取消本次录音，请重新录制", Toast.LENGTH_SHORT).show();
			} else {
				complete();
			}
			luYinPop.dismiss();

			break;
		case MotionEvent.ACTION_MOVE:
			currentY = event.getRawY();
			distance = -(currentY - downY);
			// While the finger moves, the popup shows the current amplitude and switches between
			// its cancel state and its recording state at the same 100-pixel threshold.
			luYinPop.updateState((int) recoderUtil.getAmplitudeEMA());
			if (distance > 100) {
				luYinPop.setQuxiao();
			} else {
				luYinPop.setLuyin();
			}
		}

		// Consuming every event keeps ACTION_UP and ACTION_MOVE coming to this listener for the
		// button.
		return true;
	}

	/**
	 * 发送语音
	 * 
	 * @param fid
	 */
	public void sendYuyin(final String fid) {
		// Builds a sound message from the uploaded file id, with recoderTime in seconds as its
		// length. SendMessageThread copies the fields in its constructor, so resetting voiceFileId
		// and recoderTime right after start does not affect the request.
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
			recoderTime = 0;
		}
	}

	public void complete() {
		// Uses the same directory prefix as deletFile.
		File f = new File(Constants.RECODER_DIR_HEAD + recoderFileName);
		final long fsize = getFileSizes(f);

		// A size of 0, which File.length also returns for a missing file, is treated as missing
		// record permission. The dialog then opens system settings or closes the screen.
		if (fsize != 0) {
			new Thread(new Runnable() {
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
						// recoderTime is read on the upload thread; the timer is already cancelled
						// by then, so the value is final.
						obj.put("length", recoderTime + "");
						String result = HttpUtil.execute("https://data.chatservice.example/xl/file_upload", obj.toString(), Constants.RECODER_DIR_HEAD + recoderFileName, 0, 0);
						// Any exception is swallowed, and then no code 100 message is posted.
						handler.sendMessage(handler.obtainMessage(100, result));

					} catch (Exception e) {

					}

				}
			}).start();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示").setMessage("对不起，您没有录音权限，请到系统设置中选择程序控制，找到xinglu并且设置录音权限").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							startActivity(intent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * 按当前时间生成录音文件名
	 * 
	 * @return
	 */
	private String getFileName() {
		// "hh" is a 12-hour field, so 01:05 and 13:05 on the same day produce the same file name.
		SimpleDateFormat f = new SimpleDateFormat("yy_MM_dd_hh_mm");
		Date date = new Date();
		String name_ = f.format(date);
		String name = "recoder_" + name_ + ".amr";
		return name;
	}

	/**
	 * 取消发送删除录音
	 */
	private void deletFile() {
		File file = new File(Constants.RECODER_DIR_HEAD + recoderFileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 获取录音文件的大小
	 * 
	 * @return
	 */
	private long getFileSizes(File f) {
		// File.length returns 0 for a file that does not exist, so complete treats a missing file
		// the same as an empty one.
		return f.length();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Records the first visible row so onRefresh can scroll back to it after new messages are
		// prepended.
		firstItem = firstVisibleItem;
	}

	public void getChat(SpannableString editData) {
		// Inserts the chosen emoji span at the cursor instead of appending it to the end of the
		// text.
		Editable eb = contentEdit.getEditableText();
		int startPosition = contentEdit.getSelectionStart();
		eb.insert(startPosition, editData);
	}

	private void upLoadPhoto(final String filePath, final int width, final int height, final long size) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Width, height and size are sent as strings, with type photo and extension jpg.
				// The response, possibly null, comes back as code 4.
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

					String result = HttpUtil.execute("https://data.chatservice.example/xl/file_upload", obj.toString(), filePath, 0, 0);
					Log.e("yan1", "----" + result);
					handler.sendMessage(handler.obtainMessage(4, result));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d(TAG_STRING, s + "---" + start + "----" + before + "---" + count);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Log.d(TAG_STRING, s + "+++++" + start + "+++++" + after + "---" + count);

		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d(TAG_STRING, s.toString());
			// An empty edit box shows the add-photo button; any text shows the send button and
			// mirrors the text into sendContent.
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
	 * 按质量压缩图片，直到不超过100kb
	 * 
	 * @param image
	 * @return
	 */
	private Bitmap compressImage(Bitmap image) {
		// The first pass at quality 100 sets the starting size. The loop re-encodes at 100, 90, 80
		// and so on until the output is at most 100 KB by integer division, so 103,000 bytes (100
		// after dividing by 1024) already counts as small enough. The accepted bytes are decoded
		// into a new Bitmap, which the caller encodes again.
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

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A fixed quality of 80, which is applied after the quality loop in compressImage.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.toByteArray();
	}

	public static File write(byte[] bs) throws IOException {
		// Always the same "test.jpg" in the external storage root; any existing file is deleted
		// and recreated before writing.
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

	public static Bitmap zoomImg(Bitmap bm) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 设置想要的大小
		int setHeight = 640;
		int setWidth = 640;
		if(width<=height){
			setHeight = 640;
			setWidth = (int) ((float) width*setHeight/height);
		}else{
			setWidth = 640;
			setHeight = (int) (height * 640.0 / width);
		}
		// 计算缩放比例
		float scaleWidth = ((float) setWidth) / width;
		float scaleHeight = ((float) setHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}

	private static String getStringTime() {
		Date date = new Date(System.currentTimeMillis());
		// 可以方便地修改日期格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(date);
		return time;
	}

	/**
	 * 发送图片消息
	 * 
	 * @param pid
	 *            服务器返回的图片ID
	 */
	public MessageEntity sendTuPianShixin(final String pid, final String aidString, final Handler h) {
		// Unlike text and voice, this uses the stored name and header for the sender. The entity
		// is returned at once, before the send finishes, and the response is posted to h as code
		// 2.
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
					obj.put("k", MyMsg.getInstance().getKey());
					obj.put("u", MyMsg.getInstance().getId());
					obj.put("aid", aidString);
					obj.put("gtype", "fans");
					obj.put("ctype", sendMessage.getcType());
					obj.put("text", "");
					obj.put("photo", sendMessage.getPhoto());
					obj.put("voice", "");
					obj.put("voiceext", "amr");
					obj.put("length", "0");

					String result = HttpUtil.execute("https://data.chatservice.example/xl/v2_add_hd_gchat3", obj.toString(), null, 0, 0);
					h.sendMessage(h.obtainMessage(2, result));
					Log.e("yan1", "4"+result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
		return sendMessage;
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟计时开始
		MobclickAgent.onResume(this);// 统计时长

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the keyboard whenever the screen leaves the foreground.
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		// 友盟计时结束
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onDestroy() {
		// Matches the registration in initBroad, which init always runs during onCreate.
		unregisterReceiver(myBroadCast);
		super.onDestroy();
	}

	/**
	 * 接收broadCast
	 */
	private MyBroadCast myBroadCast;
	IntentFilter filter = new IntentFilter();

	/**
	 * 初始化广播
	 */
	private void initBroad() {
		myBroadCast = new MyBroadCast();
		filter.addAction(NOTIFY_VIEW_ACTIVON);
		registerReceiver(myBroadCast, filter);
	}

	/**
	 * 接收新消息推送的广播
	 * 
	 */
	class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// loadMore为置位 然后获取最新的消息
			Log.e("yan", "6666");
			// Any matching broadcast fetches from index "0" and appends, relying on index
			// deduplication to skip messages already listed.
			isloadMore = true;
			new GetMessageThread("0").start();
		}
	}

	/** 表情页发出表情后（1）重新获取最新的消息 */
	@Override
	public void showMessage(int index) {
		// All three emoji callbacks funnel into showMessagefour, where only index 1 triggers a
		// refetch of the newest messages.
		showMessagefour(index);
	}

	@Override
	public void showMessagethree(int index) {
		showMessagefour(index);
	}

	@Override
	public void showMessagefour(int index) {
		if (1 == index) {
			isloadMore = true;
			new GetMessageThread("0").start();
		}
	}

	/**
	 * Copies every field from the entity in its constructor, so later changes to the shared
	 * sendMessage field cannot alter a request already started.
	 */
	class SendMessageThread extends Thread {

		private String aid;
		private String text;
		private String photoID;
		private String voiceID;
		private String ctype;
		private String voiceLength;

		public SendMessageThread(MessageEntity sendmsg) {
			ctype = sendmsg.getcType();
			photoID = sendmsg.getPhoto();
			voiceID = sendmsg.getVoice();
			voiceLength = sendmsg.getLength();
			aid = sendmsg.getAcid();
			text = sendmsg.getContent();
		}

		/**
		 * Sends every message type with the same fields, with the voice extension always "amr",
		 * and posts the raw response to the handler as code 2.
		 */
		public void run() {
			// 这里就不一一判断消息的类型 直接发送
			try {
				final JSONObject obj = new JSONObject();
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("aid", aid);
				obj.put("gtype", "fans");
				obj.put("ctype", ctype);
				obj.put("text", text);
				obj.put("photo", photoID);
				obj.put("voice", voiceID);
				obj.put("voiceext", "amr");
				obj.put("length", voiceLength);
				String result = HttpUtil.execute("https://data.chatservice.example/xl/v2_add_hd_gchat3", obj.toString(), null, 0, 0);
				Log.e("yan", "reponse" + result);
				handler.sendMessage(handler.obtainMessage(2, result));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
