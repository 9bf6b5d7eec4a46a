/*
 * Stand-in for the MapQuest map library's activity base (a renderer that can't be had here).
 * A plain Activity: onResume/onPause stay protected and call through to Activity's.
 */
package com.mapquest.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected abstract boolean isRouteDisplayed();
}
