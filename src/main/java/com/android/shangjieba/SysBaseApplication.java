package com.android.shangjieba;

import android.app.Application;

import com.android.shangjieba.entity.ShangJieBa;

/**
 * The application: holds the login of the user and the place the app works on (the located
 * position, the result of the location and the chosen city).
 */
public class SysBaseApplication extends Application {
	public ShangJieBa myShangJieBa;
	private double lng;
	private double lat;
	private int locateResult;
	private int cityId;
	private String city;

	@Override
	public void onCreate() {
		super.onCreate();
		myShangJieBa = new ShangJieBa(this);
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public int getLocateResult() {
		return locateResult;
	}

	public void setLocateResult(int locateResult) {
		this.locateResult = locateResult;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void clearCityId() {
		cityId = 0;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
