/*
 * Draws a track with two thumbs over 0–100 and lets a finger drag the thumb nearer to it. Values
 * map linearly to x positions, inset by thumbRadius at each end so the thumbs stay inside the
 * view. ACTION_DOWN picks the thumb in pressedThumb. MOVE and UP move that thumb, keep min no
 * greater than max, redraw and report both values.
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
 * 两个滑块的范围选择条，取值 0~100，以 Float 报告所选区间
 */
public class RangeSeekBar<T extends Number> extends View {

	private static final float MAX = 100f;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float thumbRadius;
	private float minValue = 0f;
	private float maxValue = MAX;
	// 0 未按下，1 左滑块，2 右滑块
	private int pressedThumb;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius 10dp; onMeasure asks for three radii of height.
		thumbRadius = 10 * getResources().getDisplayMetrics().density;
	}

	public void setOnRangeSeekBarChangeListener(
			OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(
				getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (thumbRadius * 3), heightMeasureSpec));
	}

	private float valueToX(float value) {
		// Example: width 220, radius 10 gives 200px of track, so value 25 maps to 10 + 0.25*200 =
		// 60.
		return thumbRadius + value / MAX * (getWidth() - 2 * thumbRadius);
	}

	private float xToValue(float x) {
		// The inverse of valueToX, clamped so a drag past either end pins at 0 or 100. Example: x
		// 60 gives 25, and x 0 gives -5, which becomes 0.
		float value = (x - thumbRadius) / (getWidth() - 2 * thumbRadius) * MAX;
		return Math.min(MAX, Math.max(0f, value));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(valueToX(0f), cy, valueToX(MAX), cy, paint);
		paint.setColor(Color.RED);
		canvas.drawLine(valueToX(minValue), cy, valueToX(maxValue), cy, paint);
		canvas.drawCircle(valueToX(minValue), cy, thumbRadius, paint);
		canvas.drawCircle(valueToX(maxValue), cy, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float toMin = Math.abs(x - valueToX(minValue));
			float toMax = Math.abs(x - valueToX(maxValue));
			// 两个滑块重合时按手指所在的一侧选择
			if (toMin < toMax || (toMin == toMax && x < valueToX(minValue))) {
				pressedThumb = 1;
			} else {
				pressedThumb = 2;
			}
			if (getParent() != null) {
				// Keeps parents such as a scroll view or pager from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (pressedThumb == 1) {
				// Each thumb stops at the other one instead of crossing it.
				minValue = Math.min(xToValue(x), maxValue);
			} else if (pressedThumb == 2) {
				maxValue = Math.max(xToValue(x), minValue);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				pressedThumb = 0;
			}
			invalidate();
			if (listener != null) {
				// Fires on every MOVE and on UP, but not on DOWN or CANCEL.
				listener.rangeSeekBarValuesChanged(this, toT(minValue), toT(maxValue));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = 0;
			break;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private T toT(float value) {
		// The boxed value is always a Float, whatever T is.
		return (T) Float.valueOf(value);
	}

	public interface OnRangeSeekBarChangeListener<T extends Number> {
		public void rangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue,
				T maxValue);
	}
}
