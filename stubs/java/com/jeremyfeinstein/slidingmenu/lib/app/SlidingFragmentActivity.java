package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, which can't be had: a small
 * working replacement. setBehindContentView and setContentView put the menu and the content
 * into one SlidingMenu, which becomes the activity's view.
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			super.setContentView(slidingMenu);
		}
		return slidingMenu;
	}

	public void setBehindContentView(int layoutResID) {
		LayoutInflater.from(this).inflate(layoutResID, getSlidingMenu().getBehind(), true);
	}

	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater.from(this).inflate(layoutResID, getSlidingMenu().getAbove(), true);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
