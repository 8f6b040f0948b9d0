package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo share SDK's SendMultiMessageToWeiboRequest, which can't be had: the
 * share request as the app fills it.
 */
public class SendMultiMessageToWeiboRequest {
	public String transaction;
	public WeiboMultiMessage multiMessage;
}
