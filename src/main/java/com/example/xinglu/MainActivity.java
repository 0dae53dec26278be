/*
 * Hosts the four bottom tabs and swaps their fragments inside linear_content. Every tab click goes
 * through onClick to showTab, which hides the other fragments, builds the chosen one on first use
 * and highlights its icon, label and triangle. A receiver registered in onCreate listens for the
 * push arrival action, sets the static mainSiliao flag and refreshes the mytixing dot through
 * initNewXinxi, which onResume also calls. The static context is set from the application context
 * in onCreate, so it stays null until this activity has been created.
 */
package com.example.xinglu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fragment.FourFragment;
import com.example.fragment.OneFragment;
import com.example.fragment.ThreeFragment;
import com.example.fragment.TwoFragment;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

/**
 * 主界面：首页、排行、说说、我的 四个标签
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Used both as the receiver's filter and as the check inside onReceive, so the two always
	 * match.
	 */
	private static final String NOTIFY_VIEW_ACTIVON = "com.arrownock.push.PushService.MSG_ARRIVAL";
	/**
	 * 给各个标签页做网络判断和文件缓存用的上下文
	 */
	public static Context context;
	/**
	 * 是否有新私信（“我的”标签上的小红点）
	 */
	public static boolean mainSiliao = false;

	private FragmentManager fragmentManager;
	/**
	 * Filled lazily by showTab: slot i stays null until tab i is first chosen, and after that the
	 * same instance is only hidden and shown, never replaced.
	 */
	private Fragment[] fragments = new Fragment[4];
	/**
	 * The four view arrays are parallel, so index i in each belongs to tab i, the same index that
	 * onClick passes to showTab.
	 */
	private View[] tabs = new View[4];
	private ImageView[] tabImgs = new ImageView[4];
	private TextView[] tabTvs = new TextView[4];
	private ImageView[] triImgs = new ImageView[4];
	private ImageView mytixing;
	private MyBroadCast myBroadCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = getApplicationContext();
		fragmentManager = getSupportFragmentManager();

		tabs[0] = findViewById(R.id.index1);
		tabs[1] = findViewById(R.id.index2);
		tabs[2] = findViewById(R.id.index3);
		tabs[3] = findViewById(R.id.index4);
		tabImgs[0] = (ImageView) findViewById(R.id.index1Btn);
		tabImgs[1] = (ImageView) findViewById(R.id.index2Btn);
		tabImgs[2] = (ImageView) findViewById(R.id.index3Btn);
		tabImgs[3] = (ImageView) findViewById(R.id.index4Btn);
		tabTvs[0] = (TextView) findViewById(R.id.index1tv);
		tabTvs[1] = (TextView) findViewById(R.id.index2tv);
		tabTvs[2] = (TextView) findViewById(R.id.index3tv);
		tabTvs[3] = (TextView) findViewById(R.id.index4tv);
		triImgs[0] = (ImageView) findViewById(R.id.tri1img);
		triImgs[1] = (ImageView) findViewById(R.id.tri2img);
		triImgs[2] = (ImageView) findViewById(R.id.tri3img);
		triImgs[3] = (ImageView) findViewById(R.id.tri4img);
		mytixing = (ImageView) findViewById(R.id.my_tixing);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(this);
		}

		myBroadCast = new MyBroadCast();
		// Registered here and unregistered in onDestroy. The two calls must stay paired, or
		// unregisterReceiver throws for a receiver that was never registered.
		registerReceiver(myBroadCast, new IntentFilter(NOTIFY_VIEW_ACTIVON));

		// Runs the normal click path for the first tab, so showTab(0) creates OneFragment and sets
		// the selected state before the user touches anything.
		tabs[0].performClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index1:
			showTab(0);
			break;
		case R.id.index2:
			showTab(1);
			break;
		case R.id.index3:
			showTab(2);
			break;
		case R.id.index4:
			showTab(3);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换标签：隐藏其它页，第一次选中时才创建该页
	 */
	private void showTab(int index) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			// Every existing fragment except the chosen one is hidden in the same transaction, so
			// only one tab's content is visible after commit.
			if (fragments[i] != null && i != index) {
				ft.hide(fragments[i]);
			}
			tabImgs[i].setSelected(i == index);
			tabTvs[i].setSelected(i == index);
			triImgs[i].setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
		}
		// The first visit adds a new fragment to linear_content, and later visits show the one
		// kept in the array. Any index other than 0 to 2 builds FourFragment.
		if (fragments[index] == null) {
			switch (index) {
			case 0:
				fragments[index] = new OneFragment();
				break;
			case 1:
				fragments[index] = new TwoFragment();
				break;
			case 2:
				fragments[index] = new ThreeFragment();
				break;
			default:
				fragments[index] = new FourFragment();
				break;
			}
			ft.add(R.id.linear_content, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
	}

	/**
	 * 新私信提醒
	 */
	private void initNewXinxi() {
		SharedPreferences sharedPreferences = getSharedPreferences("main", Context.MODE_PRIVATE);
		String tixing = sharedPreferences.getString("tixing", "");
		// The dot shows if a push arrived during this run or if the saved "tixing" string is
		// exactly "true". A missing key reads as "" and hides the dot.
		if (mainSiliao || tixing.equals("true")) {
			mytixing.setVisibility(View.VISIBLE);
		} else {
			mytixing.setVisibility(View.GONE);
		}
	}

	class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NOTIFY_VIEW_ACTIVON.equals(intent.getAction())) {// 有新信息
				// The flag is static and this class never clears it, so once a message arrives
				// every later check shows the dot.
				mainSiliao = true;
				initNewXinxi();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Rechecked on each resume, so a change to the saved flag made while another screen was
		// open shows up on return.
		initNewXinxi();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadCast);
	}
}
