/*
 * Lets the user pick a routing mode (fastest, shortest, pedestrian, bicycle or multimodal) for a
 * trip whose source and target stop names and coordinates are read from the default shared
 * preferences. It then fetches directions in the background and opens the trip display screen. The
 * radio group keeps RbValue and RbDriveType in step. Next re-checks connectivity and runs
 * PrepareDirectionData, which sends modes 1 to 4 to the Mapquest wrapper and mode 5 to the Google
 * wrapper before forwarding the mode and a timestamp. On pre-Honeycomb devices the options menu
 * sets ActivityFlag and runs PrepareRouteData to pick the next screen; on newer ones it toggles a
 * slide-in menu fragment.
 */
package com.solsavel.mbtatransit;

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
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MBTATransitChooseTripRouteTypeActivity extends Activity {
	/**
	 * The five buttons map to mode codes 1 to 5 in the order listed, which is also the order the
	 * change listener tests them.
	 */
	private RadioButton rbfastest, rbshortest, rbpedestrian, rbbicycle,
			rbmultimodal;
	private RadioGroup radioGroup;
	/**
	 * Mode code from 1 to 5. It is 0 only until onCreate sets it to 1; Next treats any value
	 * outside 1 to 5 as "no mode chosen".
	 */
	private long RbValue = 0;
	/**
	 * Mode string that matches RbValue. It is passed to the Mapquest wrapper and sent to the trip
	 * display as the "RbDriveType" extra.
	 */
	private String RbDriveType = "";
	/**
	 * Read from preferences in onCreate; a missing key leaves an empty name.
	 */
	private String SourceName,TargetName;
	/**
	 * A missing preference key leaves the coordinate at 0.
	 */
	private float SourceLat,SourceLon;
	private float TargetLat,TargetLon;
	/**
	 * The same instance is handed to every MBTATransitFeedUtilities built here, so all of them
	 * share its state.
	 */
	private MBTATransitGlobalVariables gvref = new MBTATransitGlobalVariables();
	/**
	 * Progress dialog shared by both background tasks: each replaces it in onPreExecute and
	 * dismisses it in onPostExecute if it is still showing.
	 */
	private ProgressDialog dialog;
	/**
	 * Chooses the screen PrepareRouteData opens: 0 is route schedule, 1 is vehicle tracking, 2 is
	 * real-time arrivals. It must be set before the task runs.
	 */
	private int ActivityFlag = 0;
	/**
	 * Connectivity as of the last check. onCreate, Next and Back refresh it, but the older-device
	 * menu path reads whatever value the last check left.
	 */
	private boolean data_connection_flag;
	private AdView mAdView;
	private MBTATransitDbUtilities dbnew;
	/**
	 * Written in the background by PrepareDirectionData and read by its onPostExecute for the
	 * intent extra.
	 */
	private String CurrentDateTime = "";
	/**
	 * Set only when onCreateDialog builds dialog id 1.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosetriproutetype_layout);
		
		
		
		// Look up the AdView as a resource and load a request
		mAdView = (AdView) this.findViewById(R.id.adViewAll);
		// Ad loading is independent of the trip flow; the view is resumed in onResume and
		// destroyed in onDestroy.
		mAdView.loadAd(new AdRequest.Builder().build());
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Missing keys give an empty name and 0 coordinates, which are passed on to the direction
		// fetch unchanged.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SourceName = prefs.getString("SOURCESTOPNAME", "");
		SourceLat = prefs.getFloat("SOURCELAT", 0);
		SourceLon = prefs.getFloat("SOURCELON", 0);
		TargetName = prefs.getString("TARGETSTOPNAME", "");
		TargetLat = prefs.getFloat("TARGETLAT", 0);
		TargetLon = prefs.getFloat("TARGETLON", 0);
		data_connection_flag = false;
		
		// If building the helpers or checking the network throws, the exception is only logged and
		// data_connection_flag stays false.
		try {
			dbnew = new MBTATransitDbUtilities(this);
			// The instance is not kept; only its construction runs here.
			new MBTATransitFeedUtilities(dbnew, gvref);
			// Next and Back check connectivity again, so data enabled later is seen there.
			if (!MBTATransitFeedUtilities.isNetworkAvailable(this)) {
				data_connection_flag = false;
			} 
			else {
				data_connection_flag = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Keeps the display awake while this screen is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		radioGroup = (RadioGroup) findViewById(R.id.TriproutetyperdbGroup);
		rbfastest = (RadioButton) findViewById(R.id.trtradioButton1);
		rbshortest = (RadioButton) findViewById(R.id.trtradioButton2);
		rbpedestrian = (RadioButton) findViewById(R.id.trtradioButton3);
		rbbicycle = (RadioButton) findViewById(R.id.trtradioButton4);
		rbmultimodal = (RadioButton) findViewById(R.id.trtradioButton5);

		// The default selection is set before the listener is registered, so RbValue and
		// RbDriveType are initialised by hand here rather than through the callback.
		rbfastest.setChecked(true);
		RbValue = 1;
		RbDriveType = "fastest";
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is ignored. Each button is tested in turn and the first checked one
				// sets the code and string together; if none is checked, the previous values stay.
				if (rbfastest.isChecked()) {
					RbValue = 1;
					RbDriveType = "fastest";
				} else if (rbshortest.isChecked()) {
					RbValue = 2;
					RbDriveType = "shortest";
				} else if (rbpedestrian.isChecked()) {
					RbValue = 3;
					RbDriveType = "pedestrian";
				} else if (rbbicycle.isChecked()) {
					RbValue = 4;
					RbDriveType = "bicycle";
				} else if (rbmultimodal.isChecked()) {
					RbValue = 5;
					RbDriveType = "multimodal";
				}
			}
		});

		Button browsenext = (Button) findViewById(R.id.trtbrowsebynextbutton);
		browsenext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				try {
					// Connectivity is checked at the moment of the press, so data enabled after
					// the screen opened is seen here.
					data_connection_flag = MBTATransitFeedUtilities.isNetworkAvailable(MBTATransitChooseTripRouteTypeActivity.this);
					// All five branches behave the same: start PrepareDirectionData when online,
					// otherwise show the connectivity alert. The difference between modes is
					// applied inside the task through RbValue and RbDriveType.
					if (RbValue == 1) {

						if (data_connection_flag) {
							PrepareDirectionData pdd = new PrepareDirectionData(
									MBTATransitChooseTripRouteTypeActivity.this);
							pdd.execute();
						} 
						else {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									MBTATransitChooseTripRouteTypeActivity.this);
							alertDialog.setTitle("Connectivity");
							alertDialog
									.setMessage("Please enable data or WiFi connection for proper functionality of this app");
							alertDialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							alertDialog.create().show();
						}

					} else if (RbValue == 2) {

						if (data_connection_flag) {
							PrepareDirectionData pdd = new PrepareDirectionData(
									MBTATransitChooseTripRouteTypeActivity.this);
							pdd.execute();
						} 
						else {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									MBTATransitChooseTripRouteTypeActivity.this);
							alertDialog.setTitle("Connectivity");
							alertDialog
									.setMessage("Please enable data or WiFi connection for proper functionality of this app");
							alertDialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							alertDialog.create().show();
						}

					} else if (RbValue == 3) {

						if (data_connection_flag) {
							PrepareDirectionData pdd = new PrepareDirectionData(
									MBTATransitChooseTripRouteTypeActivity.this);
							pdd.execute();
						} else {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									MBTATransitChooseTripRouteTypeActivity.this);
							alertDialog.setTitle("Connectivity");
							alertDialog
									.setMessage("Please enable data or WiFi connection for proper functionality of this app");
							alertDialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							alertDialog.create().show();
						}

					} else if (RbValue == 4) {

						if (data_connection_flag) {
							PrepareDirectionData pdd = new PrepareDirectionData(
									MBTATransitChooseTripRouteTypeActivity.this);
							pdd.execute();
						} 
						else {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									MBTATransitChooseTripRouteTypeActivity.this);
							alertDialog.setTitle("Connectivity");
							alertDialog
									.setMessage("Please enable data or WiFi connection for proper functionality of this app");
							alertDialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							alertDialog.create().show();
						}

					} else if (RbValue == 5) {

						if (data_connection_flag) {
							PrepareDirectionData pdd = new PrepareDirectionData(
									MBTATransitChooseTripRouteTypeActivity.this);
							pdd.execute();
						} 
						else {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									MBTATransitChooseTripRouteTypeActivity.this);
							alertDialog.setTitle("Connectivity");
							alertDialog
									.setMessage("Please enable data or WiFi connection for proper functionality of this app");
							alertDialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							alertDialog.create().show();
						}

					}

					else {
						// Reached only when RbValue is outside 1 to 5.
						Toast.makeText(getApplicationContext(),
								"Please choose a transit mode", Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Builds the dialog for a managed dialog id: 0 gives an empty alert, 1 gives a horizontal
	 * progress dialog that is also stored in progressDialog, and any other id gives null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(this).create();
			break;
		case 1:
			progressDialog = new ProgressDialog(this);
			progressDialog.setIcon(R.drawable.ic_bus);
			progressDialog.setTitle("Sorting bus stops.Please Wait...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog = progressDialog;
			break;

		default:
			dialog = null;
		}
		return dialog;

	}

	// -------------------------------------------------------------//
	// functions to handle menu

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// SDK versions above GINGERBREAD_MR1 (API 11 and up) get a single action-bar item; older
		// devices inflate the XML menu whose item ids MenuChoice switches on.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) // HONEYCOMB=3.0. check api
													// level// then create
													// appropriate menu
		{
			CreateMenu(menu);
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.actransit_menu, menu);
		}
		return true;

	}

	private void CreateMenu(Menu menu) {
		// Item id 0 with the title "Item_Exit". On newer devices MenuChoice does not look at the
		// item id, so tapping this item only toggles the menu fragment.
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
	 * Returns true for the fragment toggle, for handled menu items and when the offline alert is
	 * shown; it returns false only for unknown item ids on older devices.
	 */
	private boolean MenuChoice(MenuItem item) {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) // HONEYCOMB=3.0. check api
													// level// then create
													// appropriate menu
		{
			// findFragmentByTag returns null when the menu fragment has never been added. The
			// isVisible call then throws, and the catch block below adds the fragment.
			MBTATransitMenuFragmentActivity menufragment = (MBTATransitMenuFragmentActivity) this
					.getFragmentManager().findFragmentByTag("MENU_FRAGMENT");

			try {
				
				// A visible fragment is removed and a hidden one is replaced by a new instance.
				// Both transactions use the same slide animations.
				if (menufragment.isVisible()) {
					FragmentManager fragmentManager = this.getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();
					
				} 
				else {
					FragmentManager fragmentManager = this.getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
		
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
					MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
					fragmentTransaction.add(
							android.R.id.content, menufragmt, "MENU_FRAGMENT");
					fragmentTransaction.commit();
					
				}

			} catch (Exception e1) {
				// This is the first-open path: no tagged fragment exists yet, so one is added
				// under "MENU_FRAGMENT" so the next tap can find it.
				FragmentManager fragmentManager = this.getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
				MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
				fragmentTransaction.add(
						android.R.id.content, menufragmt, "MENU_FRAGMENT");
				fragmentTransaction.commit();
				
			}

		} 

		else {
			
			// On older devices nothing is done unless the last connectivity check succeeded;
			// otherwise the alert is shown and true is still returned.
			if (data_connection_flag) {
				switch (item.getItemId()) {
				case R.id.rtarrivals:
					// ActivityFlag must be set before execute, because onPostExecute reads it to
					// choose the target screen.
					ActivityFlag = 2;
					PrepareRouteData prdd = new PrepareRouteData(
							MBTATransitChooseTripRouteTypeActivity.this);
					prdd.execute();
					return true;
				case R.id.managefavorites:
					// Screens are started by implicit action strings. Most menu choices also
					// finish this activity, but the view-favorites choice leaves it on the back
					// stack.
					Intent i = new Intent(
							"com.solsavel.MBTATransitManageFavoriteLocationsActivity");
					startActivity(i);
					finish();
					return true;
				case R.id.viewfavorites:
					Intent mapIntent = new Intent(
							"com.solsavel.MBTATransitDisplayMapActivity");
					startActivity(mapIntent);
					return true;
				case R.id.setproximityalert:
					Intent alertIntent = new Intent(
							"com.solsavel.MBTATransitSelectAlertLocationActivity");
					startActivity(alertIntent);
					finish();
					return true;
				case R.id.routeschedule:
					ActivityFlag = 0;
					PrepareRouteData prod = new PrepareRouteData(
							MBTATransitChooseTripRouteTypeActivity.this);
					prod.execute();
					return true;
				case R.id.vehicletracking:
					ActivityFlag = 1;
					PrepareRouteData pd = new PrepareRouteData(
							MBTATransitChooseTripRouteTypeActivity.this);
					pd.execute();
					return true;
				case R.id.tripplanner:
					Intent tp = new Intent(
							"com.solsavel.MBTATransitTripSourceActivity");
					startActivity(tp);
					finish();
					return true;
				case R.id.places:
					Intent pl = new Intent(
							"com.solsavel.MBTATransitSurfPlacesActivity");
					startActivity(pl);
					finish();
					return true;
				case R.id.exit:

					// Sends the user to the home screen and then ends the whole process with
					// System.exit(0), so the return below is never reached.
					Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					homeIntent.addCategory(Intent.CATEGORY_HOME);
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(homeIntent);
					finish();
					System.exit(0);
					return true;

				default:
					// Unrecognised ids return false so the framework can handle them.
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

		return true;
	}

	// function to populate menu code ends here
	// -------------------------------------------------------------//
	@Override
	public void onDestroy() {
		// The ad view is released before the activity is torn down.
		mAdView.destroy();
		super.onDestroy();
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume(){
		super.onResume();
		mAdView.resume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in both branches. When online it goes to the trip target screen and
		// closes this one; when offline it stays and shows the alert. Other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			data_connection_flag = MBTATransitFeedUtilities.isNetworkAvailable(this);
			if (data_connection_flag) {
				Intent i = new Intent(
						"com.solsavel.MBTATransitTripTargetActivity");
				startActivity(i);
				this.finish();
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("Connectivity");
				alertDialog
						.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialog.create().show();
			}

			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	// Function to handle change in device configuration like orientation

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}

	// ---------------------------------------------------------------------//
	// fetch direction data code starts here
	// ---------------------------------------------------------------------//

	private class PrepareDirectionData extends
			AsyncTask<Void, Object, String> {
		/**
		 * Stays "Success" unless an Exception is thrown while the directions are being prepared.
		 */
		private String task = "Success";
		/**
		 * Outer activity reference used for the shared progress dialog and as the alert's context.
		 */
		private MBTATransitChooseTripRouteTypeActivity activityref;

		public PrepareDirectionData(
				MBTATransitChooseTripRouteTypeActivity activityref) {
			this.activityref = activityref;
		}

		/**
		 * Runs on the UI thread before doInBackground, so the dialog is already showing while the
		 * fetch runs.
		 */
		protected void onPreExecute() {
			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Preparing Directions..Please Wait");
			activityref.dialog.show();
		}

		/**
		 * Returns "Success", or "Failure" when preparing the directions throws, so that
		 * onPostExecute shows the alert instead of the trip display.
		 */
		protected String doInBackground(Void... unused) {
			try {
				try {
					// A new database helper replaces the activity's dbnew field from the worker
					// thread. It is built fresh for each run, together with a feed utilities
					// object that shares gvref.
					dbnew = new MBTATransitDbUtilities(
							MBTATransitChooseTripRouteTypeActivity.this);
					MBTATransitFeedUtilities proutefeedobj = new MBTATransitFeedUtilities(dbnew, gvref);

					// call the methods that fetch data details in the
					// background
					if (RbValue < 5) {
						long currtime = System.currentTimeMillis();
						// The time is formatted in the device's default time zone. It is set in
						// both branches so onPostExecute can always send it, although only the
						// Mapquest call receives it.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Date resultdate = new Date(currtime);
						CurrentDateTime = sdf.format(resultdate);
					
						proutefeedobj.PrepareMapquestDirectionsWrapper(SourceLat,SourceLon, TargetLat,
										TargetLon, RbDriveType,SourceName,TargetName,CurrentDateTime);
					}
						
					else {
						long currtime = System.currentTimeMillis();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Date resultdate = new Date(currtime);
						CurrentDateTime = sdf.format(resultdate);

						proutefeedobj
								.PrepareGoogleDirectionsWrapper(SourceLat,
										SourceLon, TargetLat, TargetLon,
										(currtime / 1000), SourceName,
										TargetName);

					}

				
				} catch (Exception e) {
					e.printStackTrace();
					task = "Failure";
				}
			} 
			
			catch (Throwable t) {
			}
			return (task);
		}

		@Override
		protected void onProgressUpdate(Object... params) {
		
		}

		@Override
		protected void onPostExecute(String result) {

			// The isShowing check keeps a dialog that was already closed from being dismissed
			// twice.
			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
			}


			// data_connection_flag reflects connectivity when Next was pressed, not after the fetch.
			if(data_connection_flag && result.equals("Success")){
				
				Intent i = new Intent(
						"com.solsavel.MBTATransitDisplayTripActivity");
				// The trip display receives the mode string and the timestamp that was used for
				// the Mapquest request.
				i.putExtra("RbDriveType", RbDriveType);
				i.putExtra("CurrentDateTime",CurrentDateTime);
				startActivity(i);
				finish();
			}
			
			else {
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

	// ---------------------------------------------------------------------//
	// fetch data code starts here
	// ---------------------------------------------------------------------//

	private class PrepareRouteData extends AsyncTask<Void, Object, String> {
		/**
		 * Nothing in this task changes this value, so onPostExecute always receives "Success" and
		 * does not read it.
		 */
		private String task = "Success";
		private MBTATransitChooseTripRouteTypeActivity activityref;

		public PrepareRouteData(
				MBTATransitChooseTripRouteTypeActivity activityref) {
			this.activityref = activityref;
		}

		protected void onPreExecute() {
			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Route List..Please Wait");
			activityref.dialog.show();
		}

		/**
		 * Only rebuilds the database helper and feed utilities in the background. Exceptions are
		 * logged, and the result is "Success" either way.
		 */
		protected String doInBackground(Void... unused) {
			try {
				try {

					dbnew = new MBTATransitDbUtilities(
							MBTATransitChooseTripRouteTypeActivity.this);
					new MBTATransitFeedUtilities(dbnew, gvref);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
			
			catch (Throwable t) {
			}
			return (task);
		}

		@Override
		protected void onProgressUpdate(Object... params) {
		}

		

		@Override
		protected void onPostExecute(String result) {
			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
			}
			
			// Uses the flag from the last connectivity check, not a fresh one. An ActivityFlag
			// outside 0 to 2 dismisses the dialog and opens nothing.
			if (data_connection_flag) {

				// navigate to the appropriate view based on selection
				if (ActivityFlag == 0) {
					Intent i = new Intent(
							"com.solsavel.MBTATransitRouteSelectionActivity");

					startActivity(i);
					// Each target screen replaces this one, so Back from it does not return here.
					finish();
				}

				else if (ActivityFlag == 1) {
					Intent i = new Intent(
							"com.solsavel.MBTATransitVehicleTrackActivity");
					startActivity(i);
					finish();
				}

				else if (ActivityFlag == 2) {
					Intent i = new Intent(
							"com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");
					startActivity(i);
					finish();
				}
			} 
			else {
				// Shown when the last check found no connection; the user stays on this screen.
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

	// ---------------------------------------------------------------------//
	// fetch data code ends here
	// ---------------------------------------------------------------------//
}
