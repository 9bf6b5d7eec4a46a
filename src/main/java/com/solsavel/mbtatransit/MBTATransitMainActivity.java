/*
 * Runs the app's main screen. It loads a full-screen ad and a banner ad, watches the first-time
 * setup by polling for marker files, and rotates per-route service messages onto a message board
 * from a background thread through a main-thread Handler. It also takes one location fix to store
 * a bounding box or open the save-favorite screen, schedules a repeating broadcast alarm, and
 * sends menu choices to other screens. The fields gvref.InitializeMessage (0 wait, 1 run, 2 stop)
 * and file_exists control when the message thread works, ActivityFlag picks the screen opened
 * after PrepareRouteData finishes, and savefavlocationflag picks what a location fix does.
 */
package com.solsavel.mbtatransit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

/**
 * The back key is consumed, so this screen is left only through menu items that start another
 * activity, call finish(), or exit the process.
 */
public class MBTATransitMainActivity extends Activity {

	/**
	 * Each onCreate gets a fresh instance; it is passed to MBTATransitFeedUtilities, and its
	 * MessageText, messagestopslist, MessagesStopsListCount and InitializeMessage fields are read
	 * here after feed calls.
	 */
	private MBTATransitGlobalVariables gvref ;
	private TextView tvfiller1 ;
	private TextView tvfiller ;
	/**
	 * 0 means a location fix only refreshes the stored coordinates and bounding box; the
	 * save-location dialog sets it to 1 so the next fix opens the save-favorite screen instead.
	 */
	private int savefavlocationflag = 0;
	/**
	 * 0 opens route selection, 1 vehicle tracking and 2 real-time arrivals when PrepareRouteData
	 * finishes; other values open nothing.
	 */
	private int ActivityFlag = 0 ;
	private ImageView RateApp ;
	private ImageView SaveCurrentLoc ;
	/**
	 * Volatile because the setup polling thread writes it while the ad listener and the message
	 * board thread read it.
	 */
	private volatile boolean file_exists ;
	LocationListener locationListener ;
	/**
	 * Each of these flags turns true once its marker file can be opened, and they are checked
	 * strictly in the order of the polling loops below.
	 */
	private boolean b_tables_created;
	private boolean b_routesonly_created; 
	private boolean b_routesdirection_created;
	private boolean b_routesdirectionstop_created;
	private boolean b_stopsonly_created;
	private boolean b_routeschedule_created;
	private boolean b_routescheduledetails_created;
	private boolean b_routepath_created;
	private boolean b_index_created;
	private boolean b_places_created;
	/**
	 * One stream field is reused by every existence check, both on the main thread and on the
	 * setup polling thread.
	 */
	private FileInputStream fis ;
	private ProgressDialog progressDialog ;
	private InterstitialAd interstitial ;
	private ProgressDialog dialog ;
	/**
	 * Set once in onCreate and never refreshed, so a connection gained or lost later is not seen
	 * until the activity is created again.
	 */
	private boolean data_connection_flag ;
	private Thread updateUIThread ;
	private String RouteTag ;  
	private String RouteName ;
	private float favlatitude ;
	private float favlongitude ;
	/**
	 * Bounds around the last location fix, written to shared preferences together with the fix.
	 */
	private float latmin ;
	private float latmax ;
	private float lonmin ;
	private float lonmax ;
	private Criteria criteria ;
	private LocationManager lm ;
	private ProgressDialog prgdialog ;
	private String ServiceProvider ;
	private MBTATransitDbUtilities dbnew ;
	/**
	 * Built on the message board thread by PrepareMessageBody and read on the main thread by
	 * SetMessageBody.
	 */
	private String BulletinBody ;
	/**
	 * True when the reminder broadcast's PendingIntent already exists, which stops the alarm being
	 * scheduled again.
	 */
	private boolean alarmDReminderEvents ;
	private AdView mAdView ;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gvref = new MBTATransitGlobalVariables();
        setContentView(R.layout.actransit_main_layout);
        interstitial = new InterstitialAd(this);
 		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    AdRequest adRequest = new AdRequest.Builder().build();
	    // The full-screen ad is only loaded here; it is shown from onAdLoaded, and only when setup
	    // has already finished.
	    interstitial.loadAd(adRequest);
	    //bottom banner ad
    	mAdView = (AdView) findViewById(R.id.adViewAll);
        AdRequest adRequest1 = new AdRequest.Builder().build();
    	mAdView.loadAd(adRequest1);
        file_exists = false;
        b_tables_created = false;
		b_routesonly_created = false;
    	b_routesdirection_created = false;
    	b_routesdirectionstop_created = false;
    	b_stopsonly_created = false;
    	b_routeschedule_created = false;
    	b_routescheduledetails_created = false;
    	b_routepath_created = false;
    	b_index_created = false;
    	b_places_created = false ;
        data_connection_flag = false ;
		//force portrait mode screen
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //keeps the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Reset the notification display flag
        SharedPreferences sharedPrederence  = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Resets this preference to 0 on every create; commit writes it synchronously before setup
        // continues.
        Editor editor = sharedPrederence.edit();
        editor.putInt("AIRPUSHDISPLAYFLAG", 0);
        editor.commit();
        
        try{
    		dbnew = new MBTATransitDbUtilities(this);
    		MBTATransitFeedUtilities obj = new MBTATransitFeedUtilities(dbnew,gvref) ;
    		// The connection state is sampled once here, and any exception leaves
    		// data_connection_flag at false.
    		if(!(obj.isNetworkAvailable(this))) {
	    		data_connection_flag = false ;
	    	}else{
	    		data_connection_flag = true ;
	    	}
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        
        
        //Check whether the first-time setup has finished, if not then show its progress
        try    

        {
        	// Opening and closing the "first_time" private file only tests whether it exists; any
        	// exception, such as the file not being found, means setup has not finished.
        	String FILENAME = "first_time";
        	fis  = openFileInput(FILENAME); 
            fis.close();
            file_exists = true ;
            

        } catch (Exception e){
        	file_exists = false ;
        	 

        }
        if(!file_exists){
        	// showDialog(1) builds the dialog through onCreateDialog and assigns progressDialog,
        	// so the field is non-null for the calls that follow.
        	showDialog(1);
        	progressDialog.setProgress(0);
        	// Polls the marker files in a fixed order, once every 10 seconds (5 for the index
        	// file), and moves the bar to 2, 14, 26, 38, 50, 62, 74, 86, 98, 99 and 100. A later
        	// file that appears early is noticed only after all earlier ones: if tables_created
        	// appears at 25 s, the first loop finds it on its third check at 30 s.
        	new Thread(new Runnable() {
			  @SuppressWarnings("resource")
	    	  public void run() {
				
				while(!b_tables_created){
			    	try {
						TimeUnit.SECONDS.sleep(10);
						String FILENAME = "tables_created";
						fis  = openFileInput(FILENAME); 
			            fis.close();
			            b_tables_created = true ;
					} catch (Exception e) {
						b_tables_created = false ;
					}}
				
				  progressDialog.setProgress(2);
				  
				  while(!b_routesonly_created){
				    	try {
							TimeUnit.SECONDS.sleep(10);
							String FILENAME = "routesonly_created";
							fis  = openFileInput(FILENAME); 
				            fis.close();
				            b_routesonly_created = true ;
						} catch (Exception e) {
							b_routesonly_created = false ;
						}}
				  
				  progressDialog.setProgress(14);
				 
				  while(!b_routesdirection_created){
				    	try {
							TimeUnit.SECONDS.sleep(10);
							String FILENAME = "routesdirection_created";
							fis  = openFileInput(FILENAME); 
				            fis.close();
				            b_routesdirection_created = true ;
						} catch (Exception e) {
							b_routesdirection_created = false ;
						}}
				  
				  progressDialog.setProgress(26);
				  
				  while(!b_routesdirectionstop_created){
				    	try {
							TimeUnit.SECONDS.sleep(10);
							String FILENAME = "routesdirectionstop_created";
							fis  = openFileInput(FILENAME); 
				            fis.close();
				            b_routesdirectionstop_created = true ;
						} catch (Exception e) {
							b_routesdirectionstop_created = false ;
						}}
				  
				  progressDialog.setProgress(38);
				  
				  while(!b_stopsonly_created){
				    	try {
							TimeUnit.SECONDS.sleep(10);
							String FILENAME = "stopsonly_created";
							fis  = openFileInput(FILENAME); 
				            fis.close();
				            b_stopsonly_created = true ;
						} catch (Exception e) {
							b_stopsonly_created = false ;
						}}
				  
				  progressDialog.setProgress(50);
				  
				  while(!b_routeschedule_created){
				    	try {
							TimeUnit.SECONDS.sleep(10);
							String FILENAME = "routeschedule_created";
							fis  = openFileInput(FILENAME); 
				            fis.close();
				            b_routeschedule_created = true ;
						} catch (Exception e) {
							b_routeschedule_created = false ;
						}}
				  
				  
				  progressDialog.setProgress(62);
				  
				  while(!b_routescheduledetails_created){
				    	try {
							TimeUnit.SECONDS.sleep(10);
							String FILENAME = "routescheduledetails_created";
							fis  = openFileInput(FILENAME); 
				            fis.close();
				            b_routescheduledetails_created = true ;
						} catch (Exception e) {
							b_routescheduledetails_created = false ;
						}}
				  
				  progressDialog.setProgress(74); 
				 
				  while(!b_routepath_created){
				    	try {
							TimeUnit.SECONDS.sleep(10);
							String FILENAME = "routepath_created";
							fis  = openFileInput(FILENAME); 
				            fis.close();
				            b_routepath_created = true ;
						} catch (Exception e) {
							b_routepath_created = false ;
						}}
				  
				  progressDialog.setProgress(86);
				  
				  while(!b_places_created){
				    	try {
							TimeUnit.SECONDS.sleep(10);
							String FILENAME = "places_created";
							fis  = openFileInput(FILENAME); 
				            fis.close();
				            b_places_created = true ;
						} catch (Exception e) {
							b_places_created = false ;
						}}
				  
				  progressDialog.setProgress(98);
				 
				  // The index stage is checked every 5 seconds instead of 10.
				  while(!b_index_created){
				    	try {
							TimeUnit.SECONDS.sleep(5);
							String FILENAME = "index_created";
							fis  = openFileInput(FILENAME); 
				            fis.close();
				            b_index_created = true ;
						} catch (Exception e) {
							b_index_created = false ;
						}}
				     progressDialog.setProgress(99);
				     
				     // The last wait has no sleep, so the "first_time" file is checked again right
				     // away until it appears; it also sets file_exists, which releases the message
				     // board thread.
				     while(!file_exists){
					        try    

					        {
					        	String FILENAME = "first_time";
					        	fis  = openFileInput(FILENAME); 
					            fis.close();
					            file_exists = true ;
					            

					        } catch (Exception e){
					        	file_exists = false ;
					        }}
					      	// Once the bar reaches 100, the dialog is dismissed from this
					      	// background thread.
					      	progressDialog.setProgress(100);
						    progressDialog.dismiss();
						
        	
				  
			  }
	    	  
	    	}).start();
        	
       
        }
        
        // The full-screen ad is shown only if setup had already finished when the ad loaded; if
        // setup finishes later, this load is not shown.
        interstitial.setAdListener(new AdListener() {
			  @Override
			  public void onAdLoaded() {
				  if(file_exists){
					  if (interstitial.isLoaded()) {
						  interstitial.show();
					  }
				  }
			  }
        });
        //AsyncTask to fill in the global app data at the start of the app
        //InitializeMessage signifies the state of filling as follows.
        //0 = Do-Not-Run 1 = Run 2 = Stop
        gvref.InitializeMessage = 0;
        // InitializeMessage was set to 0 on the line above, so the task always runs here; its
        // onPostExecute switches the value to 1.
        if(gvref.InitializeMessage == 0){
        	PrepareMessageRoutes  pmr = new PrepareMessageRoutes(this);
        	pmr.execute();
        	
	    }
        tvfiller1 = (TextView)findViewById(R.id.textViewfiller1);
        // The heading is underlined by parsing a small HTML fragment.
        tvfiller1.setText(Html.fromHtml("<u>Message Board</u>"));
        tvfiller = (TextView)findViewById(R.id.textViewfiller2);
        
        
        
     // Acquire a reference to the system Location Manager
        lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new MyLocationListener();
     // Get the criteria you would like to use
        criteria = new Criteria();
        // With enabledOnly set to true, getBestProvider considers only enabled providers and
        // returns null when none fits; the save button checks for that null.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        ServiceProvider = lm.getBestProvider(criteria, true);
        RateApp = (ImageView) findViewById(R.id.rateimageView);
        RateApp.setOnClickListener(new OnClickListener() {		
 			@Override
 			public void onClick(View v) {
 				String RatingText = "Thank you for rating the app.\nDo you want to continue ?" ;
 				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitMainActivity.this);
 				alertDialog.setTitle("Rate App");
 				alertDialog.setMessage(RatingText);
 				alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {               
 		               public void onClick(DialogInterface dialog, int which) {
 		                   // Opens the app's store listing page in whatever activity handles
 		                   // ACTION_VIEW for that web address.
 		                   Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.solsavel.mbtatransit&hl=en"));
 		                   startActivity(i);
 		               }
 		            });
 				alertDialog.setNegativeButton("No",new DialogInterface.OnClickListener() {    	            
 					public void onClick(DialogInterface dialog, int which) {
 						dialog.dismiss();
 					}
 	            });
 		        alertDialog.create().show();
 			}
 		});
        
        
        SaveCurrentLoc = (ImageView) findViewById(R.id.savecurrentlocationView);
        SaveCurrentLoc.setOnClickListener(new OnClickListener() {		
 			@SuppressLint("Override") @Override
 			public void onClick(View v) {
 				String DisclaimerText = "Application user will have full privileges for saving and managing geo locations of his or her " +
 						"favorite places.Therefore, user will be solely accountable for the confidentiality and maintenance of such data." +
 						"Under no circumstances, can any third party or the developer, be held responsible for any damage arising out of theft" +
 						" or loss of such geo location data.";
 				
 				// Without a provider no fix can be requested, so the user only sees a toast and no
 				// disclaimer.
 				if(ServiceProvider != null){
 					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MBTATransitMainActivity.this);
 					alertDialog.setTitle("DISCLAIMER:Save Current Location");
 					alertDialog.setMessage(DisclaimerText);
 					alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {               
 		               public void onClick(DialogInterface dialog, int which) {
 		                
 		            	  prgdialog = new ProgressDialog(MBTATransitMainActivity.this);
  		                  prgdialog.setMessage("Acquiring Geo Location..Please Wait");
  		                  prgdialog.show();
 		            	  // The flag must be set before the request so that the coming fix takes
 		            	  // the save branch of MyLocationListener.
 		            	  savefavlocationflag = 1;
 		            	  // Sign up for location updates 
 		            	  lm.requestSingleUpdate(ServiceProvider,locationListener,null);
 		            	 
 		 				
 		               }
 		            });
 					
 		    
 		 
 		           
 		            alertDialog.create().show();
 				}else{
 					Toast.makeText(getApplicationContext(),"No services active to acquire geo location",Toast.LENGTH_SHORT).show();
 				
 				}
 				
 				
 			}
 		});
        
        
        // onCreate already runs on the UI thread, so this runs at once, and the null looper sends
        // the callback to the main thread; with savefavlocationflag still 0, the fix only updates
        // the stored bounding box.
        runOnUiThread(new Runnable() {	
        	@SuppressLint("Override")
			@Override
        	public void run(){
        			try {
        				// A null provider makes requestSingleUpdate throw, and the catch absorbs
        				// it so that onCreate finishes.
        				lm.requestSingleUpdate(ServiceProvider,locationListener,null);
        		    } catch (Exception e){
        		    	e.printStackTrace();
        		    }
        	}
        	});
        
        
      //Broadcast Reminder Notification Alarm Manager : 30000 ms = 30 seconds
        alarmDReminderEvents = (PendingIntent.getBroadcast(this,0,new Intent("com.solsavel.MBTATransitDReminderNotificationReceiver"), PendingIntent.FLAG_NO_CREATE) != null );
        if(!alarmDReminderEvents){
    		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
    		int alarmType = AlarmManager.RTC_WAKEUP ;
    		long timeOrLengthOfWait = 30000;
    		String ALARM_ACTION;
    		ALARM_ACTION= "com.solsavel.MBTATransitDReminderNotificationReceiver";
    		Intent intentToFire = new Intent(ALARM_ACTION);
    		PendingIntent alarmIntent = PendingIntent.getBroadcast(getBaseContext(), 0 ,intentToFire, 0);
    		// RTC_WAKEUP reads the first argument as an absolute wall-clock time; 30000 ms after
    		// the epoch is already past, so the first broadcast is delivered right away and then
    		// repeats about every 30 seconds.
    		alarmManager.setRepeating(alarmType, timeOrLengthOfWait , timeOrLengthOfWait , alarmIntent) ;
    	}
        
    }
    
    //Progress Dialog Display indicating the percentage completion for the setup section
    @Override
    protected Dialog onCreateDialog(int id) {
       // Id 0 gives an empty alert and id 1 the setup progress bar; any other id returns null, so
       // no dialog is shown.
       switch (id) { 
          case 0: // Empty Alert
           return new AlertDialog.Builder(this).create();
        
          case 1: // Progress dialog
          // The dialog is kept in a field because the setup polling thread updates and dismisses
          // it.
          progressDialog = new ProgressDialog(this);
          progressDialog.setIcon(R.drawable.ic_bus);
          progressDialog.setTitle( "App set up in progress.Please Wait...");
          progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
           return progressDialog;
        }
       
        return null;
    }

    //Restarts the message board thread, which cycles through the routes' messages
    public void onResume(){
       // Sets InitializeMessage back to 1, which also undoes the 2 written by onStop, then
       // replaces any old message board thread with a new one so only one rotates messages.
       super.onResume();
       mAdView.resume();
       gvref.InitializeMessage = 1 ;
       //Interrupt the thread
       try {
				if(updateUIThread != null) {
					updateUIThread.interrupt();
				}
			} catch (Exception e) {
			}
       
       // The Handler is created on the main thread, so handleMessage and the TextView update run
       // on the UI thread even though the worker thread sends the messages.
       @SuppressLint("HandlerLeak") final Handler handler = new Handler() {
			public void handleMessage(Message msg){
				try{
					// A blank message leaves the last bulletin on screen.
					if(gvref.MessageText.equalsIgnoreCase("")||gvref.MessageText == null){
						
					}else{
						
						SetMessageBody(tvfiller);
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
       
		updateUIThread = new Thread(new Runnable() {
	          public void run() {
	        	  // The loop stops when InitializeMessage reaches 2 or the thread is interrupted;
	        	  // while the value is 0 or setup has not finished, it loops again at once with no
	        	  // pause.
	        	  while (gvref.InitializeMessage < 2 && (!Thread.currentThread().isInterrupted())) {
	        		  if(gvref.InitializeMessage == 1 && (!Thread.currentThread().isInterrupted())){
	        			  	
	        			  	if(!file_exists){
	        			  		
	        			  	}else{
	        			  	  	
	        			  		//start long-running task but not on the main UI thread
	                            //define handler & thread to fire messages
	                     
								//run db operations
								MBTATransitDbUtilities dbobj = new MBTATransitDbUtilities(MBTATransitMainActivity.this) ;
								// Each pass opens its own database helper and closes it after the
								// cursor is used up.
								dbobj.open() ;
								//Set Selection Arguments
								String selectionArgs [] = new String[1];
								selectionArgs [0] = String.valueOf("0") ;
								//get Routes List from database table
								Cursor curroutes = dbobj.getroutesData(Integer.parseInt(selectionArgs[0]),null);
								curroutes.moveToFirst();
								for(int i = 0; i < curroutes.getCount() ; i++){
									try {
										// Each route's bulletin stays up for 8 seconds, so with 20
										// routes one full cycle takes about 160 seconds before the
										// outer loop starts again from the first route.
										TimeUnit.SECONDS.sleep(8);
										RouteTag = curroutes.getString(1);
										RouteName = curroutes.getString(0);
										//prepare message body
										PrepareMessageBody();
										if((!Thread.currentThread().isInterrupted())){
												handler.sendEmptyMessage(0);
										}
										curroutes.moveToNext();
									} catch (InterruptedException e) {
										dbobj.close();
										e.printStackTrace();
										Thread.currentThread().interrupt();
									}
									
								}
								//close db cursors and db
								
								curroutes.close();
								dbobj.close();
	        			  	}	
	        		  }
	        	  }
	        	  //remove all pending posts and messages that are in the message queue.
        		  handler.removeCallbacksAndMessages(null);
	          }
	          });
			  updateUIThread.start();
       
           
    }
    
 
    //Stops location updates and the message board thread
    public void onPause(){
    	// Only location updates and the message thread are stopped here; InitializeMessage stays
    	// 1, so onResume can start the rotation again.
    	mAdView.pause();
        super.onPause();
        //unregister Location Manager
        lm.removeUpdates(locationListener);
        try {
			if(updateUIThread != null) {
				updateUIThread.interrupt();
			}
		} catch (Exception e) {
		}
    }
    
    //Releases the ad, location updates and the message board thread
    public void onDestroy(){
    	// Sets InitializeMessage to 2 so the message loop ends even if the interrupt arrives while
    	// it is not sleeping.
    	mAdView.destroy();
        super.onDestroy();
        //unregister Location Manager
        lm.removeUpdates(locationListener);
        gvref.InitializeMessage = 2 ;
        //Interrupt the thread
        try {
			if(updateUIThread != null) {
				updateUIThread.interrupt();
			}
		} catch (Exception e) {
		}
        finish();
    }
    
    /**
     * Does the same teardown as onDestroy apart from finish(); onResume later sets
     * InitializeMessage back to 1.
     */
    public void onStop(){
       super.onStop();
       //unregister Location Manager
       lm.removeUpdates(locationListener);
       gvref.InitializeMessage = 2 ;
       //Interrupt the thread
       try {
			if(updateUIThread != null) {
				updateUIThread.interrupt();
			}
		} catch (Exception e) {
		}
     
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

		
    /**
     * Above API level 10 a single action-bar icon toggles the menu fragment; on older devices the
     * options menu is inflated from XML and handled in MenuChoice's switch.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
	    super.onCreateOptionsMenu(menu);	
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
	    	CreateMenu(menu);
	    }
	    else {
	    	MenuInflater inflater = getMenuInflater();
	    	inflater.inflate(R.menu.actransit_menu, menu);
	    }
	    return true;
	}

    //new menu
	 private void CreateMenu(Menu menu) {
		 // Id 0 does not match any XML menu id, and on newer devices MenuChoice only toggles the
		 // fragment, whatever the item.
		 MenuItem mnu_icon = menu.add(0, 0, 0, "Menu_Icon");
		 {
		 mnu_icon.setIcon(R.drawable.menuicon);
		 mnu_icon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		 }
	 }
	 
	  /**
	   * Every selection is handled by MenuChoice.
	   */
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item){
		  return MenuChoice(item);
	  }
	  
	  
	  //Menu options
		private boolean MenuChoice(MenuItem item) {
      
			// The fragment is found by its tag; if it is missing, the null reference makes
			// isVisible throw, and the catch adds a new fragment, so the first tap always opens
			// the menu.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				MBTATransitMenuFragmentActivity menufragment = (MBTATransitMenuFragmentActivity)getFragmentManager().findFragmentByTag("MENU_FRAGMENT");// Find the fragment by it's tag, to check for its state.
				try {
					if(menufragment.isVisible())
						{
							FragmentManager fragmentManager = getFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				
							// Add Animation
							fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
							fragmentTransaction.remove(menufragment);
							fragmentTransaction.commit(); // Save the changes

						}
						else
						{
							FragmentManager fragmentManager = getFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

							// Add Animation
							fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
							MBTATransitMenuFragmentActivity menufragment_cr = new MBTATransitMenuFragmentActivity();
							fragmentTransaction.add(android.R.id.content, menufragment_cr,"MENU_FRAGMENT");
							fragmentTransaction.commit(); // Save the changes
					
					
						}
				}catch(Exception e) {
				
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

					// Add Animation
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					MBTATransitMenuFragmentActivity menufragmt = new MBTATransitMenuFragmentActivity();
					fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
					fragmentTransaction.commit(); // Save the changes
				}
			}
			else {
		
				// On older devices every choice needs the connection state sampled in onCreate;
				// without it only an alert is shown, and the method still returns true.
				if(data_connection_flag){
					
	     switch (item.getItemId()) {
	   	
	     case R.id.rtarrivals:
	    	 // The three route-based choices set ActivityFlag and let PrepareRouteData open the
	    	 // matching screen after its background step.
	    	 ActivityFlag = 2;
		     PrepareRouteData prdd = new PrepareRouteData(this);
		     prdd.execute();
              
             return true;
		
		 case R.id.managefavorites:
		     Intent i = new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity");
		     startActivity(i);
		     // Several choices call finish() after starting their screen, so this activity leaves
		     // the back stack and a later return creates it anew.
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
			 ActivityFlag = 0 ;
			 PrepareRouteData prod = new PrepareRouteData(this);
		     prod.execute();
		     
		     return true;
             
	     case R.id.vehicletracking:
	    	 ActivityFlag = 1 ;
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
		      // System.exit ends the process after the home screen is started, so the return after
		      // it is not reached.
		      System.exit(0);
		      return true;
	      
          default:
	      return false;
	      }
	      }
	      else{
	    	  AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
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
		
		
		//Override onKeyDown to ignore the back key
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // Back presses are swallowed here; all other keys get the default handling.
		    if (keyCode == KeyEvent.KEYCODE_BACK) {  
		       return true;
		    }
		    return super.onKeyDown(keyCode, event);
		}
    
  //Pull-Feeds Method
  	public void PrepareMessageBody(){

  			// Runs on the message board thread. MessagesRoutesWrapper is called with the current
  			// RouteTag, and the code then reads the message text and stop list from gvref.
  			// Example: RouteName "1", message M and stops A and B with count 2 give "Route Name :
  			// 1\n\nM\n\nAffected Stops : \n\nA\nB\n".
  			try {
  				int i = 0 ;
  				String StopsList = "";
  	        	dbnew = new MBTATransitDbUtilities(this);
  	        	MBTATransitFeedUtilities proutefeedobj = new MBTATransitFeedUtilities(dbnew,gvref) ;
  	        	proutefeedobj.MessagesRoutesWrapper(RouteTag);
  	        	
  	      	    
  	         	for(i=0;i < gvref.messagestopslist.size() ; i++){
			    	StopsList = StopsList + gvref.messagestopslist.get(i)+"\n";
			    }
  	         	
  	         	BulletinBody = "Route Name : " +RouteName +"\n\n" + gvref.MessageText;
  	         	// The stops section is added only when the count is positive; otherwise the
  	         	// bulletin holds just the route name and message.
  	         	if(gvref.MessagesStopsListCount > 0){
  	         	     BulletinBody = BulletinBody + "\n\n" +"Affected Stops : " + "\n\n"+ StopsList;
  	         	}
  	         
				
  			
  			}catch (Exception e) {
				e.printStackTrace();
			}
  		
  		
  	}
  	
  	/**
  	 * Called only from the Handler, so it runs on the UI thread and shows the last bulletin
  	 * PrepareMessageBody built.
  	 */
  	public void SetMessageBody(TextView tv){

		try {
			tv.setText(BulletinBody);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
  	
  	//AsyncTask method to prepare routes before actual app functionality really begins
    private class PrepareMessageRoutes extends AsyncTask<Void , Object, String>{
    	
    	/**
    	 * The reference is stored, but the shown methods use the outer instance directly.
    	 */
    	private MBTATransitMainActivity activityref ;
    	private String task = "Success";
    	
    	@SuppressWarnings("unused")
		public PrepareMessageRoutes(MBTATransitMainActivity activityref){
	      this.activityref = activityref;
    	}
	    
    	@SuppressWarnings("unused")
		protected  void  onPreExecute(){
		       
    	}
		
		/**
		 * The background step only builds the database and feed helpers, and doInBackground always
		 * returns "Success", even when construction fails.
		 */
		@Override
		protected  String   doInBackground(Void... params) {
			try{
	    		try{
	    			dbnew = new MBTATransitDbUtilities(MBTATransitMainActivity.this);
	    	        MBTATransitFeedUtilities obj = new MBTATransitFeedUtilities(dbnew,gvref) ;
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
	 		   
	 		}catch(Throwable e){
	 		}
			return(task); 
		}
		
		@SuppressWarnings("unused")
		protected void onProgressUpdate(Object... params){
		    
		}
		   
		/**
		 * Runs on the main thread and sets InitializeMessage to 1, which lets the message board
		 * thread start working.
		 */
		protected void onPostExecute(String result)	  {
			gvref.InitializeMessage = 1 ;
		}   
  }

    //AsyncTask method to prepare routes before actual app functionality really begins
    private class PrepareRouteData extends AsyncTask<Void , Object, String>{
    	
    	/**
    	 * Used as the context for the progress dialog and the connectivity alert.
    	 */
    	private MBTATransitMainActivity activityref ;
    	private String task = "Success";
    	
    	public PrepareRouteData(MBTATransitMainActivity activityref){
	      this.activityref = activityref;
    	}
	    
		/**
		 * The dialog is stored in the outer field so that onPostExecute can dismiss it.
		 */
		protected  void  onPreExecute(){
		    dialog = new ProgressDialog(activityref);
            dialog.setMessage("Loading Route List..Please Wait");
            dialog.show() ;
		}
		
		@Override
		protected  String   doInBackground(Void... params) {
			try{
	    		try{
	    			dbnew = new MBTATransitDbUtilities(MBTATransitMainActivity.this);
	    	        MBTATransitFeedUtilities obj = new MBTATransitFeedUtilities(dbnew,gvref) ;
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
	 		   
	 		}catch(Throwable e){
	 		}
			return(task); 
		}
		
		@SuppressWarnings("unused")
		protected void onProgressUpdate(Object... params){
		    
		}
		   
		/**
		 * Dismisses the loading dialog first, then uses ActivityFlag to open one of three screens
		 * and finishes this one; without a connection it shows an alert and stays.
		 */
		protected void onPostExecute(String result)	  {
			if(dialog.isShowing()){
    			dialog.dismiss();
			}
			if(data_connection_flag){
				if(ActivityFlag == 0){
					Intent i = new Intent("com.solsavel.MBTATransitRouteSelectionActivity");
					startActivity(i);
					finish();
		         }else if(ActivityFlag ==1){
		        	 Intent i = new Intent("com.solsavel.MBTATransitVehicleTrackActivity");
				     startActivity(i);
				     finish();
		        }else if(ActivityFlag == 2){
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
    
   //For saving current location
     private class MyLocationListener implements LocationListener {
     	
     	/**
     	 * With savefavlocationflag at 0 the fix is stored along with four bounds from
     	 * destlocation, using 15.00 and the bearings 0 (LATMAX), 180 (LATMIN), 90 (LONMAX) and 270
     	 * (LONMIN). With the flag at 1 the fix opens the save-favorite screen. Coordinates are
     	 * cast to float, which keeps about seven significant digits.
     	 */
     	public void onLocationChanged(Location loc) {
     		if(loc != null)
				{
				try {
					MBTATransitFeedUtilities obj = null ;
					if (savefavlocationflag == 0){
						obj = new MBTATransitFeedUtilities(dbnew,gvref) ;
						//Get the current latitude and longitude
						favlatitude = (float)loc.getLatitude();
	     				favlongitude = (float)loc.getLongitude();
	     				//bounding latitude and longitude coordinates around the current location
	     				latmax = obj.destlocation(favlatitude,favlongitude,15.00,0.00,"LAT");
	     				latmin = obj.destlocation(favlatitude,favlongitude,15.00,180.00,"LAT");
	     				lonmax = obj.destlocation(favlatitude,favlongitude,15.00,90.00,"LON");
	     				lonmin = obj.destlocation(favlatitude,favlongitude,15.00,270.00,"LON");
	     				//Set global variable to the app
	     				SharedPreferences sharedPrederence  = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	     				Editor editor = sharedPrederence.edit();
	     				editor.putFloat("CURRENTLAT", favlatitude);
	     	            editor.putFloat("CURRENTLON", favlongitude);
	     	            editor.putFloat("LATMAX", latmax);
	     	            editor.putFloat("LATMIN", latmin);
	     	            editor.putFloat("LONMAX", lonmax);
	     	            editor.putFloat("LONMIN", lonmin);
	     	            editor.commit();
					}else{
						if (prgdialog.isShowing()) {
							prgdialog.dismiss();
		                }
						
						
	     				favlatitude = (float)loc.getLatitude();
	     				favlongitude = (float)loc.getLongitude();
	     			
	     				// A fix of exactly 0,0 is treated as no position, and only a toast is
	     				// shown.
	     				if(favlatitude == 0.00f && favlongitude == 0.00f){
	     					Toast.makeText(getApplicationContext(), "Could not acquire geo location.Position cannot be saved." , Toast.LENGTH_LONG).show();    
	     				}else{
	     					Intent i_save = new Intent("com.solsavel.MBTATransitSaveFavoriteLocationActivity");
	     					i_save.putExtra("FavoriteLatitude",favlatitude);
	     					i_save.putExtra("FavoriteLongitude",favlongitude);
	    		            startActivity(i_save);
							
	    		        }
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	     		
	     		}
            }
     		
        /**
         * Provider and status changes are ignored; only delivered fixes matter to this listener.
         */
        public void onProviderDisabled(String provider)
     		{
        		
     		}

        public void onProviderEnabled(String provider)
     		{
     		
     		}

        public void onStatusChanged(String provider, int status, Bundle extras)
     		{
     		
     		}
       }

	    
}

//end of main activity
