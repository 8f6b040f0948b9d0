package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo share SDK's TextObject, which can't be had: the text of a post.
 */
public class TextObject {
	public String text;
}
