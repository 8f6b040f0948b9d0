package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's WXWebpageObject, which can't be had: the shared link.
 */
public class WXWebpageObject {
	public String webpageUrl;
}
