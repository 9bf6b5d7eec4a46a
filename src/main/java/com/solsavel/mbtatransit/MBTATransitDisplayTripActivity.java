/*
 * Shows trip plans as rows in a table and lets the user save, delete or open them. The TmpFlag
 * intent extra picks one of two modes: 0 lists the single just-planned trip held in the temporary
 * trip tables, and 1 pages through saved trips five at a time, filtered by the two search fields.
 * Each row builder appends the row's Details button, Save/Delete button, checkbox and an array of
 * trip values to four parallel lists, and click handlers find their row by looking up their own
 * view in one of those lists. Bulk save or delete of checked rows runs in PrepareTaskData while
 * the click handler waits on preptaskflag. Menu choices that need route data go through
 * PrepareRouteData before switching screens. Several actions need data_connection_flag and
 * otherwise show a connectivity alert.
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
import android.text.Html;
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

public class MBTATransitDisplayTripActivity extends Activity {
	/**
	 * Set once in onCreate from the network check; click handlers and PrepareRouteData read this
	 * stored value instead of checking again.
	 */
	private boolean data_connection_flag;
	/**
	 * Shared database helper opened and closed around each piece of work; PrepareTaskData and
	 * PrepareRouteData replace it with a new instance from their background threads.
	 */
	private MBTATransitDbUtilities dbnew;
	private ProgressDialog dialog;
	private AdView mAdView;
	/**
	 * Parallel lists: the n-th entry of allgetSaveButtons, allgetDetailsButtons, allgetSelectcb
	 * and allstrings all belong to the n-th row added, which is how indexOf maps a clicked button
	 * or a checked box back to its trip values.
	 */
	private final ArrayList <Button> allgetSaveButtons = new ArrayList<Button>();
	private final ArrayList <Button> allgetDetailsButtons = new ArrayList<Button>();
	private final ArrayList <CheckBox> allgetSelectcb = new ArrayList<CheckBox>();
	/**
	 * Per-row trip values: saved-trip rows store {source, target, header, datetime, drivetype},
	 * while the planned-trip row stores only {source, target, header}.
	 */
	private ArrayList<String []> allstrings= new ArrayList<String []>();
	
	private TextView searchedittextsrc;
	private TextView searchedittexttgt;
	private ImageView searchimageview;
	private CheckBox cbselectall;
	private TextView headertextview;
	private TableLayout triptablelayout;
	private Button saveSelBT;
	private Button LoadMorebt;
	
	/**
	 * Completion flag for PrepareTaskData: the save/delete-selected handler resets it to 0 and
	 * loops until the background thread sets it to 1; volatile makes that write visible to the
	 * waiting UI thread.
	 */
	private volatile int preptaskflag=0;
	/**
	 * PrepareTaskData does its work only when this is 3, which the save/delete-selected button
	 * sets before starting the task.
	 */
	private int tasktypeflag=1;
	/**
	 * Picks the screen PrepareRouteData opens when it finishes: 0 route selection, 1 vehicle
	 * tracking, 2 real-time browse by route and stop.
	 */
	private int ActivityFlag=0;
	
	private MBTATransitGlobalVariables gvref=new MBTATransitGlobalVariables();
	
	private String TripHeader="";
	private String RbDriveType="";
	private String SourceName="";
	private String TargetName="";
	private String currentDateandTime="";
	private String TripDistance="";
	private String TripTime="";
	/**
	 * 0 is planned-trip mode and 1 is saved-trip mode; it is read from the intent and passed along
	 * every time this screen restarts itself.
	 */
	private int TmpFlag;
	/**
	 * Paging value for RetTripPath: it holds column 4 of the last saved-trip row read and is
	 * passed into the next Load More query.
	 */
	private int maxpid=0;
	/**
	 * Table positions for saved-trip rows: prevtagguiindex is where the next batch starts, so the
	 * first batch goes to 0–4, prevtagguiindex becomes 5, and the next batch goes to 5–9.
	 */
	private int tagguiindex=0;
	private int prevtagguiindex=0;
	private String SearchTextSrc="";
	private String SearchTextDest="";
	
	
	/**
	 * Reads the mode and search texts from the intent and the stop names from preferences, builds
	 * the planned-trip header, adds the first rows, then wires the select-all,
	 * save/delete-selected and Load More buttons. triptablelayout must be looked up before any row
	 * builder runs, since the builders add to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.displaytripplan_layout);
		// Look up the AdView as a resource and load a request.
		mAdView = (AdView) findViewById(R.id.adViewAll);
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		mAdView.loadAd(adRequest);
		
		// Keeps allstrings in step with the button and checkbox lists, which are cleared before
		// the first row is added.
		allstrings.clear();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		data_connection_flag=false;
		
		// If building the helpers or the network check throws, data_connection_flag stays false
		// and the connectivity-gated actions show the alert.
		try{
			dbnew=new MBTATransitDbUtilities(MBTATransitDisplayTripActivity.this);
			// Constructed only for its side effects; the instance is not kept.
			new MBTATransitFeedUtilities(dbnew,gvref);
			if(!MBTATransitFeedUtilities.isNetworkAvailable(MBTATransitDisplayTripActivity.this)){
				data_connection_flag=false;
			}else{
				data_connection_flag=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		RbDriveType=getIntent().getStringExtra("RbDriveType"); 
		SearchTextSrc=getIntent().getStringExtra("SearchTextSrc");
		SearchTextDest=getIntent().getStringExtra("SearchTextDest");
		currentDateandTime=getIntent().getStringExtra("CurrentDateTime"); 
		
		// Stop names come from default shared preferences, and a missing key yields an empty
		// string.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SourceName=preferences.getString("SOURCESTOPNAME", "");
		TargetName=preferences.getString("TARGETSTOPNAME", "");
		
		// A missing extra defaults to 0, planned-trip mode.
		TmpFlag=getIntent().getIntExtra("TmpFlag",0);
		if(TmpFlag==0){
			try{
				dbnew.open();
				// Fetches distance (column 0) and time in seconds (column 1) for the planned trip;
				// null takes the place of the start time that GetTripHeader passes for saved
				// trips.
				Cursor cur_tmp=dbnew.RetCumTripParam(TmpFlag,SourceName,TargetName,null);
				cur_tmp.moveToFirst();
				// Values come from the row the cursor sits on after moveToFirst; with zero rows
				// the loop is skipped and TripTime and TripDistance keep their empty defaults.
				for(int i=0;i<cur_tmp.getCount();i++){
					float dist=cur_tmp.getFloat(0);
					int time=cur_tmp.getInt(1);
					
					// Multimodal distances are converted from metres to miles and rounded to two
					// decimals: 5000 gives 3.106855, times 100 is 310.6855, which rounds to 311
					// and divides back to 3.11 mi. Other drive types are shown as read, with mi
					// appended.
					if(RbDriveType.equalsIgnoreCase("multimodal")){
						TripDistance=String.valueOf(Math.round(dist*0.000621371*100.0)/100.0)+" mi"; 
					}else{
						TripDistance=String.valueOf(dist)+" mi";
					}
					
					// Splits seconds into hours, minutes and seconds and leaves out zero parts.
					// For 3725: 3725/3600 gives 1h, 125 seconds remain, 125/60 gives 2m and 125%60
					// gives 5s, so the text is 1h2m5s. 3600 gives just 1h, and 0 gives an empty
					// string.
					int hours=0; int mins=0; int secs=0; TripTime="";
					int l_rtime=time/3600;
					if(l_rtime>0){
						hours=l_rtime;
					}
					l_rtime=time%3600;
					int l_rmins=l_rtime/60;
					if(l_rmins>0){
						mins=l_rmins;
					}
					l_rmins=l_rtime%60;
					if(l_rmins>0){
						secs=l_rmins;
					}
					if(hours>0){
						TripTime=TripTime+hours+"h";
					}
					if(mins>0){
						TripTime=TripTime+mins+"m";
					}
					if(secs>0){
						TripTime=TripTime+secs+"s";
					}
				}//for 
				cur_tmp.close();
				dbnew.close();
			}catch(Exception e1){
				dbnew.close();
				e1.printStackTrace();
			}
			
			// HTML markup, rendered through Html.fromHtml in the row's text view.
			TripHeader="<font color=\"#0000FF\">Source : "+SourceName+"<br>Destination : "+TargetName+"<br><br>Drive Type : "+RbDriveType+"<br>Trip Start : "+currentDateandTime+
			"<br>Trip Time : "+TripTime+"<br>Trip Distance : "+TripDistance;
		}
		
		// Clears the parallel row lists before any row is added, so their indexes start at 0 and
		// match allstrings.
		allgetSaveButtons.clear();
		allgetDetailsButtons.clear();
		allgetSelectcb.clear();
		
		searchedittextsrc=(TextView)findViewById(R.id.searchtripsourceeditText);
		// Search fields and the search icon are hidden in planned-trip mode and filled from the
		// intent in saved-trip mode.
		if(TmpFlag==0){
			searchedittextsrc.setVisibility(View.INVISIBLE);
		}else{
			searchedittextsrc.setText(SearchTextSrc);
		}
		searchedittexttgt=(TextView)findViewById(R.id.searchtriptargeteditText);
		if(TmpFlag==0){
			searchedittexttgt.setVisibility(View.INVISIBLE);
		}else{
			searchedittexttgt.setText(SearchTextDest);
		}
		searchimageview=(ImageView)findViewById(R.id.searchtripimageView);
		if(TmpFlag==0){
			searchimageview.setVisibility(View.INVISIBLE);
		}
		// Restarts this screen with the current search texts and the same mode instead of querying
		// in place, so the new instance starts paging from maxpid 0 and table index 0.
		searchimageview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(data_connection_flag){
					SearchTextSrc=searchedittextsrc.getText().toString();
					SearchTextDest=searchedittexttgt.getText().toString();
					Intent i= new Intent("com.solsavel.MBTATransitDisplayTripActivity");
					i.putExtra("RbDriveType", RbDriveType);
					i.putExtra("SearchTextSrc", SearchTextSrc);
					i.putExtra("SearchTextDest", SearchTextDest);
					i.putExtra("TmpFlag", TmpFlag);
					startActivity(i);
					finish();
				}else{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitDisplayTripActivity.this);				 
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
		cbselectall=(CheckBox)findViewById(R.id.tripselectallcheckBox);
		headertextview=(TextView)findViewById(R.id.tripplantextView);
		if(TmpFlag==0){
			headertextview.setText("View Trip Plans");
		}else{
			headertextview.setText("View Saved Trips");
		}
		triptablelayout=(TableLayout)findViewById(R.id.tripdettablelayout);
		// Holds the index of the row being read, so the catch can tell whether the failure came on
		// the first row (nothing shown) or a later one.
		int currentrow=0;
		if(TmpFlag==0){
			try{
				dbnew.open();
				// In planned-trip mode exactly one row is added at index 0, whatever the
				// temporary-path cursor holds; the toast appears only if opening or querying
				// throws.
				Cursor cur_check=dbnew.RetTmpTripPath(0);
				cur_check.moveToFirst();
				makeAgencyListTagGUI(SourceName,TargetName,TripHeader,0,0);
				cur_check.close();
				dbnew.close();
			}catch(Exception e1){
				Toast.makeText(getApplicationContext(), "No Trip Plans to load", Toast.LENGTH_SHORT).show();
				dbnew.close();
			}
		}else{
			Cursor cur_header=null;
			try{
				dbnew.open();
				String searchsrctext=searchedittextsrc.getText().toString();
				String searchtgttext=searchedittexttgt.getText().toString();
				cur_header=dbnew.RetTripPath(searchsrctext,searchtgttext,maxpid);
				cur_header.moveToFirst();
				// Loads up to five saved trips. When fewer remain, reading past the last row
				// throws and the catch ends the batch, and the toast shows only if the failure
				// came at row 0.
				for(int k=0;k<5;k++){
					currentrow=k;
					String msource=cur_header.getString(0);
					maxpid=cur_header.getInt(4);
					String mtarget=cur_header.getString(1);
					String mdatetime=cur_header.getString(2);
					String mrbdrivetype=cur_header.getString(3);
					String mtripheader=this.GetTripHeader(msource, mtarget, mdatetime, mrbdrivetype);
					tagguiindex=prevtagguiindex+k; // this is to make sure that gui elements are added correctly while loading more trip plans. using tagguiindex as index for TableAdd.
					makeAgencyListTagGUIsavedTrip(msource,mtarget,mtripheader,mdatetime,mrbdrivetype,maxpid,tagguiindex);
					cur_header.moveToNext();
				}
				// Reached only when all five rows were read; the next batch then starts right
				// after the last index used.
				prevtagguiindex=tagguiindex+1;
				cur_header.close();
				dbnew.close();
			}catch(Exception e1){
				if(cur_header!=null){
					cur_header.close();
				}
				dbnew.close();
				if(currentrow==0){
					Toast.makeText(getApplicationContext(), "No Trip Plans to load", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		// Select-all sets or clears every row checkbox in allgetSelectcb to match its own checked
		// state.
		cbselectall.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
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
		saveSelBT=(Button)findViewById(R.id.tripdeleteselectbutton);
		if(TmpFlag==0){
			saveSelBT.setText("Save Select");
		}
		saveSelBT.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				int waitloops=0;
				if(data_connection_flag){
					dialog = new ProgressDialog(MBTATransitDisplayTripActivity.this);
					if(TmpFlag==0){
						dialog.setMessage("Saving selected trips..Please Wait");
					}else{
						dialog.setMessage("Deleting selected trips..Please Wait");
					}	
					dialog.show();
					
					// tasktypeflag 3 selects the save/delete-selected branch in PrepareTaskData,
					// and preptaskflag is reset so the wait below lasts until this run finishes.
					tasktypeflag=3;
					preptaskflag=0;
					PrepareTaskData ptd=new PrepareTaskData(MBTATransitDisplayTripActivity.this);
					ptd.execute();
					// Blocks the UI thread until doInBackground sets preptaskflag to 1, which it
					// does even after an error; the toasts and dialog dismissal the task posts run
					// only after this handler returns.
					while(preptaskflag==0){
						waitloops++;
					}
					
					// In saved-trip mode the screen restarts so deleted rows disappear;
					// planned-trip mode stays on the current screen.
					if(TmpFlag==0){
						Toast.makeText(getApplicationContext(), "Selected trips saved successfully", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getApplicationContext(), "Selected trips deleted successfully", Toast.LENGTH_LONG).show();
					}
					if(TmpFlag==1){
						Intent i= new Intent("com.solsavel.MBTATransitDisplayTripActivity");
						i.putExtra("RbDriveType", RbDriveType);
						i.putExtra("SearchTextSrc", SearchTextSrc);
						i.putExtra("SearchTextDest", SearchTextDest);
						i.putExtra("TmpFlag", TmpFlag);
						startActivity(i);
						finish();
					}
				}else{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitDisplayTripActivity.this);				 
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
		
		LoadMorebt=(Button)findViewById(R.id.loadmoretripbutton);
		LoadMorebt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Load More pages only in saved-trip mode, since planned-trip mode shows a single
				// row.
				int currentrow=0;
				if(TmpFlag==0){
					Toast.makeText(getApplicationContext(), "No more trips to load", Toast.LENGTH_SHORT).show();
				}else{
					if(TmpFlag==1){
						Cursor cur_header=null;
						try{
							dbnew.open();
							String searchsrctext=searchedittextsrc.getText().toString();
							String searchtgttext=searchedittexttgt.getText().toString();
							// Same five-row batch as in onCreate, continuing from maxpid and
							// placing rows from prevtagguiindex onward.
							cur_header=dbnew.RetTripPath(searchsrctext,searchtgttext,maxpid);
							cur_header.moveToFirst();
							for(int k=0;k<5;k++){
								currentrow=k;
								String msource=cur_header.getString(0);
								maxpid=cur_header.getInt(4);
								String mtarget=cur_header.getString(1);
								String mdatetime=cur_header.getString(2);
								String mrbdrivetype=cur_header.getString(3);
								String mtripheader=GetTripHeader(msource, mtarget, mdatetime, mrbdrivetype);
								tagguiindex=prevtagguiindex+k; // this is to make sure that gui elements are added correctly while loading more trip plans. using tagguiindex as index for TableAdd.
								makeAgencyListTagGUIsavedTrip(msource,mtarget,mtripheader,mdatetime,mrbdrivetype,maxpid,tagguiindex);
								cur_header.moveToNext();
							}
							prevtagguiindex=tagguiindex+1; 
							cur_header.close();
							dbnew.close();
						}catch(Exception e1){
							if(cur_header!=null){
								cur_header.close();
							}
							dbnew.close();
							if(currentrow==0){
								Toast.makeText(getApplicationContext(), "No Trip Plans to load", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Builds the HTML header for one saved trip, looking up its distance and time with
	 * RetCumTripParam by source, target and start time. Formatting matches the planned-trip header
	 * in onCreate. Distance goes through the shared TripDistance field, while the time text is
	 * kept in the local ltriptime.
	 */
	private String GetTripHeader(String lsource, String ltarget, String ltime, String lrbdrivetype) {
		String ltriptime="";
		try{
			dbnew.open();
			Cursor cur_tmp=dbnew.RetCumTripParam(TmpFlag,lsource,ltarget,ltime);
			cur_tmp.moveToFirst();
			for(int i=0;i<cur_tmp.getCount();i++){
				float dist=cur_tmp.getFloat(0);
				int time=cur_tmp.getInt(1);
				
				if(lrbdrivetype.equalsIgnoreCase("multimodal")){
					TripDistance=String.valueOf(Math.round(dist*0.000621371*100.0)/100.0)+" mi";
				}else{
					TripDistance=String.valueOf(dist)+" mi";
				}
				
				int hours=0; int mins=0; int secs=0; ltriptime="";
				int l_rtime=time/3600;
				if(l_rtime>0){
					hours=l_rtime;
				}
				l_rtime=time%3600;
				int l_rmins=l_rtime/60;
				if(l_rmins>0){
					mins=l_rmins;
				}
				l_rmins=l_rtime%60;
				if(l_rmins>0){
					secs=l_rmins;
				}
				if(hours>0){
					ltriptime=ltriptime+hours+"h";
				}
				if(mins>0){
					ltriptime=ltriptime+mins+"m";
				}
				if(secs>0){
					ltriptime=ltriptime+secs+"s";
				}
			}
			cur_tmp.close();
			dbnew.close();
		}catch(Exception e){
			dbnew.close();
			e.printStackTrace();
		}
		String ltripheader="<font color=\"#0000FF\">Source : "+lsource+"<br>Destination : "+ltarget+"<br><br>Drive Type : "+lrbdrivetype+"<br>Trip Start : "+ltime+
				"<br>Trip Time : "+ltriptime+"<br>Trip Distance : "+TripDistance;
		return ltripheader;
	}

	/**
	 * Inflates one saved-trip row at table position index, wires its Delete and Details buttons,
	 * and appends to the parallel lists. The string array is added last, at the same index as the
	 * row's buttons and checkbox.
	 */
	private void makeAgencyListTagGUIsavedTrip(String source,String target,String header,String datetime,String drivetype,int pkid,int index){
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View newFavLoclistView = inflater.inflate(R.layout.displaytripplanrow_layout, null);
        TextView favlocnametv = (TextView) newFavLoclistView.findViewById(R.id.tripnametextView);
        favlocnametv.setText(Html.fromHtml(header));
        Button getDetailsbt = (Button) newFavLoclistView.findViewById(R.id.tripdetail);
        allgetDetailsButtons.add(getDetailsbt);
        Button getSavebt = (Button) newFavLoclistView.findViewById(R.id.tripdelete);
        getSavebt.setText("Delete Plan");
        allgetSaveButtons.add(getSavebt);
        getSavebt.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) { 
	   			if(data_connection_flag){
	   				try{
	   					// findViewById on the clicked button returns the button itself, since its
	   					// own id matches; indexOf then gives the row's position in allstrings.
	   					Button bt=(Button)v.findViewById(R.id.tripdelete);
		   				int k=allgetSaveButtons.indexOf(bt);
		   				String [] stemp=allstrings.get(k);
		   				String lsource=stemp[0];
		   				String ltarget=stemp[1];
		   				// Index 3 is the start date/time; together with source and target it
		   				// selects the rows deleted from both the path table and the path-point
		   				// table.
		   				String ldatetime=stemp[3];
		   				dbnew.open();
		   				dbnew.deleteTripPathRow(lsource,ltarget,ldatetime);
		   				dbnew.deleteTripPathPointRow(lsource,ltarget,ldatetime);
		   				dbnew.close();
		   				Toast.makeText(getApplicationContext(), "Trip deleted successfully", Toast.LENGTH_LONG).show();
	   				}catch(Exception e){
	   					dbnew.close();
	   					Toast.makeText(getApplicationContext(), "Failed to delete trip", Toast.LENGTH_LONG).show();
	   					e.printStackTrace();
	   				}
	   				
	   				
	   				// The restart runs whether or not the delete succeeded, rebuilding the list
	   				// from the database.
	   				Intent i= new Intent("com.solsavel.MBTATransitDisplayTripActivity");
	   				i.putExtra("RbDriveType", RbDriveType);
					i.putExtra("SearchTextSrc", SearchTextSrc);
					i.putExtra("SearchTextDest", SearchTextDest);
	   				i.putExtra("TmpFlag", TmpFlag);
	   				startActivity(i);
					finish();
	   				
	            }else{
	            	AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitDisplayTripActivity.this);				 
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
        CheckBox getcbselect = (CheckBox) newFavLoclistView.findViewById(R.id.gettrip);
        allgetSelectcb.add(getcbselect);
        triptablelayout.addView(newFavLoclistView,index);
        
        getDetailsbt.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) { 
	   			if(data_connection_flag){
	   				try{
		   				// Sends the stored header, mode, drive type and start time to the details
		   				// screen, then finishes this one.
		   				Button bt=(Button)v.findViewById(R.id.tripdetail);
		   				int k=allgetDetailsButtons.indexOf(bt);
		   				String [] stemp=allstrings.get(k);
		   				String lsource=stemp[0];
		   				String ltarget=stemp[1];
		   				String ldatetime=stemp[3];
		   				String lheader=stemp[2];
		   				String ldrivetype=stemp[4];
		   				
	   					Intent i= new Intent("com.solsavel.MBTATransitDisplayTripDetailsActivity");
		   				i.putExtra("SOURCENAME", lsource);
		   				i.putExtra("TARGETNAME", ltarget);
		   				i.putExtra("TripHeader", lheader);
		   				i.putExtra("TmpFlag", TmpFlag);
		   				i.putExtra("RbDriveType", ldrivetype);
		   				i.putExtra("DateTime", ldatetime);
		   				startActivity(i);
		   				finish();
	   				}catch(Exception e){
	   					e.printStackTrace();
	   				}
	   			}else{
	            	AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitDisplayTripActivity.this);				 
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
        String [] tmp={source,target,header,datetime,drivetype};
        allstrings.add(tmp);
    }
	
	/**
	 * Builds the single planned-trip row. Its Save copies the temporary trip into the saved
	 * tables, and its Details opens the details screen using activity fields instead of a per-row
	 * array.
	 */
	private void makeAgencyListTagGUI(String source,String target,String header,int pkid,int index){
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View newFavLoclistView = inflater.inflate(R.layout.displaytripplanrow_layout, null);
        TextView favlocnametv = (TextView) newFavLoclistView.findViewById(R.id.tripnametextView);
        favlocnametv.setText(Html.fromHtml(header));
        Button getDetailsbt = (Button) newFavLoclistView.findViewById(R.id.tripdetail);
        allgetDetailsButtons.add(getDetailsbt);
        Button getSavebt = (Button) newFavLoclistView.findViewById(R.id.tripdelete);
        getSavebt.setText("Save Plan");
        allgetSaveButtons.add(getSavebt);
        getSavebt.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) { 
	   			try{
					// Existence checks: any positive count from either query marks that table as
					// already holding this source, target and time, and that table's copy is
					// skipped. If a check throws, its flag stays false and the copy goes ahead.
					boolean Trippathexists=false;
					boolean Trippathpointexists=false;
					dbnew.open();
					try{
			   			Cursor cur_existspath=dbnew.CheckTripPathDetailsExist(SourceName,TargetName,currentDateandTime);
						cur_existspath.moveToFirst();
						for(int y=0;y<cur_existspath.getCount();y++){
							int l_cnt=cur_existspath.getInt(0);
							if(l_cnt>0){
								Trippathexists=true;
							}
						}
					}catch(Exception e){
					}
					try{
						Cursor cur_existspathpoint=dbnew.CheckTripPathPointExists(SourceName,TargetName,currentDateandTime);
						cur_existspathpoint.moveToFirst();
						for(int y=0;y<cur_existspathpoint.getCount();y++){
							int l_cnt=cur_existspathpoint.getInt(0);
							if(l_cnt>0){
								Trippathpointexists=true;
							}
						}
					}catch(Exception e){
					}
					
					// Columns read from the temporary path: 0 narrative, 1 time, 2 distance, 3
					// turn type, 4 source, 5 destination, 7 travel mode, 8 vehicle type, 9
					// date/time; column 6 is not read.
					Cursor cur_check=dbnew.RetTmpTripPath(0);
					cur_check.moveToFirst();
					
					if(!Trippathexists){
						for(int j=0;j<cur_check.getCount();j++){
							String narrative=cur_check.getString(0);
							int time=cur_check.getInt(1);
							float distance=cur_check.getFloat(2);
							int turntype=cur_check.getInt(3);
							String source=cur_check.getString(4);
							String destination=cur_check.getString(5);
							String travelmode=cur_check.getString(7);
							String vehicletype=cur_check.getString(8);
							String datetime=cur_check.getString(9);
							 
							// Each row is stored with this screen's drive type but with the row's
							// own date/time.
							dbnew.insertTripPath(source,destination,narrative,time,distance,turntype,RbDriveType,datetime,travelmode,vehicletype);
							cur_check.moveToNext();
						}
					}
					cur_check.close();
					dbnew.close();
					
					//Saving trip point details
					dbnew.open();
					// Path points are copied in a second open/close bracket under the same skip
					// rule, reading columns 0 lat, 1 lon, 2 source, 3 destination and 5 date/time.
					Cursor cur_chk=dbnew.RetTmpTripPathPoint(0);
					cur_chk.moveToFirst();
					if(!Trippathpointexists){
						for(int j=0;j<cur_chk.getCount();j++){
							float lat=cur_chk.getFloat(0);
							float lon=cur_chk.getFloat(1);
							String source=cur_chk.getString(2);
							String destination=cur_chk.getString(3);
							String datetime=cur_chk.getString(5);
								
							dbnew.insertTripPathPoint(source,destination,lat,lon,datetime);
							cur_chk.moveToNext();
						}
					}
					cur_chk.close();
					dbnew.close();
					
					// The success toast also shows when both copies were skipped because the trip
					// already existed.
					Toast.makeText(getApplicationContext(), "Trip saved successfully", Toast.LENGTH_LONG).show();
	   			}catch(Exception e){
	   				e.printStackTrace();
		   			Toast.makeText(getApplicationContext(), "Failed to save trip", Toast.LENGTH_SHORT).show();
				    dbnew.close();
	   			}
	         }
        });
        CheckBox getcbselect = (CheckBox) newFavLoclistView.findViewById(R.id.gettrip);
        allgetSelectcb.add(getcbselect);
        triptablelayout.addView(newFavLoclistView,index);
        
        getDetailsbt.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) { 
	   			Intent i= new Intent("com.solsavel.MBTATransitDisplayTripDetailsActivity");
   				i.putExtra("SOURCENAME", SourceName);
   				i.putExtra("TARGETNAME", TargetName);
   				i.putExtra("TripHeader", TripHeader);
   				i.putExtra("TmpFlag", TmpFlag);
   				i.putExtra("RbDriveType", RbDriveType);
   				i.putExtra("DateTime", currentDateandTime);
   				startActivity(i);
   				finish();
	         }
        });
        // A three-element array, unlike the five used for saved trips; the handlers that read
        // index 3 or 4 run only in saved-trip mode.
        String [] tmp={SourceName,TargetName,TripHeader};
        allstrings.add(tmp);
    }
		
	/**
	 * The AdView is resumed, paused and destroyed along with the activity's lifecycle.
	 */
	@Override
	public void onResume() {
	  super.onResume();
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
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
	}
	
	/**
	 * Above GINGERBREAD_MR1 the menu is a single action item added in code; older levels inflate
	 * the full menu resource whose ids MenuChoice switches on.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
			CreateMenu(menu);
		} else{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.actransit_menu, menu);
		}
		return true;
	}
	
	
	private void CreateMenu(Menu menu)
	{
		// Item id 0, always shown in the action bar; selecting it toggles the menu fragment in
		// MenuChoice.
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
	 * On newer API levels every selection toggles the MENU_FRAGMENT overlay with a slide
	 * animation. When the fragment is not yet added, findFragmentByTag returns null, isVisible
	 * throws, and the catch adds the fragment. On older levels each menu id opens its screen, and
	 * the three route-data screens go through PrepareRouteData with ActivityFlag set. Returns true
	 * except for unknown ids on older levels.
	 */
	private boolean MenuChoice(MenuItem item) {
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
			 MBTATransitMenuFragmentActivity menufragment=(MBTATransitMenuFragmentActivity)getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
		 	 try {
			    if (menufragment.isVisible()){
					 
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
				
				}catch(Exception e) {
					 FragmentManager fragmentManager = getFragmentManager();
					 FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					 fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right); 
					 MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity(); 
					 fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
					 fragmentTransaction.commit();
			 }
		 }else{
			 if(data_connection_flag){
			 switch (item.getItemId()) {
			 
				case R.id.rtarrivals:
					ActivityFlag=2;
					PrepareRouteData prdd=new PrepareRouteData(MBTATransitDisplayTripActivity.this);
					prdd.execute();
					return true;
					
				case R.id.managefavorites:
					Intent i= new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity");
					startActivity(i);
					finish();
					return true;
				case R.id.viewfavorites:
					Intent mapIntent= new Intent("com.solsavel.MBTATransitDisplayMapActivity");
					startActivity(mapIntent);
					return true;
				case R.id.setproximityalert:
					Intent alertIntent= new Intent ("com.solsavel.MBTATransitSelectAlertLocationActivity");
					startActivity(alertIntent);
					finish();
					return true;
				case R.id.routeschedule:
					ActivityFlag=0;
					PrepareRouteData prod=new PrepareRouteData(MBTATransitDisplayTripActivity.this);
					prod.execute();
					return true;
				case R.id.vehicletracking:
					ActivityFlag=1;
					PrepareRouteData pd=new PrepareRouteData(MBTATransitDisplayTripActivity.this);
					pd.execute();
					return true;
				case R.id.tripplanner:
					Intent tp=new Intent("com.solsavel.MBTATransitTripSourceActivity");
					startActivity(tp);
					finish();
					return true;
				case R.id.places:
					Intent pl=new Intent("com.solsavel.MBTATransitSurfPlacesActivity");
					startActivity(pl);
					finish();
					return true;
				// Sends the user to the home screen, then ends this activity and the process.
				case R.id.exit:
					Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					homeIntent.addCategory( Intent.CATEGORY_HOME );
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(homeIntent); 
					finish();
					System.exit(0);
				    return true;
				default:
					return false;
				}
		 	}else{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitDisplayTripActivity.this);				 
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
		return true;
	}
	 
    /**
     * Saves or deletes every checked row off the UI thread, reports results through
     * publishProgress, and sets preptaskflag to 1 at the end to release the waiting click handler.
     */
    private class PrepareTaskData extends AsyncTask<Void,Object,String>{
		private String task="Success";
		private MBTATransitDisplayTripActivity activityref;
		
		public PrepareTaskData(MBTATransitDisplayTripActivity activityref){
			this.activityref=activityref;
		}
		
		@Override
		protected String doInBackground(Void... params) {
		try{
			// Declared once for the whole loop, so once one checked row finds the trip present,
			// later checked rows skip their copies too.
			boolean Trippathexists=false;
			boolean Trippathpointexists=false;
			// Replaces the activity's shared helper with a fresh instance for this background run.
			dbnew=new MBTATransitDbUtilities(MBTATransitDisplayTripActivity.this);
			
			if(tasktypeflag==3){
				for(CheckBox cb:allgetSelectcb){ 
					if(cb.isChecked()){
						if(TmpFlag==0){ // save plan
							try{
								dbnew.open();
				   				try{
						   			Cursor cur_existspath=dbnew.CheckTripPathDetailsExist(SourceName,TargetName,currentDateandTime);
									cur_existspath.moveToFirst();
									for(int y=0;y<cur_existspath.getCount();y++){
										int l_cnt=cur_existspath.getInt(0);
										if(l_cnt>0){
											Trippathexists=true;
										}
									}
								}catch(Exception e){
								}
			   					try{
									Cursor cur_existspathpoint=dbnew.CheckTripPathPointExists(SourceName,TargetName,currentDateandTime);
									cur_existspathpoint.moveToFirst();
									for(int y=0;y<cur_existspathpoint.getCount();y++){
										int l_cnt=cur_existspathpoint.getInt(0);
										if(l_cnt>0){
											Trippathpointexists=true;
										}
									}
								}catch(Exception e){
								}
							
								Cursor cur_check=dbnew.RetTmpTripPath(0);
								cur_check.moveToFirst();
								
								if(!Trippathexists){
									for(int j=0;j<cur_check.getCount();j++){
										String narrative=cur_check.getString(0);
										int time=cur_check.getInt(1);
										float distance=cur_check.getFloat(2);
										int turntype=cur_check.getInt(3);
										String source=cur_check.getString(4);
										String destination=cur_check.getString(5);
										String travelmode=cur_check.getString(7);
										String vehicletype=cur_check.getString(8);
										 
										// Unlike the single-row Save, this stores
										// currentDateandTime instead of the row's date/time
										// column.
										dbnew.insertTripPath(source,destination,narrative,time,distance,turntype,RbDriveType,currentDateandTime,travelmode,vehicletype);
										cur_check.moveToNext();
									}
								}
								
								cur_check.close();
								dbnew.close();
								
								//Saving trip point details
								dbnew.open();
								Cursor cur_chk=dbnew.RetTmpTripPathPoint(0);
								cur_chk.moveToFirst();
								if(!Trippathpointexists){
									for(int j=0;j<cur_chk.getCount();j++){
										float lat=cur_chk.getFloat(0);
										float lon=cur_chk.getFloat(1);
										String source=cur_chk.getString(2);
										String destination=cur_chk.getString(3);
											
										dbnew.insertTripPathPoint(source,destination,lat,lon,currentDateandTime);
										cur_chk.moveToNext();
									}
								}
								
								cur_chk.close();
								dbnew.close();
							}catch(Exception e){
								e.printStackTrace();
								publishProgress("Failed to save trip");
								dbnew.close();
							}
						}else{ //delete plan
							try{
								//get selected index
				   				int k=allgetSelectcb.indexOf(cb);
				   				// The checkbox's position equals the row's position in allstrings,
				   				// so its saved source, target and start time (index 3) select what
				   				// to delete.
				   				String [] stmp=allstrings.get(k);
				   				String isource=stmp[0];
				   				String itarget=stmp[1];
				   				String idatetime=stmp[3];
								dbnew.open();
								dbnew.deleteTripPathRow(isource,itarget,idatetime);
								dbnew.deleteTripPathPointRow(isource,itarget,idatetime);
				   				dbnew.close();
							}catch(Exception e){
								e.printStackTrace();
								publishProgress("Failed to delete trip");
								dbnew.close();
							}
						}
					}//if isChecked
				}//for
				
				// Toasts need the UI thread, so the messages go through onProgressUpdate.
				if(TmpFlag==0){
					publishProgress("Trip plans saved successfully");
				}else{
					publishProgress("Trip plans deleted successfully");
				}	
			}//if tasktypeflag
			
		}catch(Exception e){
			e.printStackTrace();
		}
		catch(Throwable e){}
		
		// Set after every outcome, including caught exceptions and throwables, so the UI thread's
		// wait always ends.
		preptaskflag=1;
		 return task;
		}

		@Override
		protected void onProgressUpdate(Object... params) {
			Toast.makeText(activityref, (String) params[0], Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(String result) {	
			// Dismisses the dialog the save/delete-selected handler opened, which lives in the
			// activity's dialog field.
			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
			}
		}
	}

	/**
	 * Shows a loading dialog, rebuilds the database and feed helpers in the background, then opens
	 * the screen chosen by ActivityFlag, or shows the connectivity alert.
	 */
	private class PrepareRouteData extends AsyncTask<Void,Object,String>{
		private String task="Success";
		private MBTATransitDisplayTripActivity activityref;
		
		public PrepareRouteData(MBTATransitDisplayTripActivity activityref){
			this.activityref=activityref;
		}
		
		@Override
		protected void onPreExecute() {
			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Route List..Please Wait");
			activityref.dialog.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
		try{
			dbnew=new MBTATransitDbUtilities(MBTATransitDisplayTripActivity.this);
			new MBTATransitFeedUtilities(dbnew,gvref);
		}catch(Exception e){
			e.printStackTrace();
		}
		catch(Throwable e){}
		 return task;
		}

		@Override
		protected void onProgressUpdate(Object... params) {
		}

		@Override
		protected void onPostExecute(String result) {	
			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
			}
			// An ActivityFlag outside 0–2 leaves this screen open without navigating.
			if(data_connection_flag){
				if(ActivityFlag==0){
					Intent i = new Intent("com.solsavel.MBTATransitRouteSelectionActivity");
					startActivity(i);
					finish();
				}else if(ActivityFlag==1){
					Intent i = new Intent("com.solsavel.MBTATransitVehicleTrackActivity");
					startActivity(i);
					finish();
				}else if(ActivityFlag==2){
					Intent i= new Intent("com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity");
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
    
	/**
	 * Back goes to the route-type chooser in planned-trip mode or to the trip source screen in
	 * saved-trip mode; the key is reported as handled even when TmpFlag is neither. Other keys get
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean reto=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(this.TmpFlag==0){
				Intent i= new Intent("com.solsavel.MBTATransitChooseTripRouteTypeActivity");
				startActivity(i);
				finish();	
			}else if(this.TmpFlag==1){
				Intent i= new Intent("com.solsavel.MBTATransitTripSourceActivity");
				startActivity(i);
				finish();
			}
		}else{
			reto=super.onKeyDown(keyCode, event);
		}
		return reto;
	}
}
