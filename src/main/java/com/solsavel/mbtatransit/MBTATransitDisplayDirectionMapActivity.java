/*
 * Draws a stored trip path as a red line on a MapQuest map, locked to portrait with the screen
 * kept on and an ad banner shown. onCreate reads intent extras that choose between the temporary
 * path and a saved trip, then calls setupMapView, setupMyLocation and addLineOverlay in that
 * order; the last two depend on the map field set by the first. The user's location overlay is
 * added only after the first location fix. onResume and onPause switch location updates and the ad
 * on and off.
 */
package com.solsavel.mbtatransit;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mapquest.android.maps.AnnotationView;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.LineOverlay;
import com.mapquest.android.maps.MapActivity;
import com.mapquest.android.maps.MapController;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.MyLocationOverlay;

import java.util.ArrayList;
import java.util.List;

public class MBTATransitDisplayDirectionMapActivity extends MapActivity {
	
	private String SourceName = "";
	private String TargetName = "";	
	protected MapView map;
	AnnotationView annotation;
	private MapController mc;
	/**
	 * Holds the first point of the path in integer microdegrees, or null if no point was read.
	 */
	private GeoPoint startpoint;
	/**
	 * A value of 0 selects the temporary trip path. Any other value selects the saved trip
	 * identified by the source name, target name and date-time.
	 */
	private int TmpFlag;
	private MyLocationOverlay myLocationOverlay;
	private String SavedDateTime = "";
	private AdView mAdView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.map_layout);
	    
	    mAdView = (AdView) findViewById(R.id.adViewAll);
	    AdRequest adRequest = new AdRequest.Builder().build(); 	    
	    mAdView.loadAd(adRequest);	    
	    
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    SourceName =  getIntent().getStringExtra("SOURCENAME");
	    TargetName =  getIntent().getStringExtra("TARGETNAME");	    
	    // If the extra is missing, TmpFlag defaults to 0 and the temporary path is shown.
	    TmpFlag = getIntent().getIntExtra("TmpFlag", 0);	    
	    SavedDateTime =  getIntent().getStringExtra("DateTime");
		setupMapView();
	    setupMyLocation();	     
	    addLineOverlay();	    
	}

	private void setupMapView() {
		map = (MapView) findViewById(R.id.map);
	    map.setBuiltInZoomControls(true);
	    map.getController().setZoom(10);	    
	    
	    annotation = new AnnotationView(map);
	}
	
	private void setupMyLocation() {     
      myLocationOverlay = new MyLocationOverlay(this, map); 
      myLocationOverlay.enableMyLocation();	           
      // The location overlay is added to the map only after the first fix arrives, and the zoom is
      // reset to 10 at that point.
      myLocationOverlay.runOnFirstFix(new Runnable() {
          public void run() {        	  
              myLocationOverlay.getMyLocation();           
              map.getController().setZoom(10);
              map.getOverlays().add(myLocationOverlay);
          }
      });
  }	
	
  @Override
  protected void onResume() {
    // Turns location updates back on each time the activity resumes, since onPause turns them off.
    myLocationOverlay.enableMyLocation();
    super.onResume();
    mAdView.resume();
  }

  @Override
  protected void onPause() {
    mAdView.pause();
    super.onPause();
    myLocationOverlay.disableMyLocation();
  }

  @Override
  public boolean isRouteDisplayed() {
	// MapActivity requires this override; it returns false.
	return false;
  }

  private void addLineOverlay() {
    // The path is drawn as a red, anti-aliased stroke 8 pixels wide.
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.RED);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(8);
    
    List<GeoPoint> lineData = new ArrayList<GeoPoint>();
    float klatitude;
    float klongitude;    
    
    
    MBTATransitDbUtilities dbnew = new MBTATransitDbUtilities(this);
    try {
        dbnew.open();
        Cursor curpoint;
        // TmpFlag 0 reads the temporary trip path, otherwise the saved trip
        if (TmpFlag==0) {
        	curpoint = dbnew.RetTmpTripPathPoint(0);
        } else {
            curpoint = dbnew.RetTripPathPoint(SourceName, TargetName, 0, SavedDateTime);
        }        	
      	curpoint.moveToFirst();
        int l;
        for (l = 0 ; l < curpoint.getCount() ; l++) {    
        	        	        	
            klatitude = curpoint.getFloat(0);
            klongitude = curpoint.getFloat(1);
            lineData.add(new GeoPoint(klatitude, klongitude));          	
         	if (l==0 ) {
        	    // Converts degrees to integer microdegrees, so 42.5 becomes 42500000.
        	    startpoint = new GeoPoint((int) (klatitude*1E6), (int) (klongitude*1E6));        			
        	}  
                     	
            curpoint.moveToNext();	          	        	
        }           
      	curpoint.close();  
        dbnew.close();           	
    } catch (Exception e) {
    	dbnew.close();
        e.printStackTrace();
    }     
    
    LineOverlay lineOverlay = new LineOverlay(paint);
    lineOverlay.setData(lineData);
    map.getOverlays().add(lineOverlay);
    
    
	// The camera moves to the first path point, if the path has one, at close zoom 20.
	mc = map.getController();
    if (startpoint != null) mc.animateTo(startpoint);
    mc.setZoom(20); 
  }
  
    @Override
    public void onDestroy() {
    	mAdView.destroy();
        super.onDestroy();
        this.finish();
    }
    
	@Override
	public void onStop() {
		super.onStop();
	}	  
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	 	super.onConfigurationChanged(newConfig);
	} 	  

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;
		// The Back key finishes the activity and consumes the event. All other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();		        
		returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}	
  
}
