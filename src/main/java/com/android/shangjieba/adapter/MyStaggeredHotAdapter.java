/*
 * Binds Brand entities to pinterest_item5 cells, each showing a campaign image and a logo. Both
 * are loaded through one FinalBitmap obtained on each bind. The cells carry no text and no click
 * handling. addItems appends to the list passed to the constructor.
 */
package com.android.shangjieba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.shangjieba.R;
import com.android.shangjieba.entity.Brand;
import com.android.shangjieba.widget.ScaleImageView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MyStaggeredHotAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Brand> items;
	private LayoutInflater inflater;

	public MyStaggeredHotAdapter(Context context, ArrayList<Brand> items) {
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

		// 初始化imageLoader
		FinalBitmap fb = FinalBitmap.create(context);
		fb.configRecycleImmediately(false);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pinterest_item5, null);
		}

		ScaleImageView scaleImageView = null;
		ImageView logoIV = null;
		scaleImageView = (ScaleImageView) convertView
				.findViewById(R.id.pinterest_staggered5_image);
		// Every brand gets the same 242 by 180 size, whatever the actual size of its campaign
		// image.
		scaleImageView.setImageWidth(242);
		scaleImageView.setImageHeight(180);

		fb.display(scaleImageView, items.get(position)
				.getWide_half_campaign_img());

		logoIV = (ImageView) convertView
				.findViewById(R.id.pinterest_staggered5_logo);
		// The logo comes from the white avatar URL and is loaded by the same loader as the
		// campaign image.
		fb.display(logoIV, items.get(position).getWhite_avatar_url());

		return convertView;
	}

	/**
	 * Appends to the shared list. The grid shows the additions after notifyDataSetChanged.
	 */
	public void addItems(ArrayList<Brand> items) {
		this.items.addAll(items);
	}
}
