package com.weibo.sdk.android;

/**
 * Stand-in for the old Weibo SDK's WeiboDialogError, which can't be had: the type of
 * WeiboAuthListener.onError. The stand-in Weibo never raises it.
 */
public class WeiboDialogError extends Exception {
}
