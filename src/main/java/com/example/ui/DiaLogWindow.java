/*
 * Shows a popup sized to match its parent and built from a JSON string. The constructor inflates
 * the layout, calls parse to fill seven day fields and regdays, writes the day values into seven
 * text views, marks the first regdays image views through setBack, and only then sets the content
 * view. parse stores into fields that the constructor reads right after, so it must run before the
 * views are filled. A click on the root layout dismisses the popup.
 */
package com.example.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.utils.HttpUtil;
import com.velnonex.mengmengda.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DiaLogWindow extends PopupWindow {

	private Button cancleButton;

	private ProgressBar downloadBar;
	private TextView downTextView;

	/**
	 * Filled by parse; any key absent from the JSON leaves its field null.
	 */
	private String num1, num2, num3, num4, num5, num6, num7, regdays;
	/**
	 * Kept as fields rather than locals because setBack reads them after the constructor has
	 * looked them up.
	 */
	private ImageView imageView1, imageView2, imageView3, imageView4,
			imageView5, imageView6, imageView7;

	public DiaLogWindow(Context context, String valueStr) {

		DeviceInfo.getInstance(context).getDeviceWidth();
		DeviceInfo.getInstance(context).getDeviceHeight();
		View appView = LayoutInflater.from(context).inflate(
				R.layout.windowqiandao, null);

		appView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		setOutsideTouchable(false);
		// MATCH_PARENT for both the content view and the popup size makes the popup as large as
		// the window it is shown in.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setOutsideTouchable(false);
		LinearLayout mainLayout = (LinearLayout) appView
				.findViewById(R.id.qiandao_com);
		// A click on the qiandao_com layout dismisses the popup; outside touches are turned off
		// above.
		mainLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dismiss();
			}
		});
		TextView textView1 = (TextView) appView.findViewById(R.id.num1);
		TextView textView2 = (TextView) appView.findViewById(R.id.num2);
		TextView textView3 = (TextView) appView.findViewById(R.id.num3);
		TextView textView4 = (TextView) appView.findViewById(R.id.num4);
		TextView textView5 = (TextView) appView.findViewById(R.id.num5);
		TextView textView6 = (TextView) appView.findViewById(R.id.num6);
		TextView textView7 = (TextView) appView.findViewById(R.id.num7);

		imageView1 = (ImageView) appView.findViewById(R.id.img1);
		imageView2 = (ImageView) appView.findViewById(R.id.img2);
		imageView3 = (ImageView) appView.findViewById(R.id.img3);
		imageView4 = (ImageView) appView.findViewById(R.id.img4);
		imageView5 = (ImageView) appView.findViewById(R.id.img5);
		imageView6 = (ImageView) appView.findViewById(R.id.img6);
		imageView7 = (ImageView) appView.findViewById(R.id.img7);

		// When parse fails (null input, malformed JSON or no everydays key), the text views and
		// images keep their layout defaults, but the content view is still set.
		if (parse(valueStr)) {

			textView1.setText(num1);
			textView2.setText(num2);
			textView3.setText(num3);
			textView4.setText(num4);
			textView5.setText(num5);
			textView6.setText(num6);
			textView7.setText(num7);

			int num = 0;

			// regdays must hold a decimal integer, or Integer.valueOf throws NumberFormatException
			// out of the constructor; when it is absent, num stays 0 and setBack changes nothing.
			if (regdays != null) {
				num = Integer.valueOf(regdays);
				Log.e("yan", "num" + num);
			}

			setBack(num);
		}
		setContentView(appView);
	}

	/**
	 * Returns true once an everydays object has been read, even if regdays or some dayN keys are
	 * missing; each key is read only when HttpUtil.getReturnValue returns non-null for it.
	 */
	private boolean parse(String valueStr) {
		boolean isSuccess = false;
		if (valueStr != null) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(valueStr);
				if (HttpUtil.getReturnValue(valueStr,
						new String[] { "regdays" }) != null) {
					regdays = jsonObj.getString("regdays");
				}
				if (HttpUtil.getReturnValue(valueStr,
						new String[] { "everydays" }) != null) {
					// jsonObj is reassigned to the nested object, so the dayN lookups below run
					// against everydays, not the top level; if everydays is not an object this
					// throws JSONException.
					jsonObj = jsonObj.getJSONObject("everydays");
					if (HttpUtil.getReturnValue(jsonObj.toString(),
							new String[] { "day1" }) != null) {
						num1 = jsonObj.getString("day1");
					}
					if (HttpUtil.getReturnValue(jsonObj.toString(),
							new String[] { "day2" }) != null) {
						num2 = jsonObj.getString("day2");
					}
					if (HttpUtil.getReturnValue(jsonObj.toString(),
							new String[] { "day3" }) != null) {
						num3 = jsonObj.getString("day3");
					}
					if (HttpUtil.getReturnValue(jsonObj.toString(),
							new String[] { "day4" }) != null) {
						num4 = jsonObj.getString("day4");
					}
					if (HttpUtil.getReturnValue(jsonObj.toString(),
							new String[] { "day5" }) != null) {
						num5 = jsonObj.getString("day5");
					}
					if (HttpUtil.getReturnValue(jsonObj.toString(),
							new String[] { "day6" }) != null) {
						num6 = jsonObj.getString("day6");
					}
					if (HttpUtil.getReturnValue(jsonObj.toString(),
							new String[] { "day7" }) != null) {
						num7 = jsonObj.getString("day7");
					}
					isSuccess = true;
				}
			} catch (JSONException e) {
				isSuccess = false;
			}
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Highlights a prefix of the seven image views. For example, num = 3 gives imageView1 to
	 * imageView3 the xingbi_big background and leaves the rest untouched. A value of 0, a negative
	 * value or a value above 7 changes nothing.
	 */
	private void setBack(int num) {
		switch (num) {
		case 1:
			imageView1
					.setBackgroundResource(R.drawable.xingbi_big);
			break;
		case 2:
			imageView1
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView2
					.setBackgroundResource(R.drawable.xingbi_big);
			break;
		case 3:
			imageView1
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView2
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView3
					.setBackgroundResource(R.drawable.xingbi_big);
			break;
		case 4:
			imageView1
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView2
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView3
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView4
					.setBackgroundResource(R.drawable.xingbi_big);
			break;
		case 5:
			imageView1
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView2
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView3
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView4
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView5
					.setBackgroundResource(R.drawable.xingbi_big);
			break;
		case 6:
			imageView1
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView2
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView3
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView4
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView5
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView6
					.setBackgroundResource(R.drawable.xingbi_big);
			break;
		case 7:
			imageView1
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView2
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView3
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView4
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView5
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView6
					.setBackgroundResource(R.drawable.xingbi_big);
			imageView7
					.setBackgroundResource(R.drawable.xingbi_big);
			break;
		default:
			break;
		}
	}

}
