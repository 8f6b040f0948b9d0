/*
 * Inflates the list footer layout into itself and switches between its progress bar and its hint
 * text according to setState.
 */
package com.android.shangjieba.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.shangjieba.R;

/**
 * 列表底部视图：setState(2) 正在加载，setState(0) 已全部加载（没有更多了）
 */
public class ListViewFooterLinearLayout extends LinearLayout {

	private View mProgressBar;
	private View mHintView;

	public ListViewFooterLinearLayout(Context context) {
		super(context);
		// Inflated with no parent, so the addView call below supplies full width and wrapped
		// height.
		View footer = LayoutInflater.from(context).inflate(
				R.layout.listview_footer, null);
		addView(footer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mProgressBar = footer.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = footer.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		// Only state 2 shows the progress bar; any other value, not just 0, shows the hint
		// instead.
		mHintView.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
		mProgressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
	}
}
