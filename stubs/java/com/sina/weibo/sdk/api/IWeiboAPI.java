package com.sina.weibo.sdk.api;

import android.app.Activity;

/**
 * Stand-in for the Weibo share SDK's IWeiboAPI, which can't be had: a plain stand-in (a class
 * here) that accepts each share request and keeps the last one in lastRequest, so a test can
 * read what was shared. Nothing is sent anywhere; registering is accepted as is.
 */
public class IWeiboAPI {
	public static volatile SendMultiMessageToWeiboRequest lastRequest;

	public void registerApp() {
	}

	public void sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
		lastRequest = request;
	}
}
