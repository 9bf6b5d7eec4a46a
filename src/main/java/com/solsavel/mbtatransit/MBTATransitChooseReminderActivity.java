/*
 * Lets the user choose how far ahead of a departure to be reminded (never, 5, 10, 15 or 30
 * minutes) for one route, direction and stop, and keeps that choice in the local database through
 * MBTATransitDbUtilities. onCreate reads the intent extras, parses the departure time in
 * milliseconds and checks the radio button that matches any stored lead time. It then wires a
 * listener that keeps RbValue in step with the selection. The save button sets the reminder time
 * to the departure time minus the lead time, then inserts, replaces or deletes the stored row
 * depending on whether one exists and whether that time has already passed. The back key returns
 * to the arrivals screen with the browse extras passed back, but only if a network connection was
 * found at startup.
 */
package com.solsavel.mbtatransit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.TimeZone;

/*********************************************************************************
 * Android app Class for setting up the reminder.
 * This class retrieves the selected reminder data.
 * Reminder is stored in the app's dbase if data is not available in db. 
 * Reminder for the selected departure entry is
 * Updated in the dbase if data is found.
 *********************************************************************************/

public class MBTATransitChooseReminderActivity extends Activity {
	private RadioButton rbfive, rbten, rbfifteen, rbthirty, rbnever;
	/**
	 * RbValue is the lead time in milliseconds, and 0 means no reminder. RbValueInMinutes is used
	 * only in the alert text. ReminderTimeInMillis and CurrentTimeInMillis are recomputed on each
	 * save click.
	 */
	private long RbValue = 0,RbValueInMinutes=0,ReminderTimeInMillis, CurrentTimeInMillis, ReminderNextDepartureInMillis;
	/**
	 * These intent extras are kept so the back key can rebuild the arrivals screen's intent with
	 * the same values.
	 */
	private String RouteTag, RouteName, RouteDirection, RouteDirectionTag, DirectionQuery, ArrivalStopTag,
				   ReminderNextDeparture, FavQuery,
				   ArrivalStopTitle, StopQuery, IsDeparture, VehicleID, ReminderDirection;
	private MBTATransitDbUtilities dbnew;
	private MBTATransitGlobalVariables gvref = new MBTATransitGlobalVariables();
	/**
	 * Both are read with a default of 0 and passed back unchanged on back navigation.
	 */
	private int AllStopsFlag, FromFavFlag;
	/**
	 * Set once in onCreate and read only by onKeyDown to decide whether back navigation is
	 * allowed.
	 */
	private boolean data_connection_flag;
	private RadioGroup radioGroup;
	private AdView mAdView;
	
	/**
	 * onCreate() method invoked at activity startup.
	 * Retrieves the selected reminder data
	 * Stores the reminder in the app's dbase.
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosereminder_layout);
		
		 // Look up the AdView as a resource and load a request.
	    mAdView = (AdView) this.findViewById(R.id.adViewAll);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		
		// With the orientation locked to portrait, onConfigurationChanged only calls through to
		// the superclass.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Cleared before the try, so an exception during the network check leaves it false and
		// blocks back navigation.
		data_connection_flag=false;
		try{
			//set up the db adapter and check the network connection.
			dbnew = new MBTATransitDbUtilities(this);
			MBTATransitFeedUtilities feedutils = new MBTATransitFeedUtilities(dbnew,gvref);
			if(feedutils.isNetworkAvailable(MBTATransitChooseReminderActivity.this)==false){
				data_connection_flag=false;
			}
			else{
				data_connection_flag=true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		Intent intent = getIntent();
		RouteTag = intent.getStringExtra("RouteTag");
		RouteName = intent.getStringExtra("RouteName");
		RouteDirection = intent.getStringExtra("RouteDirection");
		RouteDirectionTag = intent.getStringExtra("RouteDirectionTag");
		DirectionQuery = intent.getStringExtra("BrowseDirectionQuery");
		
		ArrivalStopTag = intent.getStringExtra("ArrivalStopTag");
		ArrivalStopTitle = intent.getStringExtra("ArrivalStopTitle");
		IsDeparture = intent.getStringExtra("IsDeparture");
		VehicleID = intent.getStringExtra("VehicleID");
		ReminderDirection = intent.getStringExtra("ReminderDirection");

		// A missing extra yields 0.
		AllStopsFlag = intent.getIntExtra("AllStopsFlag",0);
		FromFavFlag = intent.getIntExtra("FromFavFlag",0);
		FavQuery = intent.getStringExtra("BrowseFavQuery");
		StopQuery = intent.getStringExtra("BrowseStopQuery");
		ReminderNextDeparture = intent.getStringExtra("ReminderNextDeparture");
		// The extra must be a decimal count of epoch milliseconds; Long.parseLong throws
		// NumberFormatException on null or non-numeric text, and nothing here catches it.
		ReminderNextDepartureInMillis = Long.parseLong(ReminderNextDeparture); 
		
		//keeps screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		radioGroup = (RadioGroup)findViewById(R.id.ReminderrdbGroup);
		rbfive = (RadioButton)findViewById(R.id.radioButton5);
		rbten = (RadioButton)findViewById(R.id.radioButton10);
		rbfifteen = (RadioButton)findViewById(R.id.radioButton15);
		rbthirty = (RadioButton)findViewById(R.id.radioButton30);
		rbnever = (RadioButton)findViewById(R.id.radioButtonnever);
		
		// A fresh adapter replaces the one created above for the network check.
		dbnew = new MBTATransitDbUtilities(this);
		try{
			dbnew.open();
			// Reminder rows are looked up by the fixed agency key "mbta" together with route name,
			// reminder direction and stop title.
			Cursor curevent = dbnew.getSpecificDeparturesReminderData("mbta",RouteName,ReminderDirection,ArrivalStopTitle);
			curevent.moveToFirst();
			// Column 5 holds the stored lead time in milliseconds. If no row exists, reading the
			// empty cursor throws, the catch runs and RbValue stays 0, so "never" is checked.
			RbValue = curevent.getLong(5);
			curevent.close();
			dbnew.close();
		}catch(Exception e){
			dbnew.close();
			e.printStackTrace();
		}
		if(RbValue==0){
			rbnever.setChecked(true);
		}else{
			// Example: a stored 900000 ms gives 15 minutes, matching the fifteen-minute button. A
			// stored value outside the four presets leaves no button checked.
			RbValueInMinutes = RbValue/60000;
			if(RbValue==300000){
				rbfive.setChecked(true);
			}else if(RbValue==600000){
				rbten.setChecked(true);
			}else if(RbValue==900000){
				rbfifteen.setChecked(true);
			}else if(RbValue==1800000){
				rbthirty.setChecked(true);
			}
		}
		
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener(){
    		
            public void onCheckedChanged(RadioGroup group, int checkedId) {
              
            	// The buttons are tested in a fixed order instead of using checkedId; whichever
            	// one is checked sets both values.
            	if(rbfive.isChecked()){
              		RbValue = 300000;//in milliseconds =5mins*60sec*1000ms
              		RbValueInMinutes = 5;
              	}
            	
              	else if(rbten.isChecked()){ 
              		RbValue = 600000;//10mins*60secs*1000ms
              		RbValueInMinutes = 10;
              	}
              	else if(rbfifteen.isChecked()){ 
              		RbValue = 900000;//15mins*60secs*1000ms
              		RbValueInMinutes = 15;
              	}
              	else if(rbthirty.isChecked()){ 
              		RbValue = 1800000;//30mins*60secs*1000ms
              		RbValueInMinutes = 30;
              	}
              	else if(rbnever.isChecked()){ 
              		// RbValueInMinutes is left as it was, which is harmless because the alerts
              		// that show it require RbValue > 0.
              		RbValue = 0;
              	}
            }});
        	
        final Button remindersave = (Button) findViewById(R.id.remindersavebutton);
        remindersave.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// These defaults stand if the lookup below fails. remindercount is assigned before
        		// the column reads, so an empty cursor still leaves it 0.
        		int remindercount=0,pid=0;
        		String pvehid=null,pisdeparture=null;
        		
        		MBTATransitDbUtilities dbreminder = new MBTATransitDbUtilities(MBTATransitChooseReminderActivity.this);
        		// Example: with a departure at D ms and the ten-minute option, the reminder time
        		// is D - 600000, ten minutes earlier.
        		ReminderTimeInMillis = ReminderNextDepartureInMillis - RbValue;
        		// getTimeInMillis returns epoch milliseconds, which do not depend on the time
        		// zone, so the value compares directly with the departure time.
        		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        		CurrentTimeInMillis = cal.getTimeInMillis();
        		
	        	try{
        			dbreminder.open();
        			Cursor curreminderexists = dbreminder.getSpecificDeparturesReminderData("mbta",RouteName,ReminderDirection,ArrivalStopTitle);
        			curreminderexists.moveToFirst();
        			remindercount = curreminderexists.getCount();
        			// Columns 6, 7 and 8 of the existing row supply the row id used for deletion
        			// and the vehicle ID and departure flag carried into the replacement row.
        			pid = curreminderexists.getInt(6);
        			pvehid = curreminderexists.getString(7);
        			pisdeparture = curreminderexists.getString(8);
        			curreminderexists.close();
					dbreminder.close();
        			
				}catch(Exception e){
					dbreminder.close();
					e.printStackTrace();
				}
				try{
					// With no stored row, a reminder is inserted only while its time is still
					// ahead. Choosing "never" here does nothing and shows no message.
					if(remindercount==0){
						if(RbValue > 0 && CurrentTimeInMillis <= ReminderTimeInMillis){
							dbreminder.insertDeparturesReminderRow("mbta", RouteName, ReminderDirection, ArrivalStopTitle, ReminderTimeInMillis, RbValue, VehicleID, IsDeparture);
							Toast.makeText(getApplicationContext(), "Departure reminder saved successfully", Toast.LENGTH_SHORT).show();
		        		}else if(RbValue > 0 && CurrentTimeInMillis > ReminderTimeInMillis){
		            		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitChooseReminderActivity.this);
		                	alertDialog.setTitle("Set Reminder");
		                	alertDialog.setMessage("Next Departure in less than " + RbValueInMinutes + " minutes.Cannot set reminder.");
		                	alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                    	public void onClick(DialogInterface dialog, int which) {
		                    		dialog.cancel();
		            		  }
		            		});
		                	// Showing Alert Message
		                	alertDialog.create().show();
		        		}
					}else{
						if(RbValue > 0 && CurrentTimeInMillis <= ReminderTimeInMillis){
							// An existing reminder is replaced by deleting it and inserting a new
							// row. The new row keeps the stored vehicle ID and departure flag
							// rather than the values from the intent.
							dbreminder.deleteDeparturesReminderRow(pid);
		        			dbreminder.insertDeparturesReminderRow("mbta", RouteName, ReminderDirection, ArrivalStopTitle, ReminderTimeInMillis, RbValue, pvehid, pisdeparture);
		        			Toast.makeText(getApplicationContext(), "Departure reminder saved successfully", Toast.LENGTH_SHORT).show();
		        		}else if(RbValue > 0 && CurrentTimeInMillis > ReminderTimeInMillis){
		            		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitChooseReminderActivity.this);
		                	alertDialog.setTitle("Set Reminder");
		                	alertDialog.setMessage("Next Departure in less than " + RbValueInMinutes + " minutes.Cannot set reminder.");
		                	alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                    	public void onClick(DialogInterface dialog, int which) {
		                    		dialog.cancel();
		            		  }
		            		});
		                	// Showing Alert Message
		                	alertDialog.create().show();
		        		}else{
		        			// Choosing "never" when a row exists removes the reminder, and the
		        			// user still sees the saved message.
		        			if(RbValue == 0){
		        				dbreminder.deleteDeparturesReminderRow(pid);
		        				Toast.makeText(getApplicationContext(), "Departure reminder saved successfully", Toast.LENGTH_SHORT).show();
		        			}
		        		}
					}
				}
				catch(Exception e){
					// Any exception from the insert or delete is reported to the user as a failed
					// save.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Departure reminder could not be saved", Toast.LENGTH_SHORT).show();
				}
				
	        }});	
	}
	/**
	 * Overrides the onDestroy() method.
	 * Destroys the ad view and finishes the activity.
	 */

	@Override
	public void onDestroy() {
		// The ad view is released before the superclass teardown.
		mAdView.destroy();
	    super.onDestroy();
		finish();
	 }
	/**
	 * Overrides the onStop() method called when activity is not visible
	 * to the user.
	 */
	@Override
	public void onStop() {
	  super.onStop();
	}
    /**
	 * onResume() method invoked at activity startup.
	 */
    @Override
	public void onResume()
	{	
		super.onResume();
		// Resumes the ad view that was loaded in onCreate.
		mAdView.resume();
	}
		
	/**
	 * Method to capture the back button being pressed 
	 * and go back to the arrivals page.
	 * @param keyCode
	 * @param event
	 * @return boolean - whether the key event was handled
	 */
	 
	public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
	     // Only the back key is handled here; every other key goes to the default handling at the
	     // end.
	     if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	 if(data_connection_flag==true){	
	    		// The arrivals screen is started through this implicit action string, not by
	    		// class.
	    		Intent intent = new Intent("com.solsavel.MBTATransitArrivalsActivity");
	    		intent.putExtra("RouteTag", RouteTag);
	    		intent.putExtra("RouteName", RouteName);
	    		intent.putExtra("RouteDirection", RouteDirection);
	    		intent.putExtra("RouteDirectionTag", RouteDirectionTag);
	    		intent.putExtra("BrowseDirectionQuery", DirectionQuery);
    			intent.putExtra("ArrivalStopTag", ArrivalStopTag);
	    		intent.putExtra("ArrivalStopTitle", ArrivalStopTitle);
    			intent.putExtra("BrowseStopQuery", StopQuery);
	    		intent.putExtra("AllStopsFlag",AllStopsFlag);
	    		intent.putExtra("FromFavFlag",FromFavFlag);
	    		intent.putExtra("BrowseFavQuery",FavQuery);
	     		startActivity(intent);
	     		// Finishing removes this screen so the arrivals screen stands in its place.
	     		finish();
        	}else{
        		// Without a connection found at startup, the user stays on this screen and sees a
        		// prompt instead.
        		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitChooseReminderActivity.this);
        		alertDialog.setTitle("Connectivity");
        		alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
        		// On pressing OK button
        		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
                	}
               	});
        		alertDialog.create().show(); // Showing Alert Message
        	}
	         // Returning true in both branches stops the default back behaviour, which would
	         // otherwise also close the activity.
	         return true;
	     }
	     return super.onKeyDown(keyCode, event);
	 }
	/**
	 * Implement the onConfigurationChanged() method
	 * @param newConfig
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
