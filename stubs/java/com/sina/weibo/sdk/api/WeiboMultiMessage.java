package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo share SDK's WeiboMultiMessage, which can't be had: the text, picture
 * and link of one post.
 */
public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public WebpageObject mediaObject;
}
