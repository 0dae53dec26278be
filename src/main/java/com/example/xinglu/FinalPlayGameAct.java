/*
 * Reads the role and optional game info from the launching intent, shows the role's name and
 * intimacy, and turns each tile into a launch of another screen. onClick builds a fresh Bundle per
 * tap, fills it for the tapped tile, and attaches it to an intent at the end. The same SendGiftAct
 * serves three tiles and is told which mode to use by the type string.
 */
package com.example.xinglu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alnemex.newstarway.constants.MyMsg;
import com.alnemex.newstarway.entity.GameUser;
import com.alnemex.newstarway.entity.User;
import com.velnonex.mengmengda.R;

/**
 * 游戏界面：从这里进入角色列表、对战列表、送礼物、买道具、粉丝群和相册
 */
public class FinalPlayGameAct extends BackActivity implements View.OnClickListener {

	private User user;// 游戏角色
	private GameUser gameuser;// 游戏信息，下载完直接进入时没有

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finalplaygameact, R.id.finalplaygameact_back_linear);
		// The launching intent must carry extras with a "user" entry, or getExtras or the calls on
		// user below throw; "gameuser" may be missing.
		user = (User) getIntent().getExtras().get("user");
		gameuser = (GameUser) getIntent().getExtras().get("gameuser");

		TextView title = (TextView) findViewById(R.id.finalplaygameact_title_tv);
		TextView qinmi = (TextView) findViewById(R.id.finalplaygameact_qinmi_tv);
		title.setText(user.getName());
		qinmi.setText(user.getIntimacy());

		title.setOnClickListener(this);
		findViewById(R.id.finalplaygameact_qinmi_relativelayout).setOnClickListener(this);
		findViewById(R.id.finalplaygameact_buycard_relativelayout).setOnClickListener(this);
		findViewById(R.id.finalplaygameact_gift_framelayout).setOnClickListener(this);
		findViewById(R.id.finalplaygameact_card_framelayout).setOnClickListener(this);
		findViewById(R.id.finalplaygameact_grouptalk_framelayout).setOnClickListener(this);
		findViewById(R.id.finalplaygameact_jiesuo_framelayout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every branch sets the target class and fills the bundle; the shared putExtras and
		// startActivity at the end then launch it.
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.finalplaygameact_title_tv:// 角色列表
			bundle.putSerializable("user", user);
			intent.setClass(this, GameRoleListActivity.class);
			break;
		case R.id.finalplaygameact_qinmi_relativelayout:// 对战列表
			// This uid is the signed-in account's id from MyMsg, not the role's, while the fan
			// group branch below passes the role's uid.
			intent.putExtra("uid", MyMsg.getInstance().getId());
			intent.setClass(this, DuiZhanListActivity.class);
			break;
		// The bean, gift and card1 branches differ only in type, which tells SendGiftAct which
		// list to show.
		case R.id.finalplaygameact_buycard_relativelayout:// 豆子
			bundle.putSerializable("user", user);
			bundle.putString("type", "bean");
			intent.setClass(this, SendGiftAct.class);
			break;
		case R.id.finalplaygameact_gift_framelayout:// 送礼物
			bundle.putSerializable("user", user);
			bundle.putString("type", "gift");
			intent.setClass(this, SendGiftAct.class);
			break;
		case R.id.finalplaygameact_card_framelayout:// 道具卡
			bundle.putSerializable("user", user);
			bundle.putString("type", "card1");
			intent.setClass(this, SendGiftAct.class);
			break;
		case R.id.finalplaygameact_grouptalk_framelayout:// 粉丝群
			bundle.putString("uid", user.getUid());
			intent.setClass(this, MyFansTalkAct.class);
			break;
		case R.id.finalplaygameact_jiesuo_framelayout:// 相册
			if (gameuser == null) {
				// 下载完直接进入时没有游戏信息，相册页用角色自己的背景
				gameuser = new GameUser();
				gameuser.setBg(user.getPphoto());
			}
			bundle.putSerializable("gameuser", gameuser);
			bundle.putSerializable("user", user);
			intent.setClass(this, WorksTwoActivity.class);
			break;
		default:
			// Clicks from unknown views return before anything is started.
			return;
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
