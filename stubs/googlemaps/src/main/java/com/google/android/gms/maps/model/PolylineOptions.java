// Stand-in for the Google Maps library's PolylineOptions: keeps a line's points (width and colour are not drawn).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> points = new ArrayList<>();

	public PolylineOptions add(LatLng... latlngs) {
		points.addAll(Arrays.asList(latlngs));
		return this;
	}

	public PolylineOptions width(float w) {
		return this;
	}

	public PolylineOptions color(int c) {
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
