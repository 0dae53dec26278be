/*
 * Shows a MyChatView2 picker. When it reports an item, the fragment sends the item's text to the
 * chat server as a "photo" message with that text as giftag. onAttach must run first, since it
 * stores the host as MyListener and records whether the host is MyFansTalkAct. onCreateView
 * inflates the picker and registers getChat. getChat hides the host's picker panels, fills
 * sendMessage and posts the request on a worker thread. handler receives the reply as what 2. A
 * fans host is notified directly with showMessage(1). Otherwise GetMessageThread("0") fetches the
 * newest 15 records, and its what 1 reply triggers showMessage(1) when the status is "1".
 */
package com.example.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.example.ui.MyChatView2;
import com.example.xinglu.MyFansTalkAct;
import com.example.xinglu.MyTalkAct;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.MessageEntity;
import com.alnemex.newstarway.utils.HttpUtil;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BiaoQingTwoFragment extends Fragment implements
		MyChatView2.OnGetChatListener {
	private View v;
	private View v1;
	private List<MessageEntity> messages_get;
	private MessageEntity message = null;
	private List<String> indexStrings;
	private MyChatView2 chatView;
	private EditText conEditText;
	private MessageEntity sendMessage ;
	/**
	 * Decides endpoint, layout ids, the "gtype" field and which success path handler takes.
	 */
	private boolean fans;
	private List<MessageEntity> messages_deal = new ArrayList<MessageEntity>();
	/**
	 * The host activity, cast in onAttach.
	 */
	private MyListener myListener;
	/**
	 * All three callbacks have empty bodies.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("LeftFragment--->onAttach");
		// A host that does not implement MyListener makes this cast throw ClassCastException.
		myListener = (MyListener)activity;
		// Evaluated once per attach. The fragment does not re-check it later.
		fans = activity instanceof MyFansTalkAct;
		
		
		
	}


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_biaoqingtwo, null);
		chatView = (MyChatView2) v.findViewById(R.id.two_frag_chatview2);
		// Taken from the activity's layout, so it exists only if the host layout defines that id.
		conEditText = (EditText) getActivity().findViewById(R.id.liaotian_frag_content_edit);
		// Registers this fragment so the picker can deliver selections.
		chatView.setOnGetChatListener(BiaoQingTwoFragment.this);
		return v;
	}
	
	
	// GetChat接口
	@Override
	public void getChat(SpannableString editData) {
		Log.e("chat", "hahhaha ");
		// Collapses the picker and chat panels. The fans and one-to-one screens use different ids.
		getActivity().findViewById(fans ? R.id.fens_biaoqing_btn_layout : R.id.biaoqing_btn_layout).setVisibility(View.GONE);
		getActivity().findViewById(fans ? R.id.fensiqun_chat_layout : R.id.liaotian_chat_layout).setVisibility(View.GONE);
				sendMessage = new MessageEntity();
				sendMessage.setSuid(MyMsg.getInstance().getId());
				sendMessage.setSuname(MyMsg.getInstance().getName());
				sendMessage.setSuheader(MyMsg.getInstance().getHeader());
				// The receiver id is read from the host intent. A missing "uid" extra gives null
				// here.
				sendMessage.setAcid(getActivity().getIntent().getStringExtra("uid"));
				sendMessage.setContent("");
				sendMessage.setcType("photo");
				sendMessage.setPhoto("");
				sendMessage.setVoice("");
				sendMessage.setLength("0");
				// Only this field carries the selection. Content, photo and voice are empty and
				// length is "0".
				sendMessage.setGiftag(editData.toString());
				sendMessage.setTime(MyTalkAct.getStringTime());
				
		// Sending happens on a new thread because Android rejects network calls on the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject obj = new JSONObject();
				try {
					obj.put("u", MyMsg.getInstance().getId());
					obj.put("k", MyMsg.getInstance().getKey());
					obj.put("aid", sendMessage.getAcid());
					// Fan-group sends add "gtype":"fans".
					if (fans) {
						obj.put("gtype", "fans");
					}
					obj.put("ctype", sendMessage.getcType());
					obj.put("text", "");
					obj.put("photo", sendMessage.getPhoto());
					obj.put("voice", "");
					obj.put("ext", "gif");
					obj.put("giftag", sendMessage.getGiftag());
					// A null result is still forwarded, so handler can toast a connection failure.
					String result = HttpUtil.execute(fans ? "https://data.chatservice.example/xl/v2_add_hd_gchat3" : "https://data.chat.example/api/add_hd_chat2",
							obj.toString(), null, 0, 0);
					// what 2 identifies a send reply. result travels as msg.obj.
					handler.sendMessage(handler.obtainMessage(2, result));
					Log.e("chat1", "addgif" + result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	
	
	/** 消息处理器 **/
		Handler handler = new Handler() {
			// A handler-local list that shadows the fragment field of the same name.
			private ArrayList<MessageEntity> messages_get;
			@Override
			public void handleMessage(Message msg) {
				// Ignores replies that arrive after detachment, because Toast and the listener
				// need a live activity.
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case 1:
					String jsonString = "";
					String statusString = "";
					if (msg.obj != null) {
						jsonString = msg.obj.toString();
						try {
							JSONObject obj_get = new JSONObject(jsonString);
							if (HttpUtil
									.getReturnValue(obj_get.toString(), new String[]{"c"}) != null) {
								statusString = obj_get.getString("c");
							}
							if (HttpUtil
									.getReturnValue(obj_get.toString(), new String[]{"m"}) != null) {
								obj_get.getString("m");
							}
							
							// A list reply with status "1" tells the host to display messages.
							if (statusString.equals("1")) {
								myListener.showMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT).show();
					}
				break;  
		
	
				// 发送表情后服务器返回的结果
				case 2:
					jsonString = "";
					 statusString = "";
					String msgString = "";
					// A null result means HttpUtil returned nothing, and is shown as a network
					// failure.
					if (msg.obj != null) {
						jsonString = msg.obj.toString();
						try {
							JSONObject obj = new JSONObject(jsonString);
							/**是否成功**/
							if (HttpUtil.getReturnValue(obj.toString(), new String[]{"c"}) != null) {
								statusString = obj.getString("c");
							}
							/**错误信息**/
							if (HttpUtil.getReturnValue(obj.toString(), new String[]{"m"}) != null) {
								msgString = obj.getString("m");
							}
							/**信息ID**/
							if (HttpUtil.getReturnValue(obj.toString(), new String[]{"id"}) != null) {
								obj.getString("id");
							}
							if (HttpUtil.getReturnValue(obj.toString(), new String[]{"index"}) != null) {
								obj.getString("index");
							}
							// For example, {"c":"1"} on a fans host calls showMessage(1) at once.
							// On a one-to-one host it starts a refresh instead. {"c":"0","m":"x"}
							// shows "x".
							if (statusString.equals("1")) {
								Log.e("chat", "####");
								if (fans) {
									myListener.showMessage(1);
								} else {
									// Set before the refresh starts.
									MyTalkAct.isloadMore = true;
									new GetMessageThread("0").start();
								}
							} else {
								Toast.makeText(getActivity(), msgString, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
					}
		
					break;
	
			
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Host activities implement this to learn that a send or refresh succeeded.
	 */
	public interface MyListener{
	public void showMessage(int index);
	}
	/**
	 * 拉取聊天记录
	 */
	class GetMessageThread extends Thread {
		/**
		 * Sent as "index". The send path always passes "0".
		 */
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
				// The chat partner comes from the static MyTalkAct.uidString, not from this
				// fragment's intent.
				obj.put("aid", MyTalkAct.uidString);
				obj.put("index", index);// 消息索引
				obj.put("order", "1");
				// Caps the fetch at 15 records.
				obj.put("count", "15");// 显示数量
				String result = HttpUtil.execute("https://data.chat.example/api/get_hd_chat_list2", obj.toString(), null, 0, 0);
				// what 1 sends the reply to handler's list branch.
				handler.sendMessage(handler.obtainMessage(1, result));
				Log.e("chat", "mysixin" + result);
			} catch (JSONException e) {

			}
		}
	}
	
}
