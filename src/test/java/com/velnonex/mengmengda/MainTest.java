package com.velnonex.mengmengda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.HttpUtil;
import com.alnemex.newstarway.utils.UserUtil;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTest {

	private String me;

	@Before
	public void me() throws Exception {
		me = loginAs("player01", "Me").getString("id");
	}

	@Test
	public void mainScreenSwitchesItsFourTabsAndShowsTheMessageDot() {
		MainActivity main = start(MainActivity.class, new Intent());
		assertNotNull(MainActivity.context);
		for (int[] tab : new int[][] { { R.id.index2, R.id.renqi_list }, { R.id.index3, R.id.guanzhu_listview },
				{ R.id.index4, R.id.iv_user_head }, { R.id.index1, R.id.FirstListView } }) {
			main.findViewById(tab[0]).performClick();
			waitFor(() -> main.findViewById(tab[1]) != null && main.findViewById(tab[1]).isShown());
		}
		main.sendBroadcast(new Intent("com.arrownock.push.PushService.MSG_ARRIVAL"));
		waitFor(() -> main.findViewById(R.id.my_tixing).getVisibility() == View.VISIBLE);
		assertTrue(MainActivity.mainSiliao);
	}

	@Test
	public void homeShowsRecommendedPlayersMostFollowedFirstAndATileOpensTheirGame() throws Exception {
		String amy = player("amy0001", "Amy"), ben = player("ben0001", "Ben"), cat = player("cat0001", "Cat");
		String dan = player("dan0001", "Dan");
		follow(amy, ben, cat, ben, ben, cat, me, amy);
		for (String[] role : new String[][] { { amy, "日之子" }, { ben, "星之子" }, { cat, "月之子" } }) {
			server.game.addRole(role[0], role[1], null, null, "1");
		}
		// Dan has no game, Amy is followed already: neither is offered.
		MainActivity main = start(MainActivity.class, new Intent());
		AdapterView<?> grid = list(main, R.id.FirstListView, 2);
		View top = row(grid, 0);
		assertEquals("星之子", text(top, R.id.top_name));
		View middle = row(grid, 1);
		assertEquals("月之子", text(middle, R.id.middle_name_one));
		assertEquals(View.GONE, middle.findViewById(R.id.middle_layout_two).getVisibility());
		top.findViewById(R.id.top_img).performClick();
		assertEquals(ben, ((User) opened(main, GameShouYeAct.class).getExtras().get("user")).getUid());
		main.findViewById(R.id.search_btn).performClick();
		opened(main, SearchAct.class);

		server.keys.clear();
		MainActivity out = start(MainActivity.class, new Intent());
		dialog("您还未登录，请登录").findViewById(R.id.confirm_btn).performClick();
		opened(out, LoginActivity.class);
	}

	@Test
	public void rankingsFollowTheServersOrderOpenThePlayerAndAreReadBackOffline() throws Exception {
		String amy = player("amy0001", "Amy"), ben = player("ben0001", "Ben"), cat = player("cat0001", "Cat");
		server.user(amy).put("money", 900).put("meili", 10).put("vip", 2);
		server.user(cat).put("money", 400);
		server.user(ben).put("money", 100);
		follow(amy, ben, cat, ben, ben, cat);
		server.game.addRole(ben, "星之子", null, null, "3");
		MainActivity main = null;
		for (int run = 0; run < 2; run++) {
			main = start(MainActivity.class, new Intent());
			main.findViewById(R.id.index2).performClick();
			AdapterView<?> popular = list(main, R.id.renqi_list, 4);
			assertEquals("星之子 Cat Amy Me (0) (0) (10) (0)", column(popular, R.id.playladtitem_qinmi_tv) + " " + column(popular, R.id.playlast_meili_tv));
			main.findViewById(R.id.constact_middle).performClick();
			AdapterView<?> rich = rankList(main, 1, 4);
			assertEquals("Amy Cat Ben Me (900) (400) (100) (0)", column(rich, R.id.playladtitem_qinmi_tv) + " " + column(rich, R.id.playlast_meili_tv));
			assertEquals(View.VISIBLE, row(rich, 0).findViewById(R.id.playlast_vip_img).getVisibility());
			main.findViewById(R.id.constact_all).performClick();
			assertEquals("Cat 星之子 Amy Me", column(rankList(main, 2, 4), R.id.playladtitem_qinmi_tv));
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		}
		main.findViewById(R.id.constact_group).performClick();
		AdapterView<?> popular = rankList(main, 0, 4);
		row(popular, 0).findViewById(R.id.rank_layout).performClick();
		assertEquals(ben, ((User) opened(main, GameShouYeAct.class).getExtras().get("user")).getUid());
		row(popular, 1).findViewById(R.id.rank_layout).performClick();
		assertEquals("抱歉，暂时还没有ta的游戏", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.constact_middle).performClick();
		row(rankList(main, 1, 4), 0).findViewById(R.id.rank_layout).performClick();
		assertEquals(amy, opened(main, EveryOneInfoActivity.class).getStringExtra("otherid"));
	}

	@Test
	public void theRichListLoadsTheNextPageAfterItsLastRow() throws Exception {
		for (int i = 1; i <= 10; i++) {
			server.user(player("rich" + (100 + i), "R" + i)).put("money", i * 10);
		}
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.index2).performClick();
		waitFor(() -> main.findViewById(R.id.constact_middle) != null);
		main.findViewById(R.id.constact_middle).performClick();
		AdapterView<?> rich = rankList(main, 1, 10);
		rich.getAdapter().getView(11, null, rich).performClick();
		waitFor(() -> rich.getAdapter().getCount() == 13);
		assertEquals("R1 Me", text(row(rich, 9), R.id.playladtitem_qinmi_tv) + " " + text(row(rich, 10), R.id.playladtitem_qinmi_tv));
	}

	@Test
	public void searchFindsPlayersByNameKeepsTheNewKeyAndOpensTheChosenOne() throws Exception {
		player("amy0001", "Amy");
		player("ben0001", "Ben");
		String amelia = player("ame0001", "Amelia");
		SearchAct search = start(SearchAct.class, new Intent());
		AdapterView<?> list = search.findViewById(R.id.search_list);
		((TextView) search.findViewById(R.id.search_edit)).setText("am");
		for (int run = 0; run < 2; run++) {
			search.findViewById(R.id.searchuser_btn).performClick();
			waitFor(() -> list.getAdapter().getCount() == 2 && server.keys.get(me).equals(MyMsg.getInstance().getKey()));
		}
		assertEquals(server.keys.get(me), search.getSharedPreferences("login", 0).getString("key", null));
		assertEquals("名字：Amelia", text(row(list, 1), R.id.searchitem_name));
		list.performItemClick(null, 1, 1);
		UserInfoActivity info = start(UserInfoActivity.class, opened(search, UserInfoActivity.class));
		assertEquals("Amelia", text(info.getWindow().getDecorView(), R.id.userinfo_menu_name_tv));
		waitFor(() -> last("v2_user_baseinfo") != null && amelia.equals(last("v2_user_baseinfo").optString("uid")));

		server.keys.clear();
		search.findViewById(R.id.searchuser_btn).performClick();
		waitFor(() -> "过期了".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 0);
	}

	@Test
	public void aFollowShowsInBothPlayersListsAndIsFollowedBackAndUndone() throws Exception {
		String star = player("star0001", "Star");
		EveryOneInfoActivity page = start(EveryOneInfoActivity.class, new Intent().putExtra("otherid", star));
		page.findViewById(R.id.everyone_guanzhu).performClick();
		waitFor(() -> "添加关注成功".equals(ShadowToast.getTextOfLatestToast()));
		View followed = row(list(start(GuanZhuPeoActivity.class, new Intent()), R.id.myguanzhu_list, 1), 0);
		assertEquals("Star", text(followed, R.id.myguanzhu_name));
		assertEquals(View.VISIBLE, followed.findViewById(R.id.quxiaoguanzhu_btn).getVisibility());

		as(star, "Star");
		GuanZhuPeoActivity theirs = start(GuanZhuPeoActivity.class, new Intent());
		theirs.findViewById(R.id.guanzhu_my).performClick();
		View fan = row(list(theirs, R.id.guanzhumy_list, 1), 0);
		assertEquals("Me", text(fan, R.id.guanzhumy_name));
		fan.findViewById(R.id.guanzhumy_item_framelayout).performClick();
		assertEquals(me, opened(theirs, EveryOneInfoActivity.class).getStringExtra("otherid"));
		ShadowToast.reset();
		fan.findViewById(R.id.tianjiaguanzhu).performClick();
		waitFor(() -> "添加关注成功".equals(ShadowToast.getTextOfLatestToast()));

		as(me, "Me");
		AdapterView<?> mine = list(start(GuanZhuPeoActivity.class, new Intent()), R.id.myguanzhu_list, 1);
		View mutual = row(mine, 0);
		assertEquals(View.GONE, mutual.findViewById(R.id.quxiaoguanzhu_btn).getVisibility());
		mutual.findViewById(R.id.myguanzhu_huxiang).performClick();
		mutual.findViewById(R.id.myguan_huxiang_quxiaoguanzhu).performClick();
		waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()) && mine.getAdapter().getCount() == 2);
	}

	@Test
	public void anotherPlayersPageShowsTheirProfileAndPhotosAndOpensTheirPostsAndAlbums() throws Exception {
		String star = player("star0001", "Star");
		server.user(star).put("signs", "Hi there").put("city", "Beijing").put("money", 400);
		post(star, "v2_add_album", new JSONObject().put("title", "Trip").put("limit", "0"));
		String album = post(star, "v2_albums_list", new JSONObject().put("uid", star)).getJSONArray("datas").getJSONObject(0).getString("id");
		post(star, "v2_add_album_photos", new JSONObject().put("albumid", album).put("fids", new JSONArray().put("f1").put("f2")));
		EveryOneInfoActivity page = start(EveryOneInfoActivity.class, new Intent().putExtra("otherid", star));
		View screen = page.getWindow().getDecorView();
		waitFor(() -> "Hi there".equals(text(screen, R.id.everyoneinfo_qianming_edt))
				&& page.findViewById(R.id.everyone_xiangce_three).getVisibility() == View.GONE);
		assertEquals("Star Beijing", text(screen, R.id.everyone_info_name) + " " + text(screen, R.id.everyoneinfo_city));
		assertEquals(Levels.user_levelsImgs[2], shadowOf(((ImageView) page.findViewById(R.id.everyone_info_ranking)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, page.findViewById(R.id.everyone_xiangce_two).getVisibility());
		page.findViewById(R.id.see_everyone_dongtai_btn).performClick();
		assertEquals(star, opened(page, EveryOneDongTaiActivity.class).getStringExtra("otherid"));
		page.findViewById(R.id.everyone_info_album).performClick();
		Intent albums = opened(page, PhotoAlbumActivity.class);
		assertEquals(star + " Star Hi there", albums.getStringExtra("uid") + " " + albums.getStringExtra("name") + " " + albums.getStringExtra("sign"));
	}

	@Test
	public void meShowsMyProfileFromTheServerAndOpensMyScreens() throws Exception {
		server.user(me).put("signs", "My sign").put("meili", 100);
		MainActivity main = start(MainActivity.class, new Intent());
		main.findViewById(R.id.index4).performClick();
		waitFor(() -> main.findViewById(R.id.tv_user_qianming) != null && "My sign".equals(text(main.getWindow().getDecorView(), R.id.tv_user_qianming)));
		main.sendBroadcast(new Intent("com.arrownock.push.PushService.MSG_ARRIVAL"));
		waitFor(() -> main.findViewById(R.id.sixin_tixing).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.sixin_linear).performClick();
		opened(main, SixinListAct.class);
		assertFalse(MainActivity.mainSiliao || FourFragment.fourSiliao);
		assertEquals(View.GONE, main.findViewById(R.id.sixin_tixing).getVisibility());
		main.findViewById(R.id.iv_user_head).performClick();
		User user = (User) opened(main, PerInfoActivity.class).getExtras().get("user");
		assertEquals(me + " My sign 1", user.getUid() + " " + user.getSign() + " " + user.getSlevel());
		main.findViewById(R.id.set_layout).performClick();
		assertEquals(me, ((User) opened(main, SetActivity.class).getExtras().get("user")).getUid());
		Object[][] rows = { { R.id.guanzhu_linear, GuanZhuPeoActivity.class }, { R.id.gift_layout, GiftListActivity.class },
				{ R.id.shop_layout, ShangChengActivity.class } };
		for (Object[] r : rows) {
			main.findViewById((Integer) r[0]).performClick();
			opened(main, (Class<?>) r[1]);
		}
	}

	private String player(String account, String name) throws Exception {
		return server.account.addUser(account, "secret1", name).getString("id");
	}

	/** Each pair: the first player follows the second. */
	private void follow(String... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			server.profile.follow(pairs[i], pairs[i + 1]);
		}
	}

	private void as(String id, String name) {
		UserUtil.setIsLoginTrue(RuntimeEnvironment.getApplication(), server.issueKey(id), id, "", "normal", name);
	}

	private JSONObject post(String id, String path, JSONObject p) throws Exception {
		p.put("u", id).put("k", server.keys.containsKey(id) ? server.keys.get(id) : server.issueKey(id));
		return new JSONObject(HttpUtil.execute("http://data.example/xl/" + path, p.toString(), null, 0, 0));
	}

	private JSONObject last(String path) {
		synchronized (server) {
			for (int i = server.calls.size() - 1; i >= 0; i--) {
				if (server.calls.get(i).path.equals(path)) {
					return server.calls.get(i).p;
				}
			}
			return null;
		}
	}

	/** The started activity, checked to be of the given class. */
	private static Intent opened(Activity from, Class<?> type) {
		Intent intent = next(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The list once it shows count rows (besides its pull header and footer). */
	private static AdapterView<?> list(Activity activity, int id, int count) {
		waitFor(() -> activity.findViewById(id) != null && ((AdapterView<?>) activity.findViewById(id)).getAdapter().getCount() == count + 2);
		return activity.findViewById(id);
	}

	/** The tab'th ranking list (all three share one layout) once it shows count players. */
	private static AdapterView<?> rankList(Activity activity, int tab, int count) {
		ViewGroup frame = activity.findViewById(R.id.frame_rank);
		waitFor(() -> frame.getChildCount() > tab);
		AdapterView<?> list = frame.getChildAt(tab).findViewById(R.id.renqi_list);
		waitFor(() -> list.getAdapter().getCount() == count + 2);
		return list;
	}

	private static String column(AdapterView<?> list, int id) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount() - 2; i++) {
			s.append(i == 0 ? "" : " ").append(text(row(list, i), id));
		}
		return s.toString();
	}

	private static Dialog dialog(String message) {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message)));
		return ShadowDialog.getLatestDialog();
	}

	/** The view of the position'th item, past the list's pull header. */
	private static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position + (list instanceof com.example.util.XListView ? 1 : 0), null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
