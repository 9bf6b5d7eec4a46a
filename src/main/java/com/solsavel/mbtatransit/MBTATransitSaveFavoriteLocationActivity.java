/*
 * Lets the user name and save a favorite location whose coordinates arrive as intent extras, and
 * hosts the app's navigation menu. The save button rejects an empty name or the (0,0) point,
 * counts existing favorites with that name, and inserts only when the count is zero. On platforms
 * above GINGERBREAD_MR1 the menu toggles a slide-in menu fragment; on older ones the inflated
 * items start other screens by action string, some only after PrepareRouteData finishes. Network
 * availability is sampled once in onCreate into data_connection_flag, which gates menu navigation,
 * the back key and the task's final launch. ActivityFlag is set before the task starts and read
 * when it ends to pick the destination.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MBTATransitSaveFavoriteLocationActivity extends Activity
{
	private Button Savebt;
	private MBTATransitDbUtilities dbnew;
	private TextView FavName;
	private String FavNameValue;
	/**
	 * Read from the intent extras with a default of 0, so missing extras give the (0,0) pair that
	 * the save handler refuses.
	 */
	private float latitude,longitude;
	private ProgressDialog dialog;
	/**
	 * Set only in onCreate and never refreshed, so a connection gained or lost later is not seen
	 * by the menu, back key or PrepareRouteData.
	 */
	private boolean data_connection_flag;
	/**
	 * Destination code read in onPostExecute: 0 route selection, 1 vehicle tracking, 2 real-time
	 * browse by route and stop; any other value launches nothing.
	 */
	private int ActivityFlag=0;
	private MBTATransitGlobalVariables gvref = new MBTATransitGlobalVariables();
	private AdView mAdView;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.savefavorite_location);
		mAdView = (AdView) findViewById(R.id.adViewAll);
		
		AdRequest request = new AdRequest.Builder().build();
		mAdView.loadAd(request);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Starts false so that an exception thrown before the availability check leaves the screen
		// treating the network as absent.
		data_connection_flag=false;
		try
		{
			dbnew = new MBTATransitDbUtilities(this);
			// The new instance is not kept; only the constructor call itself has any effect here.
			new MBTATransitFeedUtilities(dbnew,gvref);
			if(!MBTATransitFeedUtilities.isNetworkAvailable(MBTATransitSaveFavoriteLocationActivity.this))
			{
				data_connection_flag=false;
			}
			else
			{
				data_connection_flag=true;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		latitude = getIntent().getFloatExtra("FavoriteLatitude", 0);
		longitude = getIntent().getFloatExtra("FavoriteLongitude", 0);
		
		FavName = (TextView) findViewById(R.id.FavNameedittext);
		
		Savebt= (Button) findViewById(R.id.favsavebutton);
		Savebt.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Read at click time, so each press uses the text currently in the field.
				FavNameValue=FavName.getText().toString();

				int stopcount=0;
				// Only an empty string is refused; the text is not trimmed, so a name of two
				// spaces passes and is saved.
				if(FavNameValue!=null && !FavNameValue.equalsIgnoreCase(""))
				{
					// Only the exact pair is refused: latitude 0 with longitude -71.06 is still
					// saved.
					if(!(latitude==0 && longitude==0))
					{
						try
						{
							// This local dbnew shadows the activity field, so the insert below
							// uses the connection opened for this click.
							MBTATransitDbUtilities dbnew = new MBTATransitDbUtilities(MBTATransitSaveFavoriteLocationActivity.this);
							// If the count query throws, stopcount stays 0 and the insert goes
							// ahead as if the name were new.
							try
							{
								dbnew.open();
								// The count is read from the first column of the first row; any
								// value above zero blocks the save.
								Cursor curstopexistscount= dbnew.getCountFavoriteLocationByName(FavNameValue);
								curstopexistscount.moveToFirst();
								stopcount=curstopexistscount.getInt(0);
								curstopexistscount.close();
								dbnew.close();
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
							if(stopcount>0)
							{
								Toast.makeText(getApplicationContext(), "Stopname already exists.Please enter a new name", Toast.LENGTH_SHORT).show();
							}
							else
							{
								// Any exception from the insert or the dialog reaches the outer
								// catch and shows the "Failed to save" toast.
								dbnew.insertFavoriteLocation(FavNameValue,latitude, longitude, "", "");
								
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitSaveFavoriteLocationActivity.this);
				    			alertDialog.setTitle("Favorite Location");
				    			alertDialog.setMessage("Favorite Location saved successfully.");
				    			
				    			alertDialog.setPositiveButton("OK",
				    			new DialogInterface.OnClickListener() 
				    			{
				    				public void onClick(DialogInterface dialog, int which) 
				    				{
				    					dialog.cancel();
				    				}
				    			});
				    			
				    			// The built dialog is discarded; show() builds and displays its
				    			// own.
				    			alertDialog.create();
				    			alertDialog.show();
							}
							
						}

						catch(Exception e)
						{
							Toast.makeText(getApplicationContext(),"Failed to save", Toast.LENGTH_LONG).show();

							e.printStackTrace();

						}
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Not a valid location."
								+ "Cannot save with latitude: "+latitude+" and longitude: "+longitude, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Please enter a name for the favorite location", Toast.LENGTH_LONG).show();
				}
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
		
		// The ad view is paused before super.onPause, and in onDestroy it is destroyed before
		// super.onDestroy.
		mAdView.pause();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		
		mAdView.destroy();
		super.onDestroy();
		finish();
	}
	
	public void onStop()
	{
		super.onStop();
	}

	public void onConfigurationChanged(Configuration conf)
	{
		super.onConfigurationChanged(conf);
	}

	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		// API 11 and above gets a single action-bar item; older versions inflate the full menu
		// resource, whose item ids MenuChoice switches on.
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
	
	private void CreateMenu(Menu menu) 
	{
		// Group, id and order are all 0; the newer MenuChoice path ignores the id, so any selected
		// item toggles the menu fragment.
		MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
		{
			mnu_exit.setIcon(R.drawable.menuicon);
			mnu_exit.setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		return MenuChoice(item);
	}
	
	private boolean MenuChoice (MenuItem item) 
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) 
		{
			// findFragmentByTag returns null the first time, so isVisible throws a
			// NullPointerException and the catch block adds the fragment.
			MBTATransitMenuFragmentActivity menufragment = 
					(MBTATransitMenuFragmentActivity) this.getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
			try
			{
				// A visible fragment is removed; one that is present but hidden gets a second
				// instance added under the same tag.
				if(menufragment.isVisible())
				{
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					ft.remove(menufragment);
					ft.commit();
				}
				else
				{	
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					MBTATransitMenuFragmentActivity menufragmt= 
							new MBTATransitMenuFragmentActivity();
					// Added over android.R.id.content so the menu covers the whole content view.
					ft.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
					ft.commit();
				}
			}
			catch(Exception e)
			{
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				MBTATransitMenuFragmentActivity menufragmt= 
						new MBTATransitMenuFragmentActivity();
				ft.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
				ft.commit();
			}
			return true;
		}
		else
		{
			// On this path every item, exit included, needs the connection flag; without it only
			// the dialog appears and true is still returned.
			if(data_connection_flag)
			{
				switch (item.getItemId()) 
				{

				case R.id.rtarrivals:
					// Set before execute so onPostExecute, which runs later on the UI thread, sees
					// the chosen destination.
					ActivityFlag=2;

					PrepareRouteData prdd = new PrepareRouteData(
							MBTATransitSaveFavoriteLocationActivity.this);
					prdd.execute();


					return true;
				case R.id.managefavorites:
					// Screens are started by implicit action strings; this item, proximity alert,
					// trip planner and places finish this activity, while view favorites leaves it
					// on the back stack.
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
					ActivityFlag=0;

					PrepareRouteData prod = new PrepareRouteData(
							MBTATransitSaveFavoriteLocationActivity.this);
					prod.execute();


					return true;
				case R.id.vehicletracking:
					ActivityFlag=1;

					PrepareRouteData pd = new PrepareRouteData(
							MBTATransitSaveFavoriteLocationActivity.this);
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
				case R.id.exit:

					Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					homeIntent.addCategory( Intent.CATEGORY_HOME );
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(homeIntent);
					finish();
					// Ends the process after the home screen has been requested, so any code after
					// it does not run.
					System.exit(0);

					return true;
				default:
					// Returning false lets the framework handle ids not listed here.
					return false;

				}
			}
			else
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitSaveFavoriteLocationActivity.this);
				alertDialog.setTitle("Connectivity");
				
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");

				alertDialog.setPositiveButton("OK", 
						new DialogInterface.OnClickListener() 
				{  
					public void onClick(DialogInterface dialog, int which)
					{

						dialog.dismiss();
					}
				});

				alertDialog.create();
				alertDialog.show();

			}
		}
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is consumed in both branches: with a connection it opens MBTATransitMainActivity
		// and finishes, without one it only shows the dialog and the user stays here.
		if (keyCode == KeyEvent.KEYCODE_BACK){ 

			if(data_connection_flag)
			{
				Intent i = new Intent(this, MBTATransitMainActivity.class);
				startActivity(i);
				finish();
				
			}
			else
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitSaveFavoriteLocationActivity.this);
				alertDialog.setTitle("Connectivity");
				
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");

				alertDialog.setPositiveButton("OK", 
						new DialogInterface.OnClickListener() 
				{  
					public void onClick(DialogInterface dialog, int which)
					{

						dialog.dismiss();
					}
				});

				alertDialog.create();
				alertDialog.show();

			}

			return true; 
		}
		return super.onKeyDown(keyCode, event); 
	}

	/**
	 * onPreExecute shows a progress dialog on the UI thread, doInBackground builds the utilities
	 * off it, and onPostExecute dismisses the dialog and launches the screen chosen by
	 * ActivityFlag. The String result is always "Success" and is not read.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String> 
	{
		private String task = "Success";
		private MBTATransitSaveFavoriteLocationActivity activityref;

		public PrepareRouteData(MBTATransitSaveFavoriteLocationActivity activityref) 
		{
			this.activityref = activityref;
		}

		protected void onPreExecute()
		{
			
			// Stored on the activity so onPostExecute can reach and dismiss the same dialog.
			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage(
					"Loading Route List..Please Wait");
			activityref.dialog.show();

		}

		protected String doInBackground(Void... params)
		{
			try
			{
				// Replaces the activity's dbnew field from the worker thread; exceptions are only
				// printed, so onPostExecute still runs and still navigates.
				dbnew	=	new MBTATransitDbUtilities(MBTATransitSaveFavoriteLocationActivity.this);
				new MBTATransitFeedUtilities(dbnew,gvref);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}	
			return task;
		}

		protected void onProgressUpdate(Object... values) 
		{
		}

		protected void onPostExecute(String result) 
		{
			// Dismisses only when still showing.
			if(activityref.dialog.isShowing())
			activityref.dialog.dismiss();
			
			// Uses the flag sampled in onCreate, not a fresh check made after the background work.
			if(data_connection_flag)
			{
				if(ActivityFlag==0)
				{
					Intent i = new Intent("com.solsavel.MBTATransitRouteSelectionActivity");
					startActivity(i);
					finish();
				}

				else if(ActivityFlag==1)
				{

					Intent i = new Intent("com.solsavel.MBTATransitVehicleTrackActivity");
					startActivity(i);
					finish();

				}
				else if(ActivityFlag==2)
				{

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

				alertDialog.setPositiveButton("OK", 
						new DialogInterface.OnClickListener() 
				{  
					public void onClick(DialogInterface dialog, int which)
					{

						dialog.dismiss();
					}
				});

				alertDialog.create();
				alertDialog.show();
			}
		}
	}

}
