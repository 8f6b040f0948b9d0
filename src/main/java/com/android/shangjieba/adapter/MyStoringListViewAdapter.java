/*
 * Binds Storing entities to store rows. Each row's container height is derived from the screen
 * width, and the row shows up to three showing images, a wide avatar, the street and a distance in
 * the Impact font. addItems and addItem append to the list given to the constructor.
 */
package com.android.shangjieba.adapter;

import android.content.Context;
import android.graphics.Typeface;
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
import com.android.shangjieba.entity.Image;
import com.android.shangjieba.entity.Storing;

import java.util.ArrayList;
import java.util.Iterator;

import net.tsz.afinal.FinalBitmap;

public class MyStoringListViewAdapter extends BaseAdapter {

	private Context myContext;
	private ArrayList<Storing> items;
	private LayoutInflater inflater;

	public MyStoringListViewAdapter(int from, Context context,
			ArrayList<Storing> storings) {
		super();
		this.myContext = context;
		this.items = storings;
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

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_store, null);
		}
		RelativeLayout containerRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.listview_item_store_container);
		WindowManager wm = (WindowManager) this.myContext.getSystemService(Context.WINDOW_SERVICE); 
		int width = wm.getDefaultDisplay().getWidth();
		// Division happens before multiplication in integers. A 1080-pixel width gives 1080/9 =
		// 120, then 480, while 1000 gives 111, then 444.
		int height = width / 9 * 4;
		containerRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		
		// Only three image slots exist, so a store shows its first three showing images. With
		// fewer, the unused slots are cleared.
		int[] ivIds = new int[] { R.id.list_item_store_iv1,
				R.id.list_item_store_iv2, R.id.list_item_store_iv3 };
		ImageView ivAvatar = (ImageView) convertView
				.findViewById(R.id.list_item_store_iv4);
		
		Storing storing = items.get(position);

		// 初始化imageLoader
		FinalBitmap fb = FinalBitmap.create(myContext);
		fb.configRecycleImmediately(false);
		
		// A null entry skips all binding and returns the reused row with whatever it last showed.
		if (storing != null) {
			int index = 0;
			ArrayList<Image> imgArrayList = storing.getShowing_img_urls();
			Iterator<Image> myIterator = imgArrayList.iterator();
			while(myIterator.hasNext() && index < ivIds.length) {
				Image imgItem = myIterator.next();
				fb.display(convertView.findViewById(ivIds[index++]), imgItem.getImg_url());
			}
			// This loop continues from where the first one stopped. With one image, index is 1
			// here, so slots 2 and 3 are cleared.
			while(index < ivIds.length) {
				((ImageView) convertView.findViewById(ivIds[index++])).setImageDrawable(null);
			}
			fb.display(ivAvatar, storing.getWide_avatar_url());
			
			TextView tvStreet= (TextView) convertView.findViewById(R.id.list_item_store_tv1);
			tvStreet.setText(storing.getStreet());
			
			TextView tvDistance= (TextView) convertView.findViewById(R.id.list_item_store_tv4);
			// Distances of "-1" or "0m" are blanked on the Storing object itself, so the change
			// persists for later binds and for other holders of the object.
			if(storing.getDistance().equals("-1")||storing.getDistance().equals("0m")) {
				storing.setDistance("");
			}
			// The typeface is loaded from assets on every bind, so fonts/impact.ttf must be
			// present in the app's assets.
			Typeface fontFace = Typeface.createFromAsset(myContext.getAssets(), "fonts/impact.ttf");
			tvDistance.setTypeface(fontFace);
			tvDistance.setText(storing.getDistance());
		}

		return convertView;
	}

	/**
	 * Appends to the shared list. Rows appear after notifyDataSetChanged.
	 */
	public void addItems(ArrayList<Storing> storings) {
		this.items.addAll(storings);
	}

	public void addItem(Storing storing) {
		// A null element can be added here, and getView handles it through its null check.
		this.items.add(storing);
	}
}
