/*
 * Shop screen with two tabs that share one container, frame_shop. Each tab button hides both
 * fragments, then adds its own fragment the first time or shows it afterwards, and commits. The
 * pressed button is disabled and the other enabled, so only the inactive tab can be tapped.
 * onCreate ends by clicking the VIP button, so that tab is shown first.
 */
package com.example.xinglu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.example.fragment.ShopGiftFragment;
import com.example.fragment.VipFragment;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

/**
 * 
 * 
 *商城界面
 *
 */
public class ShangChengActivity extends FragmentActivity {
	private VipFragment vip;
	private ShopGiftFragment gift;
	private FragmentManager fragmentManager;
	/**
	 * Replaced on every tab click; each click builds and commits its own transaction.
	 */
	private FragmentTransaction ft;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		fragmentManager = getSupportFragmentManager();
		// After a recreation the manager restores the fragments added before: take them back, so they are hidden and shown, not added again.
		vip = (VipFragment) fragmentManager.findFragmentByTag("vip");
		gift = (ShopGiftFragment) fragmentManager.findFragmentByTag("gift");
		
		
		FrameLayout back = (FrameLayout) this
				.findViewById(R.id.shop_back_layout);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShangChengActivity.this.finish();
			}
		});
		
		final Button vipbtn=(Button) this.findViewById(R.id.shop_vip);
		final Button daojubtn=(Button) this.findViewById(R.id.shop_daoju);
		vipbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ft = fragmentManager.beginTransaction();
				// Hiding both fragments first means only the one shown or added below stays
				// visible; a fragment that is still null is skipped.
				hideFragments(ft);
				vipbtn.setEnabled(false);
				daojubtn.setEnabled(true);
				if (vip == null) {
					vip = new VipFragment();
					// Adding under the tag "vip" is what lets findFragmentByTag recover this
					// fragment after the activity is recreated.
					ft.add(R.id.frame_shop,vip,"vip");
				} else {
					ft.show(vip);
				}
				ft.commit();
			}
		});
		
		daojubtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ft = fragmentManager.beginTransaction();
				hideFragments(ft);
				daojubtn.setEnabled(false);
				vipbtn.setEnabled(true);
				if (gift == null) {
					gift = new ShopGiftFragment();
					// Tag "gift" matches the lookup in onCreate, for the same reason as the VIP
					// tab.
					ft.add(R.id.frame_shop,gift,"gift");
				} else {
					ft.show(gift);
				}
				ft.commit();
			}
		});
		
		// Runs the VIP listener once, so the screen opens on that tab with its button disabled.
		vipbtn.performClick();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (vip != null) {
			transaction.hide(vip);
		}
		if (gift != null) {
			transaction.hide(gift);
		}
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	

}
