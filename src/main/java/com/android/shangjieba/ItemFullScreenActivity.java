/*
 * Shows a list of image URLs full screen in a swipeable pager with one row of indicator dots, and
 * hands the last viewed index back to the caller. onCreate reads the URLs and the start index from
 * the launching intent, builds one dot per URL, then wires the adapter and the page listener. The
 * listener keeps the dots and currentPosition in step with the selected page. A tap on any image,
 * or the back key, finishes the activity and puts currentPosition into the result intent under
 * "currentPosition".
 */
package com.android.shangjieba;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.shangjieba.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ItemFullScreenActivity extends BaseActivity {

	private ArrayList<String> imageUrls = new ArrayList<String>();
	private HackyViewPager viewPager;
	private LinearLayout spotGroup;
	private MyOnFullPageChangeListener pagerListener;
	private int currentPosition;
	private int itemNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_fullscreen);
		
		viewPager = (HackyViewPager) findViewById(R.id.item_fullscreen_viewpager);
		spotGroup = (LinearLayout) findViewById(R.id.item_fullscreen_spotgroup);

		// Both extras are required: the URL list under "TestUrl" and the start index under
		// "position".
		imageUrls = getIntent().getStringArrayListExtra("TestUrl");
		currentPosition = getIntent().getExtras().getInt("position");
		itemNumber = imageUrls.size();
		
		List<ImageView> spotViews = new ArrayList<ImageView>();
		for (int i = 0; i < itemNumber; i++) {
			ImageView spotView = new ImageView(this);
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(10, 10);
			l.leftMargin = 10;
			spotView.setLayoutParams(l);
			// Dot 0 starts highlighted. If the start index is elsewhere, the setCurrentItem call
			// at the end triggers onPageSelected, which moves the highlight.
			if (i == 0) {
				spotView.setBackgroundResource(R.drawable.page_now);
			} else {
				spotView.setBackgroundResource(R.drawable.page);
			}
			spotViews.add(spotView);
			spotGroup.addView(spotView);
		}
		
		// The listener is attached before setCurrentItem so that the jump to the start page
		// reaches it and updates the dots and currentPosition.
		pagerListener = new MyOnFullPageChangeListener(spotViews);
		viewPager.setAdapter(new MyFullPagerAdapter());
		viewPager.setOnPageChangeListener(pagerListener);
		viewPager.setCurrentItem(currentPosition);
	}

	class MyOnFullPageChangeListener implements ViewPager.OnPageChangeListener {

		List<ImageView> spotViews;
		public MyOnFullPageChangeListener(List<ImageView> spotViews) {
			this.spotViews = spotViews;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * Highlights only the dot at the selected index and records that index, so a later exit
		 * reports the page last shown. For example, selecting page 2 of 4 leaves dots 0, 1 and 3
		 * plain.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < spotViews.size(); i++) {
				if (position == i) {
					spotViews.get(i).setBackgroundResource(R.drawable.page_now);
				} else {
					spotViews.get(i).setBackgroundResource(R.drawable.page);
				}
			}
			currentPosition = position;
		}
	}

	class MyFullPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Builds one zoomable PhotoView per page, loads its URL through FinalBitmap and adds it at
		 * index 0 of the container. destroyItem removes that same view, and isViewFromObject
		 * relies on the view itself being the key object.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			PhotoView pagerView = new PhotoView(container.getContext());
			pagerView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			pagerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			FinalBitmap fb = FinalBitmap.create(container.getContext());
			fb.configRecycleImmediately(false);
			fb.display(pagerView, imageUrls.get(position));
			pagerView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					Intent intent = new Intent();
					intent.putExtra("currentPosition", currentPosition);
					// A tap closes the viewer the same way as the back key: result code 0 with the
					// current index, then the fade-out exit animation, which has to come right
					// after finish() to apply to this transition.
					setResult(0, intent);
					finish();
					overridePendingTransition(0, R.anim.fade_out);
				}
			});
			container.addView(pagerView, 0);
			return pagerView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is intercepted; the super call still runs afterwards for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("currentPosition", currentPosition);
			setResult(0, intent);
			finish();
			overridePendingTransition(0, R.anim.fade_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
