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

/*
 * The purpose of this class is to manage the retrieval and display of Favorite Locations stored in the DB of the Transit Mobile 
 * Application.
 * The goal here is to be able to display, delete, track (get arrival) for favorite locations and make a search by title easy.
 */

public class MBTATransitManageFavoriteLocationsActivity extends Activity{

	// Fields in the Activity
	private TextView headertextview; //header view
	private TextView searchedittext; //input field for Favorite Locations Search
	private ImageView searchimageview; //find locations with a search on a specific name
	private CheckBox cbselectall; //checkbox for selecting all displayed favorite locations
	private TableLayout favtablelayout; //table for favorite locations info
	private Button deleteSelBT; //bt for deleting the selected or checked favorite locations
	private Button LoadMorebt; //bt for loading more favorite locations from DB

	// AdView for Admob
	private AdView mAdView;

	/**
	 * Key of the last row shown; 0 before the first load.
	 */
	private int maxpid=0; //pids or pks from db for loading more
	private int tagguiindex=0; //index of current gui row
	/**
	 * Next free table position; it advances by 5 after each full page.
	 */
	private int prevtagguiindex=0; //prev gui index used for continuing on from prev load when loading more
	/**
	 * Name filter; null or empty lists all favorites.
	 */
	private String FavQuery;
	/**
	 * Primary key deleted when tasktypeflag is 2.
	 */
	private int SelId;
	/**
	 * 1 does nothing, 2 deletes the row whose key is SelId, 3 deletes every checked row.
	 */
	private int tasktypeflag=1; //what is this async task meant to do
	/**
	 * Chooses where PrepareRouteData navigates: 0 route selection, 1 vehicle tracking, 2 real-time
	 * browse by route and stop.
	 */
	private int ActivityFlag=0; //flag navigation bt menu 

	//create an object for a progress dialog to display while working
	private ProgressDialog dialog;

	//Pass the referenced global object variables to service classes
	private MBTATransitGlobalVariables gvref= new MBTATransitGlobalVariables();

	//Condition Flag for Async task running
	private volatile int preptaskflag=0; 

	//db object variables
	private MBTATransitDbUtilities dbnew;
	/**
	 * Column order: 0 primary key, 1 name, 2 latitude, 3 longitude, 4 stop tag, 5 stop id.
	 */
	private Cursor curfavloc; 

	//Get Arrivals
	private String ArrivalStopTag; //stop tag for arrivals
	private String ArrivalStopId; //stop id for arrivals

	private String ArrivalStopTitle;

	//create array lists to hold detail row info
	private final ArrayList<Button> allgetDeleteButtons= new ArrayList<Button>();
	/**
	 * allgetDeleteButtons, allgetSelectcb, allgetArrivalsImageViews and allstrings are parallel
	 * lists. Each makeAgencyListTagGUI call appends exactly one entry to each, so the same index
	 * names the same row in all four. Entries are never removed here; a deletion relaunches the
	 * activity instead.
	 */
	private final ArrayList<CheckBox> allgetSelectcb= new ArrayList<CheckBox>();
	private final ArrayList<ImageView> allgetArrivalsImageViews= new ArrayList<ImageView>();

	//declare a arraylist of string arrays in which the row strings are passed to each click button objects
	private ArrayList<String[]> allstrings = new ArrayList<String[]>(); //name, latitude, longitude, pkid, stop tag, stop id

	//logic to check connectivity before proceeding further
	private boolean data_connection_flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managefavlocations_layout);

		//Banner for Phones
		// Look up the AdView as a resource and load a request.
		mAdView = (AdView) findViewById(R.id.adViewAll);
		AdRequest adr1=new AdRequest.Builder().build();

		mAdView.loadAd(adr1);	

		allstrings.clear();

		//lock screen to prevent rotation
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


		//check for available internet connectivity
		data_connection_flag= false;
		// The connection is checked once here. Search, arrivals and menu navigation all use this
		// snapshot rather than checking again. If the constructor throws, the flag stays false.
		try {
			dbnew=new MBTATransitDbUtilities(this);
			new MBTATransitFeedUtilities(dbnew,gvref);

			if(MBTATransitFeedUtilities.isNetworkAvailable(this)){
				data_connection_flag= true;
			}else{
				data_connection_flag= false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}



		Intent i = getIntent();
		FavQuery = i.getStringExtra("BrowseFavQuery");

		allgetDeleteButtons.clear();
		allgetSelectcb.clear();
		allgetArrivalsImageViews.clear();

		//get references to header views
		searchedittext=(TextView)findViewById(R.id.searchfavloceditText);
		// Showing the incoming query keeps the search box in step with the filter this screen was
		// opened with.
		searchedittext.setText(FavQuery);
		searchimageview=(ImageView)findViewById(R.id.searchimageView);

		cbselectall=(CheckBox) findViewById(R.id.favlocselectallcheckBox);
		headertextview=(TextView)findViewById(R.id.favlocationstextView);
		headertextview.setText("Favorite Locations");


		//Get References to Dynamic Layout TextViews
		favtablelayout=(TableLayout)findViewById(R.id.favlocdettablelayout);

		//Initialize DB
		int currentrow=0;
		try {
			dbnew=new MBTATransitDbUtilities(this);
			dbnew.open();

			//initial display of favorites

			if(FavQuery!=null && !FavQuery.equalsIgnoreCase(""))
				curfavloc=dbnew.getFavoriteLocationByName(FavQuery,maxpid);
			else		
				curfavloc=dbnew.getFavoriteLocation(maxpid);

			curfavloc.moveToFirst();

			// Reads at most five rows per load. Reading past the last row, or from an empty
			// cursor, throws and lands in the catch. currentrow holds the row being read when that happens,
			// so it is 0 only when the first read fails.
			for(int k=0;k<5;k++){
				currentrow=k;

				String vfavname=curfavloc.getString(1); //fav name
				float vlatitude=curfavloc.getFloat(2); //fav latit
				float vlongitude=curfavloc.getFloat(3); //fav longit
				// maxpid ends as the key of the last row read and is passed to the next query as
				// its paging key.
				maxpid=curfavloc.getInt(0); //fav id for pkid
				String vfavtag=curfavloc.getString(4); //fav tag for mbta stop
				String vfavid=curfavloc.getString(5); //fav id for mbta stop

				//make a dynamic detail row
				tagguiindex=prevtagguiindex+k;
				makeAgencyListTagGUI(vfavname, vlatitude, vlongitude, maxpid, tagguiindex, vfavtag, vfavid);
				curfavloc.moveToNext();
			}

			// Reached only when all five rows were read. A short page jumps to the catch first, so
			// prevtagguiindex keeps its old value.
			prevtagguiindex=tagguiindex+1; //increment for next load phase

			// close the cursors and the db (database connections)
			curfavloc.close();
			dbnew.close();

		}catch(Exception e1){
			// no row could be read at all
			if(currentrow==0){
				dbnew.close();
				Toast.makeText(getApplicationContext(), "No Favorite Locations to load", Toast.LENGTH_SHORT).show();
			}
		}





		//Bt to reload this activity based on entered search query
		searchimageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//get input query
				FavQuery=searchedittext.getText().toString();

				//pass query to display favorite locations
				if(data_connection_flag){
					// Searching relaunches this screen with the query as an extra and finishes the
					// current one, so the list is rebuilt from the first page.
					Intent i = new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity");
					i.putExtra("BrowseFavQuery", FavQuery);
					startActivity(i);
					finish(); //closes the current activity
				}else{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitManageFavoriteLocationsActivity.this);
					alertDialog.setTitle("Connectivity");
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.create().show();
				}

			}
		});


		cbselectall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// get state of checkbox and select all rows
				if(cbselectall.isChecked()){
					for(CheckBox cb:allgetSelectcb){
						cb.setChecked(true);
					}
				}else{
					for(CheckBox cb:allgetSelectcb){
						cb.setChecked(false);
					}						
				}
			}
		});


		deleteSelBT=(Button)findViewById(R.id.deleteselectbutton);
		deleteSelBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//start of progdialog based on status
				dialog= new ProgressDialog(MBTATransitManageFavoriteLocationsActivity.this);
				dialog.setMessage("Deleting Favorites..Please Wait");
				dialog.show();

				//start delete Selected checked rows from favorite locations and reset GUI
				tasktypeflag=3; //for deleting all checked favorites
				PrepareTaskData ptd=new PrepareTaskData(MBTATransitManageFavoriteLocationsActivity.this);
				ptd.execute();

				// The relaunch below happens only after preptaskflag turns 1, which doInBackground
				// sets as its last step.
				int m=0;
				//wait for task to complete
				while (preptaskflag==0){
					m++;
				}
				Toast.makeText(getApplicationContext(), "Favorite Locations deleted successfully", Toast.LENGTH_SHORT).show();

				//refresh and reload this activity
				Intent i = new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity");
				// Carrying FavQuery keeps the current name filter after the reload.
				i.putExtra("BrowseFavQuery", FavQuery);
				startActivity(i);
				finish();


			}
		});

		LoadMorebt=(Button)findViewById(R.id.loadmorefavbutton);
		LoadMorebt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//logic to load 'Load More' favorites after maxpid
				//Initialize DB
				int currentrow=0;
				try {
					dbnew=new MBTATransitDbUtilities(MBTATransitManageFavoriteLocationsActivity.this);
					dbnew.open();

					//handle load more when loading all favorite locations
					if(FavQuery!=null && !FavQuery.equalsIgnoreCase(""))
						curfavloc=dbnew.getFavoriteLocationByName(FavQuery,maxpid);
					else		
						curfavloc=dbnew.getFavoriteLocation(maxpid);

					curfavloc.moveToFirst();

					// Same five-row page as in onCreate, continuing after maxpid and at
					// prevtagguiindex.
					for(int k=0;k<5;k++){
						currentrow=k;

						String vfavname=curfavloc.getString(1); //fav name
						float vlatitude=curfavloc.getFloat(2); //fav latit
						float vlongitude=curfavloc.getFloat(3); //fav longit
						maxpid=curfavloc.getInt(0); //fav id for pkid
						String vfavtag=curfavloc.getString(4); //fav tag for mbta stop
						String vfavid=curfavloc.getString(5); //fav id for mbta stop

						//make a dynamic detail row
						tagguiindex=prevtagguiindex+k;
						makeAgencyListTagGUI(vfavname, vlatitude, vlongitude, maxpid, tagguiindex, vfavtag, vfavid);
						curfavloc.moveToNext();
					}

					prevtagguiindex=tagguiindex+1; //increment for next load phase

					// close the cursors and the db (database connections)
					curfavloc.close();
					dbnew.close();

				}catch(Exception e1){
					// no row could be read at all
					if(currentrow==0){
						// As in onCreate, the message appears only when not
						// even one more row could be read.
						dbnew.close();

						Toast.makeText(getApplicationContext(), "No Favorite Locations to load", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});


	}


	// This method programmatically adds favorite locations as rows to the favorites table
	private void makeAgencyListTagGUI(String stopname,float latitude, float longitude,int pkid,int index,String stoptag,String stopid){

		//get the latit and longit
		String jlatitude="Latitude : "+Float.toString(latitude);
		String jlongitude="Longitude : "+Float.toString(longitude);

		// inflater for the row layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// pad the stop name
		String paddedstopname;
		// Names shorter than 100 characters are padded with spaces to exactly 100; longer ones are
		// kept whole and never cut.
		if(stopname.length()<100){
			StringUtils su=new StringUtils();
			paddedstopname=su.padRight(stopname, 100);
		}
		else{
			paddedstopname=stopname;
		}

		// Add detail row
		final View newFavLoclistView = inflater.inflate(R.layout.favlocationsrow_layout,null);

		TextView favlocnametv=(TextView)newFavLoclistView.findViewById(R.id.favlocnametextView);
		favlocnametv.setText(paddedstopname);
		TextView favlocdesctv=(TextView)newFavLoclistView.findViewById(R.id.favlocdesctextView);

		// A non-empty stop tag marks a saved transit stop; otherwise the row shows its
		// coordinates.
		if(stoptag!=null && !stoptag.equalsIgnoreCase(""))
			favlocdesctv.setText("(MBTA Transit Stop)");
		else
			favlocdesctv.setText(jlatitude+"\n"+jlongitude);


		Button getDeletebt=(Button)newFavLoclistView.findViewById(R.id.favlocdelete); //delete
		allgetDeleteButtons.add(getDeletebt);

		ImageView getArrivalimg=(ImageView)newFavLoclistView.findViewById(R.id.favstoparrivalsimageView); //arrivals        	
		allgetArrivalsImageViews.add(getArrivalimg);

		// Only rows with a stop tag can request arrivals. INVISIBLE keeps the icon's space, so
		// rows stay aligned.
		if(stoptag==null || stoptag.equalsIgnoreCase(""))
			getArrivalimg.setVisibility(View.INVISIBLE);


		getArrivalimg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				// findViewById on a view whose own id matches returns that view, so bt is the
				// tapped icon itself. indexOf then finds its row by identity, since views do not
				// override equals.
				ImageView bt= (ImageView) v.findViewById(R.id.favstoparrivalsimageView);
				int k=allgetArrivalsImageViews.indexOf(bt);

				//get the current string of values at this object
				String [] stemp=allstrings.get(k); //name, latitude, longitude, pkid, stop tag, stop id

				//take the stop details of this row
				ArrivalStopTag=stemp[4];
				ArrivalStopTitle=stemp[0];
				ArrivalStopId=stemp[5];

				PrepareArrivalData prd=new PrepareArrivalData(MBTATransitManageFavoriteLocationsActivity.this);
				prd.execute();

			}
		});


		CheckBox getcbselect=(CheckBox)newFavLoclistView.findViewById(R.id.getfavloc); //select
		allgetSelectcb.add(getcbselect);


		// add formatted table row
		favtablelayout.addView(newFavLoclistView,index);


		getDeletebt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				//start of progdialog based on status
				dialog= new ProgressDialog(MBTATransitManageFavoriteLocationsActivity.this);
				dialog.setMessage("Deleting Favorites..Please Wait");
				dialog.show();


				//whats the current button id
				Button bt= (Button) v.findViewById(R.id.favlocdelete);
				// Same lookup as the arrivals icon: the tapped button, found by identity, gives
				// the row index into allstrings, whose entry 3 is the primary key.
				int k=allgetDeleteButtons.indexOf(bt);

				//get the current string of values at this object
				String [] stemp=allstrings.get(k); 

				//pkid of the row to delete
				SelId=Integer.parseInt(stemp[3]);

				//now start task
				tasktypeflag=2;
				//start delete of this row from favorite locations and reset GUI
				PrepareTaskData ptd=new PrepareTaskData(MBTATransitManageFavoriteLocationsActivity.this);
				ptd.execute();

				// Waits like the delete-selected handler does, so the reload shows the table
				// without the deleted row.
				int m=0;
				//wait for task to complete
				while (preptaskflag==0){
					m++;
				}
				Toast.makeText(getApplicationContext(), "Favorite Location deleted successfully", Toast.LENGTH_SHORT).show();

				//refresh and reload this activity
				Intent i = new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity");
				i.putExtra("BrowseFavQuery", FavQuery);
				startActivity(i);
				finish();
			}
		});


		// Entry order is name, latitude, longitude, pkid, stop tag, stop id. The handlers read
		// index 3 for the key and 0, 4 and 5 for arrivals, so this order must stay as it is. The
		// entry is appended before any click can run, so index k still matches the lists filled
		// above.
		String[] tmp={stopname,Float.toString(latitude),Float.toString(longitude),Integer.toString(pkid),stoptag,stopid};
		allstrings.add(tmp);

	}

	//Async task for deleting Favorites
	private class PrepareTaskData extends AsyncTask<Void, Object, String> {

		private String task="Success";
		private MBTATransitManageFavoriteLocationsActivity activityref;

		public PrepareTaskData(MBTATransitManageFavoriteLocationsActivity mffobj) {
			activityref=mffobj;
		}

		@Override
		protected String doInBackground(Void... params) {

			try{
				try{

					//Go to the DB and delete appropriate records
					dbnew=new MBTATransitDbUtilities(MBTATransitManageFavoriteLocationsActivity.this);

					if(tasktypeflag==1){ //default
						//do nothing

					}else if (tasktypeflag==2){ //deleting a row in the favorites db table

						dbnew.deleteFavoriteLocation(SelId);

					}else if(tasktypeflag==3){ //deleting all selected rows in favorites db table

						// indexOf(cb) gives the checkbox's row, which is the matching entry of
						// allstrings.
						for(CheckBox cb:allgetSelectcb){
							if(cb.isChecked()){
								//get the position or index of this checkbox in array

								int k=allgetSelectcb.indexOf(cb);
								//get the current string of values at this object
								String [] stemp=allstrings.get(k); 

								//pkid of the row to delete
								int pkid=Integer.parseInt(stemp[3]);

								dbnew.deleteFavoriteLocation(pkid);							
							}
						}

					}	

				}catch(Exception e){
					e.printStackTrace();
				}
			}catch (Throwable throwable){
				//ignored
			}
			// Set outside both try blocks, so it is reached even when a delete throws. The click
			// handlers' wait loops end only once this runs.
			preptaskflag=1;

			return task;
		}//end of doinbackground

		@Override
		protected void onProgressUpdate(Object... values) {



		}
		@Override
		protected void onPostExecute(String result) {

			// stop showing progress dialog when the method is done.

			if(activityref.dialog.isShowing()){
				activityref.dialog.dismiss();

			}			


		}

	}


	//private utility class to pad strings
	private class StringUtils {

		public String padRight(String s, int n) {

			// For n = 100 this builds "%1$-100s": left-justify in a field of n characters. For
			// example, "Park St" (7 characters) gains 93 trailing spaces.
			return String.format("%1$-" + n + "s", s);  

		}

	}


	//Async task for preparing route data sets
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {

		private String task="Success";
		private MBTATransitManageFavoriteLocationsActivity activityref;

		public PrepareRouteData(MBTATransitManageFavoriteLocationsActivity mffobj) {
			activityref=mffobj;
		}

		@Override
		protected void onPreExecute(){

			activityref.dialog= new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Route List..Please Wait");
			activityref.dialog.show();

		} //end of PREXECUTE

		@Override
		protected String doInBackground(Void... params) {


			try{
				try{


					dbnew=new MBTATransitDbUtilities(MBTATransitManageFavoriteLocationsActivity.this);
					new MBTATransitFeedUtilities(dbnew,gvref);


				}catch(Exception e){
					e.printStackTrace();
				}
			}catch (Throwable throwable){
				//ignored
			}

			return task;
		}//end of doinbackground

		@Override
		protected void onProgressUpdate(Object... values) {

		}
		@Override
		protected void onPostExecute(String result) {

			// stop showing progress dialog when the method is done.
			if(activityref.dialog.isShowing()){
				activityref.dialog.dismiss();

			}			

			// Any other ActivityFlag value leaves this screen open, with only the dialog
			// dismissed.
			if(data_connection_flag){
				if(ActivityFlag==0){ //route list
					Intent i = new Intent("com.solsavel.MBTATransitRouteSelectionActivity");
					startActivity(i);
					finish();
				}else if(ActivityFlag==1){ //vehicle tracking
					Intent i = new Intent("com.solsavel.MBTATransitVehicleTrackActivity");
					startActivity(i);
					finish();
				}else if(ActivityFlag==2){ //rt browse by route stop system
					Intent i = new Intent("com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");
					startActivity(i);
					finish();
				}
			}else{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityref);         
				alertDialog.setTitle("Connectivity");      
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");    
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {      
					public void onClick(DialogInterface dialog, int which) {     
						dialog.dismiss();        
					}      
				});               
				alertDialog.create().show();
			}

		}

	}


	//Async task for preparing Arrivals data
	private class PrepareArrivalData extends AsyncTask<Void, Object, String> {

		private String task="Success";
		private MBTATransitManageFavoriteLocationsActivity activityref;

		public PrepareArrivalData(MBTATransitManageFavoriteLocationsActivity mffobj) {
			activityref=mffobj;
		}

		@Override
		protected void onPreExecute(){

			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Arrivals Data..Please Wait");
			activityref.dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			try{
				try{

					//create feed and db object
					dbnew=new MBTATransitDbUtilities(MBTATransitManageFavoriteLocationsActivity.this);
					MBTATransitFeedUtilities parrivalfeedobj=new MBTATransitFeedUtilities(dbnew,gvref);

					//get the arrivals for the selected stop
					parrivalfeedobj.PredictionsWrapper("", ArrivalStopTag, "", ArrivalStopTitle, ArrivalStopId);

				}catch(Exception e){
					e.printStackTrace();
				}
			}catch (Throwable throwable){
				//ignored
			}
			return task;
		}//end of doinbackground

		@Override
		protected void onProgressUpdate(Object... values) {



		}
		@Override
		protected void onPostExecute(String result) {

			if(activityref.dialog.isShowing()){
				activityref.dialog.dismiss();
			}

			// check for a data connection and then launch arrivals activity
			if(data_connection_flag){

				// Route fields are empty because a favorite carries only a stop. The stop tag and
				// title come from the tapped row, and FavQuery is passed on with FromFavFlag set
				// to 1.
				Intent i = new Intent("com.solsavel.MBTATransitArrivalsActivity");
				i.putExtra("RouteTag", "");
				i.putExtra("RouteName", "");
				i.putExtra("ArrivalStopTag", ArrivalStopTag);
				i.putExtra("ArrivalStopTitle", ArrivalStopTitle);
				i.putExtra("RouteDirection", "");
				i.putExtra("BrowseStopQuery", "");
				i.putExtra("AllStopsFlag", 1);
				i.putExtra("FromFavFlag", 1);
				i.putExtra("BrowseFavQuery", FavQuery);

				startActivity(i);
				finish();

			}else{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityref);         
				alertDialog.setTitle("Connectivity");      
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");    
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {      
					public void onClick(DialogInterface dialog, int which) {     
						dialog.dismiss();        
					}      
				});               
				alertDialog.create().show();
			}


		}

	}



	@Override
	public void onResume() {
		super.onResume();

		//Resume the adView.
		mAdView.resume();
	}

	@Override
	public void onPause() {
		//Pause the adView.
		mAdView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {

		//Destroy the adView.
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


	//Menu related code
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// setShowAsAction exists only from API 11, the first level above GINGERBREAD_MR1. Older
		// devices inflate the XML menu instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			CreateMenu(menu);
		else {
			MenuInflater inflator = getMenuInflater();
			inflator.inflate(R.menu.actransit_menu, menu);}
		return true;
	}

	private void CreateMenu(Menu menu) {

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

	private boolean MenuChoice(MenuItem item) {

		// On API 11 and up, every menu selection toggles the fragment tagged "MENU_FRAGMENT",
		// whatever item was chosen. When no such fragment exists, findFragmentByTag returns null
		// and isVisible throws. The catch block then adds a new fragment, so the first press
		// always opens the menu.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){

			MBTATransitMenuFragmentActivity menufragment = (MBTATransitMenuFragmentActivity) getFragmentManager()
					.findFragmentByTag("MENU_FRAGMENT");
			try{
				if (menufragment.isVisible()) {

					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();

					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_left, R.anim.slide_out_right);

					fragmentTransaction.remove(menufragment);

					fragmentTransaction.commit();	
				} 

				else {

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
			}catch (Exception e1) {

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
		}else{

			//app for versions up to GB
			if(data_connection_flag){

				switch (item.getItemId()) {

				case R.id.routeschedule:				
					ActivityFlag=0;
					//prepare the route list
					PrepareRouteData prod=new PrepareRouteData(MBTATransitManageFavoriteLocationsActivity.this);
					prod.execute();	    

					return true;

				case R.id.vehicletracking:
					//vehicle tracking activity
					ActivityFlag=1;
					//prepare the route list
					PrepareRouteData pd=new PrepareRouteData(MBTATransitManageFavoriteLocationsActivity.this);
					pd.execute();	    

					return true;

				case R.id.rtarrivals:

					ActivityFlag=2;
					// prepare the route list
					PrepareRouteData prdd=new PrepareRouteData(MBTATransitManageFavoriteLocationsActivity.this);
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
				case R.id.tripplanner:
					// trip planner
					Intent tp = new Intent("com.solsavel.MBTATransitTripSourceActivity");
					startActivity(tp);
					finish();

					return true;

				case R.id.places:
					// places search
					Intent pl = new Intent("com.solsavel.MBTATransitSurfPlacesActivity");
					startActivity(pl);
					finish();

					return true;
				case R.id.exit:
					//to exit any of the activities
					Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					homeIntent.addCategory(Intent.CATEGORY_HOME);
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(homeIntent);
					finish();
					// Ends the whole process after the home screen is started, not just this
					// activity.
					System.exit(0);

					return true;

				default:
					return false;


				}

			}else{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						MBTATransitManageFavoriteLocationsActivity.this);

				// Setting Dialog Title
				alertDialog.setTitle("Connectivity");

				// Setting Dialog Message
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");

				// Setting OK Button
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				// Showing Alert Message
				alertDialog.create().show();

			}

			return true;


		}


		return true;

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Back opens the main activity and finishes this one, rather
		// than returning to the previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent i = new Intent(this, MBTATransitMainActivity.class);
			startActivity(i);
			finish();

			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}		


}
