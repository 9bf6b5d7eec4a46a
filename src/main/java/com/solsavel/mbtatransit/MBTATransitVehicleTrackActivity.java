/*
 * Lists transit routes matching a search string in pages of five rows read from the local
 * database, and lets the user open a live vehicle map for one of them. onCreate loads the first
 * page and wires the Load More button and the search icon. Each row is built by
 * makeAgencyListTagGUI, which appends to two lists kept in step so that a tapped map icon can be
 * matched back to its route name and tag. Tapping an icon starts PrepareVehicleTrackData, which
 * refreshes stored GPS data only when the last fetch for that route is more than ten seconds old,
 * then opens the map screen. A network check made once at creation gates search, menu navigation
 * and the back key.
 */
package com.solsavel.mbtatransit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class MBTATransitVehicleTrackActivity extends Activity {

	// Instance Variables
	private TableLayout realtimeroutetablelayout; // Pointer to the Table Layout
	/**
	 * Reassigned by onCreate, the Load More handler and both AsyncTasks, so it holds whichever
	 * utilities object was created last.
	 */
	private MBTATransitDbUtilities dbnew; // Pointer to the Database Utilities Variable
	private Cursor currouteloc;				// Cursor Pointer for all the Data Fetched from the cursor
	private TextView searchedittext;		// TextView Variable which holds the String Searched for 
	private ImageView searchimageview;		// Pointer to the Search Image View
	private ProgressDialog dialog;			// Pointer to the Data Loading Progress Dialog
	private TextView headertextview;		// Pointer to the Header Text View
	private String RouteQuery;				// String that holds the RouteName
	private String ExistingRouteName;		// String that holds the Route Name after being Selected 
	private String ExistingRouteTag;		// String that holds the Route Tag after being Selected
	private MBTATransitGlobalVariables gvref = new MBTATransitGlobalVariables(); 		// Reference to the Global Variables
	/**
	 * Kept parallel to allstrings: entry k here is the map icon of the row whose name, tag and key
	 * sit at allstrings entry k.
	 */
	private final ArrayList<ImageView> allgetDirectionsImageViews = new ArrayList<ImageView>(); // ImageView Container of all the Route Map Images 
	/**
	 * Each entry is {route name, route tag, key as text}, appended in the same call that adds the
	 * matching icon.
	 */
	private ArrayList<String[]> allstrings = new ArrayList<String[]>();	// Array of String Holder Variable
	private boolean data_connection_flag;				// Flag to check Data Connection 
	private Button LoadMorebt;    			// Pointer to the LoadMore Button
	/**
	 * Key read from column 2 of the last row loaded; it is handed to getroutesData on the next
	 * Load More, so it starts at 0 for a fresh search.
	 */
	private int maxpid=0;
	/**
	 * Table position of the row most recently added.
	 */
	private int tagguiindex = 0;
	/**
	 * Table position where the next page's first row goes; after the first full page of five it is
	 * 5.
	 */
	private int prevtagguiindex = 0;
	private int ActivityFlag = 0;	// 0 - Route Schedule , 1 - Vehicle Tracking , 2 - Real Time Arrivals
    private AdView mAdView;			// AdView Variable
	
	// OnCreate method being called when the activity is created
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		
		// call the parent class onCreate
		super.onCreate(savedInstanceState); 
		
		// set the contentview
		setContentView(R.layout.realtimerouteselect_layout); 
		
        // Look up the AdView as a resource and load a request.
        mAdView = (AdView) this.findViewById(R.id.adViewAll);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        // init the string array
        allstrings.clear();
        
		// fix the screen in portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Prevent the display from sleeping
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                
		// instantiate the dataconnection flag
		data_connection_flag = false; 				
		
		try {
			
			// Create the Object of the DataBase Utilities Class
			dbnew = new MBTATransitDbUtilities(this); 

			// check for data connection
			new MBTATransitFeedUtilities(dbnew,gvref);
			// The check runs once here; the flag is not refreshed later, so a connection that
			// changes while this screen is open is not seen until it is recreated.
			if (MBTATransitFeedUtilities.isNetworkAvailable(this) == false)
			{
				data_connection_flag = false;
			}
			else
			{
				data_connection_flag = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Clear the Container Image Views
        allgetDirectionsImageViews.clear();

		//get the RouteQuery value
		RouteQuery = getIntent().getStringExtra("RouteName"); 
		
		// Capture the Route Search Text Instance
		searchedittext = (TextView)this.findViewById(R.id.searchrouteeditText);
		// The search box starts with the query this screen was launched with.
		searchedittext.setText(RouteQuery);

		searchimageview = (ImageView) this.findViewById(R.id.searchrouteimageView);
		
		// Capture the HeaderTextView Instance
		headertextview = (TextView)this.findViewById(R.id.realtimeroutestextView);
		headertextview.setText("Vehicle Tracking : Select Route");
		
		// capture the realtimeroutetablelayout
		realtimeroutetablelayout = (TableLayout)this.findViewById(R.id.realtimeroutedettablelayout);
		// handle the search action by querying the database
		int currentrow = 0;
		try
		{
			dbnew = new MBTATransitDbUtilities(this);
			dbnew.open();
			// A failure anywhere in this block is handled by the catch below, including the point
			// where the cursor runs out of rows.
			currouteloc = dbnew.getroutesData(maxpid,RouteQuery);
			currouteloc.moveToFirst();
			
	        // Reads up to five rows. When fewer remain, getString on the exhausted cursor throws,
	        // which ends the page early; rows already added stay in the table.
	        for (int k = 0;k<5;k++)
	        {
	        	currentrow=k;
		        String vroutetag = currouteloc.getString(1);
				String vroutename = currouteloc.getString(0);
				maxpid = currouteloc.getInt(2);
				tagguiindex = prevtagguiindex + k;
				makeAgencyListTagGUI(vroutetag,vroutename,maxpid,tagguiindex);
				currouteloc.moveToNext();
	        }
	        prevtagguiindex = tagguiindex + 1;
	        currouteloc.close();
			dbnew.close();
		}
		catch(Exception e1)
		{
			// currentrow holds the index of the row being read when the exception hit, so the toast shows
			// only if not even the first row of this page could be read.
			if(currentrow==0)
			{
				dbnew.close();
				Toast.makeText(getApplicationContext(), "No Routes to load", Toast.LENGTH_SHORT).show();
			}
		}

		// Capture the Load More Button Instance
		LoadMorebt = (Button) this.findViewById(R.id.loadmorerealtimeroutebutton);
		
		// handle the onclick event for the load more button
		LoadMorebt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// handle the search action by querying the database
				int currentrow = 0;
				try
				{
					dbnew = new MBTATransitDbUtilities(MBTATransitVehicleTrackActivity.this);
					dbnew.open();
					currouteloc = dbnew.getroutesData(maxpid,RouteQuery);
					currouteloc.moveToFirst();
			        // Same paging as onCreate, continuing from the maxpid and prevtagguiindex left
			        // by the previous load.
			        for (int k = 0;k<5;k++)
			        {
			        	currentrow=k;
				        String vroutetag = currouteloc.getString(1);
						String vroutename = currouteloc.getString(0);
						maxpid = currouteloc.getInt(2);
						tagguiindex = prevtagguiindex + k;
						makeAgencyListTagGUI(vroutetag,vroutename,maxpid,tagguiindex);
						currouteloc.moveToNext();
			        }
			        prevtagguiindex = tagguiindex + 1;
			        currouteloc.close();
					dbnew.close();
				}
				catch(Exception e1)
				{
					// As in onCreate, the toast shows only when the very first row of this page
					// could not be read.
					if(currentrow==0)
					{
						dbnew.close();
						Toast.makeText(getApplicationContext(), "No Routes to load", Toast.LENGTH_SHORT).show();
					}
				}

				
			}
		});
				
		// handle the on click for the searchimageview
		searchimageview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The query comes from whatever is typed in the box when the icon is tapped, not
				// from the launch extra.
				RouteQuery = searchedittext.getText().toString();
				
				if (data_connection_flag == true)
				{
					//create an intent to launch the activity
					Intent i = new Intent("com.solsavel.MBTATransitVehicleTrackActivity");
					i.putExtra("RouteName",RouteQuery);
					startActivity(i);
					finish();
				}
				else
				{
					// Build the connectivity alert
		        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitVehicleTrackActivity.this);

		        	alertDialog.setTitle("Connectivity");
		        	alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
		        	alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        	      public void onClick(DialogInterface dialog, int which) {
		        	            dialog.dismiss(); 
		        	      }
		        	});
		
		        	// Showing Alert Message
		        	alertDialog.create().show();
				}
				
			}
		});
	}

	/**
	 * Inflates one route row, inserts it into the table at index, and records the route in
	 * allstrings so its map icon can later resolve which route was tapped.
	 */
	private void makeAgencyListTagGUI(String sroutetag,String sroutename,int pkid,int index)
	{
		// get the layout inflater
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// pad the route name to 100 characters
		String paddedroutename;
		
		// Shorter names are padded with spaces to 100 characters; longer ones are used unchanged,
		// since padding never truncates.
		if(sroutename.length() < 100)
		{
			StringUtils obj = new StringUtils();
			paddedroutename = obj.padRight(sroutename,100);
		}
		else
			paddedroutename = sroutename;

		// inflate the views
		View newStopLoclistView = inflater.inflate(R.layout.realtimerouteselectrow_layout, null);					

	    // icon
		ImageView imageview = (ImageView) newStopLoclistView.findViewById(R.id.realtimerouterowimageView);
		imageview.setImageResource(R.drawable.routes);
		
		// route name
		TextView routenametv = (TextView)newStopLoclistView.findViewById(R.id.realtimeroutenametextView);
		routenametv.setText(paddedroutename);

		// routemap image
		ImageView routemapim = (ImageView)newStopLoclistView.findViewById(R.id.realtimeroutemaprowimageView);
		// This map icon is the only tappable part of the row; its click opens vehicle tracking for
		// the route.
		routemapim.setImageResource(R.drawable.drawvehiclelocation);
		
		// hide the route direction image
		ImageView routedirim = (ImageView)newStopLoclistView.findViewById(R.id.realtimeroutedirectionrowimageView);
		routedirim.setVisibility(View.INVISIBLE);
		
		// add the imageView to the list of all the ImageViews of this kind
		allgetDirectionsImageViews.add(routemapim);
		
		// add the items to the layouts
		realtimeroutetablelayout.addView(newStopLoclistView, index);
		
		// add the on click listener to the routemap 
		routemapim.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// populate the route name and the route tag of the selected route
				ImageView im = (ImageView)v.findViewById(R.id.realtimeroutemaprowimageView);
				// findViewById on a view whose own id matches returns the view itself, so im is
				// the tapped icon, and indexOf finds its row number, which then indexes
				// allstrings.
				int k = allgetDirectionsImageViews.indexOf(im);
				String [] stemp = allstrings.get(k);
				ExistingRouteTag = stemp[1];
				ExistingRouteName = stemp[0];
		
				// The route tag and name are passed to the task through the activity's fields
				// rather than as arguments.
				PrepareVehicleTrackData prdd = new PrepareVehicleTrackData(MBTATransitVehicleTrackActivity.this);
				prdd.execute();								

			}
		});
		
		String [] tmp = new String[]{sroutename,sroutetag,Integer.toString(pkid)};
		allstrings.add(tmp);
	}


	@Override
	public void onResume() {
	    super.onResume();
	    // The ad view is resumed and paused along with the activity's lifecycle.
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
	    finish();
	}	
	
	@Override
	public void onStop() {

		super.onStop(); // call the parent class onStop
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	// Levels above GINGERBREAD_MR1 (API 11 and up) get a single action-bar item that toggles
    	// the menu fragment; older levels inflate the XML menu whose items MenuChoice dispatches.
    	if((Build.VERSION.SDK_INT) > Build.VERSION_CODES.GINGERBREAD_MR1)
    	{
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
    	// Group 0, id 0, order 0; setShowAsAction below exists only on the newer levels, which is
    	// why this is reached only there.
    	MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
    	{
    		mnu_exit.setIcon(R.drawable.menuicon);
    		mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	}

	}	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return MenuChoice(item);
    }
    
	/**
	 * On newer levels any item toggles the sliding menu fragment; on older levels the item id
	 * picks a screen, but only while the connection flag is set.
	 */
	private boolean MenuChoice(MenuItem item)
	{
    	if((Build.VERSION.SDK_INT) > Build.VERSION_CODES.GINGERBREAD_MR1)
    	{
    		MBTATransitMenuFragmentActivity menufragment = (MBTATransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
    		try
    		{
        		// If the tag finds no fragment, menufragment is null and this call throws, sending
        		// control to the catch, which adds the fragment.
        		if(menufragment.isVisible())
        		{
    	    		
        			// remove the visible menu fragment
        			FragmentManager fragmentManager = getFragmentManager();
        			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        			fragmentTransaction.remove(menufragment);
        			fragmentTransaction.commit();
        		}
        		else
        		{
        			// show the menu fragment
        			FragmentManager fragmentManager = getFragmentManager();
        			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        			MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
        			fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
        			fragmentTransaction.commit();
        		}
    		}
    		// Does not exist, add it otherwise
    		catch(Exception e1)
    		{
    			FragmentManager fragmentManager = getFragmentManager();
    			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
    			MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
    			fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
    			fragmentTransaction.commit();
    		}

    	}    	
    	else
    	{
        	// Without a connection no item is dispatched; the alert is shown instead and the
        	// method still returns true.
        	if (data_connection_flag == true)
        	{
        		// decide what to do based on what selection made by the user
        		switch (item.getItemId())
        		{
        		
                case R.id.exit:

                	// go to the home screen and exit
                	Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                	homeIntent.addCategory(Intent.CATEGORY_HOME);
                	homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	startActivity(homeIntent);
                	finish();
                	// System.exit ends the process after the home screen is requested and this
                	// activity finished.
                	System.exit(0);

                	return true;
                	
                case R.id.managefavorites:
                	
                	Intent i = new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity");
                	startActivity(i);
                	finish();
                	return true;
                	
                case R.id.viewfavorites:
                	
                	Intent mapIntent = new Intent("com.solsavel.MBTATransitDisplayMapActivity");
                	startActivity(mapIntent);
                	return true;

                case R.id.setproximityalert:
                	
                	Intent alertIntent = new Intent("com.solsavel.MBTATransitSelectAlertLocationActivity");
                	startActivity(alertIntent);
                	finish();
                	return true;
                	
                case R.id.routeschedule:
                	
    				// The three schedule, tracking and arrival items differ only in the
    				// ActivityFlag set before PrepareRouteData runs; onPostExecute reads it to
    				// choose the next screen.
    				ActivityFlag = 0; 
    				PrepareRouteData prod = new PrepareRouteData(MBTATransitVehicleTrackActivity.this);
    				prod.execute();
                	return true;
                	
                case R.id.vehicletracking:
                	
    				ActivityFlag = 1; 
    				PrepareRouteData pd = new PrepareRouteData(MBTATransitVehicleTrackActivity.this);
    				pd.execute();
                	return true;

                case R.id.rtarrivals:
                	
    				ActivityFlag = 2; 
    				PrepareRouteData prdd = new PrepareRouteData(MBTATransitVehicleTrackActivity.this);
    				prdd.execute();	
                	return true;
                	
                case R.id.tripplanner:
                	
                	Intent tp = new Intent("com.solsavel.MBTATransitTripSourceActivity");
                	startActivity(tp);
                	finish();
                	return true;
                	
                case R.id.places:
                	
                	Intent pl = new Intent("com.solsavel.MBTATransitSurfPlacesActivity");
                	startActivity(pl);
                	finish();
                	return true;

        			default:
        				return false;
        		}
        	}
        	else
        	{
        		// Build the connectivity alert
	        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitVehicleTrackActivity.this);
	
	        	alertDialog.setTitle("Connectivity");
	        	alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
	        	alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        	      public void onClick(DialogInterface dialog, int which) {
	        	            dialog.dismiss(); 
	        	      }
	        	});
	
	        	// Showing Alert Message
	        	alertDialog.create().show();
        	}
    	}
    	// Reached on the newer-level path and on the no-connection path, so both report the item
    	// as handled.
    	return true;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here: it returns to the main screen when connected or
        // shows the alert otherwise. Every other key goes to the default handling.
        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	
        		if (data_connection_flag == true)
        		{
                	Intent i = new Intent(MBTATransitVehicleTrackActivity.this,MBTATransitMainActivity.class);
                	startActivity(i);
                	finish();
        		}
        		else
        		{
        			// Build the connectivity alert
        			AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitVehicleTrackActivity.this);

        			alertDialog.setTitle("Connectivity");
        			alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
        			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					dialog.dismiss(); 
        				}
        			});

        			// Showing Alert Message
        			alertDialog.create().show();
        		}
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
   }	  

	//AsyncTask that prepares the route data and opens the screen chosen by ActivityFlag
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {  
		/**
		 * Never changed, so doInBackground always returns this value and onPostExecute does not
		 * use it.
		 */
		private String task = "Success";
		private MBTATransitVehicleTrackActivity activityref;

		public PrepareRouteData(MBTATransitVehicleTrackActivity activityref) {
			this.activityref = activityref;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is stored in the activity's shared field; whichever task started last
			// owns it, and onPostExecute dismisses what is there.
			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Route List..Please Wait");
			activityref.dialog.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			// Any exception or error raised while building the utilities is swallowed, so
			// onPostExecute always runs its navigation logic.
			try
			{	
				try
				{
					dbnew = new MBTATransitDbUtilities(MBTATransitVehicleTrackActivity.this);
					new MBTATransitFeedUtilities(dbnew,gvref);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			catch(Throwable e)
			{
			}

			return task;
		}
		@Override
		protected void onProgressUpdate(Object... params) {
		}
		
		@Override
		protected void onPostExecute(String result) {
	
			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
			}
			// Example: ActivityFlag 1 relaunches this same tracking screen through its action
			// string, with no RouteName extra, and finishes this one.
			if(data_connection_flag == true)
			{
				if(ActivityFlag == 0)
				{
					Intent i = new Intent("com.solsavel.MBTATransitRouteSelectionActivity");
					startActivity(i);	
					finish();
				}
				else if(ActivityFlag == 1)
				{
					Intent i = new Intent("com.solsavel.MBTATransitVehicleTrackActivity");
					startActivity(i);	
					finish();
				}
				else if(ActivityFlag == 2)
				{
					Intent i = new Intent("com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");
					startActivity(i);	
					finish();
				}
			}
			else
			{		
				// Build the connectivity alert
	        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityref);
	
	        	alertDialog.setTitle("Connectivity");
	        	alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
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

	
	//AsyncTask for Vehicle Tracking Data for the Selected Route
	private class PrepareVehicleTrackData extends AsyncTask<Void, Object, String> {  
		private String task = "Success";
		private int rowcount = 0;
		private long difftime = 0;
		private MBTATransitVehicleTrackActivity activityref;

		public PrepareVehicleTrackData(MBTATransitVehicleTrackActivity activityref) {
			this.activityref = activityref;
		}

		@Override
		protected void onPreExecute() {
			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Vehicle GPS Data..Please Wait");
			activityref.dialog.show();

		}

		/**
		 * Decides whether stored vehicle data for ExistingRouteTag must be fetched again. Column 0
		 * of the aggregate row is a row count and column 1 a logged time, compared against the
		 * current time in milliseconds.
		 */
		@Override
		protected String doInBackground(Void... params) {
			try
			{	
				try
				{
					long loggedtime = 0;
					Calendar cal = Calendar.getInstance(TimeZone.getDefault());
					long currentdateinmillis = cal.getTimeInMillis();
					dbnew = new MBTATransitDbUtilities(MBTATransitVehicleTrackActivity.this);
					dbnew.open();
					try
					{
			            Cursor curaggvehicletrack = dbnew.getaggVehicleTrackingData(MBTATransitVehicleTrackActivity.this.ExistingRouteTag);
			            curaggvehicletrack.moveToFirst();
			            rowcount = curaggvehicletrack.getInt(0);
			            loggedtime = curaggvehicletrack.getLong(1);
			            curaggvehicletrack.close();
		            	//close the database connection
				    	dbnew.close();
					}
					catch(Exception e)
					{
						// A failed read counts as no stored data, so the fetch below runs and the
						// map screen opens.
						rowcount = 0;
		            	//close the database connection
				    	dbnew.close();
					}
					
                    if(rowcount == 0)
                    {
            			MBTATransitFeedUtilities pvehicletrackobj = new MBTATransitFeedUtilities(dbnew,gvref);
            			pvehicletrackobj.VehicleTrackingWrapper(MBTATransitVehicleTrackActivity.this.ExistingRouteTag);
                    }
                    else if(rowcount > 0)
                    {
                    	// Example: loggedtime 12000 ms before now gives difftime 12000, which is
                    	// over 10000, so data is fetched again. At 5000 ms nothing is fetched, and
                    	// onPostExecute shows the polling alert.
                    	difftime = currentdateinmillis - loggedtime;
                    	if(difftime > 10000)
                    	{
                			MBTATransitFeedUtilities pvehicletrackobj = new MBTATransitFeedUtilities(dbnew,gvref);
                			pvehicletrackobj.VehicleTrackingWrapper(MBTATransitVehicleTrackActivity.this.ExistingRouteTag);
                    	}
                    }
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			catch(Throwable e)
			{
			}

			return task;
		}
		@Override
		protected void onProgressUpdate(Object... params) {
		}
		
		@Override
		protected void onPostExecute(String result) {
	
			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
			}
			// The same rowcount and difftime from doInBackground choose the outcome. No stored
			// rows, or rows older than ten seconds, open the map. Newer rows show the alert. A
			// negative count matches no branch, so nothing happens.
			if(rowcount == 0)
			{
				Intent i = new Intent("com.solsavel.MBTATransitVehicleTrackMapActivity");
				i.putExtra("RouteTag", MBTATransitVehicleTrackActivity.this.ExistingRouteTag);
				i.putExtra("RouteName", MBTATransitVehicleTrackActivity.this.ExistingRouteName);
				startActivity(i);
			}
			else if((rowcount > 0) && ( difftime > 10000))
			{
				Intent i = new Intent("com.solsavel.MBTATransitVehicleTrackMapActivity");
				i.putExtra("RouteTag", MBTATransitVehicleTrackActivity.this.ExistingRouteTag);
				i.putExtra("RouteName", MBTATransitVehicleTrackActivity.this.ExistingRouteName);
				startActivity(i);
			}
			else if(rowcount > 0)
			{
				// Build the polling interval alert
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitVehicleTrackActivity.this);

				alertDialog.setTitle("Vehicle Polling");
				alertDialog.setMessage("Vehicle GPS Data can be polled no less than every 10 seconds.");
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

	private class StringUtils {
		public String padRight(String s, int n) {
			// The format string becomes e.g. "%1$-100s", which left-justifies s in a field of
			// width 100; "Red" becomes "Red" followed by 97 spaces.
			return String.format("%1$-" + n + "s", s);
		}
	}

}
