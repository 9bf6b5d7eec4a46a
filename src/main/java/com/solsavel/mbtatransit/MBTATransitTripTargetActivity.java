/*
 * Lets the user choose the destination of a trip and then moves on to the route type screen. The
 * chosen target is kept in the default SharedPreferences under the keys TARGETSTOPNAME, TARGETLAT,
 * TARGETLON, TARGETSTOPTAG and TARGETSTOPID; onCreate reads them back into the screen. The target
 * can be a typed latitude/longitude pair, cleared, or picked on a favorites or stop-browsing
 * screen. Before stop browsing, every stop is ranked by distance from the saved current location
 * on a worker thread. Most actions are gated by a connectivity flag taken in onCreate. The options
 * menu either toggles a menu fragment or, on old platforms, opens other screens, some after a
 * PrepareRouteData task.
 */
package com.solsavel.mbtatransit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MBTATransitTripTargetActivity extends Activity{

	/**
	 * Handed to the feed utilities constructor in onCreate and again in PrepareRouteData; each
	 * activity instance creates its own.
	 */
	private MBTATransitGlobalVariables gvref=new MBTATransitGlobalVariables();	
	private MBTATransitDbUtilities dbnew;
	/**
	 * Spinner created by PrepareRouteData.onPreExecute and dismissed in its onPostExecute; the
	 * local Dialog in the Lat/Lon handler shadows this name.
	 */
	private ProgressDialog dialog;
	/**
	 * Read by every button and menu handler; it is set in onCreate and again on Back, and stays
	 * false if setup throws before the network check.
	 */
	private boolean data_connection_flag;
	private String targetnamevalue;
	/**
	 * Chooses where PrepareRouteData.onPostExecute goes: 0 route selection, 1 vehicle tracking, 2
	 * real-time browsing. MenuChoice sets it just before starting the task.
	 */
	private int ActivityFlag=0;
	private Button Latlonbt,Clearbt,BrowseFavbt,BrowseStopbt,Nextbt;
	private TextView targetnameedittext,editlat,editlon;
	/**
	 * progressDialog exists only after showDialog(1) has run onCreateDialog case 1, so the stop
	 * sort must call showDialog before touching it.
	 */
	private ProgressDialog progressDialog,progressDialog2;
	/**
	 * Current coordinates are the origin for the stop distance sort, and custom coordinates hold
	 * the target; each is 0 when its key was never saved.
	 */
	private float currentlatitude,currentlongitude,customlatitude,customlongitude; 
	private String Sharedtargetstopname;
	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosetripsource_layout);
		// Look up the AdView as a resource and load a request.
	    mAdView = (AdView) this.findViewById(R.id.adViewAll);
	    mAdView.loadAd(new AdRequest.Builder().build());
		// Locks the screen to portrait and keeps the display on while it is in front.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		SharedPreferences sharedpreferences=PreferenceManager.getDefaultSharedPreferences(this);
    	// The empty-string default leaves the name field blank, and Next then refuses to continue.
    	Sharedtargetstopname=sharedpreferences.getString("TARGETSTOPNAME", "");
    	currentlatitude=sharedpreferences.getFloat("CURRENTLAT", 0);
    	currentlongitude=sharedpreferences.getFloat("CURRENTLON", 0);
    	customlatitude=sharedpreferences.getFloat("TARGETLAT", 0);
    	customlongitude=sharedpreferences.getFloat("TARGETLON", 0);
		TextView tvSouce=(TextView)findViewById(R.id.tripsourcetextView);
	    tvSouce.setText("Choose Trip Target Location :");
		// Defaults to offline, so if database or feed setup throws, every gated action shows the
		// connectivity alert.
		data_connection_flag=false;
		try
		{
			dbnew=new MBTATransitDbUtilities(this);
			// The new instance is not kept; the network check that follows is a static call.
			new MBTATransitFeedUtilities(dbnew,gvref);
			if(!MBTATransitFeedUtilities.isNetworkAvailable(MBTATransitTripTargetActivity.this))
			{
				data_connection_flag=false;
			}
			else
			{
				data_connection_flag=true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
		targetnameedittext=(TextView) findViewById(R.id.tripsourceeditText);
		targetnameedittext.setHint("Trip Target Name");
		targetnameedittext.setText(Sharedtargetstopname);
		Latlonbt=(Button)findViewById(R.id.latlonselectiontripbutton);
		Latlonbt.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				// A fresh dialog is built on every click, and this local shadows the dialog field.
				final Dialog dialog = new Dialog(MBTATransitTripTargetActivity.this);
			    dialog.setContentView(R.layout.latlondialog);
			    dialog.setTitle("Lat/Lon Pair");
			    // These fields are reassigned each time the dialog opens, so the OK handler reads
			    // the fields of the dialog currently shown.
			    editlat=(TextView) dialog.findViewById(R.id.tripsourcelateditText);
	    		editlon=(TextView) dialog.findViewById(R.id.tripsourceloneditText);
	    		Button buttoncancel = (Button) dialog.findViewById(R.id.cancellatlonbutton);
	    		buttoncancel.setOnClickListener(new OnClickListener() 
	            {
	            	@Override
	                public void onClick(View v) 
	                {
	                   dialog.dismiss();                   
	                }
	            });
	    		Button buttonok = (Button) dialog.findViewById(R.id.oklatlonbutton);
	    		buttonok.setOnClickListener(new OnClickListener() 
	            {
	            	@Override
	                public void onClick(View v) 
	                {
	            		String clat=editlat.getText().toString();
	            		String clon=editlon.getText().toString();
	            		// Both fields must have text that parses as a number, which a lone sign or
	            		// point does not.
	            		if(!clat.isEmpty() && !clon.isEmpty())
	            		{
	            			try
	            			{
	            				customlatitude=Float.parseFloat(clat);
	            				customlongitude=Float.parseFloat(clon);
	            			}
	            			catch(NumberFormatException e)
	            			{
	            				Toast.makeText(getApplicationContext(), "One or more values are not numbers", Toast.LENGTH_SHORT).show();
	            				return;
	            			}
	            			SharedPreferences sharedpreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		    				SharedPreferences.Editor editor=sharedpreferences.edit();			    				
				    		// The display name is built from the float values, so latitude 42.36
				    		// and longitude -71.06 give "Target Location(42.36,-71.06)".
				    		editor.putString("TARGETSTOPNAME", "Target Location("+customlatitude+","+customlongitude+")");
				    		editor.putFloat("TARGETLAT", customlatitude);
				    		editor.putFloat("TARGETLON", customlongitude);
				    		// Clears the stop tag and id so that an earlier stop choice is not
				    		// left paired with typed coordinates.
				    		editor.remove("TARGETSTOPTAG");
				    		editor.remove("TARGETSTOPID");
				    		// commit writes synchronously, so the relaunched screen below reads
				    		// the new values in its onCreate.
				    		editor.commit();
	            			// Starts this same screen again through its action string and finishes
	            			// the old one, so the form is rebuilt from preferences.
	            			Intent i=new Intent("com.solsavel.MBTATransitTripTargetActivity");
			            	startActivity(i);
			            	finish();
	            		}
		            	else
		            	{
		            		Toast.makeText(getApplicationContext(), "One or more values are empty", Toast.LENGTH_SHORT).show();
		            	}
	                }
	            });
			    dialog.show();				
			}
		});
		Clearbt=(Button)findViewById(R.id.clearselectiontripbutton);
		Clearbt.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				// The flag is sampled in onCreate and refreshed only by Back.
				if(data_connection_flag)
				{
					// Removes the saved target and then relaunches, so the new instance shows an
					// empty name and zero coordinates.
					ClearValue();
					Intent i=new Intent("com.solsavel.MBTATransitTripTargetActivity");
	            	startActivity(i);
	            	finish();
				}
				else
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitTripTargetActivity.this);
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss(); 
						}
					});
					AlertDialog alert=alertDialog.create();
					alert.show();// showing alert message
				}
			}
		});
		BrowseFavbt=(Button)findViewById(R.id.browsefavtripbutton);
		BrowseFavbt.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				if(data_connection_flag)
				{
					Intent i=new Intent("com.solsavel.MBTATransitTripBrowseFavActivity");
					// The browse screen receives 1 here, meaning its choice is for the trip
					// target.
					i.putExtra("SOURCETARGETFLAG", 1); //1 implies target / 0 implies source
					startActivity(i);
	            	finish();	
				}
				else
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitTripTargetActivity.this);
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss(); 
						}
					});
					AlertDialog alert=alertDialog.create();
					alert.show();// showing alert message
				}
			}
		});
		BrowseStopbt=(Button)findViewById(R.id.browsestoptripbutton);
		BrowseStopbt.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				if(data_connection_flag)
				{
					// showDialog creates progressDialog only the first time for id 1 and reuses it
					// later, so setProgress(0) resets a bar that may have reached 100 on an
					// earlier run.
					showDialog(1);
    	    		progressDialog.setProgress(0);
	    	    	new Thread(new Runnable()
	    	    	{
	    	      	 	public void run()
	    	      	 	{
	    	      	 		// A new database helper is built on the worker thread and replaces the
	    	      	 		// field.
	    	      	 		dbnew=new MBTATransitDbUtilities(MBTATransitTripTargetActivity.this);
	    	      	 		try
	    	      	 		{
	    	      	 			double vdistance;
	    	      	 			String vdistancetext,vbearing,vtitle,vtag,vstopid;
	    	      	 			float vlatitude,vlongitude;
	    	    				// The locator table is emptied first, so each run rebuilds the
	    	    				// distance ranking from scratch.
	    	    				dbnew.deleteStopsLocator();
	    	    				dbnew.open(); 
	    	    				// All inserts and rank updates run in one transaction, committed
	    	    				// only after both passes finish.
	    	    				dbnew.databaseOpenHelper.getWritableDatabase().beginTransaction();//starts the sqlite transaction
	    	    				Cursor curstoploc=dbnew.getAllStops();
	    	    				curstoploc.moveToFirst();
	    	    				for(int k=0;k<curstoploc.getCount();k++)
						  		{						  			
							  		// Cursor columns are 1 tag, 2 title, 3 latitude, 4 longitude
							  		// and 5 stop id.
							  		vtag=curstoploc.getString(1);
							  		vtitle=curstoploc.getString(2);
							  		vstopid=curstoploc.getString(5);
						  			vlatitude=curstoploc.getFloat(3);
						  			vlongitude=curstoploc.getFloat(4);	
						  		    // Three values from the current location to the stop are
						  		    // stored: a numeric distance, a formatted distance text and a
						  		    // bearing.
						  		    vdistance=MBTATransitFeedUtilities.haversine_dist_double(currentlatitude, currentlongitude, vlatitude, vlongitude);
						  		    vdistancetext=MBTATransitFeedUtilities.haversine_distance(currentlatitude, currentlongitude, vlatitude, vlongitude);
		    						vbearing=MBTATransitFeedUtilities.haversine_bearing(currentlatitude, currentlongitude, vlatitude, vlongitude);		    						
						  			dbnew.insertStopsLocator(vtag, vtitle, vlatitude, vlongitude, vstopid, vdistance, vdistancetext, vbearing);
						  			// The first pass fills 0 to 50 with integer division; with 200
						  			// stops, k=99 gives 100*50/200 = 25.
						  			int progress=(k+1)*50/curstoploc.getCount();
	        	    	    			progressDialog.setProgress(progress);
			    					curstoploc.moveToNext();
						  		}
	    	    				curstoploc.close();
	    	    				Cursor curstopupd=dbnew.getStopLocatorData();
	    	    				curstopupd.moveToFirst();
	    	    				// Each row's id from column 0 gets its 1-based position j in this
	    	    				// cursor as its rank, so the rank follows the order the cursor
	    	    				// returns.
	    	    				for(int j=1;j<=curstopupd.getCount();j++)
	    	    		  		{
	    	    		  			int did=curstopupd.getInt(0);
	    	    		  			dbnew.updateStopsLocator(did, j);
	    	    		  			// The second pass fills 50 to 100; with 200 rows, j=1 gives
	    	    		  			// 0+50 = 50 and j=200 gives 50+50 = 100.
	    	    		  			int progress=j*50/curstopupd.getCount()+50;
		    	    	    		progressDialog.setProgress(progress);
	    	    					curstopupd.moveToNext();
	    	    		  		}
	    	    				curstopupd.close();
	    		    			// Marks the work successful so that endTransaction commits it
	    		    			// instead of rolling it back.
	    		    			dbnew.databaseOpenHelper.getWritableDatabase().setTransactionSuccessful();//performs the db commit
	    		    			dbnew.databaseOpenHelper.getWritableDatabase().endTransaction();//performs the db end transaction
	    						dbnew.close();
	    						progressDialog.dismiss();		    						
		    					Intent i=new Intent("com.solsavel.MBTATransitTripBrowseStopActivity");
		    					// The stop browser receives 1, meaning the chosen stop becomes the
		    					// trip target.
		    					i.putExtra("SOURCETARGETFLAG", 1); //1 implies target / 0 implies source
				            	startActivity(i);
				            	finish();
	    	      	 		}
	    	      	 		catch(Exception e)
	    	      	 		{
	    	      	 			e.printStackTrace();
	    	      	 			// The transaction ends without being marked successful, so SQLite
	    	      	 			// rolls back the partial ranking and this screen stays open.
	    	      	 			dbnew.databaseOpenHelper.getWritableDatabase().endTransaction();//performs the db end transaction
	    						dbnew.close();
	    						progressDialog.dismiss();
	    	      	 		}
	    	      	 	}
	    	    	}).start();
				}
				else
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitTripTargetActivity.this);
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss(); 
						}
					});
					AlertDialog alert=alertDialog.create();
					alert.show();// showing alert message
				}	  
			}
		});
		Nextbt=(Button)findViewById(R.id.tripsourcenextbutton);
		Nextbt.setText("Next");
		Nextbt.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				if(data_connection_flag)
				{	
					// Only the name comes from the field; the coordinates are read back from
					// preferences, where the Lat/Lon dialog and the other pickers' results are
					// stored.
					targetnamevalue=targetnameedittext.getText().toString();
					SharedPreferences sharedpreferences=PreferenceManager.getDefaultSharedPreferences(MBTATransitTripTargetActivity.this);
			    	float targetlatitude=sharedpreferences.getFloat("TARGETLAT", 0);
			    	float targetlongitude=sharedpreferences.getFloat("TARGETLON", 0);
		    		float sourcelatitude=sharedpreferences.getFloat("SOURCELAT", 0);
			    	float sourcelongitude=sharedpreferences.getFloat("SOURCELON", 0);
					if(targetnamevalue.isEmpty())
		    	    {
			    	    Toast.makeText(getApplicationContext(), "Please select a target location", Toast.LENGTH_SHORT).show();
		    	    }
					else if(targetlatitude==sourcelatitude && targetlongitude==sourcelongitude)
					{
						Toast.makeText(getApplicationContext(), "Source and target locations cannot be same", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Intent i=new Intent("com.solsavel.MBTATransitChooseTripRouteTypeActivity");
						startActivity(i);
		            	finish();
					}
				}
				else
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitTripTargetActivity.this);
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss(); 
						}
					});
					AlertDialog alert=alertDialog.create();
					alert.show();// showing alert message
				}
			}
		});		
	}
	/*==============================================================Function to clear the shared preferences==========================================================*/
	public void ClearValue()
	{
		SharedPreferences sharedpreferences=PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor=sharedpreferences.edit();
		editor.remove("TARGETSTOPNAME");
		editor.remove("TARGETLAT");
		editor.remove("TARGETLON");
		editor.remove("TARGETSTOPTAG");
		editor.remove("TARGETSTOPID");
		editor.commit();
	}
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		switch(id)
		{
			case 0:
		        dialog=new AlertDialog.Builder(this).create();
		        break;
			case 1:
				progressDialog=new ProgressDialog(this);
				progressDialog.setIcon(R.drawable.ic_bus);
				progressDialog.setTitle("Sorting bus stops.Please Wait...");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog=progressDialog;
				break;
			case 2:
				progressDialog2=new ProgressDialog(this);
				progressDialog2.setIcon(R.drawable.trip_planner);
				progressDialog2.setTitle("Calculating trip plans.Please Wait...");
				progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog=progressDialog2;
				break;
			default:
		        dialog=null;
		        break;
		}
		return dialog;
	}
	@Override
	public void onResume() 
	{
	    super.onResume();
	    mAdView.resume();	    
	}
	@Override
	public void onPause() 
	{
	    mAdView.pause();
	    super.onPause();
	}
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
    	// Above API 10 the menu is one action-bar item that opens the menu fragment; on older
    	// platforms the full XML menu is inflated.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)	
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
    @SuppressLint("NewApi") 
	private void CreateMenu(Menu menu)
    {
        // Group 0, item id 0, order 0; this is the only item on newer platforms.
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
    private boolean MenuChoice(MenuItem item) 
	{
		// On newer platforms any item toggles MENU_FRAGMENT. If no fragment has that tag,
		// findFragmentByTag returns null, isVisible throws, and the catch adds the fragment
		// instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			MBTATransitMenuFragmentActivity menufragment = (MBTATransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
			try 
			{
				if (menufragment.isVisible()) 
				{
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();
				} 
				else 
				{
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
					MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
					fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
					fragmentTransaction.commit();
				}
			} 
			catch (Exception e1) 
			{
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
				MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
				fragmentTransaction.commit();
			}
		}
		else
		{
			// On older platforms each menu id opens its screen, but only when the connectivity
			// flag is set.
			if(data_connection_flag)
			{
				switch (item.getItemId()) 
				{
					case R.id.rtarrivals:
					   // ActivityFlag must be set before execute, because onPostExecute reads it
					   // to choose the next screen.
					   ActivityFlag=2;
					   PrepareRouteData prdd=new PrepareRouteData(this);
						prdd.execute();
					   return true;
					case R.id.managefavorites:
					   Intent i=new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity");
			           	startActivity(i);
			           	finish();
			           	return true;
					case R.id.viewfavorites:
						Intent mapIntent=new Intent("com.solsavel.MBTATransitDisplayMapActivity");
		            	startActivity(mapIntent);
		            	return true;
					case R.id.setproximityalert:
						Intent alertIntent=new Intent("com.solsavel.MBTATransitSelectAlertLocationActivity");
		            	startActivity(alertIntent);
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
						// Sends the user to the home screen, finishes this activity and ends the
						// process.
						Intent homeIntent = new Intent(Intent.ACTION_MAIN);
						homeIntent.addCategory( Intent.CATEGORY_HOME );
						homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(homeIntent); 
						finish();
						System.exit(0);
						return true;
					default:
					   return false;
				}			
			}
			else
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitTripTargetActivity.this);
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss(); 
					}
				});
				AlertDialog alert=alertDialog.create();
				alert.show();// showing alert message
			}
		}
		// Reached after the fragment toggle or the offline alert, so the click counts as handled
		// in both cases.
		return true;
	}
    /**
     * Back always returns true, so the system's default back handling never runs on this screen,
     * even when offline.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    if(keyCode == KeyEvent.KEYCODE_BACK) 
	    {		    	
	    	// Back leads to the trip source screen rather than the previous activity, and only
	    	// when connected now.
	    	data_connection_flag=MBTATransitFeedUtilities.isNetworkAvailable(this);
	    	if(data_connection_flag)
			{   
		    	Intent i=new Intent("com.solsavel.MBTATransitTripSourceActivity");
		    	startActivity(i);
		        finish();
			}
			else
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitTripTargetActivity.this);
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss(); 
					}
				});
				AlertDialog alert=alertDialog.create();
				alert.show();// showing alert message
			}
	        return true;
	    } 
	    else 
	    {
	        return super.onKeyDown(keyCode, event);
	    }
	}
    /**
     * Shows a spinner, rebuilds the database and feed utilities off the UI thread, then opens the
     * screen chosen by ActivityFlag. It keeps a reference to the activity so it can reach the
     * dialog field.
     */
    private class PrepareRouteData extends AsyncTask<Void, Object, String>
    {
    	private MBTATransitTripTargetActivity activityref;
    	@SuppressWarnings("unused")
		private String task="Success";
    	public PrepareRouteData(MBTATransitTripTargetActivity activityref)
	 	{
		 	this.activityref=activityref;
	 	}
	    protected void onPreExecute() 
	    {
	    	// The spinner is created on the UI thread before doInBackground starts and is stored
	    	// on the activity so onPostExecute can dismiss it.
	    	this.activityref.dialog=new ProgressDialog(this.activityref);
		    this.activityref.dialog.setMessage("Loading Route List..Please Wait");
		    this.activityref.dialog.show();		
	    }
        protected String doInBackground(Void... params)
        {
            // Every exception is printed or swallowed, so doInBackground always returns and
            // onPostExecute always runs.
            try 
            {
            	try
				{
					dbnew=new MBTATransitDbUtilities(MBTATransitTripTargetActivity.this);
					new MBTATransitFeedUtilities(dbnew,gvref);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
            } 
            catch (Throwable e) 
            {
            }
            // The same task string is always returned, and onPostExecute does not use it.
            return task;
        }
        
        protected void onProgressUpdate(Object... progress) 
        {
        	
        }
        protected void onPostExecute(String result) 
        {
        	// Dismisses the spinner only if it is still showing.
        	if(this.activityref.dialog.isShowing())
        	{ 
                this.activityref.dialog.dismiss(); 
            }
        	// Uses the flag as last set by onCreate or Back; it is not checked again here.
        	if(data_connection_flag)
			{
        		if(ActivityFlag==0)
				{
					Intent i=new Intent("com.solsavel.MBTATransitRouteSelectionActivity");
	             	startActivity(i);
	            	finish();
				}
				else if(ActivityFlag==1)
				{
					Intent i=new Intent("com.solsavel.MBTATransitVehicleTrackActivity");
	             	startActivity(i);
	            	finish();
				}
				else if(ActivityFlag==2)
				{
					Intent i=new Intent("com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");
	             	startActivity(i);
	            	finish();
				}
			}
			else
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitTripTargetActivity.this);
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss(); 
					}
				});
				AlertDialog alert=alertDialog.create();
				alert.show();// showing alert message
			}
        }
    }
}
