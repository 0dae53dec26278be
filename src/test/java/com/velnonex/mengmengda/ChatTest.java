/*
 * Tests the app's chat screens end to end against the server: private chats (MyTalkAct), a star's
 * fan group (MyFansTalkAct), activity rooms (LiaoTianAct), and the private-message and notice
 * lists. Each test makes players on the server and sends messages either through the app's UI or
 * directly with post, then waits on adapter counts. It compares shown, a compact rendering of the
 * adapter's MessageEntity items that also checks uploaded files reached the server. MyTalkAct's
 * adapter and recording file name are static fields, so they reflect the MyTalkAct started most
 * recently. Several tests count recorded calls by path to find which screens load again when a
 * message is pushed.
 */
package com.velnonex.mengmengda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alnemex.newstarway.constants.Constants;
import com.alnemex.newstarway.entity.JiHuiEntity;
import com.alnemex.newstarway.entity.MessageEntity;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.StubServer;

/**
 * Each test starts with AppTest's fresh server, and is logged in as the player of its last
 * loginAs.
 */
public class ChatTest extends AppTest {

	@Test
	public void privateMessagesOfAllKindsReachTheOtherPlayerInOrder() throws Exception {
		// Bob is logged in only to get an account and a key; the next login makes the app Alice.
		String bob = loginAs("bobby01", "Bob").getString("id");
		String alice = loginAs("alice01", "Alice").getString("id");
		// Posted directly as Bob's phone, so the message reaches Alice through the server.
		say(bob, alice, "hi");
		SixinListAct list = start(SixinListAct.class);
		ListView rows = list.findViewById(R.id.sixinlist_xlistview);
		// Four rows in all, with Bob's chat at position 2, as the row and click below use.
		waitFor(() -> rows.getAdapter().getCount() == 4);
		View row = row(rows, 2);
		assertEquals("Bob", text(row, R.id.sixinlistitem_name_tv));
		assertEquals(View.VISIBLE, row.findViewById(R.id.sixinlistitem_hasxinxi_img).getVisibility());
		// Position and id are both 2; the list's listener then starts the chat activity.
		rows.performItemClick(row, 2, 2);
		// Robolectric does not launch started activities, so the chat is built from the intent the
		// list sent.
		MyTalkAct talk = start(MyTalkAct.class, next(list));
		waitFor(() -> MyTalkAct.adapter.getCount() == 1);
		assertEquals("Bob", text(talk, R.id.liaotian_frag_title_tv));
		// An empty box offers no send button; an emoji from the first tab goes into the box.
		View send = talk.findViewById(R.id.liaotian_frag_sendtxt_btn);
		// The send button stays hidden while the box is empty.
		assertEquals(View.GONE, send.getVisibility());
		click(talk, R.id.liaotian_frag_chat_iv);
		// Lets the emoji pager commit and lay out its grids before the search below.
		idle();
		EditText box = talk.findViewById(R.id.liaotian_frag_content_edit);
		box.setText("hello ");
		// The cursor is put at 6, the length of "hello ", so the emoji goes in after the space,
		// giving the "hello [f000]" checked at the end.
		box.setSelection(6);
		firstGrid(talk.findViewById(R.id.one_frag_chatview)).performItemClick(null, 0, 0);
		// Inserting the emoji made the box non-empty, which reveals the send button.
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		waitFor(() -> MyTalkAct.adapter.getCount() == 2);
		// A sticker from the second tab is sent at once.
		click(talk, R.id.bq_two);
		idle();
		// The second tab's stickers send on tap, with no send button.
		firstGrid(talk.findViewById(R.id.two_frag_chatview2)).performItemClick(null, 0, 0);
		waitFor(() -> MyTalkAct.adapter.getCount() == 3);
		// A photo from the camera.
		takePhoto(talk, R.id.liaotian_frag_addsomething);
		waitFor(() -> MyTalkAct.adapter.getCount() == 4);
		// A voice note: hold the button a little over a second, let go.
		click(talk, R.id.liaotian_frag_sendtxt_yuyin_btn);
		// Held for 1100 ms with no slide; a 300 ms hold is refused as too short in
		// refusedSignUpsMessagesAndRecordingsAreToldAndNotSent.
		record(talk.findViewById(R.id.liaotian_frag_sendyuyin_btn), () -> MyTalkAct.recoderFileName, 1100, 0);
		waitFor(() -> MyTalkAct.adapter.getCount() == 5);
		// The voice upload carries a length parameter.
		assertTrue(last("file_upload").has("length"));

		// Logs in again as Bob with a new key, to read the same conversation from his side.
		as(bob, "Bob");
		start(MyTalkAct.class, new Intent().putExtra("uid", alice).putExtra("name", "Alice"));
		waitFor(() -> MyTalkAct.adapter.getCount() == 5);
		// All five kinds in send order: Bob's text first, then Alice's four messages. "photo jpg"
		// and "sound amr" mean the uploaded files are stored on the server.
		assertEquals("[text hi, text hello [f000], photo gif f_xm_ketou, photo jpg, sound amr]", shown(MyTalkAct.adapter));
	}

	@Test
	public void aStarsFansGroupChatsAndListsItsFans() throws Exception {
		String star = loginAs("starry01", "Star").getString("id");
		String fan = loginAs("fanny01", "Fan").getString("id");
		// The fan is credited before buying, so the gift purchase below can go through.
		server.game.credit(fan, 100);
		// Buying a gift for the star is what gives this player a place in the star's fan group.
		post(fan, "v2_buyandsend_gift02", new JSONObject().put("pid", "102").put("rid", star).put("count", "1"));
		MyFansTalkAct group = start(MyFansTalkAct.class, new Intent().putExtra("uid", star));
		Adapter chat = rows(group, R.id.fensiqun_frag_xlistview);
		assertEquals("粉丝群", text(group, R.id.fensiqun_frag_title_tv));
		click(group, R.id.fensiqun_frag_chat_iv);
		idle();
		// Position 1 of the first emoji grid gives [f001].
		firstGrid(group.findViewById(R.id.one_frag_chatview)).performItemClick(null, 1, 1);
		click(group, R.id.fensiqun_frag_sendtxt_btn);
		waitFor(() -> chat.getCount() == 1);
		assertEquals("[text [f001]]", shown(chat));
		click(group, R.id.fbtn2);
		idle();
		// A sticker from tab 2 goes to the group, not to a private chat.
		firstGrid(group.findViewById(R.id.two_frag_chatview2)).performItemClick(null, 0, 0);
		waitFor(() -> chat.getCount() == 2);
		assertEquals("[text [f001], photo gif f_xm_ketou]", shown(chat));
		// The sticker went to the group, and no private-chat message was sent.
		assertEquals(0, count("add_hd_chat2"));
		// Another fan writes: the push brings it to the open group.
		String other = player("fanny02", "Fan2");
		server.game.credit(other, 10);
		post(other, "v2_buyandsend_gift02", new JSONObject().put("pid", "101").put("rid", star).put("count", "1"));
		// Posted straight to the star's fan group. No refresh follows, so the third row can only
		// come from the push.
		post(other, "v2_add_hd_gchat3", new JSONObject().put("aid", star).put("gtype", "fans").put("ctype", "text").put("text", "hi all"));
		waitFor(() -> chat.getCount() == 3);
		assertEquals("[text [f001], photo gif f_xm_ketou, text hi all]", shown(chat));
		// Header pictures are set on the server records directly; widths 5 and 7 tell the two fans
		// apart.
		server.user(fan).put("header", server.saveFile(png(5, 5)));
		server.user(other).put("header", server.saveFile(png(7, 7)));
		click(group, R.id.fensiqun_title_fensi_btn);
		FenSiChengYuanAct fans = start(FenSiChengYuanAct.class, next(group));
		waitFor(() -> text(fans, R.id.fans_name).equals("Fan"));
		// The value is read from the fan list's own charm field.
		assertEquals("6", text(fans, R.id.fans_meili));
		// The first fan's cell shows that fan's own picture.
		ImageView first = row((GridView) fans.findViewById(R.id.chengyuan_gridview), 0).findViewById(R.id.hougong_item);
		waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
		// Width 5 is the first fan's picture, not the other fan's 7.
		assertEquals(5, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
		// Offline, the group's messages are read back from the phone.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// A new group screen shows the three messages stored on the phone, with no wait for the
		// server.
		assertEquals(3, rows(start(MyFansTalkAct.class, new Intent().putExtra("uid", star)), R.id.fensiqun_frag_xlistview).getCount());
	}

	@Test
	public void anActivityIsListedJoinedAndChattedIn() throws Exception {
		loginAs("alice01", "Alice");
		// The body holds HTML markup; the detail screen shows only its text.
		server.chat.addActivity("1", "选秀", "<b>带照片来</b>", "", "2020-01-01 10:00:00", "2099-01-01 10:00:00");
		JiHuiListActivity list = start(JiHuiListActivity.class);
		ListView rows = list.findViewById(R.id.jihuifrag_content_list);
		// Three rows: one activity between the header and the footer.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		rows.performItemClick(null, 1, 1);
		JihuiDetail detail = start(JihuiDetail.class, next(list));
		assertEquals("带照片来", text(detail, R.id.jihuidetail_content));
		click(detail, R.id.jihuidetail_zixun);
		LiaoTianAct room = start(LiaoTianAct.class, next(detail));
		Adapter chat = rows(room, R.id.liaotian_frag_xlistview);
		// Signing up is done from the room's title bar; the toast confirms it.
		click(room, R.id.liaotian_title_baoming_btn);
		toastIs("报名成功");
		type(room, R.id.liaotian_frag_content_edit, "几点开始?");
		click(room, R.id.liaotian_frag_sendtxt_btn);
		waitFor(() -> chat.getCount() == 1);
		click(room, R.id.liaotian_frag_chat_iv);
		// The third sticker tab; its grid is searched once idle has laid it out.
		click(room, R.id.bq_three);
		idle();
		firstGrid(room.findViewById(R.id.two_frag_chatview3)).performItemClick(null, 0, 0);
		waitFor(() -> chat.getCount() == 2);
		takePhoto(room, R.id.liaotian_frag_addsomething);
		waitFor(() -> chat.getCount() == 3);
		click(room, R.id.liaotian_frag_sendtxt_yuyin_btn);
		record(room.findViewById(R.id.liaotian_frag_sendyuyin_btn), () -> LiaoTianAct.recoderFileName, 1100, 0);
		waitFor(() -> chat.getCount() == 4);
		// The third tab's first sticker carries a different tag from the second tab's sticker in
		// the private chat.
		assertEquals("[text 几点开始?, photo gif f_xl_haixiu, photo jpg, sound amr]", shown(chat));
		// A pull to refresh lists each activity once.
		server.chat.addActivity("1", "海选", "", "", "2020-01-01 10:00:00", "2099-01-01 10:00:00");
		pullDown(rows);
		// Four rows: two activities, so the earlier one was not listed twice after the refresh.
		waitFor(() -> rows.getAdapter().getCount() == 4);
	}

	@Test
	public void systemNoticesOpenFromTheMessageList() throws Exception {
		String alice = loginAs("alice01", "Alice").getString("id");
		server.chat.addNotice(alice, "欢迎来到萌萌哒");
		SixinListAct list = start(SixinListAct.class);
		((ListView) list.findViewById(R.id.sixinlist_xlistview)).performItemClick(null, 1, 1);
		XiaoxiActivity notices = start(XiaoxiActivity.class, next(list));
		ListView rows = notices.findViewById(R.id.xiaoxilist_xlistview);
		// Three rows: one notice between the header and the footer.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals("欢迎来到萌萌哒", text(row(rows, 1), R.id.xiaoxi_content));
		// A newer notice is on top after a pull to refresh.
		server.chat.addNotice(alice, "新活动");
		pullDown(rows);
		waitFor(() -> rows.getAdapter().getCount() == 4);
		// The newer notice takes position 1, right under the header.
		assertEquals("新活动", text(row(rows, 1), R.id.xiaoxi_content));
	}

	@Test
	public void aMessageForThisPlayerArrivesOnTheOpenScreens() throws Exception {
		String carol = loginAs("carol01", "Carol").getString("id");
		String bob = loginAs("bobby01", "Bob").getString("id");
		String alice = loginAs("alice01", "Alice").getString("id");
		SixinListAct list = start(SixinListAct.class);
		start(MyTalkAct.class, new Intent().putExtra("uid", bob).putExtra("name", "Bob"));
		// Waits for the chat's first load, so that the count below isolates the push.
		waitFor(() -> count("get_hd_chat_list2") == 1);
		// A message for Carol must not appear in Alice's open chat.
		say(bob, carol, "not yours");
		say(bob, alice, "ping");
		// Only "ping" shows; "not yours" was not added.
		waitFor(() -> MyTalkAct.adapter.getCount() == 1);
		ListView rows = list.findViewById(R.id.sixinlist_xlistview);
		waitFor(() -> rows.getAdapter().getCount() == 4);
		idle();
		// Two loads: the one on opening and the one caused by the push.
		assertEquals(2, count("get_hd_chat_list2"));
		// The list loaded on create, on resume, and once for the push.
		assertEquals(3, count("get_latest_hd_chat_list2"));
	}

	@Test
	public void closedChatScreensNoLongerLoadOnAPush() throws Exception {
		String bob = loginAs("bobby01", "Bob").getString("id");
		String alice = loginAs("alice01", "Alice").getString("id");
		// Each screen is created and destroyed at once; a destroyed screen must no longer react to
		// a push.
		Robolectric.buildActivity(SixinListAct.class).setup().destroy();
		Robolectric.buildActivity(MyFansTalkAct.class, new Intent().putExtra("uid", bob)).setup().destroy();
		Robolectric.buildActivity(MyTalkAct.class, new Intent().putExtra("uid", bob)).setup().destroy();
		start(MyTalkAct.class, new Intent().putExtra("uid", bob));
		// Two chat loads so far: one from the destroyed MyTalkAct, one from the live one.
		waitFor(() -> count("get_hd_chat_list2") == 2);
		say(bob, alice, "ping");
		waitFor(() -> MyTalkAct.adapter.getCount() == 1);
		idle();
		// The message list loaded twice and the group list once, both before they were destroyed,
		// and neither loaded again. The chat list adds one push load to its two opens, giving 3.
		assertEquals("[2, 1, 3]", "[" + count("get_latest_hd_chat_list2") + ", " + count("v2_get_hd_gchat_list3") + ", " + count("get_hd_chat_list2") + "]");
	}

	@Test
	public void stickersAnsweredAfterTheChatClosedAreDropped() throws Exception {
		// Bob exists only on the server; the app is Alice.
		String bob = player("bobby01", "Bob");
		loginAs("alice01", "Alice");
		JiHuiEntity jihui = new JiHuiEntity();
		jihui.setId("1");
		// A sticker from each tab of a private chat and of an activity room, then the chat closes and the network drops.
		repliesAfter(() -> {
			for (ActivityController<?> chat : new ActivityController<?>[] { Robolectric.buildActivity(MyTalkAct.class, new Intent().putExtra("uid", bob)),
					Robolectric.buildActivity(LiaoTianAct.class, new Intent().putExtra("jihui", jihui)) }) {
				Activity a = (Activity) chat.setup().get();
				for (int[] tab : new int[][] { { R.id.bq_two, R.id.two_frag_chatview2 }, { R.id.bq_three, R.id.two_frag_chatview3 }, { R.id.bq_four, R.id.two_frag_chatview4 } }) {
					// After the first tab the panel is already open, and toggling it again would
					// close it.
					if (!a.findViewById(R.id.biaoqing_btn_layout).isShown()) {
						click(a, R.id.liaotian_frag_chat_iv);
					}
					click(a, tab[0]);
					idle();
					firstGrid(a.findViewById(tab[1])).performItemClick(null, 0, 0);
				}
				// The full teardown runs while the server is still silent.
				chat.pause().stop().destroy();
			}
		});
	}

	@Test
	public void theEmojiPanelsThirdPageIsReached() throws Exception {
		loginAs("alice01", "Alice");
		MyTalkAct talk = start(MyTalkAct.class, new Intent().putExtra("uid", player("bobby01", "Bob")).putExtra("name", "Bob"));
		click(talk, R.id.liaotian_frag_chat_iv);
		idle();
		ViewPager pages = talk.findViewById(R.id.fabuact_chat_viewpager_f);
		// Index 2 is the third page.
		pages.setCurrentItem(2);
		idle();
		((GridView) pages.getChildAt(pages.getChildCount() - 1)).performItemClick(null, 0, 0);
		assertEquals("[f048]", text(talk, R.id.liaotian_frag_content_edit));
	}

	@Test
	public void olderMessagesPageInAndAreReadBackOffline() throws Exception {
		String carol = loginAs("carol01", "Carol").getString("id");
		String bob = loginAs("bobby01", "Bob").getString("id");
		String alice = loginAs("alice01", "Alice").getString("id");
		// The messages' indexes go from five digits to six.
		Field ids = StubServer.class.getDeclaredField("nextId");
		ids.setAccessible(true);
		((AtomicInteger) ids.get(null)).set(99990);
		say(carol, alice, "only one");
		for (int i = 1; i <= 16; i++) {
			say(bob, alice, "m" + i);
		}
		// Carol's chat is opened first, so it is stored on the phone as well.
		start(MyTalkAct.class, new Intent().putExtra("uid", carol));
		waitFor(() -> MyTalkAct.adapter.getCount() == 1);
		MyTalkAct talk = start(MyTalkAct.class, new Intent().putExtra("uid", bob));
		// A page holds the 15 newest messages, m2 to m16.
		waitFor(() -> MyTalkAct.adapter.getCount() == 15);
		assertTrue(shown(MyTalkAct.adapter).startsWith("[text m2, text m3"));
		// A refresh pulls in the older message, m1, at the top.
		talk.onRefresh();
		waitFor(() -> MyTalkAct.adapter.getCount() == 16);
		assertTrue(shown(MyTalkAct.adapter).startsWith("[text m1, text m2"));

		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		talk = start(MyTalkAct.class, new Intent().putExtra("uid", bob));
		// Offline, the same 15 messages are read from the phone at once, with no wait.
		assertTrue(shown(MyTalkAct.adapter).startsWith("[text m2, text m3") && MyTalkAct.adapter.getCount() == 15);
		talk.onRefresh();
		// The older page also comes from the phone while offline.
		assertTrue(shown(MyTalkAct.adapter).startsWith("[text m1, text m2"));
		start(MyTalkAct.class, new Intent().putExtra("uid", carol));
		// Carol's conversation is stored apart from Bob's.
		assertEquals("[text only one]", shown(MyTalkAct.adapter));
	}

	@Test
	public void refusedSignUpsMessagesAndRecordingsAreToldAndNotSent() throws Exception {
		String alice = loginAs("alice01", "Alice").getString("id");
		JiHuiEntity jihui = new JiHuiEntity();
		jihui.setId(server.chat.addActivity("1", "选秀", "", "", "2020-01-01 10:00:00", "2099-01-01 10:00:00").getString("id"));
		// Joined beforehand from Alice's phone, so the sign-up in the room is refused.
		post(alice, "join_activity", new JSONObject().put("aid", jihui.getId()));
		LiaoTianAct room = start(LiaoTianAct.class, new Intent().putExtra("jihui", jihui));
		click(room, R.id.liaotian_title_baoming_btn);
		toastIs("您已经报名了");

		// "nobody" is no player on the server, so the send is refused with a toast.
		MyTalkAct talk = start(MyTalkAct.class, new Intent().putExtra("uid", "nobody").putExtra("name", "?"));
		type(talk, R.id.liaotian_frag_content_edit, "hello?");
		click(talk, R.id.liaotian_frag_sendtxt_btn);
		toastIs("没有这个用户");
		View hold = talk.findViewById(R.id.liaotian_frag_sendyuyin_btn);
		// A 300 ms hold is refused as too short.
		record(hold, () -> MyTalkAct.recoderFileName, 300, 0);
		assertEquals("时间太短，请重新录制", toast());
		// Sliding 150 px up before letting go cancels the recording.
		record(hold, () -> MyTalkAct.recoderFileName, 1100, 150);
		assertEquals("取消本次录音，请重新录制", toast());
		// The cancelled recording's file is removed from the phone.
		assertFalse(new File(Constants.RECODER_DIR_HEAD + MyTalkAct.recoderFileName).exists());
		// Neither recording was uploaded.
		assertEquals(0, count("file_upload"));
	}

	@Test
	public void aStickerWithoutItsTagStillShowsItsRow() throws Exception {
		String bob = loginAs("bobby01", "Bob").getString("id");
		String alice = loginAs("alice01", "Alice").getString("id");
		// A gif photo sent without its tag field.
		post(bob, "add_hd_chat2", new JSONObject().put("aid", alice).put("ctype", "photo").put("ext", "gif"));
		MyTalkAct talk = start(MyTalkAct.class, new Intent().putExtra("uid", bob).putExtra("name", "Bob"));
		waitFor(() -> MyTalkAct.adapter.getCount() == 1);
		// Position 1 is the first message, after the header.
		View sticker = row((AdapterView<?>) talk.findViewById(R.id.liaotian_frag_xlistview), 1);
		assertEquals(View.VISIBLE, sticker.findViewById(R.id.liaotian_item_message_left_content_text).getVisibility());
	}

	private void say(String from, String to, String text) throws Exception {
		post(from, "add_hd_chat2", new JSONObject().put("aid", to).put("ctype", "text").put("text", text));
	}

	/** Holds a record button (the app times it by the wall clock), sliding the finger up by the given pixels before letting go. */
	private void record(View button, Supplier<String> fileName, long holdMillis, int slideUp) throws Exception {
		// Both times are 0; the app times the hold by the wall clock, not by these.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		// The file name is read only after the down event, since the Supplier takes MyTalkAct's or
		// LiaoTianAct's field once the press has begun.
		File out = new File(Constants.RECODER_DIR_HEAD + fileName.get());
		out.getParentFile().mkdirs();
		// Content beginning with the AMR file header, so there is a file to upload.
		Files.write(out.toPath(), new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		// Real sleeping, because the hold is measured on the wall clock.
		Thread.sleep(holdMillis);
		// Released at y 500 minus the slide; 0 lets go where the press began.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500 - slideUp, 0));
	}

	/** Opens the photo panel with the given button, takes a picture with the camera and hands it back. */
	private static void takePhoto(Activity chat, int addButton) {
		// Storage is reported as mounted so the camera path goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(chat, addButton);
		idle();
		click(chat, R.id.choosepic_camere);
		// Answers the camera request with a 40×30 bitmap.
		shadowOf(chat).receiveResult(next(chat), Activity.RESULT_OK, new Intent().putExtra("data", bitmap(40, 30)));
	}

	/** The messages a chat shows, each as its type and what it carries. */
	private String shown(Adapter adapter) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			MessageEntity m = (MessageEntity) adapter.getItem(i);
			// Text shows its content. Sound shows "amr" only if its voice fid is stored on the
			// server. A gif photo shows "gif" and its tag. Any other photo shows "jpg" only if its
			// fid is stored. For example, a camera photo whose upload failed would read "photo ?".
			String what = m.getcType().equals("text") ? m.getContent()
					: m.getcType().equals("sound") ? (server.files.containsKey(m.getVoice()) ? "amr" : "?")
					: "gif".equals(m.getExt()) ? "gif " + m.getGiftag() : server.files.containsKey(m.getPhoto()) ? "jpg" : "?";
			out.add(m.getcType() + " " + what);
		}
		return out.toString();
	}

	/** The first page of a sticker or emoji panel. */
	private static AdapterView<?> firstGrid(View panel) {
		// Depth-first: the first GridView met is returned, or null when the panel holds none.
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
