package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * Stand-in for the Weibo share SDK's Util, which can't be had: a fresh id for a shared object.
 */
public class Util {

	public static String generateId() {
		return UUID.randomUUID().toString();
	}
}
