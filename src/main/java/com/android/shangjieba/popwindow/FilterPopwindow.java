/*
 * Builds and drives the nearby-deals filter popup: findFilterPopWindow inflates the layout and
 * wires the category radios, the distance SeekBar and the price RangeSeekBar, and
 * showFilterPopWindow must come afterwards because it uses the PopupWindow created there. Each
 * listener writes straight into the shared filter fields (cId, radius, lowPrice, highPrice and
 * their display names), where -1 means no restriction. Callers read them through the getters, and
 * the Done button turns them into the isSelected flag, dismisses the popup and asks the fragment
 * to refresh with the activity's locate code.
 */
package com.android.shangjieba.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.android.shangjieba.R;
import com.android.shangjieba.fragment.Tabbar1Fragment;
import com.android.shangjieba.fragmentactivity.BaseSlidingFragmentActivity;
import com.android.shangjieba.widget.RangeSeekBar;
import com.android.shangjieba.widget.RangeSeekBar.OnRangeSeekBarChangeListener;

/**
 * 周边优惠的popwindow中的筛选
 */
public class FilterPopwindow {

	/**
	 * Root of the inflated layout; every findViewById in this class searches it, so
	 * findFilterPopWindow must have set it first.
	 */
	private View filterPopView;
	// popWindow中控件
	private PopupWindow filterPopWindow;
	// 所属activity
	private BaseSlidingFragmentActivity ba;

	/**
	 * Fragment refreshed by the Done button; replaced on every showFilterPopWindow call.
	 */
	private Tabbar1Fragment fragment;
	// 所选类别，含有外部筛选过滤的信息
	private int cId = -1;
	/**
	 * Display labels kept alongside the numeric fields; each stays null until its widget is
	 * touched, and category index 0 sets the category label to an empty string.
	 */
	private String cName;
	/**
	 * Search radius in metres chosen by the SeekBar listener; -1 means no distance limit.
	 */
	private int radius = -1;
	private String radiusName;
	/**
	 * Price bounds from the range bar; -1 on either side means that side is unbounded.
	 */
	private int lowPrice = -1;
	private String lowPriceName;
	private int highPrice = -1;
	private String highPriceName;
	// 判断是否选中过
	private boolean isSelected = false;

	public PopupWindow findFilterPopWindow(Context context) {
		// 得到布局
		LayoutInflater lip = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		filterPopView = lip
				.inflate(R.layout.popupwindow_filter, null);
		filterPopView.setFocusableInTouchMode(true);
		// 初始化子控件
		findPopSubView();
		// 初始化对象
		if (ba == null) {
			// The context must be a BaseSlidingFragmentActivity or the cast fails; it is kept only
			// on the first call, so later calls with another context leave ba unchanged.
			ba = (BaseSlidingFragmentActivity) context;
		}
		// 创建popupwindow
		filterPopWindow = new PopupWindow(filterPopView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		return filterPopWindow;
	}
	
	public void showFilterPopWindow(View view,Tabbar1Fragment surroundFragment) {
		// Stored before the Done listener is attached so that its click refreshes this fragment.
		fragment = surroundFragment;
		filterPopWindow.setFocusable(true);
		filterPopWindow.setOutsideTouchable(true);
		filterPopWindow.setBackgroundDrawable(new BitmapDrawable());
		filterPopWindow.showAsDropDown(view);
		// The animation style is set after showAsDropDown; the update() call that follows pushes
		// the changed settings to the window already on screen.
		filterPopWindow.setAnimationStyle(R.style.PopupFadeAnimation);
		filterPopWindow.update();
		// 设置各个子控件的监听事件
		setListener();
	}

	/**
	 * True once findFilterPopWindow has run; it says nothing about whether the popup is currently
	 * showing.
	 */
	public boolean isPopWindowExist() {
		if (filterPopWindow != null) {
			return true;
		}
		return false;
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * 初始化子控件
	 */
	private void findPopSubView() {
		// 子类别组
		RadioGroup[] radioGroups = new RadioGroup[9];
		// The group, button and text id arrays are index-aligned: index i of each belongs to the
		// same category entry, and MyRadioClickListener relies on that alignment.
		int[] groupId = new int[] { R.id.popupwindow_filter_group1,
				R.id.popupwindow_filter_group2, R.id.popupwindow_filter_group3,
				R.id.popupwindow_filter_group4, R.id.popupwindow_filter_group5,
				R.id.popupwindow_filter_group6, R.id.popupwindow_filter_group7,
				R.id.popupwindow_filter_group8, R.id.popupwindow_filter_group9 };
		for (int i = 0; i < radioGroups.length; i++) {
			radioGroups[i] = (RadioGroup) filterPopView.findViewById(groupId[i]);
		}
		// 多选radio
		RadioButton[] radioButton = new RadioButton[9];
		int[] btnId = new int[] { R.id.popupwindow_filter_btn1,
				R.id.popupwindow_filter_btn2, R.id.popupwindow_filter_btn3,
				R.id.popupwindow_filter_btn4, R.id.popupwindow_filter_btn5,
				R.id.popupwindow_filter_btn6, R.id.popupwindow_filter_btn7,
				R.id.popupwindow_filter_btn8, R.id.popupwindow_filter_btn9 };
		for (int i = 0; i < radioButton.length; i++) {
			radioButton[i] = (RadioButton) filterPopView.findViewById(btnId[i]);
		}
		//多选radio的text
		TextView[] radioTexts = new TextView[9];
		int[] textId = new int[] {R.id.popupwindow_filter_radiotext1,
				R.id.popupwindow_filter_radiotext2, R.id.popupwindow_filter_radiotext3,
				R.id.popupwindow_filter_radiotext4, R.id.popupwindow_filter_radiotext5,
				R.id.popupwindow_filter_radiotext6, R.id.popupwindow_filter_radiotext7,
				R.id.popupwindow_filter_radiotext8, R.id.popupwindow_filter_radiotext9};
		for (int i = 0; i < radioTexts.length; i++) {
			radioTexts[i] = (TextView) filterPopView.findViewById(textId[i]);
		}
		//对多选layout设置监听事件实现单选
		for (int i = 0; i < radioButton.length; i++) {
			// Each radio button sits in its own RadioGroup, so the platform cannot enforce one
			// choice across them; the listener clears the other groups to make the nine act as one
			// group.
			radioButton[i].setOnClickListener(new MyRadioClickListener(radioButton[i], radioGroups,radioTexts,i));
		}
		
		//最远直线
		TextView distance = (TextView) filterPopView.findViewById(R.id.popupwindow_filter_distance);
		//滑动seekbar
		SeekBar seekBar = (SeekBar) filterPopView.findViewById(R.id.popupwindow_filter_seekbar);
		//监听进度
		seekBar.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener(distance));
		//最小价格
		TextView lowPriceText = (TextView) filterPopView.findViewById(R.id.popupwindow_filter_lowprice);
		//最高价格
		TextView highPriceText = (TextView) filterPopView.findViewById(R.id.popupwindow_filter_highprice);
		//价格区间seekbar
		RangeSeekBar<Number> rangeSeekBar = (RangeSeekBar<Number>) filterPopView.findViewById(R.id.popupwindow_filter_betweens);
		//设置监听事件
		rangeSeekBar.setOnRangeSeekBarChangeListener(new MyOnRangeSeekBarChangeListener(lowPriceText, highPriceText));
	}
	
	/**
	 * 设置各个子控件的监听事件
	 */
	private void setListener() {
		// Runs on every show; setOnClickListener replaces the previous Done handler instead of
		// adding another.
		Button done = (Button) filterPopView
				.findViewById(R.id.popupwindow_filter_done);
		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isSelected is true when at least one filter differs from -1; e.g. choosing only
				// a radius of 5000 leaves cId and both prices at -1, yet isSelected becomes true.
				if(cId == -1 && radius == -1 && lowPrice == -1 && highPrice == -1){ 
						isSelected = false;
				}else{
					isSelected = true;
				}
				filterPopWindow.dismiss();
				//刷新fragment
				int code = ba.getLocateCode();
				fragment.refresh(code);
			}
		});
	}

	public int getcId() {
		return cId;
	}

	public void setcId(int cId) {
		this.cId = cId;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getLowPrice() {
		return lowPrice;
	}

	public void setLowPrice(int lowPrice) {
		this.lowPrice = lowPrice;
	}

	public int getHighPrice() {
		return highPrice;
	}

	public void setHighPrice(int highPrice) {
		this.highPrice = highPrice;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getRadiusName() {
		return radiusName;
	}

	public void setRadiusName(String radiusName) {
		this.radiusName = radiusName;
	}

	public String getLowPriceName() {
		return lowPriceName;
	}

	public void setLowPriceName(String lowPriceName) {
		this.lowPriceName = lowPriceName;
	}

	public String getHighPriceName() {
		return highPriceName;
	}

	public void setHighPriceName(String highPriceName) {
		this.highPriceName = highPriceName;
	}

	/**
	 * 自定义点击监听事件，监听radiobutton点击，和越inflate它的radiogroup一起去control它
	 */
	private class MyRadioClickListener implements OnClickListener {
		private RadioButton radioBtn;
		private RadioGroup[] radioGroups;
		private TextView[] radioTexts;
		/**
		 * Position of this button in the aligned arrays; it picks the category id and which text
		 * is highlighted.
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
			// Acts only when the button is checked after the click.
			if (radioBtn.isChecked()) {
				// 设置所选类别信息
				if (i == 0) {
					setcId(-1);
					setcName("");
				}
				if (i == 1) {
					setcId(11);
					setcName("上装");
				}
				if (i == 2) {
					setcId(12);
					setcName("裤装");
				}
				if (i == 3) {
					setcId(13);
					setcName("裙装");
				}
				if (i == 4) {
					setcId(14);
					setcName("内衣");
				}
				if (i == 5) {
					setcId(4);
					setcName("鞋子");
				}
				if (i == 6) {
					setcId(6);
					setcName("配饰");
				}
				if (i == 7) {
					setcId(5);
					setcName("包包");
				}
				if (i == 8) {
					setcId(7);
					setcName("男装");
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
	
	/**
	 * 滚动条监听
	 */
	private class MyOnSeekBarChangeListener implements OnSeekBarChangeListener{
		TextView distance;
		public MyOnSeekBarChangeListener(TextView distance) {
			this.distance = distance;
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress is bucketed from the highest threshold down: e.g. progress 60 fails 100 and
			// 80 but passes 50, giving radius 5000. Progress of 100 or more lifts the limit (-1),
			// and below 5 gives radius 0.
			if(progress >= 100){
				radiusName = "不限";
				radius = -1;
			}else if(progress >= 80){
				radiusName = "10km以内";
				radius = 10000;
			}else if(progress >= 50){
				radiusName =  "5km以内";
				radius =  5000;
			}else if(progress >= 30){
				radiusName = "3km以内";
				radius =  3000;
			}else if(progress >= 10){
				radiusName = "1km以内";
				radius =  1000;
			}else if(progress >= 5){
				radiusName = "500m以内";
				radius = 500;
			}else{
				radiusName = "0m以内";
				radius = 0;
			}
			distance.setText(radiusName);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
	/**
	 * 范围seekbar监听
	 *
	 */
	private class MyOnRangeSeekBarChangeListener implements OnRangeSeekBarChangeListener<Number>{
		TextView lowPriceText;
		TextView highPriceText;
		public MyOnRangeSeekBarChangeListener(TextView lowPriceText,TextView highPriceText) {
			this.lowPriceText = lowPriceText;
			this.highPriceText = highPriceText;
		}
		@Override
		public void rangeSeekBarValuesChanged(RangeSeekBar<Number> rangeSeekBar,
				Number minValue, Number maxValue) {
			// The casts require the RangeSeekBar to deliver Float values.
			Float min = (Float) minValue;
			Float max = (Float) maxValue;
			// Below 5 the lower bound is dropped (-1), from 5 to under 10 it is 500, and from 10
			// up it is the whole tens of the value times 1000; e.g. min 37.5 gives 37.5/10 = 3.75,
			// truncated to 3, so lowPrice 3000 and label with 3,000.
			if(min < 5){
				lowPrice = -1;
				lowPriceName = "￥0";
			}else if(min < 10){
				lowPrice = 500;
				lowPriceName = "￥500";
			}else{
				lowPrice = ((int)(min/10))*1000;
				lowPriceName = "￥"+((int)(min/10))+",000";
			}
			lowPriceText.setText(lowPriceName);
			// The upper bound mirrors this with the extremes reversed: 100 or more means unlimited
			// (-1) and below 5 means 0; e.g. max 64 truncates to 6, giving highPrice 6000.
			if(max >= 100){
				highPrice = -1;
				highPriceName = "不限";
			}else if(max >= 10){
				highPrice = ((int)(max/10))*1000;
				highPriceName = "￥"+((int)(max/10))+",000";
			}else if(max >= 5){
				highPrice = 500;
				highPriceName = "￥500";
			}else{
				highPrice = 0;
				highPriceName = "￥0";
			}
			highPriceText.setText(highPriceName);
		}
		
	}
}
