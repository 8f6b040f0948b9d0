package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's location SDK LocationClient, which can't be had: it plays the device.
 * requestLocation() on a started client answers, on the main looper as a device would, with
 * Android's LocationManager last known fix (GPS when the option opens it, then network):
 * loc type 61 with its longitude and latitude, or 62 when there is none. A client stopped
 * before the answer is delivered delivers nothing.
 */
public class LocationClient {
	private final Context context;
	private final LocationClientOption option;
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context, LocationClientOption option) {
		this.context = context.getApplicationContext();
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		handler.post(() -> {
			if (!started)
				return;
			BDLocation answer = locate();
			for (BDLocationListener listener : new ArrayList<>(listeners))
				listener.onReceiveLocation(answer);
		});
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		if (option.openGps)
			fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null)
			fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (fix == null)
			return new BDLocation(62, 0, 0);
		return new BDLocation(61, fix.getLongitude(), fix.getLatitude());
	}
}
