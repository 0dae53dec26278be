/*
 * Renders a feed of DynamicEntity items as list rows, each with a day and month label, either up
 * to four thumbnails or a text line, and a tap handler. getView inflates a fresh row on every call
 * and reads the date parts from the item's time string by fixed character offsets. It starts one
 * GetHBitmapTask per shown thumbnail on a single-thread executor, so those downloads run one after
 * another. The item's org value then picks the text: "attention" builds a follow message from two
 * names, "edit" shows the content. Tapping a row opens PingLunListActivity with the whole item.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.util.CircleImageView;
import com.example.xinglu.PingLunListActivity;
import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.entity.DynamicEntity;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.GetHBitmapTask;
import com.velnonex.mengmengda.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EveryOneDongTaiAdapter extends BaseAdapter {

	private Context context;
	private List<DynamicEntity> dynamics;
	private CircleImageView header;
	private ImageView image;
	private User user;
	private int[] userlevelsImages;
	private int width;
	private int count = 0;
	private String ulevel = "";
	/**
	 * Shared by all rows; getView recreates it if it has been set to null.
	 */
	ExecutorService pool = Executors.newSingleThreadExecutor();
	private String uid;

	public EveryOneDongTaiAdapter(Context context,
			List<DynamicEntity> dynamics, String uid) {
		super();
		this.context = context;
		this.dynamics = dynamics;
		this.uid = uid;
	}

	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (pool == null) {
			pool = Executors.newSingleThreadExecutor();
		}

		width = DeviceInfo.getInstance(context).getDeviceWidth();

		Log.e("alex", "3333");
		View view = LayoutInflater.from(context).inflate(
				R.layout.everyonedongtaiitem, null);
		TextView content = (TextView) view
				.findViewById(R.id.everyonedongtai_content);

		TextView time_one = (TextView) view
				.findViewById(R.id.everyonedongtaitime_one);
		TextView time_two = (TextView) view
				.findViewById(R.id.everyonedongtaitime_two);

		LinearLayout everyonedongtailinear = (LinearLayout) view
				.findViewById(R.id.everyonedongtai_pic_linear);
		LinearLayout everyonedongtaiitem = (LinearLayout) view
				.findViewById(R.id.everyonedongtai_item_linear);
		// day and month parts of the time string
		String timeone = dynamics.get(position).getTime().substring(8, 10);
		// Fixed offsets assume a yyyy-MM-dd prefix, with digits 8-9 as day and 5-6 as month; a
		// time string shorter than 10 characters throws StringIndexOutOfBoundsException.
		String timetwo = dynamics.get(position).getTime().substring(5, 7);
		time_one.setText(timeone);
		// The month number is followed by the character 月 ("month"), so a month of 03 shows as
		// "03月".
		time_two.setText(timetwo + "月");

		ImageView one = (ImageView) view
				.findViewById(R.id.everyonedongtai_xiangce_one);
		ImageView two = (ImageView) view
				.findViewById(R.id.everyonedongtai_xiangce_two);
		ImageView three = (ImageView) view
				.findViewById(R.id.everyonedongtai_xiangce_three);
		ImageView four = (ImageView) view
				.findViewById(R.id.everyonedongtai_xiangce_four);

		// A non-null items array switches the row to picture mode; null means a text-only row.
		String items[] = dynamics.get(position).getItems();

		if (items != null) {

			// Content is hidden whenever items is non-null, even for an empty array, which shows
			// the picture area with no thumbnail made visible.
			content.setVisibility(View.GONE);

			everyonedongtailinear.setVisibility(View.VISIBLE);

			// each item is a quoted URL; the surrounding quotes are stripped
			if (items.length == 1) {
				for (int j = 0; j < 1; j++) {
					Log.e("kim1", items[j]);
				}

				GetHBitmapTask task1 = new GetHBitmapTask(one);
				// substring(1, length-1) drops the first and last character, so a 12-character
				// item yields its middle 10; an item shorter than 2 characters throws.
				task1.executeOnExecutor(pool, items[0].substring(1,
						items[0].length() - 1));

				// Each image view starts out as the layout declares it and is only made visible
				// here once its load has been queued.
				one.setVisibility(View.VISIBLE);
			} else if (items.length == 2) {
				GetHBitmapTask task1 = new GetHBitmapTask(one);
				task1.executeOnExecutor(pool, items[0].substring(1,
						items[0].length() - 1));

				GetHBitmapTask task2 = new GetHBitmapTask(two);
				task2.executeOnExecutor(pool, items[1].substring(1,
						items[1].length() - 1));

				one.setVisibility(View.VISIBLE);
				two.setVisibility(View.VISIBLE);
			} else if (items.length == 3) {
				GetHBitmapTask task1 = new GetHBitmapTask(one);
				task1.executeOnExecutor(pool, items[0].substring(1,
						items[0].length() - 1));

				GetHBitmapTask task2 = new GetHBitmapTask(two);
				task2.executeOnExecutor(pool, items[1].substring(1,
						items[1].length() - 1));

				GetHBitmapTask task3 = new GetHBitmapTask(three);
				task3.executeOnExecutor(pool, items[2].substring(1,
						items[2].length() - 1));

				one.setVisibility(View.VISIBLE);
				two.setVisibility(View.VISIBLE);
				three.setVisibility(View.VISIBLE);
			} else if (items.length >= 4) {
				GetHBitmapTask task1 = new GetHBitmapTask(one);
				for (int j = 0; j < 4; j++) {
					Log.e("kim1", items[j]);
				}
				task1.executeOnExecutor(pool, items[0].substring(1,
						items[0].length() - 1));

				GetHBitmapTask task2 = new GetHBitmapTask(two);
				task2.executeOnExecutor(pool, items[1].substring(1,
						items[1].length() - 1));

				GetHBitmapTask task3 = new GetHBitmapTask(three);
				task3.executeOnExecutor(pool, items[2].substring(1,
						items[2].length() - 1));

				GetHBitmapTask task4 = new GetHBitmapTask(four);
				task4.executeOnExecutor(pool, items[3].substring(1,
						items[3].length() - 1));

				one.setVisibility(View.VISIBLE);
				two.setVisibility(View.VISIBLE);
				three.setVisibility(View.VISIBLE);
				four.setVisibility(View.VISIBLE);

			}
		}

		else {
			content.setVisibility(View.VISIBLE);
			everyonedongtailinear.setVisibility(View.GONE);
			content.setText(dynamics.get(position).getContent());
		}

		// getOrg must be non-null here. In picture mode this text is still set but stays
		// invisible, because content was set to GONE above.
		if (dynamics.get(position).getOrg().toString().equals("attention")) {
			content.setText(dynamics.get(position).getSuname() + "关注了"
					+ dynamics.get(position).getPname());
		} else if (dynamics.get(position).getOrg().toString().equals("edit")) {
			content.setText(dynamics.get(position).getContent());
		}
		// The listener captures the final position, so it acts on whatever item sits at that index
		// when the tap happens.
		everyonedongtaiitem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The entity goes under the key "dynamic" as a Serializable, so the receiving
				// activity must read it back with that key.
				bundle.putSerializable("dynamic", dynamics.get(position));
				intent.setClass(context, PingLunListActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});
		return view;
	}
}
