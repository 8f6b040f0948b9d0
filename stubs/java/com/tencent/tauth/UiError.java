package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's UiError, which can't be had: the type of
 * IUiListener.onError. The stand-in Tencent never reports one.
 */
public class UiError {
}
