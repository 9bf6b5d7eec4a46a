/*
 * Shows a grid of seven place categories, each an image with a caption, above a banner ad, and
 * opens a places detail screen for the tapped category. onCreate checks network availability once
 * and stores the result in data_connection_flag. The grid click handler, the older-platform
 * options menu, the back key and the background task all read that flag to choose between
 * navigating and showing the same connectivity alert. On newer platform levels the options menu
 * only toggles a sliding menu fragment. On older ones each menu item starts another screen
 * directly, and three items run PrepareRouteData, whose completion picks the next screen from
 * ActivityFlag.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MBTATransitSurfPlacesActivity extends Activity{
	
	/**
	 * Passed with dbnew into MBTATransitFeedUtilities, both in onCreate and in the background
	 * task.
	 */
	private MBTATransitGlobalVariables gvref = new MBTATransitGlobalVariables();
	
	/**
	 * Created in onCreate and created again in PrepareRouteData.doInBackground, which replaces
	 * this reference.
	 */
	private MBTATransitDbUtilities dbnew;
	
	/**
	 * Chooses the screen onPostExecute opens: 0 is route selection, 1 is vehicle tracking and 2 is
	 * real-time browse by route stop. MenuChoice sets it just before starting the task, and it
	 * defaults to 0.
	 */
	private int ActivityFlag = 0;
	
	/**
	 * Written only in onCreate. Turning a connection on while this screen is open does not change
	 * its behaviour until the activity is created again.
	 */
	private boolean data_connection_flag;
	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute through the task's activity
	 * reference.
	 */
	private ProgressDialog dialog;
	
	// Put the IDs for all the images you want to show in an integer array
	Integer[] imageIDs = {
		  R.drawable.places_popular,
		  R.drawable.places_nature,
		  R.drawable.places_entertainment,
		  R.drawable.places_education,
		  R.drawable.places_worship,
		  R.drawable.places_dining,
		  R.drawable.places_bar
		    };
	
	/**
	 * The ad's lifecycle follows the activity: it is resumed in onResume, paused in onPause and
	 * destroyed in onDestroy.
	 */
	private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.surfplaces_layout);
		
		//Adds the ad part
		
		mAdView = (AdView) findViewById(R.id.adViewAll);
        // A default request with nothing added to the builder.
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest1); 
		
		// Locks this screen to portrait, so rotation does not reach onConfigurationChanged.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Keeps the display awake only while this window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Starts as false, so a failure anywhere in the try block leaves the screen treated as
		// offline.
		data_connection_flag = false;
		
		try
		{
			dbnew = new MBTATransitDbUtilities(MBTATransitSurfPlacesActivity.this);
			
			MBTATransitFeedUtilities feedutils = new MBTATransitFeedUtilities(dbnew,gvref);
			
			if(feedutils.isNetworkAvailable(MBTATransitSurfPlacesActivity.this) == false)
			{
				data_connection_flag = false;
			}
			else
			{
				data_connection_flag = true;
			}
		}catch(Exception e)
		{
			// The exception is only printed. The flag stays false, so every later navigation
			// attempt shows the connectivity alert instead.
			e.printStackTrace();
		}
		
		
		// Get the GridView layout
	    GridView gridview = (GridView) findViewById(R.id.PlacesgridView);
		// Set the Adapter to our custom adapter (below)
	    gridview.setAdapter(new ImageAdapter(this));
			  
	    // Set an OnItemClickListener to the GridView
	    gridview.setOnItemClickListener(new OnItemClickListener() 
		         {
	              public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		    	  {	
                      // The grid position is sent as IMAGEID. Positions 0 to 6 follow the order of
                      // imageIDs and the captions, so tapping Dining sends 5.
                      if (data_connection_flag == true)
                      {					  	  	  		  	
	                	// Implicit intent resolved by its action string, so the target activity
	                	// must declare this action to be found.
	                	Intent i = new Intent("com.solsavel.MBTATransitBrowsePlacesDetailActivity");
	    				i.putExtra("IMAGEID", position);
	    				startActivity(i);
	                	// Finishing removes this screen from the back stack, so Back on the detail
	                	// screen does not return here.
	                	finish();
	                }
                    else
                    {
                        // Shown instead of navigating when onCreate found no network. OK only
                        // closes the dialog.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitSurfPlacesActivity.this);
    	                // Setting Dialog Title
    	                alertDialog.setTitle("Connectivity");
    	                // Setting Dialog Message
    	                alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
    	                // Setting Positive "OK" Btn
    	                alertDialog.setPositiveButton("OK",
    	                        new DialogInterface.OnClickListener() 
    	                        {
    	                            public void onClick(DialogInterface dialog, int which) 
    	                            {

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
         * Serves one grid cell for each entry of imageIDs. Items and item IDs are both just the
         * position.
         */
        public class ImageAdapter extends BaseAdapter 
        {
        	private Context context;

        	public ImageAdapter(Context c) 
        	{
        		context = c;
        	}

        	public int getCount() 
        	{
        		// The count comes from imageIDs, so adding a drawable also needs a matching
        		// caption branch in getView.
        		return imageIDs.length;
        	}

        	public Object getItem(int position)
        	{
        		// Returns the boxed position, not the drawable ID.
        		return position;
        	}

        	public long getItemId(int position) 
        	{
        		return position;
        	}

        	public View getView(int position, View convertView, ViewGroup parent) 
        	{
        		View MyView = convertView;
        		// A view is inflated only when none is given to reuse. Text and image are bound for
        		// this position either way.
        		if (convertView == null) 
        		{
        			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        			MyView = inflater.inflate(R.layout.grid_item, null);
        		}
        			TextView tv = (TextView) MyView.findViewById(R.id.grid_item_text);
        			// Captions are fixed by position and must stay in the same order as imageIDs.
        			// For example, position 3 pairs "Education" with places_education.
        			if(position == 0)
            		{
            			tv.setText("Popular");
            		}else if(position == 1)
            		{
            			tv.setText("Nature");
            		}else if(position == 2)
            		{
            			tv.setText("Entertainment");
            		}else if(position == 3)
            		{
            			tv.setText("Education");
            		}else if(position == 4)
            		{
            			tv.setText("Worship");
            		}else if(position == 5)
            		{
            			tv.setText("Dining");
            		}else if(position == 6)
            		{
            			tv.setText("Bar");
            		} 	

        			ImageView iv = (ImageView) MyView.findViewById(R.id.grid_item_image);
        			// getCount keeps position inside imageIDs, so this index is always in range.
        			iv.setImageResource(imageIDs[position]);
        		return MyView;
        	}   
        } 	
		
		@Override
		public void onResume() 
		{
		    super.onResume();
		    // The ad resumes after the activity itself has resumed.
		    mAdView.resume();
		}

		@Override
		public void onPause() 
		{
		    // The ad pauses before the activity pauses, which is the reverse of onResume.
		    mAdView.pause();
		    super.onPause();
		}

		/** Called before the activity is destroyed. */
		@Override
		public void onDestroy() 
		{
		    mAdView.destroy();
		    super.onDestroy();
		    this.finish();
		}
		
		public void onStop()
		{
			super.onStop();
		}
		
		@Override
        public void onConfigurationChanged(Configuration newConfig) 
        {
            super.onConfigurationChanged(newConfig);
        }
		
		
		@Override
        public boolean onCreateOptionsMenu(Menu menu) 
        {
            super.onCreateOptionsMenu(menu);
            
            // Above GINGERBREAD_MR1 (API 10), the menu is a single action-bar icon built in code.
            // Older devices inflate the full XML menu instead.
            if((android.os.Build.VERSION.SDK_INT)>android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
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
    		// Group 0, ID 0, order 0. On newer levels MenuChoice never checks the item ID; any
    		// selection toggles the menu fragment.
    		MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
    		{
    			mnu_exit.setIcon(R.drawable.menuicon);
    			// Always shown on the action bar, never moved into the overflow.
    			mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    					
    		}
    	}
		
		@Override
        public boolean onOptionsItemSelected(MenuItem item) 
        {
			
			return MenuChoice(item);
			
        }
		
		private boolean MenuChoice(MenuItem item)
    	{
			if((android.os.Build.VERSION.SDK_INT)>android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
	        {
				// Looked up by the same "MENU_FRAGMENT" tag used when adding it, so the toggle
				// finds the instance it added earlier.
				MBTATransitMenuFragmentActivity menufragment = (MBTATransitMenuFragmentActivity)getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
				
				// When no fragment has been added yet, menufragment is null and isVisible throws.
				// The catch then adds a new fragment, so the first press opens the menu.
				try
				{
					if(menufragment.isVisible()) 
					{
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right); 
						// A second press while the menu is visible removes it with the same slide
						// animations.
						fragmentTransaction.remove(menufragment);
						fragmentTransaction.commit();
					}
					else
					{
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right); 
						MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
			            // Added over android.R.id.content, the activity's root content view, so it
			            // draws on top of the grid.
			            fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
			            fragmentTransaction.commit();

					}
				}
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
	        	// On older levels each item is handled by its XML ID, but only when onCreate found
	        	// a connection.
	        	if(data_connection_flag == true)
            	{
	        		switch (item.getItemId())
		        	{
			        	case R.id.rtarrivals:
			        	{
			        		// The flag must be set before execute, because onPostExecute reads it
			        		// later on the main thread to choose the screen.
			        		ActivityFlag = 2;
			        		PrepareRouteData prdd = new PrepareRouteData(this);
			        		prdd.execute();
			        		return true;
			        	}
			        	case R.id.managefavorites:
			        	{
			        		Intent i = new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity");
			        		startActivity(i);
			        		finish();
			        		return true;
			        	}
			        	case R.id.viewfavorites:
			        	{
			        		// Unlike the other items, this one does not finish the activity, so
			        		// Back from the map returns here.
			        		Intent mapIntent = new Intent("com.solsavel.MBTATransitDisplayMapActivity");
			        		startActivity(mapIntent);
			        		return true;
			        	}
			        	case R.id.setproximityalert:
			        	{
			        		Intent alertIntent = new Intent("com.solsavel.MBTATransitSelectAlertLocationActivity");
			        		startActivity(alertIntent);
			        		finish();
			        		return true;
			        	}
			        	case R.id.routeschedule:
			        	{
			        		ActivityFlag = 0;
			        		PrepareRouteData prod = new PrepareRouteData(this);
			        		prod.execute();
			        		return true;
			        	}
			        	case R.id.vehicletracking:
			        	{
			        		ActivityFlag = 1;
			        		PrepareRouteData pd = new PrepareRouteData(this);
			        		pd.execute();
			        		return true; 		
			        	}
			        	case R.id.tripplanner:
					    {
					    	Intent tp = new Intent("com.solsavel.MBTATransitTripSourceActivity");
					        startActivity(tp);
					        finish();
					        return true;
					    }
					    case R.id.places:
					    {
					    	// Starts a fresh instance of this same screen and finishes the current
					    	// one. The new onCreate checks connectivity again.
					    	Intent pl = new Intent("com.solsavel.MBTATransitSurfPlacesActivity");
					    	startActivity(pl);
					    	finish();   		
					    	return true;
					    }
			        	case R.id.exit:
			        	{
			        		// Goes to the home launcher, finishes, then ends the process with
			        		// System.exit(0). The return below is never reached.
			        		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			        		homeIntent.addCategory( Intent.CATEGORY_HOME );
			        		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        		startActivity(homeIntent);
			        		finish();
			        		System.exit(0);
			        		return true;
			        	}
			        	default:
			        		// Returns false for unknown IDs so the framework can handle the item
			        		// itself.
			        		return false;
		        	}
            	}
            	else
            	{
            		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitSurfPlacesActivity.this);
	                // Setting Dialog Title
	                alertDialog.setTitle("Connectivity");
	                // Setting Dialog Message
	                alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
	                // Setting Positive "OK" Btn
	                alertDialog.setPositiveButton("OK",
	                        new DialogInterface.OnClickListener() 
	                        {
	                            public void onClick(DialogInterface dialog, int which) 
	                            {

	                                dialog.dismiss();
	                            }
	                        });
	
	                // Showing Alert Message
	                alertDialog.create().show();
            	}
	        		
	        }
	        
			// Reached after the fragment toggle on newer levels and after the alert when offline,
			// so both report the event as handled.
			return true;
    	}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			boolean consumed = false;
			// Back is always consumed. When connected it opens the main screen; when offline it
			// shows the alert and stays here. Other keys go to the default handling.
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				if(data_connection_flag == true)
				{
					// An explicit class intent, unlike the action-string intents used elsewhere in
					// this activity.
					Intent i = new Intent(MBTATransitSurfPlacesActivity.this, MBTATransitMainActivity.class);
	        		startActivity(i);
	        		finish();	
				}
				else
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitSurfPlacesActivity.this);
	                // Setting Dialog Title
	                alertDialog.setTitle("Connectivity");
	                // Setting Dialog Message
	                alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
	                // Setting Positive "OK" Btn
	                alertDialog.setPositiveButton("OK",
	                        new DialogInterface.OnClickListener() 
	                        {
	                            public void onClick(DialogInterface dialog, int which) 
	                            {
	                                dialog.dismiss();
	                            }
	                        });
	
	                // Showing Alert Message
	                alertDialog.create().show();
				}				
				consumed = true;
			}
			else
			{
				consumed = super.onKeyDown(keyCode, event);
		    }
			return consumed;
		}
		
		/**
		 * Shows a progress dialog, recreates the database and feed helpers off the main thread,
		 * then on the main thread opens the screen selected by ActivityFlag.
		 */
		private class PrepareRouteData extends AsyncTask<Void, Object, String>
	    {
	    	private String task = "Success";
	    	
	    	/**
	    	 * Held so the task can create and dismiss the activity's progress dialog.
	    	 */
	    	private MBTATransitSurfPlacesActivity activityref;
			
			
			public PrepareRouteData(MBTATransitSurfPlacesActivity activityref) 
			{
				super();
				this.activityref = activityref;
			}
			@Override
			protected void onPreExecute()
			{
				// onPreExecute runs on the main thread, so the dialog is visible before
				// doInBackground starts.
				activityref.dialog = new ProgressDialog(activityref);
	        	activityref.dialog.setMessage("Loading Route List.."+"Please Wait");
	        	activityref.dialog.show();
			}
			
	     	@Override
	        protected String doInBackground(Void... params) 
	     	{
	     		try
	    		{
	    			try
	    			{
	    				// Assigns the activity's dbnew from the background thread. Exceptions are
	    				// printed here, and any other Throwable is dropped by the outer catch, so
	    				// the task still completes.
	    				dbnew = new MBTATransitDbUtilities(MBTATransitSurfPlacesActivity.this);
		    			
		    			MBTATransitFeedUtilities feedutils = new MBTATransitFeedUtilities(dbnew,gvref);
	    			}catch(Exception e)
	    			{
	    				e.printStackTrace();
	    			}
	    			
	    			
	    		}catch(Throwable e)
	    		{
	    		}
	         	// Always "Success", and onPostExecute does not read its result argument.
	         	return task;
	     	}
	     	
	     	@Override
			protected void onProgressUpdate(Object... progress) 
			{
			}
	     	
	     	@Override
		    protected void onPostExecute(String result)
	     	{
	     		// Dismissed only if it is still showing, so the task does not dismiss a dialog
	     		// that has already closed.
	     		if(activityref.dialog.isShowing())
	    		{
	    			activityref.dialog.dismiss();
	    		}
	     		
	     		if(data_connection_flag == true)
	     		{
	     			// A value other than 0, 1 or 2 opens nothing and leaves this screen in place
	     			// with the dialog dismissed.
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
	     			AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitSurfPlacesActivity.this);
	                // Setting Dialog Title
	                alertDialog.setTitle("Connectivity");
	                // Setting Dialog Message
	                alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
	                // Setting Positive "OK" Btn
	                alertDialog.setPositiveButton("OK",
	                        new DialogInterface.OnClickListener() 
	                        {
	                            public void onClick(DialogInterface dialog, int which) 
	                            {

	                                dialog.dismiss();
	                            }
	                        });
	
	                // Showing Alert Message
	                alertDialog.create().show();
	     		}    		
	     	}
	    }
    
}
