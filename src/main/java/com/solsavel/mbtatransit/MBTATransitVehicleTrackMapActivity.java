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
 * Shows the vehicles of the RouteTag extra, as the vehicle tracking list stored them in
 * vehicletracking, on a map centred on the first vehicle. Tapping a vehicle shows its id, speed
 * and seconds since its report under the RouteName extra.
 */
public class MBTATransitVehicleTrackMapActivity extends MapActivity {
	protected MapView map;
	private MyLocationOverlay myLocationOverlay;
	private String RouteTag;
	private String RouteName;
	private AdView mAdView;
	AnnotationView annotation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		mAdView = (AdView) findViewById(R.id.adViewAll);
		mAdView.loadAd(new AdRequest.Builder().build());

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		RouteTag = getIntent().getStringExtra("RouteTag");
		RouteName = getIntent().getStringExtra("RouteName");

		setupMapView();
		setupMyLocation();
		addPoiOverlay();
	}//End function : onCreate

	private void setupMapView() {
		map = (MapView) findViewById(R.id.map);
		map.setBuiltInZoomControls(true);
		map.getController().setZoom(12);
		annotation = new AnnotationView(map);
	}//End function : setupMapView()

	private void setupMyLocation() {
		myLocationOverlay = new MyLocationOverlay(this, map);
		myLocationOverlay.enableMyLocation();
		// The location overlay joins the map once a fix arrives; the map stays on the vehicles.
		myLocationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				map.getOverlays().add(myLocationOverlay);
			}
		});
	}//End function : setupMyLocation()

	@Override
	protected void onResume() {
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
	 * Adds a marker for each vehicle of the route. Columns: 0 vehicle id, 2 latitude,
	 * 3 longitude, 4 seconds since report, 7 speed in km/hr.
	 */
	private void addPoiOverlay() {
		Drawable icon = getResources().getDrawable(R.drawable.drawvehiclelocation);
		final DefaultItemizedOverlay poiOverlay = new DefaultItemizedOverlay(icon);

		MBTATransitDbUtilities dbnew = new MBTATransitDbUtilities(this);
		try
		{
			dbnew.open();
			Cursor curvehicle = dbnew.getvehicleTrackingData(RouteTag);
			curvehicle.moveToFirst();
			for (int l = 0 ; l < curvehicle.getCount() ; ++l)
			{
				GeoPoint point = new GeoPoint(curvehicle.getFloat(2), curvehicle.getFloat(3));
				String details = "Vehicle: " + curvehicle.getString(0)
						+ "\nSpeed: " + Math.round(curvehicle.getFloat(7)) + " km/hr"
						+ "\nReported: " + Math.round(curvehicle.getFloat(4)) + " secs ago";
				poiOverlay.addItem(new OverlayItem(point, "Route: " + RouteName, details));
				if (l == 0)
				{
					map.getController().setCenter(point);
				}
				curvehicle.moveToNext();
			}
			curvehicle.close();
			dbnew.close();
		}
		catch(Exception e)
		{
			dbnew.close();
			e.printStackTrace();
		}

		poiOverlay.setTapListener(new Overlay.OverlayTapListener() {
			@Override
			public void onTap(GeoPoint p, MapView mapView) {
				int lastTouchedIndex = poiOverlay.getLastFocusedIndex();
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
