/*
 * Settings screen. It takes the current User from the launching intent and routes taps on the
 * setting rows and the logout button to one shared click listener, which switches on the tapped
 * view's id. Depending on the row, the listener opens the profile, feedback, guide or rating
 * screen, runs a manual update check, or asks for confirmation and then logs out. The update
 * check's result chooses what is shown: the update library's own dialog, the full-screen "no
 * update" popup from showNoUpdateWindow, or a toast. Resume and pause are forwarded to the
 * analytics agent so each visit is counted as a session.
 */
package com.example.xinglu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.arrownock.exception.ArrownockException;
import com.arrownock.push.AnPush;
import com.example.util.CustomDialog;
import com.example.util.VersionUtil;
import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.FileUtil;
import com.alnemex.newstarway.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.velnonex.mengmengda.R;

/**
 * 
 * 设置界面，自动更新，反馈，添加魔镜，个人信息等
 * 
 */
public class SetActivity extends Activity{
	/**
	 * Root view of the screen; showNoUpdateWindow anchors its popup to it, so the layout must be
	 * attached before an update result arrives.
	 */
	private LinearLayout setlayout;
	private TextView kefu_phone;//客服热线电话
	private Activity ac;
	private User user;
	/**
	 * Filled only by showNoUpdateWindow; if the package lookup fails there, the earlier value
	 * (initially null) is shown.
	 */
	private String version;
	private View mPopView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		ac = this;
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; a missing "user" entry only leaves user null, which the profile row checks.
		user = (User) getIntent().getExtras().get("user");

		setlayout = (LinearLayout) this.findViewById(R.id.set_layout);
		LinearLayout gereninfo = (LinearLayout) this.findViewById(R.id.set_geren);
		LinearLayout gerenyijian=(LinearLayout) this.findViewById(R.id.set_yijian);
		LinearLayout banben = (LinearLayout) this.findViewById(R.id.set_banbenhao);
		LinearLayout pingjia=(LinearLayout) this.findViewById(R.id.set_pingjia);
		LinearLayout kefu = (LinearLayout) this.findViewById(R.id.set_kefu);
		LinearLayout mmd = (LinearLayout) this.findViewById(R.id.set_mmd);
		Button login_out = (Button) this.findViewById(R.id.login_out);
		TextView set_banben = (TextView) this.findViewById(R.id.set_banben);
		kefu_phone = (TextView) this.findViewById(R.id.kefu_phone);
		set_banben.setText(VersionUtil.getVersionName(this));

		// 设置监听
		gereninfo.setOnClickListener(new MyonClickListener());
		gerenyijian.setOnClickListener(new MyonClickListener());
		kefu.setOnClickListener(new MyonClickListener());
		pingjia.setOnClickListener(new MyonClickListener());
		banben.setOnClickListener(new MyonClickListener());
		login_out.setOnClickListener(new MyonClickListener());
		mmd.setOnClickListener(new MyonClickListener());

		// 返回
		FrameLayout back = (FrameLayout) this.findViewById(R.id.set_back_layout);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetActivity.this.finish();
			}
		});
	}
	
	protected void onResume() {
		super.onResume();
		// Must stay paired with the onPause call below so the analytics session opens and closes
		// with the screen.
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	/**
	 * Called only from the update listener when the check reports no update. It reads versionName
	 * from the package manager; on NameNotFoundException the stack trace is printed and the popup
	 * still opens with whatever version holds.
	 */
	private void showNoUpdateWindow() {
		// 获取当前版本名称
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;// 得到版本信息
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// No parent is given, so the layout's root parameters are not applied; the popup's size
		// comes from the PopupWindow constructor below.
		mPopView = LayoutInflater.from(this).inflate(R.layout.noupdatedialog,
				null);
		TextView noupdatesure = (TextView) mPopView
				.findViewById(R.id.noupdate_sure);
		TextView versionnum = (TextView) mPopView.findViewById(R.id.version_num);
		versionnum.setText("当前版本:" + version);
		// Both sizes are MATCH_PARENT, so the popup covers the screen. Passing true makes it
		// focusable, so it takes touches until the confirm text dismisses it.
		final PopupWindow noUpdateWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Anchoring to setlayout lends the popup that view's window; the popup is centred with no
		// offset.
		noUpdateWindow.showAtLocation(setlayout, Gravity.CENTER, 0, 0);
		noupdatesure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				noUpdateWindow.dismiss();
			}
		});
	}

	/**
	 * An inner (non-static) class, so it can read user and call the activity's startActivity and
	 * Toast methods directly.
	 */
	class MyonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.set_geren:// 个人信息
				// Both a network connection and a non-null user are required; if either fails, the
				// same "network not connected" toast is shown.
				if (FileUtil.isNetworkConnected(SetActivity.this)&&user!=null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Passed as Serializable under the same "user" key this screen reads in
					// onCreate.
					bundle.putSerializable("user", user);
					intent.setClass(SetActivity.this,
							PerInfoActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Toast.makeText(SetActivity.this, "网路未连接", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.set_kefu:// 客服
				Toast.makeText(SetActivity.this, "暂未开通", Toast.LENGTH_SHORT)
						.show();
				break;
			case R.id.set_yijian:// 意见反馈
				Intent intent2 = new Intent();
				intent2.setClass(SetActivity.this, AdviceActivity.class);
				startActivity(intent2);
				break;
			case R.id.set_mmd:// 魔镜盒引导界面
				Intent intent4 = new Intent();
				intent4.setClass(SetActivity.this, GuideActivity.class);
				intent4.putExtra("from", "set");
				startActivity(intent4);
				break;
			case R.id.set_pingjia:// 评价
				Intent intent3 = new Intent();
				intent3.setClass(SetActivity.this, PingJiaActivity.class);
				startActivity(intent3);
				break;
			case R.id.set_banbenhao:// 检测更新
				// Turning off the automatic popup leaves the choice of UI to the listener. The
				// listener is registered before update() is called so the result reaches it; a
				// status other than 0 to 3 falls through and shows nothing.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(SetActivity.this,
									updateInfo);
							break;
						case 1: // has no update
							showNoUpdateWindow();
							break;
						case 2: // none wifi
							Toast.makeText(SetActivity.this, "没有wifi连接， 只在wifi下更新",
									Toast.LENGTH_SHORT).show();
							break;
						case 3: // time out
							Toast.makeText(SetActivity.this, "超时", Toast.LENGTH_SHORT)
									.show();
							break;
						}
					}
				});
				UmengUpdateAgent.update(SetActivity.this);
				break;
			case R.id.login_out:// 退出登录
				CustomDialog.Builder bu = new CustomDialog.Builder(SetActivity.this);
				// Nothing happens until the user confirms with the positive button; the cancel
				// button has no listener attached.
				CustomDialog dialog = bu
						.setTitle("系统提示")
						.setMessage("是否退出登录！")
						.setPositiveButton("退出",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										/**
										 * 退出 1.取消apush推送服务 2.取消qq授权 3.删除oauth
										 * 4.取消qq的缓存 5.开启登录界面 6.将本地收藏的临时数据删除
										 */
										try {
											// A failure to unregister from push is only printed;
											// the rest of the logout still runs.
											AnPush.getInstance(ac).unregister();
										} catch (ArrownockException e) {
											e.printStackTrace();
										}
										UMSocialService mController = UMServiceFactory
												.getUMSocialService("com.umeng.login");
										// Local logout comes first: the login flag is cleared, the
										// message singleton is exited, the login screen is started
										// and the message file deleted. Only after that are the
										// third-party grants revoked. This screen itself is not
										// finished here.
										UserUtil.setIsLoginFalse(SetActivity.this);
										MyMsg.getInstance().exit();
										Intent i_denglu = new Intent(
												SetActivity.this,
												LoginActivity.class);
										startActivity(i_denglu);
										FileUtil.delectMsgfile();
										// 删除缓存授权和跟用户的Oauth授权
										mController.deleteOauth(
												SetActivity.this, SHARE_MEDIA.QQ,
												new SocializeListeners.SocializeClientListener() {
													@Override
													public void onStart() {

													}

													@Override
													public void onComplete(int status,
															SocializeEntity arg1) {

													}
												});
										mController.deleteOauth(SetActivity.this,
												SHARE_MEDIA.SINA,
												new SocializeListeners.SocializeClientListener() {
													@Override
													public void onStart() {

													}

													@Override
													public void onComplete(int status,
															SocializeEntity arg1) {

													}

												});
										mController.deleteOauth(SetActivity.this,
												SHARE_MEDIA.WEIXIN,
												new SocializeListeners.SocializeClientListener() {
													@Override
													public void onStart() {

													}

													@Override
													public void onComplete(int status,
															SocializeEntity arg1) {

													}
												});
										// The handler is looked up by a numeric key and cast to
										// the QQ type; it may not be registered, hence the null
										// check before clearing its cache.
										UMQQSsoHandler qqHandler = (UMQQSsoHandler) mController
												.getConfig().getSsoHandler(
														5658);
										if (qqHandler != null) {
											qqHandler.cleanQQCache();
										}
										Toast.makeText(SetActivity.this, "退出成功!",
												Toast.LENGTH_SHORT).show();
									}

								}).setNegativeButton("取消", null).create();
				dialog.show();
				break;
			default:
				break;
			}
		}

	}
}
