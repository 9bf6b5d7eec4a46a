/*
 * Lists the stops of one route direction so the user can pick a trip source or target, five rows
 * per page, optionally filtered by a search query from the launching intent. onCreate reads the
 * route extras, loads the first page from the database and wires the search and Load More buttons.
 * Each row is built by makeAgencyListTagGUI, which appends its select icon to
 * allsetAlertImageViews and its values to allstrings at matching positions. Tapping a row's icon
 * saves the stop under SOURCE* or TARGET* preference keys, as chosen by SOURCETARGETFLAG, and
 * opens the trip source or target screen. The options menu and Back key lead elsewhere, gated on
 * the connectivity flag, with PrepareRouteData choosing its destination from ActivityFlag.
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
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

public class MBTATransitTripBrowseStopActivity extends Activity {
	private AdView mAdView;

	/**
	 * Select icons of every row, in the order the rows were built; a tapped icon's position here
	 * is its index into allstrings.
	 */
	private final ArrayList<ImageView> allsetAlertImageViews = new ArrayList<ImageView>();
	private final ArrayList<ImageView> allgetArrivalsImageViews = new ArrayList<ImageView>();
	private final ArrayList<ImageView> allsaveStopImageViews = new ArrayList<ImageView>();

	/**
	 * One String array per row: route tag, direction title, stop tag, stop title, stop id,
	 * latitude, longitude and row key, the last three stored as text and parsed back by the row
	 * click handler.
	 */
	private ArrayList<String[]> allstrings = new ArrayList<String[]>();

	private TableLayout stoptablelayout;
	private ImageView searchimageview;
	private TextView searchedittext;
	/**
	 * Filter text from the intent; null or empty means no filter is passed. The search button
	 * overwrites it with the box contents.
	 */
	private String StopQuery;

	/**
	 * Read from CURRENTLAT and CURRENTLON, 0 when unset; a zero in either hides the distance and
	 * bearing icons in every row.
	 */
	private float currentlatitude;
	private float currentlongitude;

	private MBTATransitDbUtilities dbnew;
	private boolean data_connection_flag;
	private String RouteTag;
	private String RouteName;
	private String RouteDirection;
	private String RouteDirectionTag;
	private Button LoadMorebt;
	private Cursor curstoploc;

	/**
	 * Key from cursor column 0 of the last row shown. Each page query is given the current value,
	 * so a Load More query receives the key where the previous page ended.
	 */
	private int maxpid = 0;
	/**
	 * tagguiindex is the table position of the row being added; prevtagguiindex is where the next
	 * page starts. Example: the first page fills positions 0 to 4 and sets prevtagguiindex to 5,
	 * so the second page goes into positions 5 to 9.
	 */
	private int tagguiindex = 0;
	private int prevtagguiindex = 0;

	private MBTATransitGlobalVariables gvref = new MBTATransitGlobalVariables();
	private ImageView RouteMapbt;
	private ProgressDialog dialog;
	/**
	 * Chooses where PrepareRouteData goes: 0 route selection, 1 vehicle tracking, 2 real-time
	 * arrivals by route stop. Set just before the task is started.
	 */
	private int ActivityFlag=0;
	/**
	 * 0 when picking the trip source, 1 for the target; drives the header text and which
	 * preference keys a row tap writes.
	 */
	private int SourceTargetFlag;
	private TextView headertextview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stoplocations_layout);
		
		mAdView = (AdView) findViewById(R.id.adViewAll);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		allstrings.clear();

		// Locked to portrait, and the screen is kept on while this list is shown.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		MBTATransitTripBrowseStopActivity.this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		SharedPreferences data = PreferenceManager
				.getDefaultSharedPreferences(this);
		currentlatitude = data.getFloat("CURRENTLAT", 0);
		currentlongitude = data.getFloat("CURRENTLON", 0);

		// Defaults to 0, the source case, when the extra is absent.
		SourceTargetFlag=getIntent().getIntExtra("SOURCETARGETFLAG", 0);

		data_connection_flag = false;
		try {
			dbnew = new MBTATransitDbUtilities(this);
			MBTATransitFeedUtilities feedutils = new MBTATransitFeedUtilities(
					dbnew, gvref);
			// Connectivity is checked here and again by Back. Every other tap uses this value
			// until the activity is created again.
			data_connection_flag = feedutils.isNetworkAvailable(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		/* get route and route direction info from bundle */

		RouteTag = getIntent().getStringExtra("RouteTag");
		RouteName = getIntent().getStringExtra("RouteName");
		RouteDirection = getIntent().getStringExtra("RouteDirection");
		RouteDirectionTag = getIntent().getStringExtra("RouteDirectionTag");
		StopQuery = getIntent().getStringExtra("BrowseStopQuery");

		allsetAlertImageViews.clear();
		allgetArrivalsImageViews.clear();
		allsaveStopImageViews.clear();

		searchedittext = (TextView) findViewById(R.id.searchstoploceditText);
		searchedittext.setText(StopQuery);
		searchimageview = (ImageView) findViewById(R.id.searchstopimageView);
		headertextview = (TextView) findViewById(R.id.stoplocationstextView);  
		  
		// Any value other than 0 or 1 leaves the header text as the layout has it.
		if(SourceTargetFlag==0) {
			  headertextview.setText("Select Stop as Trip Source :");
		  }
		  else if(SourceTargetFlag==1) {
			  headertextview.setText("Select Stop as Trip Target :");
		  }
		
		
		stoptablelayout = (TableLayout) findViewById(R.id.stoplocdettablelayout);

		// get route stops from db : 5 stops at a time

		int k = 0;
		try {
			dbnew = new MBTATransitDbUtilities(this);
			dbnew.open();

			// An empty query is turned into null, so the database call receives null rather than
			// an empty string.
			if (StopQuery != null && !StopQuery.equalsIgnoreCase(""))
				curstoploc = dbnew.getrouteConfigDetailglb(RouteTag,
						RouteDirection, maxpid, StopQuery, RouteDirectionTag);
			else
				curstoploc = dbnew.getrouteConfigDetailglb(RouteTag,
						RouteDirection, maxpid, null, RouteDirectionTag);

			// The result of moveToFirst is not checked; on an empty cursor the first getString
			// throws and control lands in the catch below.
			curstoploc.moveToFirst();
			// Column layout: 0 row key, 1 route tag, 2 direction title, 3 stop tag, 4 stop title,
			// 5 stop id, 6 and 7 latitude and longitude, 8 distance text, 9 bearing. Reading past
			// the last row throws, which is how a page shorter than five rows ends.
			for (k = 0; k < 5; k++) {

				String vroutetag = curstoploc.getString(1);
				String vdirectiontitle = curstoploc.getString(2);
				String vstoptag = curstoploc.getString(3);
				String vstoptitle = curstoploc.getString(4);
				String vstopid = curstoploc.getString(5);
				float vlatitude = curstoploc.getFloat(6);
				float vlongitude = curstoploc.getFloat(7);
				maxpid = curstoploc.getInt(0);
				String fdistancetext = curstoploc.getString(8);
				String fbearing = curstoploc.getString(9);

				tagguiindex = prevtagguiindex + k; // add stops to the existing
													// stops
				makeAgencyListTagGUI(vroutetag, vdirectiontitle, vstoptag,
						vstoptitle, vstopid, vlatitude, vlongitude, maxpid,
						tagguiindex, fdistancetext, fbearing);
				curstoploc.moveToNext();

			}
			prevtagguiindex = tagguiindex + 1; // to keep track of where next
												// route lists should be added
			curstoploc.close();
			dbnew.close();

		} catch (Exception e) {
			// Reached when the query fails or the cursor runs out before five rows; rows already
			// added stay in the table. The toast shows only when not one row was read, with k
			// still 0.
			if (curstoploc != null)
				curstoploc.close();
			dbnew.close();
			if (k == 0) {
				Toast.makeText(getApplicationContext(),
						"No Stop Locations to load", Toast.LENGTH_SHORT).show();
			}
		}

		// Searching restarts this screen with the typed query plus the same route and flag extras,
		// then finishes this instance, so the new onCreate loads page one with the filter.
		searchimageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StopQuery = searchedittext.getText().toString();
				if (data_connection_flag == true) {
					Intent i = new Intent(
							"com.solsavel.MBTATransitTripBrowseStopActivity");
					i.putExtra("BrowseStopQuery", StopQuery);
					i.putExtra("RouteTag", RouteTag);
					i.putExtra("RouteName", RouteName);
					i.putExtra("RouteDirection", RouteDirection);
					i.putExtra("SOURCETARGETFLAG", SourceTargetFlag);
					i.putExtra("RouteDirectionTag", RouteDirectionTag);

					startActivity(i);
					finish();

				} else {
					// Without a connection only a dismiss-only alert shows. StopQuery still holds
					// the typed text, so a later Load More filters by it.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							MBTATransitTripBrowseStopActivity.this);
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

		});

		/* Load More Route Stop Locations */
		LoadMorebt = (Button) findViewById(R.id.loadmorestopbutton);
		// Repeats the first-page load with the current StopQuery and maxpid, inserting rows from
		// prevtagguiindex onward below the existing ones. A fresh database helper is opened and
		// closed on each tap.
		LoadMorebt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int k = 0;
				try {
					dbnew = new MBTATransitDbUtilities(
							MBTATransitTripBrowseStopActivity.this);
					dbnew.open();

					if (StopQuery != null && !StopQuery.equalsIgnoreCase(""))
						curstoploc = dbnew.getrouteConfigDetailglb(RouteTag,
								RouteDirection, maxpid, StopQuery,
								RouteDirectionTag);
					else
						curstoploc = dbnew.getrouteConfigDetailglb(RouteTag,
								RouteDirection, maxpid, null, RouteDirectionTag);

					curstoploc.moveToFirst();
					for (k = 0; k < 5; k++) {

						String vroutetag = curstoploc.getString(1);
						String vdirectiontitle = curstoploc.getString(2);
						String vstoptag = curstoploc.getString(3);
						String vstoptitle = curstoploc.getString(4);
						String vstopid = curstoploc.getString(5);
						float vlatitude = curstoploc.getFloat(6);
						float vlongitude = curstoploc.getFloat(7);
						maxpid = curstoploc.getInt(0);
						String fdistancetext = curstoploc.getString(8);
						String fbearing = curstoploc.getString(9);

						tagguiindex = prevtagguiindex + k;
						makeAgencyListTagGUI(vroutetag, vdirectiontitle,
								vstoptag, vstoptitle, vstopid, vlatitude,
								vlongitude, maxpid, tagguiindex, fdistancetext,
								fbearing);
						curstoploc.moveToNext();

					}
					prevtagguiindex = tagguiindex + 1;
					curstoploc.close();
					dbnew.close();

				} catch (Exception e) {
					if (curstoploc != null)
						curstoploc.close();
					dbnew.close();
					if (k == 0) {
						Toast.makeText(getApplicationContext(),
								"No Stop Locations to load",
								Toast.LENGTH_SHORT).show();
					}
				}

			}

		});

		/* View Route Map */
		RouteMapbt = (ImageView) findViewById(R.id.stopmapimageview);

		View margin3 = findViewById(R.id.ChannelsDetLinLayoutmarginbar3);
		// INVISIBLE, not GONE, so the map button and its margin keep their space in the layout.
		RouteMapbt.setVisibility(View.INVISIBLE);
		margin3.setVisibility(View.INVISIBLE);

	}

	/**
	 * Inflates one stop row, inserts it into the table at index, hooks its select icon and records
	 * the row's values in allstrings. The icon and the values are appended in the same call, so
	 * both lists keep the same positions.
	 */
	private void makeAgencyListTagGUI(String sroutetag,
			String sdirectiontitle, String sstoptag, String sstoptitle,
			String sstopid, float slatitude, float slongitude, int pkid,
			int index, String sdistancetext, String sbearing) {

		MBTATransitDbUtilities dbnew = new MBTATransitDbUtilities(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String paddedstoptitle = "";
		// The length test looks at the title alone but pads the combined text; String.format never
		// truncates, so a combined text over 100 characters is shown as is. Example: a
		// 40-character combined text gets 60 trailing spaces.
		if (sstoptitle.length() < 100) {
			StringUtils su = new StringUtils();
			paddedstoptitle = su.padRight(sstoptitle + "\n\nStop Id : "
					+ sstoptag, 100);
		} else
			paddedstoptitle = sstoptitle + "\n\nStop Id : " + sstoptag;

		View newStopLoclistView = inflater.inflate(
				R.layout.stoplocationsrow_layout, null);

		ImageView distanceimg = (ImageView) newStopLoclistView
				.findViewById(R.id.distanceimageView);
		ImageView bearingimg = (ImageView) newStopLoclistView
				.findViewById(R.id.bearingimageView);
		TextView distancetv = (TextView) newStopLoclistView
				.findViewById(R.id.stopdistancetextView);
		TextView bearingtv = (TextView) newStopLoclistView
				.findViewById(R.id.bearingtextView);
		// A zero coordinate counts as no known location: both icons are hidden and the distance
		// and bearing text views are left unset.
		if (currentlatitude == 0.0 || currentlongitude == 0.0) {

			distanceimg.setVisibility(View.INVISIBLE);
			bearingimg.setVisibility(View.INVISIBLE);
		} else {
			distancetv.setText(sdistancetext);
			bearingtv.setText(sbearing);

		}
		ImageView rowimagev = (ImageView) newStopLoclistView
				.findViewById(R.id.stoprowimageView);
		rowimagev.setImageResource(R.drawable.busstopsicon);
		TextView stopnametv = (TextView) newStopLoclistView
				.findViewById(R.id.stopnametextView);
		stopnametv.setText(paddedstoptitle);

		final ImageView setAlertbt = (ImageView) newStopLoclistView
				.findViewById(R.id.stopalertimageView);
		// Only the select icon is shown; the arrivals and save icons stay in the layout but
		// hidden.
		setAlertbt.setImageResource(R.drawable.selectimage);
		final ImageView getArrivalsbt = (ImageView) newStopLoclistView
				.findViewById(R.id.viewarrivalsimageView);
		getArrivalsbt.setVisibility(View.INVISIBLE);
		final ImageView saveStopbt = (ImageView) newStopLoclistView
				.findViewById(R.id.savestopimageView);
		saveStopbt.setVisibility(View.INVISIBLE);

		allsetAlertImageViews.add(setAlertbt);

		// index places the row after the rows from earlier pages.
		stoptablelayout.addView(newStopLoclistView, index);

		setAlertbt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// v is the tapped icon itself, so this lookup returns it; its position in
				// allsetAlertImageViews selects the matching entry in allstrings.
				ImageView bt = (ImageView) v
						.findViewById(R.id.stopalertimageView);

				int k = allsetAlertImageViews.indexOf(bt);
				String stemp[] = allstrings.get(k);
				String vroutetag = stemp[0];
				String vdirectiontitle = stemp[1];
				String vstoptag = stemp[2];
				String vstoptitle = stemp[3];
				String vstopid = stemp[4];
				float vlatitude = Float.parseFloat(stemp[5]);
				float vlongitude = Float.parseFloat(stemp[6]);
				Integer vpkid = Integer.parseInt(stemp[7]);

				if (data_connection_flag == true) {
					// The flag chooses which preference keys get the stop and which screen opens
					// next; commit writes synchronously before that screen starts.
					if (SourceTargetFlag == 0) {
						SharedPreferences data = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor mEditor = data.edit();

						mEditor.putString("SOURCESTOPNAME", vstoptitle);
						mEditor.putFloat("SOURCELAT", vlatitude);
						mEditor.putFloat("SOURCELON", vlongitude);
						mEditor.putString("SOURCESTOPTAG", vstoptag);
						mEditor.putString("SOURCESTOPID", vstopid);

						mEditor.commit();

						Intent i = new Intent(
								"com.solsavel.MBTATransitTripSourceActivity");
						startActivity(i);
						finish();
					}

					else if (SourceTargetFlag == 1) {
						SharedPreferences data = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor mEditor = data.edit();

						mEditor.putString("TARGETSTOPNAME", vstoptitle);
						mEditor.putFloat("TARGETLAT", vlatitude);
						mEditor.putFloat("TARGETLON", vlongitude);
						mEditor.putString("TARGETSTOPTAG", vstoptag);
						mEditor.putString("TARGETSTOPID", vstopid);
						mEditor.commit();

						Intent i = new Intent(
								"com.solsavel.MBTATransitTripTargetActivity");
						startActivity(i);
						finish();
					}

				} else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							MBTATransitTripBrowseStopActivity.this);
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

		});

		// Appended after the listener is attached but within the same call, so no tap can run
		// first, and the entry sits at the same index as its icon.
		String[] tmp = { sroutetag, sdirectiontitle, sstoptag, sstoptitle,
				sstopid, Float.toString(slatitude), Float.toString(slongitude),
				Integer.toString(pkid) };
		allstrings.add(tmp);

	}

	private class StringUtils {

		public String padRight(String s, int n) {
			// %1$-Ns left-justifies the first argument in a field of n characters, padding with
			// spaces; for n = 100 the format string becomes "%1$-100s".
			return String.format("%1$-" + n + "s", s);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The AdView is resumed, paused and destroyed in step with the activity.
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
		super.onStop();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Above API 10 the menu is a single always-shown action item with id 0 that toggles the
		// slide-in menu fragment; on older devices the XML menu is inflated and MenuChoice
		// switches on its item ids.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			CreateMenu(menu);
		} else {
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.actransit_menu, menu);
		}
		return true;

	}

	private void CreateMenu(Menu menu) {
		MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
		mnu_exit.setIcon(R.drawable.menuicon);
		mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuChoice(item);
	}

	private boolean MenuChoice(MenuItem item) {
		// On newer devices every item, whatever its id, toggles the fragment tagged MENU_FRAGMENT.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			MBTATransitMenuFragmentActivity menufragment = (MBTATransitMenuFragmentActivity) getFragmentManager()
					.findFragmentByTag("MENU_FRAGMENT");
			try {
				// When no fragment has the tag, findFragmentByTag returns null and this call
				// throws, so the catch adds the fragment. A fragment that exists but is not
				// visible also leads to a new one being added.
				if (menufragment.isVisible()) {
					// "Remove" menu
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
							R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();
				} else {
					// "Add" menu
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

			} catch (Exception e) {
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
			// On older devices each choice needs the connectivity flag; without it only the alert
			// shows and true is returned.
			if (data_connection_flag == true) {
				switch (item.getItemId()) {
				case R.id.rtarrivals:
					// Route-dependent targets go through PrepareRouteData, which reads
					// ActivityFlag when it finishes. The other items start their screens directly,
					// and all but the favorites map also finish this one.
					ActivityFlag = 2;
					PrepareRouteData prdd = new PrepareRouteData(this);
					prdd.execute();
					return true;

				case R.id.managefavorites:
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
					PrepareRouteData prod = new PrepareRouteData(this);
					prod.execute();
					return true;

				case R.id.vehicletracking:
					ActivityFlag = 1;
					PrepareRouteData pd = new PrepareRouteData(this);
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
					// Sends the user to the home screen, finishes this activity and then ends the
					// process with System.exit(0).
					Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					homeIntent.addCategory(Intent.CATEGORY_HOME);
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(homeIntent);
					finish();
					System.exit(0);

					return true;
				}
				// Unknown ids return false so the framework can handle them.
				return false;
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the trip source screen for either flag value; returning true consumes the
		// key so the default Back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			data_connection_flag = MBTATransitFeedUtilities.isNetworkAvailable(this);
			if (data_connection_flag == true) {

				Intent i = new Intent(
						"com.solsavel.MBTATransitTripSourceActivity");
				startActivity(i);
				finish();
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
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
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	// PREPARE ROUTE DATA ASYNC TASK

	private class PrepareRouteData extends AsyncTask<Void, Object, String> {
		/**
		 * Shows a progress dialog, builds the database and feed helpers off the UI thread, then
		 * dismisses the dialog and opens the screen chosen by ActivityFlag. task never changes, so
		 * every run returns "Success", and onPostExecute ignores the result.
		 */
		private String task = "Success";
		private MBTATransitTripBrowseStopActivity activityref;

		public PrepareRouteData(
				MBTATransitTripBrowseStopActivity targetActivity) {

			this.activityref = targetActivity;

		}

		@Override
		protected void onPreExecute() {

			// The dialog is kept in the activity's field so onPostExecute can dismiss it.
			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Route List..Please Wait");
			activityref.dialog.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			try {

				try {

					// Constructing the helpers is the only background work; an Exception is
					// printed, any other Throwable is swallowed, and the task still returns
					// normally.
					dbnew = new MBTATransitDbUtilities(
							MBTATransitTripBrowseStopActivity.this);
					MBTATransitFeedUtilities feedutils = new MBTATransitFeedUtilities(
							dbnew, gvref);

				} catch (Exception e) {
					e.printStackTrace();

				}
			} // end of try block
			catch (Throwable t) {
			}
			return task;
		}// end of doinbackground

		@Override
		protected void onProgressUpdate(Object... values) {

		}

		@Override
		protected void onPostExecute(String result) {

			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
			}

			// Navigation needs data_connection_flag; an ActivityFlag outside 0 to 2 only dismisses
			// the dialog and stays on this screen.
			if (data_connection_flag == true) {

				if (ActivityFlag == 0){
					Intent i = new Intent(
							"com.solsavel.MBTATransitRouteSelectionActivity");
					startActivity(i);
					finish();
				}
				else if (ActivityFlag == 1){
					Intent mti = new Intent(
							"com.solsavel.MBTATransitVehicleTrackActivity");
					startActivity(mti);
					finish();
				}
				else  if (ActivityFlag == 2){
					Intent mti = new Intent(
							"com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");
					startActivity(mti);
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

		}// end of onPostExecute

	}// end of Async task

}
