/*
 * Lets the user enter a radius and save a proximity alert for a stop passed in through intent
 * extras. Saving inserts a row for the stop name and reads the largest row id back. That id serves
 * as both the extra and the request code of a broadcast PendingIntent, which LocationManager fires
 * within the radius for four hours. Network availability is checked once in onCreate. When it is
 * false, the menu and back key show a connectivity dialog instead of navigating. On API levels
 * above GINGERBREAD_MR1 the single menu action toggles a sliding menu fragment. On older devices
 * an inflated menu opens other screens, three of them through PrepareRouteData, which picks the
 * next screen from ActivityFlag.
 */
package com.solsavel.mbtatransit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MBTATransitProximityAlertActivity extends Activity{
	
	/**
	 * Passed back to the alert location selection screen when back is pressed with ActivityFlag 0.
	 */
	private String FavQuery;
	/**
	 * Read from the intent in onCreate to choose the back destination (0 alert location selection,
	 * 1 stop list). The older menu overwrites it with 0, 1 or 2 before starting PrepareRouteData,
	 * which also changes what back does afterwards.
	 */
	private int ActivityFlag;
	
	/**
	 * Stop name and coordinates of the alert target; the coordinates default to 0 when the extras
	 * are missing.
	 */
	private String kstopname;
	private float klat=0f;
	private float klon=0f;
	private int kpid;
	
	private ProgressDialog dialog;
	/**
	 * Set once in onCreate and never rechecked; it stays false if the connectivity check throws.
	 */
	private boolean data_connection_flag;

	/**
	 * These route extras are only forwarded to the stop list when back is pressed with
	 * ActivityFlag 1.
	 */
	private String RouteTag;
	private String RouteName;
	private String RouteDirection;
	private String StopQuery;
	private String RouteDirectionTag;

	private String ServiceProvider;

	private MBTATransitDbUtilities dbnew;
	
	private Button savebt;
	
	private EditText Radiuset;
	private String radiusetvalue;
	
	private MBTATransitGlobalVariables gvref=new MBTATransitGlobalVariables();
	
	private Criteria criteria;
	private LocationManager lm;
	/**
	 * One listener instance, so each save re-registers the same object and onDestroy removes it in
	 * one call.
	 */
	private MyLocationListener locationListener = new MyLocationListener();
	
	/**
	 * Id of the most recently inserted alert row, used to tell alerts apart.
	 */
	private int proximitynotificationid;
	
	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proximityalert_layout);
		
		//---show AD---
		mAdView=(AdView)this.findViewById(R.id.adViewAll);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Portrait is forced and the screen is kept on while this activity is in front.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		data_connection_flag=false;
		
    	//Check for network connectivity
    	try{
    		dbnew=new MBTATransitDbUtilities(this);
    		// The feed utilities object is constructed and not kept; the network test below is a
    		// static call.
    		new MBTATransitFeedUtilities(dbnew,gvref);
    		if(!MBTATransitFeedUtilities.isNetworkAvailable(this)){
    			data_connection_flag=false;
    		}
    		else{
    			data_connection_flag=true;
    		}
    	}catch(Exception e){e.printStackTrace();}
		
		//get route info from the last activity
		FavQuery=getIntent().getStringExtra("BrowseFavQuery");
		
		//get the stop details
		kstopname = getIntent().getStringExtra("StopName");
		klat = getIntent().getFloatExtra("Latitude", 0f);
		klon = getIntent().getFloatExtra("Longitude", 0f);
		kpid = getIntent().getIntExtra("PKID", 0);
		
		ActivityFlag=getIntent().getIntExtra("ActivityFlag", 0);
		RouteTag=getIntent().getStringExtra("RouteTag");
		RouteName=getIntent().getStringExtra("RouteName");
		RouteDirection=getIntent().getStringExtra("RouteDirection");
		StopQuery=getIntent().getStringExtra("BrowseStopQuery");		
		RouteDirectionTag=getIntent().getStringExtra("RouteDirectionTag");
			
		
		Radiuset=(EditText)this.findViewById(R.id.paradiusedittext);
		
		savebt=(Button)this.findViewById(R.id.pasavebutton);
        savebt.setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick(View v) {
        		setProximityAlert();
             }
        });
   	}
	
	/**
	 * Parses the radius as a whole number of metres, so "150" gives a 150 m alert. Any failure
	 * after parsing, including a non-numeric entry, an empty cursor or a provider problem, is
	 * caught and reported with the failure toast. An empty field gets its own prompt.
	 */
	private void setProximityAlert(){
		//get radius value from the form
		radiusetvalue = Radiuset.getText().toString();
		if (radiusetvalue != null && !radiusetvalue.equalsIgnoreCase("")){
			try{
				int radiusinint=Integer.parseInt(radiusetvalue);
				lm=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
				criteria=new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				criteria.setPowerRequirement(Criteria.POWER_LOW);
				criteria.setAltitudeRequired(false); 
				criteria.setBearingRequired(false);
				criteria.setSpeedRequired(false);
				criteria.setCostAllowed(true); //Allow charges for the service
				
				// With enabledOnly true this can return null when no provider is enabled, which
				// makes the next call throw and lands in the catch.
				ServiceProvider=lm.getBestProvider(criteria, true);
				
				// At least 10 metres of movement is needed between updates. The one listener is
				// registered again on each save, which replaces its earlier request.
				lm.requestLocationUpdates(ServiceProvider, 60000, 10, locationListener); //60000=1min
				
				//add the proximity alert to the database table
				MBTATransitDbUtilities dbnew =new MBTATransitDbUtilities(this);
	    		dbnew.insertProximityAlertRow(kstopname);
	    		
	    		//get max id from db
	    		dbnew.open();
	    		Cursor curmaxid=dbnew.getmaxidProximityAlert();
	    		// The result of moveToFirst is not checked; on an empty cursor getInt throws and
	    		// the catch reports failure.
	    		curmaxid.moveToFirst();
	    		proximitynotificationid=curmaxid.getInt(0);
	    		curmaxid.close();
	    		dbnew.close();
				
				//call the proximity broadcast intent receiver
				Intent intent = new Intent("com.solsavel.MBTATransitProximityIntentReceiver");
		        intent.putExtra("StopName", kstopname);
		        // The id lets the receiver tell alerts apart. PendingIntents that differ only in
		        // extras match each other, so the id is also the request code, giving each alert
		        // its own PendingIntent.
		        intent.putExtra("proximityid", proximitynotificationid);
		        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request
		        // code before creating this one.
		        PendingIntent proximityIntent = PendingIntent.getBroadcast(this, proximitynotificationid, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		          
		        // 14400000 ms is 4 × 3,600,000 ms; the radius is in metres and the coordinates are
		        // the stop's.
		        lm.addProximityAlert(klat, klon, radiusinint, 14400000L, proximityIntent); //alert expires after 4 hours
		        
		        Toast.makeText(getApplicationContext(),"Proximity Alert successfully set for Stop : "+kstopname,Toast.LENGTH_LONG).show();
			}
			catch(Exception e){
				Toast.makeText(getApplicationContext(),"Failed to set proximity alert",Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		else{
			Toast.makeText(getApplicationContext(),"Please enter a radius",Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The ad view follows the activity lifecycle: resumed here, paused in onPause and
		// destroyed in onDestroy.
		mAdView.resume();
	}

	@Override
	public void onPause() {
		mAdView.pause();		
		super.onPause();
	}
	
	@Override
    public void onDestroy(){
		mAdView.destroy();
		// lm is only set after a save has been attempted, so updates are removed only when they
		// may have been requested.
		if(lm!=null)
			lm.removeUpdates(locationListener);
    	super.onDestroy();
    	finish();
    }

	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	//From here all code relates to the options menu - start
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
	   // Newer devices get one always-shown action icon that toggles the menu fragment; older
	   // devices inflate the full XML menu.
	   if (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){ 
			CreateMenu(menu);
			
	   }
	   else{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.actransit_menu, menu);
	   
	   }
		
		return true;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void CreateMenu(Menu menu) {
		MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
		{
			mnu_exit.setIcon(R.drawable.menuicon);
			mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return MenuChoice(item);
		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean MenuChoice(MenuItem item) {
		
		// On newer devices any selected item toggles the menu fragment and the method returns
		// true.
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
			// When no fragment has this tag, the lookup gives null, the isVisible call throws, and
			// the catch branch adds a new menu fragment.
			MBTATransitMenuFragmentActivity menufragment=(MBTATransitMenuFragmentActivity)getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
			try{
				// A visible menu is removed; one that exists but is not visible gets another menu
				// fragment added on top.
				if(menufragment.isVisible()==true){
				  	FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();
				}
				else{
				  	FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        			MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
        			fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
        			fragmentTransaction.commit();
				}
			}catch(Exception e1){
			  	FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
    			MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
    			fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
    			fragmentTransaction.commit();
			}
		}
		else{
			if (data_connection_flag){
				switch (item.getItemId()) {
					case R.id.rtarrivals:
							// Flag 2 routes PrepareRouteData to real-time arrivals, 0 to route
							// selection and 1 to vehicle tracking.
							ActivityFlag=2;
							PrepareRouteData prdd=new PrepareRouteData(this);
							prdd.execute();
							return true;
										
					case R.id.managefavorites:
							Intent i = new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity");
							startActivity(i);
			    			finish();
							return true;
						
					case R.id.viewfavorites:
							Intent viewIntent =new Intent("com.solsavel.MBTATransitDisplayMapActivity");
							startActivity(viewIntent);
							return true;
							
					case R.id.setproximityalert:
							Intent selectIntent=new Intent("com.solsavel.MBTATransitSelectAlertLocationActivity");
							startActivity(selectIntent);
			    			finish();
							return true;
			
					case R.id.routeschedule:
							ActivityFlag=0;
							PrepareRouteData prod=new PrepareRouteData(this);
							prod.execute();
							return true;
				
					case R.id.vehicletracking:
							ActivityFlag=1;
							PrepareRouteData pd=new PrepareRouteData(this);
							pd.execute();
							return true;
							
					case R.id.tripplanner:
							Intent tp=new Intent("com.solsavel.MBTATransitTripSourceActivity");
							startActivity(tp);
			    			finish();
							return true;
							
					case R.id.places:
							Intent pl=new Intent("com.solsavel.MBTATransitSurfPlacesActivity");
							startActivity(pl);
			    			finish();
							return true;
										
					case R.id.exit:
							//-----------------------------
							//EXIT
							//-----------------------------
							Intent homeIntent = new Intent(Intent.ACTION_MAIN);
							homeIntent.addCategory( Intent.CATEGORY_HOME );
							homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(homeIntent);
							finish();
							// After going to the home screen and finishing, System.exit ends the
							// whole process, so the return below is never reached.
							System.exit(0);
							return true;
					default:
			    			return false;
		    	}
			   
			}
			else{
	         	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    		// Setting Dialog Title
	    		alertDialog.setTitle("Connectivity");
	    		// Setting Dialog Message
	    		alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
	    		// Setting OK Button
	    		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();
	    			}
	    		});
	    		// Showing Alert Message
	    		alertDialog.create().show();
			}
		}															
		return true;

	}
   
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Ret true consumes the back key; when connected and ActivityFlag is neither 0 nor 1, the
		// key is consumed and the screen stays.
		boolean Ret = true;
		switch (keyCode) {
			//Process BACK key;
			case KeyEvent.KEYCODE_BACK: {
						if (data_connection_flag){
							if(ActivityFlag==0){
								Intent i=new Intent("com.solsavel.MBTATransitSelectAlertLocationActivity");
								i.putExtra("BrowseFavQuery", FavQuery);
								startActivity(i);
				    			finish();
							}
							else if(ActivityFlag==1){
								Intent i=new Intent("com.solsavel.MBTATransitLoadStopsActivity");
								i.putExtra("BrowseStopQuery", StopQuery);
								i.putExtra("RouteTag", RouteTag);
								i.putExtra("RouteName", RouteName);
								i.putExtra("RouteDirection", RouteDirection);
								i.putExtra("RouteDirectionTag", RouteDirectionTag);
								startActivity(i);
				    			finish();
							}
						}
						else{
				         	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				    		// Setting Dialog Title
				    		alertDialog.setTitle("Connectivity");
				    		// Setting Dialog Message
				    		alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				    		// Setting OK Button
				    		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    			public void onClick(DialogInterface dialog, int which) {
				    			dialog.dismiss();
				    			}
				    		});
				    		// Showing Alert Message
				    		alertDialog.create().show();
						}
					}break;
					default: Ret = super.onKeyDown(keyCode, event);break;
		}
		return Ret;
	}

	/**
	 * Every callback is empty; this is the object that requestLocationUpdates registers and
	 * onDestroy removes.
	 */
	private class MyLocationListener implements LocationListener{

		public void onLocationChanged(Location loc)	{

			
		}
		
		public void onProviderDisabled(String provider) {}
		
		public void onProviderEnabled(String provider) {}
		
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		
	}


	
	/**
	 * Shows a progress dialog, constructs the database and feed utilities off the UI thread, then
	 * dismisses the dialog and opens the screen chosen by ActivityFlag. The result string is
	 * always "Success" and is not read in onPostExecute.
	 */
	private class PrepareRouteData extends AsyncTask<Void,Object,String>{
		
		private String task="Success";
		private MBTATransitProximityAlertActivity activityref;
		
		public PrepareRouteData(MBTATransitProximityAlertActivity activityref){
			this.activityref=activityref;
		}

        @Override
        protected void onPreExecute()
        {
        	// The dialog is stored on the activity so onPostExecute can reach and dismiss it.
        	activityref.dialog=new ProgressDialog(activityref);
            activityref.dialog.setMessage("Loading Route List..Please Wait");
            activityref.dialog.show(); 
        	
        }

		@Override
		protected String doInBackground(Void... params) {	
			try{
		    	try{
					// This replaces the activity's dbnew field from the background thread, and any
					// exception is printed and swallowed, so the task always completes normally.
					dbnew=new MBTATransitDbUtilities(MBTATransitProximityAlertActivity.this);
					new MBTATransitFeedUtilities(dbnew,gvref);
		        }catch(Exception e){e.printStackTrace();}	
					
	          	
			}catch(Throwable e){}
			return task;
		}
		
		@Override
	    protected void onProgressUpdate(Object... progress){
			
	    }
		
		@Override
	    protected void onPostExecute(String result){
			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
	        }
			
			// This uses the connectivity value from onCreate, not a fresh check.
			if (data_connection_flag){
					         
			   	// Flags 0, 1 and 2 open route selection, vehicle tracking and real-time browsing,
			   	// each finishing this activity; other values leave the screen as it is.
			   	if(ActivityFlag==0){
					Intent i = new Intent("com.solsavel.MBTATransitRouteSelectionActivity");
	    			startActivity(i);
	    			finish();
				}
				else if(ActivityFlag==1){
					Intent i = new Intent("com.solsavel.MBTATransitVehicleTrackActivity");
					startActivity(i);
					finish();
				}
				else if(ActivityFlag==2){
					Intent i = new Intent("com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");
					startActivity(i);
					finish();
				}
			}
			else{
	         	AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityref);
	    		// Setting Dialog Title
	    		alertDialog.setTitle("Connectivity");
	    		// Setting Dialog Message
	    		alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
	    		// Setting OK Button
	    		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();
	    			}
	    		});
	    		// Showing Alert Message
	    		alertDialog.create().show();
			}

					         

			}
	}


}
