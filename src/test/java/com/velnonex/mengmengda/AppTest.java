package com.velnonex.mengmengda;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alnemex.newstarway.constants.Constants;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.UserUtil;

import java.io.File;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

/** Runs the app under Robolectric against a fresh stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		// The app's folders are fixed once per run: each test starts with them empty.
		FileUtil.delete(new File(Constants.FILE_DIR).getParentFile());
	}

	/** Lets the main looper run until the condition holds (the app's network threads answer through Handlers). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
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
		fail("condition not met in time");
	}

	/** Makes an account on the server and logs the app in as it, as LoginActivity does after v2_user_login. */
	protected JSONObject loginAs(String account, String name) throws Exception {
		JSONObject user = server.account.addUser(account, "secret1", name);
		String id = user.getString("id");
		UserUtil.setIsLoginTrue(RuntimeEnvironment.getApplication(), server.issueKey(id), id,
				user.optString("header"), user.optString("type"), name);
		return user;
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity the given one started. */
	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
