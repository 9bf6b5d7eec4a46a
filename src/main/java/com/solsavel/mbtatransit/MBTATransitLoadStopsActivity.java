/*
 * Shows a route's stops, or all stops when no route tag arrives in the intent, five rows at a time
 * from the local database, optionally filtered by a search query. For each stop the user can open
 * arrivals, set a proximity alert or save a favorite, and the whole route can be opened as a map.
 * onCreate reads the intent extras, loads the first page and wires the search, load-more and map
 * buttons. Each load calls makeAgencyListTagGUI per row, which records the row's three action
 * icons and its string data at the same position in parallel lists, so a tap is mapped back to its
 * row by list position. Network availability is checked once in onCreate, and the search, row, map
 * and back-key handlers and the older-device menu consult that flag before starting another
 * activity. Three AsyncTasks share one progress dialog, work off the UI thread, then start the
 * next activity by its action string.
 */
package com.solsavel.mbtatransit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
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

public class MBTATransitLoadStopsActivity extends Activity {
		   
	/**
	 * Intent extras describing what is listed; a null or empty RouteTag means all-stops mode. The
	 * Arrival fields carry the tapped stop into PrepareArrivalData, whose doInBackground reads
	 * them from the activity rather than taking parameters.
	 */
	private String StopQuery,RouteTag,RouteName,RouteDirection,ArrivalStopId,ArrivalStopTag,ArrivalStopTitle,RouteDirectionTag;
	/**
	 * Progress dialog shared by the three background tasks; each task replaces it in onPreExecute
	 * and dismisses it in onPostExecute.
	 */
	private ProgressDialog dialog;
	private TextView searchedittext,headertextview;
	private ImageView searchimageview,RouteMapbt;
	private Button LoadMorebt;
	/**
	 * Stop picked for saving as a favorite, set when a row's save icon is tapped and read later by
	 * the confirm dialog's OK handler, so the dialog saves the most recently tapped stop.
	 */
	private String nstopid,nstoptag,nstoptitle;
	/**
	 * currentlatitude and currentlongitude come from preferences and are 0 when nothing was
	 * stored; nlatitude and nlongitude feed the favorite insert.
	 */
	private float nlatitude,nlongitude,currentlatitude,currentlongitude;
    /**
     * Cursor reused by the first load and by Load More; each load replaces it and closes it when
     * done or on failure.
     */
    private Cursor curstoploc;
    private MBTATransitDbUtilities dbnew;
    private TableLayout stoptablelayout;   
    /**
     * Parallel lists: entry n of each icon list and of allstrings belongs to the nth row built,
     * because makeAgencyListTagGUI appends to all four in one call. The tap handlers depend on
     * this alignment to find their row data.
     */
    private final ArrayList<ImageView> allsetAlertImageViews = new ArrayList<ImageView>();
    private final ArrayList<ImageView> allgetArrivalsImageViews = new ArrayList<ImageView>();
    private final ArrayList<ImageView> allsaveStopImageViews = new ArrayList<ImageView>();
    /**
     * Each array holds, in order: route tag, direction title, stop tag, stop title, stop id,
     * latitude, longitude and primary key, with the numbers stored as strings.
     */
    private ArrayList<String[]> allstrings = new ArrayList<String[]>();
    /**
     * maxpid holds column 0 of the last row read and is passed to the next database query;
     * tagguiindex is the table position of the row being added, and prevtagguiindex is where the
     * next page starts.
     */
    private int maxpid=0,tagguiindex=0,prevtagguiindex=0;
    /**
     * Set only in onCreate; nothing refreshes it later, so a connection change while this screen
     * is open is not noticed by the handlers that read it.
     */
    private boolean data_connection_flag;
    /**
     * Passed into every MBTATransitFeedUtilities built by this activity.
     */
    private MBTATransitGlobalVariables gvref = new MBTATransitGlobalVariables ();
    /**
     * Chooses where PrepareRouteData goes: 0 route selection, 1 vehicle tracking, 2 browse by
     * route and stop. The older-device menu sets it just before starting the task.
     */
    private int ActivityFlag =0;
	private AdView mAdView;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);					
		// The layout must be set before the findViewById calls below, and the ad view must exist
		// before onResume calls mAdView.resume.
		setContentView(R.layout.stoplocations_layout);		
	
	    //Ad integration
	    mAdView = (AdView) findViewById(R.id.adViewAll);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
	  //Ad integration
	    
	    allstrings.clear();
	    
        // Portrait is forced and the screen is kept on while this activity is in front.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
    	// A missing saved position reads as 0; if either coordinate is 0, every row later hides
    	// its distance and bearing icons.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	currentlatitude = prefs.getFloat("CURRENTLAT", 0);
    	currentlongitude = prefs.getFloat("CURRENTLON", 0);
    	
	    // Starts offline; if building the database or feed helper throws, the flag stays false and
	    // the guarded handlers show the connectivity dialog instead of navigating.
	    data_connection_flag = false;
        try {
	        dbnew = new MBTATransitDbUtilities(this); 
	        new MBTATransitFeedUtilities(dbnew,gvref);	       	               	   
            if (!MBTATransitFeedUtilities.isNetworkAvailable(this)) {
        	   data_connection_flag = false;
           } else {
        	   data_connection_flag = true;
           }
	    }catch(Exception e1){
	      e1.printStackTrace();
	    }
        
        // For RouteTag and StopQuery, a missing extra (null) and an empty string are treated alike
        // in every check below.
        RouteTag= getIntent().getStringExtra("RouteTag"); 
        RouteName = getIntent().getStringExtra("RouteName");    
        RouteDirection = getIntent().getStringExtra("RouteDirection");
        RouteDirectionTag = getIntent().getStringExtra("RouteDirectionTag");
        StopQuery = getIntent().getStringExtra("BrowseStopQuery");
            
        // The lists start empty so that list position n matches the nth row added to the table.
        allsetAlertImageViews.clear();
        allgetArrivalsImageViews.clear();
        allsaveStopImageViews.clear();
                
        searchedittext=(TextView) findViewById(R.id.searchstoploceditText); 
        searchedittext.setText(StopQuery);
        searchimageview=(ImageView)findViewById(R.id.searchstopimageView);  
        headertextview =(TextView) findViewById(R.id.stoplocationstextView);
        
    	if ((RouteTag == null) || RouteTag.equalsIgnoreCase("")){
            headertextview.setText("All Stops for ACTransit");            
    	} else {
        	headertextview.setText("Stops for Route : "+RouteName+" and Direction : "+RouteDirection); 
    	}
        
        stoptablelayout = (TableLayout)findViewById(R.id.stoplocdettablelayout);
    	// i records which of the five rows was being read when an exception ends the loop; it
    	// stays 0 only if the very first row fails, the one case that shows the no-stops toast.
    	int i = 0;
		//Query database and get cursor
        try {
        	dbnew = new MBTATransitDbUtilities(this);
        	dbnew.open();
        	// An empty query is passed as null so the database call gets no filter; maxpid is
        	// still 0 here, the value used for the first page.
        	if((StopQuery == null) || StopQuery.equalsIgnoreCase("")) {
                curstoploc = dbnew.getrouteConfigDetailglb(RouteTag,RouteDirection,maxpid,null,RouteDirectionTag);
        	} else {
                curstoploc = dbnew.getrouteConfigDetailglb(RouteTag,RouteDirection,maxpid,StopQuery,RouteDirectionTag);	    		
        	}//Run for 5 iterations
        	// Exactly five rows are read with no end-of-cursor check, so when fewer remain the
        	// read past the end throws and control jumps to the catch. Example: three matching
        	// stops build rows for k = 0 to 2, then k = 3 throws with i = 3, so no toast is shown;
        	// with no matches, k = 0 throws with i = 0 and the toast appears.
        	curstoploc.moveToFirst();
        	for (int k = 0; k < 5; k ++){
        		i = k;
        		String vroutetag = curstoploc.getString(1);
        		String vdirectiontitle = curstoploc.getString(2);
	        	String vstoptag = curstoploc.getString(3);
	        	String vstoptitle = curstoploc.getString(4);
	        	String vstopid = curstoploc.getString(5);
	        	float vlatitude = curstoploc.getFloat(6);
	        	float vlongitude = curstoploc.getFloat(7);
	    		// Overwritten on every row, so after a full page maxpid holds the primary key of
	    		// the fifth row, and the next Load More query is made with it.
	    		maxpid = curstoploc.getInt(0);
	        	String fdistancetext = curstoploc.getString(8);
	        	String fbearing = curstoploc.getString(9);
	        	// Worked example: on the first page prevtagguiindex is 0, so rows go to table
	        	// positions 0 to 4 and prevtagguiindex then becomes 5, placing the next page at 5
	        	// to 9.
	        	tagguiindex = prevtagguiindex+k;
	        	makeAgencyListTagGUI (vroutetag,vdirectiontitle,vstoptag,vstoptitle,vstopid,vlatitude,vlongitude,maxpid,tagguiindex,fdistancetext,fbearing);
	        	curstoploc.moveToNext();
        	}
        	// Reached only when all five rows were read; an exception in the loop skips this
        	// update and the closes below, which the catch then performs.
        	prevtagguiindex = tagguiindex+1;
        	curstoploc.close();
        	dbnew.close(); 
        } catch (Exception e) {
           	// The cursor is null here if the query itself threw before any cursor was assigned,
           	// hence the check before closing.
           	if (curstoploc != null) {
           		curstoploc.close();
           	}
           	dbnew.close();
           	if (i == 0) {
           		Toast.makeText(getApplicationContext(), "No Stop Locations to load", Toast.LENGTH_SHORT).show();
           	}
        }
        
        
        
        // Search starts a fresh list by action string with the typed query and the current route
        // extras, then finishes this instance, so the new list begins again from the first page.
        searchimageview.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
      	  
        	StopQuery = searchedittext.getText().toString();
        	if (data_connection_flag) {
        		Intent i = new Intent("com.solsavel.MBTATransitLoadStopsActivity");
        		//Put input variables into the Intent
        		i.putExtra("BrowseStopQuery",StopQuery);
        		i.putExtra("RouteTag",RouteTag);
        		i.putExtra("RouteName", RouteName);
        		i.putExtra("RouteDirection", RouteDirection);
        		i.putExtra("RouteDirectionTag" , RouteDirectionTag);
        	
        		startActivity(i);
        		finish();
        	} else {
        		//take action of not running query
        		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitLoadStopsActivity.this);
        		 
      		  // Setting Dialog Title
      		  alertDialog.setTitle("Connectivity");
      		 
      		  // Setting Dialog Message
      		  alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
      		 
      		  // On pressing OK button
      		  alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      		            public void onClick(DialogInterface dialog,int which) {
      		            //Functionality for OK button
      		            dialog.dismiss();
      		            }
      		  });
      		 
      		            
      		  // Showing Alert Message
      		  alertDialog.create().show();
        	}
        	
        }
        });

       //Load More functionality
       LoadMorebt = (Button) findViewById(R.id.loadmorestopbutton);
       // Load More repeats the onCreate page load, continuing from the current maxpid and
       // prevtagguiindex so the new rows are inserted after the ones already shown.
       LoadMorebt.setOnClickListener(new OnClickListener() {
     	public void onClick(View v) {      		
     		// currentrow plays the part that i plays in onCreate: 0 after an exception means the
     		// first row of this page failed, so the toast reports that nothing more was loaded.
     		int currentrow = 0;
     		try {
   	        	dbnew = new MBTATransitDbUtilities(MBTATransitLoadStopsActivity.this);
   	        	dbnew.open();
   	        	if((StopQuery == null) || StopQuery.equalsIgnoreCase("")) {
   	                curstoploc = dbnew.getrouteConfigDetailglb(RouteTag,RouteDirection,maxpid,null,RouteDirectionTag);
   	        	} else {
   	                curstoploc = dbnew.getrouteConfigDetailglb(RouteTag,RouteDirection,maxpid,StopQuery,RouteDirectionTag);	    		
   	        	}//Run for 5 iterations
   	    
   	        	curstoploc.moveToFirst();
   	        	
       	        for (int k = 0; k < 5; k ++){
           		  currentrow = k;
           		  String vroutetag = curstoploc.getString(1);
           		  String vdirectiontitle = curstoploc.getString(2);
   	        	  String vstoptag = curstoploc.getString(3);
   	        	  String vstoptitle = curstoploc.getString(4);
   	        	  String vstopid = curstoploc.getString(5);
   	        	  float vlatitude = curstoploc.getFloat(6);
   	        	  float vlongitude = curstoploc.getFloat(7);
   	        	  //Unique PKID Column  	        		
   		          maxpid = curstoploc.getInt(0);
   	        	  String fdistancetext = curstoploc.getString(8);
   	        	  String fbearing = curstoploc.getString(9);
       	          tagguiindex = prevtagguiindex+k;
   	        	  makeAgencyListTagGUI (vroutetag,vdirectiontitle,vstoptag,vstoptitle,vstopid,vlatitude,vlongitude,maxpid,tagguiindex,fdistancetext,fbearing);
   		          curstoploc.moveToNext();
        	    }
       	        prevtagguiindex = tagguiindex+1;
   	        	curstoploc.close();
   	        	dbnew.close();  
          } catch (Exception e){
           	 if (curstoploc != null) {
           		 curstoploc.close();
           	 }
           	 dbnew.close();
           	 if (currentrow == 0) {
           		 Toast.makeText(getApplicationContext(), "No Stop Locations to load", Toast.LENGTH_SHORT).show();
           	 }
          }

    	}
      });
      
      
         //Route map button
         RouteMapbt=(ImageView)findViewById(R.id.stopmapimageview);
         View margin3 = findViewById(R.id.ChannelsDetLinLayoutmarginbar3);
         // In all-stops mode there is no single route to draw, so the map icon and its margin bar
         // are hidden; the click listener below is still attached.
         if ((RouteTag == null) || RouteTag.equalsIgnoreCase("")){
        	 RouteMapbt.setVisibility(Button.INVISIBLE);
        	 margin3.setVisibility(View.INVISIBLE);
         }
         // A new map task is created on each tap, since an AsyncTask instance can be executed only
         // once.
         RouteMapbt.setOnClickListener(new OnClickListener() {
     	    public void onClick(View v) {
     	    	PrepareRouteMapData prmd = new PrepareRouteMapData(MBTATransitLoadStopsActivity.this);
     	    	prmd.execute();	    		    		
     	    }
        });
	}
				
	/**
	 * Builds one stop row, inserts it into the table at index, wires its save, alert and arrivals
	 * icons, then appends the row's data to allstrings. The icon lists and allstrings grow
	 * together here, keeping their positions aligned; the string array is added after the
	 * listeners are set, which is enough because those listeners run only on a later tap.
	 */
	private void makeAgencyListTagGUI(String sroutetag, String sdirectiontitle,
			String sstoptag, String sstoptitle,
			String sstopid, float slatitude, float slongitude, int pkid, int index, String sdistancetext, String sbearing) {
		MBTATransitDbUtilities dbnew = new MBTATransitDbUtilities(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		String paddedstoptitle;
		//pad short titles to 100 characters
	    if (sstoptitle.length() < 100) {
	        // padRight left-justifies to width 100: a 7-character title with stop tag 12 gives a
	        // 21-character string, which gains 79 trailing spaces. A combined string already 100
	        // characters or longer is left as it is by the format.
	        StringUtils su = new StringUtils();
	        paddedstoptitle = su.padRight(sstoptitle+"\n\nStop Id : "+sstoptag, 100);  	
	    } else {
	        paddedstoptitle = sstoptitle+"\n\nStop Id : "+sstoptag; 
	    }	

		View newStopLoclistView = inflater.inflate(R.layout.stoplocationsrow_layout,null);
		ImageView distanceimg = (ImageView) newStopLoclistView.findViewById(R.id.distanceimageView);    		    		
		ImageView bearingimg = (ImageView) newStopLoclistView.findViewById(R.id.bearingimageView);    		    		
		TextView distancetv = (TextView) newStopLoclistView.findViewById(R.id.stopdistancetextView);
		TextView bearingtv = (TextView) newStopLoclistView.findViewById(R.id.bearingtextView);
		
		// Distance and bearing text come precomputed in query columns 8 and 9; they are set only
		// when both stored coordinates are nonzero, otherwise the text is not set and the two
		// icons are hidden.
		if ((currentlatitude != 0.0) && (currentlongitude != 0.0)) {
			distancetv.setText(sdistancetext);
			bearingtv.setText(sbearing);	
		} else {
			distanceimg.setVisibility(ImageView.INVISIBLE);
			bearingimg.setVisibility(ImageView.INVISIBLE);
		}
		
	    ImageView stoprowimg=(ImageView) newStopLoclistView.findViewById(R.id.stoprowimageView);
		stoprowimg.setImageResource(R.drawable.busstopsicon);
	    TextView stopnametv = (TextView)newStopLoclistView.findViewById(R.id.stopnametextView);	    
	    stopnametv.setText(paddedstoptitle);
	    ImageView setAlertbt = (ImageView)newStopLoclistView.findViewById(R.id.stopalertimageView);
	    allsetAlertImageViews.add(setAlertbt);
	    ImageView getArrivalbt = (ImageView)newStopLoclistView.findViewById(R.id.viewarrivalsimageView);
	    allgetArrivalsImageViews.add(getArrivalbt);
	    ImageView savestopbt = (ImageView)newStopLoclistView.findViewById(R.id.savestopimageView);
	    allsaveStopImageViews.add(savestopbt);
	    // index is the absolute table position computed by the caller from prevtagguiindex and the
	    // loop counter.
	    stoptablelayout.addView(newStopLoclistView,index); 
		
	    savestopbt.setOnClickListener(new OnClickListener() {
	    public void onClick(View v) {
	    		ImageView bt=(ImageView) v.findViewById(R.id.savestopimageView);
	    		// findViewById on the clicked view returns that view itself, since it carries this
	    		// id; indexOf then finds it by identity, and its position selects the matching row
	    		// data in allstrings.
	    		int k = allsaveStopImageViews.indexOf(bt);
	    		String[] stemp = allstrings.get(k);
	    		//Save in Favorites only if no stop with the same name exists
	    		nstoptitle = stemp[3];
	    		nlatitude =  Float.parseFloat(stemp[5]);
	    		nlongitude = Float.parseFloat(stemp[6]);
	    		nstoptag = stemp[2];
	    		nstopid = stemp[4];
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitLoadStopsActivity.this);
   		  
			    // Setting Dialog Title
			    alertDialog.setTitle("Save Favorites");
	   		  
			    // Setting Dialog Message
			    alertDialog.setMessage("This will save the stop location in Favorites.\nDo you wish to proceed ?");	   		  
			    // On pressing OK button
			    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		            public void onClick(DialogInterface dialog,int which) {
	    		                int stopcount=0;
	    		            	// Duplicates are checked by stop title only, so two stops sharing
	    		            	// a name cannot both be saved. If the count query throws, the
	    		            	// error is printed and stopcount stays 0, so the insert is still
	    		            	// attempted.
	    		            	try {
						              MBTATransitDbUtilities dbnew = new MBTATransitDbUtilities(MBTATransitLoadStopsActivity.this);
						              try {
						        	   dbnew.open();
						        	   Cursor curstopexistscount = dbnew.getCountFavoriteLocationByName(nstoptitle);
						        	   curstopexistscount.moveToFirst();
						        	   stopcount = curstopexistscount.getInt(0);
						        	   curstopexistscount.close();
						        	   dbnew.close();					              
	    						  } catch (Exception e) {
	    							  e.printStackTrace();
	    						  }
	    			          		    		            	
		    		            	if (stopcount >0) {
						        	    //Stopname already exists   	
					        		    Toast.makeText(getApplicationContext(), "Stopname already exists in Favorites", Toast.LENGTH_SHORT).show();	        		    
						            } else {
						                //Save the stop
				    	                dbnew.insertFavoriteLocation(nstoptitle,nlatitude,nlongitude,nstoptag,nstopid);
				    	                // The success dialog is shown only after
				    	                // insertFavoriteLocation returns without throwing.
				    	                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitLoadStopsActivity.this);
							   		  
							   		  // Setting Dialog Title
							   		  alertDialog.setTitle("Favorite Location");
							   		 
							   		  // Setting Dialog Message
							   		  alertDialog.setMessage("Stop Location saved successfully in Favorites.");
							   		 
							   		  // On pressing OK button
							   		  alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							   		            public void onClick(DialogInterface dialog,int which) {
							   		            //Functionality for OK button
							   		            dialog.cancel();
							   		            }
							   		  });
							   		
							   		  // Showing Alert Message
							   		  alertDialog.create().show();	
						            }	
	    		            	} catch (Exception e) {
	    			        		// Any exception from the insert or from building the success
	    			        		// dialog ends here with a long toast.
	    			        		Toast.makeText(getApplicationContext(), "Failed to save", Toast.LENGTH_LONG).show();
	    			        		e.printStackTrace();	                		  
	    		            	}
	    		            }
	    		});
			    // On pressing Cancel button
			    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    		           public void onClick(DialogInterface dialog,int which) {
	    		        	   //Functionality for Cancel button
	    		        	   dialog.cancel();
	    		           }
	    		});
	    		            
			    // Showing Alert Message
			    alertDialog.create().show();		    				    				 
	    	}
	    });	    	    
	    
		setAlertbt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				 ImageView bt=(ImageView) v.findViewById(R.id.stopalertimageView);
				 // Same icon-to-row lookup as the save handler, using this row's alert icon list.
				 int k=allsetAlertImageViews.indexOf(bt);
				 String[] stemp = allstrings.get(k);
				      				  
				 String vroutetag = stemp[0];
				 String vdirectiontitle = stemp[1];
				 String vstoptag = stemp[2];
				 String vstoptitle = stemp[3];
				 String vstopid = stemp[4];
				 float vlatitude = Float.parseFloat(stemp[5]);
				 float vlongitude = Float.parseFloat(stemp[6]);
				 // Column 7, the primary key, goes out as PKID; the coordinates are parsed back
				 // from the strings written by Float.toString, and travel as float extras.
				 int vid = Integer.parseInt(stemp[7]);
				 
		         if (data_connection_flag) {
		        	Intent i = new Intent("com.solsavel.MBTATransitProximityAlertActivity");
		            i.putExtra("BrowseStopQuery",StopQuery);
		            i.putExtra("RouteDirection", RouteDirection);
		            i.putExtra("RouteName", RouteName);
		        	i.putExtra("RouteTag",RouteTag);
		        	// Along with the stop, this screen's route and query extras are forwarded, and
		        	// this instance finishes after starting the alert screen.
		        	i.putExtra("ActivityFlag",1);
		        	i.putExtra("StopName", vstoptitle);
		        	i.putExtra("Latitude", vlatitude);
		        	i.putExtra("Longitude", vlongitude);
		        	i.putExtra("PKID", vid);
	        	    i.putExtra("RouteDirectionTag", RouteDirectionTag);
		        	startActivity(i);
		            finish();
		         } else {
		        	//take action of not running query
		        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitLoadStopsActivity.this);
		      		 
			  		  // Setting Dialog Title
			  		  alertDialog.setTitle("Connectivity");
			  		 
			  		  // Setting Dialog Message
			  		  alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
			  		 
			  		  // On pressing OK button
			  		  alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			  		            public void onClick(DialogInterface dialog,int which) {
			  		            //Functionality for OK button
			  		            dialog.dismiss();
			  		            }
			  		  });
			  		 
			  		            
			  		  // Showing Alert Message
			  		  alertDialog.create().show();
		        }				 
				 
				 
			}
		});
			
		getArrivalbt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				 ImageView bt=(ImageView) v.findViewById(R.id.viewarrivalsimageView);
				 int k=allgetArrivalsImageViews.indexOf(bt);
				 String[] stemp = allstrings.get(k);
				      				  
				 // The stop is stored in activity fields, not handed to the task, because
				 // PrepareArrivalData reads these three fields on its background thread.
				 ArrivalStopTag = stemp[2];
				 ArrivalStopTitle = stemp[3];
				 ArrivalStopId = stemp[4];
				 PrepareArrivalData prd = new PrepareArrivalData(MBTATransitLoadStopsActivity.this);
				 prd.execute();
			}
		});
		
		// Values are kept as strings; the handlers parse latitude, longitude and primary key back
		// with Float.parseFloat and Integer.parseInt.
		String[] tmp = {sroutetag,sdirectiontitle,sstoptag,sstoptitle,sstopid,Float.toString(slatitude),Float.toString(slongitude),Integer.toString(pkid)};
		allstrings.add(tmp);		
	}
		   
		   /**
		    * Fetches predictions for the tapped stop off the UI thread, then opens the arrivals
		    * screen or, when offline, shows the connectivity dialog.
		    */
		   private class PrepareArrivalData extends AsyncTask<Void,Object,String>{
			   	private MBTATransitLoadStopsActivity activityref;
		     	/**
		     	 * Never reassigned from "Success", so onPostExecute takes the same path whatever
		     	 * happened in the background.
		     	 */
		     	private String task = "Success";  	

		     	public PrepareArrivalData(MBTATransitLoadStopsActivity activityref){
		     		this.activityref = activityref;
		     	}
		   
		   protected void onPreExecute(){
			   activityref.dialog = new ProgressDialog(activityref);
			   activityref.dialog.setMessage("Loading Arrivals Data..Please Wait");
			   activityref.dialog.show();
		   }
		   
		   /**
		    * Exceptions and any other Throwable from the feed call are swallowed here, so a failed
		    * fetch still reaches onPostExecute and, when online, the arrivals screen.
		    */
		   protected String doInBackground(Void... params) {
			  try {
				  try {
					  dbnew = new MBTATransitDbUtilities(MBTATransitLoadStopsActivity.this);
					  MBTATransitFeedUtilities parrivalfeedobj = new MBTATransitFeedUtilities(dbnew,gvref);
					  // RouteTag may be null or empty in all-stops mode; the stop values come from
					  // the arrivals icon handler.
					  parrivalfeedobj.PredictionsWrapper(RouteTag,ArrivalStopTag,RouteName,ArrivalStopTitle,ArrivalStopId);		
				  } catch (Exception e) {
					  e.printStackTrace();
				  }
			  }catch(Throwable e){
			   }
			   return task;
		   }
		   
		   protected void onProgressUpdate(Object... params){
			   
		   }

		   protected void onPostExecute(String result) {	
			   // The dialog is dismissed only if still showing, before either starting the next
			   // screen or warning about connectivity.
			   if (activityref.dialog.isShowing()) {
				   activityref.dialog.dismiss();
				}
			   
			   if (data_connection_flag) {
				   Intent i = new Intent("com.solsavel.MBTATransitArrivalsActivity");   
					//Put input variables into the Intent
				   i.putExtra("RouteTag", RouteTag);
				   i.putExtra("RouteName", RouteName);
				   i.putExtra("ArrivalStopTag", ArrivalStopTag);
				   i.putExtra("ArrivalStopTitle", ArrivalStopTitle);
				   i.putExtra("RouteDirection", RouteDirection);
				   i.putExtra("BrowseStopQuery", StopQuery);
				   i.putExtra("RouteDirectionTag", RouteDirectionTag);
				   // AllStopsFlag tells the arrivals screen whether this list was for one route
				   // (0) or for all stops (1), using the same null-or-empty test as onCreate.
				   if ((RouteTag == null) || RouteTag.equalsIgnoreCase("")){
						i.putExtra("AllStopsFlag",1);
					} else {
						i.putExtra("AllStopsFlag",0);
					}
				   startActivity(i);
				   finish();
			   } else {
				   AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityref);
		       		 
				   // Setting Dialog Title
				   alertDialog.setTitle("Connectivity");
		   
				   // Setting Dialog Message
				   alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
			   
				   // On pressing OK button
				   alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog,int which) {
		       		//Functionality for OK button
				   dialog.dismiss();
				   }
				   });
	
					  
				   // Showing Alert Message
				   alertDialog.create().show();
			   
			   }			   						
		   }	   
	     }  
		   
		/**
		 * Shows a progress dialog, builds the database and feed helpers in the background, then
		 * opens the screen chosen by ActivityFlag.
		 */
		private class PrepareRouteData extends AsyncTask<Void,Object,String>{
			   private MBTATransitLoadStopsActivity activityref;
			   private 	String task = "Success";  	

			   public PrepareRouteData(MBTATransitLoadStopsActivity activityref){
			     this.activityref = activityref;
			   }
			   
		   	  protected void onPreExecute(){
		   		  activityref.dialog = new ProgressDialog(activityref);
		     	  activityref.dialog.setMessage("Loading Route List..Please Wait");
		     	  activityref.dialog.show();
		   	  }
		   
		   	  protected String doInBackground(Void... params) {
		   		  try {
		   			  try {
		   				  dbnew = new MBTATransitDbUtilities(MBTATransitLoadStopsActivity.this);
		   				  new MBTATransitFeedUtilities(dbnew,gvref);   				 
		   			  } catch (Exception e) {
		   				  e.printStackTrace();
		   			  }
		   		  }catch(Throwable e){
		   		  }
		   		return task;
	   	  }
		   
		   	 protected void onProgressUpdate(Object... params){
			   
		   	 }

		   	 protected void onPostExecute(String result) {	
			   if (activityref.dialog.isShowing()) {
				   activityref.dialog.dismiss();
			   }
			   if (data_connection_flag) {
				   // ActivityFlag 0 opens route selection, 1 vehicle tracking and 2 browse by
				   // route and stop; any other value starts nothing and this activity stays open.
				   if (ActivityFlag == 0){
					   Intent i = new Intent("com.solsavel.MBTATransitRouteSelectionActivity");    			   
					   startActivity(i);
					   finish();
				   } else if (ActivityFlag == 1) {
					   Intent i = new Intent("com.solsavel.MBTATransitVehicleTrackActivity");    			   
					   startActivity(i);
					   finish();
				   }  else if (ActivityFlag == 2) {
					   Intent i = new Intent("com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");    			   
					   startActivity(i);
					   finish();
				   }
			   } else {
				   AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityref);
		       		 
				   // Setting Dialog Title
				   alertDialog.setTitle("Connectivity");
		   
				   // Setting Dialog Message
				   alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
			   
				   // On pressing OK button
				   alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog,int which) {
		       		//Functionality for OK button
				   dialog.dismiss();
				   }
				   });
	
					  
				   // Showing Alert Message
				   alertDialog.create().show();
			   
			   }
			   				   			   						
		   	}	  
		}		   
		 
		/**
		 * Works like PrepareRouteData but always opens the route map with RouteTag, and does not
		 * finish this activity, so Back returns to the stop list.
		 */
		private class PrepareRouteMapData extends AsyncTask<Void,Object,String>{
			private MBTATransitLoadStopsActivity activityref;
			private 	String task = "Success";  	

			public PrepareRouteMapData(MBTATransitLoadStopsActivity activityref){
				this.activityref = activityref;
			}
		
			protected void onPreExecute(){
				activityref.dialog = new ProgressDialog(activityref);
				activityref.dialog.setMessage("Drawing Route Map..Please Wait");
				activityref.dialog.show();
			}
			    
			protected String doInBackground(Void... params) {
				try {
					try {
						dbnew = new MBTATransitDbUtilities(MBTATransitLoadStopsActivity.this);
						new MBTATransitFeedUtilities(dbnew,gvref);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch(Throwable e){
				}
				return task;
			}
		    
			protected void onProgressUpdate(Object... params){
			    
			}

			protected void onPostExecute(String result) {	
				if (activityref.dialog.isShowing()) {
					activityref.dialog.dismiss();
				}

				if (data_connection_flag) {
					Intent i = new Intent("com.solsavel.MBTATransitRealTimeRouteMapActivity");    			   
					i.putExtra("RouteTag", RouteTag);
					startActivity(i);
				} else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitLoadStopsActivity.this);
				    		 
					// Setting Dialog Title
					alertDialog.setTitle("Connectivity");
				    
					// Setting Dialog Message
					alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				    
					// On pressing OK button
					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
				    		//Functionality for OK button
							dialog.dismiss();
						}
					});
		
				    						  
					// Showing Alert Message
					alertDialog.create().show();
				    
				}
			}	  
		}     
		 
		private class StringUtils {

	        public String padRight(String s, int n) {
	             // "%1$-" + n + "s" left-justifies the first argument in a field n characters
	             // wide; n = 100 gives "%1$-100s". Longer strings are not truncated.
	             return String.format("%1$-" + n + "s", s);  
	        }

	      }

  	    //Ad lifecycle watchdog
	    @Override
	    public void onResume() {
	        super.onResume();
	        // The ad view is resumed after the activity and paused before it, and onDestroy
	        // releases it before the activity is torn down.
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
	    //Ad lifecycle watchdog
	    
	    
		@Override
		public void onStop() {
		    super.onStop();	
		}	
	    
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);       
	    }

	    //Options Menu                
	    public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	  	   			      
	    // Devices newer than API 10 get one always-shown action item that toggles the slide-in
	    // menu fragment; older devices inflate the XML menu, whose items MenuChoice handles in its
	    // switch.
	    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            CreateMenu(menu);       
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.actransit_menu, menu);
        }

	    return true;
	    }    		
		
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private void CreateMenu(Menu menu) {

            // Group, id and order are all 0; on newer devices MenuChoice does not check the id, so
            // a tap on any item toggles the fragment.
            MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
            {
                    mnu_exit.setIcon(R.drawable.menuicon);
                    mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
		
    
		public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
		
	        return MenuChoice(item);        

    }
    
    /**
     * Returns true for every tap on newer devices and whenever the offline dialog is shown; in the
     * older-device switch a known item returns true and an unknown one false.
     */
    private boolean MenuChoice(MenuItem item){
		   
		   if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			    // findFragmentByTag returns null when no fragment was added under this tag, so
			    // isVisible throws NullPointerException and the catch adds one. A visible fragment
			    // is removed; one that exists but is not visible gets a new fragment added under
			    // the same tag.
			    MBTATransitMenuFragmentActivity menufragment = (MBTATransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
			    try {
			     if (menufragment.isVisible())
			      {
			       FragmentManager fragmentManager = getFragmentManager();
			       FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			       fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
			       fragmentTransaction.remove(menufragment);
			      fragmentTransaction.commit();
			      }else{
			       FragmentManager fragmentManager = getFragmentManager();
			       FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			       fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
			       MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
			       fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
			       fragmentTransaction.commit();
			      }
			    } catch (Exception e1) {
			     FragmentManager fragmentManager = getFragmentManager();
			     FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			     fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
			    MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
			    fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
			    fragmentTransaction.commit();
			    }
			   } else { 
			   
					if (data_connection_flag){
					      		       
				        switch (item.getItemId()) {
				        case R.id.rtarrivals:
				        	// ActivityFlag is set before the task starts because the task's
				        	// onPostExecute reads it to pick the destination.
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
				        	Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				 		    homeIntent.addCategory(Intent.CATEGORY_HOME);
				 		    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 		    startActivity(homeIntent);
				 		    finish();
				 		    // After launching the home screen and finishing, the process is ended,
				 		    // so the return below is never reached.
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
						alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
						 
		       		    // On pressing OK button
						alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
						 //Functionality for OK button
			       		 dialog.dismiss();
						 }
						});						        								  
						// Showing Alert Message
						alertDialog.create().show();
					}
			   }
			    return true;
	   }    
      
		 @Override
		   public boolean onKeyDown(int keyCode, KeyEvent event) {
			   boolean bReturn=false;
			   
		       // Back is always consumed: online it goes to the direction screen for this route,
		       // or to the browse screen in all-stops mode, finishing this one; offline it only
		       // shows the dialog and stays here. Other keys get the default handling.
		       if (keyCode==KeyEvent.KEYCODE_BACK) {
		    	   if (data_connection_flag){
			    	 if ((RouteTag == null) || RouteTag.equalsIgnoreCase("")){
						Intent i = new Intent("com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");
						startActivity(i);
						finish();  
					 } else {
						Intent i = new Intent("com.solsavel.MBTATransitRealTimeDirectionActivity");
						//Put input variables into the Intent		
						i.putExtra("RouteTag", RouteTag);
						i.putExtra("RouteName", RouteName);
						startActivity(i);
						finish();  				 
					 }
				} else {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				       		 
						// Setting Dialog Title
						alertDialog.setTitle("Connectivity");
				   
						// Setting Dialog Message
						alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
					   
						// On pressing OK button
						alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
				       		//Functionality for OK button
						 dialog.dismiss();
				         }
						});	
										  
						// Showing Alert Message
						alertDialog.create().show();
					}
				
				bReturn=true;
			} else
				bReturn=super.onKeyDown(keyCode, event);
			
			return bReturn;
      }
		 		
}
