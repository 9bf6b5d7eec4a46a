/*
 * Shows a paged list of transit routes that match a search text and lets the user open a route's
 * real-time map or direction screen. onCreate reads the search text from the launching intent,
 * checks once whether a network is available, and appends the first page of up to five rows from
 * the route query. The Load More button appends further pages, continuing from the last row's id
 * column and the next free table position. Each row's map and direction icons find the row's name
 * and tag in parallel lists by position, store them in shared fields, and start a background task
 * whose completion opens the matching screen. The options menu either toggles a slide-in menu
 * fragment or, on older platforms, dispatches to other screens, but only when the connectivity
 * flag is set.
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
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MBTATransitRealTimeRouteSelectionActivity extends Activity{

      	/**
      	 * Loaded in onCreate, then paused, resumed and destroyed together with the activity's own
      	 * lifecycle callbacks.
      	 */
      	private AdView mAdView;							
		private MBTATransitDbUtilities dbnew;
	    /**
	     * Shared by all three background tasks: each onPreExecute puts a new progress dialog here,
	     * and each onPostExecute dismisses whatever this field holds when it runs.
	     */
	    private ProgressDialog dialog;
	    /**
	     * Passed into every feed utilities instance this activity creates.
	     */
	    private MBTATransitGlobalVariables gvref = new MBTATransitGlobalVariables();
		/**
		 * Set once in onCreate from the network check and never refreshed. A connection that
		 * appears later is only seen after the activity is created again, as happens when a search
		 * restarts it. Search, back, the older menu and every task completion check it before
		 * navigating.
		 */
		private boolean data_connection_flag;
	
		
		/**
		 * Chooses where PrepareRouteData goes when it finishes: 0 is route schedule, 1 is vehicle
		 * tracking, 2 is real-time browse. The older-platform menu sets it just before starting
		 * that task.
		 */
		private int ActivityFlag =0;
		
		/**
		 * Search text. It comes from the "RouteName" extra at start and from the search box on a
		 * search click, and it is passed to every page query.
		 */
		private String RouteQuery;
		/**
		 * Set by a row's map or direction icon click and read later in a task's onPostExecute to
		 * fill the next screen's extras.
		 */
		private String ExistingRouteTag;
		private String ExistingRouteName;
		
		/**
		 * Cursor for the page currently being loaded. Every page load closes it on both the normal
		 * path and the error path.
		 */
		private Cursor currouteloc;
		private Button LoadMorebt;
		private TextView searchedittext;
		private ImageView searchimageview;
		
		private TextView headertextview;
		
		/**
		 * Holds column 2 of the last row read. The next getroutesData call receives it, so each
		 * page query is told where the previous page stopped. It starts at 0 for the first page.
		 */
		private int maxpid;
		private TableLayout realtimeroutetablelayout;
		/**
		 * Table position of the row being added. prevtagguiindex is the first position for the
		 * next page: after a full first page, rows sit at 0 to 4, prevtagguiindex is 5, and the
		 * next page uses 5 to 9.
		 */
		private int tagguiindex;
		private int prevtagguiindex;
		
		/**
		 * These three lists run in parallel. makeAgencyListTagGUI appends to each of them once per
		 * row, so the nth map icon, the nth direction icon and the nth string array all belong to
		 * the nth row. The click handlers depend on this to turn a clicked view back into its row
		 * data.
		 */
		private final ArrayList<ImageView> allgetRouteMapImageViews = new ArrayList<ImageView>();
		private final ArrayList<ImageView> allgetDirectionsImageViews = new ArrayList<ImageView>();
		/**
		 * Each entry is {route name, route tag, id column as a decimal string}.
		 */
		private ArrayList<String[]> allstrings = new ArrayList<String[]>();
		
		
			
        /** Called when the activity is first created. */        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            
            super.onCreate(savedInstanceState);
            setContentView(R.layout.realtimerouteselect_layout);
            
            mAdView = (AdView) findViewById(R.id.adViewAll);
    		AdRequest adRequest = new AdRequest.Builder().build();        				
    		mAdView.loadAd(adRequest);
            
            
            // Keeps the row-data list aligned with the two view lists, which are also cleared
            // before any row is created.
            allstrings.clear();
            
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
            
            // Keeps the screen on while this window is visible.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            
            data_connection_flag = false;
            // If any exception is thrown here, the flag stays false, so a failed check behaves the
            // same as having no connection.
            try
            {
            	
	            dbnew = new MBTATransitDbUtilities(this);
	            
	            	MBTATransitFeedUtilities ftu = new MBTATransitFeedUtilities(dbnew,gvref); 
				    if(ftu.isNetworkAvailable(this)) 
				    {
				    	data_connection_flag = true;
				    } 
				    else 
				    {
				    	data_connection_flag = false;
				    	
				    }
				    
    			}
            catch (Exception E)
            {
            	E.printStackTrace();
            	
            }        
              
              allgetRouteMapImageViews.clear();
              allgetDirectionsImageViews.clear();
              
              Intent i = getIntent();
              // Null when the launching intent has no RouteName extra. The value goes as is to
              // both the search box and the route query.
              RouteQuery  = i.getStringExtra("RouteName");
              
              searchedittext = (TextView) findViewById(R.id.searchrouteeditText);
      		  searchedittext.setText(RouteQuery);
      		  searchimageview = (ImageView) findViewById(R.id.searchrouteimageView);      		 
      		  
      		  
      		  headertextview = (TextView) findViewById(R.id.realtimeroutestextView);
              headertextview.setText("Real Time Arrivals : Select Route");
              
      		  //setup the default view
              
      		 realtimeroutetablelayout = (TableLayout) findViewById(R.id.realtimeroutedettablelayout);
              // Resets the counters so that the first page starts at table position 0 and query
              // key 0.
              maxpid = 0;
              tagguiindex = 0;
              prevtagguiindex =0;
              // Declared outside the try block so that the catch block can see how far the row
              // loop got.
              int currentrow =0;
              
              // Load the first page of up to 5 routes; the cursor running out ends the page
              try
				{
					// A fresh database helper is opened for this page and closed on both exits
					// below.
					dbnew = new MBTATransitDbUtilities(this);
	            	dbnew.open();
	            	currouteloc = dbnew.getroutesData(maxpid,RouteQuery);
	            	// The return value is ignored. On an empty result the first getString throws,
	            	// and the catch block treats that as an empty page.
	            	currouteloc.moveToFirst();
            	
	            	// Five is the page size. A short page ends when reading past the last row
	            	// throws; the rows already added stay. For example, with 3 rows, k = 0 to 2
	            	// add rows, the read at k = 3 throws, currentrow is 3, and no toast is shown.
	            	for(int k =0;k<5;k++)
	            	{
	            		currentrow = k;
				        String vroutetag = currouteloc.getString(1);
				    	String vroutename = currouteloc.getString(0);
				    	// Updated on every row, so after the loop it holds the last row's value,
				    	// which is the key for the next page.
				    	maxpid = currouteloc.getInt(2);
				    	// Gives consecutive table positions across pages, for example 5 + 2 = 7
				    	// for the third row of the second page.
				    	tagguiindex = prevtagguiindex+k;
				    	
				    	makeAgencyListTagGUI(vroutetag,vroutename,maxpid,tagguiindex);
				    	currouteloc.moveToNext();
	            	}
	            	
	            	
	            	// Reached only after a full page of five rows. The next page then starts one
	            	// past the last position used.
	            	prevtagguiindex = tagguiindex+1;
	            	currouteloc.close();
	            	dbnew.close();
				}
				catch(Exception e)
				{
					if(currouteloc!=null)
					{
						currouteloc.close();
					}
					dbnew.close();
					// currentrow is the loop index reached when the exception hit. A value of 0 means not
					// even the first row could be read, so the page was empty and the user is told
					// there is nothing to load.
					if(currentrow==0)
					{
						Toast.makeText(getApplicationContext(), "No Routes to load", Toast.LENGTH_SHORT).show();
					}
				}
              
			  // Repeats the paging steps from onCreate using the shared maxpid, prevtagguiindex
			  // and RouteQuery fields, so each click continues where the last page stopped.
			  LoadMorebt = (Button) findViewById(R.id.loadmorerealtimeroutebutton);
			  LoadMorebt.setOnClickListener(new  View.OnClickListener()
			  {
				public void onClick(View v) 
				{
					// A new local counter for each click, so the "No Routes to load" check applies
					// to this page only.
					int currentrow = 0;
					try
					{
		            	dbnew = new MBTATransitDbUtilities(MBTATransitRealTimeRouteSelectionActivity.this);
		            	dbnew.open();
		            	currouteloc = dbnew.getroutesData(maxpid,RouteQuery);
		            	currouteloc.moveToFirst();
		            	
		            	for(int k =0;k<5;k++)
		            	{
		            		currentrow = k;
					        String vroutetag = currouteloc.getString(1);
					    	String vroutename = currouteloc.getString(0);
					    	maxpid = currouteloc.getInt(2);
					    	tagguiindex = prevtagguiindex+k;
					    	
					    	makeAgencyListTagGUI(vroutetag,vroutename,maxpid,tagguiindex);
					    	currouteloc.moveToNext();
		            	}
		            	prevtagguiindex = tagguiindex+1;
		            	currouteloc.close();
		            	dbnew.close();
					}
					catch(Exception e)
					{
						if(currouteloc!=null)
						{
							currouteloc.close();
						}
						dbnew.close();
						// currentrow == 0 means the query returned no further rows.
						if(currentrow==0)
						{
							Toast.makeText(getApplicationContext(), "No Routes to load", Toast.LENGTH_SHORT).show();
						}
					}
				 }
			  }
			);
			  
			  
			  
			  
			  searchimageview.setOnClickListener(new  View.OnClickListener()
			  {
				public void onClick(View v) 
				{
					 // The field is updated before the connectivity check, whichever branch runs
					 // next.
					 RouteQuery  = searchedittext.getText().toString();
					 if(data_connection_flag)
			    	  {
			    		  // Starts the activity registered for this action with the new text as
			    		  // RouteName, then finishes this instance so the old list does not stay
			    		  // behind.
			    		  Intent i = new Intent("com.solsavel.MBTATransitRealTimeRouteSelectionActivity");
			    		  i.putExtra("RouteName",RouteQuery);
		  			  	  startActivity(i);
		  			  	  finish();
		  			  			    		  
			    	  }
			    	  else
			    	  {
			    		      // With no connection, the search does not run and only this alert is
			    		      // shown.
			    		      AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitRealTimeRouteSelectionActivity.this); 
			    			 
			    		      alertDialog.setTitle("Connectivity"); 
					  
			    		      alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app"); 
					  
			    		      alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			    		      {
			    		            public void onClick(DialogInterface dialog, int which) 
			    		            { 	  
			    		    	  	  dialog.dismiss();									    	  	            
			    		      		}
			    		      });
			    		      alertDialog.create().show();
			    	  	}
			  	 }
			  }
			);
        
	   }
		
		/**
		 * Builds one row, inserts it into the table at the given position, records its icons and
		 * data in the parallel lists, and wires the icons to the map and direction tasks.
		 */
		private void makeAgencyListTagGUI(String sroutetag,String sroutename,int pkid,int index)
		  {
			  LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			  String paddedroutename;
			  
			  // Pads names shorter than 100 characters with trailing spaces up to 100 characters.
			  // For example, an 8-character name gets 92 spaces. Names of 100 characters or more
			  // are kept unchanged.
			  if(sroutename.length()<100)
		      {
				  paddedroutename = new StringUtils().padRight(sroutename, 100);
		      }
			  else
			  {
				  paddedroutename = sroutename;
			  }
			  
			  View newStopLoclistView = inflater.inflate(R.layout.realtimerouteselectrow_layout, null);
			  ((ImageView)newStopLoclistView.findViewById(R.id.realtimerouterowimageView)).setImageResource(R.drawable.routes);
			  
			  final TextView routenametv = (TextView) newStopLoclistView.findViewById(R.id.realtimeroutenametextView);
			  routenametv.setText(paddedroutename);
			  
			  final ImageView routemapim = (ImageView)newStopLoclistView.findViewById(R.id.realtimeroutemaprowimageView);
			  
			  // This icon's position in the list matches the position of the row's data in
			  // allstrings.
			  allgetRouteMapImageViews.add(routemapim);
			  
			  final ImageView getDirectionim = (ImageView)newStopLoclistView.findViewById(R.id.realtimeroutedirectionrowimageView);
			  
			  allgetDirectionsImageViews.add(getDirectionim);
			  
			  // index comes from tagguiindex, so rows are placed in the order the pages read them.
			  realtimeroutetablelayout.addView(newStopLoclistView,index);
				 
			  routemapim.setOnClickListener(new  View.OnClickListener()
			  {
				public void onClick(View v)
				{
					// findViewById on the clicked view returns the view itself, because its own id
					// matches. So im is the clicked icon, and indexOf gives that row's number.
					ImageView im = (ImageView) v.findViewById(R.id.realtimeroutemaprowimageView);
					int k = allgetRouteMapImageViews.indexOf(im);
									
					// k is a valid index into allstrings because both lists grow by one entry per
					// row.
					String [] stemp = allstrings.get(k);
					ExistingRouteTag = stemp[1];
					ExistingRouteName = stemp[0];
					Integer.parseInt(stemp[2]);	
					
					// The task reads ExistingRouteTag when it completes, so the fields must be set
					// first, as they are above.
					PrepareRouteMapData prmd = new PrepareRouteMapData(MBTATransitRealTimeRouteSelectionActivity.this);
				    prmd.execute();
				
				}
			  });
			  
			  getDirectionim.setOnClickListener(new  View.OnClickListener()
			  {
				 public void onClick(View v)
				 {					 
					 ImageView im = (ImageView) v.findViewById(R.id.realtimeroutedirectionrowimageView);
					 // This is the same lookup by position as for the map icon, but through the
					 // direction icon list.
					 int k = allgetDirectionsImageViews.indexOf(im);
									
					 String [] stemp = allstrings.get(k);
					 ExistingRouteTag = stemp[1];
					 ExistingRouteName = stemp[0];
					 
					 
					 // When it completes, the task passes both ExistingRouteTag and
					 // ExistingRouteName to the direction screen.
					 PrepareDirectionData prdd = new PrepareDirectionData(MBTATransitRealTimeRouteSelectionActivity.this);
					 prdd.execute();
				 	
				}
			  });
			  
			  // Appended after the listeners are set. Clicks arrive later on the UI thread, so the
			  // entry exists before any handler reads it.
			  String [] tmp = {sroutename,sroutetag,Integer.toString(pkid)};
			  allstrings.add(tmp);
			  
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
		
		/** Called before the activity is destroyed. */
		@Override
		public void onDestroy() {
			mAdView.destroy();
		    // Call the super method so that the Activity cleanup is done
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
		
	    @Override
		public boolean onCreateOptionsMenu(Menu menu) 
		{	super.onCreateOptionsMenu(menu);
	    	
			// Above API level 10, a single action bar item is added. Older platforms inflate the
			// full XML menu.
			if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
	    	{ 
	    		
	    		CreateMenu(menu);
	    	}  
	    	else
	    	{	
	    		MenuInflater inflater	= getMenuInflater();			// get layout
	    		inflater.inflate(R.menu.actransit_menu, menu);
	    	}
	    	
			return true;
		}
	    
		// Single action bar item that toggles the pull out menu
		private void CreateMenu(Menu menu)
		{
		   // The only item, with id 0. On newer platforms MenuChoice does not look at the item id,
		   // so selecting it always toggles the menu fragment.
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
	    
		//For Menu Options
	    private boolean MenuChoice(MenuItem item) 
	    {
			   
	    	// On newer platforms every selection toggles the slide-in menu, and it does so
	    	// regardless of connectivity.
	    	if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
	    	{ 
	    		//Pull out Menu
		    	MBTATransitMenuFragmentActivity menufragment = (MBTATransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
		    	
		    	try
		    	{
		    		// When no fragment has the tag, the lookup gives null and this call throws.
		    		// The catch block then adds the fragment, which is the path the first toggle
		    		// takes.
		    		if (menufragment.isVisible()) 
		    		{
		    		
		    			FragmentManager fragmentManager  = MBTATransitRealTimeRouteSelectionActivity.this.getFragmentManager(); 
		                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
		                // Removes the visible menu with the same slide animations used to add it.
		                fragmentTransaction.remove(menufragment);   
		                fragmentTransaction.commit();
		                		                
		    		}
		    		else
		    		{
		    			FragmentManager fragmentManager  = MBTATransitRealTimeRouteSelectionActivity.this.getFragmentManager(); 
		                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
		                
		                // When a tagged fragment exists but is not visible, a new fragment is
		                // added under the same tag.
		                MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
		                fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");   
		                fragmentTransaction.commit();
					}		
		    	}
		    	catch(Exception e)
		    	{
		    		FragmentManager fragmentManager  = MBTATransitRealTimeRouteSelectionActivity.this.getFragmentManager(); 
	                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
	                
	                MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
	                fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");   
	                fragmentTransaction.commit();
		    	}
	    		
			}
			              
			else
			{
		    	// On older platforms, every menu action needs the connectivity flag. Otherwise
		    	// only the alert below is shown.
		    	if(data_connection_flag)
		    	{
				    
		    		switch (item.getItemId()) 
				    {
					    case R.id.rtarrivals:   
					    	// Sets the flag before starting the task, because only the task's
					    	// onPostExecute reads it.
					    	ActivityFlag = 2;
					    	PrepareRouteData prdd = new PrepareRouteData(MBTATransitRealTimeRouteSelectionActivity.this);
					        prdd.execute();
					      return true;
					      
					    case R.id.managefavorites:   
					      Intent i = new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity");
						  startActivity(i);
						  finish();
						  return true;
						  
					    case R.id.viewfavorites:   
					      // Unlike most other cases, this does not finish the activity, so back
					      // returns to this list.
					      Intent mapIntent = new Intent("com.solsavel.MBTATransitDisplayMapActivity");
						  startActivity(mapIntent);
						  return true; 
						  
					    case R.id.setproximityalert:   
					      Intent alertIntent = new Intent("com.solsavel.MBTATransitSelectAlertLocationActivity");
						  startActivity(alertIntent);
						  finish();
						  return true;
						  
					    case R.id.routeschedule:   
							ActivityFlag = 0;
					    	PrepareRouteData prod = new PrepareRouteData(MBTATransitRealTimeRouteSelectionActivity.this);
					        prod.execute();
						  	return true; 
						  
					    case R.id.vehicletracking:   
					    	ActivityFlag = 1;
					    	PrepareRouteData pd = new PrepareRouteData(MBTATransitRealTimeRouteSelectionActivity.this);
					        pd.execute();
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
						  
					    // Sends the user to the home screen, finishes the activity, and ends the
					    // process with System.exit, so the return after it is not reached.
					    case R.id.exit:   
					    	//Quit Application
							  Intent homeIntent = new Intent(Intent.ACTION_MAIN);
							  homeIntent.addCategory( Intent.CATEGORY_HOME );
							  homeIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
							  startActivity(homeIntent);
							  finish();
							  System.exit(0);
							  return true;
						  
					    default:
							  // Unknown item ids are left to the framework.
							  return false;
				    }
			    }
		    	else
			    {
			    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitRealTimeRouteSelectionActivity.this); 
   			 
   		    	alertDialog.setTitle("Connectivity"); 
	  
   		    	alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app"); 
	  
   		    	alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
   		    	{
   		        	public void onClick(DialogInterface dialog, int which) 
   		        	{ 	  
   		        		dialog.dismiss();									    	  	  
   		        	}
   		    	});
   		    	alertDialog.create().show();
					  	
			    } 
			
			}
	    	// Every path that reaches here reports the selection as handled, including the
	    	// fragment toggle and the no-connection alert.
	    	return true;
	    }
	    
	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			// The back key is always consumed, whether it navigates or shows the alert. Only other
			// keys go to the default handling.
			boolean handled = true;
			if (keyCode == KeyEvent.KEYCODE_BACK) 
			{       
				//Go back to main screen	
				if(data_connection_flag)
				{		
					// Opens the main screen explicitly and finishes this one, so back never
					// returns to this list.
					Intent i = new Intent(this,MBTATransitMainActivity.class);
					startActivity(i);
					finish();
					
				}
				else
				{
			    	  	// With no connection, back only shows this alert, and the user stays on
			    	  	// this screen.
			    	  	AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitRealTimeRouteSelectionActivity.this); 
			    			 
			    	  	alertDialog.setTitle("Connectivity"); 
					  
			    	  	alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app"); 
					  
			    	  	alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			    	  	{
			    	            public void onClick(DialogInterface dialog, int which) 
			    	            { 	  
			    	    	  	  dialog.dismiss();									    	  	            
			    	      		}
			    	  	});
			    	  	alertDialog.create().show();						    	  	
							
				}																	
			
			}   
				
			else
			{
				handled = super.onKeyDown(keyCode, event);
			}
				  
			return handled;  
		  
		}
	    
	    
   
   
   
   /**
    * Shows a progress dialog, builds the utilities in the background, and then opens the direction
    * screen for the route last chosen by a direction icon.
    */
   private class PrepareDirectionData extends AsyncTask<Void, Object, String> 
   {

	    /**
	     * Never changed, so doInBackground always returns "Success" and onPostExecute does not use
	     * the result.
	     */
	    private String task = "Success";
	    private MBTATransitRealTimeRouteSelectionActivity activityref;
	    public PrepareDirectionData(MBTATransitRealTimeRouteSelectionActivity activityref) 
	    {
	        // The outer activity, whose shared dialog field this task replaces and dismisses.
	        this.activityref = activityref;
	    }
	    protected void onPreExecute() 
	    {
	        // Each task replaces the activity's shared dialog field, dismissing the one it held.
	        // onPostExecute dismisses whichever dialog the field holds at that time.
	        if (activityref.dialog != null)
	        {
	        	activityref.dialog.dismiss();
	        }
	        activityref.dialog = new ProgressDialog(activityref);
	        activityref.dialog.setMessage("Loading Route Details..Please Wait");
	        activityref.dialog.show();        
	    }
	    @Override
	    protected String doInBackground(Void... params)
	    {
	    	
	    	try
	    	{
				try 
				{
		 			// The objects are created and then discarded, and dbnew is replaced from the
		 			// worker thread. Exceptions are printed, and the outer catch absorbs any
		 			// Throwable, so onPostExecute always runs.
		 			dbnew = new MBTATransitDbUtilities(MBTATransitRealTimeRouteSelectionActivity.this); 
		 			new MBTATransitFeedUtilities(dbnew, gvref); 
				} 
			
				catch (Exception e) 
				{				
					e.printStackTrace();			
					
				}
	    	
	    	
	    	 } catch (Throwable e) {
	         }
	        
	         return task;
	     }
	     @Override
	     protected void onProgressUpdate(Object... values) {
	  
	     }

	     @Override
	     protected void onPostExecute(String result) {
	  
	             // The field is non-null here because onPreExecute set it.
	             if (activityref.dialog.isShowing()) 
	             {
	            	 activityref.dialog.dismiss();
	             }
	           
	             
	             if(data_connection_flag)
			     {
	            	 // Passes the tag and name stored by the last direction icon click, then
	            	 // finishes this screen.
	            	 Intent i = new Intent("com.solsavel.MBTATransitRealTimeDirectionActivity");
	            	 i.putExtra("RouteTag",ExistingRouteTag);
	            	 i.putExtra("RouteName", ExistingRouteName);
	            	 startActivity(i);
	            	 finish();
			     }
		    	 else
		    	 {
		    		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityref); 
		    		 alertDialog.setTitle("Connectivity"); 
		    		 alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app"); 
		    		 alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		    		 {
		  	            public void onClick(DialogInterface dialog, int which) 
		  	            { 	  
		  	    	  	  dialog.dismiss();									    	  	            
		      		}
		    		 });
		    		 alertDialog.create().show();
		    	 }
	             
	     }
   }
   
   /**
    * Started from the older-platform menu. The destination is chosen by ActivityFlag once the
    * background step ends.
    */
   private class PrepareRouteData extends AsyncTask<Void, Object, String> 
   {

	    private String task = "Success";
	    private MBTATransitRealTimeRouteSelectionActivity activityref;
	    public PrepareRouteData(MBTATransitRealTimeRouteSelectionActivity activityref) 
	    {
	        this.activityref = activityref;
	    }
	    protected void onPreExecute() 
	    {
	        // Unlike the other two tasks, this one does not dismiss an earlier dialog before
	        // replacing the field.
	        activityref.dialog = new ProgressDialog(activityref);
	        activityref.dialog.setMessage("Loading Route List..Please Wait");
	        activityref.dialog.show();        
	    }
	    @Override
	    protected String doInBackground(Void... params)
	    {
	    	
	    	try
	    	{
				try 
				{
		 			// As in the other tasks, this reassigns dbnew off the UI thread, and any
		 			// exception is printed and swallowed.
		 			dbnew = new MBTATransitDbUtilities(MBTATransitRealTimeRouteSelectionActivity.this); 
		 			new MBTATransitFeedUtilities(dbnew, gvref); 
				} 
			
				catch (Exception e) 
				{				
					e.printStackTrace();			
					
				}
	    	
	    	
	    	 } catch (Throwable e) {
	         }
	        
	         return task;
	     }
	     @Override
	     protected void onProgressUpdate(Object... values) {
	  
	     }

	     @Override
	     protected void onPostExecute(String result) {
	  
	             if (activityref.dialog.isShowing()) 
	             {
	            	 activityref.dialog.dismiss();
	             }
	           
	             
	             if(data_connection_flag)
			     {
	            	 
	            	 // A flag value other than 0, 1 or 2 starts no screen, but the dialog has
	            	 // already been dismissed.
	            	 if(ActivityFlag==0)
	    	    	 {
	            		 //Route Schedule
	    	    		 Intent i = new Intent("com.solsavel.MBTATransitRouteSelectionActivity");
	    			     startActivity(i);
	    			     finish();
			    	 }
	    	    	 else if(ActivityFlag==1)
	    	    	 {
	    	    		 //Vehicle Track
	    	    		 Intent i = new Intent("com.solsavel.MBTATransitVehicleTrackActivity");
	    			     startActivity(i);
	    			     finish();
			    	 }
	    	    	 else if(ActivityFlag==2)
	    	    	 {
	    	    		 //Real Time Data
	    	    		 Intent i = new Intent("com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");
	    			     startActivity(i);
	    			     finish();
			    	 }
	    	    	 
			     }
		    	 else
		    	 {
		    		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityref); 
		    		 alertDialog.setTitle("Connectivity"); 
		    		 alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app"); 
		    		 alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		    		 {
		  	            public void onClick(DialogInterface dialog, int which) 
		  	            { 	  
		  	    	  	  dialog.dismiss();									    	  	            
		      		}
		    		 });
		    		 alertDialog.create().show();
		    	 }
	             
	     }
   }
   private class StringUtils
   {
	   public String padRight(String s, int n) {
		   // Builds the pattern by concatenation. For n = 100 it becomes "%1$-100s", which
		   // left-justifies s in a field of 100 spaces. Strings already at least n characters long
		   // come back unchanged.
		   return String.format("%1$-" + n + "s", s);
	   } 
   }
   
   
   /**
    * Shows a progress dialog and then opens the route map for the route last chosen by a map icon.
    */
   private class PrepareRouteMapData extends AsyncTask<Void, Object, String> 
   {

	    private String task = "Success";
	    private MBTATransitRealTimeRouteSelectionActivity activityref;
	    public PrepareRouteMapData(MBTATransitRealTimeRouteSelectionActivity activityref) 
	    {
	        this.activityref = activityref;
	    }
	    protected void onPreExecute() 
	    {
	        if (activityref.dialog != null)
	        {
	        	activityref.dialog.dismiss();
	        }
	        activityref.dialog = new ProgressDialog(activityref);
	        activityref.dialog.setMessage("Drawing Route Map..Please Wait");
	        activityref.dialog.show();        
	    }
	    @Override
	    protected String doInBackground(Void... params)
	    {
	    	
	    	try
	    	{
				try 
				{
		 			dbnew = new MBTATransitDbUtilities(MBTATransitRealTimeRouteSelectionActivity.this); 
		 			new MBTATransitFeedUtilities(dbnew, gvref); 
				} 
			
				catch (Exception e) 
				{				
					e.printStackTrace();			
					
				}
	    	
	    	
	    	 } catch (Throwable e) {
	         }
	        
	         return task;
	     }
	     @Override
	     protected void onProgressUpdate(Object... values) {
	  
	     }

	     @Override
	     protected void onPostExecute(String result) {
	  
	             if (activityref.dialog.isShowing()) 
	             {
	            	 activityref.dialog.dismiss();
	             }
	           
	             
	             if(data_connection_flag)
			     {
	            	 
	            	 // This screen is not finished here, so back from the map returns to this list
	            	 // with its loaded pages.
	            	 Intent i = new Intent("com.solsavel.MBTATransitRealTimeRouteMapActivity");
	            	 // Only the tag is passed. ExistingRouteName is not used on this path.
	            	 i.putExtra("RouteTag", ExistingRouteTag);
	            	 startActivity(i);
	    	    		 
			     }
		    	 else
		    	 {
		    		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityref); 
		    		 alertDialog.setTitle("Connectivity"); 
		    		 alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app"); 
		    		 alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		    		 {
		  	            public void onClick(DialogInterface dialog, int which) 
		  	            { 	  
		  	    	  	  dialog.dismiss();									    	  	            
		      		}
		    		 });
		    		 alertDialog.create().show();
		    	 }
	             
	     }
   }
   
       
		
}
