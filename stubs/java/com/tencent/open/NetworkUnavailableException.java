package com.tencent.open;

/**
 * Stand-in for the Tencent QQ SDK's NetworkUnavailableException, which can't be had: the type
 * of an IRequestListener callback. The stand-in Tencent never raises it.
 */
public class NetworkUnavailableException extends Exception {
}
