/*
 * Robolectric tests that drive the game, shop, bill, coin and gift screens against the fake server
 * the tests share, logged in as a player beside a star who owns one role. Most tests move through
 * the screens the same way: they click a control, take the intent that screen started, and start
 * the next screen from that intent. They poll until asynchronous replies arrive. Outcomes are
 * checked on the views, on toasts and dialogs, and in the server's own user records (golds, vip,
 * intimacy). The me, star and role fields are set again before every test, so no test depends on
 * another.
 */
package com.velnonex.mengmengda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alnemex.newstarway.constants.Constants;
import com.alnemex.newstarway.entity.User;
import com.example.testgridview.PullToRefreshGridView;
import com.example.xinglu.DuiZhanListActivity;
import com.example.xinglu.FinalPlayGameAct;
import com.example.xinglu.GameRoleListActivity;
import com.example.xinglu.GameShouYeAct;
import com.example.xinglu.GiftListActivity;
import com.example.xinglu.HuoquJinbiActivity;
import com.example.xinglu.MainActivity;
import com.example.xinglu.MyZhangDanActivity;
import com.example.xinglu.PerInfoActivity;
import com.example.xinglu.SendGiftAct;
import com.example.xinglu.ShangChengActivity;
import com.example.xinglu.VipXiangQingActivity;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GameTest extends AppTest {

	/**
	 * me and star are server user ids; role is the JSON the server returned for the star's role,
	 * read later for its gid, gfile and name.
	 */
	private String me, star;
	private JSONObject role;

	@Before
	public void players() throws Exception {
		// Runs before each test, so every test starts logged in as player01 with a fresh star and
		// one role named 星之子.
		me = loginAs("player01", "Player").getString("id");
		star = player("star0001", "Star");
		role = server.game.addRole(star, "星之子", null, null, "3");
	}

	@Test
	public void gamePageFromAHomeTileDownloadsUnzipsOpensWithMyIntimacyAndDeletesTheGame() throws Exception {
		// 100 coins, then roses sent as 1 and then 2 at 10 coins each, leave 70 coins and an
		// intimacy of 1 + 2 = 3, which the game screen shows.
		server.game.credit(me, 100);
		sendRoses(1);
		sendRoses(2);
		MainActivity main = start(MainActivity.class);
		// The tile is built again when the reply comes: wait for the player's name on it.
		waitFor(() -> main.findViewById(R.id.FirstListView) != null && !text(row(main.findViewById(R.id.FirstListView), 1), R.id.top_name).isEmpty());
		// Row 1 is the first tile after the list's header; its image opens that player's game
		// page.
		row(main.findViewById(R.id.FirstListView), 1).findViewById(R.id.top_img).performClick();
		GameShouYeAct page = start(GameShouYeAct.class, opens(main, GameShouYeAct.class));
		assertEquals("星", text(page, R.id.youxishouye_xing));
		click(page, R.id.entergame_img);
		// Choosing cancel_btn in the non-wifi prompt still goes on to download, as the game screen
		// opening next shows.
		answer("当前不是出在wifi环境下，是否继续下载？", R.id.cancel_btn);
		FinalPlayGameAct play = start(FinalPlayGameAct.class, opens(page, FinalPlayGameAct.class));
		assertEquals("3", text(play, R.id.finalplaygameact_qinmi_tv));
		// The package is unzipped into a directory named by the role's gfile under ZIPFILE_DIR;
		// role.json inside it shows the unzip finished.
		File game = new File(Constants.ZIPFILE_DIR + role.getString("gfile"));
		assertTrue(new File(game, "role.json").isFile());

		// The click goes to the same game page, which is still running, so the second entry takes
		// the already-unzipped path.
		click(page, R.id.entergame_img);
		// Unzipped already: it opens at once.
		Intent again = next(page);
		assertEquals(FinalPlayGameAct.class.getName(), again.getComponent().getClassName());
		assertNotNull(again.getExtras().get("gameuser"));
		click(page, R.id.deletegame_img);
		answer("删除游戏后系统会保存您的积分，重新下载即可继续玩！", R.id.confirm_btn);
		// Confirming the delete removes the whole unzipped directory.
		assertFalse(game.exists());
	}

	@Test
	public void rolesAndBattlesOpenTheChosenRolesGamePage() throws Exception {
		JSONObject other = server.game.addRole(star, "月之子", null, null, "5");
		// Records a battle of mine on the second role, so the battle list below has one row.
		server.game.addBattle(me, other.getString("gid"), true);
		User owner = new User();
		owner.setUid(star);
		GameRoleListActivity roles = start(GameRoleListActivity.class, new Intent().putExtra("user", owner));
		AdapterView<?> list = roles.findViewById(R.id.role_list);
		// 4 is the star's two roles plus the list's header and footer; position 1 is the first
		// role.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("星之子", text(row(list, 1), R.id.myduizhan_name));
		list.performItemClick(null, 1, 0);
		start(GameShouYeAct.class, next(roles));
		// The chosen role reaches the page through its intent; the page's v2_gameuser_info request
		// must carry that role's gid.
		waitFor(() -> last("v2_gameuser_info") != null);
		assertEquals(role.getString("gid"), last("v2_gameuser_info").optString("gid"));

		DuiZhanListActivity battles = start(DuiZhanListActivity.class);
		AdapterView<?> played = battles.findViewById(R.id.duizhan_list);
		// 3 is the single battle plus header and footer.
		waitFor(() -> played.getAdapter().getCount() == 3);
		assertEquals("月之子", text(row(played, 1), R.id.myduizhan_name));
		played.performItemClick(null, 1, 0);
		assertEquals(other.getString("gid"), ((User) next(battles).getExtras().get("user")).getGid());

		// Offline, a player's roles are read back from their own cache (I have none), and the star's other role opens as itself.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		User player = new User();
		player.setUid(me);
		// Offline, my own role list holds only header and footer (2), because nothing was cached
		// for me.
		assertEquals(2, ((AdapterView<?>) start(GameRoleListActivity.class, new Intent().putExtra("user", player)).findViewById(R.id.role_list)).getAdapter().getCount());
		GameRoleListActivity cached = start(GameRoleListActivity.class, new Intent().putExtra("user", owner));
		((AdapterView<?>) cached.findViewById(R.id.role_list)).performItemClick(null, 2, 1);
		assertEquals("月", text(start(GameShouYeAct.class, next(cached)), R.id.youxishouye_xing));
	}

	@Test
	public void vipIsBoughtWithCoinsAndShortOfCoinsOffersThem() throws Exception {
		// The first purchase runs with no coins, so it must offer the coin screen; the second runs
		// with 100.
		ShangChengActivity shop = start(ShangChengActivity.class);
		waitFor(() -> shop.findViewById(R.id.putongvip) != null);
		// The details link opens the VIP description screen.
		click(shop, R.id.vip_xiangqign_tv);
		opens(shop, VipXiangQingActivity.class);
		click(shop, R.id.putongvip);
		click(shop, R.id.choose_yuefen_img);
		click(shop, R.id.yuefen_three);
		click(shop, R.id.vip_buy_sure);
		answer("星币不足，是否去购买？", R.id.confirm_btn);
		opens(shop, HuoquJinbiActivity.class);

		server.game.credit(me, 100);
		click(shop, R.id.vip_buy_sure);
		toastIs("购买成功");
		assertEquals(1, server.user(me).getInt("vip"));
		// Three months at 30 coins each cost 90, so 100 − 90 = 10 coins remain and vip is 1.
		assertEquals(10, server.user(me).getInt("golds"));
	}

	@Test
	public void shopBuysTheChosenPropAndOffersCoinsWhenShort() throws Exception {
		ShangChengActivity shop = start(ShangChengActivity.class);
		waitFor(() -> shop.findViewById(R.id.shop_daoju) != null);
		click(shop, R.id.shop_daoju);
		// The props grid has no header, so position 0 is its first item, 限制卡.
		AdapterView<?> grid = grid(shop, 2);
		assertEquals("限制卡", text(row(grid, 0), R.id.gift_first_tv1));
		grid.performItemClick(null, 0, 0);
		View pull = shop.findViewById(R.id.daoju_list), label = ((ViewGroup) pull).getChildAt(0);
		// A pull shows the refresh label at once, and it must hide again when the refresh ends.
		pullDown(pull);
		assertEquals(View.VISIBLE, label.getVisibility());
		waitFor(() -> label.getVisibility() == View.GONE);
		// After a choice, a cell the grid makes anew still shows its gift's picture.
		ImageView picture = row(grid, 1).findViewById(R.id.gift_first_iv1);
		waitFor(() -> picture.getDrawable() != null);
		// A cleared count counts from none.
		type(shop, R.id.sendgift_bottom_edt, "");
		// After clearing, two presses give a count of 2 (0 + 1 + 1), not 1 + 2.
		click(shop, R.id.sendgift_bottom_add);
		click(shop, R.id.sendgift_bottom_add);
		click(shop, R.id.sendgift_bottom_buy_sure);
		answer("星币不足，是否去购买？", R.id.confirm_btn);
		opens(shop, HuoquJinbiActivity.class);

		server.game.credit(me, 100);
		click(shop, R.id.sendgift_bottom_buy_sure);
		toastIs("购买成功");
		// Two cards at 30 coins each leave 100 − 60 = 40.
		assertEquals(100 - 2 * 30, server.user(me).getInt("golds"));
	}

	@Test
	public void myBillsShowWhatMyCoinsBoughtNewestFirst() throws Exception {
		server.game.credit(me, 100);
		ShangChengActivity shop = start(ShangChengActivity.class);
		waitFor(() -> shop.findViewById(R.id.putongvip) != null);
		click(shop, R.id.putongvip);
		click(shop, R.id.choose_yuefen_img);
		click(shop, R.id.yuefen_one);
		click(shop, R.id.vip_buy_sure);
		toastIs("购买成功");
		click(shop, R.id.shop_daoju);
		grid(shop, 2).performItemClick(null, 0, 0);
		click(shop, R.id.sendgift_bottom_buy_sure);
		// 100 − 30 for one month of VIP − 30 for one card = 40; waiting on the balance makes sure
		// both purchases reached the server before the bills are read.
		waitFor(() -> server.user(me).optInt("golds") == 40);

		MainActivity main = start(MainActivity.class);
		click(main, R.id.index4);
		// Clicks the head again and again until a click has started an activity, since a click
		// made too early starts nothing.
		waitFor(() -> {
			click(main, R.id.iv_user_head);
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		PerInfoActivity info = start(PerInfoActivity.class, next(main));
		click(info, R.id.zhangdan_layout);
		MyZhangDanActivity bills = start(MyZhangDanActivity.class, opens(info, MyZhangDanActivity.class));
		AdapterView<?> list = bills.findViewById(R.id.zhangdan_list);
		// This list has no header, so 2 means exactly the two purchases, and row 0 is the newest
		// (the card bought after the VIP).
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("购买限制卡×1  -30星币", text(row(list, 0), R.id.zhangdan_content));
		assertEquals("开通VIP1个月  -30星币", text(row(list, 1), R.id.zhangdan_content));
		assertFalse(text(row(list, 1), R.id.zhangdan_time).isEmpty());
	}

	@Test
	public void coinsShowTheBalanceAndPackagesAndTopUpAnswersUnpaid() throws Exception {
		server.game.credit(me, 25);
		HuoquJinbiActivity coins = start(HuoquJinbiActivity.class);
		AdapterView<?> list = coins.findViewById(R.id.jinbi_list);
		// Waits for both the three packages and the balance of 25, since they come in separate
		// replies.
		waitFor(() -> list.getAdapter().getCount() == 3 && text(coins, R.id.chognzhi_xingbi_num).equals("25"));
		View first = row(list, 0);
		assertEquals("60星币", text(first, R.id.newxingbi_num));
		first.findViewById(R.id.newxingbi_buy).performClick();
		// Buying a package only answers with this toast; the balance of 25 must stay as it was.
		assertEquals("暂不能充值：未付款", toast());
		assertEquals(25, server.user(me).getInt("golds"));
	}

	@Test
	public void aGiftSentFromTheGameScreenTakesMyCoinsAndShowsOnBothPlayersListsAlsoOffline() throws Exception {
		server.game.credit(me, 100);
		sendRoses(3);
		// Three roses at 10 coins each take 30 of 100 and raise intimacy by 3.
		assertEquals(70, server.user(me).getInt("golds"));
		assertEquals(3, server.game.intimacy(me, star));

		as(star, "Star");
		// Tab 0 is the received list; 3 is one gift row plus header and footer.
		View received = row(giftList(start(GiftListActivity.class), 0, 3), 1);
		// The received row shows the sender's name and a meili of 30, which is 3 roses × 10.
		assertEquals("Player 30", text(received, R.id.sendrec_gift_from) + " " + text(received, R.id.sendrec_gift_meili));
		as(me, "Player");
		// The network is cut at the end of the first run, so the second run must show the same
		// sent row from what was cached.
		for (int run = 0; run < 2; run++) {
			GiftListActivity gifts = start(GiftListActivity.class);
			click(gifts, R.id.send);
			View sent = row(giftList(gifts, 1, 3), 1);
			assertEquals("Star| 3 |30", text(sent, R.id.sendrec_gift_from) + "|" + text(sent, R.id.sendrec_gift_num) + "|" + text(sent, R.id.sendrec_gift_price));
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		}
	}

	@Test
	public void theGameScreensPropsListShowBeansAndBuyTheChosenCard() throws Exception {
		server.game.credit(me, 100);
		FinalPlayGameAct play = start(FinalPlayGameAct.class, new Intent().putExtra("user", starsRole()));
		click(play, R.id.finalplaygameact_buycard_relativelayout);
		SendGiftAct beans = start(SendGiftAct.class, next(play));
		// The bean list opened from the game screen holds one item, titled as a props list.
		assertEquals("豆子", text(row(grid(beans, 1), 0), R.id.gift_first_tv1));
		assertEquals("道具列表", text(beans.findViewById(R.id.shop_gift_toplayout), R.id.giftlist_title));

		click(play, R.id.finalplaygameact_card_framelayout);
		SendGiftAct cards = start(SendGiftAct.class, next(play));
		grid(cards, 1).performItemClick(null, 0, 0);
		click(cards, R.id.sendgift_bottom_buy_sure);
		toastIs("购买成功");
		// One card at 30 coins leaves 70.
		assertEquals(70, server.user(me).getInt("golds"));
		// Beans are props too: the chosen one is bought.
		grid(beans, 1).performItemClick(null, 0, 0);
		click(beans, R.id.sendgift_bottom_buy_sure);
		// The bean bought on the first screen, which is still open, takes 70 − 50 = 20.
		waitFor(() -> server.user(me).optInt("golds") == 50);
	}

	@Test
	public void theGiftAndShopScreensShowOneTabAfterARotation() {
		Object[][] screens = { { GiftListActivity.class, R.id.gift_frame }, { ShangChengActivity.class, R.id.frame_shop } };
		for (Object[] screen : screens) {
			// After setup and a recreate, the frame must show exactly one visible child; a count
			// above 1 means a tab was added again on top of the restored one.
			ActivityController<?> turned = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup();
			idle();
			turned.recreate();
			idle();
			ViewGroup frame = ((Activity) turned.get()).findViewById((Integer) screen[1]);
			int shown = 0;
			for (int i = 0; i < frame.getChildCount(); i++) {
				shown += frame.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
			}
			assertEquals(1, shown);
		}
	}

	@Test
	public void theGiftAndShopScreensOnceClosedTakeNoLateReply() throws Exception {
		// The lists are asked for, the screens close, then the network drops before any answer.
		repliesAfter(() -> {
			// Each screen sends its list request before it is destroyed, so any reply that arrives
			// later finds the screen gone.
			ActivityController<GiftListActivity> gifts = Robolectric.buildActivity(GiftListActivity.class).setup();
			click(gifts.get(), R.id.send);
			ActivityController<ShangChengActivity> shop = Robolectric.buildActivity(ShangChengActivity.class).setup();
			click(shop.get(), R.id.shop_daoju);
			idle();
			gifts.pause().stop().destroy();
			shop.pause().stop().destroy();
		});
	}

	@Test
	public void aGameFileThatIsMissingOrBrokenIsToldAndNotOpened() throws Exception {
		GameShouYeAct page = start(GameShouYeAct.class, new Intent().putExtra("user", starsRole()));
		// With the package removed, the download must fail with a toast.
		byte[] zip = server.files.remove(role.getString("gfile"));
		click(page, R.id.entergame_img);
		answer("当前不是出在wifi环境下，是否继续下载？", R.id.cancel_btn);
		toastIs("获取文件失败，请重试");
		ShadowToast.reset();
		// Serves the first half of the original bytes, a truncated zip, which must fail the same
		// way.
		server.files.put(role.getString("gfile"), Arrays.copyOf(zip, zip.length / 2));
		click(page, R.id.entergame_img);
		answer("当前不是出在wifi环境下，是否继续下载？", R.id.cancel_btn);
		toastIs("获取文件失败，请重试");
		// After a failure, no progress dialog is left showing and no game screen is started.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(next(page));
	}

	/** The player as the rankings and lists hand it on: uid, gid, the role's name and package, no id. */
	private User starsRole() throws Exception {
		// No id is set, only the fields listed, to match what the lists hand on.
		User u = new User();
		u.setUid(star);
		u.setGid(role.getString("gid"));
		u.setName(role.getString("name"));
		u.setGfile(role.getString("gfile"));
		return u;
	}

	/** Sends count roses (the third gift, 10 coins each) to the player through the game screen's gift button. */
	private void sendRoses(int count) throws Exception {
		FinalPlayGameAct play = start(FinalPlayGameAct.class, new Intent().putExtra("user", starsRole()));
		click(play, R.id.finalplaygameact_gift_framelayout);
		SendGiftAct send = start(SendGiftAct.class, next(play));
		// Position 2 of the three-item gift grid is the rose.
		grid(send, 3).performItemClick(null, 2, 0);
		type(send, R.id.sendgift_bottom_edt, String.valueOf(count));
		click(send, R.id.sendgift_bottom_buy_sure);
		// The send screen finishes only after the send completes, so the balance and intimacy can
		// be read once this wait ends.
		waitFor(send::isFinishing);
	}

	/**
	 * Waits until the daoju_list pull grid exists and its inner grid holds exactly count items.
	 * This grid has no header or footer, so count is the number of items.
	 */
	private static AdapterView<?> grid(Activity activity, int count) {
		waitFor(() -> activity.findViewById(R.id.daoju_list) != null);
		AdapterView<?> grid = ((PullToRefreshGridView) activity.findViewById(R.id.daoju_list)).getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() == count);
		return grid;
	}

	/** The list of the tab'th gift fragment (0 received, 1 sent) once it holds count rows with header and footer. */
	private static AdapterView<?> giftList(Activity activity, int tab, int count) {
		ViewGroup frame = activity.findViewById(R.id.gift_frame);
		waitFor(() -> frame.getChildCount() > tab);
		AdapterView<?> list = frame.getChildAt(tab).findViewById(R.id.sendrecgift_list);
		waitFor(() -> list.getAdapter().getCount() == count);
		return list;
	}

}
