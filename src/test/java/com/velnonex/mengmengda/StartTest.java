/*
 * Robolectric checks of start-up: the launcher entry must be LoginActivity with all eight listed
 * views present, and once loginAs has run, what follows starting LoginActivity must name
 * MainActivity.
 */
package com.velnonex.mengmengda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.example.xinglu.LoginActivity;
import com.example.xinglu.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	@Test
	public void launcherShowsTheLoginScreen() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setPackage limits the query to this app, so the first match is its own launcher
		// activity; if none matches, get(0) throws and the test fails.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);
		LoginActivity login = start(LoginActivity.class);
		for (int id : new int[] { R.id.account, R.id.password, R.id.login, R.id.register, R.id.register_phone,
				R.id.login_qq, R.id.login_weixin, R.id.login_sina }) {
			assertNotNull(login.findViewById(id));
		}
	}

	@Test
	public void aLoggedInUserGoesStraightToTheMainScreen() throws Exception {
		loginAs("player01", "Player");
		assertEquals(MainActivity.class.getName(), next(start(LoginActivity.class)).getComponent().getClassName());
	}
}
