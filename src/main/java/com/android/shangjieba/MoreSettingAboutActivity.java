/*
 * Shows the about screen from the more_setting_about layout. The back image button only calls
 * finish, without the roll-down animation used elsewhere.
 */
package com.android.shangjieba;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

public class MoreSettingAboutActivity extends BaseActivity {
	private ImageButton back;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_setting_about);
		findView();
		setListener();
	}
	private void findView(){
		back = (ImageButton)findViewById(R.id.more_setting_about_back);
	}
	private void setListener(){
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
