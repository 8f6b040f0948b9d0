/*
 * Fills a list of shop search results with logo, name, address and distance. The distance is drawn
 * in a font loaded from the app assets and is hidden when the server gives no usable value. Rows
 * reuse recycled views, so each call resets every field and the distance visibility.
 */
package com.android.shangjieba.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.shangjieba.R;
import com.android.shangjieba.entity.Storing;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class SearchShopListViewAdapter extends BaseAdapter {

	private Context myContext;
	private LayoutInflater inflater;
	private ArrayList<Storing> items;

	public SearchShopListViewAdapter(Context context,
			ArrayList<Storing> items) {
		this.myContext = context;
		this.items = items;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.listview_item_search_shop, null);
		}
		FinalBitmap fb = FinalBitmap.create(myContext);
		fb.configRecycleImmediately(false);
		ImageView logo = (ImageView) view
				.findViewById(R.id.list_item_search_shop_logo);
		fb.display(logo, items.get(position).getAvatar_url());

		TextView tvName = (TextView) view
				.findViewById(R.id.list_item_search_shop_tv0);
		tvName.setText(items.get(position).getName());

		TextView tvAddress = (TextView) view
				.findViewById(R.id.list_item_search_shop_tv2);
		// Prefixes the address with a fixed label.
		tvAddress.setText("地址："+items.get(position).getAddress());

		String distance = items.get(position).getDistance();
		// Loads the typeface from assets on every bind, not once for the adapter.
		Typeface face = Typeface.createFromAsset(myContext.getAssets(), "fonts/impact.ttf");
		TextView tvDistance = (TextView) view
				.findViewById(R.id.list_item_search_shop_tv3);
		tvDistance.setTypeface(face);
		// "-1" or an empty string means there is no distance. A null distance throws
		// NullPointerException.
		if (distance.equals("-1") || distance.equals("")) {
			// INVISIBLE keeps the view's space, so rows with and without a distance line up the
			// same way.
			tvDistance.setVisibility(View.INVISIBLE);
		}
		else {					
			// Must be set again because a recycled row may have been hidden for an earlier shop.
			tvDistance.setVisibility(View.VISIBLE);
			tvDistance.setText(distance);
		}
		return view;
	}

	/**
	 * Appends to the caller's list; call notifyDataSetChanged afterwards to show the new rows.
	 */
	public void addItems(ArrayList<Storing> item) {
		items.addAll(item);
	}

	// 外部调用
	public void addItem(Storing item) {
		items.add(item);
	}
}
