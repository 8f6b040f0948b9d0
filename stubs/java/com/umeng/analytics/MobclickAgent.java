package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics SDK, which can't be had: a plain stand-in that records
 * nothing and sends nothing.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onError(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
