package com.android.shangjieba;

import android.app.Activity;
import android.os.Bundle;

import com.android.shangjieba.util.MobclickAgentUtils;

/**
 * Base Activity that all Activities extend so that errors, pauses and resumes
 * are reported through {@link MobclickAgentUtils}.
 * 
 */
public class BaseActivity extends Activity {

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
