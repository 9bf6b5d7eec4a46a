/*
 * Screen where the user picks whether to browse real-time transit data by route or by stop; the
 * choice is kept in RbValue by the radio-group listener and acted on by the Next button.
 * Connectivity is checked once in onCreate, and the resulting data_connection_flag gates every
 * navigation path, including the menu and the back key; without it a connectivity alert is shown
 * and the user stays here. The stop path rebuilds the stops-locator table on a worker thread,
 * adding distance and bearing from the location saved in preferences, before opening the stops
 * screen. On older APIs, three menu items run PrepareRouteData, which uses ActivityFlag to choose
 * the next screen.
 */
package com.solsavel.mbtatransit;

import android.annotation.TargetApi;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MBTATransitRealTimeBrowseByRouteStopActivity extends Activity {

	private RadioGroup radioGroup;
	private RadioButton rbroutes, rbstops;
	/**
	 * 0 until onCreate sets it; 1 means browse by route, 2 means browse by stop.
	 */
	private long RbValue = 0;
	private MBTATransitGlobalVariables gvref = new MBTATransitGlobalVariables();
	private MBTATransitDbUtilities dbnew;
	private boolean data_connection_flag;
	/**
	 * Set by the menu handler before PrepareRouteData runs and read in its onPostExecute: 0 opens
	 * route schedule, 1 vehicle tracking, 2 this screen again.
	 */
	private int ActivityFlag = 0;
	/**
	 * Owned by PrepareRouteData: created and shown in onPreExecute, dismissed in onPostExecute.
	 */
	private ProgressDialog dialog;
	private float currentlatitude, currentlongitude;
	/**
	 * Assigned only by onCreateDialog(1), so it stays null until showDialog(1) has run once.
	 */
	private ProgressDialog progressDialog;
	private AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.realtimebrowseby_route_stop_layout);
		// Look up the AdView as a resource and load a request.
		mAdView = (AdView) this.findViewById(R.id.adViewAll);
		mAdView.loadAd(new AdRequest.Builder().build());
		// Portrait is locked here, so the layout has only one orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Get current GPS location from shared preferences

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A missing preference reads as 0, so distances would then be measured from latitude 0,
		// longitude 0.
		currentlatitude = preferences.getFloat("CURRENTLAT", 0);
		currentlongitude = preferences.getFloat("CURRENTLON", 0);

		// For network connectivity
		data_connection_flag = false;
		// If building the DB helper or the network check throws, the flag stays false and every
		// navigation path shows the connectivity alert instead.
		try {
			this.dbnew = new MBTATransitDbUtilities(this);
			// Built with the shared DB helper and gvref; the instance itself is not kept.
			new MBTATransitFeedUtilities(
					this.dbnew, this.gvref);
			// Check for network connectivity
			if (MBTATransitFeedUtilities.isNetworkAvailable(this) == false) {
				data_connection_flag = false;

			} else {
				data_connection_flag = true;

			}

		} catch (Exception e) {
			e.printStackTrace();

		}

		// The screen stays awake while this activity is in the foreground.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Assign radio group controls
		radioGroup = (RadioGroup) findViewById(R.id.BrowsebyrdbGroup);
		rbroutes = (RadioButton) findViewById(R.id.radioButton1);
		rbstops = (RadioButton) findViewById(R.id.radioButton2);

		// Assigning default checked radio button
		rbroutes.setChecked(true);
		// setChecked runs before the listener below is attached, so the listener does not fire and
		// RbValue must be set by hand to match.
		RbValue = 1;

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Reads the buttons' checked states rather than checkedId; any other
						// button in the group leaves RbValue unchanged.
						if (rbroutes.isChecked()) {

							RbValue = 1;
						} else if (rbstops.isChecked()) {

							RbValue = 2;
						}

					}

				});

		Button browsenext = (Button) findViewById(R.id.browsebynextbutton);

		browsenext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					// Perform action based on option selected

					if (RbValue == 1) {

						// By Route

						if (data_connection_flag) {

							Intent i = new Intent(
									"com.solsavel.MBTATransitRealTimeRouteSelectionActivity");
							startActivity(i);
							// Finishing removes this screen, so Back from the next screen does not
							// return here.
							finish();

						} else {

							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									MBTATransitRealTimeBrowseByRouteStopActivity.this);

							// Setting Dialog Title
							alertDialog.setTitle("Connectivity");

							// Setting Dialog Message
							alertDialog
									.setMessage("Please enable data or WiFi connection for proper functionality of this app");

							// On pressing OK button
							alertDialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {

											dialog.dismiss();

										}
									});

							// Showing Alert Message
							alertDialog.create().show();

						}

					} else if (RbValue == 2) {

						// By Stop

						if (data_connection_flag) {
							
							// The first showDialog(1) calls onCreateDialog(1), which assigns
							// progressDialog; that is why the next line can use it without a null
							// check.
							showDialog(1);
							progressDialog.setProgress(0);
							new Thread(new Runnable() {
								public void run() {

									// Replaces the field with a fresh helper built on the worker
									// thread.
									dbnew = new MBTATransitDbUtilities(
											MBTATransitRealTimeBrowseByRouteStopActivity.this);

									try {

										// Existing locator rows are cleared first so the rebuild
										// does not add duplicates; this runs before the
										// transaction below begins, so a rollback does not cover
										// it.
										dbnew.deleteStopsLocator();

										// Open database for record insertion
										dbnew.open();
										// The inserts and sequence updates share one transaction
										// that commits only if setTransactionSuccessful is
										// reached; the catch block ends it without that call,
										// rolling them back.
										dbnew.databaseOpenHelper.getWritableDatabase()
										.beginTransaction();

										// Get cursor for all stops
										Cursor curstoploc = dbnew.getAllStops();
										// Columns used: 1 tag, 2 title, 3 latitude, 4 longitude, 5
										// stop id.
										curstoploc.moveToFirst();

										String vstoptag, vstoptitle, vstopid, vbearing;
										float vlatitude, vlongitude;
										double vdistance;

										for (int k = 0; k < curstoploc
												.getCount(); k++) {

											vstoptag = curstoploc.getString(1);
											vstoptitle = curstoploc
													.getString(2);
											vstopid = curstoploc.getString(5);
											vlatitude = curstoploc
													.getFloat(3);
											vlongitude = curstoploc
													.getFloat(4);

											// Calculate distance and bearing
											vdistance = MBTATransitFeedUtilities
													.haversine_dist_double(
															currentlatitude,
															currentlongitude,
															vlatitude,
															vlongitude);

											String vdistancetext = MBTATransitFeedUtilities
													.haversine_distance(
															currentlatitude,
															currentlongitude,
															vlatitude,
															vlongitude);

											vbearing = MBTATransitFeedUtilities
													.haversine_bearing(
															currentlatitude,
															currentlongitude,
															vlatitude,
															vlongitude);

											dbnew.insertStopsLocator(
													vstoptag, vstoptitle,
													vlatitude, vlongitude,
													vstopid, vdistance,
													vdistancetext, vbearing);
											
											// The first pass fills 0–50 of the bar; with 200 stops
											// and k = 99, (100 × 50) / 200 = 25. Integer division
											// truncates, and an empty cursor skips the loop, so no
											// division by zero.
											int progress = (((k + 1) * 50) /curstoploc.getCount());
											progressDialog.setProgress(progress);
											
											curstoploc.moveToNext();

										}
										curstoploc.close();

										// Process Stops locator records and
										// update
										// respective "sequence" values

										int counter = 1;
										// Re-reads the freshly inserted rows and gives each row id
										// (column 0) a sequence of 1, 2, 3… in the order this
										// cursor returns them.
										Cursor curstopupd = dbnew
												.getStopLocatorData();
										curstopupd.moveToFirst();

										for (int j = 1; j <= curstopupd
												.getCount(); j++) {

											int did = curstopupd.getInt(0);

											dbnew.updateStopsLocator(did,
													counter++);
											
											// Offset by 50 so the second pass drives the upper
											// half of the bar.
											int progress = (((j + 1) * 50) /curstopupd.getCount()) +50;
											progressDialog.setProgress(progress);

											curstopupd.moveToNext();

										}
										curstopupd.close();
										dbnew.databaseOpenHelper.getWritableDatabase()
										.setTransactionSuccessful();
										dbnew.databaseOpenHelper.getWritableDatabase()
										.endTransaction();
										dbnew.close();
										// The dialog is dismissed before the stops screen opens
										// and this activity finishes.
										progressDialog.dismiss();

										Intent i = new Intent(
												"com.solsavel.MBTATransitLoadStopsActivity");
										startActivity(i);
										finish();

									} catch (Exception e) {
										// On any failure the transaction ends without success, the
										// DB is closed and the dialog dismissed; the user stays on
										// this screen.
										e.printStackTrace();
										dbnew.databaseOpenHelper.getWritableDatabase()
										.endTransaction();
										dbnew.close();
										progressDialog.dismiss();

									}
								}
							}).start();

						} else {

							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									MBTATransitRealTimeBrowseByRouteStopActivity.this);

							// Setting Dialog Title
							alertDialog.setTitle("Connectivity");

							// Setting Dialog Message
							alertDialog
									.setMessage("Please enable data or WiFi connection for proper functionality of this app");

							// On pressing OK button
							alertDialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {

											dialog.dismiss();

										}
									});

							// Showing Alert Message
							alertDialog.create().show();

						}

					}

				} catch (Exception e) {

					e.printStackTrace();

				}

			}
		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Id 0 gives a blank alert, id 1 the horizontal progress dialog used by the stop rebuild;
		// any other id returns null.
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

		}

		return dialog;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Above API 11 a single action-bar item is built in code; API 11 and lower inflate the XML
		// menu, whose item ids MenuChoice dispatches on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			CreateMenu(menu);
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.actransit_menu, menu);
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void CreateMenu(Menu menu) {
		// Group 0, id 0, order 0; SHOW_AS_ACTION_ALWAYS keeps it in the action bar.
		MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
		{
			mnu_exit.setIcon(R.drawable.menuicon);
			mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// All item handling, including the connectivity check, is delegated to MenuChoice.
		return MenuChoice(item);

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private boolean MenuChoice(MenuItem item) {

		// On newer APIs the item is not inspected: any selection toggles the menu fragment, and
		// the method returns true at the end.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {

			// Find whether the fragment is already visible, if so,remove
			MBTATransitMenuFragmentActivity menufragment = (MBTATransitMenuFragmentActivity) getFragmentManager()
					.findFragmentByTag("MENU_FRAGMENT");
			// When no fragment has the tag, findFragmentByTag returns null and isVisible throws;
			// the catch then adds the fragment, so the first tap opens the menu.
			try {
				if (menufragment.isVisible()) {

					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					// Opening and closing use the same slide animations.
					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_left, R.anim.slide_out_right);

					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();

				} else {

					// Begin fragment transaction.

					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_left, R.anim.slide_out_right);
					MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
					fragmentTransaction.add(android.R.id.content, menufragmt,
							"MENU_FRAGMENT");

					fragmentTransaction.commit();

				}
			} catch (Exception e) {

				// Begin fragment transaction.

				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_right);
				MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content, menufragmt,
						"MENU_FRAGMENT");

				fragmentTransaction.commit();

			}

		} else {

			// Traditional menu for API 11 and below

			if (data_connection_flag) {

				// Three items below only set ActivityFlag and start PrepareRouteData, which then
				// picks the target activity.
				switch (item.getItemId()) {

				case R.id.rtarrivals:

					// REAL TIME ARRIVALS
					// Call route pre processing


					ActivityFlag = 2;
					PrepareRouteData prdd = new PrepareRouteData(this);
					prdd.execute();

					return true;

				case R.id.managefavorites:
					// on menu "Manage Favorite Locations" selection

					Intent i = new Intent(
							"com.solsavel.MBTATransitManageFavoriteLocationsActivity");
					startActivity(i);
					finish();

					return true;

				case R.id.viewfavorites:

					// VIEW FAVORITE LOCATIONS ON MAP

					Intent mapIntent = new Intent(
							"com.solsavel.MBTATransitDisplayMapActivity");
					startActivity(mapIntent);

					return true;

				case R.id.setproximityalert:

					// SET PROXIMITY ALERT TO LOCATION
					Intent alertIntent = new Intent(
							"com.solsavel.MBTATransitSelectAlertLocationActivity");
					startActivity(alertIntent);
					finish();

					return true;

				case R.id.routeschedule:

					// ROUTE SCHEDULE
					ActivityFlag = 0;

					PrepareRouteData prod = new PrepareRouteData(this);
					prod.execute();

					return true;

				case R.id.vehicletracking:

					// VEHICLE TRACKING
					ActivityFlag = 1;

					PrepareRouteData pd = new PrepareRouteData(this);
					pd.execute();

					return true;

				case R.id.tripplanner:

					// TRIP PLANNER
					Intent tp = new Intent(
							"com.solsavel.MBTATransitTripSourceActivity");
					startActivity(tp);
					finish();
					return true;

				case R.id.places:

					// Surrounding places
					Intent pl = new Intent(
							"com.solsavel.MBTATransitSurfPlacesActivity");
					startActivity(pl);
					finish();
					return true;

				case R.id.exit:

					// Exit brings up the home screen, finishes this activity, then ends the
					// process with System.exit, so the return below is never reached.
					Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					homeIntent.addCategory(Intent.CATEGORY_HOME);
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(homeIntent);
					finish();

					System.exit(0);
					return true;

				default:
					return false;

				}

			} else {

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

				// Setting Dialog Title
				alertDialog.setTitle("Connectivity");

				// Setting Dialog Message
				alertDialog
						.setMessage("Please enable data or WiFi connection for proper functionality of this app");

				// On pressing OK button
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();

							}
						});

				// Showing Alert Message
				alertDialog.create().show();

			}

			// Returns true even when the alert was shown, so the menu event counts as handled.
			return true;
		}

		return true;

	}

	/**
	 * Shows a loading dialog, rebuilds the DB and feed helpers in the background, then opens the
	 * screen chosen by ActivityFlag; its String result is always "Success" and onPostExecute does
	 * not read it.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {
		private String task = "Success";
		private MBTATransitRealTimeBrowseByRouteStopActivity activityref;

		public PrepareRouteData(
				MBTATransitRealTimeBrowseByRouteStopActivity activityref) {

			this.activityref = activityref;

		}

		protected void onPreExecute() {

			// Created on the UI thread and stored on the activity so onPostExecute can dismiss it.
			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Route List..Please Wait");
			activityref.dialog.show();
		}

		protected String doInBackground(Void... unused) {

			try {

				try {

					// Exceptions here are logged, and any other Throwable is swallowed, so
					// onPostExecute always runs.
					dbnew = new MBTATransitDbUtilities(
							MBTATransitRealTimeBrowseByRouteStopActivity.this);
					new MBTATransitFeedUtilities(
							dbnew, gvref);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Throwable e) {

			}

			return (task);
		}

		protected void onProgressUpdate(Object... unused) {

		}

		protected void onPostExecute(String result) {

			// Dismisses only if still showing.
			if (activityref.dialog.isShowing())
				activityref.dialog.dismiss();

			// If data connection is present then allow the application to
			// proceed

			if (data_connection_flag) {

				if (ActivityFlag == 0) {
					Intent i = new Intent(
							"com.solsavel.MBTATransitRouteSelectionActivity");
					startActivity(i);
					finish();
				} else if (ActivityFlag == 1) {
					Intent i = new Intent(
							"com.solsavel.MBTATransitVehicleTrackActivity");
					startActivity(i);
					finish();
				} else if (ActivityFlag == 2) {
					// Flag 2 restarts this same activity and finishes the current instance, which
					// resets the radio choice to routes.
					Intent i = new Intent(
							"com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");
					startActivity(i);
					finish();
				}

			} else {

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						activityref);

				// Setting Dialog Title
				alertDialog.setTitle("Connectivity");

				// Setting Dialog Message
				alertDialog
						.setMessage("Please enable data or WiFi connection for proper functionality of this app");

				// On pressing OK button
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();

							}
						});

				// Showing Alert Message
				alertDialog.create().show();

			}
		}

	}

	// destroy ad component onDestroy()
	@Override
	public void onDestroy() {
		// Destroy the AdView.
		mAdView.destroy();
		// The ad is destroyed before the superclass teardown.
		super.onDestroy();
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// resume ad on onResume().
	@Override
	public void onResume() {
		super.onResume();
		// The ad resumes after the superclass has resumed.
		mAdView.resume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed: with a connection it opens the main screen explicitly and
		// finishes; without one it shows the alert and stays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (data_connection_flag) {

				Intent i = new Intent(
						com.solsavel.mbtatransit.MBTATransitRealTimeBrowseByRouteStopActivity.this,
						com.solsavel.mbtatransit.MBTATransitMainActivity.class);
				startActivity(i);
				finish();
			} else {

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

				// Setting Dialog Title
				alertDialog.setTitle("Connectivity");

				// Setting Dialog Message
				alertDialog
						.setMessage("Please enable data or WiFi connection for proper functionality of this app");

				// On pressing OK button
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();

							}
						});

				// Showing Alert Message
				alertDialog.create().show();

			}

			return true;

		}

		// Other keys get the default handling.
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only passes the change to the superclass; no state here depends on it.
		super.onConfigurationChanged(newConfig);
	}

}
