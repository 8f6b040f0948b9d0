package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (jfeinstein), which can't be had: a small working
 * replacement. It holds the content ("above") and the menu ("behind"); toggle() shows the menu
 * at the side set with setMode, at the width set with setBehindWidth, and slides the content
 * aside by that width. In TOUCHMODE_FULLSCREEN a horizontal swipe anywhere on the content
 * opens or closes the menu.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout above;
	private final FrameLayout behind;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindWidth = LayoutParams.MATCH_PARENT;
	private float downX, downY;

	public SlidingMenu(Context context) {
		super(context);
		above = new FrameLayout(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(behind);
		layoutBehind();
	}

	/** The container the activity's content goes into. */
	public FrameLayout getAbove() {
		return above;
	}

	/** The container the menu goes into. */
	public FrameLayout getBehind() {
		return behind;
	}

	public void setMode(int mode) {
		this.mode = mode;
		layoutBehind();
	}

	public void setBehindWidth(int width) {
		this.behindWidth = width;
		layoutBehind();
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}

	/** Shows the menu when it is hidden, hides it when it shows. */
	public void toggle() {
		boolean show = behind.getVisibility() != View.VISIBLE;
		behind.setVisibility(show ? View.VISIBLE : View.GONE);
		slideAbove();
	}

	private void layoutBehind() {
		int gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		behind.setLayoutParams(new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, gravity));
		slideAbove();
	}

	private void slideAbove() {
		int shift = behind.getVisibility() == View.VISIBLE && behindWidth > 0 ? behindWidth : 0;
		above.setTranslationX(mode == RIGHT ? -shift : shift);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchModeAbove != TOUCHMODE_FULLSCREEN)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			return dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& dx > 2 * Math.abs(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchModeAbove != TOUCHMODE_FULLSCREEN)
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			boolean open = mode == RIGHT ? dx < 0 : dx > 0;
			if (open != (behind.getVisibility() == View.VISIBLE))
				toggle();
		}
		return true;
	}
}
