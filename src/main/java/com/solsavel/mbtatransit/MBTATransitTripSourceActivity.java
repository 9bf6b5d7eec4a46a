/*
 * Lets the user pick the starting point of a trip and keeps that choice in the default
 * SharedPreferences under SOURCESTOPNAME, SOURCELAT and SOURCELON, dropping SOURCESTOPTAG and
 * SOURCESTOPID when a coordinate pair is typed in. onCreate reads the stored values, checks the
 * network once into data_connection_flag and wires the buttons; each screen-changing button is
 * gated on that flag and otherwise shows the same connectivity alert. Browsing stops rebuilds the
 * stop locator data on a worker thread, measuring each stop from the stored current position, with
 * progress shown in the dialog built by onCreateDialog(1). Several actions restart this activity
 * by its action string so that onCreate re-reads the saved values. The options menu either toggles
 * a menu fragment or, on old platforms, launches other screens, three of them through
 * PrepareRouteData.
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

/**
 * Other screens are reached by implicit intents whose action strings are their class names;
 * finish() follows most launches, so this screen is not kept on the back stack.
 */
public class MBTATransitTripSourceActivity extends Activity {
	/**
	 * Filled from the source text view when Next is pressed and only tested for emptiness.
	 */
	private String sourcenamevalue;
	private MBTATransitDbUtilities dbnew;
	private ProgressDialog progressDialog;
	private TextView editlat;
	private TextView editlon;
	/**
	 * Origin for the distance and bearing to every stop, read from CURRENTLAT/CURRENTLON; with no
	 * stored value it is 0.0, so distances are then measured from (0,0).
	 */
	private float currentlatitude;
	private float currentlongitude;
	/**
	 * Hold SOURCELAT/SOURCELON and are overwritten by the lat/lon dialog before being saved back.
	 */
	private float customlatitude;
	private float customlongitude;
	private TextView sourcenameedittext;
	private Button BrowseFavbt;
	private Button BrowseStopbt;
	private Button Latlonbt;
	private Button SavedTripbt;
	private Button Clearbt;
	private Button Nextbt;
	private String Sharedsourcestopname;
	/**
	 * Network state as last checked in onCreate or on Back; the buttons read this value rather
	 * than checking again.
	 */
	private boolean data_connection_flag;
	private MBTATransitGlobalVariables gvref = new MBTATransitGlobalVariables();// Object
																				// for
																				// using
																				// global
																				// variables
	private int ActivityFlag = 0;	
	/**
	 * Progress dialog for PrepareRouteData, set in onPreExecute and dismissed in onPostExecute;
	 * separate from progressDialog, which serves the stop sort.
	 */
	private ProgressDialog dialog;
	// Banner ad shown at the bottom of the screen
    private AdView mAdView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	// //Redefine the onCreate method
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosetripsource_layout);// Set the layout view
		
		mAdView = (AdView) findViewById(R.id.adViewAll);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        
		// Portrait is locked and the screen kept on for as long as this window is showing.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The empty default leaves the source field blank, and Next then refuses to continue.
		Sharedsourcestopname = preferences.getString("SOURCESTOPNAME", "");
		currentlatitude = preferences.getFloat("CURRENTLAT", (float) 0.0);
		currentlongitude = preferences.getFloat("CURRENTLON", (float) 0.0);
		customlatitude = preferences.getFloat("SOURCELAT", (float) 0.0);
		customlongitude = preferences.getFloat("SOURCELON", (float) 0.0);
		// The flag is set here and again by Back, so the buttons use connectivity as it was when
		// this activity was created. Any exception in the block below leaves it false and every
		// button shows the connectivity alert. Screens that restart this activity also re-check it.
		data_connection_flag = false;

		try {
			dbnew = new MBTATransitDbUtilities(this);
			// The instance is not kept; only its construction with the database helper and gvref
			// happens here, before the network check.
			new MBTATransitFeedUtilities(dbnew, gvref);
			if (!MBTATransitFeedUtilities.isNetworkAvailable(this))
				data_connection_flag = false;
			else
				data_connection_flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		sourcenameedittext = (TextView) findViewById(R.id.tripsourceeditText);
		sourcenameedittext.setText(Sharedsourcestopname);

		Latlonbt = (Button) findViewById(R.id.latlonselectiontripbutton);
		// Create a object of Button class to handle the Latlon Button
		Latlonbt.setOnClickListener(new OnClickListener()
		// //Adding the OnClickListener Interface to handle the click event of
		// the Lat/Lon button
		{
			public void onClick(View v) {
				// A new dialog is built on every tap, and editlat/editlon are pointed at its
				// fields, so the OK listener reads the dialog that is currently open.
				final Dialog dialog = new Dialog(
						MBTATransitTripSourceActivity.this);
				dialog.setContentView(R.layout.latlondialog);
				dialog.setTitle("Lat/Lon Pair");

				editlat = (TextView) dialog
						.findViewById(R.id.tripsourcelateditText);
				editlon = (TextView) dialog
						.findViewById(R.id.tripsourceloneditText);

				Button buttoncancel = (Button) dialog
						.findViewById(R.id.cancellatlonbutton);
				buttoncancel
						.setOnClickListener(new android.view.View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

				Button buttonok = (Button) dialog
						.findViewById(R.id.oklatlonbutton);
				buttonok.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Both fields must be non-empty before parsing; text of only spaces passes
						// this check, then Float.parseFloat trims it to nothing and throws, which
						// ends in the "not numbers" toast.
						String clat = editlat.getText().toString();
						String clon = editlon.getText().toString();
						if (!clat.isEmpty() && !clon.isEmpty()) {

							// The stored label embeds the parsed values, e.g. "42.35" and "-71.06"
							// give "Source Location(42.35,-71.06)". Text that is no number, such as
							// a lone sign or point, keeps the dialog open with a toast.
							try {
								// If the latitude parses but the longitude does not,
								// customlatitude has already changed in memory, but nothing is
								// written to the preferences.
								customlatitude = Float.parseFloat(clat);
								customlongitude = Float.parseFloat(clon);
							} catch (NumberFormatException e) {
								Toast.makeText(getApplicationContext(),
										"One or more values are not numbers",
										Toast.LENGTH_SHORT).show();
								return;
							}
							SharedPreferences preferences = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor editor = preferences
									.edit();
							editor.putString(
									"SOURCESTOPNAME",
									"Source Location(" + customlatitude + ","
											+ customlongitude + ")");
							editor.putFloat("SOURCELAT", customlatitude);
							editor.putFloat("SOURCELON", customlongitude);
							// Removing the stop tag and id leaves only a coordinate source, so no
							// stop from an earlier choice stays paired with the new position.
							editor.remove("SOURCESTOPTAG");
							editor.remove("SOURCESTOPID");
							// commit() writes synchronously, so the values are stored before the
							// restarted activity reads them in onCreate.
							editor.commit();
							// The activity restarts itself instead of updating the view, so the
							// new label appears through the normal onCreate path.
							Intent i = new Intent(
									"com.solsavel.MBTATransitTripSourceActivity");
							startActivity(i);
							finish();

						} else {
							Toast.makeText(getApplicationContext(),
									"One or more values are empty",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
				// Show the dialog for the latitude/longitude inputs
				dialog.show();
			}
		});

		SavedTripbt = (Button) findViewById(R.id.savedtripbutton);
		// Create a object of Button class to handle the saved trip Button
		SavedTripbt.setOnClickListener(new OnClickListener()
		// Adding the OnClickListener Interface to handle the click event of the button
		{
			@Override
			public void onClick(View arg0) {
				if (data_connection_flag == true)
				{
					Intent i = new Intent(
							"com.solsavel.MBTATransitDisplayTripActivity");
					// TmpFlag 1 is the only extra sent to the saved-trip screen.
					i.putExtra("TmpFlag", 1);
					startActivity(i);
					finish();
				} 
				else 
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							MBTATransitTripSourceActivity.this);
					alertDialog.setTitle("Connectivity");
					alertDialog
							.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
					alertDialog.create().show();
				}
			}
		});
		

		Clearbt = (Button) findViewById(R.id.clearselectiontripbutton);
		// Create a object of Button class to handle the Clear button
		Clearbt.setOnClickListener(new OnClickListener()
		// Adding the OnClickListener Interface to handle the click event of the button
		{
			@Override
			public void onClick(View arg0) {
				if (data_connection_flag == true) 
				{
					// The stored source is removed before the restart, so the new instance shows
					// an empty field.
					ClearValue();
					Intent i = new Intent(
							"com.solsavel.MBTATransitTripSourceActivity");
					startActivity(i);
					finish();
				} 
				else
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							MBTATransitTripSourceActivity.this);
					alertDialog.setTitle("Connectivity");
					alertDialog
							.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
					alertDialog.create().show();
				}
			}
		});

		BrowseFavbt = (Button) findViewById(R.id.browsefavtripbutton);
		// Create a object of Button class to handle the BrowseFav button
		BrowseFavbt.setOnClickListener(new OnClickListener()
		// Adding the OnClickListener Interface to handle the click event of the button
		{
			@Override
			public void onClick(View arg0) {
				if (data_connection_flag == true)
				{
					Intent i = new Intent(
							"com.solsavel.MBTATransitTripBrowseFavActivity");
					// The same extra, SOURCETARGETFLAG with value 0, is also sent to the stop
					// browser launched below.
					i.putExtra("SOURCETARGETFLAG", 0);
					startActivity(i);
					finish();
				} else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							MBTATransitTripSourceActivity.this);
					alertDialog.setTitle("Connectivity");
					alertDialog
							.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
					alertDialog.create().show();
				}

			}
		});

		BrowseStopbt = (Button) findViewById(R.id.browsestoptripbutton);
		// Create a object of Button class to handle the BrowseStop button
		BrowseStopbt.setOnClickListener(new OnClickListener()
		// Adding the OnClickListener Interface to handle the click event of the button
		{
			@Override
			public void onClick(View arg0) {
				if (data_connection_flag == true)
				{
					// The first showDialog(1) calls onCreateDialog(1), which assigns
					// progressDialog, so the field is set before setProgress runs; later calls
					// reuse that cached dialog and field.
					showDialog(1);
					progressDialog.setProgress(0);
					// The rebuild runs off the UI thread, and the new screen is started from this
					// thread when it finishes.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// A fresh database helper replaces the field on each run.
							dbnew = new MBTATransitDbUtilities(
									MBTATransitTripSourceActivity.this);

							try {
								// The locator data is rebuilt every time: deleteStopsLocator is
								// called first, then every stop from getAllStops is inserted
								// again.
								dbnew.deleteStopsLocator();
								dbnew.open();
								// One transaction covers both passes; only
								// setTransactionSuccessful before endTransaction commits it, so a
								// failure in either pass leaves none of the changes applied.
								dbnew.databaseOpenHelper.getWritableDatabase()
										.beginTransaction();
								Cursor curstoploc = dbnew.getAllStops();
								String vstoptag;
								String vstoptitle;
								String vstopid;
								float vlatitude;
								float vlongitude;
								double vdistance;
								String vdistancetext;
								String vbearing;
								curstoploc.moveToFirst();
								// Columns are read by position: 1 tag, 2 title, 3 latitude, 4
								// longitude, 5 id. An empty cursor skips the loop and the second
								// pass runs over whatever getStopLocatorData returns.
								for (int k = 0; k < curstoploc.getCount(); k++)
								{
									vstoptag = curstoploc.getString(1);
									vstoptitle = curstoploc.getString(2);
									vstopid = curstoploc.getString(5);
									vlatitude = curstoploc.getFloat(3);
									vlongitude = curstoploc.getFloat(4);
									// Each stop gets three values from the same pair of points: a
									// numeric distance, a text form of it and a bearing, all
									// stored with the stop.
									vdistance = MBTATransitFeedUtilities
											.haversine_dist_double(
													currentlatitude,
													currentlongitude,
													vlatitude, vlongitude);
									vdistancetext = MBTATransitFeedUtilities
											.haversine_distance(
													currentlatitude,
													currentlongitude,
													vlatitude, vlongitude);
									vbearing = MBTATransitFeedUtilities
											.haversine_bearing(currentlatitude,
													currentlongitude,
													vlatitude, vlongitude);

									dbnew.insertStopsLocator(vstoptag,
											vstoptitle, vlatitude, vlongitude,
											vstopid, vdistance, vdistancetext,
											vbearing);
									// The first pass fills 0 to 50 percent with integer division;
									// for 200 stops, k = 99 gives 100 * 50 / 200 = 25.
									int progress = (k + 1) * 50 / (curstoploc
											.getCount());
									progressDialog.setProgress(progress);
									curstoploc.moveToNext();
								}

								curstoploc.close();

								// The second pass numbers the locator rows 1..n in the order this
								// cursor returns them, and updateStopsLocator stores j for row id
								// did.
								Cursor curstopupd = dbnew
										.getStopLocatorData();
								curstopupd.moveToFirst();
								int did;
								for (int j = 1; j <= curstopupd.getCount(); j++) {
									did = curstopupd.getInt(0);
									dbnew.updateStopsLocator(did, j);
									// The second half runs from 50 to 100; for 200 rows, j = 200
									// gives 200 * 50 / 200 + 50 = 100.
									int progress = j * 50 / (curstopupd
											.getCount()) + 50;
									progressDialog.setProgress(progress);
									curstopupd.moveToNext();
								}

								curstopupd.close();
								// Marks the transaction successful so that the endTransaction call
								// that follows commits it.
								dbnew.databaseOpenHelper.getWritableDatabase()
										.setTransactionSuccessful();
								dbnew.databaseOpenHelper.getWritableDatabase()
										.endTransaction();
								dbnew.close();
								progressDialog.dismiss();

								// The stop browser opens only after the data is committed, the
								// database closed and the dialog dismissed.
								Intent i = new Intent(
										"com.solsavel.MBTATransitTripBrowseStopActivity");
								i.putExtra("SOURCETARGETFLAG", 0);
								startActivity(i);
								finish();

							} // Closing the try block
							catch (Exception e) 
							{
								e.printStackTrace();
								dbnew.databaseOpenHelper.getWritableDatabase()
										.endTransaction();
								dbnew.close();
								progressDialog.dismiss();
							}
						} // Closing the run method
					}).start(); // Calling the start method on thread
				} 
				else 
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							MBTATransitTripSourceActivity.this);
					alertDialog.setTitle("Connectivity");
					alertDialog
							.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
					alertDialog.create().show();
				}
			} // closing the onClick method
		});

		Nextbt = (Button) findViewById(R.id.tripsourcenextbutton);
		// Create a object of Button class to handle the Next button
		Nextbt.setOnClickListener(new OnClickListener()
		// Adding the OnClickListener Interface to handle the click event of the button
		{
			@Override
			public void onClick(View v) {
				if (data_connection_flag == true)
				{

					sourcenamevalue = sourcenameedittext.getText().toString();
					// The field is filled only from SOURCESTOPNAME, so an empty value means no
					// source has been chosen or it was cleared.
					if (sourcenamevalue.isEmpty())
					{
						Toast.makeText(getApplicationContext(),
								"Please select a source location",
								Toast.LENGTH_SHORT).show();
					} 
					else 
					{
						// close the current activity and go on to the trip target selection
						Intent i = new Intent(
								"com.solsavel.MBTATransitTripTargetActivity");

						startActivity(i);
						finish();

					}
				} 
				else 
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							MBTATransitTripSourceActivity.this);
					alertDialog.setTitle("Connectivity");
					alertDialog
							.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
					alertDialog.create().show();
				}

			}

		});
	}
	
	/**
	 * Removes every key this screen writes for a source; CURRENTLAT and CURRENTLON are left
	 * untouched, and commit() writes synchronously.
	 */
	public void ClearValue()
	{
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("SOURCESTOPNAME");
		editor.remove("SOURCELAT");
		editor.remove("SOURCELON");
		editor.remove("SOURCESTOPTAG");
		editor.remove("SOURCESTOPID");
		editor.commit();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {

		case 0: // we are creating AlertDialog

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.create();

			break;

		case 1: // we are creating Progress Dialog

			// Horizontal style with the default maximum of 100 matches the 0 to 100 values the
			// sort reports.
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
	
	@Override
    public void onResume() {
        super.onResume();
        // The banner ad is resumed, paused and destroyed together with the activity.
        mAdView.resume();
    }
	
    @Override
    public void onPause() {
        mAdView.pause();
        super.onPause();
    }
    
    @Override 
    public void onDestroy() 
    {
        mAdView.destroy();
        super.onDestroy();
        finish();
    }
	
	@Override
	public void onStop() {
		super.onStop(); // Always call the superclass method first
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);		
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
		{			
			CreateMenu(menu);
		} 
		else
		{			
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.actransit_menu, menu);
		}
		return true;
	}

	private void CreateMenu(Menu menu) {
		// Shown as an icon in the action bar at all times; any tap on it goes to the fragment
		// toggle in MenuChoice.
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
	 * On newer platforms every item toggles the menu fragment and true is returned; on older ones
	 * the item id picks a screen, but only while data_connection_flag is true.
	 */
	private boolean MenuChoice(MenuItem item) {		
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
		{			
			boolean mMenuDisplayedFlag = true;
			// With no fragment under that tag the lookup returns null, isVisible throws and is
			// caught, the flag becomes false, and a new fragment is added.
			MBTATransitMenuFragmentActivity menufragment = (MBTATransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
			try 
			{
				mMenuDisplayedFlag = menufragment.isVisible();
			} 
			catch (Exception e1) 
			{
				mMenuDisplayedFlag = false;
			}

			// Any failure while removing or adding falls back to adding a new menu fragment.
			try 
			{
				if (mMenuDisplayedFlag)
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
					// The fragment is added over the whole content view under the same tag, so the
					// next tap finds and removes it.
					fragmentTransaction.add(android.R.id.content,menufragmt, "MENU_FRAGMENT");
					fragmentTransaction.commit();
				}
			} 
			catch (Exception e) 
			{
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
				MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content,menufragmt, "MENU_FRAGMENT");
				fragmentTransaction.commit();				
			}
		} 
		else
		{			
				if (data_connection_flag == true)
				{
					switch (item.getItemId())
					{
					case R.id.routeschedule:
					{
						// ActivityFlag 0, 1 or 2 tells PrepareRouteData.onPostExecute which screen
						// to start: route selection, vehicle tracking or real-time arrivals.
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
					case R.id.rtarrivals:
					{
						ActivityFlag = 2;
						PrepareRouteData prdd = new PrepareRouteData(this);
						prdd.execute();

						return true;
					}
					case R.id.managefavorites:
					{
						Intent i = new Intent(
								"com.solsavel.MBTATransitManageFavoriteLocationsActivity");
						startActivity(i);
						finish();
						return true;
					}
					case R.id.viewfavorites:
					{
						Intent mapIntent = new Intent(
								"com.solsavel.MBTATransitDisplayMapActivity");
						startActivity(mapIntent);
						return true;
					}
					case R.id.setproximityalert:
					{
						Intent alertIntent = new Intent(
								"com.solsavel.MBTATransitSelectAlertLocationActivity");
						startActivity(alertIntent);
						finish();
						return true;
					}
					
					case R.id.tripplanner:
					{
						Intent tp = new Intent(
								"com.solsavel.MBTATransitTripSourceActivity");
						startActivity(tp);
						finish();
						return true;
					}
					
					case R.id.places:
					{
						Intent pl = new Intent(
								"com.solsavel.MBTATransitSurfPlacesActivity");
						startActivity(pl);
						finish();
						return true;
					}
					case R.id.exit:
					{
						// Goes to the home screen, finishes this activity and then ends the
						// process with System.exit(0).
						Intent homeIntent = new Intent(Intent.ACTION_MAIN);
						homeIntent.addCategory(Intent.CATEGORY_HOME);
			        	homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(homeIntent);
			        	finish();
			        	System.exit(0);
	
						return true;
					}
	
					default:
					{
						// Unknown ids return false so the framework can handle them.
						return false;
					}
					}
				}
				else 
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
					alertDialog.create().show();
				}			
		}
		// Reached on the newer-platform path and after the connectivity alert.
		return true;
	}

	/**
	 * Shows a progress dialog, constructs the database and feed helpers in the background, then on
	 * the UI thread dismisses the dialog and starts the screen chosen by ActivityFlag. The dialog
	 * it uses is the outer activity's field, reached both directly and through activityref.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {
		private String task = "Success";
		private MBTATransitTripSourceActivity activityref;

		public PrepareRouteData(MBTATransitTripSourceActivity activityref) {
			this.activityref = activityref;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(activityref);
			dialog.setMessage("Loading Route List..Please Wait");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			try
			{
				try {
					// Replaces the outer dbnew field from the background thread.
					dbnew = new MBTATransitDbUtilities(MBTATransitTripSourceActivity.this);
					new MBTATransitFeedUtilities(dbnew, gvref);

				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			catch (Throwable e)
			{
				// Any other failure is ignored; the task still reports success
			}

			// task is never changed, so the result is always "Success" and onPostExecute does not
			// read it.
			return task;
		}

		@Override
		protected void onProgressUpdate(Object... args) {
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed only if it is still showing.
			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
			}

			// The flag is read when the task ends, so a Back press that recorded lost connectivity
			// in the meantime shows the alert instead; an ActivityFlag other than 0, 1 or 2 starts
			// nothing.
			if (data_connection_flag == true)
			{

				if (ActivityFlag == 0)
				{
					Intent i = new Intent(
							"com.solsavel.MBTATransitRouteSelectionActivity");
					startActivity(i);
					finish();
				}

				else if (ActivityFlag == 1)
				{
					Intent i = new Intent(
							"com.solsavel.MBTATransitVehicleTrackActivity");
					startActivity(i);
					finish();
				} 
				else if (ActivityFlag == 2) 
				{
					Intent i = new Intent(
							"com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");
					startActivity(i);
					finish();
				}

			} 
			else 
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						MBTATransitTripSourceActivity.this);
				alertDialog.setTitle("Connectivity");
				alertDialog
						.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				alertDialog.create().show();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back returns to the main screen
			data_connection_flag = MBTATransitFeedUtilities.isNetworkAvailable(this);
			if (data_connection_flag == true) 
			{
				Intent i = new  Intent(this, MBTATransitMainActivity.class);
				startActivity(i);
				finish();				
			} 
			else 
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
				alertDialog.create().show();
			}
			return true;
		} 
		else 
		{
			// Every other key gets the default handling.
			return super.onKeyDown(keyCode, event);
		}
	}
}
