/*
 * Adds no behaviour to ScrollView; it only supplies the code and XML constructors so layouts can
 * use this type.
 */
package com.android.shangjieba.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 门店详情的外层ScrollView
 */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
