/*
 * Drives the account screens under Robolectric against the test server held by the AppTest base
 * class. Each test starts a screen, types into its fields and clicks its buttons, then follows the
 * started intent into the next screen. It checks toasts, the user record the server stored, and
 * the login state that UserUtil and the MyMsg singleton hold. The server and MyMsg are shared
 * through the whole flow, so a later step reads back what an earlier screen wrote. Values the
 * server issued, such as keys and SMS codes, are read from its maps instead of being hard-coded.
 */
package com.velnonex.mengmengda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.UserUtil;
import com.example.xinglu.*;
import com.valravo.api.VerificationCode;
import com.valravo.listener.UcsReason;
import com.valravo.listener.VerificationCodeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTest {

	@Test
	public void passwordLoginOpensTheMainScreenAndAWrongOneStays() throws Exception {
		// The record returned here is the server's own stored user, so its id can be used to look
		// up the key the server issued.
		JSONObject me = server.account.addUser("player01", "secret1", "Pat");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login);
		assertEquals("账号或密码不能为空", toast());
		type(login, R.id.account, "player01");
		type(login, R.id.password, "wrong01");
		click(login, R.id.login);
		toastIs("账号或密码错误");
		// The empty-field click has already been refused by then, yet only one call is logged, so
		// the empty check happens before any request and only the wrong password reached the
		// server.
		assertEquals(1, server.calls.size());
		assertFalse(login.isFinishing() || UserUtil.isLogin(login));
		type(login, R.id.password, "secret1");
		click(login, R.id.login);
		opens(login, MainActivity.class);
		assertTrue(UserUtil.isLogin(login));
		// The client must hold exactly the key the server issued for this user id, not merely some
		// key.
		assertEquals(server.keys.get(me.getString("id")), MyMsg.getInstance().getKey());
		assertEquals("Pat", MyMsg.getInstance().getName());
	}

	@Test
	public void socialSignInFillsInANewAccountAndReachesItAgainAfterALogout() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// No account exists before this click: the QQ sign-in creates one on the server with a
		// third-party id starting "qq:", but the player counts as logged in only after the name
		// form is completed.
		click(login, R.id.login_qq);
		TianXieActivity tx = start(TianXieActivity.class, opens(login, TianXieActivity.class));
		String qq = MyMsg.getInstance().getId();
		assertTrue(server.user(qq).optString("third").startsWith("qq:"));
		assertFalse(UserUtil.isLogin(tx));
		type(tx, R.id.loginfirst_name_edit, "Quinn");
		click(tx, R.id.tianxie_com);
		assertEquals("Quinn", opens(tx, MainActivity.class).getStringExtra("name"));
		assertEquals("Quinn", server.user(qq).getString("name"));
		assertTrue(UserUtil.isLogin(tx));

		// SetActivity is started with a User extra; an empty User is enough for the logout path.
		SetActivity set = start(SetActivity.class, new Intent().putExtra("user", new User()));
		click(set, R.id.login_out);
		answer("是否退出登录！", R.id.confirm_btn);
		login = start(LoginActivity.class, opens(set, LoginActivity.class));
		click(login, R.id.login_qq);
		opens(login, MainActivity.class);
		assertEquals(qq, MyMsg.getInstance().getId());
		assertEquals("Quinn", MyMsg.getInstance().getName());
		// The second QQ sign-in reaches the record made the first time and creates no new user, so
		// the server still holds one user and MyMsg gets back the same id and name.
		assertEquals(1, server.users.size());
	}

	@Test
	public void registerAnAccountThenFillInTheProfile() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.register);
		RegisterXingLuActivity reg = start(RegisterXingLuActivity.class, opens(login, RegisterXingLuActivity.class));
		click(reg, R.id.xinglu_xieyi);
		opens(reg, XieyiAct.class);
		type(reg, R.id.xinglu_zhanghao, "newbie01");
		type(reg, R.id.xinglu_pw, "secret1");
		type(reg, R.id.repeat_xinglu_pw, "secret1");
		click(reg, R.id.register_xinglu_complete);
		TianXieActivity tx = start(TianXieActivity.class, opens(reg, TianXieActivity.class));
		// The server record is read live, so the final assertions see whatever the profile form
		// sent.
		JSONObject me = server.user(MyMsg.getInstance().getId());
		// A picture the phone cannot store (a file where its folder belongs) is dropped; the next one goes up.
		pickUnstorable(tx, R.id.loginfirst_header_layout, bitmap(60, 60));
		// The avatar: the chooser's gallery entry, whose cropped picture comes back as "data".
		pick(tx, R.id.loginfirst_header_layout, R.id.btn_pick_photo);
		// The gallery result is answered with a 60×60 bitmap under "data", the shape the screen
		// reads back after cropping.
		shadowOf(tx).receiveResult(next(tx), Activity.RESULT_OK, new Intent().putExtra("data", bitmap(60, 60)));
		toastIs("头像上传成功");
		// The city: a province, then one of its cities.
		click(tx, R.id.city_relativelayout);
		Intent pick = opens(tx, provinceList.class);
		provinceList cities = start(provinceList.class, pick);
		// Province position 18, then city position 1, give the city that the final check expects
		// as 深圳.
		item(cities, R.id.listview_province, 18);
		item(cities, R.id.listview_city, 1);
		shadowOf(tx).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		type(tx, R.id.loginfirst_name_edit, "Newbie");
		type(tx, R.id.loginfirst_qianming_edt, "hello");
		click(tx, R.id.loginfirst_woman);
		click(tx, R.id.tianxie_com);
		opens(tx, MainActivity.class);
		// All fields are joined into one string so a failure shows every value at once: the woman
		// button stores sex "0", and the header id must name a file the server holds.
		assertEquals("Newbie 0 深圳 hello true", me.getString("name") + " " + me.getString("sex") + " "
				+ me.getString("city") + " " + me.getString("signs") + " " + server.files.containsKey(me.getString("header")));
		assertTrue(UserUtil.isLogin(tx));
		// The profile step leaves the password chosen at registration unchanged.
		assertEquals("secret1", me.getString("password"));
	}

	@Test
	public void registrationRefusesBadAccountsAndPasswords() throws Exception {
		server.account.addUser("taken001", "secret1", "T");
		RegisterXingLuActivity reg = start(RegisterXingLuActivity.class);
		type(reg, R.id.xinglu_zhanghao, "abc");
		type(reg, R.id.xinglu_pw, "secret1");
		type(reg, R.id.repeat_xinglu_pw, "secret2");
		click(reg, R.id.register_xinglu_complete);
		// The mismatch is reported first even though the account "abc" is also too short, so the
		// repeat check runs before the length check.
		assertEquals("两次密码不一样", toast());
		type(reg, R.id.repeat_xinglu_pw, "secret1");
		click(reg, R.id.register_xinglu_complete);
		assertEquals("请输入6~12个字符，字母和数字相结合", toast());
		type(reg, R.id.xinglu_zhanghao, "taken001");
		type(reg, R.id.xinglu_pw, "12345");
		type(reg, R.id.repeat_xinglu_pw, "12345");
		// The red warning for the first password stays hidden while typing; only the click brings
		// the rule up, as a toast.
		assertEquals(View.GONE, reg.findViewById(R.id.pw_one_red).getVisibility());
		click(reg, R.id.register_xinglu_complete);
		assertEquals("请输入6~12个字符，字母和数字相结合", toast());
		// Every refusal so far came from the client: no request has reached the server yet.
		assertTrue(server.calls.isEmpty());
		type(reg, R.id.xinglu_pw, "secret1");
		type(reg, R.id.repeat_xinglu_pw, "secret1");
		click(reg, R.id.register_xinglu_complete);
		// The taken account passes every client check and is refused only by the server, which
		// still holds its single user.
		toastIs("账号已存在");
		assertEquals(1, server.users.size());
	}

	@Test
	public void registerByPhoneWithTheCodeTheServerSent() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.register_phone);
		RegisterPhoneActivity phone = start(RegisterPhoneActivity.class, opens(login, RegisterPhoneActivity.class));
		type(phone, R.id.et_phoneNumber, "1380013800");
		click(phone, R.id.btn_next);
		// "1380013800" has ten digits, so the screen refuses it before asking for a code.
		assertEquals("请输入合法的手机号码", toast());
		type(phone, R.id.et_phoneNumber, "13800138000");
		click(phone, R.id.btn_next);
		YanZhengActivity check = start(YanZhengActivity.class, opens(phone, YanZhengActivity.class));
		String code = server.account.codes.get("13800138000");
		// The code the server sent is read from its map; appending a digit makes a wrong one.
		type(check, R.id.yanzheng, code + "1");
		click(check, R.id.resend);
		toastIs("验证码错误");
		type(check, R.id.yanzheng, code);
		click(check, R.id.resend);
		// A click on the resend button submits the typed code; with the right code the screen
		// moves on to the password form.
		RegisterInfoActivity info = start(RegisterInfoActivity.class, opens(check, RegisterInfoActivity.class));
		type(info, R.id.register_userinfo_password, "secret1");
		type(info, R.id.register_userinfo_repassword, "secret1");
		click(info, R.id.register_complete);
		opens(info, TianXieActivity.class);
		JSONObject me = server.user(MyMsg.getInstance().getId());
		// Mobile and password are checked together so one failure shows both stored values.
		assertEquals("13800138000 secret1", me.getString("mobile") + " " + me.getString("password"));
		assertTrue(UserUtil.isLogin(info));
	}

	@Test
	public void changePasswordNameAndSignature() throws Exception {
		JSONObject me = loginAs("player01", "Pat");
		ChangePwActivity pw = start(ChangePwActivity.class);
		type(pw, R.id.oldpw, "wrong01");
		type(pw, R.id.newpw, "secret2");
		type(pw, R.id.repeatpw, "secret3");
		click(pw, R.id.changepw_com);
		// The two new passwords are compared before the old password goes to the server.
		assertEquals("两次输入的密码不一样", toast());
		type(pw, R.id.repeatpw, "secret2");
		click(pw, R.id.changepw_com);
		toastIs("原密码错误");
		type(pw, R.id.oldpw, "secret1");
		click(pw, R.id.changepw_com);
		toastIs("修改成功");
		assertEquals("secret2", me.getString("password"));
		ChangeNameActivity name = start(ChangeNameActivity.class);
		type(name, R.id.change_name_edit, "Patty");
		click(name, R.id.changename_com);
		// Each edit screen closes itself once the change is saved, so the test waits for that
		// before opening the next screen.
		settle(name::isFinishing);
		ChangeSignActivity sign = start(ChangeSignActivity.class);
		type(sign, R.id.change_sign_edit, "hi all");
		click(sign, R.id.changesign_com);
		settle(sign::isFinishing);
		// The new name must reach both the server record and the MyMsg singleton.
		assertEquals("Patty hi all Patty", me.getString("name") + " " + me.getString("signs") + " " + MyMsg.getInstance().getName());
	}

	@Test
	public void bindAPhoneFromTheSecurityScreen() throws Exception {
		JSONObject me = loginAs("player01", "Pat");
		AnquanActivity safety = start(AnquanActivity.class);
		click(safety, R.id.changer_pw);
		opens(safety, ChangePwActivity.class);
		click(safety, R.id.bind_zhanghao);
		BindActivity bind = start(BindActivity.class, opens(safety, BindActivity.class));
		type(bind, R.id.bind_num_edt, "13900139000");
		click(bind, R.id.bind_send_btn);
		toastIs("验证码已发送");
		type(bind, R.id.bind_yanzhengtext, server.account.codes.get("13900139000"));
		type(bind, R.id.bind_shurumimatext, "secret9");
		click(bind, R.id.bind_com);
		// The code is right but the account password is wrong; the bind is refused with a password
		// error.
		toastIs("密码错误");
		type(bind, R.id.bind_shurumimatext, "secret1");
		click(bind, R.id.bind_com);
		toastIs("绑定手机成功！");
		assertEquals("13900139000", me.getString("mobile"));
	}

	@Test
	public void forgotPasswordChecksThePhoneThenCountsDown() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_forget_password);
		ForgetPwActivity forget = start(ForgetPwActivity.class, opens(login, ForgetPwActivity.class));
		// An eleven-digit number starting with 2 is refused as not a valid phone number.
		type(forget, R.id.forget_phoneNumber, "23800138000");
		click(forget, R.id.forget_btn_next);
		assertEquals("请输入合法的手机号码", toast());
		TextView count = forget.findViewById(R.id.forgetnum);
		// No countdown has started yet, so the label is empty.
		assertEquals("", count.getText().toString());
		type(forget, R.id.forget_phoneNumber, "13800138000");
		click(forget, R.id.forget_btn_next);
		// A second tap while it counts down starts no second countdown.
		settle(() -> count.getText().toString().equals("59"));
		View next = forget.findViewById(R.id.forget_btn_next);
		long t = SystemClock.uptimeMillis();
		// A raw down and up pair stands in for the second tap at the point where the label first
		// reads 59.
		next.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		next.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		Thread.sleep(300);
		idle();
		// After the second tap and some real time, the label still reads 59, then goes on to 58,
		// as a single running countdown does.
		assertEquals("59", count.getText().toString());
		settle(() -> count.getText().toString().equals("58"));
	}

	@Test
	public void settingsCheckForUpdatesShowTheGuideAndLogOut() throws Exception {
		loginAs("player01", "Pat");
		SetActivity set = start(SetActivity.class, new Intent().putExtra("user", new User()));
		click(set, R.id.set_banbenhao);
		// The update check answers with a popup window, not a new screen, so the version text is
		// read from its content view.
		PopupWindow none = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("当前版本:1.0", text(none.getContentView(), R.id.version_num));
		click(set, R.id.set_yijian);
		opens(set, AdviceActivity.class);
		click(set, R.id.set_pingjia);
		opens(set, PingJiaActivity.class);
		click(set, R.id.set_mmd);
		GuideActivity guide = start(GuideActivity.class, opens(set, GuideActivity.class));
		// At the bottom of the guide, a swipe to the right closes it.
		View page = guide.findViewById(R.id.scrollmain);
		long t = SystemClock.uptimeMillis();
		// The swipe moves from x 10 to x 300 at a fixed y of 100, a rightward drag.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 100, 0));
		assertTrue(guide.isFinishing());
		click(set, R.id.login_out);
		answer("是否退出登录！", R.id.confirm_btn);
		opens(set, LoginActivity.class);
		assertFalse(UserUtil.isLogin(set));
		// Logout clears the login flag and also the id that MyMsg held.
		assertNull(MyMsg.getInstance().getId());
	}

	@Test
	public void smsVerificationClientAnswersItsListener() {
		List<UcsReason> got = new CopyOnWriteArrayList<UcsReason>();
		int[] type = { 0 };
		VerificationCodeListener listener = (t, reason) -> {
			type[0] = t;
			got.add(reason);
		};
		Context c = RuntimeEnvironment.getApplication();
		// The ten-digit number is answered at once on the calling thread: the first reason is read
		// without waiting.
		VerificationCode.getVerificationCode(c, "mmd", "sid1", "app1", "mmd", 300, 1, "1380013800", listener);
		assertEquals(300256, got.get(0).getReason());
		VerificationCode.getVerificationCode(c, "mmd", "sid1", "app1", "mmd", 300, 1, "13800138000", listener);
		// A valid number is answered asynchronously, so the test waits for the second callback.
		waitFor(() -> got.size() == 2);
		assertEquals(1, type[0]);
		assertEquals(300250, got.get(1).getReason());
		String code = server.account.codes.get("13800138000");
		VerificationCode.doVerificationCode(c, "13800138000", code + "1", "sid1", "app1", listener);
		waitFor(() -> got.size() == 3);
		assertEquals(300252, got.get(2).getReason());
		VerificationCode.doVerificationCode(c, "13800138000", code, "sid1", "app1", listener);
		waitFor(() -> got.size() == 4);
		assertEquals(300250, got.get(3).getReason());
	}

	/**
	 * Clicks a list row by position alone: no row view is passed, and the position also serves as
	 * the id.
	 */
	private static void item(Activity a, int id, int position) {
		((ListView) a.findViewById(id)).performItemClick(null, position, position);
	}
}
