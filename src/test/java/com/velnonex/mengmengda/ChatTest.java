package com.velnonex.mengmengda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnemex.newstarway.constants.Constants;
import com.alnemex.newstarway.entity.JiHuiEntity;
import com.alnemex.newstarway.entity.MessageEntity;
import com.alnemex.newstarway.utils.HttpUtil;
import com.alnemex.newstarway.utils.UserUtil;
import com.example.ui.MessageSqlite;
import com.example.xinglu.FenSiChengYuanAct;
import com.example.xinglu.JiHuiListActivity;
import com.example.xinglu.JihuiDetail;
import com.example.xinglu.LiaoTianAct;
import com.example.xinglu.MyFansTalkAct;
import com.example.xinglu.MyTalkAct;
import com.example.xinglu.SixinListAct;
import com.example.xinglu.XiaoxiActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTest {

	/** The app keeps its message store open for the whole process; each test's app starts with its own. */
	@Before
	public void freshMessageStore() throws Exception {
		Field store = MessageSqlite.class.getDeclaredField("sqlite");
		store.setAccessible(true);
		store.set(null, null);
	}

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
		talk.findViewById(R.id.bq_two).performClick();
		idle();
		firstGrid(talk.findViewById(R.id.two_frag_chatview2)).performItemClick(null, 0, 0);
		waitFor(() -> MyTalkAct.adapter2.getCount() == 3);
		// A photo from the camera.
		takePhoto(talk, R.id.liaotian_frag_addsomething);
		waitFor(() -> MyTalkAct.adapter2.getCount() == 4);
		// A voice note: hold the button a little over a second, let go.
		talk.findViewById(R.id.liaotian_frag_sendtxt_yuyin_btn).performClick();
		record(talk.findViewById(R.id.liaotian_frag_sendyuyin_btn), () -> MyTalkAct.recoderFileName, 1100, 0);
		waitFor(() -> MyTalkAct.adapter2.getCount() == 5);
		assertTrue(lastCall("file_upload").p.has("length"));

		UserUtil.setIsLoginTrue(RuntimeEnvironment.getApplication(), server.issueKey(bob.getString("id")), bob.getString("id"), "", "", "Bob");
		start(MyTalkAct.class, new Intent().putExtra("uid", alice.getString("id")).putExtra("name", "Alice"));
		waitFor(() -> MyTalkAct.adapter2.getCount() == 5);
		assertEquals("[text hi, text hello [f000], photo gif f_xm_ketou, photo jpg, sound amr]", shown(MyTalkAct.adapter2));
	}

	@Test
	public void aStarsFansGroupChatsAndListsItsFans() throws Exception {
		JSONObject star = loginAs("starry01", "Star");
		JSONObject fan = loginAs("fanny01", "Fan");
		server.game.credit(fan.getString("id"), 100);
		post(fan, "v2_buyandsend_gift02", new JSONObject().put("pid", "102").put("rid", star.getString("id")).put("count", "1"));
		Bundle extras = new Bundle();
		extras.putString("uid", star.getString("id"));
		MyFansTalkAct group = start(MyFansTalkAct.class, new Intent().putExtras(extras));
		ListView chat = group.findViewById(R.id.fensiqun_frag_xlistview);
		assertEquals("粉丝群", text(group.getWindow().getDecorView(), R.id.fensiqun_frag_title_tv));
		group.findViewById(R.id.fensiqun_frag_chat_iv).performClick();
		idle();
		firstGrid(group.findViewById(R.id.one_frag_chatview)).performItemClick(null, 1, 1);
		group.findViewById(R.id.fensiqun_frag_sendtxt_btn).performClick();
		waitFor(() -> messages(chat).getCount() == 1);
		assertEquals("[text [f001]]", shown(messages(chat)));
		group.findViewById(R.id.fbtn2).performClick();
		idle();
		// A sticker from tab 2 goes to the group, not to a private chat.
		firstGrid(group.findViewById(R.id.two_frag_chatview2)).performItemClick(null, 0, 0);
		waitFor(() -> messages(chat).getCount() == 2);
		assertEquals("[text [f001], photo gif f_xm_ketou]", shown(messages(chat)));
		assertEquals(0, count("add_hd_chat2"));
		group.findViewById(R.id.fensiqun_title_fensi_btn).performClick();
		FenSiChengYuanAct fans = start(FenSiChengYuanAct.class, next(group));
		waitFor(() -> text(fans.getWindow().getDecorView(), R.id.fans_name).equals("Fan"));
		assertEquals("6", text(fans.getWindow().getDecorView(), R.id.fans_meili));
	}

	@Test
	public void anActivityIsListedJoinedAndChattedIn() throws Exception {
		loginAs("alice01", "Alice");
		server.chat.addActivity("1", "选秀", "<b>带照片来</b>", "", "2020-01-01 10:00:00", "2099-01-01 10:00:00");
		JiHuiListActivity list = start(JiHuiListActivity.class, new Intent());
		ListView rows = list.findViewById(R.id.jihuifrag_content_list);
		waitFor(() -> rows.getAdapter().getCount() == 3);
		rows.performItemClick(null, 1, 1);
		JihuiDetail detail = start(JihuiDetail.class, next(list));
		assertEquals("带照片来", text(detail.getWindow().getDecorView(), R.id.jihuidetail_content));
		detail.findViewById(R.id.jihuidetail_zixun).performClick();
		LiaoTianAct room = start(LiaoTianAct.class, next(detail));
		ListView chat = room.findViewById(R.id.liaotian_frag_xlistview);
		room.findViewById(R.id.liaotian_title_baoming_btn).performClick();
		waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) room.findViewById(R.id.liaotian_frag_content_edit)).setText("几点开始?");
		room.findViewById(R.id.liaotian_frag_sendtxt_btn).performClick();
		waitFor(() -> messages(chat).getCount() == 1);
		room.findViewById(R.id.liaotian_frag_chat_iv).performClick();
		room.findViewById(R.id.bq_three).performClick();
		idle();
		firstGrid(room.findViewById(R.id.two_frag_chatview3)).performItemClick(null, 0, 0);
		waitFor(() -> messages(chat).getCount() == 2);
		takePhoto(room, R.id.liaotian_frag_addsomething);
		waitFor(() -> messages(chat).getCount() == 3);
		room.findViewById(R.id.liaotian_frag_sendtxt_yuyin_btn).performClick();
		record(room.findViewById(R.id.liaotian_frag_sendyuyin_btn), () -> LiaoTianAct.recoderFileName, 1100, 0);
		waitFor(() -> messages(chat).getCount() == 4);
		assertEquals("[text 几点开始?, photo gif f_xl_haixiu, photo jpg, sound amr]", shown(messages(chat)));
	}

	@Test
	public void systemNoticesOpenFromTheMessageList() throws Exception {
		JSONObject alice = loginAs("alice01", "Alice");
		server.chat.addNotice(alice.getString("id"), "欢迎来到萌萌哒");
		SixinListAct list = start(SixinListAct.class, new Intent());
		((ListView) list.findViewById(R.id.sixinlist_xlistview)).performItemClick(null, 1, 1);
		XiaoxiActivity notices = start(XiaoxiActivity.class, next(list));
		ListView rows = notices.findViewById(R.id.xiaoxilist_xlistview);
		waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals("欢迎来到萌萌哒", text(rows.getAdapter().getView(1, null, rows), R.id.xiaoxi_content));
	}

	@Test
	public void aMessageForThisPlayerArrivesOnTheOpenScreens() throws Exception {
		JSONObject carol = loginAs("carol01", "Carol");
		JSONObject bob = loginAs("bobby01", "Bob");
		JSONObject alice = loginAs("alice01", "Alice");
		SixinListAct list = start(SixinListAct.class, new Intent());
		start(MyTalkAct.class, new Intent().putExtra("uid", bob.getString("id")).putExtra("name", "Bob"));
		waitFor(() -> count("get_hd_chat_list2") == 1);
		post(bob, "add_hd_chat2", new JSONObject().put("aid", carol.getString("id")).put("ctype", "text").put("text", "not yours"));
		post(bob, "add_hd_chat2", new JSONObject().put("aid", alice.getString("id")).put("ctype", "text").put("text", "ping"));
		waitFor(() -> MyTalkAct.adapter2.getCount() == 1);
		ListView rows = list.findViewById(R.id.sixinlist_xlistview);
		waitFor(() -> rows.getAdapter().getCount() == 4);
		idle();
		assertEquals(2, count("get_hd_chat_list2"));
	}

	@Test
	public void olderMessagesPageInAndAreReadBackOffline() throws Exception {
		JSONObject carol = loginAs("carol01", "Carol");
		JSONObject bob = loginAs("bobby01", "Bob");
		JSONObject alice = loginAs("alice01", "Alice");
		post(carol, "add_hd_chat2", new JSONObject().put("aid", alice.getString("id")).put("ctype", "text").put("text", "only one"));
		for (int i = 1; i <= 16; i++) {
			post(bob, "add_hd_chat2", new JSONObject().put("aid", alice.getString("id")).put("ctype", "text").put("text", "m" + i));
		}
		start(MyTalkAct.class, new Intent().putExtra("uid", carol.getString("id")));
		waitFor(() -> MyTalkAct.adapter2.getCount() == 1);
		MyTalkAct talk = start(MyTalkAct.class, new Intent().putExtra("uid", bob.getString("id")));
		waitFor(() -> MyTalkAct.adapter2.getCount() == 15);
		assertTrue(shown(MyTalkAct.adapter2).startsWith("[text m2, text m3"));
		talk.onRefresh();
		waitFor(() -> MyTalkAct.adapter2.getCount() == 16);
		assertTrue(shown(MyTalkAct.adapter2).startsWith("[text m1, text m2"));

		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		talk = start(MyTalkAct.class, new Intent().putExtra("uid", bob.getString("id")));
		assertTrue(shown(MyTalkAct.adapter2).startsWith("[text m2, text m3") && MyTalkAct.adapter2.getCount() == 15);
		talk.onRefresh();
		assertTrue(shown(MyTalkAct.adapter2).startsWith("[text m1, text m2"));
		start(MyTalkAct.class, new Intent().putExtra("uid", carol.getString("id")));
		assertEquals("[text only one]", shown(MyTalkAct.adapter2));
	}

	@Test
	public void refusedSignUpsMessagesAndRecordingsAreToldAndNotSent() throws Exception {
		JSONObject alice = loginAs("alice01", "Alice");
		JiHuiEntity jihui = new JiHuiEntity();
		jihui.setId(server.chat.addActivity("1", "选秀", "", "", "2020-01-01 10:00:00", "2099-01-01 10:00:00").getString("id"));
		post(alice, "join_activity", new JSONObject().put("aid", jihui.getId()));
		Bundle extras = new Bundle();
		extras.putSerializable("jihui", jihui);
		LiaoTianAct room = start(LiaoTianAct.class, new Intent().putExtras(extras));
		room.findViewById(R.id.liaotian_title_baoming_btn).performClick();
		waitFor(() -> "您已经报名了".equals(ShadowToast.getTextOfLatestToast()));

		MyTalkAct talk = start(MyTalkAct.class, new Intent().putExtra("uid", "nobody").putExtra("name", "?"));
		((EditText) talk.findViewById(R.id.liaotian_frag_content_edit)).setText("hello?");
		talk.findViewById(R.id.liaotian_frag_sendtxt_btn).performClick();
		waitFor(() -> "没有这个用户".equals(ShadowToast.getTextOfLatestToast()));
		View hold = talk.findViewById(R.id.liaotian_frag_sendyuyin_btn);
		record(hold, () -> MyTalkAct.recoderFileName, 300, 0);
		assertEquals("时间太短，请重新录制", ShadowToast.getTextOfLatestToast());
		record(hold, () -> MyTalkAct.recoderFileName, 1100, 150);
		assertEquals("取消本次录音，请重新录制", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Constants.RECODER_DIR_HEAD + MyTalkAct.recoderFileName).exists());
		assertEquals(0, count("file_upload"));
	}

	/** Holds a record button (the app times it by the wall clock), sliding the finger up by the given pixels before letting go. */
	private void record(View button, Supplier<String> fileName, long holdMillis, int slideUp) throws Exception {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		File out = new File(Constants.RECODER_DIR_HEAD + fileName.get());
		out.getParentFile().mkdirs();
		Files.write(out.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		Thread.sleep(holdMillis);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500 - slideUp, 0));
	}

	/** Opens the photo panel with the given button, takes a picture with the camera and hands it back. */
	private static void takePhoto(Activity chat, int addButton) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chat.findViewById(addButton).performClick();
		idle();
		chat.findViewById(R.id.choosepic_camere).performClick();
		shadowOf(chat).receiveResult(next(chat), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
	}

	/** The messages a chat shows, each as its type and what it carries. */
	private String shown(Adapter adapter) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			MessageEntity m = (MessageEntity) adapter.getItem(i);
			String what = m.getcType().equals("text") ? m.getContent()
					: m.getcType().equals("sound") ? (server.files.containsKey(m.getVoice()) ? "amr" : "?")
					: "gif".equals(m.getExt()) ? "gif " + m.getGiftag() : server.files.containsKey(m.getPhoto()) ? "jpg" : "?";
			out.add(m.getcType() + " " + what);
		}
		return out.toString();
	}

	private int count(String path) {
		synchronized (server) {
			return (int) server.calls.stream().filter(c -> c.path.equals(path)).count();
		}
	}

	/** A chat list's own adapter, without the list's header and footer. */
	private static Adapter messages(ListView chat) {
		return ((HeaderViewListAdapter) chat.getAdapter()).getWrappedAdapter();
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

	/** Runs the main looper through a few frames: fragments commit and pagers lay out their pages. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
