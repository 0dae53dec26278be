/*
 * Runs the app's activities under Robolectric against a StubServer that is started anew before
 * each test, and gives subclasses the helpers they share. Before each test the server starts, the
 * app's folders are emptied and process-wide state (the MessageSqlite store and
 * MainActivity.context) is reset, so no test sees another's data. After each test every recorded
 * call must have gone over a secure connection. The helpers fall into three groups: setting up the
 * server (accounts, keys, albums, direct posts), reading back the calls it recorded (last, count),
 * and driving the UI. The UI helpers pump the main looper until a condition holds, because replies
 * from the app's network threads arrive through Handlers posted to that looper.
 */
package com.velnonex.mengmengda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnemex.newstarway.constants.Constants;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.HttpUtil;
import com.alnemex.newstarway.utils.UserUtil;
import com.example.ui.MessageSqlite;
import com.example.xinglu.MainActivity;
import com.velnonex.photoaibum.entities.PhotoAibum;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Runs the app under Robolectric against a fresh stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * The server of the current test. Its calls list is read only while holding the server's own
	 * monitor, as every reader in this class does.
	 */
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Started first, so that the app's first request finds the server listening.
		server = StubServer.start();
		// The app's folders are fixed once per run: each test starts with them empty.
		FileUtil.delete(new File(Constants.FILE_DIR).getParentFile());
		// What the process keeps across tests belongs to this test's app: its message store, and the
		// main screen's context, which the screens above it read (it is always there under them).
		Field store = MessageSqlite.class.getDeclaredField("sqlite");
		// The field is private, so it is opened by reflection before it can be written.
		store.setAccessible(true);
		// Setting a static field takes a null target; clearing it drops the store a previous test
		// left in the process.
		store.set(null, null);
		MainActivity.context = RuntimeEnvironment.getApplication();
	}

	/** What the app sends carries the player's key: none of it may travel in clear text. */
	@After
	public void everyCallWasEncrypted() {
		// Holds the same monitor that last and count take, so the list cannot change while it is
		// iterated.
		synchronized (server) {
			for (StubServer.Call call : server.calls) {
				// The message names the path that went out in clear text.
				assertTrue(call.path + " was sent over plain http", call.secure);
			}
		}
	}

	/** Lets the main looper run until the condition holds (the app's network threads answer through Handlers). */
	protected static void waitFor(BooleanSupplier condition) {
		// The deadline is 8 seconds of wall-clock time. Each round runs what is due on the main
		// looper, checks the condition, then sleeps 20 ms so that background threads can move on.
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			// idle runs only messages that are already due; it does not move the looper's clock,
			// so delayed posts need settle.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Failing here, rather than returning, keeps a test from going on with state that never
		// arrived.
		fail("condition not met in time");
	}

	/** Runs the main looper through a few frames: fragments commit, pagers lay out, delayed replies are handled. */
	protected static void idle() {
		// Moves the paused looper's clock on by 100 ms and runs every message that falls due in
		// that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** As waitFor, the main looper's clock moving on meanwhile. */
	protected static void settle(BooleanSupplier condition) {
		// Each check first advances the looper by 100 ms, so delayed posts keep firing between
		// checks until the 8-second deadline.
		waitFor(() -> {
			idle();
			return condition.getAsBoolean();
		});
	}

	/** Runs the steps while the server answers nothing (the test holds its lock), then drops the network: the app's
	 * requests fail only after the steps, and their replies reach the app's handlers. */
	protected void repliesAfter(Runnable steps) throws Exception {
		// The steps run while this test holds the server's monitor, so the server cannot answer
		// until the block ends. The steps must not wait for a reply: waitFor would run out its 8
		// seconds.
		synchronized (server) {
			steps.run();
			// Stopped while still holding the lock, so none of the requests the steps sent ever
			// gets a real answer.
			server.stop();
		}
		// 300 ms of real time lets the app's threads see their requests fail; idle then delivers
		// the failures to the handlers.
		Thread.sleep(300);
		idle();
	}

	/** Makes an account on the server and logs the app in as it, as LoginActivity does after v2_user_login. */
	protected JSONObject loginAs(String account, String name) throws Exception {
		// Every account made here uses the same password, "secret1".
		JSONObject user = server.account.addUser(account, "secret1", name);
		// Any earlier login in the same test is replaced, so the last loginAs decides who the app
		// is.
		as(user.getString("id"), name);
		return user;
	}

	/** Makes an account on the server: its id. */
	protected String player(String account, String name) throws Exception {
		return server.account.addUser(account, "secret1", name).getString("id");
	}

	/** Logs the app in as the given player with a new key. */
	protected void as(String id, String name) {
		// Each issueKey call gives a new key. aStaleLoginIsAskedToLogInAgain shows that a later
		// call leaves the key the app holds stale.
		UserUtil.setIsLoginTrue(RuntimeEnvironment.getApplication(), server.issueKey(id), id, "", "normal", name);
	}

	/** A call to the server as the given player's phone makes it, outside the app. */
	protected JSONObject post(String id, String path, JSONObject p) throws Exception {
		// Reuses the key the server already has for the player and issues one only when there is
		// none, so a post does not invalidate the app's own login as that player.
		p.put("u", id).put("k", server.keys.containsKey(id) ? server.keys.get(id) : server.issueKey(id));
		// Sent through the app's own HttpUtil over https, so these calls are recorded too and must
		// pass the encryption check after the test.
		return new JSONObject(HttpUtil.execute("https://data.example/xl/" + path, p.toString(), null, 0, 0));
	}

	/** Makes an album of the owner's through the server, with one photo of each given width, and answers it as the lists hand it on. */
	protected PhotoAibum album(String owner, String title, int limit, int... widths) throws Exception {
		// The limit travels as a string, as the app sends it.
		post(owner, "v2_add_album", new JSONObject().put("title", title).put("limit", String.valueOf(limit)));
		// The album at index 0 of the owner's list supplies the server id and the unlock value
		// used below.
		JSONObject a = albums(owner).getJSONObject(0);
		JSONArray fids = new JSONArray();
		for (int w : widths) {
			// Each width gives a width×10 png stored on the server. For example, widths 3 and 5
			// give two photos whose fids go into one v2_add_album_photos call.
			fids.put(server.saveFile(png(w, 10)));
		}
		post(owner, "v2_add_album_photos", new JSONObject().put("albumid", a.getString("id")).put("fids", fids));
		// Built from the listed values, the way the lists hand the entity on.
		PhotoAibum album = new PhotoAibum();
		album.setId(a.getString("id"));
		album.setName(title);
		album.setLimit(String.valueOf(limit));
		album.setUnlock(a.getString("unlock"));
		return album;
	}

	protected JSONArray albums(String owner) throws Exception {
		// The first page, from index 0, of at most 30 albums, taken from the reply's datas array.
		return post(owner, "v2_albums_list", new JSONObject().put("uid", owner).put("index", "0").put("count", "30")).getJSONArray("datas");
	}

	/** The parameters of the last call to the path, or null. */
	protected JSONObject last(String path) {
		synchronized (server) {
			// Scans from the end, so the newest call to the path wins.
			for (int i = server.calls.size() - 1; i >= 0; i--) {
				if (server.calls.get(i).path.equals(path)) {
					return server.calls.get(i).p;
				}
			}
			// Null when the path was never called.
			return null;
		}
	}

	protected int count(String path) {
		synchronized (server) {
			// Counted under the lock; the stream's long count is cast to int.
			return (int) server.calls.stream().filter(c -> c.path.equals(path)).count();
		}
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent());
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs the activity through create, start, resume and becoming visible before
		// returning it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity the given one started. */
	protected static Intent next(Activity activity) {
		// Robolectric removes the intent it returns from its queue, so each call yields the next
		// started activity and a second call does not see the same one again.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits for the activity to start another and checks which. */
	protected static Intent opens(Activity a, Class<?> type) {
		Intent[] started = { null };
		// The one-element array carries the intent out of the lambda. settle is used because the
		// start may be posted with a delay.
		settle(() -> (started[0] = next(a)) != null);
		// Compares class names taken from the intent's component.
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	protected static void click(Activity a, int id) {
		// performClick runs the listener synchronously; any reply it asks for still needs waitFor.
		a.findViewById(id).performClick();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		// A missing id ends in a NullPointerException here, not in a failed assertion.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		// Searches the whole window, so views outside the content layout are found too.
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String toast() {
		// Null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void toastIs(String text) {
		// settle, because the toast is often raised from a reply handler.
		settle(() -> text.equals(toast()));
	}

	/** Waits for a dialog that shows the message, and taps its button. */
	protected static void answer(String message, int button) {
		// The dialog counts only once it is showing and its R.id.message view holds exactly the
		// message.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message)));
		// The button id is looked up inside the dialog's own views.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** Pulls the view down from its top far enough to refresh it, and lets go. */
	protected static void pullDown(View pull) {
		// All events share t as both their down time and their event time.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Ten moves in 60 px steps, from y 60 to 600, so the finger ends 590 px below where it
		// went down.
		for (int y = 60; y <= 600; y += 60) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		// Let go at the last point of the move.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** The view of the list's item at the position (counting any header). */
	protected static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter build a fresh view, not return the one on screen.
		// Changes made to this view do not show in the list, and tests that need the live row use
		// getChildAt.
		return list.getAdapter().getView(position, null, list);
	}

	/** The list's footer (its last item). */
	protected static View footer(AdapterView<?> list) {
		// The last position, count − 1.
		return row(list, list.getAdapter().getCount() - 1);
	}

	/** A list's own adapter, without the list's header and footer. */
	protected static ListAdapter rows(Activity activity, int id) {
		// The cast fails if the list has no header or footer wrapping its adapter.
		return ((HeaderViewListAdapter) ((ListView) activity.findViewById(id)).getAdapter()).getWrappedAdapter();
	}

	/** Taps the view that offers a picture, then the chooser's camera or gallery button. */
	protected static void pick(Activity activity, int view, int button) {
		click(activity, view);
		// The chooser is the popup window the application showed most recently.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/** Picks a picture from the gallery for the view that offers one while the app cannot store it (a file stands where its folder belongs). */
	protected static void pickUnstorable(Activity activity, int view, Bitmap picture) throws Exception {
		// Deleting the folder and creating a plain file at its path makes the app's save of the
		// picture fail.
		File folder = new File(Constants.FILE_DIR);
		FileUtil.delete(folder);
		// Asserted so the test cannot pass without the file actually standing in the folder's
		// place.
		assertTrue(folder.createNewFile());
		pick(activity, view, R.id.btn_pick_photo);
		// Answers the gallery request just started, with the bitmap in the "data" extra.
		shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// Removed again, so that the app's later saves in this test can create the folder.
		assertTrue(folder.delete());
	}

	protected static Bitmap bitmap(int width, int height) {
		// ARGB_8888 bitmaps of the given size, handed to the app as camera or gallery results.
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	protected static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An all-black RGB png encoded with ImageIO. Tests tell pictures apart by width.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
