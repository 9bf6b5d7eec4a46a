/*
 * Stand-in for the MapQuest location overlay. It takes its fix from the device's
 * LocationManager (GPS and network providers), runs the first-fix tasks on the first fix and,
 * while following, moves the map's centre to each fix. Compass calls do nothing.
 */
package com.mapquest.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager locationManager;
	private final MapView map;
	private final List<Runnable> firstFixTasks = new ArrayList<Runnable>();
	private GeoPoint myLocation;
	private boolean following;

	public MyLocationOverlay(Context context, MapView map) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.map = map;
	}

	public boolean enableMyLocation() {
		boolean enabled = false;
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
				enabled = true;
			} catch (RuntimeException e) {
				// provider missing or not allowed
			}
		}
		return enabled;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	public boolean runOnFirstFix(Runnable task) {
		if (myLocation != null) {
			task.run();
			return true;
		}
		firstFixTasks.add(task);
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint(location.getLatitude(), location.getLongitude());
		List<Runnable> tasks = new ArrayList<Runnable>(firstFixTasks);
		firstFixTasks.clear();
		for (Runnable task : tasks) {
			task.run();
		}
		if (following) {
			map.getController().animateTo(myLocation);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
