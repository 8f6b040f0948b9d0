/*
 * Draws the 27 index entries evenly down the view's height and maps a finger's vertical position
 * to one of them. onTouchEvent turns the touch y into a slot index and stores it in choose, which
 * onDraw paints red. Each new letter is reported once to the listener. Lifting or cancelling the
 * touch clears the highlight.
 */
package com.android.shangjieba.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排的字母索引条 "#","A"~"Z"，手指触到的字母通过 OnTouchingLetterChangedListener 报告
 */
public class CustomLetterListView extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index into LETTERS of the touched slot; -1 means no letter is touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomLetterListView(Context context) {
		super(context);
	}

	public CustomLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float singleHeight = (float) getHeight() / LETTERS.length;
		// Text is 80% of a slot, capped at 12dp: a 540px view gives 20px slots and 16px text, but
		// at density 1 the cap makes it 12px.
		paint.setTextSize(Math.min(singleHeight * 0.8f,
				12 * getResources().getDisplayMetrics().density));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
			float x = (width - paint.measureText(LETTERS[i])) / 2;
			// Baseline is the slot's bottom minus half the spare space, centring the text. With a
			// 20px slot and 12px text, letter i sits at 20*(i+1) - 4.
			float y = singleHeight * (i + 1) - (singleHeight - paint.getTextSize()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: height 540, y 100 gives 100/540*27 = 5, which is "E". Touches above or below
		// the view give indices outside 0..26, which the range check drops.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Moves within the same slot do not report the letter again.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		}
		// Always consumes the event so MOVE, UP and CANCEL keep arriving here.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
