/*
 * Lists the directions of one route, named by the RouteTag and RouteName extras, as table rows
 * read from the local database in batches of five, with a Load More button for the next batch.
 * Each row's stops icon, tapped while a network was found at startup, rebuilds the stop-locator
 * table on a worker thread: stops of the chosen direction are stored with distance and bearing
 * from the saved location and then numbered in sequence. The app then opens the stops screen for
 * that direction. Row icons in allgetStopsImageViews and row data in allstrings share one index,
 * which links a tapped icon to its direction. The menu and back key lead to other screens, gated
 * by the connection flag set once in onCreate.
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

public class MBTATransitRealTimeDirectionActivity extends Activity {
	/**
	 * Chooses the screen that PrepareRouteData opens when it finishes: 0 route selection, 1
	 * vehicle tracking, 2 browse by route stop. A menu choice sets it just before the task runs.
	 */
	private int ActivityFlag = 0;
	private  MBTATransitDbUtilities dbnew;
	private  AdView mAdView;
	private  MBTATransitGlobalVariables gvref = new MBTATransitGlobalVariables();
	private  String RouteTag;
	private  String RouteName;
	private  Cursor currouteloc;
	private  TextView searchedittext;
	private  ImageView searchimageview;
	private View margin2;
	private TextView headertextview;
	private TableLayout realtimeroutetablelayout;
	private ProgressDialog progressDialog,dialog;
	private  float currentlatitude;
	private  float currentlongitude;
	private  boolean data_connection_flag;
	/**
	 * Stops icons in the order their rows were built; position i here matches position i in
	 * allstrings, so a tapped icon finds its own direction data.
	 */
	private final ArrayList<ImageView> allgetStopsImageViews = new ArrayList<ImageView>();
	private Button LoadMorebt;
	/**
	 * One array per row: {route name, route tag, direction, pid, direction tag}, appended in the
	 * same order as the icons.
	 */
	private ArrayList<String[]> allstrings  = new ArrayList<String[]>();
	/**
	 * Holds column 1 of the last direction row read, and is passed to
	 * getdistinctrouteConfigDirection so the next batch carries on from there.
	 */
	private int maxpid=0;
	/**
	 * Table position of the row being added; prevtagguiindex is where the next batch starts. A
	 * full first batch uses positions 0..4 and leaves prevtagguiindex at 5.
	 */
	private int tagguiindex = 0;
	private int prevtagguiindex = 0;
	private String proutedirectiontag;
	private String proutedirection = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtimerouteselect_layout);
		mAdView = (AdView) findViewById(R.id.adViewAll);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		allstrings.clear();
		//********** set portrait display
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//********** set screen to not sleep
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//**********  get current location
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Location saved in default preferences; a missing key gives 0, so every distance and
		// bearing is then taken from latitude 0, longitude 0.
		currentlatitude = settings.getFloat("CURRENTLAT",0);
		currentlongitude = settings.getFloat("CURRENTLON",0);
		//**********  test for Data connection
		data_connection_flag = false;
		try
		{
		 	dbnew = new MBTATransitDbUtilities(this);
		 	new MBTATransitFeedUtilities(dbnew,gvref);
			 // The connection check runs once here and is not repeated. An exception above leaves
			 // the flag false, which blocks loading stops, the older menu and the back key.
			 if(MBTATransitFeedUtilities.isNetworkAvailable(MBTATransitRealTimeDirectionActivity.this)==false)
			 {
				 data_connection_flag = false;
			 }
			 else
			 {
				 data_connection_flag = true;
			 }
		  } 
		  catch (Exception e) 
		   {
			e.printStackTrace();
		   }
			RouteTag = getIntent().getStringExtra("RouteTag");
		    RouteName = getIntent().getStringExtra("RouteName");
			//******* clear global array allgetStopsImageViews
			allgetStopsImageViews.clear();
			//******* header text view
			headertextview = (TextView) findViewById(R.id.realtimeroutestextView);
			headertextview.setText("Real Time Arrivals : Select Direction | Route "+RouteName);
			//******* search edit text 
			searchedittext = (TextView) findViewById(R.id.searchrouteeditText);
			// The search box, its icon and the margin bar are hidden because nothing on this
			// screen reads them.
			searchedittext.setVisibility(View.INVISIBLE);
			//******* search image view 
			searchimageview = (ImageView) findViewById(R.id.searchrouteimageView);
			searchimageview.setVisibility(View.INVISIBLE);
			margin2 = findViewById(R.id.RouteLinLayoutmarginbar2);
			margin2.setVisibility(View.INVISIBLE);
			realtimeroutetablelayout = (TableLayout)this.findViewById(R.id.realtimeroutedettablelayout);
			int k = 0;
			try
			{
				dbnew = new MBTATransitDbUtilities(this);
				dbnew.open();
				// The first batch starts with maxpid 0. Rows come from a fresh cursor that is
				// closed before the try ends.
				currouteloc = dbnew.getdistinctrouteConfigDirection(RouteTag,maxpid);
				currouteloc.moveToFirst();
				// Reads exactly five rows. If the cursor has fewer, getString throws once it runs
				// past the end, and the catch closes the cursor and database.
				for(k=0;k<5;k++)
				{
				 String vdirection = currouteloc.getString(0);
				 String vdirectiontag = currouteloc.getString(3);
				 maxpid = currouteloc.getInt(1);
				 String vdirectionabb = currouteloc.getString(2);
				 // Example: with prevtagguiindex 5, k = 0..4 places rows at table positions 5..9.
				 tagguiindex = prevtagguiindex+k;
				 makeAgencyListTagGUI(RouteTag,RouteName,vdirection,maxpid,tagguiindex,vdirectionabb,vdirectiontag);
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
				// k is still 0 only when the very first read failed, meaning no direction came
				// back, so the toast shows only then.
				if(k==0)
				{
					Toast.makeText(getApplicationContext(), "No Directions to load", Toast.LENGTH_SHORT).show();
				}
			}
			// get reference to Load More button
			// add button listener
			LoadMorebt = (Button) findViewById(R.id.loadmorerealtimeroutebutton);
			// Load More repeats the startup batch, continuing from the maxpid and prevtagguiindex
			// left by the last full batch.
			LoadMorebt.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
				int k = 0;
				try
				{   
					dbnew = new MBTATransitDbUtilities(MBTATransitRealTimeDirectionActivity.this);
					dbnew.open();
					currouteloc = dbnew.getdistinctrouteConfigDirection(RouteTag,maxpid);
					currouteloc.moveToFirst();
					for(k=0;k<5;k++)
					{
					 String vdirection = currouteloc.getString(0);
					 String vdirectiontag = currouteloc.getString(3);
					 maxpid = currouteloc.getInt(1);
					 String vdirectionabb = currouteloc.getString(2);
					 tagguiindex = prevtagguiindex+k;
					 makeAgencyListTagGUI(RouteTag,RouteName,vdirection,maxpid,tagguiindex,vdirectionabb,vdirectiontag);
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
					if(k==0)
					{
						Toast.makeText(getApplicationContext(), "No Directions to load", Toast.LENGTH_SHORT).show();
					}
				}
			  }
		    });														  
	}	// end oncreate
	
	//************* add a direction row below the last one in the list
	private void makeAgencyListTagGUI(String sroutetag,String sroutename,String sdirection,int pkid,int index,String pdirectionabb,String pdirectiontag)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			String paddeddirectionname;
			// padRight widens names shorter than 100 characters to 100 with trailing spaces before
			// the abbreviation is added. Example: "Inbound" with abbreviation "IB" becomes
			// "Inbound", 93 spaces, then " (IB)". Longer names get only the suffix.
			if(sdirection.length()<100)
			{
			 StringUtils su = new StringUtils();
             paddeddirectionname = su.padRight(sdirection,100)+" ("+pdirectionabb+")";
			}
			else
			{
				paddeddirectionname = sdirection+" ("+pdirectionabb+")";
			}
			View newStopLoclistView = inflater.inflate(R.layout.realtimerouteselectrow_layout, null);
			ImageView directionimageview = (ImageView) newStopLoclistView.findViewById(R.id.realtimerouterowimageView);
			directionimageview.setImageResource(R.drawable.routedirection);
			TextView routenametextview = (TextView) newStopLoclistView.findViewById(R.id.realtimeroutenametextView);
			routenametextview.setText(paddeddirectionname);
			ImageView stopsimageview = (ImageView) newStopLoclistView.findViewById(R.id.realtimeroutemaprowimageView);
			stopsimageview.setImageResource(R.drawable.busstopsicon);
			// The icon is added to the list here and its string array at the end of this method,
			// so both lists always grow by one together.
			allgetStopsImageViews.add(stopsimageview);
			ImageView mapimageview = (ImageView) newStopLoclistView.findViewById(R.id.realtimeroutedirectionrowimageView);
			mapimageview.setVisibility(View.INVISIBLE);
			// Inserts at position index. ViewGroup.addView throws if index is larger than the
			// current child count, so rows must be added in increasing order.
			realtimeroutetablelayout.addView(newStopLoclistView,index);
			stopsimageview.setOnClickListener(new View.OnClickListener() {
 				  public void onClick(View v) {
				   // The clicked view is the icon itself, and findViewById on a view returns that
				   // view when its id matches, so im is v.
				   ImageView im = (ImageView)v.findViewById(R.id.realtimeroutemaprowimageView);
			       int k = allgetStopsImageViews.indexOf(im);
			       String stemp[] = allstrings.get(k);
			       proutedirection = stemp[2];
			       proutedirectiontag = stemp[4];
			if(data_connection_flag == true)
			{
			 // showDialog(1) builds progressDialog through onCreateDialog only the first time;
			 // later taps reuse the same managed dialog, so its progress is reset to 0 here.
			 showDialog(1);
			 progressDialog.setProgress(0);
				new Thread(new Runnable() 
				{
				public void run() 
				{
				dbnew = new MBTATransitDbUtilities(MBTATransitRealTimeDirectionActivity.this);
				// Without a route tag or a direction the worker does no database work.
				if(RouteTag!=null && !RouteTag.equalsIgnoreCase("") && proutedirection!=null && !proutedirection.equalsIgnoreCase(""))
				{
				 try
				 {
					 // Old locator rows are cleared first so the table holds only the stops of the
					 // chosen direction.
					 dbnew.deleteStopsLocator();
					 dbnew.open();
					 // Inserts and renumbering share one transaction on the writable database.
					 // Only setTransactionSuccessful followed by endTransaction keeps them;
					 // endTransaction alone in the catch rolls them back.
					 dbnew.databaseOpenHelper.getWritableDatabase().beginTransaction();
					 // Column use below: 3 stop tag, 4 title, 5 stop id, 6 latitude, 7 longitude.
					 Cursor curstoploc = dbnew.getrouteConfigDetail(RouteTag,proutedirection,0,null,proutedirectiontag);
					 curstoploc.moveToFirst();
					 for(int k=0;k<curstoploc.getCount();k++)
					 {
					  String vstoptag = curstoploc.getString(3);
					  String vstoptitle = curstoploc.getString(4);
					  String vstopid = curstoploc.getString(5);
				      float vlatitude = curstoploc.getFloat(6);
					  float vlongitude =curstoploc.getFloat(7);
					  // For each stop, the numeric distance, its display text and the bearing are
					  // all measured from the saved current location.
					  double vdistance = MBTATransitFeedUtilities.haversine_dist_double(currentlatitude, currentlongitude, vlatitude,vlongitude);
					  String vdistancetext = MBTATransitFeedUtilities.haversine_distance(currentlatitude, currentlongitude, vlatitude,vlongitude);
					  String vbearing = MBTATransitFeedUtilities.haversine_bearing(currentlatitude, currentlongitude, vlatitude,vlongitude);
					  dbnew.insertStopsLocator(vstoptag,vstoptitle,vlatitude,vlongitude,vstopid, vdistance,vdistancetext, vbearing);
					  // The first pass fills half the bar. Example: 20 stops, k = 9 gives 10*50/20
					  // = 25.
					  int progress = ((k+1)*50/curstoploc.getCount())+0;
					  progressDialog.setProgress(progress);
					  curstoploc.moveToNext();
					 }	
					 curstoploc.close();
					 Cursor curstopupd = dbnew.getStopLocatorData();
					 curstopupd.moveToFirst();
					 // The second pass numbers the locator rows 1..n in the order
					 // getStopLocatorData returns them, each keyed by its column-0 id. Progress is
					 // offset by 50; for example 20 rows, j = 10 gives 11*50/20 + 50 = 77.
					 for(int j=1;j<=curstopupd.getCount();j++)
					 {
					  int did = curstopupd.getInt(0);
					  dbnew.updateStopsLocator(did,j);
					  int progress = ((j+1)*50/curstopupd.getCount())+50;
					  progressDialog.setProgress(progress);
					  curstopupd.moveToNext();
				     }
					 curstopupd.close();
					 dbnew.databaseOpenHelper.getWritableDatabase().setTransactionSuccessful();
					 dbnew.databaseOpenHelper.getWritableDatabase().endTransaction();
					 dbnew.close();
					 // Once the transaction is committed, the dialog is closed and the stops
					 // screen opens with route and direction extras. Finishing this screen removes
					 // it from the back stack.
					 progressDialog.dismiss();
					 Intent i = new Intent("com.solsavel.MBTATransitLoadStopsActivity");
					 i.putExtra("RouteTag",RouteTag);
					 i.putExtra("RouteName",RouteName);
					 i.putExtra("RouteDirection", proutedirection);
					 i.putExtra("RouteDirectionTag", proutedirectiontag);
					 startActivity(i);  
					 finish();
				}
				catch(Exception e)
				{
				// On failure the transaction ends uncommitted, the database closes and the dialog
				// closes, leaving the user on this screen.
				e.printStackTrace();
				dbnew.databaseOpenHelper.getWritableDatabase().endTransaction();
				dbnew.close();
				progressDialog.dismiss();
				}
				 }
				}
				}).start();
			 }
			  else
				  {
				     // With no connection found at startup, tapping an icon only shows this
				     // notice.
				     AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitRealTimeDirectionActivity.this);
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
			});
			// Same order as described for allstrings; index 2 is the direction and index 4 the
			// direction tag read back on click.
			String tmp[] = { sroutename, sroutetag,sdirection,Integer.toString(pkid),pdirectiontag };
			allstrings.add(tmp); 
	}
    //************* dialog for building stop list						  
    protected Dialog onCreateDialog(int id) 
    {
     Dialog dialog;
      // Id 1 is the horizontal progress dialog used while stops are sorted; id 0 yields an empty
      // alert; other ids give null.
      switch(id) 
       {
       case 0:
       AlertDialog.Builder adb = new AlertDialog.Builder(this);
       dialog = adb.create();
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
    //************* functions to handle android admob Adview lifecycle
    @Override
	public void onResume() 
	{
		super.onResume();
		// The ad view is resumed and paused along with the activity so it runs only while the
		// screen is in front.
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
		// The ad view is destroyed before the activity itself.
		mAdView.destroy();
    	super.onDestroy();
    	finish();
    }
	@Override
    public void onStop() 
	{
      super.onStop();
    }
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
    	super.onConfigurationChanged(newConfig);
    }
	//************* android3.0+ option menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	  super.onCreateOptionsMenu(menu);
	  // Above API 10 the menu has a single action item that always shows in the action bar; older
	  // devices inflate the full menu resource instead.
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
		// On newer devices every menu item toggles the fragment tagged MENU_FRAGMENT. If no
		// fragment has that tag, the lookup returns null, isVisible throws, and the catch adds a
		// new one.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			MBTATransitMenuFragmentActivity  menufragment = (MBTATransitMenuFragmentActivity)getFragmentManager()
					.findFragmentByTag("MENU_FRAGMENT");
			try
			{
			if(menufragment.isVisible()) 
			{
				FragmentManager fragmentManager = getFragmentManager();
		        FragmentTransaction fragmentTransaction = fragmentManager
		        .beginTransaction();
		        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
		        fragmentTransaction.remove(menufragment);
		        fragmentTransaction.commit();	
			} 
			else 
			{
		        // Instantiate a new fragment.
		    	FragmentManager fragmentManager = getFragmentManager();
		        FragmentTransaction fragmentTransaction = fragmentManager
		        .beginTransaction();
		        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
		        menufragment = new MBTATransitMenuFragmentActivity();
		        fragmentTransaction.add(android.R.id.content, menufragment, "MENU_FRAGMENT");
		        fragmentTransaction.commit();
			}
			}
			catch(Exception e)
			{
			    FragmentManager fragmentManager = getFragmentManager();
		        FragmentTransaction fragmentTransaction = fragmentManager
		        .beginTransaction();
		        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
		        menufragment = new MBTATransitMenuFragmentActivity();
		        fragmentTransaction.add(android.R.id.content, menufragment, "MENU_FRAGMENT");
		        fragmentTransaction.commit();	
			}
		}
		else
		{
			// Older devices handle each menu item directly, and only with a connection. Route
			// schedule, vehicle tracking and arrivals set ActivityFlag and then run
			// PrepareRouteData, which chooses the screen.
			if(data_connection_flag==true)
			{
				switch (item.getItemId())
				{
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
					case R.id.exit:
							// Exit sends the user to the home screen, finishes this activity, then
							// ends the process with System.exit(0).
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
			}
			else
			{
			     AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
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
		// Reached by the fragment toggle and the no-connection notice, both of which report the
		// item as handled.
		return true;
	}
	//************* common methods handling back button
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    boolean result;
	
	    // Back returns to route selection when connected; without a connection it shows the notice
	    // and stays. It returns true in both cases, so the system never handles back here.
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
			if(data_connection_flag==true)
			{
				Intent i = new Intent("com.solsavel.MBTATransitRealTimeRouteSelectionActivity");
				startActivity(i);
				finish();
			}
			else
			{
			     AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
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
	      result = true;
	    } 
	    else 
	    {
	      result = super.onKeyDown(keyCode, event);
	    }
	
	    return result;
	}  

	//************* asynctask for running on new thread other than UI
	private class PrepareRouteData extends AsyncTask<Void, Object, String> 
	{

		/**
		 * Always returned by doInBackground; onPostExecute ignores it.
		 */
		private String task = "Success";
		private MBTATransitRealTimeDirectionActivity activityref;
		public PrepareRouteData(MBTATransitRealTimeDirectionActivity activityref)
		{
			this.activityref = activityref;
		}
		// can use UI thread here
	    protected void onPreExecute() 
	    {
		     // The loading dialog is stored in the activity's dialog field so onPostExecute can
		     // close it.
		     activityref.dialog = new ProgressDialog(activityref);
		     activityref.dialog.setMessage("Loading Route List..Please Wait");
		     activityref.dialog.show();
	     } // end onPreExecute
	
	    // automatically done on worker thread (separate from UI thread)
	    protected String doInBackground(Void... params) 
	    {
	 	     try
			 {
	 	    	 // Builds the database and feed helpers off the UI thread; an exception is only
	 	    	 // printed, so the task still reports success.
	 	    	 dbnew = new MBTATransitDbUtilities(MBTATransitRealTimeDirectionActivity.this);
			 	 new MBTATransitFeedUtilities(dbnew,gvref);
			 }
			 catch (Exception e) 
			 {
				e.printStackTrace();
			 }
	 	    return task;
	    } // end doInBackground
	    
	    @Override
	    protected void onProgressUpdate(Object... values) 
	    {
	    }
	    
	    // can use UI thread here
	    protected void onPostExecute(String result) 
	    {
		  if (activityref.dialog.isShowing()) 
		  {
		   activityref.dialog.dismiss();
		  }
		  
		  // The screen opened depends on ActivityFlag; a value other than 0, 1 or 2 opens nothing
		  // and leaves this screen showing.
		  if(data_connection_flag==true)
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
	//************* class to define method to pad a string to a specific length by adding spaces at the end
	private class StringUtils 
	{
		 public String padRight(String s, int n) 
	     {
	    // "%1$-" + n + "s" left-aligns s in a field n wide and fills the rest with spaces; a
	    // string of n or more characters comes back unchanged. The only caller passes 100.
	    return String.format("%1$-" + n + "s", s);  
	     }
	}
}
