/*
 * Draws a stored trip path on a Google map in hybrid mode, with the location button, zoom controls
 * and an ad banner. The chosen path is read from the database twice. The first pass reads only the
 * first point and moves the camera there at zoom 20. The second pass adds a marker at every point
 * and a blue segment between each pair of consecutive points. All map work is skipped if the map
 * fragment returns no map.
 */
package com.solsavel.mbtatransit;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class MBTATransitGoogleDisplayDirectionMapActivity extends Activity {
	
	private String SourceName = "";
	private String TargetName = "";	
	private int TmpFlag;
	private GoogleMap googleMap;
    /**
     * One MarkerOptions object is replaced for each point before it is added to the map.
     */
    private MarkerOptions marker ;
	private String SavedDateTime = "";
	private AdView mAdView;

	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.google_map_layout);

	    mAdView = (AdView) findViewById(R.id.adViewAll);
	    AdRequest adRequest = new AdRequest.Builder().build(); 	    
	    mAdView.loadAd(adRequest);	    
	    
        SourceName =  getIntent().getStringExtra("SOURCENAME");
        TargetName =  getIntent().getStringExtra("TARGETNAME");	    
        TmpFlag = getIntent().getIntExtra("TmpFlag", 0);	    
        SavedDateTime =  getIntent().getStringExtra("DateTime");
	    
        // On a new activity the field is always null, so the map is taken from the fragment. If
        // getMap returns null, nothing else is set up.
        if (googleMap == null) {
    	   googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.gmap)).getMap();
        } 

        if (googleMap != null) {
        	googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        	googleMap.setMyLocationEnabled(true);
        	googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            
            // These calls read the same extras again, so the values do not change.
            TmpFlag = getIntent().getIntExtra("TmpFlag", 0);
            SourceName =  getIntent().getStringExtra("SOURCENAME");
            TargetName =  getIntent().getStringExtra("TARGETNAME");   
            SavedDateTime =  getIntent().getStringExtra("DateTime");
            
            double klatitude;
            double klongitude;
                
            MBTATransitDbUtilities dbnew = new MBTATransitDbUtilities(this);
            Cursor curpoint = null;
            
            // first pass: center the camera on the first path point
            try {
             dbnew.open();
             
             
            
             if (TmpFlag == 0) {
              curpoint = dbnew.RetTmpTripPathPoint(0);
             } else {
              curpoint = dbnew.RetTripPathPoint(SourceName, TargetName, 0, SavedDateTime);
             }     
             curpoint.moveToFirst();      
             int l=0;
             // The loop runs once and reads only the first row. On an empty result the read fails
             // into the catch below, and the camera does not move.
             for (l = 0 ; l < 1 ; l++) {         
            
              klatitude = curpoint.getFloat(0);
              klongitude = curpoint.getFloat(1);   

            
              if (l == 0) {      
               CameraPosition cameraPosition = new CameraPosition.Builder()
                                               .target(new LatLng(klatitude, klongitude))
                                               .zoom(20.0F)        
                                               .build();    
        

               // Zoom 20.0 gives a close street-level view centred on the start of the path.
               googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));   
            
              }      
           
              curpoint.moveToNext();           
             }               
             curpoint.close();  
             dbnew.close();             
            } catch (Exception e) {
             // The null check covers a failure that happens before the query returns a cursor,
             // such as open failing.
             if (curpoint != null) curpoint.close();
             dbnew.close();
             e.printStackTrace();
            } 
         
            
            // second pass: add markers and connect consecutive points
            try {
    	     dbnew.open();
    	     
    	     // These start at 0 but are read only when l > 0, after the first iteration has set
    	     // them.
    	     double prevlatitude = 0;
    	     double prevlongitude = 0;    		
    		 double currentlatitude = 0;
    		 double currentlongitude = 0;    		 
    		
    
     
    		 if (TmpFlag == 0) {
    	     	curpoint = dbnew.RetTmpTripPathPoint(0);
    		 } else {
    	        curpoint = dbnew.RetTripPathPoint(SourceName, TargetName, 0, SavedDateTime);
    		 }     
     	  
    		 curpoint.moveToFirst();
    		 int l;
    		 for (l = 0 ; l < curpoint.getCount() ; l++) {    
    			    
    			 klatitude = curpoint.getFloat(0);
    			 klongitude = curpoint.getFloat(1);     	        	
    				 
    			 currentlatitude = klatitude;
    			 currentlongitude = klongitude;
    			 
    			
    			 // The first point is titled with the source name, the last with the target name,
    			 // and the rest with "WayPoint". With three points this gives Source, WayPoint,
    			 // Target. A single point is titled with the source name only.
    			 if (l == 0) {
    				marker = new MarkerOptions().position(new LatLng(currentlatitude, currentlongitude)).title(SourceName);
    			 } else {
    				if (l == curpoint.getCount()-1) {
       			        marker = new MarkerOptions().position(new LatLng(currentlatitude, currentlongitude)).title(TargetName);
    				} else {
        			    marker = new MarkerOptions().position(new LatLng(currentlatitude, currentlongitude)).title("WayPoint");
    				}
      			 }   	
    			 
                 googleMap.addMarker(marker);   
                 
    	      	 
                 // Each segment joins the previous point to the current one, so n points produce n
                 // - 1 segments.
                 if (l > 0) {
             		PolylineOptions line = new PolylineOptions().add(new LatLng(prevlatitude, prevlongitude), new LatLng(currentlatitude, currentlongitude)).width(8).color(Color.BLUE);
                 	googleMap.addPolyline(line);            		 
                 }	 	
                 
                 
                 prevlatitude = klatitude;
                 prevlongitude = klongitude; 
    	        	        	  
                 curpoint.moveToNext();	          	        	 
    		 }           
    	 	 curpoint.close();
    	 	 dbnew.close();

    	  } catch (Exception e) {
    		 if (curpoint != null) curpoint.close();
    		 dbnew.close();
    	     e.printStackTrace();
    	  }  
         
        }   
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ad follows the activity lifecycle: it resumes here and is paused in onPause.
		mAdView.resume();
	}	
	
	@Override
	protected void onPause() {
	    mAdView.pause();
	    super.onPause();
	}
	
	
}
