package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Stand-in for the PLA (pinterest-like adapter view) library's PLA_AdapterView, which can't be
 * had: a plain stand-in built on ListView, carrying the PLA item click listener type.
 */
public class PLA_AdapterView<T extends Adapter> extends ListView {

	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Item clicks as ListView reports them (positions count the header views). */
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener((parent, view, position, id) ->
				listener.onItemClick(this, view, position, id));
	}
}
