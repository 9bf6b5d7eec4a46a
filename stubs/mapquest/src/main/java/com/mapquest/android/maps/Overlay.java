/*
 * Stand-in for the MapQuest overlay base, a layer that a MapView holds.
 */
package com.mapquest.android.maps;

public abstract class Overlay {

	public interface OverlayTapListener {
		void onTap(GeoPoint point, MapView mapView);
	}
}
