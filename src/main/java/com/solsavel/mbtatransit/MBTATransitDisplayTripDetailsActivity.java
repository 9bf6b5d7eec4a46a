/*
 * Shows a planned trip's maneuvers as table rows read from the local database five at a time, with
 * buttons for a summary dialog, a route map and loading more rows. Intent extras choose where the
 * rows come from (the temporary path or a saved trip keyed by endpoints and date-time). They also
 * choose whether rows get driving turn icons or transit-mode icons. maxpid and prevtagguiindex
 * carry the paging state between the first load in onCreate and each load-more click: the ID of
 * the last row read and the next table position. The options menu either toggles a slide-in menu
 * fragment or, on older platforms, opens other screens. Some of those screens are reached through
 * PrepareRouteData, which shows a progress dialog and then launches the screen picked by
 * ActivityFlag.
 */
package com.solsavel.mbtatransit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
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

public class MBTATransitDisplayTripDetailsActivity extends Activity {

	private Button tripsummaryBT;
	private Button tripmapBT;
	private TextView summarytv;
	private AdView mAdView;
	private int ActivityFlag=0; //0-schedule 1-vehicle 2-realtime
	/**
	 * Created by PrepareRouteData.onPreExecute and dismissed in its onPostExecute; it is kept on
	 * the activity so both callbacks reach the same instance.
	 */
	private ProgressDialog dialog;
	
	private MBTATransitGlobalVariables gvref=new MBTATransitGlobalVariables();

	/**
	 * Set once in onCreate from the network check and left false if that check throws; it gates
	 * the older-platform menu actions and the screens launched after PrepareRouteData.
	 */
	private boolean data_connection_flag;
	private String TripHeader="";
	private MBTATransitDbUtilities dbnew;
	private String SourceName="";
	private String TargetName="";
	/**
	 * 0 reads maneuvers with RetTmpTripPath; any other value reads them with RetTripPathDetails
	 * keyed by SourceName, TargetName and SavedDateTime, and the ID, travel mode and vehicle type
	 * columns sit at different positions in the two results.
	 */
	private int TmpFlag;
	private TableLayout tripdettablelayout;
	/**
	 * Shared by the first page load and the load-more listener, whose catch blocks close it when
	 * it is non-null.
	 */
	private Cursor curfavloc;
	/**
	 * ID column of the last maneuver row read, starting at 0; each batch passes it to the query as
	 * its paging point.
	 */
	private int maxpid=0;
	/**
	 * Each rendered row appends its narrative, time, distance, turn type, ID and table position as
	 * strings.
	 */
	private ArrayList<String[]> allstrings = new ArrayList<String[]>();
	/**
	 * Table position of the row being added: prevtagguiindex plus the row's offset k within the
	 * current batch.
	 */
	private int tagguiindex=0;
	/**
	 * Table position where the next batch starts; after full batches it goes 0, 5, 10 and so on.
	 */
	private int prevtagguiindex=0;
	private Button LoadMorebt;
	private String RbDriveType="";
	/**
	 * Index of the last maneuver (row count minus one), compared with pindex to choose the stop
	 * icon; it is -1 when counting failed, so no row matches.
	 */
	private int MaxManeuverCnt=0;
	/**
	 * Date-time extra identifying the trip; forwarded to the map screens and back to the trip
	 * screen.
	 */
	private String SavedDateTime="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.displaytripplandetails_layout);
		
		mAdView = (AdView) findViewById(R.id.adViewAll);
		// mAdView is also resumed, paused and destroyed in the lifecycle callbacks below, which
		// rely on this lookup.
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
        // Portrait is forced and the screen kept on while the list is shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// TripHeader is HTML shown in the summary dialog; RbDriveType equal to "multimodal" in any
		// case switches the map target, row icons and distance units to transit mode.
		TripHeader=getIntent().getStringExtra("TripHeader");
		TmpFlag=getIntent().getIntExtra("TmpFlag", 0);    
	    SourceName=getIntent().getStringExtra("SOURCENAME"); 
	    TargetName=getIntent().getStringExtra("TARGETNAME");
	    RbDriveType=getIntent().getStringExtra("RbDriveType");
	    SavedDateTime=getIntent().getStringExtra("DateTime");
		// Starts offline; only a successful network check below sets it true, and an exception
		// leaves it false.
		data_connection_flag=false;
		try
		{
			dbnew=new MBTATransitDbUtilities(this);
			MBTATransitFeedUtilities mbtatransitdatafeedref=new MBTATransitFeedUtilities(dbnew,gvref);
			if(MBTATransitFeedUtilities.isNetworkAvailable(this)==false)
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
	
		tripsummaryBT=(Button)findViewById(R.id.tripsummarybutton);
   	    // The dialog is built anew on each click and renders TripHeader as HTML; its OK button
   	    // only dismisses it.
   	    tripsummaryBT.setOnClickListener(new OnClickListener()
		  {
			  @Override
			  public void onClick(View v)
			  {			
					final Dialog dialog = new Dialog(MBTATransitDisplayTripDetailsActivity.this);
	                dialog.setContentView(R.layout.tripsummarydialog);
	                dialog.setTitle("Trip Summary");
	                
	                summarytv = (TextView) dialog.findViewById(R.id.tripsummarytextView);
	          	  	summarytv.setText(Html.fromHtml(TripHeader));
	          	  	

	                Button buttonok = (Button) dialog.findViewById(R.id.oktripsummarybutton);
	          	  	buttonok.setOnClickListener(new OnClickListener()
	          	  	{
	          	  		@Override
	          	            public void onClick(View v) 
	          	  		{
	          	  			dialog.dismiss();
	          	            }
	          	    });
	          	  	dialog.show();
			  }	  
		});	
	     
		tripmapBT=(Button)findViewById(R.id.tripmapbutton);
		 tripmapBT.setOnClickListener(new OnClickListener()
		 {
			  @Override
			  public void onClick(View v)
			  {
				  // Both branches send the same four extras; only the target map activity differs.
				  if(RbDriveType.equalsIgnoreCase("multimodal"))//google tripplanner
				  {
					  Intent i = new Intent("com.solsavel.MBTATransitGoogleDisplayDirectionMapActivity");	    		
			    		i.putExtra("SOURCENAME",SourceName);
			    		i.putExtra("TARGETNAME",TargetName);
			    		i.putExtra("TmpFlag", TmpFlag);
			    		i.putExtra("DateTime", SavedDateTime);
			    		startActivity(i);
				  }
				  else
				  {
					  Intent i = new Intent("com.solsavel.MBTATransitDisplayDirectionMapActivity");		    		
			    		i.putExtra("SOURCENAME",SourceName);
			    		i.putExtra("TARGETNAME",TargetName);
			    		i.putExtra("TmpFlag", TmpFlag);
			    		i.putExtra("DateTime", SavedDateTime);
			    		startActivity(i);  
				  }
			  }
		 });
	
		 tripdettablelayout=(TableLayout)findViewById(R.id.tripplandettablelayout);    
		 try
			 {
			 	// A fresh MBTATransitDbUtilities is opened and closed for each block, so no
			 	// database handle stays open between the count, the first page and later load-more
			 	// clicks.
			 	dbnew=new MBTATransitDbUtilities(this);
			 	dbnew.open();
			 	Cursor curtmploc;
			 	// The same query used for the first page, with ID 0, is run here only to count
			 	// rows.
			 	if(TmpFlag==0)
			 	{
					curtmploc=dbnew.RetTmpTripPath(0);
					
			 	}
			 	else
			 	{
			 		curtmploc=dbnew.RetTripPathDetails(SourceName,TargetName,SavedDateTime, 0);
			 	}
			 	curtmploc.moveToFirst();

			 	// Example: 12 maneuver rows give 12 here and 11 after the decrement below, so the
			 	// row at table position 11 gets the stop icon.
			 	MaxManeuverCnt=curtmploc.getCount();
			 	curtmploc.close();
			 	dbnew.close();
		 	}
	    catch(Exception e)
			 {   
			    	// A failed count leaves 0, which the decrement turns into -1.
			    	MaxManeuverCnt=0;
			    	dbnew.close(); 					
				   	e.printStackTrace(); 
			 }
		 MaxManeuverCnt--;
		 // Records which of the five rows was being read when an exception hit; 0 means nothing
		 // from this batch was shown.
		 int currentrow=0;
		 try
			 {
			 	dbnew=new MBTATransitDbUtilities(this);
			 	dbnew.open();
			 	if(TmpFlag==0)
			 	{
					curfavloc=dbnew.RetTmpTripPath(maxpid);
			 	}
			 	else
			 	{
					curfavloc=dbnew.RetTripPathDetails(SourceName,TargetName,SavedDateTime,maxpid);
			 	}
			 	curfavloc.moveToFirst();
			 	// Reads up to five rows; when the cursor runs out, reading the past-the-end
			 	// position throws and the catch block ends the batch.
			 	for(int k=0;k<5;k++)
			 	{
			 		currentrow=k;		 		
			 		if(TmpFlag==0)
			 		{
			 			// Columns 0 to 3 are narrative, time in seconds, distance and turn type in
			 			// both layouts; for the temporary path the ID is column 6, travel mode 7
			 			// and vehicle type 8.
			 			String vnarrative=curfavloc.getString(0);
			 			int vtime=curfavloc.getInt(1);
			 			float vdistance=curfavloc.getFloat(2);
			 			int vturntype=curfavloc.getInt(3);
			 			maxpid=curfavloc.getInt(6);//ID=6
			 			String vtravelmode=curfavloc.getString(7);
			 			String vvehicletype=curfavloc.getString(8);

			 			// The table position continues from the previous batch, so new rows go
			 			// below those already shown.
			 			tagguiindex=prevtagguiindex+k;
					    makeAgencyListTagGUI(vnarrative,vtime,vdistance,vturntype,vtravelmode,vvehicletype, maxpid,tagguiindex);
			 		}
			 		else
			 		{
			 			String vnarrative=curfavloc.getString(0);
			 			int vtime=curfavloc.getInt(1);
			 			float vdistance=curfavloc.getFloat(2);
			 			int vturntype=curfavloc.getInt(3);
			 			maxpid=curfavloc.getInt(8);//ID=8 for saved trip path
			 			String vtravelmode=curfavloc.getString(9);
			 			String vvehicletype=curfavloc.getString(10);

			 			tagguiindex=prevtagguiindex+k;
					    makeAgencyListTagGUI(vnarrative,vtime,vdistance,vturntype,vtravelmode,vvehicletype, maxpid,tagguiindex);
			 		}
				    curfavloc.moveToNext();
		 		}
			 	// Reached only after a full batch of five; the next batch then starts at the
			 	// following table position.
			 	prevtagguiindex=tagguiindex+1;
			 	curfavloc.close();
				dbnew.close(); 
			 }
		     catch(Exception e)
			 {   
			    	// Closes whatever cursor the field holds; it is null only if no query has ever
			    	// returned one.
			    	if(curfavloc!=null)
			    		curfavloc.close();
			    	dbnew.close(); 
			    	// The toast appears only when the first row of the batch could not be read, so
			    	// nothing new was added.
			    	if(currentrow==0)
			    	{
			    		Toast.makeText(getApplicationContext(), "No Maneuvers to load", Toast.LENGTH_SHORT).show();
			    	}
			 }	 
	
		 LoadMorebt=(Button)findViewById(R.id.tripdetloadmorefavbutton);
		 // Repeats the first-page load, continuing from maxpid and prevtagguiindex as the previous
		 // batch left them; the column reads here mirror those in onCreate.
		 LoadMorebt.setOnClickListener(new OnClickListener()
		 {
			  @Override
			  public void onClick(View v)
			  {
				  int currentrow=0;
				    try
					 {
				    	dbnew=new MBTATransitDbUtilities(MBTATransitDisplayTripDetailsActivity.this);
				    	dbnew.open();
				    	if(TmpFlag==0)
				 	 		curfavloc=dbnew.RetTmpTripPath(maxpid);
				    	else
				    		curfavloc=dbnew.RetTripPathDetails(SourceName,TargetName,SavedDateTime,maxpid);
				    	curfavloc.moveToFirst();
				    	for(int k=0;k<5;k++)
				    	{
				    		currentrow=k;
				    		
				    		if(TmpFlag==0)
				    		{
				    			String vnarrative=curfavloc.getString(0);
					 			int vtime=curfavloc.getInt(1);
					 			float vdistance=curfavloc.getFloat(2);
					 			int vturntype=curfavloc.getInt(3);
					 			maxpid=curfavloc.getInt(6);
					 			String vtravelmode=curfavloc.getString(7);
					 			String vvehicletype=curfavloc.getString(8);

					 			tagguiindex=prevtagguiindex+k;
					 			makeAgencyListTagGUI(vnarrative,vtime,vdistance,vturntype,vtravelmode,vvehicletype, maxpid,tagguiindex);
				    		}
				    		else
				    		{
				    			String vnarrative=curfavloc.getString(0);
					 			int vtime=curfavloc.getInt(1);
					 			float vdistance=curfavloc.getFloat(2);
					 			int vturntype=curfavloc.getInt(3);
					 			maxpid=curfavloc.getInt(8);
					 			String vtravelmode=curfavloc.getString(9);
					 			String vvehicletype=curfavloc.getString(10);

					 			tagguiindex=prevtagguiindex+k;
					 			makeAgencyListTagGUI(vnarrative,vtime,vdistance,vturntype,vtravelmode,vvehicletype, maxpid,tagguiindex);
				    		}
				    		curfavloc.moveToNext();
						}
				    	prevtagguiindex=tagguiindex+1;
					 	curfavloc.close();
						dbnew.close(); 
					 }
					 catch(Exception e)
					 {   
					    	if(curfavloc!=null)
					    		curfavloc.close();
					    	dbnew.close(); 
					    	// As in onCreate, an empty next batch shows the toast and leaves the
					    	// list unchanged.
					    	if(currentrow==0)
					    	{
					    		Toast.makeText(getApplicationContext(), "No Maneuvers to load", Toast.LENGTH_SHORT).show();
					    	}
					 }	 
			  }
		 });
    	
    }
	
	/**
	 * Builds one table row for a maneuver and inserts it at position pindex: an icon, the
	 * narrative as HTML, a distance label and a compact duration label. pkid is only recorded in
	 * allstrings.
	 */
	private void makeAgencyListTagGUI(String pnarrative,int ptime,float pdistance,int pturntype,String ptravelmode,String pvehicletype, int pkid,int pindex) 
	{
		  // inflate the layout
	      LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      View newFavLoclistView = layoutInflater.inflate(R.layout.displaytripplandetailsrow_layout, null);
	
	      ImageView dirimg=(ImageView) newFavLoclistView.findViewById(R.id.tripplanrowimageView);
	      // In driving mode, position 0 gets the start icon and position MaxManeuverCnt the stop
	      // icon whatever the turn type; otherwise turn types 0 to 18 each map to one icon, and
	      // any other value sets no image.
	      if(!RbDriveType.equalsIgnoreCase("multimodal"))//showing driving direction icons
	      {
		      if(pindex==0)
		    	  dirimg.setImageResource(R.drawable.traffic_start);	    	  
		      else if(pindex==MaxManeuverCnt) 
		    	  dirimg.setImageResource(R.drawable.traffic_stop);
		      else if(pturntype==0)
		    	  dirimg.setImageResource(R.drawable.traffic_straight);
		      else if(pturntype==1)
		    	  dirimg.setImageResource(R.drawable.traffic_slightright);
		      else if(pturntype==2)
		    	  dirimg.setImageResource(R.drawable.traffic_right);
		      else if(pturntype==3)
		    	  dirimg.setImageResource(R.drawable.traffic_sharpright);
		      else if(pturntype==4)
		    	  dirimg.setImageResource(R.drawable.traffic_reverse);
		      else if(pturntype==5)
		    	  dirimg.setImageResource(R.drawable.traffic_sharpleft);
		      else if(pturntype==6)
		    	  dirimg.setImageResource(R.drawable.traffic_left);
		      else if(pturntype==7)
		    	  dirimg.setImageResource(R.drawable.traffic_slightleft);
		      else if(pturntype==8)
		    	  dirimg.setImageResource(R.drawable.traffic_rightuturn);
		      else if(pturntype==9)
		    	  dirimg.setImageResource(R.drawable.traffic_leftuturn);
		      else if(pturntype==10)
		    	  dirimg.setImageResource(R.drawable.traffic_rightmerge);
		      else if(pturntype==11)
		    	  dirimg.setImageResource(R.drawable.traffic_leftmerge);
		      else if(pturntype==12)
		    	  dirimg.setImageResource(R.drawable.traffic_rightonramp);
		      else if(pturntype==13)
		    	  dirimg.setImageResource(R.drawable.traffic_leftonramp);
		      else if(pturntype==14)
		    	  dirimg.setImageResource(R.drawable.traffic_rightofframp);
		      else if(pturntype==15)
		    	  dirimg.setImageResource(R.drawable.traffic_leftofframp);
		      else if(pturntype==16)
		    	  dirimg.setImageResource(R.drawable.traffic_rightfork);
		      else if(pturntype==17)
		    	  dirimg.setImageResource(R.drawable.traffic_leftfork);
		      else if(pturntype==18)
		    	  dirimg.setImageResource(R.drawable.traffic_straightfork);
	      }
	      else //show TRANSITion icons
	      {
	    	  // In transit mode the icon comes from the travel mode and, for TRANSIT, from the
	    	  // vehicle type; an unmatched value sets no image.
	    	  if(ptravelmode.equalsIgnoreCase("WALKING"))
	    		  dirimg.setImageResource(R.drawable.distance);
	    	  else if(ptravelmode.equalsIgnoreCase("TRANSIT"))
	    	  {
	    		  if(pvehicletype.equalsIgnoreCase("RAIL"))
	    			  dirimg.setImageResource(R.drawable.traffic_rail);
	    		  else if(pvehicletype.equalsIgnoreCase("METRO_RAIL"))
	    			  dirimg.setImageResource(R.drawable.traffic_metrorail);
	    		  else if(pvehicletype.equalsIgnoreCase("SUBWAY"))
	    			  dirimg.setImageResource(R.drawable.traffic_subway);
		    	  else if(pvehicletype.equalsIgnoreCase("TRAM"))
		    		  dirimg.setImageResource(R.drawable.traffic_tram);
		    	  else if(pvehicletype.equalsIgnoreCase("MONORAIL"))
		    		  dirimg.setImageResource(R.drawable.traffic_monorail);
		    	  else if(pvehicletype.equalsIgnoreCase("HEAVY_RAIL"))
		    		  dirimg.setImageResource(R.drawable.traffic_heavyrail);
		    	  else if(pvehicletype.equalsIgnoreCase("COMMUTER_TRAIN"))
		    		  dirimg.setImageResource(R.drawable.traffic_commutertrain);
		    	  else if(pvehicletype.equalsIgnoreCase("HIGH_SPEED_TRAIN"))
		    		  dirimg.setImageResource(R.drawable.traffic_highspeedtrain);
		    	  else if(pvehicletype.equalsIgnoreCase("BUS"))
		    		  dirimg.setImageResource(R.drawable.traffic_bus);
		    	  else if(pvehicletype.equalsIgnoreCase("INTERCITY_BUS"))
		    		  dirimg.setImageResource(R.drawable.traffic_intercitybus);
		    	  else if(pvehicletype.equalsIgnoreCase("TROLLEYBUS"))
		    		  dirimg.setImageResource(R.drawable.traffic_trolleybus);
		    	  else if(pvehicletype.equalsIgnoreCase("SHARE_TAXI"))
		    		  dirimg.setImageResource(R.drawable.traffic_sharetaxi);
		    	  else if(pvehicletype.equalsIgnoreCase("FERRY"))
		    		  dirimg.setImageResource(R.drawable.traffic_ferry);
		    	  else if(pvehicletype.equalsIgnoreCase("CABLE_CAR"))
		    		  dirimg.setImageResource(R.drawable.traffic_cablecar);
		    	  else if(pvehicletype.equalsIgnoreCase("GONDOLA_LIFT"))
		    		  dirimg.setImageResource(R.drawable.traffic_gondolalift);
		    	  else if(pvehicletype.equalsIgnoreCase("FUNICULAR"))
		    		  dirimg.setImageResource(R.drawable.traffic_funicular);
	    	  }
	      }
	      
	      TextView favlocnametv = (TextView) newFavLoclistView.findViewById(R.id.tripplandettextView);
 	     
 	      favlocnametv.setText(Html.fromHtml(pnarrative));
 	      String stime="";
			// Splits seconds into hours, minutes and seconds and leaves out zero parts: 3725 gives
			// "1h2m5s", 120 gives "2m", and 0 gives an empty label.
			int hours = ptime / 3600, remainder = ptime % 3600, 
			    minutes = remainder / 60, 
			    seconds = remainder % 60;
			if(hours>0)
			{
			 stime+=Integer.toString(hours);
			 stime+="h";
			}
			if(minutes>0)
			{
	    	  stime+=Integer.toString(minutes);
	    	  stime+="m";
			}
			if(seconds>0)
			{
	    	  stime+=Integer.toString(seconds);
	    	  stime+="s";
			}
		  String sdistance="";
		  // Driving distances are shown as given, so 1.5 becomes "1.5 mi".
		  if(!RbDriveType.equalsIgnoreCase("multimodal"))//driving direction show in miles
		  {
   	    	  sdistance+=Float.toString(pdistance);
    	      sdistance+=" mi";
		  }
		  else//transition mode show in feet or miles
		  {
			  // Transit distances are converted as meters, and because Math.round returns a long,
			  // dividing by 100 drops the fraction. 500 gives 31/100 = 0 miles, so feet are shown:
			  // 500*3.28084*100 rounds to 164042, and /100 gives "1640 ft". 2000 gives 124/100 =
			  // "1 mi".
			  if(((Math.round((pdistance*0.000621371)*100))/100)==0)
			  {
		    	  sdistance+=Long.toString((Math.round((pdistance*3.28084)*100))/100);
		    	  sdistance+=" ft";
		      }
		      else
		      {
		    	  sdistance+=Long.toString((Math.round((pdistance*0.000621371)*100))/100);
		    	  sdistance+=" mi";
		      }
		  }
		  TextView tripdisttv = (TextView) newFavLoclistView.findViewById(R.id.tripplandistancetextView);
 	      // Distance and time are set as bold, colored HTML.
 	      tripdisttv.setText(Html.fromHtml("<font color=\"#8B0000\"><strong>"+sdistance+"</strong></font>"));
	      
		  TextView triptimetv = (TextView) newFavLoclistView.findViewById(R.id.tripplantimetextView);
 	      triptimetv.setText(Html.fromHtml("<font color=\"#8B0000\"><strong>"+stime+"</strong></font>"));
 	    
	      // Inserting at pindex keeps rows in order because positions rise by one from 0 across
	      // all batches.
	      tripdettablelayout.addView(newFavLoclistView, pindex);
	      String tmp[] = {pnarrative,Integer.toString(ptime),Float.toString(pdistance),Integer.toString(pturntype),Integer.toString(pkid), Integer.toString(pindex)};
	      allstrings.add(tmp);
	}
    
	/**
	 * The ad view follows the activity lifecycle: it resumes after super.onResume and pauses
	 * before super.onPause.
	 */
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
	    // Releases the ad view before the activity is torn down.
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
    	// Above API 10 a single always-visible icon item replaces the XML menu; selecting it
    	// toggles the slide-in menu fragment in MenuChoice.
    	if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1)
			 CreateMenu(menu);
		else
			getMenuInflater().inflate(R.menu.actransit_menu, menu);

		 return true;
	}
	 private void CreateMenu(Menu menu)
	 {
		 // Group, ID and order are all 0; MenuChoice does not check the item ID on this path.
		 MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
		    {
		    	mnu_exit.setIcon(R.drawable.menuicon);
		    	mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		    	
		    }
	 }
    @Override
	public boolean onOptionsItemSelected(MenuItem item) // Choices When User Click On Menu
	{
    	return MenuChoice(item);
	}
    private boolean MenuChoice(MenuItem item)
	{
		// On newer platforms any item toggles the menu fragment; the per-item navigation below is
		// used only with the XML menu.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			  // findFragmentByTag returns null when no fragment has that tag, so isVisible throws
			  // and the catch block adds one; the first open takes that path.
			  MBTATransitMenuFragmentActivity menufragment=(MBTATransitMenuFragmentActivity)getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
			try		
		 	 {
		 		// A visible fragment is removed with the slide animations; one that is present but
		 		// not visible leads to a new instance being added under the same tag.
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
		            MBTATransitMenuFragmentActivity menufragmt=new MBTATransitMenuFragmentActivity();
		            fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
		            fragmentTransaction.commit();
		 		}
		 	 }
		 		catch(Exception e)
		 		{
		 			FragmentManager fragmentManager = getFragmentManager();
		            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		            MBTATransitMenuFragmentActivity menufragmt=new MBTATransitMenuFragmentActivity();
		            fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
		            fragmentTransaction.commit();
		 		}
		}
		else
		{
			// Navigation needs a connection; offline, every item shows the connectivity alert and
			// the method returns true.
			if(data_connection_flag==true)
			{
				switch (item.getItemId()) 
				{
					case R.id.viewfavorites://select fav locations
					{
						Intent mapIntent = new Intent("com.solsavel.MBTATransitDisplayMapActivity");
						startActivity(mapIntent);
						return true;
					}
					case R.id.managefavorites:
					{
						Intent i = new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity");
						startActivity(i);
						finish();
						return true;
					}
					case R.id.setproximityalert:
					{
						Intent alertIntent = new Intent("com.solsavel.MBTATransitSelectAlertLocationActivity");
						startActivity(alertIntent);
						finish();
						return true;
					}
					case R.id.routeschedule:
					{
						// Route schedule, vehicle tracking and real-time arrivals set ActivityFlag
						// first, because PrepareRouteData reads it in onPostExecute to pick the
						// screen.
						ActivityFlag=0;
						PrepareRouteData prod=new PrepareRouteData(this);
						prod.execute();
						return true;
					}
					case R.id.vehicletracking:
					{
						ActivityFlag=1;
						PrepareRouteData pd=new PrepareRouteData(this);
						pd.execute();
						return true;
					}
					case R.id.rtarrivals:
					{
						ActivityFlag=2;
						PrepareRouteData prdd=new PrepareRouteData(this);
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
					case R.id.exit:
					{
						// Exit sends the user to the home screen, finishes this activity and ends
						// the process with System.exit(0).
						Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					    homeIntent.addCategory( Intent.CATEGORY_HOME );
					    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    startActivity(homeIntent);
					    finish();
					    System.exit(0); 
					    return true; 
					}
					// Only an unknown item ID returns false; every other path returns true.
					default:
						return false;
				}
			}//done with connection available
			else
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");

				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog,int which)  
					{  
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
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		
		// Back starts the trip screen with this trip's extras, passing the date-time under
		// "CurrentDateTime", and finishes this activity instead of letting the default handling
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{  
			Intent i = new Intent("com.solsavel.MBTATransitDisplayTripActivity");
    		i.putExtra("SOURCENAME",SourceName);
    		i.putExtra("TARGETNAME",TargetName);	
    		i.putExtra("TmpFlag", TmpFlag);
    		i.putExtra("RbDriveType", RbDriveType);
    		i.putExtra("CurrentDateTime", SavedDateTime);
    		startActivity(i);
			finish();
		    return true;
	    }
		return super.onKeyDown(keyCode, event); 
	}
    /**
     * Runs the feed setup off the UI thread behind a progress dialog, then launches the screen
     * chosen by ActivityFlag; it writes the activity's dialog and dbnew fields.
     */
    private class PrepareRouteData extends AsyncTask<Void, Object, String>
    {   
    	private String task="Success";
    	private MBTATransitDisplayTripDetailsActivity activityref;
    	public PrepareRouteData(MBTATransitDisplayTripDetailsActivity activityref)
    	{
    		this.activityref=activityref;
    	}
    	@Override
      protected void onPreExecute()
     	{	
      	 	// Stored in the activity's dialog field so that onPostExecute can dismiss it.
      	 	dialog = new ProgressDialog(activityref);
      	 	dialog.setMessage("Loading Route List..Please Wait");
          	dialog.show(); 
     	}
      
      @Override
   	  protected String doInBackground(Void... params)
   	  {
      	// Construction failures are printed or ignored, so the task always returns "Success" and
      	// the UI step runs.
      	try
      	{
	   			try
		    	{
		    		dbnew=new MBTATransitDbUtilities(MBTATransitDisplayTripDetailsActivity.this);
		    		MBTATransitFeedUtilities mbtatransitdatafeedref=new MBTATransitFeedUtilities(dbnew,gvref);    	   
		    	}
		    	catch(Exception e)
		    	{
		    		e.printStackTrace();
		    	}
      	}
      	catch(Throwable tx)
      	{   		
      		
      	}
	   return task;
       }
      
      @Override
  	 protected void onProgressUpdate(Object... values)
  	 {
  		
  	 }
  	  @Override
  	 protected void onPostExecute(String result)
  	 {
  			 
  			// Dismissed before navigating, since the activity finishes right after.
  			if (dialog.isShowing()) 
  			{
  				dialog.dismiss();
  	        }	      
  			
  			// Uses the flag set in onCreate without checking the network again; offline, it shows
  			// the same alert as the menu.
  			if(data_connection_flag==true)
  			{   
		    		// An ActivityFlag outside 0 to 2 launches nothing and leaves this screen open.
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
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog,int which)  
					{  
						dialog.dismiss();
					}  
				});
				// Showing Alert Message
				alertDialog.create().show();
  			}   
	  }
    }
}
