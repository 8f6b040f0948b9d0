package com.weibo.sdk.android;

/**
 * Stand-in for the old Weibo SDK's Oauth2AccessToken, which can't be had: a plain class, the
 * type of a field the app declares and never fills.
 */
public class Oauth2AccessToken {
}
