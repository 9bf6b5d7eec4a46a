/*
 * Lists transit routes that match a search string, reading them from the local database five at a
 * time, and lets the user open the schedule of a chosen route. onCreate reads the query from the
 * RouteName extra and fills the first page; the Load More button repeats the same read, passing
 * getroutesData the column-2 value of the last row shown and inserting new rows after the ones
 * already in the table. Each row's map icon and its name, tag and key go in at the same position
 * of two parallel lists, so a tap can be traced back to its route. The tap then starts a
 * background task that calls RoutesScheduleWrapper before the detail screen opens. A connectivity
 * flag, sampled once in onCreate, gates search, menu navigation and the back key.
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
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MBTATransitRouteSelectionActivity extends Activity{

	private TableLayout realtimeroutetablelayout;
	/**
	 * Cursor of the page being read; it is reassigned on every page and closed on both the success
	 * and failure paths.
	 */
	private Cursor currouteloc;
	private Button LoadMorebt;
	/**
	 * Search text passed to getroutesData. It comes from the RouteName extra in onCreate, or from
	 * the search box when the search icon is tapped.
	 */
	private String RouteQuery;
	private String ExistingRouteTag,ExistingRouteName;
	private TextView searchedittext,headertextview;
	private ImageView searchimageview;
	/**
	 * Database helper shared by the paging code on the UI thread and by both AsyncTasks, which
	 * reassign it from their worker threads.
	 */
	private MBTATransitDbUtilities dbnew;
	/**
	 * Single instance handed to every MBTATransitFeedUtilities built here, so any state it holds
	 * carries over between those calls.
	 */
	private MBTATransitGlobalVariables gvref= new MBTATransitGlobalVariables();
	/**
	 * Holds the map icon of each row in insertion order. Entry k matches entry k of allstrings,
	 * which is how a tapped icon finds its route.
	 */
	private final ArrayList<ImageView> allgetDirectionsImageViews = new ArrayList<ImageView>();
	/**
	 * One {name, tag, key-as-text} array per row, appended in the same call that appends the
	 * matching icon, so the indexes of the two lists stay aligned.
	 */
	private ArrayList<String[]> allstrings=new ArrayList<String[]>();  
	/**
	 * maxpid is the key of the last row read and is passed back to getroutesData for the next
	 * page. tagguiindex is the table position of the last row added. prevtagguiindex is the first
	 * position the next page will use. ActivityFlag picks the screen PrepareRouteData opens.
	 */
	private int maxpid=0,tagguiindex=0,prevtagguiindex=0,ActivityFlag=0;
	/**
	 * Set once here in onCreate and never refreshed, so later handlers act on connectivity as it
	 * was when the screen opened.
	 */
	private boolean data_connection_flag;
	private AdView mAdView;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.realtimerouteselect_layout);
	        mAdView = (AdView) findViewById(R.id.adViewAll);
		    mAdView.loadAd(new AdRequest.Builder().build());
		    allstrings.clear();
	        // The screen is locked to portrait and kept awake while this activity is in front.
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        // Starts as false before the try, so if building the helpers throws, the screen acts
	        // as if offline.
	        data_connection_flag=false;
	    	try
	    	{
	    		dbnew = new MBTATransitDbUtilities(this);
	        	// The object is built only for what its constructor does; no reference to it is
	        	// kept.
	        	new MBTATransitFeedUtilities(dbnew,gvref);
	        	if(!(MBTATransitFeedUtilities.isNetworkAvailable(this)))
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
	        allgetDirectionsImageViews.clear();
	        RouteQuery=this.getIntent().getStringExtra("RouteName");
	        searchedittext = (TextView) findViewById(R.id.searchrouteeditText);
        	searchedittext.setText(RouteQuery);
        	searchimageview = (ImageView) findViewById(R.id.searchrouteimageView);
        	headertextview = (TextView) findViewById(R.id.realtimeroutestextView);
        	headertextview.setText("Route Schedule : Select Route");
	        realtimeroutetablelayout=(TableLayout)findViewById(R.id.realtimeroutedettablelayout);
	        int currentrow=0;
	        // Loads a page of up to five routes; reading past the last row throws and ends the page
	        try
	        {
	        	 // A fresh helper is built and opened for the page read, replacing the one built
	        	 // in the try block above.
	        	 dbnew = new MBTATransitDbUtilities(this);
	        	 dbnew.open();
	    		 currouteloc=dbnew.getroutesData(maxpid, RouteQuery);
	    		 currouteloc.moveToFirst();
	    		 for(int k=0;k<5;k++)
	    		 {
	    			    currentrow=k;
	    			    String vroutetag = currouteloc.getString(1);
	    			    String vroutename = currouteloc.getString(0);
	    			    // Overwritten on every row, so after the loop it holds the column-2 value
	    			    // of the last row shown. The next page starts from that value.
	    			    maxpid = currouteloc.getInt(2);
	    			    // Rows are inserted at consecutive table positions that continue from the
	    			    // previous page. For example, the first page uses positions 0 to 4,
	    			    // prevtagguiindex becomes 5, and the next page uses 5 to 9.
	    			    tagguiindex=prevtagguiindex+k;
	    			    makeAgencyListTagGUI(vroutetag,vroutename,maxpid,tagguiindex);
	    			    currouteloc.moveToNext();
	    		 }
	    		 // Runs only when all five rows were read. If the loop throws on a short page,
	    		 // prevtagguiindex keeps its old value.
	    		 prevtagguiindex=tagguiindex+1;
	    		 currouteloc.close();
	        	 dbnew.close();
	    	}
	    	catch(Exception e)
	    	{
	    		// The toast appears only when the very first row of a page fails, meaning the
	    		// query returned nothing more. A failure partway through keeps the rows already
	    		// added without a message. Either way the cursor and database are closed.
	    		if(currouteloc != null) currouteloc.close();
	    		dbnew.close();
	    		if(currentrow==0){
	    			Toast.makeText(getApplicationContext(), "No Routes to load", Toast.LENGTH_SHORT).show();
	    		}
	    	}
	     
	    	LoadMorebt = (Button) findViewById(R.id.loadmorerealtimeroutebutton);
	    	LoadMorebt.setOnClickListener(new View.OnClickListener() 
	        {
	        	public void onClick(View v) 
	        	{
	        		// Same paging steps as onCreate; the shared fields maxpid and prevtagguiindex
	        		// carry the position between clicks.
	        		int currentrow=0;
					try
					{
						dbnew = new MBTATransitDbUtilities(MBTATransitRouteSelectionActivity.this);
						dbnew.open();
			    		currouteloc=dbnew.getroutesData(maxpid, RouteQuery);
			    		currouteloc.moveToFirst();
			    		for(int k=0;k<5;k++)
			    		{
			    			currentrow=k;
			    			String vroutetag = currouteloc.getString(1);
			    			String vroutename = currouteloc.getString(0);
			    			maxpid = currouteloc.getInt(2);
			    			tagguiindex=prevtagguiindex+k;
			    			makeAgencyListTagGUI(vroutetag,vroutename,maxpid,tagguiindex);
			    		    currouteloc.moveToNext();
			    		}
			    		prevtagguiindex=tagguiindex+1;
			    		currouteloc.close();
			    		dbnew.close();
					}
					catch(Exception e)
					{
						if(currouteloc != null) currouteloc.close();
						dbnew.close();
						if(currentrow==0){
			    			Toast.makeText(getApplicationContext(), "No Routes to load", Toast.LENGTH_SHORT).show();
			    		}
					}
	        		
	        	}
	        });
	    	
	        searchimageview.setOnClickListener(new View.OnClickListener() 
	    	{
				public void onClick(View v) 
				{
					// The typed text replaces the current query and is passed to a new instance of
					// this activity through the implicit action. finish() then removes the old
					// list from the back stack.
					RouteQuery=searchedittext.getText().toString();
					if(data_connection_flag)
	    			{
		    			Intent i = new Intent("com.solsavel.MBTATransitRouteSelectionActivity");
		    			i.putExtra("RouteName", RouteQuery);
		    			startActivity(i);
		    			finish();
	    			}
		        	else
		        	{
		        		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitRouteSelectionActivity.this);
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
	    	
	 }
	    
	    /**
	     * Inflates one route row, inserts it at table position index, and records its icon and
	     * strings in the two parallel lists. index must not exceed the table's current child
	     * count, or addView will throw.
	     */
	    private void makeAgencyListTagGUI(String sroutetag,String sroutename,int pkid,int index)
	    {
	    	LayoutInflater inflater = (LayoutInflater)MBTATransitRouteSelectionActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	String paddedroutename;
        	// Names shorter than 100 characters are padded with spaces to width 100. For example,
        	// "Red" becomes "Red" followed by 97 spaces. Longer names are left as they are.
        	if(sroutename.length()<100)
        	{
        		paddedroutename=new StringUtils().padRight(sroutename,100);
        	}
        	else
        	{
        		paddedroutename=sroutename;
        	}
        	View newStopLoclistView = inflater.inflate(R.layout.realtimerouteselectrow_layout, null);
        	ImageView routeim = (ImageView) newStopLoclistView.findViewById(R.id.realtimerouterowimageView);
	        routeim.setImageResource(R.drawable.routes);
        	TextView routenametv = (TextView) newStopLoclistView.findViewById(R.id.realtimeroutenametextView);
        	routenametv.setText(paddedroutename);
        	ImageView routemapim = (ImageView) newStopLoclistView.findViewById(R.id.realtimeroutemaprowimageView);
	        routemapim.setImageResource(R.drawable.routedirection);
        	ImageView routedirectim = (ImageView) newStopLoclistView.findViewById(R.id.realtimeroutedirectionrowimageView);
        	// The third icon in the row stays hidden but still takes up its layout space.
        	routedirectim.setVisibility(View.INVISIBLE);
	        // The icon is appended before the row is added and before the matching strings, all in
	        // this one call, so both lists grow together.
	        allgetDirectionsImageViews.add(routemapim);
        	realtimeroutetablelayout.addView(newStopLoclistView,index);
        	routemapim.setOnClickListener(new View.OnClickListener() 
    		{
       			public void onClick(View v) 
       			{
					// Calling findViewById on a view returns that view itself when the id matches,
					// so im is the tapped icon. Its position in allgetDirectionsImageViews gives
					// the matching index in allstrings.
					ImageView im = (ImageView)v.findViewById(R.id.realtimeroutemaprowimageView);
					int k = allgetDirectionsImageViews.indexOf(im);
					String[] stemp=allstrings.get(k); 
					// The tag and name are stored in fields because PrepareRouteDetailsData reads
					// them later, in doInBackground and onPostExecute.
					ExistingRouteTag=stemp[1];
					ExistingRouteName=stemp[0];
					PrepareRouteDetailsData prdd = new PrepareRouteDetailsData(MBTATransitRouteSelectionActivity.this);
					prdd.execute();
	       		}
        	});
        	String[] tmp = {sroutename,sroutetag,Integer.toString(pkid)};
        	allstrings.add(tmp);
	    }
	    
	    private class StringUtils 
	    {
	    	public String padRight(String s, int n) 
	    	{
	    	     // Builds a format such as "%1$-100s", which left-justifies s and fills it with
	    	     // spaces up to n characters.
	    	     return String.format("%1$-" + n + "s", s);   
	    	}
	    	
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
	    
	    
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) 
	    {
	    	super.onCreateOptionsMenu(menu);
			// API levels above GINGERBREAD_MR1 get one action-bar item that opens the slide-in
			// menu fragment. Older levels inflate the full options menu from XML and handle each
			// item in MenuChoice.
			if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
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
	    		// setShowAsAction exists only from API 11, so this method is reached only on the
	    		// newer branch above.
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
	    	// On the newer API branch, every item toggles the menu fragment no matter which was
	    	// chosen.
	    	if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
	  		{
	    		// This is null until the fragment has been added once. Calling isVisible on null
	    		// then throws, and the catch block adds the first fragment.
	    		MBTATransitMenuFragmentActivity menufragment =  (MBTATransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
	    		try
	    		{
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
			    		fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
			    	    fragmentTransaction.commit();
		    		}
		    	
	    		}
	    		catch(Exception e1)
	    		{
	    			FragmentManager fragmentManager = getFragmentManager();
	    			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
	    			MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
	    			fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
	    			fragmentTransaction.commit();
	    		}     	
	    	    	
	  		}
	    	else
	    	{
	    		// The older API menu acts only when the screen opened with a connection; otherwise
	    		// it shows the connectivity dialog and reports the item as handled.
	    		if(data_connection_flag)
				{
			    	switch (item.getItemId()) 
			    	{
			    		case R.id.routeschedule:
			    		{
			    			// ActivityFlag is read only when the task's onPostExecute runs, so it
			    			// must be set before execute() is called.
			    			ActivityFlag=0;
			    			PrepareRouteData prod = new PrepareRouteData(MBTATransitRouteSelectionActivity.this);
			    			prod.execute();
			    			return true;   			
			    		}
			    		case R.id.vehicletracking:
			    		{
			    			ActivityFlag=1;
			    			PrepareRouteData pd = new PrepareRouteData(MBTATransitRouteSelectionActivity.this);
			    			pd.execute();
			    			return true;	
			    		}	
			    		case R.id.rtarrivals:
			    		{
			    			ActivityFlag=2;
			    			PrepareRouteData prdd = new PrepareRouteData(MBTATransitRouteSelectionActivity.this);
			    			prdd.execute();
			    			return true;
			    		}
			    		case R.id.tripplanner:
			    		{
			    			Intent tp = new Intent("com.solsavel.MBTATransitTripSourceActivity");
			    			startActivity(tp);
			    			finish();
			    			return true;
			    		}
			    		case R.id.places:
			    		{
			    			Intent pl = new Intent("com.solsavel.MBTATransitSurfPlacesActivity");
			    			startActivity(pl);
			    			finish();
			    			return true;
			    		}
			    		case R.id.managefavorites:
			    		{
			    			Intent i = new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity");
			    			startActivity(i);
			    			finish();
			    			return true;
			    		}
			    		case R.id.viewfavorites:
			    		{
			    			// Unlike the other destinations, this one does not finish the current
			    			// screen, so Back returns here.
			    			Intent favoritesIntent = new Intent("com.solsavel.MBTATransitDisplayMapActivity");
			    			startActivity(favoritesIntent);
			    			return true;
			    		}
			    		case R.id.setproximityalert:
			    		{
			    			Intent alertIntent = new Intent("com.solsavel.MBTATransitSelectAlertLocationActivity");
			    			startActivity(alertIntent);
			    			finish();
			    			return true;
			    		}
			    		case R.id.exit:
			    		{
			    			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			    			homeIntent.addCategory( Intent.CATEGORY_HOME );
			    			homeIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			    			startActivity(homeIntent);
			    			finish();
			    			// Ends the process after sending the user to the home screen, so the
			    			// return below is never reached.
			    			System.exit(0);
			    			return true;
			    		}
			    		default:
			    			return false;
			    	}
		    	}
		    	else
		    	{
		    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitRouteSelectionActivity.this);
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
	    	// Reached on the newer API path and on the offline path; both report the item as
	    	// handled.
	    	return true;
	    	
	    }
	    
	  	   
	    public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {
			// Back goes to the main activity only when online; offline it shows the dialog and
			// stays here. Either way the key is consumed, so the default back handling never runs.
			if (keyCode == KeyEvent.KEYCODE_BACK) 
			{
				if(data_connection_flag)
				{
					Intent i = new Intent(MBTATransitRouteSelectionActivity.this,MBTATransitMainActivity.class);
					startActivity(i);
					finish();
				}
	        	else
	        	{
	        		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitRouteSelectionActivity.this);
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
				return (true);
			}
			return (super.onKeyDown(keyCode, event));
		}
		
		/**
		 * Shows a progress dialog while the helpers are rebuilt on a worker thread, then opens the
		 * screen chosen by ActivityFlag.
		 */
		private class PrepareRouteData extends AsyncTask<Void, Object, String>
	    {
	    	/**
	    	 * Never changed, so doInBackground always returns "Success" and onPostExecute does not
	    	 * branch on it.
	    	 */
	    	private String task="Success";
	    	private MBTATransitRouteSelectionActivity activityref;
	    	private ProgressDialog dialog;
	    	
	    	public PrepareRouteData (MBTATransitRouteSelectionActivity activity)
	    	{
	    		this.activityref = activity;
	    	}
	    	
	    	protected void onPreExecute() 
	    	{  	
	    		// Each task keeps its own dialog, so onPostExecute dismisses the one it showed.
	    		dialog = new ProgressDialog(activityref);
	    		dialog.setMessage("Loading Route List..Please Wait");
	    		dialog.show();
	    	}
	    	@Override
	    	protected String doInBackground(Void... params) 
	    	{
	    		// The inner catch logs any Exception. The outer catch silently swallows Errors and
	    		// other Throwables. Neither changes the result.
	    		try
	    		{
	    			try
	    			{
	    				// Runs on the worker thread and replaces the outer class's shared dbnew.
	    				dbnew = new MBTATransitDbUtilities(MBTATransitRouteSelectionActivity.this);
	    				new MBTATransitFeedUtilities(dbnew,gvref);
	    			}
	    			catch(Exception e)
	    			{
	    				e.printStackTrace();
	    			}
	    		}
	    		catch(Throwable t)
	    		{
	    		}
	    		return task;	 
	    	}
	      		
	    	protected void onProgressUpdate(Object ... obj)
	    	{  		
	    	}
	    		 
	    	protected void onPostExecute(String result) 
	    	{
	    		if (dialog.isShowing()) 
	    		{
	    			dialog.dismiss();
	    		}
	    		if(data_connection_flag)
				{
		    		if(ActivityFlag==0)
		    		{
		    			// This intent carries no RouteName extra, so the new instance reads a null
		    			// query in onCreate.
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
		
		 /**
		  * Calls RoutesScheduleWrapper for the selected tag on a worker thread, then opens the
		  * route detail screen with the tag and name as extras.
		  */
		 private class PrepareRouteDetailsData extends AsyncTask<Void, Object, String>
		    {
		    	private String task="Success";
		    	private MBTATransitRouteSelectionActivity activityref;
		    	private ProgressDialog dialog;
		    	
		    	public PrepareRouteDetailsData (MBTATransitRouteSelectionActivity activity)
		    	{
		    		this.activityref = activity;
		    	}
		    	
		    	protected void onPreExecute() 
		    	{  	
		    		dialog = new ProgressDialog(activityref);
		    		dialog.setMessage("Loading Route Schedule Details..Please Wait");
		    		dialog.show();
		    	}
		    	@Override
		    	protected String doInBackground(Void... params) 
		    	{
		    		try
		    		{
		    			try
		    			{
			    			 // Uses ExistingRouteTag as it was set by the row tap that started
			    			 // this task.
			    			 dbnew = new MBTATransitDbUtilities(MBTATransitRouteSelectionActivity.this);
			    			 MBTATransitFeedUtilities proutedetailsobj = new MBTATransitFeedUtilities(dbnew,gvref);
			    			 // If this call throws, the error is only logged, and onPostExecute
			    			 // still opens the detail screen.
			    			 proutedetailsobj.RoutesScheduleWrapper(ExistingRouteTag);
		    			}
		    			catch(Exception e)
		    			{
		    				e.printStackTrace();
		    			}		
		    		}
		    		catch(Throwable t)
		    		{
		    		}
		    		return task;	 
		    	}	      		
		    	
		    	
		    	protected void onProgressUpdate(Object ... obj)
		    	{  		
		    	}
		    		 protected void onPostExecute(String result) 
		    		 {
		    			 if (dialog.isShowing()) 
		    			 {
		    				 dialog.dismiss();
		    			 }
		    				 
		    	if(data_connection_flag)
				{
	    			 Intent i = new Intent("com.solsavel.MBTATransitRouteDetailSelectionActivity");
	    			 // The detail screen receives the same tag and name that the row tap stored in
	    			 // ExistingRouteTag and ExistingRouteName.
	    			 i.putExtra("RouteTag", ExistingRouteTag);
	    			 i.putExtra("RouteName", ExistingRouteName);
	    			 startActivity(i);
	    			 finish();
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

}
