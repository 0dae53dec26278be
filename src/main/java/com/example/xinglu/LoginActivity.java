/*
 * Shows the login form unless a login is already stored, in which case it goes straight to
 * MainActivity. Password login and the QQ, WeChat and Sina logins all report to the same handler:
 * a first-time account only gets its id, key and type put into MyMsg and is sent on to
 * TianXieActivity to fill in its profile, while any other account is stored through UserUtil
 * before MainActivity opens and this screen finishes. Every third-party login first gets a uid and
 * token from umeng's OAuth.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.velnonex.mengmengda.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three register and recovery entries only open their screens and leave this one on the back
 * stack.
 */
public class LoginActivity extends Activity implements OnClickListener {
	private EditText accountedt;
	private EditText passwordedt;
	private Button login;

	/**
	 * Created with the activity, so every login request made here reports back to the same onOk.
	 */
	Handler handler = new ReplyHandler(this, "user", "") {
		void onOk(JSONObject object) throws JSONException {
			JSONObject user = object.getJSONObject("user");
			String k = user.optString("k");
			String id = user.optString("id");
			String header = user.optString("header");
			String type = user.optString("type");
			String name = user.optString("name");
			JSONObject other = object.optJSONObject("other");
			// On a first login UserUtil.setIsLoginTrue is skipped and this activity is not
			// finished, so the next launch of this screen will not find a stored login and back
			// returns to the form.
			if (other != null && other.optInt("firstlogin") == 1) {
				// 新账号先填写资料，和注册后一样
				MyMsg.getInstance().setId(id);
				MyMsg.getInstance().setKey(k);
				MyMsg.getInstance().setType(type);
				startActivity(new Intent(LoginActivity.this, TianXieActivity.class).putExtra("name", name));
				return;
			}
			// Storing the login here is what lets the isLogin check in onCreate skip this screen
			// on later launches.
			UserUtil.setIsLoginTrue(LoginActivity.this, k, id, header, type, name);
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An already logged-in user never sees the form: the activity finishes before a layout is
		// set, so no view field is assigned.
		if (UserUtil.isLogin(this)) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_login);
		accountedt = (EditText) findViewById(R.id.account);
		passwordedt = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.register_phone).setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
		findViewById(R.id.login_qq).setOnClickListener(this);
		findViewById(R.id.login_weixin).setOnClickListener(this);
		findViewById(R.id.login_sina).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// The account is trimmed but the password is not, so spaces in a password are sent as
			// typed, while a password made only of spaces passes the empty check.
			String account = accountedt.getText().toString().trim();
			String password = passwordedt.getText().toString();
			if (account.equals("") || password.equals("")) {
				Toast.makeText(this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				UserUtil.login(account, password, handler);
			}
			break;
		case R.id.login_qq:
			thirdLogin(SHARE_MEDIA.QQ, "qq");
			break;
		case R.id.login_weixin:
			thirdLogin(SHARE_MEDIA.WEIXIN, "weixin");
			break;
		case R.id.login_sina:
			thirdLogin(SHARE_MEDIA.SINA, "sina");
			break;
		case R.id.register:
			startActivity(new Intent(this, RegisterXingLuActivity.class));
			break;
		case R.id.register_phone:
			startActivity(new Intent(this, RegisterPhoneActivity.class));
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(this, ForgetPwActivity.class));
			break;
		}
	}

	/**
	 * 第三方授权，成功后用授权信息登录
	 */
	private void thirdLogin(SHARE_MEDIA platform, final String sign) {
		// The umeng social service is looked up by the same descriptor on every third-party login.
		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA p) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA p) {
				// Only a missing bundle or uid counts as failure; access_token and expires_in are
				// passed on even if they are null.
				if (value != null && value.getString("uid") != null) {
					UserUtil.thirdLogin(sign, value.getString("uid"),
							value.getString("access_token"), value.getString("expires_in"), handler);
				} else {
					Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Same umeng page tracking as BackActivity, repeated here because this screen extends Activity
	 * directly.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
