/*
 * Feeds a staggered grid of outfit entries, each cell showing one large image. The image's own
 * width and height are passed to ScaleImageView before loading so the cell can be sized before the
 * bitmap arrives. New entries are appended with addItems or addItem, and the caller then notifies
 * the grid.
 */
package com.android.shangjieba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.shangjieba.R;
import com.android.shangjieba.entity.Dapei;
import com.android.shangjieba.entity.Image;
import com.android.shangjieba.widget.ScaleImageView;

import java.util.ArrayList;
import java.util.Iterator;

import net.tsz.afinal.FinalBitmap;

public class SearchDapeiPinterestViewAdapter extends BaseAdapter{
	private Context myContext;
	private LayoutInflater inflater;
	private ArrayList<Dapei> items;

	public SearchDapeiPinterestViewAdapter(Context context, ArrayList<Dapei> items) {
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
		if (view == null) {
			view = inflater.inflate(R.layout.pinterest_item4, null);
		}
		FinalBitmap fb = FinalBitmap.create(myContext);
		fb.configRecycleImmediately(false);
		ScaleImageView imageView = (ScaleImageView) view.findViewById(R.id.pinterest_staggered4_image);
		// An entry with an empty image list makes iterator.next throw NoSuchElementException.
		ArrayList<Image> images = items.get(position).getImg_urls_large();
		
		// only the first image is shown
		Iterator<Image> iterator = images.iterator();
		Image image = iterator.next();
		// Both dimensions must be numeric strings, or parseInt throws; for example "600" and "800"
		// give a 600 by 800 image.
		imageView.setImageWidth(Integer.parseInt(image.getWidth()));
		imageView.setImageHeight(Integer.parseInt(image.getHeight()));
		fb.display(imageView, image.getImg_url());
		return view;
	}

	/**
	 * Appends to the shared list without notifying; the caller must call notifyDataSetChanged.
	 */
	public void addItems(ArrayList<Dapei> item) {
		items.addAll(item);
	}

	// 外部调用
	public void addItem(Dapei item) {
		items.add(item);
	}
}
