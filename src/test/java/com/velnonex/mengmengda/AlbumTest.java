/*
 * Exercises the profile, album and photo screens under Robolectric against the test server, signed
 * in as player01 before every test. Albums are made on the server with the album helper; the
 * numbers after the intimacy limit are its photos' widths, so a shown picture is identified by its
 * bitmap width. The newest photo comes first, as the width checks show. Tests step activities
 * through started intents, answer pickers with fake results, and read the static photos list that
 * AlbumPictwoActivity shares between instances. A stub media provider supplies the phone's
 * pictures, and helpers wait on the server's call log while the main thread stands still.
 */
package com.velnonex.mengmengda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.User;
import com.example.ui.Levels;
import com.example.xinglu.AddInfoActivity;
import com.example.xinglu.AlbumPictwoActivity;
import com.example.xinglu.AnquanActivity;
import com.example.xinglu.ChangeNameActivity;
import com.example.xinglu.ChangeSignActivity;
import com.example.xinglu.EditAlbumActivity;
import com.example.xinglu.FinalPlayGameAct;
import com.example.xinglu.GuanZhuPeoActivity;
import com.example.xinglu.HuoquJinbiActivity;
import com.example.xinglu.MainActivity;
import com.example.xinglu.MyZhangDanActivity;
import com.example.xinglu.PerInfoActivity;
import com.example.xinglu.PhotoAvatarDetailActivity;
import com.example.xinglu.ShowOnePicAct;
import com.example.xinglu.SixinListAct;
import com.example.xinglu.WorkVideoActivity;
import com.example.xinglu.WorksTwoActivity;
import com.velnonex.photoaibum.PhotoAlbumActivity;
import com.velnonex.photoaibum.ShowBigPic;
import com.velnonex.photoaibum.XiTongAlbumActivity;
import com.velnonex.photoaibum.XiTongPhotoActivity;
import com.velnonex.photoaibum.entities.PhotoAibum;
import com.velnonex.photoaibum.entities.PhotoItem;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class AlbumTest extends AppTest {

	/**
	 * Server id of the signed-in player, set before each test.
	 */
	private String me;

	@Before
	public void me() throws Exception {
		me = loginAs("player01", "Player").getString("id");
	}

	/** Only the photo viewer's test asks for the platform's Gallery selection. */
	@After
	public void realSpinnerSelectionOff() {
		// Without this, a test run after the viewer tests would keep the real Gallery selection
		// behavior.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void myProfileChangesAvatarBackgroundAndCityAndOpensItsRows() throws Exception {
		PhotoAibum trip = album(me, "Trip", 0, 11, 12);
		server.user(me).put("money", 84100);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.index4);
		// Clicks again on every poll until the tab starts an activity, so the test does not depend
		// on when the head image first answers a click.
		waitFor(() -> {
			click(main, R.id.iv_user_head);
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		ActivityController<PerInfoActivity> c = Robolectric.buildActivity(PerInfoActivity.class, next(main)).setup();
		PerInfoActivity info = c.get();
		// With photos 11 and 12, the first cell shows the newer one, width 12, and the third cell
		// stays hidden.
		waitFor(() -> width(info.findViewById(R.id.xiangce_one)) == 12 && info.findViewById(R.id.xiangce_three).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, info.findViewById(R.id.xiangce_two).getVisibility());
		// The wealth badge must be the level image at index 29 for the 84100 money set above.
		assertEquals(Levels.user_levelsImgs[29], shadowOf(((ImageView) info.findViewById(R.id.caifu_two)).getDrawable()).getCreatedFromResId());

		// A picture the phone cannot store (a file where its folder belongs) is dropped.
		pickUnstorable(info, R.id.perinfo_user_head, bitmap(30, 30));
		pick(info, R.id.perinfo_user_head, R.id.btn_pick_photo);
		shadowOf(info).receiveResult(next(info), Activity.RESULT_OK, new Intent().putExtra("data", bitmap(30, 30)));
		waitFor(() -> server.files.containsKey(MyMsg.getInstance().getHeader()));
		assertEquals(MyMsg.getInstance().getHeader(), server.user(me).getString("header"));

		// With no rows, the media provider answers queries with null; the camera path is taken
		// next.
		mediaStore(null);
		pick(info, R.id.perinfo_header_bg, R.id.btn_take_photo);
		// The camera answers with no data, and the screen goes on to a crop intent asking for a
		// 3-wide aspect.
		shadowOf(info).receiveResult(next(info), Activity.RESULT_OK, null);
		Intent crop = next(info);
		assertEquals(3, crop.getIntExtra("aspectX", 0));
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(60, 40)));
		toastIs("背景修改成功");
		assertTrue(server.files.containsKey(server.user(me).getString("poster")));

		click(info, R.id.diqu_layout);
		shadowOf(info).receiveResult(next(info), Activity.RESULT_OK, new Intent().putExtra("cityname", "杭州"));
		toastIs("地区修改成功");
		assertEquals("杭州", server.user(me).getString("city"));

		// Each row pairs a profile entry with the screen it must open; only the album screen is
		// also checked for the player's uid.
		Object[][] screens = { { R.id.nichen_layout, ChangeNameActivity.class }, { R.id.qianming_layout, ChangeSignActivity.class },
				{ R.id.perinfo_picture_layout, PhotoAlbumActivity.class }, { R.id.anquan_layout, AnquanActivity.class },
				{ R.id.perinfo_guanzhu_linear, GuanZhuPeoActivity.class }, { R.id.perinfo_sixin_linear, SixinListAct.class },
				{ R.id.perinfo_chongzhi_linear, HuoquJinbiActivity.class }, { R.id.zhangdan_layout, MyZhangDanActivity.class } };
		for (Object[] row : screens) {
			click(info, (Integer) row[0]);
			Intent opened = opens(info, (Class<?>) row[1]);
			// The album screen must be given the uid of the player whose albums it lists.
			if (row[1] == PhotoAlbumActivity.class) {
				assertEquals(me, opened.getStringExtra("uid"));
			}
		}
		start(MyZhangDanActivity.class).findViewById(R.id.myzhangdan_back_layout).performClick();
		// A photo of width 13 is added straight on the server, bypassing the app.
		post(me, "v2_add_album_photos", new JSONObject().put("albumid", trip.getId()).put("fids", new JSONArray().put(server.saveFile(png(13, 10)))));
		// Pausing and resuming makes the profile reload, so the new photo shows first and the
		// third cell appears.
		c.pause().resume();
		waitFor(() -> width(info.findViewById(R.id.xiangce_one)) == 13);
		assertEquals(View.VISIBLE, info.findViewById(R.id.xiangce_three).getVisibility());

		// With no active network, a tap on the head is refused with a toast and no picker opens.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		click(info, R.id.perinfo_user_head);
		assertEquals("网络未连接，头像不可设置", toast());
	}

	@Test
	public void albumsListInPagesOfThreeAndAreCreatedAndEdited() throws Exception {
		// Three albums fill the first page.
		for (int i = 1; i <= 3; i++) {
			album(me, "A" + i, 0);
		}
		ActivityController<PhotoAlbumActivity> c = Robolectric.buildActivity(PhotoAlbumActivity.class,
				new Intent().putExtra("uid", me).putExtra("name", "Player")).setup();
		ListAdapter rows = rows(c.get(), R.id.works_list);
		// Row 0 carries the add button, so the first page needs two rows.
		waitFor(() -> rows.getCount() == 2);
		rows.getView(0, null, null).findViewById(R.id.workslist_add_albm).performClick();
		AddInfoActivity add = start(AddInfoActivity.class, next(c.get()));
		click(add, R.id.complete_btn);
		// An empty form is refused with an input-error toast.
		assertEquals("输入错误", toast());
		type(add, R.id.album_name, "A4");
		type(add, R.id.album_qinmi, "5");
		click(add, R.id.complete_btn);
		waitFor(add::isFinishing);

		c.pause().resume();
		// After A4 is made the first page still holds three albums, with the newest, A4, in row 1.
		waitFor(() -> rows.getCount() == 2 && "A4".equals(cell(rows, 1, R.id.caiyiitem_tv_one)));
		// The list footer loads the next page, which brings the oldest album, A1, into row 2.
		footer(c.get().findViewById(R.id.works_list)).performClick();
		waitFor(() -> rows.getCount() == 3);
		assertEquals("A1", cell(rows, 2, R.id.caiyiitem_tv_one));

		rows.getView(1, null, null).findViewById(R.id.caiyiitem_img_one).performClick();
		AlbumPictwoActivity photos = start(AlbumPictwoActivity.class, next(c.get()));
		click(photos, R.id.albumpiclist_title_edit);
		EditAlbumActivity edit = start(EditAlbumActivity.class, next(photos));
		type(edit, R.id.edit_album_name, "B4");
		type(edit, R.id.edit_album_qinmi, "2");
		click(edit, R.id.edt_photoaiblum_btn);
		waitFor(edit::isFinishing);
		c.pause().resume();
		waitFor(() -> "B4".equals(cell(rows, 1, R.id.caiyiitem_tv_one)));
		// The intimacy field of the edit form is stored as the album's "limit".
		assertEquals("2", albums(me).getJSONObject(0).getString("limit"));
	}

	@Test
	public void anAlbumsPhotosShowInRowsAndOneOpensLarge() throws Exception {
		PhotoAibum trip = album(me, "Trip", 0, 11, 12, 13, 14);
		AlbumPictwoActivity list = start(AlbumPictwoActivity.class, new Intent().putExtra("user", me).putExtra("album", trip));
		ListAdapter rows = rows(list, R.id.album_pic_list);
		// Row 0 is the top row; photos follow three to a row, so four photos make three rows.
		waitFor(() -> rows.getCount() == 3);
		assertEquals("Trip", text(list, R.id.albumpiclist_frag_title_tv));
		// The second picture of row 1 is the second-newest photo, so the viewer opens at 2/4.
		rows.getView(1, null, null).findViewById(R.id.xiangce_second_img).performClick();
		// The platform's Gallery tells its listener only of a changed selection; Robolectric's by default calls it back at once.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		PhotoAvatarDetailActivity big = start(PhotoAvatarDetailActivity.class, next(list));
		TextView title = big.findViewById(R.id.photoavatardetail_title);
		assertEquals("2/4", title.getText().toString());
		// Gallery position 2 is the third-newest photo, width 12.
		ImageView third = (ImageView) ((AdapterView<?>) big.findViewById(R.id.photoavatardetail_gallery)).getAdapter().getView(2, null, null);
		waitFor(() -> width(third) == 12);
		// Two steps from 2 reach 4/4, where the next button is disabled.
		click(big, R.id.photoavatardetail_next);
		click(big, R.id.photoavatardetail_next);
		assertEquals("4/4", title.getText().toString());
		assertFalse(big.findViewById(R.id.photoavatardetail_next).isEnabled());
		// The shared photos list keeps the newest-first order, so its index 3 is the oldest photo,
		// width 11.
		ImageView one = start(ShowOnePicAct.class, new Intent().putExtra("fid", AlbumPictwoActivity.photos.get(3).getImg())).findViewById(R.id.showbigonepic_img);
		waitFor(() -> width(one) == 11);
	}

	@Test
	public void phonePhotosArePickedUpToNineUploadedAndShownInTheAlbum() throws Exception {
		PhotoAibum trip = album(me, "Trip", 0);
		// Eleven phone pictures: the first in bucket "Camera", the other ten in "Shots", widths 20
		// to 30.
		MatrixCursor media = new MatrixCursor(new String[] { "_id", "_data", "bucket_id", "bucket_display_name" });
		for (int i = 0; i < 11; i++) {
			media.addRow(new Object[] { i, phoneFile(20 + i), i == 0 ? "b1" : "b2", i == 0 ? "Camera" : "Shots" });
		}
		mediaStore(media);
		AlbumPictwoActivity list = start(AlbumPictwoActivity.class, new Intent().putExtra("user", me).putExtra("album", trip));
		rows(list, R.id.album_pic_list).getView(0, null, null).findViewById(R.id.xiangcetop_add_btn).performClick();
		assertTrue(list.isFinishing());
		XiTongAlbumActivity folders = start(XiTongAlbumActivity.class, next(list));
		GridView grid = folders.findViewById(R.id.album_gridview);
		// Grid position 1 is the second bucket, named with its count of ten.
		assertEquals("Shots(10)", cell(grid.getAdapter(), 1, R.id.photoalbum_item_name));
		grid.performItemClick(null, 1, 1);
		// The folder screen's intent is parceled and read back first, so the photo screen gets its
		// extras as the system would deliver them.
		ActivityController<XiTongPhotoActivity> picking = Robolectric.buildActivity(XiTongPhotoActivity.class, delivered(next(folders))).setup();
		XiTongPhotoActivity pick = picking.get();
		GridView phone = pick.findViewById(R.id.photo_gridview);
		// Ten taps on a limit of nine: the first nine are chosen and the tenth is refused.
		for (int i = 0; i < 10; i++) {
			phone.performItemClick(null, i, i);
		}
		// Tapping the first chosen photo again removes it, leaving eight.
		phone.performItemClick(null, 0, 0);
		TextView sure = pick.findViewById(R.id.btn_sure);
		assertEquals("确定(8)", sure.getText().toString());
		((GridView) pick.findViewById(R.id.gl_bottom)).performItemClick(null, 0, 0);
		ShowBigPic big = start(ShowBigPic.class, next(pick));
		// With width 21 removed, the first picture in the bottom strip is width 22.
		assertEquals(22, width(big.findViewById(R.id.iv_show_big_pic)));
		// Back from the big picture the choice stands: a tap on a chosen photo takes it out.
		picking.pause().resume();
		// Grid position 1 is width 22, still chosen after the return, so this tap removes it:
		// seven remain.
		phone.performItemClick(null, 1, 1);
		assertEquals("确定(7)", sure.getText().toString());

		sure.performClick();
		// Confirming uploads the chosen photos and reopens the album screen.
		AlbumPictwoActivity after = start(AlbumPictwoActivity.class, opens(pick, AlbumPictwoActivity.class));
		ListAdapter rows = rows(after, R.id.album_pic_list);
		// Seven photos fill three rows of three after the top row.
		waitFor(() -> rows.getCount() == 4);
		assertEquals(7, photos(trip).length());
	}

	@Test
	public void anUploadThatCannotReachTheServerSaysSoAndAddsNothing() throws Exception {
		XiTongPhotoActivity pick = oneChosen(album(me, "Trip", 0));
		// With the server stopped, the upload cannot connect.
		server.stop();
		click(pick, R.id.btn_sure);
		toastIs("网络连接错误");
		// The upload's dialog is closed after the error, and no screen is started.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(next(pick));
	}

	@Test
	public void confirmingAgainAfterTheAlbumRefusedThePhotosAddsThemOnce() throws Exception {
		PhotoAibum trip = album(me, "Trip", 0);
		XiTongPhotoActivity pick = oneChosen(trip);
		click(pick, R.id.btn_sure);
		// The player signs in on another phone while the photo goes up: the album refuses the old key.
		uploadAnswered();
		server.issueKey(me);
		// The album's making added none; the app's add is the second call.
		waitFor(() -> count("v2_add_album_photos") == 2);
		// Signs the app in again so it holds the player's current key before the retry.
		as(me, "Player");
		click(pick, R.id.btn_sure);
		opens(pick, AlbumPictwoActivity.class);
		// The refused first add left nothing, so the retry leaves exactly one photo, not two.
		assertEquals(1, photos(trip).length());
	}

	@Test
	public void anAlbumThatCannotBeReachedAfterTheUploadSaysSo() throws Exception {
		XiTongPhotoActivity pick = oneChosen(album(me, "Trip", 0));
		click(pick, R.id.btn_sure);
		// The network drops once the photo is up, before it is added to the album.
		uploadAnswered();
		server.stop();
		toastIs("网络连接错误");
		// The upload itself succeeded; only the add to the album failed.
		assertTrue(ShadowToast.showedToast("图片上传成功"));
		assertNull(next(pick));
	}

	@Test
	public void offlineEachAlbumShowsItsOwnKeptPhotosOnce() throws Exception {
		PhotoAibum trip = album(me, "Trip", 0, 11, 12);
		PhotoAibum sea = album(me, "Sea", 0, 13);
		PhotoAibum lake = album(me, "Lake", 0, 14);
		start(AlbumPictwoActivity.class, new Intent().putExtra("user", me).putExtra("album", sea));
		// Each album opened online is kept on the phone: Sea with one photo, then Trip with two.
		waitFor(() -> AlbumPictwoActivity.photos.size() == 1);
		start(AlbumPictwoActivity.class, new Intent().putExtra("user", me).putExtra("album", trip));
		waitFor(() -> AlbumPictwoActivity.photos.size() == 2);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ActivityController<AlbumPictwoActivity> c = Robolectric.buildActivity(AlbumPictwoActivity.class,
				new Intent().putExtra("user", me).putExtra("album", trip)).setup();
		assertEquals(2, AlbumPictwoActivity.photos.size());
		// A new intent switches the open screen to another album; offline, it shows that album's
		// kept photo count.
		c.newIntent(new Intent().putExtra("user", me).putExtra("album", sea));
		assertEquals(1, AlbumPictwoActivity.photos.size());
		// An album the phone never kept shows no other album's photos.
		c.newIntent(new Intent().putExtra("user", me).putExtra("album", lake));
		assertTrue(AlbumPictwoActivity.photos.isEmpty());
	}

	@Test
	public void aRefreshTheServerRefusesEmptiesTheListAndTellsIt() throws Exception {
		PhotoAibum trip = album(me, "Trip", 0, 11, 12);
		AlbumPictwoActivity list = start(AlbumPictwoActivity.class, new Intent().putExtra("user", me).putExtra("album", trip));
		AdapterView<?> view = list.findViewById(R.id.album_pic_list);
		waitFor(() -> AlbumPictwoActivity.photos.size() == 2);
		// The player signs in on another phone: the refresh is refused, and no row of the old photos stays.
		server.issueKey(me);
		// A pull-down refresh is sent with the old key, which the server now refuses.
		pullDown(view);
		waitFor(() -> count("v2_album_photos") == 2 && AlbumPictwoActivity.photos.isEmpty());
		idle();
		// Once the main thread runs, no row with a first picture remains.
		assertNull(view.findViewById(R.id.xiangce_first_img));
	}

	@Test
	public void afterARefreshTheViewerShowsTheTappedPhotoAndStopsAtTheLast() throws Exception {
		PhotoAibum trip = album(me, "Trip", 0, 11, 12);
		AlbumPictwoActivity list = start(AlbumPictwoActivity.class, new Intent().putExtra("user", me).putExtra("album", trip));
		waitFor(() -> AlbumPictwoActivity.photos.size() == 2);
		post(me, "v2_add_album_photos", new JSONObject().put("albumid", trip.getId()).put("fids", new JSONArray().put(server.saveFile(png(13, 10)))));
		pullDown(list.findViewById(R.id.album_pic_list));
		waitFor(() -> AlbumPictwoActivity.photos.size() == 3);
		rows(list, R.id.album_pic_list).getView(1, null, null).findViewById(R.id.xiangce_first_img).performClick();
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		PhotoAvatarDetailActivity big = start(PhotoAvatarDetailActivity.class, next(list));
		ImageView first = (ImageView) ((AdapterView<?>) big.findViewById(R.id.photoavatardetail_gallery)).getAdapter().getView(0, null, null);
		// After the refresh, the tapped first picture of row 1 is the newest photo, width 13, at
		// gallery position 0.
		waitFor(() -> width(first) == 13);
		// Without a count the viewer still stops at the last photo it holds.
		PhotoAvatarDetailActivity last = start(PhotoAvatarDetailActivity.class, new Intent().putExtra("album", trip).putExtra("position", 2));
		assertFalse(last.findViewById(R.id.photoavatardetail_next).isEnabled());
	}

	@Test
	public void worksOpenFreeAlbumsAndUnlockLockedOnesOnlyWithEnoughIntimacy() throws Exception {
		String star = player("star0001", "Star");
		// Free needs intimacy 0 and Shut needs 5; their photos are widths 11 and 12.
		album(star, "Free", 0, 11);
		album(star, "Shut", 5, 12);
		User owner = new User();
		owner.setUid(star);
		owner.setName("Star");
		FinalPlayGameAct play = start(FinalPlayGameAct.class, new Intent().putExtra("user", owner));
		click(play, R.id.finalplaygameact_jiesuo_framelayout);
		WorksTwoActivity works = start(WorksTwoActivity.class, next(play));
		ListAdapter rows = rows(works, R.id.works_list);
		waitFor(() -> rows.getCount() == 2);
		View row = rows.getView(1, null, null);
		// Row 1 holds both albums: Shut in the first cell, Free in the second.
		assertEquals("5亲密度可见 0亲密度可见", cell(rows, 1, R.id.caiyiitem_tv_qinmi) + " " + cell(rows, 1, R.id.caiyiitem_tv_qinmi_two));
		row.findViewById(R.id.caiyiitem_img_two).performClick();
		// A free album opens straight away, its PhotoAibum carried in the "album" extra.
		assertEquals("Free", ((PhotoAibum) next(works).getExtras().get("album")).getName());

		row.findViewById(R.id.caiyiitem_img_one).performClick();
		answer("是否消耗亲密度解锁！", R.id.confirm_btn);
		// The player has no intimacy with the owner yet, so the unlock is refused and nothing
		// opens.
		toastIs("亲密度不足，需要5，当前0");
		assertNull(next(works));

		// 100 money is credited, then five of gift 101 are sent to the owner; after that the same
		// unlock goes through.
		server.game.credit(me, 100);
		post(me, "v2_buyandsend_gift02", new JSONObject().put("pid", "101").put("rid", star).put("count", "5"));
		row.findViewById(R.id.caiyiitem_img_one).performClick();
		answer("是否消耗亲密度解锁！", R.id.confirm_btn);
		AlbumPictwoActivity shut = start(AlbumPictwoActivity.class, opens(works, AlbumPictwoActivity.class));
		waitFor(() -> rows(shut, R.id.album_pic_list).getCount() == 2);
		// Another player's album is shown without its edit button.
		assertEquals(View.GONE, shut.findViewById(R.id.albumpiclist_title_edit).getVisibility());

		String file = "/sdcard/xl/zip/w1/work.mp4";
		VideoView video = start(WorkVideoActivity.class, new Intent().putExtra("video", file)).findViewById(R.id.worksvideo);
		// The path given in the "video" extra is what the view plays, and playback has started.
		assertEquals(file, shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	/**
	 * Reads back up to 100 photos of the album from the server.
	 */
	private JSONArray photos(PhotoAibum album) throws Exception {
		return post(me, "v2_album_photos", new JSONObject().put("albumid", album.getId()).put("count", "100")).getJSONArray("datas");
	}

	/** The phone-photo screen for the album, its one phone photo chosen. */
	private static XiTongPhotoActivity oneChosen(PhotoAibum album) throws Exception {
		// A phone album holding one picture of width 20; the screen reads it from the "aibum"
		// extra and the target album from "album".
		PhotoAibum phone = new PhotoAibum();
		phone.getBitList().add(new PhotoItem(1, phoneFile(20)));
		// Tapping grid position 0 chooses that single picture.
		XiTongPhotoActivity pick = start(XiTongPhotoActivity.class, new Intent().putExtra("aibum", phone).putExtra("album", album));
		((GridView) pick.findViewById(R.id.photo_gridview)).performItemClick(null, 0, 0);
		return pick;
	}

	/** Waits, the app's main thread standing still, until the server has answered the photo's upload. */
	private void uploadAnswered() throws Exception {
		// Polls up to 400 times at 20 ms, about eight seconds, for the upload call to be logged.
		for (int i = 0; i < 400 && count("file_upload") == 0; i++) {
			Thread.sleep(20);
		}
		// An extra second lets the server's answer come in while the app has not yet handled it.
		Thread.sleep(1000);
	}

	/** The intent as the system hands it to the screen it starts: written to a parcel and read back. */
	private static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The position is rewound to the start before reading, or the read would begin past the
		// written data.
		parcel.setDataPosition(0);
		Intent out = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return out;
	}

	/** A picture file on the phone, of the given width. */
	private static String phoneFile(int width) throws Exception {
		// Written to the app's cache folder as a PNG 10 pixels high, named by its width.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), width + ".png");
		Files.write(f.toPath(), png(width, 10));
		return f.getPath();
	}

	/**
	 * Registers a stub under the "media" authority so the app's media store queries reach the
	 * given rows.
	 */
	private static void mediaStore(Cursor rows) {
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		MediaStoreOf store = new MediaStoreOf(rows);
		store.attachInfo(RuntimeEnvironment.getApplication(), info);
		// Registration goes through Robolectric's resolver, not a manifest entry.
		ShadowContentResolver.registerProviderInternal("media", store);
	}

	/** The phone's media store, holding the given rows of pictures; it takes in the files it is told of (the camera's). */
	public static class MediaStoreOf extends ContentProvider {
		/**
		 * May be null; queries then answer null.
		 */
		private final Cursor rows;

		MediaStoreOf(Cursor rows) {
			this.rows = rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return rows;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Calls get an empty bundle, not null.
			return new Bundle();
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Delete and update report no rows changed.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Inflates a fresh row view, with no view to reuse, and reads one text field from it.
	 */
	private static String cell(Adapter rows, int row, int id) {
		return text(rows.getView(row, null, null), id);
	}

	private static int width(ImageView view) {
		// Answers 0 while the view holds no bitmap yet, so a wait on a width keeps polling until
		// the picture arrives.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}
}
