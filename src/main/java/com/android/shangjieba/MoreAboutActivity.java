/*
 * Shows the about screen from the more_about layout; its only behaviour is the back button, which
 * finishes the activity. findView must run before setListener, since the listener is set on the
 * button it looks up.
 */
package com.android.shangjieba;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class MoreAboutActivity extends BaseActivity {

	private ImageButton back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about);
		findView();
		setListener();
	}

	private void findView() {
		back = (ImageButton) findViewById(R.id.more_about_back);
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
