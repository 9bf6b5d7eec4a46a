/*
 * Lets the user pick one saved favorite location and passes its name, coordinates and row id to a
 * proximity-alert screen. onCreate reads favorites from the database in pages of up to five rows
 * and builds one inflated table row per record through makeAgencyListTagGUI. The id of the last
 * row read is kept in maxpid and passed into the next query, and the Load More button repeats the
 * same read to append rows. Three lists hold one entry per row at the same index, which lets each
 * click handler map a widget back to its data. Search, menu and Back actions depend on a network
 * check made once at start.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MBTATransitSelectAlertLocationActivity extends Activity {

	/**
	 * Holds each row's delete button. Entry i here, in allgetSelectcb and in allstrings all belong
	 * to the same row, because makeAgencyListTagGUI appends to all three for every record.
	 */
	private final ArrayList<Button> allgetDeleteButtons = new ArrayList<Button>();
	private final ArrayList<CheckBox> allgetSelectcb = new ArrayList<CheckBox>();
	/**
	 * Each entry is {name, latitude, longitude, pkid, tag, id} stored as strings; pkid at index 3
	 * is what the delete and alert actions parse back.
	 */
	private ArrayList<String[]> allstrings = new ArrayList<String[]>();

	/**
	 * preptaskflag is set to 1 by PrepareTaskData when its background work ends. maxpid is the id
	 * column of the last row read and is passed to the next page query. tagguiindex and
	 * prevtagguiindex give each new row's table position. tasktypeflag picks PrepareTaskData's
	 * branch: 2 deletes SelId, 3 deletes every checked row.
	 */
	private volatile int preptaskflag = 0, maxpid = 0, tagguiindex = 0, prevtagguiindex = 0, tasktypeflag = 1;

	private TextView headertextview, searchedittext;
	private ImageView searchimageview;
	private Button LoadMorebt, nextSelBT;
	private CheckBox cbselectall;

	private Cursor curfavloc;
	private TableLayout favtablelayout;
	private MBTATransitDbUtilities dbnew;
	private String FavQuery;
	private ProgressDialog dialog;
	private AdView mAdView;

	private int SelId;
	/**
	 * Set once in onCreate and never refreshed, so a connection gained later is not seen until the
	 * screen is recreated.
	 */
	private boolean data_connection_flag;

	/**
	 * Chooses the screen PrepareRouteData opens: 0 route selection, 1 vehicle tracking, 2
	 * real-time browse.
	 */
	private int ActivityFlag = 0;

	private MBTATransitGlobalVariables gvref = new MBTATransitGlobalVariables();

	@Override
	/**
	 * The function called on the creation of the Activity
	 *
	 * @param savedInstanceState
	 *            The saved instance object
	 *
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.managefavlocations_layout);

		mAdView = (AdView) findViewById(R.id.adViewAll);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		allstrings.clear();
		// lock the screen in portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// keep the screen from turning off while the app is running
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Create the Database
		data_connection_flag = false;
		// If anything here throws, data_connection_flag stays false and every gated action shows
		// the connectivity alert instead.
		try {
			dbnew = new MBTATransitDbUtilities(this);
			@SuppressWarnings("unused")
			MBTATransitFeedUtilities mtu = new MBTATransitFeedUtilities(dbnew, gvref);
			boolean networkAvailable = MBTATransitFeedUtilities.isNetworkAvailable(this);
			if (networkAvailable == false)
				data_connection_flag = false;
			else
				data_connection_flag = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the screen is started without the extra, for example from the menu; both null
		// and empty text load the unfiltered list.
		FavQuery = getIntent().getStringExtra("BrowseFavQuery");

		allgetDeleteButtons.clear();
		allgetSelectcb.clear();
		// hide margin bars from the global_topbar_layout
		findViewById(R.id.ChannelsDetLinLayoutmarginbar3).setVisibility(View.INVISIBLE);

		searchedittext = (TextView) findViewById(R.id.searchfavloceditText);
		searchedittext.setText(FavQuery);

		searchimageview = (ImageView) findViewById(R.id.searchimageView);

		cbselectall = (CheckBox) findViewById(R.id.favlocselectallcheckBox);
		cbselectall.setVisibility(View.INVISIBLE);

		((TextView) findViewById(R.id.favlocationsselectalltextView)).setVisibility(View.INVISIBLE);

		headertextview = (TextView) findViewById(R.id.favlocationstextView);
		headertextview.setText("Select a Favorite Location");

		favtablelayout = (TableLayout) findViewById(R.id.favlocdettablelayout);

		// Declared outside the try so the catch can tell how many rows were read before the cursor
		// ran out.
		int k = 0;

		try {
			dbnew = new MBTATransitDbUtilities(this);
			dbnew.open();

			if (FavQuery != null && !FavQuery.equalsIgnoreCase(""))
				curfavloc = dbnew.getFavoriteLocationByName(FavQuery, maxpid);
			else
				curfavloc = dbnew.getFavoriteLocation(maxpid);

			// Reads up to five rows. This relies on the cursor throwing once it is past its last
			// row, which ends the page in the catch. The catch then closes the cursor and the
			// database.
			curfavloc.moveToFirst();
			for (k = 0; k < 5; k++) {
				String vfavname = curfavloc.getString(1);
				float vlatitude = curfavloc.getFloat(2);
				float vlongitude = curfavloc.getFloat(3);
				maxpid = curfavloc.getInt(0);
				String vfavtag = curfavloc.getString(4);
				String vfavid = curfavloc.getString(5);

				// Example: on the first page prevtagguiindex is 0, so rows go to positions 0 to 4;
				// after a full page prevtagguiindex becomes 5 and the next page starts at 5.
				tagguiindex = prevtagguiindex + k;
				makeAgencyListTagGUI(vfavname, vlatitude, vlongitude, maxpid, tagguiindex, vfavtag, vfavid);

				curfavloc.moveToNext();
			}
			// Only reached when all five rows were read; a short page ends in the catch, which
			// leaves prevtagguiindex as it was.
			prevtagguiindex = tagguiindex + 1;
			curfavloc.close();
			dbnew.close();

		} catch (Exception e2) {
			if (curfavloc != null)
				curfavloc.close();
			dbnew.close();
			// k is still 0 only when reading the very first row failed, meaning the query returned
			// no rows.
			if (k == 0)
				Toast.makeText(getApplicationContext(), "No Favorite Locations to load", Toast.LENGTH_SHORT).show();

		}

		// Searching restarts this screen through its intent action with the typed text and
		// finishes this instance, so the list is rebuilt from the first page instead of being
		// filtered in place.
		searchimageview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FavQuery = searchedittext.getText().toString();

				if (data_connection_flag) {
					Intent searchIntent = new Intent("com.solsavel.MBTATransitSelectAlertLocationActivity");
					searchIntent.putExtra("BrowseFavQuery", FavQuery);
					startActivity(searchIntent);
					finish();

				} else {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitSelectAlertLocationActivity.this);
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = alertDialog.create();
					alert.show();
				}
			}
		});

		// The select-all box is hidden above, but its handler still sets every row checkbox to its
		// own state.
		cbselectall.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (cbselectall.isChecked()) {
					for (CheckBox cb : allgetSelectcb) {
						cb.setChecked(true);
					}
				} else {
					for (CheckBox cb : allgetSelectcb) {
						cb.setChecked(false);
					}
				}
			}
		});

		nextSelBT = (Button) findViewById(R.id.deleteselectbutton);
		nextSelBT.setText("Set Alert");
		// Counts the checked boxes and keeps the data of the last checked one; only a count of
		// exactly one opens the alert screen.
		nextSelBT.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String lstopname = null;
				float llatitude = 0;
				float llongitude = 0;
				int lid = 0;
				int flag = 0;
				int counter = 0;
				for (CheckBox cb : allgetSelectcb) {
					if (cb.isChecked()) {
						flag = 1;
						counter++;

						// Each inflated row has its own checkbox object, so indexOf gives that
						// row's position, which is also its position in allstrings.
						int k = allgetSelectcb.indexOf(cb);
						String[] tmp = allstrings.get(k);

						lstopname = tmp[0];
						// Values were stored with Float.toString, so parseFloat reads back the
						// same float.
						llatitude = Float.parseFloat(tmp[1]);
						llongitude = Float.parseFloat(tmp[2]);
						lid = Integer.parseInt(tmp[3]);

					}
				}
				// Example: two boxes checked gives counter 2, which shows the "select one" message
				// and opens nothing.
				if (flag == 0)
					Toast.makeText(getApplicationContext(),
							"Please select a favorite location" + " to set proximity alert", Toast.LENGTH_SHORT).show();
				else if (flag == 1 && counter > 1)
					Toast.makeText(getApplicationContext(), "Please select one favorite location" + "", Toast.LENGTH_SHORT)
							.show();
				else if (flag == 1 && counter == 1) {

					Intent proximityAlertIntent = new Intent("com.solsavel.MBTATransitProximityAlertActivity");
					proximityAlertIntent.putExtra("StopName", lstopname);
					proximityAlertIntent.putExtra("Latitude", llatitude);
					proximityAlertIntent.putExtra("Longitude", llongitude);
					proximityAlertIntent.putExtra("PKID", lid);
					// The current search text is forwarded along with the chosen location.
					proximityAlertIntent.putExtra("BrowseFavQuery", FavQuery);
					startActivity(proximityAlertIntent);
					finish();
				}
			}
		});
		// Load More runs the same five-row read as onCreate with the current maxpid and appends
		// the rows after the existing ones.
		LoadMorebt = (Button) findViewById(R.id.loadmorefavbutton);
		LoadMorebt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reset for this page, so the "nothing to load" message reflects only this page's
				// read.
				int k = 0;
				try {
					dbnew = new MBTATransitDbUtilities(MBTATransitSelectAlertLocationActivity.this);
					dbnew.open();

					if (FavQuery != null && !FavQuery.equalsIgnoreCase(""))
						curfavloc = dbnew.getFavoriteLocationByName(FavQuery, maxpid);
					else
						curfavloc = dbnew.getFavoriteLocation(maxpid);
					curfavloc.moveToFirst();
					for (k = 0; k < 5; k++) {
						String vfavname = curfavloc.getString(1);
						float vlatitude = curfavloc.getFloat(2);

						float vlongitude = curfavloc.getFloat(3);
						maxpid = curfavloc.getInt(0);
						String vfavtag = curfavloc.getString(4);
						String vfavid = curfavloc.getString(5);
						tagguiindex = prevtagguiindex + k;
						makeAgencyListTagGUI(vfavname, vlatitude, vlongitude, maxpid, tagguiindex, vfavtag, vfavid);

						curfavloc.moveToNext();

					}
					prevtagguiindex = tagguiindex + 1;
					curfavloc.close();
					dbnew.close();

				} catch (Exception e2) {
					if (curfavloc != null)
						curfavloc.close();
					dbnew.close();
					if (k == 0)
						Toast.makeText(getApplicationContext(), "No Favorite Locations to load", Toast.LENGTH_SHORT)
								.show();

				}

			}
		});

	}

	/**
	 * This function creates the layout for the row template
	 *
	 * @param stopname
	 *            The name of the current stop
	 * @param latitude
	 *            The latitude of the current stop
	 * @param longitude
	 *            The longitude of the current stop
	 * @param pkid
	 *            The ID of the current stop
	 * @param index
	 *            The index of the row in the table
	 * @param stoptag
	 *            The tag of the current stop
	 * @param stopid
	 *            The ID of the current stop
	 */
	private void makeAgencyListTagGUI(String stopname, float latitude, float longitude, int pkid, int index,
			String stoptag, String stopid) {

		String jlatitude = "Latitude : " + Float.toString(latitude);
		String jlongitude = "Longitude : " + Float.toString(longitude);
		String paddedstopname = null;
		int padstopconst = 100;
		TextView favlocnametv, favlocdesctv;
		ImageView favstopsarrivalimageview;
		Button getDeletebt;
		CheckBox getcbselect;

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Names shorter than 100 characters are padded with spaces to exactly 100; a 7-character
		// name gets 93 spaces, while longer names are shown unchanged.
		if (stopname.length() < padstopconst) {

			StringUtils su = new StringUtils();
			paddedstopname = su.padRight(stopname, padstopconst);
		} else
			paddedstopname = stopname;

		// Inflated with no parent; the row gets its layout parameters when addView inserts it into
		// the table.
		View newFavLoclistView = inflater.inflate(R.layout.favlocationsrow_layout, null);

		favlocnametv = (TextView) newFavLoclistView.findViewById(R.id.favlocnametextView);
		favlocnametv.setText(paddedstopname);

		favlocdesctv = (TextView) newFavLoclistView.findViewById(R.id.favlocdesctextView);

		// Rows without a stop tag show their coordinates; rows with a tag show a fixed
		// transit-stop label instead.
		if (stoptag == null || stoptag.equalsIgnoreCase("")) {
			favlocdesctv.setText(jlatitude + "\n" + jlongitude);
		} else
			favlocdesctv.setText("(MBTA Transit Stop)");

		getDeletebt = (Button) newFavLoclistView.findViewById(R.id.favlocdelete);
		// This screen only selects locations, so the row's delete button and arrivals icon are
		// hidden.
		getDeletebt.setVisibility(View.INVISIBLE);

		// Added before the checkbox and string array so all three lists grow together for this
		// row.
		allgetDeleteButtons.add(getDeletebt);

		getcbselect = (CheckBox) newFavLoclistView.findViewById(R.id.getfavloc);
		allgetSelectcb.add(getcbselect);

		favstopsarrivalimageview = (ImageView) newFavLoclistView.findViewById(R.id.favstoparrivalsimageView);
		favstopsarrivalimageview.setVisibility(View.INVISIBLE);

		favtablelayout.addView(newFavLoclistView, index);
		// On click this handler finds the row's id, runs PrepareTaskData with tasktypeflag 2 to
		// delete it, and then restarts the screen with the same search text.
		getDeletebt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				dialog = new ProgressDialog(MBTATransitSelectAlertLocationActivity.this);
				dialog.setMessage("Deleting Favorites..Please Wait");
				dialog.show();

				// v is the clicked button itself, and a view's findViewById returns the view when
				// its own id matches, so bt is v.
				Button bt = (Button) v.findViewById(R.id.favlocdelete);
				int k = allgetDeleteButtons.indexOf(bt);
				String[] stemp = allstrings.get(k);
				SelId = Integer.parseInt(stemp[3]);
				tasktypeflag = 2;
				PrepareTaskData ptd = new PrepareTaskData(MBTATransitSelectAlertLocationActivity.this);
				ptd.execute();
				// wait until the delete task has finished
				while (preptaskflag == 0) {

				}
				Toast.makeText(getApplicationContext(), "Favorite Location deleted successfully", Toast.LENGTH_SHORT).show();
				Intent searchIntent = new Intent("com.solsavel.MBTATransitSelectAlertLocationActivity");
				searchIntent.putExtra("BrowseFavQuery", FavQuery);
				startActivity(searchIntent);
				finish();

			}
		});

		// Appended after the widgets, so its index matches this row's checkbox and delete button.
		String[] tmp = { stopname, Float.toString(latitude), Float.toString(longitude), Integer.toString(pkid),
				stoptag, stopid };
		allstrings.add(tmp);

	}

	@Override
	public void onResume() {
		// will be called when the user starts the app, presses the Home key or
		// having
		// a phonecall and then resuming the app etc.
		super.onResume();
		mAdView.resume();
	}

	@Override
	public void onPause() {
		// called on pressing the back button or when another activity is fired
		mAdView.pause();
		super.onPause();

	}

	@Override
	public void onDestroy() {
		mAdView.destroy();
		// destroys the activity
		super.onDestroy();
		finish();
	}

	@Override
	public void onStop() {
		// called when the program is stopped. This happens after a previous
		// activity is removed from the screen and before a successive
		// activity is started.
		super.onStop();

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// API levels above GINGERBREAD_MR1 (10) get a single action-bar item that toggles the menu
		// fragment; older devices inflate the full XML menu handled in MenuChoice.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			CreateMenu(menu);
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.actransit_menu, menu);
		}
		return true;
	}

	private void CreateMenu(Menu menu) {
		// Group 0, id 0, order 0; MenuChoice does not check the id on newer devices, so any
		// selection toggles the fragment.
		MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
		mnu_exit.setIcon(R.drawable.menuicon);
		mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		return MenuChoice(item);
	}

	private boolean MenuChoice(MenuItem item) {

		// On newer devices every selection shows or hides the fragment tagged MENU_FRAGMENT with a
		// slide animation.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {

			MBTATransitMenuFragmentActivity menufragment = (MBTATransitMenuFragmentActivity) getFragmentManager()
					.findFragmentByTag("MENU_FRAGMENT");
			MBTATransitMenuFragmentActivity menufragmt;
			// When no fragment has that tag, findFragmentByTag returns null and the isVisible call
			// throws, so the catch adds a new menu fragment.
			try {
				if (menufragment.isVisible()) {
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();
				} else {
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					menufragmt = new MBTATransitMenuFragmentActivity();
					fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
					fragmentTransaction.commit();
				}
			} catch (Exception e1) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				menufragmt = new MBTATransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
				fragmentTransaction.commit();
			}

		}
		// For the menu for older versions less than 3.0
		else {
			// Older-device items act only with a network connection; otherwise the connectivity
			// alert is shown and true is still returned.
			if (data_connection_flag) {

				switch (item.getItemId()) {

				// Three items go through PrepareRouteData after setting ActivityFlag, and it picks
				// the target screen once its background step ends.
				case R.id.rtarrivals:
					ActivityFlag = 2;
					PrepareRouteData prdd = new PrepareRouteData(this);
					prdd.execute();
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
					Intent tp = new Intent("com.solsavel.MBTATransitTripSourceActivity");
					startActivity(tp);
					finish();
					return true;

				case R.id.places:
					Intent pl = new Intent("com.solsavel.MBTATransitSurfPlacesActivity");
					startActivity(pl);
					finish();
					return true;

				// Sends the user to the home screen, finishes this activity, then ends the whole
				// process with System.exit.
				case R.id.exit:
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
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitSelectAlertLocationActivity.this);
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = alertDialog.create();
				alert.show();
			}
		}

		// Reached on newer devices and on the no-connection path, so those selections are always
		// reported as handled.
		return true;

	}

	/**
	 * This function is used to deal with the Hardware Key Press events. If the Back key is pressed while a data
	 * connection is available, the application goes to the main screen; otherwise a connectivity alert is shown.
	 * 
	 * @param keyCode
	 *            The hardware key code that is pressed
	 * @param event
	 *            The corresponding event for the key press
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (data_connection_flag) {
				Intent i = new Intent(this, MBTATransitMainActivity.class);
				startActivity(i);
				finish();
				handled = true;
			} else {

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitSelectAlertLocationActivity.this);
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = alertDialog.create();
				alert.show();
				handled = true;

			}

		}

		// Keys other than Back, which sets handled in both of its branches, fall through to the
		// default Activity handling.
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private class StringUtils {

		/**
		 * Returns a string padded with spaces on the right to a defined length.
		 * 
		 * @param s
		 *            String to pad
		 * @param n
		 *            Length to pad to
		 * 
		 * @return The String.
		 */
		public String padRight(String s, int n) {
			// Builds a format like "%1$-100s": the minus left-justifies, padding spaces on the
			// right up to width n; longer strings are not cut.
			return String.format("%1$-" + n + "s", s);
		}
	}

	/**
	 * Runs database work off the UI thread, chosen by tasktypeflag, then dismisses the progress
	 * dialog that the delete handler created before calling execute.
	 */
	private class PrepareTaskData extends AsyncTask<Void, Object, String> {

		private String task = "Success";
		private MBTATransitSelectAlertLocationActivity activityref;

		public PrepareTaskData(MBTATransitSelectAlertLocationActivity activityref) {
			this.activityref = activityref;
		}

		@Override
		protected String doInBackground(Void... unused) {

			try {

				dbnew = new MBTATransitDbUtilities(MBTATransitSelectAlertLocationActivity.this);
				// Type 1 does nothing; only types 2 and 3 touch the database.
				if (tasktypeflag == 1) {

				} else if (tasktypeflag == 2) {
					dbnew.deleteFavoriteLocation(SelId);
				} else if (tasktypeflag == 3) {

					// Type 3 deletes the pkid of every checked row, found through the shared row
					// index in allstrings.
					for (CheckBox cb : allgetSelectcb) {

						if (cb.isChecked()) {
							int k = allgetSelectcb.indexOf(cb);
							String[] stemp = allstrings.get(k);
							int pkid = Integer.parseInt(stemp[3]);

							dbnew.deleteFavoriteLocation(pkid);
						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

			// Placed after the try/catch, so the flag is set whether or not the delete succeeded.
			preptaskflag = 1;
			return task;

		}

		@Override
		protected void onProgressUpdate(Object... values) {

		}

		@Override
		protected void onPostExecute(String result) {

			// The dialog field must be set before execute is called; the delete handler does this,
			// or dialog would be null here.
			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
			}

		}
	}

	/**
	 * Shows a loading dialog, creates the feed utilities in the background, then opens the screen
	 * chosen by ActivityFlag or shows the connectivity alert.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {

		private String task = "Success";
		private MBTATransitSelectAlertLocationActivity activityref;

		public PrepareRouteData(MBTATransitSelectAlertLocationActivity activityref) {
			this.activityref = activityref;
		}

		@Override
		protected void onPreExecute() {
			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Route List..Please Wait");
			activityref.dialog.show();
		}

		@Override
		protected String doInBackground(Void... unused) {

			try {

				dbnew = new MBTATransitDbUtilities(MBTATransitSelectAlertLocationActivity.this);
				@SuppressWarnings("unused")
				MBTATransitFeedUtilities mtu = new MBTATransitFeedUtilities(dbnew, gvref);

			} catch (Exception e) {
				e.printStackTrace();

			}

			return task;

		}

		@Override
		protected void onProgressUpdate(Object... values) {

		}

		@Override
		protected void onPostExecute(String result) {

			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
			}

			// Uses the flag captured in onCreate rather than checking the network again.
			if (data_connection_flag) {

				// ActivityFlag values other than 0, 1 and 2 dismiss the dialog and open nothing.
				if (ActivityFlag == 0) {
					Intent i = new Intent("com.solsavel.MBTATransitRouteSelectionActivity");
					startActivity(i);
					finish();

				} else if (ActivityFlag == 1) {
					Intent i = new Intent("com.solsavel.MBTATransitVehicleTrackActivity");
					startActivity(i);
					finish();

				} else if (ActivityFlag == 2) {
					Intent i = new Intent("com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");
					startActivity(i);
					finish();
				}

			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityref);
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = alertDialog.create();
				alert.show();
			}

		}
	}

}
