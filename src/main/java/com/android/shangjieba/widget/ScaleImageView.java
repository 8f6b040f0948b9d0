/*
 * Sizes its height from the width it is offered once both image dimensions have been set.
 */
package com.android.shangjieba.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按图片宽高比确定高度的ImageView：高度 = 宽度 * imageHeight / imageWidth
 */
public class ScaleImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int w) {
		imageWidth = w;
	}

	public void setImageHeight(int h) {
		imageHeight = h;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until both dimensions are positive the view measures as a plain ImageView, which also
		// keeps a zero width out of the division.
		if (imageWidth > 0 && imageHeight > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The width is taken from the spec's size whatever its mode. Example: width 720 with a
			// 400x300 image gives 720*300/400 = 540; integer division truncates.
			setMeasuredDimension(width, width * imageHeight / imageWidth);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
