// Stand-in for the Google Maps library's UiSettings: takes the switches the app sets; there are no controls to show.
package com.google.android.gms.maps;

public final class UiSettings {
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
