/*
 * Shows an HTML schedule, passed in by the launching intent, in a zoomable WebView. The screen is
 * held in landscape and kept on, and a banner ad follows the activity's resume, pause and destroy
 * calls. A network check in onCreate sets a flag that gates later navigation: without a
 * connection, the back key and the older-platform menu only show a connectivity alert. On newer
 * platforms the menu instead shows or removes a slide-in menu fragment. Three menu choices run a
 * background task that rebuilds the database and feed helpers, then opens the screen chosen by
 * ActivityFlag.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MBTATransitScheduleWebViewActivity extends Activity {

	/**
	 * Created and shown by PrepareRouteData.onPreExecute and dismissed in its onPostExecute, so it
	 * lives here to be shared across those callbacks.
	 */
	private ProgressDialog dialog;
	/**
	 * Built in onCreate and built again on the worker thread in PrepareRouteData.doInBackground,
	 * which overwrites this field.
	 */
	private MBTATransitDbUtilities dbnew;
	
	private AdView mAdView;
	final String MimeType="text/html";
	final String Encoding="UTF-8";
	private String RouteName;
	private String RouteTag;
	private String htmlcontent;
	/**
	 * Picks where PrepareRouteData goes when it finishes: 0 is route selection, 1 is vehicle
	 * tracking and 2 is real-time browse by route and stop; any other value opens nothing.
	 */
	private int ActivityFlag=0;
	/**
	 * Computed once in onCreate and never re-checked, so a connection that comes or goes later
	 * does not change navigation.
	 */
	private boolean data_connection_flag;
	private MBTATransitGlobalVariables gvref = new MBTATransitGlobalVariables();
	
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedulewebview_layout);	
		
		mAdView = (AdView) this.findViewById(R.id.adViewAll);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Stays false if either helper constructor throws before the check, so the activity then
		// behaves as if offline.
		data_connection_flag = false;
		try {
			dbnew = new MBTATransitDbUtilities(this);
			// The feed helper instance is not kept; only the class's static network check is used
			// below.
			new MBTATransitFeedUtilities(dbnew, gvref);
			if (!MBTATransitFeedUtilities.isNetworkAvailable(this)) {
				data_connection_flag = false;
			} else {
				data_connection_flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// These two extras are only forwarded again when the back key reopens route detail
		// selection.
		RouteName = getIntent().getStringExtra("RouteName");
		RouteTag = getIntent().getStringExtra("RouteTag");
		htmlcontent=getIntent().getStringExtra("HTMLCalendar");
		
		WebView wv=(WebView)findViewById(R.id.ScheduleWebView);
		WebSettings webSettings = wv.getSettings();
		webSettings.setBuiltInZoomControls(true);
		
		// Empty base and history URLs; the HTML string is rendered as text/html decoded as UTF-8.
		wv.loadDataWithBaseURL("", htmlcontent, MimeType, Encoding, "");
		
	}
	
	@Override
	public void onResume(){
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
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	 
	  super.onCreateOptionsMenu(menu);
	  
	  // Above API 10 a single code-built action item is used; older platforms inflate the XML menu
	  // whose ids MenuChoice's switch handles.
	  if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
		  CreateMenu(menu);
			  }
		  else
		  {
			  MenuInflater inflater = getMenuInflater();
		  inflater.inflate(R.menu.actransit_menu,menu);
		  }

	  return true;
	 }

	 private void CreateMenu(Menu menu) {
		
		// Group 0, id 0, order 0; the id is never matched, because on these platforms MenuChoice
		// ignores which item was chosen.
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
	 
	/**
	 * On newer platforms any item toggles the fragment tagged MENU_FRAGMENT: a visible one is
	 * removed with the slide animation, otherwise a new instance is added over the content view.
	 */
	private boolean MenuChoice(MenuItem item)
 	{
		if(Build.VERSION.SDK_INT  > Build.VERSION_CODES.GINGERBREAD_MR1) {
 			MBTATransitMenuFragmentActivity menufragment=(MBTATransitMenuFragmentActivity)getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
 			try {
 			 // a missing menu fragment ends up in the catch block, which adds it
 			 if(menufragment.isVisible())
 			 {
 			  FragmentManager fragmentManager = getFragmentManager();
 			  FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
 			  fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
 			  fragmentTransaction.remove(menufragment);
 			  fragmentTransaction.commit();
 			 }
 			 else
 			 {
 				FragmentManager fragmentManager = getFragmentManager();
 		 		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
 		 		fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right); 
 		 		MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
 		 		fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");
 			  	fragmentTransaction.commit();
 			  	
 			  }
 			}
 			catch(Exception e1) {
 				FragmentManager fragmentManager = getFragmentManager();
 		 		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
 		 		fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right); 
 		 		MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
 		 		fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");
 			  	fragmentTransaction.commit();
 			}
 		}
 		else
 		{
 	
 		// On older platforms with no connection, every item, exit included, only shows the alert.
 		if(data_connection_flag) {
 			
			switch (item.getItemId()) {

			case R.id.rtarrivals:
				// The flag must be set before execute, because onPostExecute reads it to choose
				// the next screen.
				ActivityFlag=2;
				PrepareRouteData prdd=new PrepareRouteData(this);
				prdd.execute();
				return true;
				
			case R.id.managefavorites:
				Intent i = new Intent(
						"com.solsavel.MBTATransitManageFavoriteLocationsActivity");
				startActivity(i);
				// Finishing here drops this screen from the back stack; viewfavorites does not
				// finish, so back returns to the schedule.
				this.finish();
				return true;
	
			case R.id.viewfavorites:
				Intent viewFavoritesIntent = new Intent(
						"com.solsavel.MBTATransitDisplayMapActivity");
				
				startActivity(viewFavoritesIntent);
				return true;
	
			case R.id.setproximityalert:
				Intent setAlertIntent = new Intent(
						"com.solsavel.MBTATransitSelectAlertLocationActivity");
				startActivity(setAlertIntent);
				this.finish();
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
				Intent tp = new Intent(
						"com.solsavel.MBTATransitTripSourceActivity");
				startActivity(tp);
				this.finish();
				return true;
	
			case R.id.places:
				Intent pl = new Intent(
						"com.solsavel.MBTATransitSurfPlacesActivity");
				startActivity(pl);
				this.finish();
				return true;
				
			case R.id.exit:
				// Sends the user to the home screen, finishes, then ends the process with
				// System.exit, so the return after it is never reached.
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				finish();
				System.exit(0);
				return true;
	
			default:
				// Only unmatched ids on older platforms report the item as unhandled.
				return false;
			}  
       }	 
  	else {			
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						this);

				alertDialog.setTitle("Connectivity");

				alertDialog
						.setMessage("Please enable data or WiFi connection for proper functionality of this app");

				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				alertDialog.create().show();
			}		  
 }
   // Fragment toggles and shown alerts all report the item as handled.
   return true; 
	}
	
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: with a connection it reopens route detail selection with the
		// same RouteName and RouteTag and finishes; without one it only shows the alert and stays.
		// Other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
				if(data_connection_flag)
				{
					Intent i = new Intent(
							"com.solsavel.MBTATransitRouteDetailSelectionActivity");
					i.putExtra("RouteName", RouteName);
					i.putExtra("RouteTag", RouteTag);
					startActivity(i);
					this.finish();
				}
				else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							this);

					alertDialog.setTitle("Connectivity");

					alertDialog
							.setMessage("Please enable data or WiFi connection for proper functionality of this app");

					alertDialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					alertDialog.create().show();
				}
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Void params, an unused Object progress type and a String result that is always "Success".
	 * activityref reaches the dialog, while dbnew, gvref, ActivityFlag and the flag are reached
	 * through the enclosing instance.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {

		private MBTATransitScheduleWebViewActivity activityref;
		private String task = "Success";

		public PrepareRouteData(MBTATransitScheduleWebViewActivity activityref) {
			this.activityref = activityref;
		}

		@Override
		protected void onPreExecute() {
			// Stored on the activity so onPostExecute can dismiss the same dialog.
			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Route List..Please Wait");
			activityref.dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Exceptions are printed and other throwables are swallowed, so the task always
				// returns "Success" and onPostExecute always runs.
				try {
					dbnew = new MBTATransitDbUtilities(
							MBTATransitScheduleWebViewActivity.this);
					new MBTATransitFeedUtilities(dbnew, gvref);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Throwable t) {
			}

			return task;
		}

		@Override
		protected void onProgressUpdate(Object... item) {
			
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Dismisses only if the dialog is still showing.
			if (activityref.dialog.isShowing())
				activityref.dialog.dismiss();
			// Uses the flag from onCreate, not a fresh check after the background work.
			if(data_connection_flag)
			{
				// For example, choosing routeschedule sets the flag to 0, so route selection opens
				// here; each branch finishes this activity after starting the next.
				if(ActivityFlag==0)
				{			
					Intent i = new Intent(
								"com.solsavel.MBTATransitRouteSelectionActivity");
						startActivity(i);
						finish();
				}
				else if(ActivityFlag==1)
				{			
					Intent i = new Intent(
								"com.solsavel.MBTATransitVehicleTrackActivity");
						startActivity(i);
						finish();
				}
				else if(ActivityFlag==2)
				{			
					Intent i = new Intent(
								"com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");
						startActivity(i);
						finish();
				}
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						activityref);

				alertDialog.setTitle("Connectivity");

				alertDialog
						.setMessage("Please enable data or WiFi connection for proper functionality of this app");

				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				alertDialog.create().show();
			}
		
		}

	}
	
}
