/*
 * Tests the feed tab of MainActivity, a player's post list (EveryOneDongTaiActivity), comments
 * (PingLunListActivity) and full-size pictures. Posts are seeded through server.profile and rows
 * are read back from the list adapters. Lists put a header at position 0 and a footer at the end,
 * so the feed helper waits for counts two above the posts shown. Offline checks set the
 * connectivity shadow to no network and open the screens again, expecting what the phone cached.
 * Calls are counted by path, or by a predicate over their parameters, to check which requests were
 * sent.
 */
package com.velnonex.mengmengda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alnemex.newstarway.entity.DynamicEntity;
import com.example.xinglu.EveryOneDongTaiActivity;
import com.example.xinglu.LoginActivity;
import com.example.xinglu.MainActivity;
import com.example.xinglu.PingLunListActivity;
import com.example.xinglu.ShowOnePicAct;

import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer.Call;

/**
 * Each test starts with AppTest's fresh server and is logged in as the player of its last loginAs.
 */
public class FeedTest extends AppTest {

	@Test
	public void theFeedShowsFollowedAndOwnPostsNewestFirstPagesAndIsReadBackOffline() throws Exception {
		String bob = loginAs("bobby01", "Bob").getString("id");
		String carl = loginAs("carl01", "Carl").getString("id");
		String me = loginAs("alice01", "Alice").getString("id");
		// Alice follows Bob (type 1); Carl stays unfollowed.
		post(me, "v2_set_relation", new JSONObject().put("uid", bob).put("type", "1"));
		server.profile.addPost(bob, "hello", new String[] { server.saveFile(png(3, 3)) }, null);
		server.profile.addPost(carl, "not followed", null, null);
		for (int i = 1; i <= 10; i++) {
			server.profile.addPost(me, "mine " + i, null, null);
		}
		// Twelve rows: header, Alice's ten newest posts, footer. Bob's post is older than hers and
		// falls to the second page.
		ListView list = feed(12);
		assertEquals("mine 10", text(row(list, 1), R.id.shuoshuo_content));
		// The footer loads the next page.
		footer(list).performClick();
		waitFor(() -> list.getAdapter().getCount() == 14);
		// After the second page, position 11 holds Bob's post and position 12 a row naming Alice
		// and Bob; Carl's post is absent.
		View post = row(list, 11);
		assertEquals("Bob", text(post, R.id.shuoshuo_name));
		assertEquals("hello", text(post, R.id.shuoshuo_content));
		assertEquals(1, ((AdapterView<?>) post.findViewById(R.id.shuoshuo_img_grid)).getAdapter().getCount());
		assertEquals("Alice", text(row(list, 12), R.id.guanzhu_name_one));
		assertEquals("Bob", text(row(list, 12), R.id.guanzhu_name_two));

		server.profile.addPost(bob, "newest", null, null);
		pullDown(list);
		// The refresh goes back to one page of 12 rows, with the newest post on top.
		waitFor(() -> list.getAdapter().getCount() == 12 && "newest".equals(text(row(list, 1), R.id.shuoshuo_content)));

		// The comments screen keeps its own cache: offline, the feed still reads back its first page.
		row(list, 1).findViewById(R.id.shuoshuo_linear).performClick();
		start(PingLunListActivity.class, next((Activity) list.getContext()));
		waitFor(() -> last("v2_dynamic_commentlist") != null);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Offline, the feed reads its first page back from the phone.
		ListView offline = feed(12);
		assertEquals("mine 10", text(row(offline, 1), R.id.shuoshuo_content));
		// Three loads: first page, second page, refresh. The offline open sent none.
		assertEquals(3, count("v2_user_dyn_list"));
	}

	@Test
	public void praiseCountsOnceAndMarksThePost() throws Exception {
		String me = loginAs("alice01", "Alice").getString("id");
		server.profile.addPost(me, "praise me", null, null);
		// Three rows: header, the post, footer.
		ListView list = feed(3);
		// getChildAt gives the view on screen; row would build a fresh one.
		View shown = list.getChildAt(1);
		assertEquals(View.GONE, shown.findViewById(R.id.shuoshuo_zan_red).getVisibility());
		shown.findViewById(R.id.zan_linear).performClick();
		// The praise count shown on screen becomes 1 once the reply arrives.
		waitFor(() -> "1".equals(text(shown, R.id.shuoshuo_zan)));
		assertEquals(View.VISIBLE, shown.findViewById(R.id.shuoshuo_zan_red).getVisibility());
		// A freshly built row also shows the mark, so the post's own data was updated.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.shuoshuo_zan_red).getVisibility());
		// A post already praised sends no second praise.
		shown.findViewById(R.id.zan_linear).performClick();
		pullDown(list);
		waitFor(() -> count("v2_user_dyn_list") == 2);
		// The second tap sent nothing, although the refresh went through.
		assertEquals(1, count("v2_praise_dynamic"));
		View again = row(list, 1);
		assertEquals("1", text(again, R.id.shuoshuo_zan));
		assertEquals(View.VISIBLE, again.findViewById(R.id.shuoshuo_zan_red).getVisibility());
		// The praisers line, built from the praiser's name and the count.
		assertEquals("p Alice1个人赞了", text(again, R.id.shuoshuo_zanname));
	}

	@Test
	public void aPraisersNameMayHoldTheCommaThatSeparatesTheNames() throws Exception {
		// The name holds the character the praisers line separates names with.
		String bob = loginAs("bobby01", "小明、小红").getString("id");
		String me = loginAs("alice01", "Alice").getString("id");
		String praised = server.profile.addPost(me, "praise me", null, null).getString("id");
		post(bob, "v2_praise_dynamic", new JSONObject().put("dyid", praised).put("type", "1"));
		ListView list = feed(3);
		// The name is shown whole, with a count of 1.
		assertEquals("p 小明、小红1个人赞了", text(row(list, 1), R.id.shuoshuo_zanname));
	}

	@Test
	public void commentsWrittenInTheFeedsOwnBoxAreCountedAndAnEmptyOneIsRefused() throws Exception {
		String me = loginAs("alice01", "Alice").getString("id");
		server.profile.addPost(me, "comment me", null, null);
		ListView list = feed(3);
		Activity main = (Activity) list.getContext();
		list.getChildAt(1).findViewById(R.id.pinglun_linear).performClick();
		// An empty comment is refused before anything is sent.
		click(main, R.id.shuoshuo_pinglu_com);
		assertEquals("不能为空", toast());
		String[] comments = { "first", "second" };
		for (int i = 0; i < comments.length; i++) {
			list.getChildAt(1).findViewById(R.id.pinglun_linear).performClick();
			type(main, R.id.shuoshuo_pinglu_edit, comments[i]);
			click(main, R.id.shuoshuo_pinglu_com);
			// The count expected after comment i is i + 1.
			String counted = String.valueOf(i + 1);
			waitFor(() -> counted.equals(text(row(list, 1), R.id.shuoshuo_pinglun)));
		}
		// Comments add no rows to the feed.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("comment me", text(row(list, 1), R.id.shuoshuo_content));
		assertEquals("second", last("v2_comment_dynamic").getString("content"));
	}

	@Test
	public void aPlayersPostsArePagedUnderTheirProfile() throws Exception {
		String bob = loginAs("bobby01", "Bob").getString("id");
		server.profile.addPost(bob, "with picture", new String[] { server.saveFile(png(3, 3)) }, null);
		for (int i = 1; i <= 10; i++) {
			server.profile.addPost(bob, "post " + i, null, null);
		}
		loginAs("alice01", "Alice");
		EveryOneDongTaiActivity posts = start(EveryOneDongTaiActivity.class, new Intent().putExtra("otherid", bob));
		ListView list = posts.findViewById(R.id.everyonedongtai_list);
		// Thirteen rows, with the newest post at position 2 and ten posts on the first page.
		waitFor(() -> list.getAdapter().getCount() == 13 && "Bob".equals(text(posts, R.id.everyonedongtai_gameuser_name)));
		assertEquals("post 10", text(row(list, 2), R.id.everyonedongtai_content));
		// The footer loads the older post with the picture.
		footer(list).performClick();
		waitFor(() -> list.getAdapter().getCount() == 14);
		// The post with the picture lands at position 12.
		View pictured = row(list, 12);
		// This post shows its picture and hides its text view.
		assertEquals(View.GONE, pictured.findViewById(R.id.everyonedongtai_content).getVisibility());
		assertEquals(View.VISIBLE, pictured.findViewById(R.id.everyonedongtai_xiangce_one).getVisibility());
		// Loading the second page raised no toast.
		assertNull(ShadowToast.getLatestToast());
		pictured.findViewById(R.id.everyonedongtai_item_linear).performClick();
		// The post travels to the next screen as a serializable extra.
		assertEquals("with picture", ((DynamicEntity) next(posts).getSerializableExtra("dynamic")).getContent());
	}

	@Test
	public void aStaleLoginIsAskedToLogInAgain() throws Exception {
		String me = loginAs("alice01", "Alice").getString("id");
		// A new key leaves the one the app holds stale.
		server.issueKey(me);
		EveryOneDongTaiActivity posts = start(EveryOneDongTaiActivity.class, new Intent().putExtra("otherid", me));
		answer("您还未登录，请登录", R.id.confirm_btn);
		opens(posts, LoginActivity.class);
	}

	@Test
	public void commentsAreListedWrittenAndAnswered() throws Exception {
		String bob = loginAs("bobby01", "Bob").getString("id");
		String carl = loginAs("carl01", "Carl").getString("id");
		String post = server.profile.addPost(bob, "hello", null, null).getString("id");
		post(carl, "v2_comment_dynamic", new JSONObject().put("dyid", post).put("content", "first"));
		loginAs("alice01", "Alice");
		EveryOneDongTaiActivity posts = start(EveryOneDongTaiActivity.class, new Intent().putExtra("otherid", bob));
		ListView bobs = posts.findViewById(R.id.everyonedongtai_list);
		// Four rows, with Bob's post at position 2.
		waitFor(() -> bobs.getAdapter().getCount() == 4);
		row(bobs, 2).findViewById(R.id.everyonedongtai_item_linear).performClick();
		PingLunListActivity screen = start(PingLunListActivity.class, next(posts));
		ListView list = screen.findViewById(R.id.pinglun_list);
		// Four rows: post, Carl's comment, and the list's header and footer.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("hello", text(row(list, 1), R.id.pingluntop_content));
		assertEquals("Carl", text(row(list, 2), R.id.pinglu_name));
		// Carl's comment answers the post's author, Bob.
		assertEquals("Bob", text(row(list, 2), R.id.pinglu_reply_name));

		click(screen, R.id.pinglu_com);
		assertEquals("不能为空", toast());
		// A blank is not refused locally; the refusal comes back later as a toast, so toastIs
		// waits for it.
		send(screen, " ");
		toastIs("评论内容不能为空");
		send(screen, "nice");
		// The new comment takes position 2, above Carl's.
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("nice", text(row(list, 2), R.id.pinglu_content));
		// A comment written with no row chosen answers the post's author.
		assertEquals(bob, last("v2_comment_dynamic").getString("puid"));
		// Position 3 is Carl's comment now; choosing it makes the next comment answer Carl.
		list.performItemClick(null, 3, 3);
		send(screen, "hi carl");
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertEquals("Carl", text(row(list, 2), R.id.pinglu_reply_name));
		assertEquals(carl, last("v2_comment_dynamic").getString("puid"));
		// Offline, another post shows none of these comments.
		server.profile.addPost(bob, "again", null, null);
		pullDown(bobs);
		waitFor(() -> bobs.getAdapter().getCount() == 5);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		row(bobs, 2).findViewById(R.id.everyonedongtai_item_linear).performClick();
		ListView other = start(PingLunListActivity.class, next(posts)).findViewById(R.id.pinglun_list);
		assertEquals("again", text(row(other, 1), R.id.pingluntop_content));
		// Three rows: the post alone, with none of the earlier comments.
		assertEquals(3, other.getAdapter().getCount());
	}

	@Test
	public void aPictureOfAPostOpensFullSize() throws Exception {
		String me = loginAs("alice01", "Alice").getString("id");
		// Fids of other lengths than the server's own, and found in no other test's image cache.
		server.files.put("p1", png(7, 5));
		server.files.put("feedpic2", png(9, 4));
		server.profile.addPost(me, "two pictures", new String[] { "p1", "feedpic2" }, null);
		ListView list = feed(3);
		// The row on screen loads both thumbnails.
		waitFor(() -> count(c -> "feedpic2".equals(c.p.optString("f")) && "h".equals(c.p.optString("s"))) > 0);
		row(list, 1).findViewById(R.id.shuoshuo_linear).performClick();
		PingLunListActivity screen = start(PingLunListActivity.class, next((Activity) list.getContext()));
		ListView top = screen.findViewById(R.id.pinglun_list);
		AdapterView<?> pictures = row(top, 1).findViewById(R.id.pinglun_img_grid);
		// Position 1 is the second picture, feedpic2.
		pictures.performItemClick(null, 1, 1);
		ShowOnePicAct big = start(ShowOnePicAct.class, next(screen));
		ImageView img = big.findViewById(R.id.showbigonepic_img);
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
		// Width 9 is feedpic2's full picture, not p1's 7.
		assertEquals(9, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
	}

	/** Opens the feed tab of the main screen and waits until its list holds count rows with header and footer. */
	private static ListView feed(int count) {
		// A fresh MainActivity each time, so an offline call reads only what is cached.
		MainActivity main = start(MainActivity.class);
		click(main, R.id.index3);
		// The tab's fragment commits after the click, so the list appears only once the looper has
		// run.
		waitFor(() -> main.findViewById(R.id.guanzhu_listview) != null);
		ListView list = main.findViewById(R.id.guanzhu_listview);
		// The count includes the header and the footer.
		waitFor(() -> list.getAdapter().getCount() == count);
		return list;
	}

	private static void send(PingLunListActivity screen, String text) {
		type(screen, R.id.pinglu_edit, text);
		click(screen, R.id.pinglu_com);
	}

	private int count(Predicate<Call> which) {
		synchronized (server) {
			// Counted under the server's lock, like count by path.
			return (int) server.calls.stream().filter(which).count();
		}
	}
}
