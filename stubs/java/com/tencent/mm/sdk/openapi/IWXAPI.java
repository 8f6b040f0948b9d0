package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's IWXAPI, which can't be had: a plain stand-in (a class here)
 * that accepts each share request and keeps the last one in lastReq, so a test can read what
 * was shared. Nothing is sent anywhere; registering is accepted as is.
 */
public class IWXAPI {
	public static volatile SendMessageToWX.Req lastReq;

	public void registerApp(String appId) {
	}

	public void sendReq(SendMessageToWX.Req req) {
		lastReq = req;
	}
}
