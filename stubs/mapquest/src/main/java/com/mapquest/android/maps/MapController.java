/*
 * Stand-in for the MapQuest map controller: it sets the map's centre and zoom (no animation).
 */
package com.mapquest.android.maps;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setZoom(int zoom) {
		map.zoom = zoom;
	}

	public void setCenter(GeoPoint point) {
		map.center = point;
	}

	public void animateTo(GeoPoint point) {
		map.center = point;
	}
}
