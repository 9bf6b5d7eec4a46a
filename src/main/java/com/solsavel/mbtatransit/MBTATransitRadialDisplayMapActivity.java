package com.solsavel.mbtatransit;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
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
 * Activity showing the places of the selected type within the stored
 * bounds on a map, together with the user's location.
 */
public class MBTATransitRadialDisplayMapActivity extends MapActivity {
	protected MapView map;
	private MyLocationOverlay myLocationOverlay;
	private String vplacetype;
	private float vlatmax,vlatmin;
	private float vlonmax,vlonmin;
	private int airpushflag;
	private AdView mAdView;
	AnnotationView annotation;
	/**
	 * Lifecycle. Called when the Activity is created. Initializes the
	 * {@link MapView}, the user's location and the places overlay.
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		//Show Google Ads
		mAdView = (AdView)findViewById(R.id.adViewAll);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// The screen is fixed to portrait, so the layout is never rebuilt for landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//Keep the screen on while displaying this Activity
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// PlaceType must be present, because addPoiOverlay calls equalsIgnoreCase on it.
		vplacetype = this.getIntent().getStringExtra("PlaceType");

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		airpushflag = preferences.getInt("AIRPUSHDISPLAYFLAG", 0);
		// The bounds are read from preferences written elsewhere. Any missing key reads as 0.0.
		vlatmax = preferences.getFloat("LATMAX", 0.0F);
		vlatmin = preferences.getFloat("LATMIN", 0.0F);
		vlonmax = preferences.getFloat("LONMAX", 0.0F);
		vlonmin = preferences.getFloat("LONMIN", 0.0F);

		// The map and annotation are created first because the location overlay and the places
		// overlay both use them.
		setupMapView();
		
		setupMyLocation();
		addPoiOverlay();
	}//End function : onCreate

	/**
	 * Initializes the {@link MapView}
	 */
	private void setupMapView() {
		map = (MapView) findViewById(R.id.map);
		map.setBuiltInZoomControls(true);
		map.getController().setZoom(10);

		// initialize annotation for the map.
		annotation = new AnnotationView(map);
	}//End function : setupMapView()

	/**
	 * Initializes the {@link MyLocationOverlay}, enables my location, and
	 * runs the given {@link Runnable} when the first fix is acquired.
	 */
	private void setupMyLocation() {
		myLocationOverlay = new MyLocationOverlay(this, map);
		myLocationOverlay.enableMyLocation();
		// The location overlay joins the map only once a fix arrives. The map then centers on the
		// fix at zoom 10 and follows the user.
		myLocationOverlay.runOnFirstFix(new Runnable() {
			@Override
			public void run() {
				GeoPoint currentLocation = myLocationOverlay.getMyLocation();
				map.getController().animateTo(currentLocation);
				map.getController().setZoom(10);
				map.getOverlays().add(myLocationOverlay);
				myLocationOverlay.setFollowing(true);
			}
		});

	}//End function : setupMyLocation()

	/**
	 * Lifecycle. Enable location and compass updates when onResume is called.
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();
		super.onResume();
		mAdView.resume();
	}//End function : onResume()
	
	/**
	 * Lifecycle. Disable all location services when onPause is called.
	 * 
	 * @see android.app.Activity#onPause()
	 */

	@Override
	protected void onPause() {
		mAdView.pause();
		super.onPause();
		myLocationOverlay.disableCompass();
		myLocationOverlay.disableMyLocation();
	}//End function : onPause()

	/**
	 * Routes are never displayed.
	 * 
	 * @return false
	 */

	@Override
	public boolean isRouteDisplayed() {
		return false;
	}//End function : isRouteDisplayed()


	/**
	 * Adds an overlay with the places of the selected type read from the
	 * database. Tapping a place shows its annotation view.
	 */
	private void addPoiOverlay() {
		MBTATransitDbUtilities dbnew;
		Drawable icon;
		// Matching ignores case. Any type not listed here gets the generic marker icon.
		if(vplacetype.equalsIgnoreCase("Popular"))
		{
			icon = getResources().getDrawable(R.drawable.places_popular);
		}
		else if(vplacetype.equalsIgnoreCase("Nature"))
		{
			icon = getResources().getDrawable(R.drawable.places_nature);
		}
		else if(vplacetype.equalsIgnoreCase("Entertainment"))
		{
			icon = getResources().getDrawable(R.drawable.places_entertainment);
		}
		else if(vplacetype.equalsIgnoreCase("Education"))
		{
			icon = getResources().getDrawable(R.drawable.places_education);
		}
		else if(vplacetype.equalsIgnoreCase("Worship"))
		{
			icon = getResources().getDrawable(R.drawable.places_worship);
		}
		else if(vplacetype.equalsIgnoreCase("Dining"))
		{
			icon = getResources().getDrawable(R.drawable.places_dining);
		}
		else if(vplacetype.equalsIgnoreCase("Bar"))
		{
			icon = getResources().getDrawable(R.drawable.places_bar);
		}
		else
		{
			icon = getResources().getDrawable(R.drawable.ic_marker);
		}
		final DefaultItemizedOverlay poiOverlay = new DefaultItemizedOverlay(
				icon);

		dbnew = new MBTATransitDbUtilities(this);
		try
		{
			dbnew.open();
			// The query takes the stored bounds and the place type. Column 1 is the name, 2 the
			// latitude and 3 the longitude.
			Cursor curplaces = dbnew.RetRadPlaces(vlatmax, vlatmin, vlonmax, vlonmin, vplacetype);
			curplaces.moveToFirst();
			int l;
			// The loop runs getCount() times, so an empty result adds no items.
			for(l = 0 ; l < curplaces.getCount() ; ++l )
			{
				float klatitude = curplaces.getFloat(2);
				float klongitude = curplaces.getFloat(3);
				String placename = curplaces.getString(1);
				OverlayItem poi = new OverlayItem(new GeoPoint(klatitude, klongitude), placename,vplacetype);
				poiOverlay.addItem(poi);
				curplaces.moveToNext();
			}
			curplaces.close();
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
				// An index of -1 means no item has focus, so tapping empty map shows no
				// annotation.
				if (lastTouchedIndex > -1) {
					OverlayItem tapped = poiOverlay.getItem(lastTouchedIndex);
					annotation.showAnnotationView(tapped);
				}
			}
		});
		map.getOverlays().add(poiOverlay);
	}//End function : addPoiOverlay()
	
	@Override
	public void onDestroy()
	{
		mAdView.destroy();
		super.onDestroy();
		finish();
	}//End function : onDestroy()
	
	@Override
	public void onStop()
	{
		super.onStop();
	}//End function : onStop()
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}//End function : onConfigurationChanged()
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}//End function : onKeyDown()

}
