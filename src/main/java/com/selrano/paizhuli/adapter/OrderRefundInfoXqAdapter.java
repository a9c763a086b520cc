/*
 * ListView adapter that shows each OrderRefundInfoXqItem as one xq_item_layout row. The row holds
 * the goods name, the description, the quantity and the sell price. Count and item lookups read
 * the list passed to the constructor directly.
 */
package com.selrano.paizhuli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrano.paizhuli.R;
import com.selrano.paizhuli.model.OrderRefundInfoXqItem;

import java.util.List;

public class OrderRefundInfoXqAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied, so changes the caller makes to this list show up in getCount
	 * and getView.
	 */
	private List<OrderRefundInfoXqItem> items;
	private Context context;
	private LayoutInflater inflater;

	public OrderRefundInfoXqAdapter(List<OrderRefundInfoXqItem> items, Context context) {
		this.items = items;
		this.context = context;
		// Created once here and reused for every row that getView inflates.
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final OrderRefundInfoXqItem item = items.get(position);

		// A new row is inflated on every call, and the convertView passed in is replaced. With no
		// parent given, the row gets no layout parameters from the ListView.
		convertView = inflater.inflate(R.layout.xq_item_layout, null);

		TextView tvShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
		TextView tvShopGg = (TextView) convertView.findViewById(R.id.tv_shop_gg);
		TextView tvShopNumber = (TextView) convertView.findViewById(R.id.tv_shop_number);
		TextView tvShopQian = (TextView) convertView.findViewById(R.id.tv_shop_qian);

		tvShopName.setText(item.getGoodsName());
		tvShopGg.setText(item.getDescribe());
		tvShopNumber.setText(item.getNum());
		tvShopQian.setText(item.getSellPrice());

		return convertView;
	}
}
