/*
 * Binds Gift packages to newxingbiitem rows showing title, detail and price. Tapping a row's buy
 * button calls TopUp.pay with the gift's id and price, then shows a toast saying whether it
 * returned TopUp.PAID.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alnemex.newstarway.entity.Gift;
import com.velnonex.mengmengda.R;

import stub.billing.TopUp;

import java.util.List;

/**
 * 星币套餐列表：名称、赠送说明和价格；购买按钮经充值服务付款，到账后星币由服务器加上
 */
public class XingBiAdapter extends BaseAdapter {

	private Context context;
	private List<Gift> gifts;

	public XingBiAdapter(Context context, List<Gift> gifts) {
		this.context = context;
		this.gifts = gifts;
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.newxingbiitem, null);
		}
		// Final so that the click listener below captures the gift of this position.
		final Gift gift = gifts.get(position);
		TextView num = (TextView) convertView.findViewById(R.id.newxingbi_num);
		TextView sendnum = (TextView) convertView.findViewById(R.id.newxingbi_send_num);
		TextView yuan = (TextView) convertView.findViewById(R.id.newxingbi_yuan);
		num.setText(gift.getTitle());
		sendnum.setText(gift.getDetail());
		yuan.setText(gift.getPrice());
		// The listener is set on every call, so a reused row buys the gift it now shows, not the
		// one it was made for.
		convertView.findViewById(R.id.newxingbi_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast is shown only after pay returns, since its text depends on the result.
				boolean paid = TopUp.pay(gift.getId(), gift.getPrice()) == TopUp.PAID;
				Toast.makeText(context, paid ? "充值成功" : "暂不能充值：未付款", Toast.LENGTH_SHORT).show();
			}
		});
		return convertView;
	}

}
