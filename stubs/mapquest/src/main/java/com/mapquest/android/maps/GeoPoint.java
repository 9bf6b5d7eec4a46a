/*
 * Stand-in for the MapQuest map point: a latitude and longitude in degrees.
 */
package com.mapquest.android.maps;

public class GeoPoint {
	private final double latitude;
	private final double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** Microdegrees, e.g. 42360100 for 42.3601. */
	public GeoPoint(int latitudeE6, int longitudeE6) {
		this(latitudeE6 / 1E6, longitudeE6 / 1E6);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
