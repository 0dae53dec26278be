/*
 * Shows one of two gift lists, received or sent, in a single frame and switches between them with
 * two tab buttons. Each button's listener begins a transaction, hides whichever fragments exist,
 * disables itself and re-enables the other button. It then adds its own fragment under a tag on
 * first use, or shows it on later clicks, so each fragment is built once and kept afterwards.
 * onCreate ends with a simulated click, so the received list is always the starting tab.
 */
package com.example.xinglu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.example.fragment.ReceiveGiftFragment;
import com.example.fragment.SendGiftFragment;
import com.umeng.analytics.MobclickAgent;
import com.velnonex.mengmengda.R;

public class GiftListActivity extends FragmentActivity {
	private FragmentManager fragmentManager;
	/**
	 * Holds the transaction of the latest click; a new one is begun on every click because a
	 * committed transaction cannot be committed again.
	 */
	private FragmentTransaction ft;
	/**
	 * Null until the fragment is first added or found by tag; hideFragments and the listeners test
	 * it to choose between add and show.
	 */
	private SendGiftFragment sendgift;
	private ReceiveGiftFragment receivegift;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_giftlist);
		fragmentManager = getSupportFragmentManager();
		// After a recreation the manager restores the fragments added before: take them back, so they are hidden and shown, not added again.
		receivegift = (ReceiveGiftFragment) fragmentManager.findFragmentByTag("receive");
		sendgift = (SendGiftFragment) fragmentManager.findFragmentByTag("send");
		final Button receivebtn = (Button) findViewById(R.id.receive);
		final Button sendbtn = (Button) findViewById(R.id.send);
		FrameLayout back = (FrameLayout) findViewById(R.id.giftlist_back_layout);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		receivebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ft = fragmentManager.beginTransaction();
				// Hiding both fragments before showing one keeps a single fragment visible in
				// gift_frame.
				hideFragments(ft);
				// Disabling the pressed button stops a second tap on the current tab, and
				// re-enabling the other leaves it as the only way to switch.
				receivebtn.setEnabled(false);
				sendbtn.setEnabled(true);
				if (receivegift == null) {
					receivegift = new ReceiveGiftFragment();
					// This tag must match the findFragmentByTag lookup in onCreate, which is how
					// the fragment is recovered after recreation.
					ft.add(R.id.gift_frame, receivegift, "receive");
				}else {
					ft.show(receivegift);
				}
				ft.commit();
			}
		});
		
		sendbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ft = fragmentManager.beginTransaction();
				hideFragments(ft);
				sendbtn.setEnabled(false);
				receivebtn.setEnabled(true);
				if (sendgift == null) {
					sendgift = new SendGiftFragment();
					ft.add(R.id.gift_frame, sendgift, "send");
				}else {
					ft.show(sendgift);
				}
				ft.commit();
			}
		});
		
		// Must run after both listeners are set; it opens the screen on the received list.
		receivebtn.performClick();
	}
	
	/**
	 * Only adds hide operations to the caller's transaction and does not commit; the caller
	 * commits after adding its show or add.
	 */
	private void hideFragments(FragmentTransaction transaction){
		if (receivegift != null) {
			transaction.hide(receivegift);
		}
		if (sendgift != null) {
			transaction.hide(sendgift);
		}
	}
	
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
