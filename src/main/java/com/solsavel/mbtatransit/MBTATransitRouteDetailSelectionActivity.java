/*
 * An Android screen that lets the user narrow one route's schedule by direction, service class and
 * schedule class, then opens a schedule page built from those choices. The route name and tag come
 * from the launching intent, and each spinner is filled from a count query plus a list query
 * against the local database. Spinner listeners keep the current choices in the Existing* fields,
 * which the background task reads when the button is pressed. The network state is checked once in
 * onCreate, and that flag decides whether the menu, the back key and both background tasks
 * navigate away or only show a connectivity dialog.
 */
package com.solsavel.mbtatransit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MBTATransitRouteDetailSelectionActivity extends Activity {

	private MBTATransitDbUtilities dbnew;
	private MBTATransitGlobalVariables gvref = new MBTATransitGlobalVariables();

	private String RouteName, RouteTag;
	private TextView routenametv;
	
	private Spinner routeDirectionSpinner;
	private String[] jDirection;
	private int jDirectionCount;
	private String ExistingDirection;
	/**
	 * Shared by all three spinner listeners, so each selection overwrites it. Inside onCreate it
	 * is still 0 at every read, so each Existing* value starts as the first item of its list.
	 */
	private int index= 0;
	
	private Spinner routeServiceClassSpinner;
	private String[] jServiceClass;
	private int jServiceClassCount;
	private String ExistingServiceClass;
	
	private Spinner routeScheduleClassSpinner;
	private String[] jScheduleClass;
	private int jScheduleClassCount;
	private String ExistingScheduleClass;
	
	/**
	 * Chooses where PrepareRouteData goes after loading: 0 is route selection, 1 is vehicle
	 * tracking and 2 is real-time arrivals. It is only set in the older-API menu branch.
	 */
	private int ActivityFlag = 0;
	/**
	 * Set once in onCreate and never re-checked, so a connection that comes up later is not seen
	 * until the screen is created again.
	 */
	private boolean data_connection_flag;
	
	private Button GetSchedulebt;
	private ProgressDialog dialog;
	
	private  AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routedetailselect_layout);
	
		//Load the Ads
		mAdView = (AdView) findViewById(R.id.adViewAll);
		AdRequest adRequest = new AdRequest.Builder().build();
		// The AdView is paused, resumed and destroyed in step with this activity's lifecycle
		// below.
		mAdView.loadAd(adRequest);
		
        //set activity to portrait mode. no landscape support
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
        //Screen will remain on while this activity is running
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		// Starts false so that, if anything in the try block throws, the flag stays false and
		// navigation is blocked by the connectivity dialog.
		data_connection_flag = false;
		try
		{
		dbnew = new MBTATransitDbUtilities(this);
		// The new feed utilities object is not stored; only the static network check below is used
		// from it.
		new MBTATransitFeedUtilities(dbnew,gvref);
		
		if(!MBTATransitFeedUtilities.isNetworkAvailable(this))
		{
			data_connection_flag = false;	
		}
		else
		{
			data_connection_flag = true;
		}
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
		}
		
		

		
		// getStringExtra gives null when the extra is missing. RouteTag is the key for every
		// database query below, and RouteName is only shown and passed on.
		RouteName = this.getIntent().getStringExtra("RouteName");
		RouteTag = this.getIntent().getStringExtra("RouteTag");
		
		routenametv = (TextView)findViewById(R.id.RouteNametextView);
		routenametv.setText("Route Name : " + RouteName);
		
		routeDirectionSpinner = (Spinner) findViewById(R.id.Routedirectionspinner);
		
		// A single helper is reused for all six queries, opened before and closed after each one,
		// so no cursor or connection stays open between steps.
		MBTATransitDbUtilities dbobj = new MBTATransitDbUtilities(this);
    	dbobj.open();
    	Cursor curdirectioncount = dbobj.getroutesscheduleDirectionCount(RouteTag);
    	// The count query's answer is read from the first column of its first row.
    	curdirectioncount.moveToFirst();
    	jDirectionCount = curdirectioncount.getInt(0);
    	curdirectioncount.close();
    	dbobj.close();
    	// When the count is 0 the spinner gets no adapter and ExistingDirection stays null, which
    	// then reaches the schedule builder as-is.
    	if(jDirectionCount > 0)
    	{
    		dbobj.open();
    		Cursor curdirectionname = dbobj.getroutesscheduleDirection(RouteTag);
    		curdirectionname.moveToFirst();
    	 	jDirection= new String[jDirectionCount];
    		jDirection[0] = null;
    		// Copies one row per counted entry, moving the cursor after each read. For example, a
    		// count of 2 fills jDirection[0] and jDirection[1] from the first two rows of the list
    		// query.
    		for(int i=0;i<jDirectionCount;i++)
    		{
    			jDirection[i] = curdirectionname.getString(0);
    			curdirectionname.moveToNext();
    		}
    		
    		curdirectionname.close();
    		dbobj.close();
    		ArrayAdapter<String> directionadapter = new ArrayAdapter<String>(this,
    				android.R.layout.simple_spinner_item,
    				jDirection);
    		 routeDirectionSpinner.setAdapter(directionadapter);
    		 // index is 0 here, so the preselected direction is the first row.
    		 ExistingDirection = jDirection[index];
    	}
    	
    	//setting the onItemSelectedListener for spinner
    	routeDirectionSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {

    		public void onItemSelected(AdapterView<?> parent, View view,
    			int position, long id) {
    			
    			// The spinner's selected position is used as the index into the array that backs
    			// its adapter, so the string stored matches the item the user sees.
    			index= parent.getSelectedItemPosition();
    			ExistingDirection = jDirection[index];
    		
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {
    			
    		}
    	});
		
		routeServiceClassSpinner = (Spinner) findViewById(R.id.Routeserviceclassspinner);
		// Same count-then-list pattern as directions, reusing the now-closed dbobj.
		dbobj.open();
    	Cursor curserviceclasscount = dbobj.getroutesscheduleServiceClassCount(RouteTag);
    	curserviceclasscount.moveToFirst();
    	jServiceClassCount = curserviceclasscount.getInt(0);
    	curserviceclasscount.close();
    	dbobj.close();
    	if(jServiceClassCount > 0)
    	{
    		dbobj.open();
    		Cursor curserviceclass = dbobj.getroutesscheduleServiceClass(RouteTag);
    		curserviceclass.moveToFirst();
    		jServiceClass= new String[jServiceClassCount];
    		// Overwritten at once by the loop, since the count is above zero.
    		jServiceClass[0] = null;
    		for(int j=0;j<jServiceClassCount;j++)
    		{
    			jServiceClass[j] = curserviceclass.getString(0);
    			curserviceclass.moveToNext();
    		}
    		
    		curserviceclass.close();
    		dbobj.close();
    		ArrayAdapter<String> serviceclassadapter = new ArrayAdapter<String>(this,
    				android.R.layout.simple_spinner_item,
    			jServiceClass);
    		 routeServiceClassSpinner.setAdapter(serviceclassadapter);
    		 // index is still 0 from its field initializer; the direction listener's changes only
    		 // come after onCreate returns.
    		 ExistingServiceClass = jServiceClass[index];
    	}
    	
    	//setting the onItemSelectedListener for spinner
    	routeServiceClassSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {

    		public void onItemSelected(AdapterView<?> parent, View view,
    			int position, long id) {
    			
    			// This writes the same shared index that the direction listener uses; only the
    			// string stored in ExistingServiceClass matters afterwards.
    			index= parent.getSelectedItemPosition();
    			ExistingServiceClass = jServiceClass[index];
    		
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {
    			
    		}
    	});
    	
    	routeScheduleClassSpinner = (Spinner) findViewById(R.id.Routescheduleclassspinner);
    	// Third count-then-list pass, this time for schedule classes.
    	dbobj.open();
    	Cursor curscheduleclasscount = dbobj.getroutesscheduleClassCount(RouteTag);
    	curscheduleclasscount.moveToFirst();
    	jScheduleClassCount = curscheduleclasscount.getInt(0);
    	curscheduleclasscount.close();
    	dbobj.close();
    	// When there are no schedule classes, ExistingScheduleClass stays null.
    	if(jScheduleClassCount > 0)
    	{
    		dbobj.open();
    		Cursor curscheduleclass = dbobj.getroutesscheduleClass(RouteTag);
    		curscheduleclass.moveToFirst();
    		jScheduleClass= new String[jScheduleClassCount];
    		jScheduleClass[0] = null;
    		for(int k=0;k<jScheduleClassCount;k++)
    		{
    			jScheduleClass[k] = curscheduleclass.getString(0);
    			curscheduleclass.moveToNext();
    		}
    		
    		curscheduleclass.close();
    		dbobj.close();
    		ArrayAdapter<String> scheduleclassadapter = new ArrayAdapter<String>(this,
    				android.R.layout.simple_spinner_item,
    				jScheduleClass);
    		 routeScheduleClassSpinner.setAdapter(scheduleclassadapter);
    		 ExistingScheduleClass = jScheduleClass[index];
    	}
    	
    	//setting the onItemSelectedListener for spinner
    	routeScheduleClassSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {

    		public void onItemSelected(AdapterView<?> parent, View view,
    			int position, long id) {
    			
    			index= parent.getSelectedItemPosition();
    			// The selection for this spinner is taken from the shared index and stored for the
    			// schedule task.
    			ExistingScheduleClass = jScheduleClass[index];
    		
    		}

    		@Override
    		public void onNothingSelected(AdapterView<?> parent) {
    			
    		}
    	});
    	
    	GetSchedulebt = (Button) findViewById(R.id.buttonroutedetailscalendar);
    	// Each click starts a new task that builds the schedule from whatever the three Existing*
    	// fields hold at that moment.
    	GetSchedulebt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PrepareRouteDetailsSelectionData prdd;
				prdd = new PrepareRouteDetailsSelectionData( MBTATransitRouteDetailSelectionActivity.this);
				prdd.execute();
				
			}
    		
    	});
    	
	
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdView.resume();
	}

	@Override
	public void onPause() {
		mAdView.pause();
		super.onPause();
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

	public void onConfigurationChanged(Configuration newConfig)
    {
       super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);	
		// On API levels above 10 a single always-shown action item is added in code; on older
		// levels the XML menu with the full list of destinations is inflated.
		if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			CreateMenu(menu);
		}
		else
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.actransit_menu, menu);
		}
		return true;
	}
	
	private void CreateMenu(Menu menu)
	{
	    // Group, id and order are all 0. On newer API levels MenuChoice does not look at the item
	    // id; any press toggles the menu fragment.
	    MenuItem mnu_exit = menu.add(0,0,0, "Item_Exit");
	    {
	        mnu_exit.setIcon(R.drawable.menuicon);
	        mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    }
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	 return MenuChoice(item);

	 }
	 
	 private boolean MenuChoice(MenuItem item)
	 {
		if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			// findFragmentByTag returns null until a fragment with this tag has been added.
			// Calling isVisible on null throws, and the catch block then adds a new fragment,
			// which is how the first press opens the menu.
			MBTATransitMenuFragmentActivity menufragment = (MBTATransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
			try
			{
				// A visible menu fragment is removed with the slide animation. A tagged fragment
				// that is not visible gets another new one added under the same tag.
				if (menufragment.isVisible()) {
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();
				} else {
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
					fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
					fragmentTransaction.commit();
				}
			}catch(Exception e1)
	            {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
				fragmentTransaction.commit();
	            }
		}
		else {
			// On older API levels a menu choice is only acted on when a connection was found in
			// onCreate; otherwise the dialog below is shown.
			if(data_connection_flag)
			{
				switch (item.getItemId()) {

           		case R.id.routeschedule:
				// These three cases differ only in ActivityFlag, which PrepareRouteData reads in
				// onPostExecute to pick the next screen.
				ActivityFlag = 0;
				PrepareRouteData prod;
				prod = new PrepareRouteData(this);
				prod.execute();
			return true;
					
           		case R.id.vehicletracking:
				ActivityFlag = 1;
				PrepareRouteData pd;
				pd = new PrepareRouteData(this);
				pd.execute();
			return true;
			
           		case R.id.rtarrivals:
				  ActivityFlag = 2;
				  PrepareRouteData prdd;
				  prdd = new PrepareRouteData( this);
				  prdd.execute();
			  return true;
            
           		case R.id.tripplanner:
				Intent tp = new Intent("com.solsavel.MBTATransitTripSourceActivity");
					startActivity(tp);
					MBTATransitRouteDetailSelectionActivity.this.finish();
			return true;
			
           		case R.id.setproximityalert:
	                    Intent setAlertIntent = new Intent("com.solsavel.MBTATransitSelectAlertLocationActivity");
	                    startActivity(setAlertIntent);
	                    MBTATransitRouteDetailSelectionActivity.this.finish();
            return true;
				
					
           		// Unlike the other destinations, this one does not finish this activity, so Back
           		// from the map returns here.
           		case R.id.viewfavorites:
	                    Intent viewFavoritesIntent = new Intent("com.solsavel.MBTATransitDisplayMapActivity");
	                    startActivity(viewFavoritesIntent);
            return true;		
            
           		case R.id.managefavorites:
	                    Intent i = new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity");
	                    startActivity(i);
	                    MBTATransitRouteDetailSelectionActivity.this.finish();
            return true;
            
           		case R.id.places:
				Intent pl = new Intent("com.solsavel.MBTATransitSurfPlacesActivity");
			    startActivity(pl);
			    MBTATransitRouteDetailSelectionActivity.this.finish();
			return true;	
			
           		case R.id.exit: 
				 //Bye bye. Come back soon...
				 Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				 homeIntent.addCategory(Intent.CATEGORY_HOME);
				 homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 startActivity(homeIntent);
				 MBTATransitRouteDetailSelectionActivity.this.finish();
				 System.exit(0);
			return true;	
            	
	            	default:
				return false;
	            }
			}
			else
			{
				// The event is reported as handled even though nothing was opened, so no other
				// menu handling runs.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder( 
		           this);
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int which) {
							//dismiss the dialog  
							   dialog.dismiss();
							}
							});
				alertDialog.create().show();
				return(true);
			}
		}
	 // Only the newer-API branch reaches here, and it always reports the item as handled.
	 return true;
	}
	 
	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result=false;

	    switch(keyCode) {
	      // Back is always consumed. With a connection it opens route selection explicitly and
	      // finishes; without one it only shows the dialog, so the user stays on this screen.
	      case KeyEvent.KEYCODE_BACK:
	    	  //back button of the phone pressed: return to the route selection
	    	  if(data_connection_flag)
	    	  {
					Intent i = new Intent("com.solsavel.MBTATransitRouteSelectionActivity");
					startActivity(i);
					MBTATransitRouteDetailSelectionActivity.this.finish();
	    	  }
	    	  else
	    	  {
	    		  AlertDialog.Builder alertDialog = new AlertDialog.Builder( 
				           this);
	    		  alertDialog.setTitle("Connectivity");
	    		  alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
	    		  alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int which) {
								//dismiss the dialog  
								   dialog.dismiss();
								}
								});
	    		  alertDialog.create().show();
	    	  }
	    	  result=true;
	    	  break;
	      default: 
	    	  // Every other key goes to the default Activity handling.
	    	  result = super.onKeyDown(keyCode, event);
	    	  break;
	    }

	    return result;
	  }
	 
	 /**
	  * Shows a progress dialog stored in the activity's dialog field, rebuilds the database and
	  * feed helpers in the background, then on the UI thread starts the screen that ActivityFlag
	  * selects.
	  */
	 private class PrepareRouteData extends  AsyncTask<Void, Object, String>
	    {
		 	private String task = "Success";
			private MBTATransitRouteDetailSelectionActivity activityref;
			
			public PrepareRouteData(MBTATransitRouteDetailSelectionActivity activityref)
			{
				this.activityref = activityref;
			}
			
			 @Override
			 protected void onPreExecute() {
			 
				 //Create a new progress dialog 
				activityref.dialog = new ProgressDialog(activityref);
			    activityref.dialog.setMessage("Loading Route List..Please Wait");
			    activityref.dialog.show();
			 
			 }
			 
			@Override
			protected String doInBackground(Void... params) {
				
				try
				{
					try
					{
						
						// Replaces the activity's dbnew field from the worker thread. Exceptions
						// are printed and any other Throwable is swallowed, so the result is
						// always "Success" and onPostExecute runs whatever happened here.
						dbnew = new MBTATransitDbUtilities(MBTATransitRouteDetailSelectionActivity.this);
						new MBTATransitFeedUtilities(dbnew,gvref);
						
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}catch(Throwable e)
				{
					
				}
				return task;
			}
			
			@Override
			protected void onProgressUpdate(Object... params) {
				
			}

			@Override
			protected void onPostExecute(String result)
			{
				//dismiss the progress dialog if loading
				if(activityref.dialog.isShowing()) {
					activityref.dialog.dismiss();
		        }
		
				// Uses the flag captured in onCreate, not a new network check.
				if(data_connection_flag)
				{
					// An ActivityFlag outside 0 to 2 leads to no screen change; the dialog is
					// still dismissed.
					if(ActivityFlag == 0)
					{
						Intent i = new Intent("com.solsavel.MBTATransitRouteSelectionActivity");
						startActivity(i);
						MBTATransitRouteDetailSelectionActivity.this.finish();
					}
					else if(ActivityFlag == 1)
					{
						Intent i = new Intent("com.solsavel.MBTATransitVehicleTrackActivity");
						startActivity(i);
						MBTATransitRouteDetailSelectionActivity.this.finish();
					}
					else if(ActivityFlag == 2)
					{
						Intent i = new Intent("com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");
						startActivity(i);
						MBTATransitRouteDetailSelectionActivity.this.finish();
					}
				}
				else
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder( 
					           activityref);
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int which) {
								//dismiss the dialog  
				            	   dialog.dismiss();
								}
								});
					alertDialog.create().show();
				}
			}

			
	    } //end of private class
	 
	 /**
	  * Builds the HTML schedule for the current selections in the background, then hands it to the
	  * schedule web view screen. Its own dialog field hides the activity's field of the same name.
	  */
	 private class PrepareRouteDetailsSelectionData extends  AsyncTask<Void, Object, String>
	    {
		 	private String task = "Success";
			private MBTATransitRouteDetailSelectionActivity activityref;
			/**
			 * Stays null when Preparehtmlschedule throws, and in that case the null is still sent
			 * to the next screen as the HTMLCalendar extra.
			 */
			private String htmlcontent = null;
			private ProgressDialog dialog;
			public PrepareRouteDetailsSelectionData(MBTATransitRouteDetailSelectionActivity activityref)
			{
				this.activityref = activityref;
			}
			
			 @Override
			 protected void onPreExecute() {
			 
				 //Create a new progress dialog 
				dialog = new ProgressDialog(activityref);
			    dialog.setMessage("Loading Schedule Calendar..Please Wait");
			    dialog.show();
			 
			 }
			 
			@Override
			protected String doInBackground(Void... params) {
				
				try
				{
					try
					{
						
						dbnew = new MBTATransitDbUtilities(MBTATransitRouteDetailSelectionActivity.this);
						MBTATransitFeedUtilities proutedetailsobj =
								new MBTATransitFeedUtilities(dbnew,gvref);
						// Reads the three Existing* fields from the worker thread; any of them is
						// null when its list was empty in onCreate.
						htmlcontent = proutedetailsobj.Preparehtmlschedule(RouteName,
								RouteTag, ExistingDirection, ExistingServiceClass, 
								ExistingScheduleClass);
						
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}catch(Throwable e)
				{
					
				}
				
				// Always "Success"; onPostExecute does not look at the result and relies on
				// htmlcontent instead.
				return task;
			}
			
			@Override
			protected void onProgressUpdate(Object... params) {
				
			}

			@Override
			protected void onPostExecute(String result)
			{
				//dismiss the progress dialog if loading
				if(dialog.isShowing()) {
					// This is the task's own dialog, not the one PrepareRouteData stores on the
					// activity.
					dialog.dismiss();
		        }
		
				if(data_connection_flag)
				{
		
					// The target screen gets the generated HTML plus the route name and tag; this
					// screen then finishes, so Back does not return here.
					Intent i = new Intent("com.solsavel.MBTATransitScheduleWebViewActivity");
					i.putExtra("HTMLCalendar", htmlcontent);
					i.putExtra("RouteName", RouteName);
					i.putExtra("RouteTag", RouteTag);
					startActivity(i);
					MBTATransitRouteDetailSelectionActivity.this.finish();
					
				}
				else
				{
					// The schedule was already built in the background; without a connection it is
					// dropped and only this dialog is shown.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder( 
					           MBTATransitRouteDetailSelectionActivity.this);
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int which) {
								//dismiss the dialog  
				            	   dialog.dismiss();
				            	  
								}
								});
					alertDialog.create().show();
				}
			}

			
	    } //end of private class
}
