package com.baidu.location;

/**
 * Stand-in for Baidu's location SDK LocationClientOption, which can't be had: the options the
 * app sets. The stand-in LocationClient reads openGps; it answers once per requestLocation and
 * gives the platform's coordinates as they are, whatever the scan span, coordinate or address
 * type.
 */
public class LocationClientOption {
	boolean openGps;
	String coorType;
	String addrType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
