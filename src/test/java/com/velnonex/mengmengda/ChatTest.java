package com.velnonex.mengmengda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnemex.newstarway.constants.Constants;
import com.alnemex.newstarway.entity.MessageEntity;
import com.alnemex.newstarway.utils.HttpUtil;
import com.alnemex.newstarway.utils.UserUtil;
import com.example.xinglu.MyTalkAct;
import com.example.xinglu.SixinListAct;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class ChatTest extends AppTest {

	@Test
	public void privateMessagesOfAllKindsReachTheOtherPlayerInOrder() throws Exception {
		JSONObject bob = loginAs("bobby01", "Bob");
		JSONObject alice = loginAs("alice01", "Alice");
		post(bob, "add_hd_chat2", new JSONObject().put("aid", alice.getString("id")).put("ctype", "text").put("text", "hi"));
		SixinListAct list = start(SixinListAct.class, new Intent());
		ListView rows = list.findViewById(R.id.sixinlist_xlistview);
		waitFor(() -> rows.getAdapter().getCount() == 4);
		View row = rows.getAdapter().getView(2, null, rows);
		assertEquals("Bob", text(row, R.id.sixinlistitem_name_tv));
		assertEquals(View.VISIBLE, row.findViewById(R.id.sixinlistitem_hasxinxi_img).getVisibility());
		rows.performItemClick(row, 2, 2);
		MyTalkAct talk = start(MyTalkAct.class, next(list));
		waitFor(() -> MyTalkAct.adapter2.getCount() == 1);
		assertEquals("Bob", text(talk.getWindow().getDecorView(), R.id.liaotian_frag_title_tv));
		// An empty box offers no send button; an emoji from the first tab goes into the box.
		View send = talk.findViewById(R.id.liaotian_frag_sendtxt_btn);
		assertEquals(View.GONE, send.getVisibility());
		talk.findViewById(R.id.liaotian_frag_chat_iv).performClick();
		idle();
		EditText box = talk.findViewById(R.id.liaotian_frag_content_edit);
		box.setText("hello ");
		box.setSelection(6);
		firstGrid(talk.findViewById(R.id.one_frag_chatview)).performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		waitFor(() -> MyTalkAct.adapter2.getCount() == 2);
		// A sticker from the second tab is sent at once.
		talk.findViewById(R.id.liaotian_frag_chat_iv).performClick();
		talk.findViewById(R.id.bq_two).performClick();
		idle();
		firstGrid(talk.findViewById(R.id.two_frag_chatview2)).performItemClick(null, 0, 0);
		waitFor(() -> MyTalkAct.adapter2.getCount() == 3);
		// A photo from the camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		talk.findViewById(R.id.liaotian_frag_addsomething).performClick();
		idle();
		talk.findViewById(R.id.choosepic_camere).performClick();
		Intent camera = next(talk);
		shadowOf(talk).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		waitFor(() -> MyTalkAct.adapter2.getCount() == 4);
		// A voice note: hold the button, speak two seconds, let go.
		talk.findViewById(R.id.liaotian_frag_sendtxt_yuyin_btn).performClick();
		record(talk.findViewById(R.id.liaotian_frag_sendyuyin_btn), 2, 0);
		waitFor(() -> MyTalkAct.adapter2.getCount() == 5);
		assertTrue(lastCall("file_upload").p.has("length"));

		UserUtil.setIsLoginTrue(RuntimeEnvironment.getApplication(), server.issueKey(bob.getString("id")), bob.getString("id"), "", "", "Bob");
		start(MyTalkAct.class, new Intent().putExtra("uid", alice.getString("id")).putExtra("name", "Alice"));
		waitFor(() -> MyTalkAct.adapter2.getCount() == 5);
		assertEquals("[text hi, text hello [f000], photo gif f_xm_ketou, photo jpg, sound 2]", shown(MyTalkAct.adapter2));
	}

	/** Holds a record button for the given seconds, sliding the finger up by the given pixels before letting go. */
	private void record(View button, int seconds, int slideUp) throws Exception {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		File out = new File(Constants.RECODER_DIR_HEAD + MyTalkAct.recoderFileName);
		out.getParentFile().mkdirs();
		Files.write(out.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		SystemClock.sleep(seconds * 1000L);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500 - slideUp, 0));
	}

	/** The messages a chat shows, each as its type and what it carries. */
	private static String shown(Adapter adapter) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			MessageEntity m = (MessageEntity) adapter.getItem(i);
			String what = m.getcType().equals("text") ? m.getContent() : m.getcType().equals("sound") ? m.getLength()
					: "gif".equals(m.getExt()) ? "gif " + m.getGiftag() : server().files.containsKey(m.getPhoto()) ? "jpg" : "?";
			out.add(m.getcType() + " " + what);
		}
		return out.toString();
	}

	private static stub.server.StubServer server() {
		return stub.server.StubServer.current();
	}

	private stub.server.StubServer.Call lastCall(String path) {
		synchronized (server) {
			for (int i = server.calls.size() - 1; i >= 0; i--) {
				if (server.calls.get(i).path.equals(path)) {
					return server.calls.get(i);
				}
			}
		}
		throw new AssertionError("no call to " + path);
	}

	/** A call to the server as another player's phone makes it. */
	private JSONObject post(JSONObject as, String path, JSONObject p) throws Exception {
		String id = as.getString("id");
		p.put("u", id).put("k", server.keys.get(id));
		return new JSONObject(HttpUtil.execute("http://data.example/xl/" + path, p.toString(), null, 0, 0));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first page of a sticker or emoji panel. */
	private static AdapterView<?> firstGrid(View panel) {
		if (panel instanceof GridView) {
			return (GridView) panel;
		}
		for (int i = 0; panel instanceof ViewGroup && i < ((ViewGroup) panel).getChildCount(); i++) {
			AdapterView<?> grid = firstGrid(((ViewGroup) panel).getChildAt(i));
			if (grid != null) {
				return grid;
			}
		}
		return null;
	}
}
