/*
 * A popup the size of the device screen that shows one image, fetched in the background by
 * GetBitmapSrcTask for the given fid.
 */
package com.example.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.utils.GetBitmapSrcTask;
import com.velnonex.mengmengda.R;

public class ShowOneBigPicturePop extends PopupWindow {
	public ShowOneBigPicturePop(Context context, String fid) {
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.showbigonepic, null);

		setWidth(DeviceInfo.getInstance(context).getDeviceWidth());
		setHeight(DeviceInfo.getInstance(context).getDeviceHeight());
		setFocusable(true);
		setOutsideTouchable(true);
		// With a background drawable set, a focusable, outside-touchable PopupWindow can be
		// dismissed by a touch outside it or by the back key.
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(view);

		ImageView img = (ImageView) view
				.findViewById(R.id.showbigonepic_img);
		GetBitmapSrcTask task = new GetBitmapSrcTask(img);
		// The image view is filled when the task completes, which may be after the popup is shown.
		task.execute(fid);
	}
}
