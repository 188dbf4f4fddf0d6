package com.zenmeno.tpms.app;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 取得位置 (MainActivity on Android 6 and later): asks a provider for updates and gives its last
 * known location.
 */
public class AppLocationService implements LocationListener {

	private static final long MIN_TIME_FOR_UPDATE = 1000 * 60 * 2;
	private static final float MIN_DISTANCE_FOR_UPDATE = 10;

	protected LocationManager locationManager;
	private Location location;

	public AppLocationService(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Returns null while the provider is disabled or has no location yet.
	 */
	public Location getLocation(String provider) {
		if (locationManager.isProviderEnabled(provider)) {
			locationManager.requestLocationUpdates(provider,
					MIN_TIME_FOR_UPDATE, MIN_DISTANCE_FOR_UPDATE, this);
			location = locationManager.getLastKnownLocation(provider);
			return location;
		}
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
