// Stand-in for the Google Maps library's CameraPosition and its Builder.
package com.google.android.gms.maps.model;

/**
 * Keeps target and zoom only, no tilt or bearing.
 */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {
		private LatLng target;
		private float zoom;

		public Builder target(LatLng latlng) {
			target = latlng;
			return this;
		}

		public Builder zoom(float z) {
			zoom = z;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom);
		}
	}
}
