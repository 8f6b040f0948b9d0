package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;

import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * Stand-in for the PLA (pinterest-like adapter view) library's MultiColumnListView, which can't
 * be had: a plain stand-in that lays its rows out in one column, as a ListView (headers,
 * footers, adapter, scroll and item click listeners are ListView's).
 */
public class MultiColumnListView extends PLA_AbsListView {

	public MultiColumnListView(Context context) {
		super(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
