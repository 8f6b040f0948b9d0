/*
 * Pages over a fixed list of ImageViews. The key object of each page is its view, so
 * isViewFromObject compares identity, and destroyItem removes that same view from the container.
 */
package com.android.shangjieba.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 图片ViewPager的adapter，子类在instantiateItem中把对应的ImageView加入容器
 */
public class MyPagerAdapter extends PagerAdapter {

	private List<ImageView> views;

	public MyPagerAdapter(List<ImageView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
