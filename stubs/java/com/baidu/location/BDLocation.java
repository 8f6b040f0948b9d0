package com.baidu.location;

/**
 * Stand-in for Baidu's location SDK BDLocation, which can't be had: one answer of the
 * stand-in LocationClient. Loc type 61 is a fix, 62 no fix.
 */
public class BDLocation {
	private final int locType;
	private final double longitude;
	private final double latitude;

	BDLocation(int locType, double longitude, double latitude) {
		this.locType = locType;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
