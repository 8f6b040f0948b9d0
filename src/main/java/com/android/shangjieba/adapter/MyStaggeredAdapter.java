/*
 * Binds a list of Item entities to staggered-grid cells in one of two layouts, chosen once by
 * from. In mode 1 the cell uses the item's own image size, shows shop name, street and price, and
 * opens a detail screen when the image is tapped. In mode 2 the cell uses a fixed size and shows
 * title and price, with no tap handler. StaggeredListener starts ItemDetailFragmentActivity for a
 * result, so context must be a BaseSlidingFragmentActivity.
 */
package com.android.shangjieba.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.shangjieba.R;
import com.android.shangjieba.entity.Item;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.fragmentactivity.ItemDetailFragmentActivity;
import com.android.shangjieba.widget.ScaleImageView;

import java.io.Serializable;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MyStaggeredAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Item> items;
	/**
	 * Only 1 and 2 are handled. Any other value binds nothing and returns convertView as it was
	 * received.
	 */
	private int from;
	private LayoutInflater inflater;

	public MyStaggeredAdapter(Context context, ArrayList<Item> items, int from) {
		super();
		this.context = context;
		this.items = items;
		this.from = from;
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
		// from is set only in the constructor, so every recycled view already has the layout this
		// branch expects.
		if (from == 1) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pinterest_item1, null);
			}
		} else if (from == 2) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pinterest_item2, null);
			}
		}
		ScaleImageView scaleImageView = null;
		TextView tvBrand = null;
		TextView tvShop = null;
		TextView tvPrice = null;
		if (from == 1) {
			scaleImageView = (ScaleImageView) convertView
					.findViewById(R.id.pinterest_staggered_pic);
			// Width and height are stored as strings and are trimmed before parsing. " 300 " gives
			// 300, while an empty or non-numeric value throws NumberFormatException out of
			// getView.
			scaleImageView.setImageWidth(Integer.parseInt(items.get(position)
					.getWidth().trim()));
			scaleImageView.setImageHeight(Integer.parseInt(items.get(position)
					.getHeight().trim()));
			FinalBitmap fb = FinalBitmap.create(context);
			fb.configRecycleImmediately(false);
			fb.display(scaleImageView, items.get(position).getImg_normal_medium());
			// A new listener is attached on each bind, replacing the one a recycled view held for
			// its previous row.
			scaleImageView.setOnClickListener(new StaggeredListener(position));

			tvBrand = (TextView) convertView
					.findViewById(R.id.pinterest_staggered_brand);
			tvBrand.setText(items.get(position).getShop_display_name());
			tvShop = (TextView) convertView
					.findViewById(R.id.pinterest_staggered_shop);
			tvShop.setText(items.get(position).getStreet());
			tvPrice = (TextView) convertView
					.findViewById(R.id.pinterest_staggered_price);
			tvPrice.setText(items.get(position).getPrice());
		} else if (from == 2) {
			scaleImageView = (ScaleImageView) convertView
					.findViewById(R.id.pinterest_stagger2_iv);
			// Every item gets the same 300 and 400, unlike mode 1, which uses each item's own
			// dimensions.
			scaleImageView.setImageWidth(300);
			scaleImageView.setImageHeight(400);
			FinalBitmap fb = FinalBitmap.create(context);
			// 设置对象图片被加载到内存后不被自动回收
			fb.configRecycleImmediately(false);
			fb.display(scaleImageView, items.get(position).getImg_normal_medium());

			tvBrand = (TextView) convertView
					.findViewById(R.id.pinterest_staggered2_title);
			tvBrand.setText(items.get(position).getTitle());

			tvPrice = (TextView) convertView
					.findViewById(R.id.pinterest_staggered2_price);
			tvPrice.setText(items.get(position).getPrice());
		}
		return convertView;
	}

	/**
	 * Appends into the list given to the constructor, which is shared with the caller.
	 */
	public void addItems(ArrayList<Item> items) {
		this.items.addAll(items);
	}

	class StaggeredListener implements View.OnClickListener {
		private int position;

		public StaggeredListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The item goes in a Bundle under "Item" and its index as the int extra "Position".
			// Request code 1 returns to the owning activity's onActivityResult.
			bundle.putSerializable("Item", (Serializable) items.get(position));
			intent.setClass(context, ItemDetailFragmentActivity.class);
			intent.putExtras(bundle);
			intent.putExtra("Position", position);
			((BaseSlidingFragmentActivity) context).startActivityForResult(
					intent, 1);
		}

	}

}
