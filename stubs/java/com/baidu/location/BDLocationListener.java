package com.baidu.location;

/**
 * Stand-in for Baidu's location SDK BDLocationListener, which can't be had: what the stand-in
 * LocationClient answers through.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
