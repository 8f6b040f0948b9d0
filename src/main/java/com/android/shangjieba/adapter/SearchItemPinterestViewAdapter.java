/*
 * Binds items to a staggered grid: each cell gets an image, the item's price and its shop display
 * name. The item's width and height are handed to the ScaleImageView before FinalBitmap starts
 * loading the image URL into it. The list passed in is kept, not copied, and addItems appends to
 * it.
 */
package com.android.shangjieba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.shangjieba.R;
import com.android.shangjieba.entity.Item;
import com.android.shangjieba.widget.ScaleImageView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 搜索/收藏宝贝的瀑布流adapter，点击由fragment处理
 */
public class SearchItemPinterestViewAdapter extends BaseAdapter {

	private Context myContext;
	private LayoutInflater inflater;
	private ArrayList<Item> items;

	public SearchItemPinterestViewAdapter(Context context, ArrayList<Item> items) {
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
			view = inflater.inflate(R.layout.pinterest_item3, null);
		}
		ScaleImageView image = (ScaleImageView) view
				.findViewById(R.id.pinterest_stagger3_image);
		// width and height arrive as strings and are trimmed, then parsed. A value such as " 300"
		// works, but null or non-numeric text throws while the row is being built.
		image.setImageWidth(Integer.parseInt(items.get(position).getWidth()
				.trim()));
		image.setImageHeight(Integer.parseInt(items.get(position).getHeight()
				.trim()));
		FinalBitmap fb = FinalBitmap.create(myContext);
		fb.configRecycleImmediately(false);
		fb.display(image, items.get(position).getImg_normal_medium());

		TextView tvPrice = (TextView) view
				.findViewById(R.id.pinterest_staggered3_price);
		tvPrice.setText(items.get(position).getPrice());

		TextView tvShop = (TextView) view
				.findViewById(R.id.pinterest_staggered3_shop);
		tvShop.setText(items.get(position).getShop_display_name());

		return view;
	}

	/**
	 * Appends to the caller's list; the grid shows the new items after notifyDataSetChanged.
	 */
	public void addItems(ArrayList<Item> item) {
		items.addAll(item);
	}
}
