/*
 * Shows the settings screen and opens a separate sub-screen for each of its three bars, while the
 * back button finishes this activity. onCreate must set the layout before findView looks the views
 * up. findView must run before setListener, or setOnClickListener would be called on null fields.
 */
package com.android.shangjieba;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

/**
 * 设置界面：意见反馈、关于、商务合作
 */
public class MoreSettingActivity extends BaseActivity {
	private ImageButton back;
	private View barSuggest;
	private View barAbout;
	private View barHezuo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_setting);
		findView();
		setListener();
	}

	private void findView() {
		back = (ImageButton) findViewById(R.id.more_setting_back);
		barSuggest = findViewById(R.id.more_setting_bar_suggest);
		barAbout = findViewById(R.id.more_setting_bar_about);
		barHezuo = findViewById(R.id.more_setting_bar_hezuo);
	}

	private void setListener() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		barSuggest.setOnClickListener(new BarListener(MoreSettingSuggestActivity.class));
		barAbout.setOnClickListener(new BarListener(MoreSettingAboutActivity.class));
		barHezuo.setOnClickListener(new BarListener(MoreSettingHezuoActivity.class));
	}

	/**
	 * Opens the activity class given at construction, so one listener type serves all three bars.
	 * The new screen is started on top of this one, which stays underneath because it is not
	 * finished.
	 */
	class BarListener implements OnClickListener {
		private Class<?> cls;

		public BarListener(Class<?> cls) {
			this.cls = cls;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MoreSettingActivity.this, cls);
			startActivity(intent);
		}
	}
}
