/*
 * Popup that shows a message and a button wired to the caller's listener, sized from DeviceInfo.
 * Focusable and outside-touchable settings let a tap outside or the back key dismiss it.
 */
package com.alnemex.newstarway.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnemex.newstarway.constants.DeviceInfo;
import com.velnonex.mengmengda.R;

public class SignUpCompleteWindow extends PopupWindow {

	@SuppressWarnings("deprecation")
	public SignUpCompleteWindow(Context context, String msg, View.OnClickListener listener) {
		int width = DeviceInfo.getInstance(context).getDeviceWidth();
		int height = DeviceInfo.getInstance(context).getDeviceHeight();


		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.signupcompletepop, null);
		TextView loguser = (TextView) contentView.findViewById(R.id.signupcompletepop_loguser);
		loguser.setText(msg);
		
		Button button = (Button) contentView.findViewById(R.id.signupcompletepop_button);
		button.setOnClickListener(listener);

		setContentView(contentView);
		// A non-null background is what lets PopupWindow dismiss on outside touches and the back
		// key.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(contentView);
		setAnimationStyle(R.style.buypopupwindowanimation);
		// On a 1080x1920 screen the popup is 980 pixels wide and 960 high.
		setWidth(width - 100);
		setHeight(height / 2);
	}

}
