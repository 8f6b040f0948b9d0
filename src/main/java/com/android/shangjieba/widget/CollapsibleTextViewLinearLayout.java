/*
 * Shows a description that is cut to three lines with a toggle once its text wraps past three
 * lines. setDesc puts the view back to unlimited height, hides the toggle and arms a check for the
 * next layout. That layout posts a line-count test, and only text longer than MAX_LINES shows the
 * toggle and applies the stored state. Expansion state lives in the static myStatus map keyed by
 * list position, so it is shared by every instance and outlives view reuse. A missing entry counts
 * as collapsed.
 */
package com.android.shangjieba.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.shangjieba.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 可展开/收起的描述文字：超过 MAX_LINES 行时先收起，点击 desc_op_tv 展开或收起。
 * 各位置的展开状态保存在 myStatus 中（true 为展开）。
 */
public class CollapsibleTextViewLinearLayout extends LinearLayout implements
		View.OnClickListener {

	private static final int MAX_LINES = 3;

	public static Map<Integer, Boolean> myStatus = new HashMap<Integer, Boolean>();

	private TextView descTv;
	private TextView descOpTv;
	private int position;
	// 文字设置后，在下一次布局完成时检查行数
	private boolean needCheck;

	public CollapsibleTextViewLinearLayout(Context context) {
		this(context, null);
	}

	public CollapsibleTextViewLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		View view = LayoutInflater.from(context).inflate(
				R.layout.collapsible_textview, this);
		descTv = (TextView) view.findViewById(R.id.desc_tv);
		descOpTv = (TextView) view.findViewById(R.id.desc_op_tv);
		descOpTv.setOnClickListener(this);
	}

	public void setDesc(CharSequence desc, TextView.BufferType type, int position) {
		this.position = position;
		// Removes any three-line cap a reused view still carries from an earlier collapsed text
		// before the new text is laid out.
		descTv.setMaxLines(Integer.MAX_VALUE);
		descTv.setText(desc, type);
		descOpTv.setVisibility(View.GONE);
		needCheck = true;
		requestLayout();
	}

	@Override
	public void onClick(View v) {
		// Flips the stored state, so the first click on a position with no entry stores true and
		// expands it.
		myStatus.put(position, !isSpread());
		showStatus();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Clearing the flag makes the check run once per setDesc, not on every later layout pass.
		if (needCheck) {
			needCheck = false;
			// The check is posted to run after this layout pass finishes, because showStatus
			// changes maxLines and so asks for another layout.
			post(new Runnable() {
				@Override
				public void run() {
					// Text of three lines or fewer keeps the toggle hidden and the unlimited line
					// count set by setDesc.
					if (descTv.getLineCount() > MAX_LINES) {
						descOpTv.setVisibility(View.VISIBLE);
						showStatus();
					}
				}
			});
		}
	}

	private boolean isSpread() {
		Boolean spread = myStatus.get(position);
		return spread != null && spread;
	}

	private void showStatus() {
		if (isSpread()) {
			descTv.setMaxLines(Integer.MAX_VALUE);
			descOpTv.setText(R.string.desc_shrinkup);
		} else {
			descTv.setMaxLines(MAX_LINES);
			descOpTv.setText(R.string.desc_spread);
		}
	}
}
