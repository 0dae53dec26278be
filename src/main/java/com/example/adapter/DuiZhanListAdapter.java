/*
 * Binds a list of User to duizhanitem rows showing name, intimacy text and header picture. The
 * pictures load through GetHBitmapTask on one background thread shared by all rows of this
 * adapter.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnemex.newstarway.entity.User;
import com.alnemex.newstarway.utils.GetHBitmapTask;
import com.velnonex.mengmengda.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 对战列表：对手的头像、名字和亲密度（游戏角色列表 RoleListAdapter 也用它）
 */
public class DuiZhanListAdapter extends BaseAdapter {

	private Context context;
	private List<User> users;
	/**
	 * A single thread runs the picture tasks one at a time, in the order the rows were bound.
	 */
	private ExecutorService pool = Executors.newSingleThreadExecutor();

	public DuiZhanListAdapter(Context context, List<User> users) {
		this.context = context;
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
		// Rows are reused, so every field below is set again on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.duizhanitem, null);
		}
		User user = users.get(position);
		ImageView header = (ImageView) convertView.findViewById(R.id.myduizhan_header_iv);
		TextView name = (TextView) convertView.findViewById(R.id.myduizhan_name);
		TextView qinmidu = (TextView) convertView.findViewById(R.id.myduizhan_qinmidu);
		name.setText(user.getName());
		qinmidu.setText(user.getIntimacy());
		// Clears a reused row's old picture before the new one arrives. The picture stays blank
		// when the user has no header.
		header.setImageBitmap(null);
		if (user.getHeader() != null) {
			new GetHBitmapTask(header).executeOnExecutor(pool, user.getHeader());
		}
		return convertView;
	}

}
