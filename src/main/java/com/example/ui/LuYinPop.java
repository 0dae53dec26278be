/*
 * Shows a square popup holding an image area and a text. updateState picks one of four drawables
 * for the image from a numeric state. setQuxiao and setLuyin switch which of the image area and
 * the text is visible.
 */
package com.example.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnonex.mengmengda.R;

public class LuYinPop extends PopupWindow {

	private View view;

	private FrameLayout imgLayout;
	private ImageView iv_popView;
	private TextView tv_popView;
	public static final String TAG = "LuYinPop";

	public LuYinPop(Context context, int h) {
		view = LayoutInflater.from(context).inflate(R.layout.luyinjar, null);

		iv_popView = (ImageView) view.findViewById(R.id.luyinjar_img);
		tv_popView = (TextView) view.findViewById(R.id.luyinjiar_tv);
		imgLayout = (FrameLayout) view.findViewById(R.id.luyinjiar_img_layout);
		setContentView(view);

		// Side length is half of h minus 50, so h = 1280 gives a 590 by 590 popup.
		setWidth(h / 2 - 50);
		setHeight(h / 2 - 50);

		// Not focusable, so the popup does not take input focus from the window beneath it.
		setFocusable(false);
		setOutsideTouchable(true);
		iv_popView.setImageResource(R.drawable.y1);

	}

	public void updateState(int state) {
		Log.e("yan", "state" + state);

		// States are grouped in fours: 0–3 show y1, 4–7 y2 and 8–11 y3, while 12 or more, and any
		// negative value, fall to y4. State 9, for example, shows y3.
		switch (state) {
		case 0:
			iv_popView.setImageResource(R.drawable.y1);
			break;
		case 1:
			iv_popView.setImageResource(R.drawable.y1);
			break;
		case 2:
			iv_popView.setImageResource(R.drawable.y1);
			break;
		case 3:
			iv_popView.setImageResource(R.drawable.y1);
			break;
		case 4:
			iv_popView.setImageResource(R.drawable.y2);
			break;
		case 5:
			iv_popView.setImageResource(R.drawable.y2);
			break;
		case 6:
			iv_popView.setImageResource(R.drawable.y2);
			break;
		case 7:
			iv_popView.setImageResource(R.drawable.y2);
			break;
		case 8:
			iv_popView.setImageResource(R.drawable.y3);
			break;
		case 9:
			iv_popView.setImageResource(R.drawable.y3);
			break;
		case 10:
			iv_popView.setImageResource(R.drawable.y3);
			break;
		case 11:
			iv_popView.setImageResource(R.drawable.y3);
			break;
		case 12:
			iv_popView.setImageResource(R.drawable.y4);
			break;
		case 13:
			iv_popView.setImageResource(R.drawable.y4);
			break;
		case 14:
			iv_popView.setImageResource(R.drawable.y4);
			break;
		case 15:
			iv_popView.setImageResource(R.drawable.y4);
			break;

		default:
			iv_popView.setImageResource(R.drawable.y4);
			break;
		}

	}

	/**
	 * setQuxiao and setLuyin are exact opposites; whichever was called last decides whether the
	 * image area or the text is shown.
	 */
	public void setQuxiao() {
		imgLayout.setVisibility(View.GONE);
		tv_popView.setVisibility(View.VISIBLE);
	}

	public void setLuyin() {
		imgLayout.setVisibility(View.VISIBLE);
		tv_popView.setVisibility(View.GONE);
	}

}
