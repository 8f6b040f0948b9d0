/*
 * Builds the shop-detail category filter popup: findFilterPopWindow stores the context, inflates
 * the layout and wires nine category radios, then showFilterPopWindow places the window at the top
 * below the status bar and attaches the Done handler. Clicking a category writes its id into cId,
 * and Done hands that id to the StoreDetailFragmentActivity and asks it to refresh. The context
 * given to findFilterPopWindow must be that activity, since both the offset lookup and the Done
 * handler cast it.
 */
package com.android.shangjieba.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.shangjieba.R;
import com.android.shangjieba.fragmentactivity.StoreDetailFragmentActivity;
import com.android.shangjieba.util.JSONUtil;

/**
 * 店铺详情的popwindow中的筛选
 */
public class FilterShopPopwindow {

	/**
	 * Root of the inflated layout, searched by every findViewById here.
	 */
	private View filterPopView;
	// popWindow中控件
	private PopupWindow filterPopWindow;
	// 所属activity
	private Context context;
	// 所选类别，含有外部筛选过滤的信息
	private int cId = -1;

	/**
	 * Must run before showFilterPopWindow, which uses the window and context set here; each call
	 * inflates a fresh layout, so radio states start from the layout defaults while cId keeps its
	 * last value.
	 */
	public PopupWindow findFilterPopWindow(Context cxt) {
		// 得到布局
		this.context = cxt;
		LayoutInflater lip = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		filterPopView = lip
				.inflate(R.layout.popupwindow_shop_filter, null);
		filterPopView.setFocusableInTouchMode(true);
		// 初始化子控件
		findPopSubView();
		// 创建popupwindow
		filterPopWindow = new PopupWindow(filterPopView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		return filterPopWindow;
	}
	
	public void showFilterPopWindow(View view) {
		filterPopWindow.setFocusable(true);
		filterPopWindow.setOutsideTouchable(true);
		filterPopWindow.setBackgroundDrawable(new BitmapDrawable());
		// 显示在状态栏下方
		int yoff = JSONUtil.getStatusHeight((StoreDetailFragmentActivity)context);
		
		// Anchored to the top with a y offset equal to the status bar height from JSONUtil, so the
		// popup starts just below the status bar.
		filterPopWindow.showAtLocation(view, Gravity.TOP, 0, yoff);
		filterPopWindow.setAnimationStyle(R.style.PopupFadeAnimation);
		filterPopWindow.update();
		// 设置各个子控件的监听事件
		setListener();
	}

	/**
	 * True once findFilterPopWindow has run, whether or not the popup is showing.
	 */
	public boolean isPopWindowExist() {
		if (filterPopWindow != null) {
			return true;
		}
		return false;
	}

	/**
	 * 初始化子控件
	 */
	private void findPopSubView() {
		// 子类别组
		RadioGroup[] radioGroups = new RadioGroup[9];
		int[] groupId = new int[] { R.id.popupwindow_shop_filter_group1,
				R.id.popupwindow_shop_filter_group2, R.id.popupwindow_shop_filter_group3,
				R.id.popupwindow_shop_filter_group4, R.id.popupwindow_shop_filter_group5,
				R.id.popupwindow_shop_filter_group6, R.id.popupwindow_shop_filter_group7,
				R.id.popupwindow_shop_filter_group8, R.id.popupwindow_shop_filter_group9 };
		for (int i = 0; i < radioGroups.length; i++) {
			radioGroups[i] = (RadioGroup) filterPopView.findViewById(groupId[i]);
		}
		// 多选radio
		RadioButton[] radioButton = new RadioButton[9];
		int[] btnId = new int[] { R.id.popupwindow_shop_filter_btn1,
				R.id.popupwindow_shop_filter_btn2, R.id.popupwindow_shop_filter_btn3,
				R.id.popupwindow_shop_filter_btn4, R.id.popupwindow_shop_filter_btn5,
				R.id.popupwindow_shop_filter_btn6, R.id.popupwindow_shop_filter_btn7,
				R.id.popupwindow_shop_filter_btn8, R.id.popupwindow_shop_filter_btn9 };
		for (int i = 0; i < radioButton.length; i++) {
			radioButton[i] = (RadioButton) filterPopView.findViewById(btnId[i]);
		}
		//多选radio的text
		TextView[] radioTexts = new TextView[9];
		int[] textId = new int[] {R.id.popupwindow_shop_filter_radiotext1,
				R.id.popupwindow_shop_filter_radiotext2, R.id.popupwindow_shop_filter_radiotext3,
				R.id.popupwindow_shop_filter_radiotext4, R.id.popupwindow_shop_filter_radiotext5,
				R.id.popupwindow_shop_filter_radiotext6, R.id.popupwindow_shop_filter_radiotext7,
				R.id.popupwindow_shop_filter_radiotext8, R.id.popupwindow_shop_filter_radiotext9};
		for (int i = 0; i < radioTexts.length; i++) {
			radioTexts[i] = (TextView) filterPopView.findViewById(textId[i]);
		}
		//对多选layout设置监听事件实现单选
		for (int i = 0; i < radioButton.length; i++) {
			// The group, button and text arrays are index-aligned, and each button lives in its
			// own group, so the listener clears the other groups to give a single choice across
			// all nine.
			radioButton[i].setOnClickListener(new MyRadioClickListener(radioButton[i], radioGroups,radioTexts,i));
		}
		
	}
	
	/**
	 * 设置各个子控件的监听事件
	 */
	private void setListener() {
		// Fetched and bound again on every show; setOnClickListener replaces any earlier handler.
		Button done = (Button) filterPopView
				.findViewById(R.id.popupwindow_shop_filter_done);
		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed first, then the activity receives the chosen id (-1 for
				// the first entry or when nothing was picked) and reloads.
				filterPopWindow.dismiss();
				((StoreDetailFragmentActivity)context).setcId(cId);
				((StoreDetailFragmentActivity)context).refresh();
			}
		});
	}
	public int getcId() {
		return cId;
	}

	public void setcId(int cId) {
		this.cId = cId;
	}

	/**
	 * 自定义点击监听事件，监听radiobutton点击，和越inflate它的radiogroup一起去control它
	 */
	private class MyRadioClickListener implements OnClickListener {
		private RadioButton radioBtn;
		private RadioGroup[] radioGroups;
		private TextView[] radioTexts;
		/**
		 * Position in the aligned arrays, also logged on each checked click.
		 */
		int i;

		public MyRadioClickListener(RadioButton radioBtn,
				RadioGroup[] radioGroups,TextView[] radioTexts,int i) {
			this.radioBtn = radioBtn;
			this.radioGroups = radioGroups;
			this.radioTexts = radioTexts;
			this.i = i;
		}

		@Override
		public void onClick(View v) {
			if (radioBtn.isChecked()) {
				Log.d("测试","第几个"+i);
				// 设置所选类别信息
				if (i == 0) {
					setcId(-1);
				}
				if (i == 1) {
					setcId(11);
				}
				if (i == 2) {
					setcId(12);
				}
				if (i == 3) {
					setcId(13);
				}
				if (i == 4) {
					setcId(14);
				}
				if (i == 5) {
					setcId(4);
				}
				if (i == 6) {
					setcId(6);
				}
				if (i == 7) {
					setcId(5);
				}
				if (i == 8) {
					setcId(7);
				}
				// 其他都清空
				for (int j = 0; j < radioGroups.length; j++) {
					if (i != j) {
						radioGroups[j].clearCheck();
						radioTexts[j].setTextColor(Color.parseColor("#FFFFFF"));
					}else{
						radioTexts[j].setTextColor(Color.parseColor("#DC5150"));
					}
				}
			}
		}
	}
	
}
