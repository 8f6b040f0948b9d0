package com.weibo.sdk.android;

/**
 * Stand-in for the old Weibo SDK's WeiboException, which can't be had: the type of
 * WeiboAuthListener.onWeiboException. The stand-in Weibo never raises it.
 */
public class WeiboException extends Exception {
}
