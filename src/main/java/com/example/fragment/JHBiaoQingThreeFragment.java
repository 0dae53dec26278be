/*
 * Sends a GIF-tag chat message when the embedded chat view reports a selection, then reloads the
 * conversation and tells the host activity. getChat builds a MessageEntity from MyMsg's user data
 * and LiaoTianAct.jihuiIDString, posts a JSON request on a background thread and hands the raw
 * response to handler as what 2. When that response carries a "c" of "1", the handler sets
 * MyTalkAct.isloadMore and starts GetMessageThread at index "0". Its response comes back as what
 * 1, and a "c" of "1" there calls showMessagethree(1). The host activity must implement
 * MyListenerthree.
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

import com.example.ui.MyChatView3;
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

public class JHBiaoQingThreeFragment extends Fragment implements MyChatView3.OnGetChatListener{
	private View v;
	private View v1;
	private MessageEntity message  =null;
	private List<MessageEntity> messages_get;
	private List<MessageEntity> messages_deal = new ArrayList<MessageEntity>();
	private List<String>indexStrings;
	private EditText conEditText;
	
	private MessageEntity sendMessage;
	private MyChatView3 chatView ;
	private MyListenerthree myListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);        
		System.out.println("LeftFragment--->onAttach"); 
		// The cast throws ClassCastException if the host activity does not implement
		// MyListenerthree. The handler's what-1 branch relies on this listener.
		myListener = (MyListenerthree)activity; 
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_biaoqingthree, null); 
		chatView = (MyChatView3) v.findViewById(R.id.two_frag_chatview3);
		// This is looked up in the activity's view tree, not the fragment's, so the host layout
		// must hold this id or the field stays null.
		conEditText = (EditText) getActivity().findViewById(R.id.liaotian_frag_content_edit);
		// After this call, selections in the chat view arrive in getChat below.
		chatView.setOnGetChatListener(this);

		
		return v; 
	}
	/**
	 * Implemented by the host activity. The handler calls it with 1 once a reload after a send
	 * reports success.
	 */
	public interface MyListenerthree {
		public void showMessagethree(int index);
	}

	/**
	 * The selected text becomes the gif tag. The type is "photo" and the text, photo and voice are
	 * left empty with length "0", so the tag is the only payload.
	 */
	@Override
	public void getChat(SpannableString editData) {
			// 添加消息页面，发送消息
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
			
			// The request runs off the main thread. Its result reaches the UI only through
			// handler, which runs handleMessage on the thread that built this fragment.
			new Thread(new Runnable() {
				public void run() {
					String result = null;
					JSONObject obj = new JSONObject();
					try {
	
						obj.put("u", MyMsg.getInstance().getId());
						
						obj.put("k", MyMsg.getInstance().getKey());
						// The target id is LiaoTianAct.jihuiIDString, read when the request is
						// built, not when the entity was filled.
						obj.put("aid", LiaoTianAct.jihuiIDString);
						obj.put("ctype", sendMessage.getcType());
						obj.put("text", "");
						obj.put("photo", sendMessage.getPhoto());
						obj.put("voice", "");
						obj.put("ext", "gif");
						obj.put("giftag", sendMessage.getGiftag());
						result = HttpUtil.execute("https://data.chatservice.example/xl/add_hd_act",
								obj.toString(), null, 0, 0);
						// The result goes over as what 2 even when it is null; the handler treats
						// null as a connection failure and shows a toast.
						handler.sendMessage(handler.obtainMessage(2,
								result));
						Log.e("yan1", "addgif"+result);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}).start();
		

}
	/**
	 * what 1 handles a reloaded message list and what 2 handles the outcome of a send.
	 */
	Handler handler = new  Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A response that arrives after the fragment has left its activity is dropped, so no
			// toast or listener call runs without a context.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				String c = "";
				if (msg.obj != null) {
					String data = msg.obj.toString();
					JSONObject obj_get;
					try {
						obj_get = new JSONObject(data);

						// A key is read only if HttpUtil.getReturnValue reports it. A missing "c"
						// leaves the empty default, so c.equals("1") is false and nothing happens.
						if (HttpUtil.getReturnValue(obj_get.toString(),
								new String[] { "c" }) != null) {
							c = obj_get.getString("c");
						}
						String  m = "";
						if (HttpUtil.getReturnValue(obj_get.toString(),
								new String[] { "m" }) != null) {
							m = obj_get.getString("m");
						}
						if (c.equals("1")) {
							myListener.showMessagethree(1);
							
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					

				} else {
					Toast.makeText(getActivity(), "网络连接出错",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// 判断是否发送成功
				
				String c1 = "";
				String m1 = "";
				String id = "";
				String index = "";

				if (msg.obj != null) {
					String senddata = msg.obj.toString();
					JSONObject obj;
					try {
						obj = new JSONObject(senddata);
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
							id = obj.getString("id");
						}
						if (HttpUtil.getReturnValue(obj.toString(),
								new String[] { "index" }) != null) {
							index = obj.getString("index");
						}
						// Only "c" equal to "1" counts as success; any other value shows the
						// server's "m" text, which is empty if absent.
						if (c1.equals("1")) {

							MyTalkAct.isloadMore=true;
							// The reload always starts at index "0", whatever index the send
							// response returned.
							new GetMessageThread("0").start();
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
			}
		}
	};
	/**
	 * Fetches up to 15 messages with order "1", starting at the given index, for
	 * MyTalkAct.uidString, and posts the raw result as what 1.
	 */
	class GetMessageThread extends Thread {

		private String index;

		public GetMessageThread(String index) {
			this.index = index;
		}

		@Override
		public void run() {
			super.run();
			String result = null;
			JSONObject obj = new JSONObject();
			try {
				obj.put("u", MyMsg.getInstance().getId());
				obj.put("k", MyMsg.getInstance().getKey());
				obj.put("aid", MyTalkAct.uidString);
				obj.put("index", index);
				obj.put("order", "1");
				obj.put("count", "15");
				result = HttpUtil.execute("https://data.chatservice.example/xl/get_hd_chat_list2",
						obj.toString(), null, 0, 0);
				// If building the JSON throws, the catch below posts nothing, so the handler never
				// hears about this attempt.
				handler.sendMessage(handler.obtainMessage(1,
						result));

				Log.e("yan", "mysixin"+result);
			} catch (JSONException e) {
			}

		}
		
	}
	
}
