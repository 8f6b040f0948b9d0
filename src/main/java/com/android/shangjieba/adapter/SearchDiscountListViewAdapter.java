/*
 * Fills a list of discount search results, each row showing the brand logo, the title, the
 * description and the days remaining. Rows reuse recycled views, and the logo is loaded
 * asynchronously through FinalBitmap. The list is shared with the caller and grows through
 * addItems or addItem.
 */
package com.android.shangjieba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.shangjieba.R;
import com.android.shangjieba.entity.Discount;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class SearchDiscountListViewAdapter extends BaseAdapter {

	private Context myContext;
	private LayoutInflater inflater;
	private ArrayList<Discount> items;

	public SearchDiscountListViewAdapter(Context context, ArrayList<Discount> items) {
		this.myContext = context;
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		if(view==null){
			view = inflater.inflate(R.layout.listview_item_search_discount, null);
		}
		FinalBitmap fb = FinalBitmap.create(myContext);  
		fb.configRecycleImmediately(false);  
		ImageView logo = (ImageView) view.findViewById(R.id.list_item_search_discount_logo);  
		fb.display(logo, items.get(position).getBrand_avatar_url());
		
		TextView tvTitle = (TextView) view.findViewById(R.id.list_item_search_discount_tv1);  
		tvTitle.setText(items.get(position).getTitle());
		
		TextView tvDescription = (TextView) view.findViewById(R.id.list_item_search_discount_tv2);  
		tvDescription.setText(items.get(position).getDescription());
		
		TextView tvRemain = (TextView) view.findViewById(R.id.list_item_search_discount_tv3);  
		// A null remaining-days value throws here; surrounding whitespace is trimmed first so that
		// " -1 " still matches.
		String remain = items.get(position).getRemain_days().trim();
		// A value of -1 is shown as 0, so an expired or unset count reads "0" and never a negative
		// number.
		if(remain.equals("-1")){
			remain = "0";
		}
		tvRemain.setText(remain);
		
		return view;
	}
	
	/**
	 * Adds to the caller's list; the list view updates only after notifyDataSetChanged.
	 */
	public void addItems(ArrayList<Discount> item) {
		items.addAll(item);
	}

	// 外部调用
	public void addItem(Discount item) {
		items.add(item);
	}

}
