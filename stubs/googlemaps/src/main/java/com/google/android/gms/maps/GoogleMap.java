// Stand-in for the Google Maps library's GoogleMap: draws nothing, keeps what the app adds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers and polylines, sets the camera without animating, and ignores map type and
 * my-location.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_HYBRID = 4;

	public final List<MarkerOptions> markers = new ArrayList<>();
	public final List<PolylineOptions> polylines = new ArrayList<>();
	public CameraPosition camera;
	private final UiSettings uiSettings = new UiSettings();

	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void animateCamera(CameraUpdate update) {
		camera = update.position;
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}
}
