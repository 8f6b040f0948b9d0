package com.android.shangjieba;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.shangjieba.util.MobclickAgentUtils;

/**
 * Base FragmentActivity of the detail and "More" screens: errors, pauses and resumes are
 * reported through {@link MobclickAgentUtils}, as in {@link BaseActivity}.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgentUtils.onError(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgentUtils.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgentUtils.onResume(this);
	}

}
