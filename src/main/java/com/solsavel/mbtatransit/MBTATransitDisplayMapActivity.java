/*
 * Shows the saved favourite locations as markers on a map, with a location overlay and a banner
 * ad. onCreate loads the layout and the ad, locks the screen to portrait and keeps it on, then
 * builds the map, the location overlay and the marker overlay in that order. The first location
 * fix centres the map on the user and then follows them. A tap on a marker shows that favourite's
 * name in a single shared annotation view. onResume and onPause turn location updates and the ad
 * on and off, so location use stops while the screen is hidden.
 */
package com.solsavel.mbtatransit;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mapquest.android.maps.AnnotationView;
import com.mapquest.android.maps.DefaultItemizedOverlay;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapActivity;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.MyLocationOverlay;
import com.mapquest.android.maps.Overlay;
import com.mapquest.android.maps.OverlayItem;

/**
 * Shows the saved favourite locations on a map that follows the user's location. Tapping a
 * favourite shows its name.
 */
public class MBTATransitDisplayMapActivity extends MapActivity {
	/**
	 * Shared by the setup methods and the first-fix runnable, so it must be assigned before either
	 * of them runs.
	 */
	protected MapView map;
	private MyLocationOverlay myLocationOverlay;
	private AdView mAdView;
	/**
	 * One annotation view is reused for every marker tap; it is built in setupMapView, before the
	 * tap listener can fire.
	 */
	AnnotationView annotation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		mAdView = (AdView) findViewById(R.id.adViewAll);
		mAdView.loadAd(new AdRequest.Builder().build());

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The order matters: setupMapView assigns map and annotation, and the next two calls use
		// both, so running them earlier would throw a NullPointerException.
		setupMapView();
		setupMyLocation();
		addPoiOverlay();
	}//End function : onCreate

	private void setupMapView() {
		map = (MapView) findViewById(R.id.map);
		map.setBuiltInZoomControls(true);
		map.getController().setZoom(10);
		annotation = new AnnotationView(map);
	}//End function : setupMapView()

	private void setupMyLocation() {
		myLocationOverlay = new MyLocationOverlay(this, map);
		myLocationOverlay.enableMyLocation();
		// On the first fix the map centres on it and then follows the user.
		myLocationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				GeoPoint currentLocation = myLocationOverlay.getMyLocation();
				map.getController().animateTo(currentLocation);
				map.getController().setZoom(10);
				// The location overlay joins the map only once a fix exists, so no position marker
				// is drawn before then.
				map.getOverlays().add(myLocationOverlay);
				myLocationOverlay.setFollowing(true);
			}
		});
	}//End function : setupMyLocation()

	@Override
	protected void onResume() {
		// Turns updates back on to match the disableMyLocation call in onPause.
		myLocationOverlay.enableMyLocation();
		super.onResume();
		mAdView.resume();
	}//End function : onResume()

	@Override
	protected void onPause() {
		mAdView.pause();
		super.onPause();
		myLocationOverlay.disableMyLocation();
	}//End function : onPause()

	@Override
	public boolean isRouteDisplayed() {
		return false;
	}//End function : isRouteDisplayed()

	/**
	 * Adds a marker for each favourite location. Column 1 is the name, 2 the latitude and 3 the
	 * longitude.
	 */
	private void addPoiOverlay() {
		Drawable icon = getResources().getDrawable(R.drawable.ic_marker);
		final DefaultItemizedOverlay poiOverlay = new DefaultItemizedOverlay(icon);

		// Opened and closed within this method; no connection is kept on the activity.
		MBTATransitDbUtilities dbnew = new MBTATransitDbUtilities(this);
		try
		{
			dbnew.open();
			Cursor curfavlocation = dbnew.getFavoriteLocation(0);
			// On an empty cursor getCount is 0 and the loop body never runs, so the overlay is
			// added with no markers.
			curfavlocation.moveToFirst();
			for (int l = 0 ; l < curfavlocation.getCount() ; ++l)
			{
				float klatitude = curfavlocation.getFloat(2);
				float klongitude = curfavlocation.getFloat(3);
				String favname = curfavlocation.getString(1);
				// Example: a row ("Home", 42.36, -71.05) becomes a marker at those coordinates,
				// titled Home with the snippet "Favorite Location".
				poiOverlay.addItem(new OverlayItem(new GeoPoint(klatitude, klongitude), favname, "Favorite Location"));
				curfavlocation.moveToNext();
			}
			curfavlocation.close();
			dbnew.close();
		}
		catch(Exception e)
		{
			dbnew.close();
			// If reading fails, the markers added so far stay, and the overlay and listener below
			// are still attached.
			e.printStackTrace();
		}

		poiOverlay.setTapListener(new Overlay.OverlayTapListener() {
			@Override
			public void onTap(GeoPoint p, MapView mapView) {
				int lastTouchedIndex = poiOverlay.getLastFocusedIndex();
				// getLastFocusedIndex gives -1 when no marker has focus, such as after a tap off
				// every marker, so no annotation opens.
				if (lastTouchedIndex > -1) {
					annotation.showAnnotationView(poiOverlay.getItem(lastTouchedIndex));
				}
			}
		});
		map.getOverlays().add(poiOverlay);
	}//End function : addPoiOverlay()

	@Override
	public void onDestroy() {
		mAdView.destroy();
		super.onDestroy();
	}//End function : onDestroy()
}
