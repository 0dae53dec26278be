/*
 * Hosts a MyChatView4 picker; when the picker reports a choice through getChat, this builds a
 * photo-type message carrying a gif tag and posts it to the server on a worker thread. The reply
 * comes back to the handler as code 2, and on success the host activity, which must implement
 * MyListenerfour, is told through showMessagefour(1). GetMessageThread posts list requests whose
 * replies arrive as code 1. The sendMessage entity is written on the main thread before the worker
 * reads it.
 */
package com.example.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.example.ui.MyChatView4;
import com.example.xinglu.LiaoTianAct;
import com.example.xinglu.MyTalkAct;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.MessageEntity;
import com.alnemex.newstarway.utils.HttpUtil;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JHBiaoQingFourFragment extends Fragment implements
		MyChatView4.OnGetChatListener {
	private MyChatView4 chatView;
	private View rootView;
	private View secondView;
	private EditText conEditText;
	private MyListenerfour myListener;
	private MessageEntity sendMessage;
	private List<String> indexStrings;
    private List<MessageEntity> messages_get;
    private MessageEntity message = null;
	private List<MessageEntity> messages_deal = new ArrayList<MessageEntity>();
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println("LeftFragment--->onAttach");
		// A host that does not implement MyListenerfour fails here with ClassCastException.
		myListener = (MyListenerfour) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_biaoqingfour, null);
		// 表情
		chatView = (MyChatView4) rootView.findViewById(R.id.two_frag_chatview4);
		// Looked up in the activity's layout, not in rootView, so the host must contain that id
		// and already have its content view set.
		conEditText = (EditText) getActivity().findViewById(
				R.id.liaotian_frag_content_edit);
		chatView.setOnGetChatListener(this);
		return rootView;
	}
   // Handler用于获得消息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops replies that arrive after the fragment is detached, since the toasts and the
			// listener need the activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// 获得私信
			case 1:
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
							String m = obj_get.getString("m");
						}

						if (c.equals("1")) {
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), "网络连接出错", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// 发送gif图片
			case 2:
				String senddata;
				String c1 = "";
				String m1 = "";
				if (msg.obj != null) {
					senddata = msg.obj.toString();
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
							String id = obj.getString("id");
						}
						if (HttpUtil.getReturnValue(obj.toString(),
								new String[] { "index" }) != null) {
							String index = obj.getString("index");
						}
						// Success notifies the host with state 1; otherwise the server's m text is
						// shown, which is empty if the reply had no m.
						if (c1.equals("1")) {
							myListener.showMessagefour(1);
						} else {
							Toast.makeText(getActivity(), m1, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void getChat(SpannableString editData) {
		// The text of editData becomes the gif tag, while content, photo and voice are blank and
		// the type is photo.
		sendMessage = new MessageEntity();
		sendMessage = new MessageEntity();
		sendMessage.setSuid(MyMsg.getInstance().getId());
		sendMessage.setSuname(MyMsg.getInstance().getName());
		sendMessage.setSuheader(MyMsg.getInstance().getHeader());
		sendMessage.setAcid(LiaoTianAct.jihuiIDString);
		sendMessage.setContent("");
		sendMessage.setcType("photo");
		sendMessage.setPhoto("");
		sendMessage.setVoice("");
		sendMessage.setLength("0");
		sendMessage.setGiftag(editData.toString());
		sendMessage.setTime(MyTalkAct.getStringTime());
		// The worker reads sendMessage when it runs, not when it is started.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject obj = new JSONObject();
				try {
					obj.put("u", MyMsg.getInstance().getId());
					obj.put("k", MyMsg.getInstance().getKey());
					obj.put("aid", LiaoTianAct.jihuiIDString);
					obj.put("ctype", sendMessage.getcType());
					obj.put("text", "");
					obj.put("photo", sendMessage.getPhoto());
					obj.put("voice", "");
					// ext "gif" goes with giftag to describe what is being sent.
					obj.put("ext", "gif");
					obj.put("giftag", sendMessage.getGiftag());
					String result = HttpUtil.execute(
							"https://api.service.example/app/add_hd_act", obj.toString(),
							null, 0, 0);
					handler.sendMessage(handler.obtainMessage(2, result));
					Log.e("yan1", "addgif" + result);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Implemented by the host activity; showMessagefour(1) is called only after a successful gif
	 * send.
	 */
	public interface MyListenerfour {
		void showMessagefour(int state);
	}

	/**
	 * Requests 15 items starting at index, in order 1, for the id held in MyTalkAct.uidString; the
	 * reply is posted to the handler as code 1.
	 */
	class GetMessageThread extends Thread {

		private String index;

		public GetMessageThread(String index) {
			this.index = index;
		}

		@Override
		public void run() {
			super.run();
			JSONObject obj;
			try {
				obj = new JSONObject();
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("aid", MyTalkAct.uidString);
				obj.put("index", index);
				obj.put("order", "1");
				obj.put("count", "15");

				String result = HttpUtil.execute("https://api.service.example/app/get_hd_chat_list2",
						obj.toString(), null,
						0, 0);
				handler.sendMessage(handler.obtainMessage(1, result));
				Log.e("yan", "mysixin" + result);
			} catch (JSONException e) {
			}

		}

	}
}
