/*
 * Robolectric tests of the main screen's tabs and its home, ranking and me pages, and of search,
 * follows and another player's page, all run against the fake server while logged in as Me.
 * Players, follows, roles and albums are seeded on the server first. The test then drives the
 * screens and compares the rows shown with what the seed data implies. Lists with a pull header
 * and footer are counted with two extra rows, so row 1 is the first player. Several tests cut the
 * network partway through to check that the same lists come back from cache, and two tests check
 * that closed screens ignore late replies and broadcasts.
 */
package com.velnonex.mengmengda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.User;
import com.example.fragment.FourFragment;
import com.example.ui.Levels;
import com.example.xinglu.EveryOneDongTaiActivity;
import com.example.xinglu.EveryOneInfoActivity;
import com.example.xinglu.GameShouYeAct;
import com.example.xinglu.GiftListActivity;
import com.example.xinglu.GuanZhuPeoActivity;
import com.example.xinglu.LoginActivity;
import com.example.xinglu.MainActivity;
import com.example.xinglu.PerInfoActivity;
import com.example.xinglu.SearchAct;
import com.example.xinglu.SetActivity;
import com.example.xinglu.ShangChengActivity;
import com.example.xinglu.SixinListAct;
import com.example.xinglu.UserInfoActivity;
import com.velnonex.photoaibum.PhotoAlbumActivity;
import com.velnonex.photoaibum.entities.PhotoAibum;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTest {

	private String me;

	@Before
	public void me() throws Exception {
		me = loginAs("player01", "Me").getString("id");
	}

	@Test
	public void mainScreenSwitchesItsFourTabsAndShowsTheMessageDot() {
		MainActivity main = start(MainActivity.class);
		// Starting the main screen sets the static MainActivity.context.
		assertNotNull(MainActivity.context);
		for (int[] tab : new int[][] { { R.id.index2, R.id.renqi_list }, { R.id.index3, R.id.guanzhu_listview },
				{ R.id.index4, R.id.iv_user_head }, { R.id.index1, R.id.FirstListView } }) {
			main.findViewById(tab[0]).performClick();
			// Each tab click must bring up and show the view that belongs to that tab.
			waitFor(() -> main.findViewById(tab[1]) != null && main.findViewById(tab[1]).isShown());
		}
		// A broadcast with the push service's message action must show the message dot and set
		// mainSiliao.
		main.sendBroadcast(new Intent("com.arrownock.push.PushService.MSG_ARRIVAL"));
		waitFor(() -> main.findViewById(R.id.my_tixing).getVisibility() == View.VISIBLE);
		assertTrue(MainActivity.mainSiliao);
	}

	@Test
	public void homeShowsRecommendedPlayersMostFollowedFirstAndATileOpensTheirGame() throws Exception {
		String amy = player("amy0001", "Amy"), ben = player("ben0001", "Ben"), cat = player("cat0001", "Cat");
		String dan = player("dan0001", "Dan");
		// The pairs give amy→ben, cat→ben, ben→cat and me→amy, so Ben has 2 followers, Cat has 1
		// and Amy has 1.
		follow(amy, ben, cat, ben, ben, cat, me, amy);
		for (String[] role : new String[][] { { amy, "日之子" }, { ben, "星之子" }, { cat, "月之子" } }) {
			server.game.addRole(role[0], role[1], null, null, "1");
		}
		// Dan has no game, Amy is followed already: neither is offered.
		MainActivity main = start(MainActivity.class);
		AdapterView<?> grid = list(main, R.id.FirstListView, 2);
		View top = row(grid, 1);
		assertEquals("星之子", text(top, R.id.top_name));
		View middle = row(grid, 2);
		assertEquals("月之子", text(middle, R.id.middle_name_one));
		// Only one middle player exists, so the second slot of the middle row is hidden.
		assertEquals(View.GONE, middle.findViewById(R.id.middle_layout_two).getVisibility());
		top.findViewById(R.id.top_img).performClick();
		assertEquals(ben, ((User) opens(main, GameShouYeAct.class).getExtras().get("user")).getUid());
		click(main, R.id.search_btn);
		opens(main, SearchAct.class);

		// Clearing the server's keys ends my session, so a new main screen must ask me to log in.
		server.keys.clear();
		MainActivity out = start(MainActivity.class);
		answer("您还未登录，请登录", R.id.confirm_btn);
		opens(out, LoginActivity.class);
	}

	@Test
	public void rankingsFollowTheServersOrderOpenThePlayerAndAreReadBackOffline() throws Exception {
		String amy = player("amy0001", "Amy"), ben = player("ben0001", "Ben"), cat = player("cat0001", "Cat");
		// Money orders the rich list (Amy 900, Cat 400, Ben 100, Me 0); Amy's vip 2 shows a vip
		// badge there.
		server.user(amy).put("money", 900).put("meili", 10).put("vip", 2);
		server.user(cat).put("money", 400);
		server.user(ben).put("money", 100);
		follow(amy, ben, cat, ben, ben, cat);
		server.game.addRole(ben, "星之子", null, null, "3");
		MainActivity main = null;
		// The network is cut after the first run, so the second run must rebuild all three lists
		// from cache.
		for (int run = 0; run < 2; run++) {
			main = start(MainActivity.class);
			click(main, R.id.index2);
			AdapterView<?> popular = list(main, R.id.renqi_list, 4);
			// Ben is shown by his role name 星之子; the second column is each row's meili, where only
			// Amy has 10.
			assertEquals("星之子 Cat Amy Me (0) (0) (10) (0)", column(popular, R.id.playladtitem_qinmi_tv) + " " + column(popular, R.id.playlast_meili_tv));
			click(main, R.id.constact_middle);
			AdapterView<?> rich = rankList(main, 1, 4);
			assertEquals("Amy Cat Ben Me (900) (400) (100) (0)", column(rich, R.id.playladtitem_qinmi_tv) + " " + column(rich, R.id.playlast_meili_tv));
			assertEquals(View.VISIBLE, row(rich, 1).findViewById(R.id.playlast_vip_img).getVisibility());
			click(main, R.id.constact_all);
			// The third list is checked only against the order the server gives.
			assertEquals("Cat 星之子 Amy Me", column(rankList(main, 2, 4), R.id.playladtitem_qinmi_tv));
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		}
		click(main, R.id.constact_group);
		AdapterView<?> popular = rankList(main, 0, 4);
		// Row 1 is Ben, who has a role, so his game page opens; row 2 is Cat, who has none, so
		// only a toast appears.
		row(popular, 1).findViewById(R.id.rank_layout).performClick();
		assertEquals(ben, ((User) opens(main, GameShouYeAct.class).getExtras().get("user")).getUid());
		row(popular, 2).findViewById(R.id.rank_layout).performClick();
		assertEquals("抱歉，暂时还没有ta的游戏", toast());
		click(main, R.id.constact_middle);
		row(rankList(main, 1, 4), 1).findViewById(R.id.rank_layout).performClick();
		assertEquals(amy, opens(main, EveryOneInfoActivity.class).getStringExtra("otherid"));
	}

	@Test
	public void theRichListLoadsTheNextPageAfterItsLastRow() throws Exception {
		for (int i = 1; i <= 10; i++) {
			// Ten players with 10 to 100 coins, plus Me with 0, make 11 players, one more than the
			// 10 the first page shows.
			server.user(player("rich" + (100 + i), "R" + i)).put("money", i * 10);
		}
		MainActivity main = start(MainActivity.class);
		click(main, R.id.index2);
		waitFor(() -> main.findViewById(R.id.constact_middle) != null);
		click(main, R.id.constact_middle);
		AdapterView<?> rich = rankList(main, 1, 10);
		// Row 11 is the footer after ten players; tapping it loads the rest, giving 11 players + 2
		// = 13.
		row(rich, 11).performClick();
		waitFor(() -> rich.getAdapter().getCount() == 13);
		// Ordered by money, the last two are R1 (10) and Me (0).
		assertEquals("R1 Me", text(row(rich, 10), R.id.playladtitem_qinmi_tv) + " " + text(row(rich, 11), R.id.playladtitem_qinmi_tv));
	}

	@Test
	public void searchFindsPlayersByNameKeepsTheNewKeyAndOpensTheChosenOne() throws Exception {
		player("amy0001", "Amy");
		player("ben0001", "Ben");
		String amelia = player("ame0001", "Amelia");
		SearchAct search = start(SearchAct.class);
		AdapterView<?> list = search.findViewById(R.id.search_list);
		((TextView) search.findViewById(R.id.search_edit)).setText("am");
		for (int run = 0; run < 2; run++) {
			click(search, R.id.searchuser_btn);
			// Each search must leave the app's key equal to the key the server currently holds for
			// me.
			waitFor(() -> list.getAdapter().getCount() == 2 && server.keys.get(me).equals(MyMsg.getInstance().getKey()));
		}
		// The same key must also be stored under "key" in the "login" preferences.
		assertEquals(server.keys.get(me), search.getSharedPreferences("login", 0).getString("key", null));
		assertEquals("名字：Amelia", text(row(list, 1), R.id.searchitem_name));
		list.performItemClick(null, 1, 1);
		UserInfoActivity info = start(UserInfoActivity.class, opens(search, UserInfoActivity.class));
		assertEquals("Amelia", text(info, R.id.userinfo_menu_name_tv));
		// The info screen must ask v2_user_baseinfo for Amelia's uid.
		waitFor(() -> last("v2_user_baseinfo") != null && amelia.equals(last("v2_user_baseinfo").optString("uid")));

		server.keys.clear();
		click(search, R.id.searchuser_btn);
		// With the key gone, the server's expiry answer must toast and empty the list.
		waitFor(() -> "过期了".equals(toast()) && list.getAdapter().getCount() == 0);
		// The list is told its rows are gone (a tap on a row it still counted would fail).
		assertEquals(0, list.getCount());
	}

	@Test
	public void aFollowShowsInBothPlayersListsAndIsFollowedBackAndUndone() throws Exception {
		String star = player("star0001", "Star");
		EveryOneInfoActivity page = start(EveryOneInfoActivity.class, new Intent().putExtra("otherid", star));
		click(page, R.id.everyone_guanzhu);
		toastIs("添加关注成功");
		// My follow list holds one row, Star, with a cancel button because the follow is one-way.
		View followed = row(list(start(GuanZhuPeoActivity.class), R.id.myguanzhu_list, 1), 1);
		assertEquals("Star", text(followed, R.id.myguanzhu_name));
		assertEquals(View.VISIBLE, followed.findViewById(R.id.quxiaoguanzhu_btn).getVisibility());

		as(star, "Star");
		GuanZhuPeoActivity theirs = start(GuanZhuPeoActivity.class);
		click(theirs, R.id.guanzhu_my);
		View fan = row(list(theirs, R.id.guanzhumy_list, 1), 1);
		assertEquals("Me", text(fan, R.id.guanzhumy_name));
		// Tapping the fan's row opens my page.
		fan.findViewById(R.id.guanzhumy_item_framelayout).performClick();
		assertEquals(me, opens(theirs, EveryOneInfoActivity.class).getStringExtra("otherid"));
		ShadowToast.reset();
		// Star follows back, which makes the follow mutual.
		fan.findViewById(R.id.tianjiaguanzhu).performClick();
		toastIs("添加关注成功");

		as(me, "Me");
		AdapterView<?> mine = list(start(GuanZhuPeoActivity.class), R.id.myguanzhu_list, 1);
		View mutual = row(mine, 1);
		// A mutual row hides the plain cancel button; its own cancel control is reached through
		// myguanzhu_huxiang.
		assertEquals(View.GONE, mutual.findViewById(R.id.quxiaoguanzhu_btn).getVisibility());
		mutual.findViewById(R.id.myguanzhu_huxiang).performClick();
		mutual.findViewById(R.id.myguan_huxiang_quxiaoguanzhu).performClick();
		// After unfollowing, only the header and footer remain (2).
		waitFor(() -> "取消关注成功".equals(toast()) && mine.getAdapter().getCount() == 2);
	}

	@Test
	public void anotherPlayersPageShowsTheirProfileAndPhotosAndOpensTheirPostsAndAlbums() throws Exception {
		String star = player("star0001", "Star");
		server.user(star).put("signs", "Hi there").put("city", "Beijing").put("money", 400);
		// An album with two photos fills two of the page's three photo slots.
		PhotoAibum trip = album(star, "Trip", 0, 11, 12);
		ActivityController<EveryOneInfoActivity> c = Robolectric.buildActivity(EveryOneInfoActivity.class, new Intent().putExtra("otherid", star)).setup();
		EveryOneInfoActivity page = c.get();
		View screen = page.getWindow().getDecorView();
		waitFor(() -> "Hi there".equals(text(screen, R.id.everyoneinfo_qianming_edt))
				&& page.findViewById(R.id.everyone_xiangce_three).getVisibility() == View.GONE);
		assertEquals("Star Beijing", text(screen, R.id.everyone_info_name) + " " + text(screen, R.id.everyoneinfo_city));
		// The ranking image must be the level picture at index 2 of Levels.user_levelsImgs, for a
		// profile with money 400.
		assertEquals(Levels.user_levelsImgs[2], shadowOf(((ImageView) page.findViewById(R.id.everyone_info_ranking)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, page.findViewById(R.id.everyone_xiangce_two).getVisibility());
		click(page, R.id.see_everyone_dongtai_btn);
		assertEquals(star, opens(page, EveryOneDongTaiActivity.class).getStringExtra("otherid"));
		click(page, R.id.everyone_info_album);
		Intent albums = opens(page, PhotoAlbumActivity.class);
		// The album screen receives the player's uid, name and sign taken from the loaded profile.
		assertEquals(star + " Star Hi there", albums.getStringExtra("uid") + " " + albums.getStringExtra("name") + " " + albums.getStringExtra("sign"));
		// Back on the page, a photo they added since shows too.
		post(star, "v2_add_album_photos", new JSONObject().put("albumid", trip.getId()).put("fids", new JSONArray().put(server.saveFile(png(13, 10)))));
		// Pausing and resuming the page must reload the photos, so the third slot fills.
		c.pause().resume();
		waitFor(() -> page.findViewById(R.id.everyone_xiangce_three).getVisibility() == View.VISIBLE);
		// With their profile not come (the server out of reach), the albums open all the same.
		server.stop();
		EveryOneInfoActivity bare = start(EveryOneInfoActivity.class, new Intent().putExtra("otherid", star));
		toastIs("网络连接出错");
		click(bare, R.id.everyone_info_album);
		assertEquals(star, opens(bare, PhotoAlbumActivity.class).getStringExtra("uid"));
	}

	@Test
	public void meShowsMyProfileFromTheServerAndOpensMyScreens() throws Exception {
		server.user(me).put("signs", "My sign").put("meili", 100);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.index4);
		waitFor(() -> main.findViewById(R.id.tv_user_qianming) != null && "My sign".equals(text(main, R.id.tv_user_qianming)));
		main.sendBroadcast(new Intent("com.arrownock.push.PushService.MSG_ARRIVAL"));
		// The push broadcast must show the private-message dot on the me tab.
		waitFor(() -> main.findViewById(R.id.sixin_tixing).getVisibility() == View.VISIBLE);
		click(main, R.id.sixin_linear);
		opens(main, SixinListAct.class);
		// Opening the message list must clear both flags and hide the dot.
		assertFalse(MainActivity.mainSiliao || FourFragment.fourSiliao);
		assertEquals(View.GONE, main.findViewById(R.id.sixin_tixing).getVisibility());
		click(main, R.id.iv_user_head);
		User user = (User) opens(main, PerInfoActivity.class).getExtras().get("user");
		// The User handed on carries my id, my sign and a level of 1 for meili 100.
		assertEquals(me + " My sign 1", user.getUid() + " " + user.getSign() + " " + user.getSlevel());
		click(main, R.id.set_layout);
		assertEquals(me, ((User) opens(main, SetActivity.class).getExtras().get("user")).getUid());
		Object[][] rows = { { R.id.guanzhu_linear, GuanZhuPeoActivity.class }, { R.id.gift_layout, GiftListActivity.class },
				{ R.id.shop_layout, ShangChengActivity.class } };
		for (Object[] r : rows) {
			main.findViewById((Integer) r[0]).performClick();
			opens(main, (Class<?>) r[1]);
		}
	}

	@Test
	public void theMainAndFollowScreensOnceClosedTakeNoLateReplyAndNoMessage() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
		ActivityController<GuanZhuPeoActivity> follows = Robolectric.buildActivity(GuanZhuPeoActivity.class);
		// Every list is asked for, the screens close, then the network drops before any answer.
		repliesAfter(() -> {
			main.setup();
			// Opens every tab and ranking list so that each one sends its request before the
			// screen closes.
			for (int tab : new int[] { R.id.index2, R.id.constact_middle, R.id.constact_all, R.id.index3, R.id.index4 }) {
				click(main.get(), tab);
				idle();
			}
			follows.setup();
			click(follows.get(), R.id.guanzhu_my);
			idle();
			main.pause().stop().destroy();
			follows.pause().stop().destroy();
		});
		Intent push = new Intent("com.arrownock.push.PushService.MSG_ARRIVAL");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		idle();
		// Once both screens are destroyed, no receiver may remain for the push action.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push).isEmpty());
	}

	/** Each pair: the first player follows the second. */
	private void follow(String... pairs) {
		// An odd number of ids fails on pairs[i + 1] for the last one.
		for (int i = 0; i < pairs.length; i += 2) {
			server.profile.follow(pairs[i], pairs[i + 1]);
		}
	}

	/** The list once it shows count rows (besides its pull header and footer). */
	private static AdapterView<?> list(Activity activity, int id, int count) {
		// The view is looked up again on each poll, because a tab's view may not exist yet.
		waitFor(() -> activity.findViewById(id) != null && ((AdapterView<?>) activity.findViewById(id)).getAdapter().getCount() == count + 2);
		return activity.findViewById(id);
	}

	/** The tab'th ranking list (all three share one layout) once it shows count players. */
	private static AdapterView<?> rankList(Activity activity, int tab, int count) {
		ViewGroup frame = activity.findViewById(R.id.frame_rank);
		// Waits until the frame has created the tab'th list's fragment.
		waitFor(() -> frame.getChildCount() > tab);
		AdapterView<?> list = frame.getChildAt(tab).findViewById(R.id.renqi_list);
		waitFor(() -> list.getAdapter().getCount() == count + 2);
		return list;
	}

	/**
	 * Joins the text of view id in each player row, separated by spaces: position 0 (the header)
	 * and the last position (the footer) are skipped. For example, 6 adapter items give rows 1 to
	 * 4.
	 */
	private static String column(AdapterView<?> list, int id) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount() - 2; i++) {
			s.append(i == 0 ? "" : " ").append(text(row(list, i + 1), id));
		}
		return s.toString();
	}
}
