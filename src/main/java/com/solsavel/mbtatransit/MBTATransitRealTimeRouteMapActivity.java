/*
 * Shows one transit route on a MapQuest map, with stop markers, colored path lines, the device
 * location and a banner ad. onCreate runs everything in order: layout and ad, the route tag and
 * direction from the launching intent, the map view, the location overlay and the stop markers,
 * then the route color lookup and one line overlay per distinct path name. Each database read
 * opens and closes its own MBTATransitDbUtilities connection. Lifecycle callbacks pause and resume
 * the ad and the location updates.
 */
package com.solsavel.mbtatransit;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mapquest.android.maps.AnnotationView;
import com.mapquest.android.maps.DefaultItemizedOverlay;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.LineOverlay;
import com.mapquest.android.maps.MapActivity;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.MyLocationOverlay;
import com.mapquest.android.maps.Overlay;
import com.mapquest.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class MBTATransitRealTimeRouteMapActivity extends MapActivity 
{
			//Map related
			protected MapView map;
			/**
			 * Created in setupMyLocation during onCreate; onResume and onPause dereference it, so
			 * that setup has to run before either callback.
			 */
			private MyLocationOverlay myLocationOverlay;
			
			 //Popup
            AnnotationView annotation;
            
            /**
             * Route tag and direction come from the intent extras "RouteTag" and "RouteDirection"
             * and are null when the extras are absent.
             */
            private String RouteTag;
            private String RouteDirection;
            /**
             * Hex color digits read from the database without a leading '#'; addLineOverlay adds
             * the '#'. It stays null when the lookup finds no row or fails.
             */
            private String RouteColor;
            
            private AdView mAdView;
            
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_layout);
        
        //Ad
        mAdView = (AdView) findViewById(R.id.adViewAll);
        mAdView.loadAd(new AdRequest.Builder().build());
        
        //Lock the orientation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        //Stay on while on this screen
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // The extras must be read before addPoiOverlay and the color and path queries below, which
        // all filter on them.
        RouteTag = getIntent().getStringExtra("RouteTag");
        RouteDirection = getIntent().getStringExtra("RouteDirection");
        
		//Map methods
	    setupMapView();
	    setupMyLocation();

	    // Runs after setupMapView because it centers the map on the first stop.
	    addPoiOverlay();
       
	  //Route Color
	    MBTATransitDbUtilities dbnew = new MBTATransitDbUtilities(this);
	
		try{
			dbnew.open();
			
			Cursor curroutecolor = dbnew.getrouteColor(RouteTag);
			     
			     curroutecolor.moveToFirst();
			     
			     // Every row is visited, but only the last row's first column survives in
			     // RouteColor. With zero rows the value stays null.
			     for (int l = 0; l<curroutecolor.getCount();l++)
					 {
			    	 RouteColor = curroutecolor.getString(0);
			    	 curroutecolor.moveToNext();
					 }
			
			
			 curroutecolor.close();
			 dbnew.close();
		}
		catch(Exception e)
		{
			dbnew.close();
			e.printStackTrace();
		}
		
		
	    //Route line
		Cursor curroutelineheader = null;
		// The same helper object is reopened after the close in the block above.
		try{
			dbnew.open();
			
			curroutelineheader = dbnew.getdistinctRoutePath(RouteTag);
			     
			     curroutelineheader.moveToFirst();
			     
			     // One LineOverlay is built per distinct path name, and each runs its own point
			     // query. A failure in any of them, including a color that cannot be parsed, stops
			     // the loop and leaves the earlier lines drawn.
			     for (int l = 0; l<curroutelineheader.getCount();l++)
					 {
			    	 String vpathname = curroutelineheader.getString(0);
			    	 
			    	 addLineOverlay(vpathname, RouteTag, RouteColor);
			    	 
			    	 curroutelineheader.moveToNext();
					 }
			
			
			 curroutelineheader.close();
			 dbnew.close();
		}
		catch(Exception e)
		{
			if(curroutelineheader != null)
			{
				curroutelineheader.close();
			}
			dbnew.close();
			e.printStackTrace();
		}
	   
        
	}

	
	
   //=================MAP===========
   
  	   private void setupMapView() 
       	{
  		 map = (MapView) findViewById(R.id.map);

         //Built-in zoom controls and initial zoom level
         map.setBuiltInZoomControls(true);
         // Starting zoom level. The first location fix sets the same value again.
         map.getController().setZoom(10);

         //Sets the popup view
         annotation = new AnnotationView(map);
         
      }
       //------------------------END---------------- 
       
       //Location
   	private void setupMyLocation() 
   	{
   			   myLocationOverlay = new MyLocationOverlay(this, map);
    		   myLocationOverlay.enableMyLocation();//Turns the device location on
    		   // The location overlay is added to the map only once the first fix arrives, so no
    		   // position marker shows before then.
    		   myLocationOverlay.runOnFirstFix(new Runnable() 
    		   {
    			@Override
    			public void run() 
    			{
    				// On first fix reset the zoom level
    				myLocationOverlay.getMyLocation();
    				map.getController().setZoom(10);
    				
    				// My Location
    				map.getOverlays().add(myLocationOverlay);
    			}
    		});
   		
   	}
   	
		@Override
	    protected void onResume() 
	    {
	        // Re-enables the location updates that onPause turns off.
	        myLocationOverlay.enableMyLocation();
	        // Resume the AdView.
	        super.onResume();
	        mAdView.resume();
	    } 
	    @Override
	    protected void onPause() 
	    {
	        // The ad is paused before super.onPause, and location updates stop after it.
	        mAdView.pause();
	        super.onPause();
	        myLocationOverlay.disableMyLocation();
	    }

      //------------------------END----------------
	    @Override
	    public boolean isRouteDisplayed() 
	    {
	        // Route is not being displayed.
	        return false;
	    }
	    //LineOverlay details
		 private void addLineOverlay(String spathname, String sroutetag, String sroutecolor) 
		 {
			 
			 // For example, a stored "FF0000" becomes "#FF0000", which Color.parseColor reads as
			 // opaque red. A value that parseColor cannot read throws here, before any query runs.
			 String formatcolor = "#"+sroutecolor;
			 Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			 paint.setColor(Color.parseColor(formatcolor));
			 paint.setStyle(Paint.Style.STROKE);
			 paint.setStrokeWidth(5f);
			 
		        //List of geopoints
		        List<GeoPoint> lineData = new ArrayList<GeoPoint>();
		       
		      //Get route line details
				MBTATransitDbUtilities dbnew = new MBTATransitDbUtilities(this);
				
					// If the query fails partway, the points read so far are still turned into a
					// line and added to the map.
					try
					{
						dbnew.open();
						Cursor curroutelinedetails = dbnew.getRoutePathData(spathname,sroutetag);
						curroutelinedetails.moveToFirst();
						 
						 // Columns 2 and 3 hold latitude and longitude. The points are joined in
						 // cursor order, so the query's row order decides the drawn path.
						 for (int l = 0; l<curroutelinedetails.getCount(); l++)
						 {
			  					float klatitude = curroutelinedetails.getFloat(2);
			  					float klongitude = curroutelinedetails.getFloat(3);
			  					
			  					lineData.add(new GeoPoint(klatitude, klongitude));
			  					curroutelinedetails.moveToNext();
						 }
						 curroutelinedetails.close();
						 dbnew.close();
					}
					catch(Exception e)
					{
						dbnew.close();
						e.printStackTrace();
					}
						
					//Create line overlay
					LineOverlay lineOverlay = new LineOverlay(paint);
					lineOverlay.setData(lineData);

				 
		        map.getOverlays().add(lineOverlay);
		 }
		    //Point overlay
			private void addPoiOverlay() 
			{     	
				
					   Drawable icon = getResources().getDrawable(R.drawable.ic_downarrow);
					   
			           final DefaultItemizedOverlay poiOverlay = new DefaultItemizedOverlay(icon);
			           
			       //Loop through the stop points
			           MBTATransitDbUtilities dbnew = new MBTATransitDbUtilities(this);
				
					try
					{
						dbnew.open();
					         
					         // Passing null as the third filter asks the helper for the whole
					         // route in that direction. Column 0 is the stop title, and columns 1
					         // and 2 are latitude and longitude.
					         Cursor currouteheaderdetails = dbnew.getrouteConfigDetailMap(RouteTag, RouteDirection, null);
					         
					         currouteheaderdetails.moveToFirst();
					         
					         for (int l = 0; l<currouteheaderdetails.getCount(); l++)
							 {
					        	 	 float klatitude = currouteheaderdetails.getFloat(1);
							    	 float klongitude = currouteheaderdetails.getFloat(2);
							    	 String kstoptitle = currouteheaderdetails.getString(0);
							    	 
				                     // These become the popup's header and body when the marker is
				                     // tapped.
				                     String headertitle = "Route: " + RouteTag;
				                     String childtitle = "Stop: " + kstoptitle;

							    	 final OverlayItem poi = new OverlayItem(new GeoPoint(klatitude,klongitude), headertitle, childtitle);
					  					
							    	 poiOverlay.addItem(poi);
							    	 
							    	// Only the first stop row recenters the map. If there are no
							    	// stops, the map keeps its default center.
							    	if(l==0)
							    	{ 						    	 
								       map.getController().setCenter(new GeoPoint(klatitude, klongitude));
							    	}
							    	
					  					currouteheaderdetails.moveToNext();
					  					
							 }
					         currouteheaderdetails.close();
					         dbnew.close();
					}
					catch(Exception e)
					{
						dbnew.close();
						e.printStackTrace();
					}
			       
			           //Tap listener
			           poiOverlay.setTapListener(new Overlay.OverlayTapListener()
			           {
			            @Override
			            public void onTap(GeoPoint pt, MapView mapView) 
			            {
			             // The index is -1 when the tap did not land on a marker, so no popup is
			             // shown.
			             final int lastTouchedIndex = poiOverlay.getLastFocusedIndex();
			             if (lastTouchedIndex > -1)
			             {
			              
			              OverlayItem tapped = poiOverlay.getItem(lastTouchedIndex);
			              // The single AnnotationView made in setupMapView is reused for every
			              // tapped stop.
			              annotation.showAnnotationView(tapped);

			             }
			            }
			         });
			           //Add overlay to map
			           map.getOverlays().add(poiOverlay);  
				 
			}
			
			@Override
		    public void onDestroy() 
		    {
		        // Shut down each ad before destroying the activity
		        mAdView.destroy();
		        super.onDestroy();
		        
		        finish();
		    }

		    @Override
	        public void onStop() {
	            super.onStop();
	        }

	        @Override
	        public void onConfigurationChanged(Configuration newConfig) {
	            super.onConfigurationChanged(newConfig);
	        }
	        //Back listener
	        @Override
	        public boolean onKeyDown(final int keyCode, final KeyEvent event) {
	    		boolean consumed = false;
	    		// Back ends the activity and reports the key as handled. Every other key goes to
	    		// the default handling.
	    		if (keyCode == KeyEvent.KEYCODE_BACK) {
	                finish();
	                
	    			consumed = true;
	    		} else {
	    			consumed = super.onKeyDown(keyCode, event);
	    		}
	    		return consumed;
	    	}
	        
}
