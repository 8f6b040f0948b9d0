/*
 * Binds a list of Item objects to list rows: each row's container is set to half the screen width
 * in height, a poster and a logo are loaded through FinalBitmap, and the item's title, street and
 * price are shown. The adapter keeps the caller's list reference, so items added through addItem,
 * addItems or by the caller appear when the list view next refreshes.
 */
package com.android.shangjieba.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.shangjieba.R;
import com.android.shangjieba.entity.Item;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

// 搭配宝贝ListView的Adapter
public class MyDapeiItemListViewAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
    private Context myContext;
    private ArrayList<Item> items;
    
	/**
	 * Stores the given list itself, not a copy; getCount and getView read that same list on every
	 * call.
	 */
	public MyDapeiItemListViewAdapter(Context context, ArrayList<Item> data) {
		myContext = context;
		items = data;
		inflater = (LayoutInflater) context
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
		// The id is the position itself, so a row's id changes if items are inserted ahead of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			// A recycled row keeps whatever it last showed, so every view below is set again for
			// the current position.
			convertView = inflater.inflate(R.layout.listview_item_dapei_item, null);
		}
		
		// 高度:宽度=1:2
		RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.listview_item_dapei_container);
		
		// 得到屏幕的宽度
		WindowManager wm = (WindowManager)myContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// 相应调整高度
		int height = width/2;
		// Example: a 1080-pixel-wide screen gives a container 540 pixels high; odd widths round
		// down, so 1081 also gives 540.
		rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		
    	Log.d("测试", "搭配宝贝的url="+items.get(position).getImg_sqr_medium());
    	ImageView imageView = (ImageView) convertView.findViewById(R.id.list_item_dapei_poster);
		FinalBitmap fb = FinalBitmap.create(this.myContext);            
    	fb.configRecycleImmediately(false);
    	fb.display(imageView, items.get(position).getImg_normal_medium());
    	
    	ImageView imageViewlogo = (ImageView) convertView.findViewById(R.id.list_item_dapei_item_logo);
    	fb.display(imageViewlogo, items.get(position).getWide_avatar_url());
    	
    	TextView textViewName = (TextView)convertView.findViewById(R.id.list_item_dapei_item_title);
    	textViewName.setText(items.get(position).getTitle());
    	
    	TextView textViewStreet = (TextView)convertView.findViewById(R.id.list_item_dapei_item_street);
    	textViewStreet.setText(items.get(position).getStreet());
    	
    	TextView textViewPrice = (TextView)convertView.findViewById(R.id.list_item_dapei_item_price_tag);
    	textViewPrice.setText(items.get(position).getPrice());
    	
		return convertView;
	}
	
	public void addItems(ArrayList<Item> item) {
		// Appends to the shared list without notifying the list view; the owner has to trigger a
		// refresh before new rows show.
		items.addAll(item);
	}
	
	public void addItem(Item item) {
		items.add(item);
	}
}
