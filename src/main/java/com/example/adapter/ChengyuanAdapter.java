/*
 * Supplies a list of User objects to an AdapterView, showing each user as one square image cell
 * whose picture is the user's header, loaded in the background. getView inflates a new cell on
 * every call without reusing convertView. It sizes the image to a fifth of the device width and
 * queues a GetBitmapTask on an executor shared by every cell.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnemex.newstarway.constants.DeviceInfo;
import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.GetBitmapTask;
import com.velnonex.mengmengda.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 成员列表的adapter
 */
public class ChengyuanAdapter extends BaseAdapter {

	public static final String TAG = "ChengyuanAdapter";
	private Context context;
	private List<User> users = new ArrayList<User>();
	/**
	 * Overwritten on each getView call, so it only ever points at the image view of the most
	 * recently built cell.
	 */
	private ImageView iv;
	int width = 0;

	/**
	 * Single-thread executor, so header downloads from all cells run one after another in the
	 * order getView queued them.
	 */
	ExecutorService pool = Executors.newSingleThreadExecutor();

	public ChengyuanAdapter(Context context, List<User> users) {
		super();
		this.context = context;
		// The caller's list is kept by reference, not copied, so getCount and getItem follow later
		// changes to it.
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Debug output of the user two places ahead, wrapping around: with 5 users, position 4
		// prints user (4+2)%5 = 1.
		System.out.println("+++++"
				+ users.get((position + 2) % users.size()).getHeader() + "+++++"
				+ users.get((position + 2) % users.size()).getName());

		View view = LayoutInflater.from(context).inflate(
				R.layout.myxiangceitem, null);
		iv = (ImageView) view.findViewById(R.id.hougong_item);
		// Square side is device width / 5, e.g. 1080 px wide gives a 216 by 216 px image.
		iv.setLayoutParams(new LinearLayout.LayoutParams(DeviceInfo.getInstance(context)
				.getDeviceWidth() / 5, DeviceInfo.getInstance(context)
				.getDeviceWidth() / 5));

		if (position < users.size()) {

			GetBitmapTask task = new GetBitmapTask(iv);
			task.executeOnExecutor(pool, users.get(position).getHeader());
		}

		return view;
	}

}
