package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.api.IWeiboAPI;

/**
 * Stand-in for the Weibo share SDK's WeiboSDK, which can't be had: makes the stand-in
 * IWeiboAPI.
 */
public class WeiboSDK {

	public static IWeiboAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboAPI();
	}
}
