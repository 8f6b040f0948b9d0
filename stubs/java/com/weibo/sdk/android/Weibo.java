package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the old Weibo SDK's Weibo, which can't be had: a plain stand-in that signs in
 * one local test account. anthorize (sic, as the app calls it) answers on the main looper, as
 * after the Weibo sign-in screen, with the account's uid and token; the app then reads the
 * profile from https://api.weibo.com/2/users/show.json, which the local server answers.
 */
public class Weibo {
	public static final String TEST_UID = "1000001";
	public static final String TEST_TOKEN = "weibo-test-token";

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static Weibo getInstance(String appKey, String redirectUrl, String scope) {
		return new Weibo();
	}

	public void anthorize(Context context, final WeiboAuthListener listener) {
		handler.post(() -> {
			Bundle values = new Bundle();
			values.putString("access_token", TEST_TOKEN);
			values.putString("expires_in", "86400");
			values.putString("uid", TEST_UID);
			listener.onComplete(values);
		});
	}
}
