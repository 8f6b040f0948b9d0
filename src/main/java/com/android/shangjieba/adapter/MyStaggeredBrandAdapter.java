/*
 * Binds Sku entities to pinterest_item2 staggered cells. Each cell shows the small image variant
 * at a fixed 300 by 400 size, plus the title and price. Cells have no click handling, and addItems
 * appends to the list the caller passed in.
 */
package com.android.shangjieba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.shangjieba.R;
import com.android.shangjieba.entity.Sku;
import com.android.shangjieba.widget.ScaleImageView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MyStaggeredBrandAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Sku> items;
	private LayoutInflater inflater;

	public MyStaggeredBrandAdapter(Context context, ArrayList<Sku> items) {
		super();
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The loader is obtained on every call, before the null check on convertView.
		FinalBitmap fb = FinalBitmap.create(context);
		fb.configRecycleImmediately(false);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pinterest_item2, null);
		}

		ScaleImageView scaleImageView = null;
		TextView tvTitle = null;
		TextView tvPrice = null;
		scaleImageView = (ScaleImageView) convertView
				.findViewById(R.id.pinterest_stagger2_iv);
		scaleImageView.setImageWidth(300);
		scaleImageView.setImageHeight(400);

		// This is the small image URL, whereas MyStaggeredAdapter shows the medium one in the same
		// layout.
		fb.display(scaleImageView, items.get(position).getImg_normal_small());

		tvTitle = (TextView) convertView
				.findViewById(R.id.pinterest_staggered2_title);
		tvTitle.setText(items.get(position).getTitle());

		tvPrice = (TextView) convertView
				.findViewById(R.id.pinterest_staggered2_price);
		tvPrice.setText(items.get(position).getPrice());
		return convertView;
	}

	/**
	 * Appends to the caller's list. The grid reflects the new items after notifyDataSetChanged.
	 */
	public void addItems(ArrayList<Sku> items) {
		this.items.addAll(items);
	}
}
