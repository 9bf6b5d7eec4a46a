/*
 * Posts reminder notifications for departures and arrivals that are now due. Each start command
 * runs scanEventNotifFlag on an AsyncTask, and the service stops itself when that task finishes.
 * The scan holds a partial wake lock and copies every reminder row from the database into string
 * arrays before it closes the cursor. It then posts one notification for each row whose alert time
 * has passed, building it in a different way for each API level. Finally it passes the scan time
 * to deleteBackloggedReminders.
 */
package com.solsavel.mbtatransit;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class MBTATransitDReminderNotificationService extends Service{
	
	/**
	 * Returning null means no client can bind, so the service only runs through start commands.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}	


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command creates a new task, because an AsyncTask instance can execute only
		// once. The database and notification work stays off the main thread.
		PrepareEventNotification pen = new PrepareEventNotification(this);
		pen.execute();
		// START_STICKY, so the system may recreate the service after killing it.
		return START_STICKY;
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}	

  /**
   * Runs the reminder scan in the background and then stops the owning service. The result string
   * is always "Success" because nothing ever changes task.
   */
  private class PrepareEventNotification extends AsyncTask<Void, Object, String>
  { 
	  	private String task = "Success";	  
	  	private MBTATransitDReminderNotificationService activityref;
	  	
	  	public PrepareEventNotification(MBTATransitDReminderNotificationService activityref) {
	  		this.activityref = activityref;
	  	}	  	
	  	
        protected String doInBackground(Void... param) {
        	// Exceptions are printed and any other Throwable is swallowed, so doInBackground
        	// always reaches its return and onPostExecute still runs.
        	try {        		
		        	try {
						scanEventNotifFlag();
					} catch (Exception e) {
						e.printStackTrace();
					}
        	} catch (Throwable t) {
        	}    		
    		return task;
        }
        
        @Override
        protected void onProgressUpdate(Object ... values) {
        }        
        
        
        @Override
        protected void onPostExecute(String result) { 
    		// Stops the service once the scan ends, whatever happened during it.
    		stopSelf();
        }        
        
  }
	
  /**
   * Works in two phases: it reads every reminder row into memory and closes the cursor, then
   * builds and posts notifications from the copies. Because of this, a failure in the second phase
   * cannot leave the cursor open.
   */
  @SuppressLint({ "NewApi", "Wakelock", "SimpleDateFormat" })
  public void scanEventNotifFlag(){
    
    // Each entry holds nine columns as strings, in this order: agency, route, direction, stop,
    // alert time, reminder time, id, vehicle id and departure flag.
    ArrayList <String []> remindereventsdetails = new ArrayList <String []>();   
    remindereventsdetails.clear();
    
    // One timestamp in milliseconds serves both as the test for which reminders are due and as the
    // cutoff passed to deleteBackloggedReminders.
    Calendar cal = Calendar.getInstance(TimeZone.getDefault());
    long currentdateinmillis = cal.getTimeInMillis();  
    
    PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE); 
    // A partial wake lock keeps the CPU running during the scan even if the screen is off. It is
    // released at the end of the method.
    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
    if (! wl.isHeld()) { wl.acquire();  }    
    
    MBTATransitDbUtilities dbnew = new MBTATransitDbUtilities(this);    
    try {  	
        dbnew.open();
        Cursor cureventnotif = dbnew.getDeparturesReminderData();
      	cureventnotif.moveToFirst();
      	int i;
      	// If the cursor is empty the loop body never runs, the list stays empty and no
      	// notification is posted.
      	for (i = 0 ; i < cureventnotif.getCount() ; i++) {  		
      			String stemp [] = new String [9];
      			stemp[0] = cureventnotif.getString(0);
      			stemp[1] = cureventnotif.getString(1);
      			stemp[2] = cureventnotif.getString(2);
      			stemp[3] = cureventnotif.getString(3);
      			// The numeric columns are stored as text so they fit in the String array, and they
      			// are parsed back to numbers in the second loop.
      			stemp[4] = Long.toString(cureventnotif.getLong(4));
      			stemp[5] = Long.toString(cureventnotif.getLong(5));
            stemp[6] = Integer.toString(cureventnotif.getInt(6));
      			stemp[7] = cureventnotif.getString(7);
            stemp[8] = cureventnotif.getString(8);
      			remindereventsdetails.add(stemp);           
      			cureventnotif.moveToNext();    			        			
        }        
      	cureventnotif.close();
        dbnew.close();           	
    } catch (Exception e) {
    	e.printStackTrace();
    }     
    
    try {
    	int i;
    	for (i = 0; i < remindereventsdetails.size(); i++) {
    		    		
    		String stempgot[] = remindereventsdetails.get(i); 
    		
    		String sagencyname =  stempgot[0];
        String sroutename = stempgot[1];
        String sdirectionname = stempgot[2];
        String sstopname = stempgot[3];
    		long salerttime = Long.parseLong(stempgot[4]);
    		long sremindertime = Long.parseLong(stempgot[5]);
    		int sid = Integer.parseInt(stempgot[6]);
        String svehicleid = stempgot[7];
        String sisdeparture = stempgot[8];
        
    		// The offset keeps reminder notification ids in their own range, so id 7 becomes
    		// 60007. Posting again with the same id replaces the earlier notification.
    		int notificationid=60000+sid;		
    		
    		// A row is due once the current time reaches its alert time. Rows with a later alert
    		// time are skipped and left for a later run.
    		if ( currentdateinmillis >= salerttime ) { 
    			String shorttext ="";			
    			String title ="MBTA Transit";
    			// Converts milliseconds to whole minutes using integer division, so 600000 gives
    			// 10 and 90000 gives 1.
    			long reminderconverted = sremindertime/1000/60;
    			
          // The Direction line is included only when a direction is present. A flag equal to
          // "true" in any case produces departure text with "From Stop"; any other value produces
          // arrival text with "To Stop".
          if (sdirectionname!=null && !sdirectionname.equalsIgnoreCase(""))
          {
            if (sisdeparture.equalsIgnoreCase("true"))
            {
              shorttext="Next Departure in "+ Long.toString(reminderconverted)+" minutes.\n";
              shorttext += " Agency : "+ sagencyname+",\n";
              shorttext += " Route : "+ sroutename+",\n";
              shorttext += " Direction : "+ sdirectionname+",\n";
              shorttext += " Vehicle ID : "+ svehicleid+",\n";
              shorttext += " From Stop : "+ sstopname;
            }
            else
            {
              shorttext="Next Arrival in "+ Long.toString(reminderconverted)+" minutes.\n";
              shorttext += " Agency : "+ sagencyname+",\n";
              shorttext += " Route : "+ sroutename+",\n";
              shorttext += " Direction : "+ sdirectionname+",\n";
              shorttext += " Vehicle ID : "+ svehicleid+",\n";
              shorttext += " To Stop : "+ sstopname;
            }
          }
          else
          {
            if (sisdeparture.equalsIgnoreCase("true")) {
              shorttext="Next Departure in "+ Long.toString(reminderconverted)+" minutes.\n";
              shorttext += " Agency : "+ sagencyname+",\n";
              shorttext += " Route : "+ sroutename+",\n";
              shorttext += " Vehicle ID : "+ svehicleid+",\n";
              shorttext += " From Stop : "+ sstopname;
            } else {
              shorttext="Next Arrival in "+ Long.toString(reminderconverted)+" minutes.\n";
              shorttext += " Agency : "+ sagencyname+",\n";
              shorttext += " Route : "+ sroutename+",\n";
              shorttext += " Vehicle ID : "+ svehicleid+",\n";
              shorttext += " To Stop : "+ sstopname;
            }
          }
    			Context context = getApplicationContext();				
    			NotificationManager notificationManager =
    					(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    		    			
    			// Below API 11 the compat builder is used, and only plain content text is set. Those
    			// levels refuse a notification without a content intent, so an empty one is given.
    			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
    				   NotificationCompat.Builder mBuilder =
								new NotificationCompat.Builder(this);  
    				    Notification upcomingreminderNotification = mBuilder.setContentTitle(title)
    				   .setContentText(shorttext).setSmallIcon(R.drawable.ic_bus)
    				   .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0)).build(); 
    				    // Sound, vibration and lights use the defaults, the LED blinks white for
    				    // 1.5 seconds on and 1.5 seconds off, and auto-cancel removes the
    				    // notification when tapped.
    				    upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
    				    upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
				    	upcomingreminderNotification.flags |= Notification.FLAG_AUTO_CANCEL;    
    				    upcomingreminderNotification.defaults |= Notification.DEFAULT_SOUND;    
    				    upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;
    				   
				    upcomingreminderNotification.ledARGB = getResources().getColor(R.color.white);
              upcomingreminderNotification.ledOnMS = 1500;
              upcomingreminderNotification.ledOffMS = 1500;   
              
    				    notificationManager.notify(notificationid, upcomingreminderNotification);
    			} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
    			       NotificationCompat.Builder mBuilder =
									new NotificationCompat.Builder(this);  
    			       Notification  upcomingreminderNotification = 					
    			       mBuilder.setContentTitle(title)
    			      .setContentText(shorttext)
    			      .setSmallIcon(R.drawable.ic_bus).build(); 							

	     			      upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
	     			      upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;    				     			     
	    				   upcomingreminderNotification.flags |= Notification.FLAG_AUTO_CANCEL;				   
	    				   upcomingreminderNotification.defaults |= Notification.DEFAULT_SOUND;    	
	    				   upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;	    				   	
	    				   
	    				   upcomingreminderNotification.ledARGB = getResources().getColor(R.color.white);
              upcomingreminderNotification.ledOnMS = 1500;
              upcomingreminderNotification.ledOffMS = 1500; 
	    				   
	    				   notificationManager.notify(notificationid, upcomingreminderNotification);
    			      } else {
    			    	  // Jelly Bean and later wrap the builder in BigTextStyle, so the full
    			    	  // multi-line text shows when the notification is expanded. API 11 to 13
    			    	  // fall through to the legacy constructor below.
    			    	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {    			    		
        			    	   Notification.Builder mBuilder =
										new Notification.Builder(this)
        			    	   .setContentTitle(title)
		  			           .setContentText(shorttext)
		  			           .setSmallIcon(R.drawable.ic_bus); 
        			    	   Notification upcomingreminderNotification = new Notification.BigTextStyle(mBuilder)
        			           .bigText(shorttext).build();
						    	   upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
						    	   upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;    				     			     
						    	   upcomingreminderNotification.flags |= Notification.FLAG_AUTO_CANCEL;    				    	   
						    	   upcomingreminderNotification.defaults |= Notification.DEFAULT_SOUND;    	
						    	   upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE; 
						    	   
						    	   upcomingreminderNotification.ledARGB = getResources().getColor(R.color.white);
                     upcomingreminderNotification.ledOnMS = 1500;
                     upcomingreminderNotification.ledOffMS = 1500;
						    	   
						    	   notificationManager.notify(notificationid, upcomingreminderNotification);   				    			    	
        			      } else {
        			    		// For API 11 to 13, the text is set with setLatestEventInfo and a
        			    		// null intent, and the icon is assigned directly.
        			    		Notification upcomingreminderNotification = new Notification();
        			    		upcomingreminderNotification.setLatestEventInfo(context,title,shorttext,null);
        			    		upcomingreminderNotification.icon = R.drawable.ic_bus; 	    				    					    		
        			    		
    						    	   upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
    						    	   upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;    				     			     
    						    	   upcomingreminderNotification.flags |= Notification.FLAG_AUTO_CANCEL;    	    				    	   			    	   		
    						    	   upcomingreminderNotification.defaults |= Notification.DEFAULT_SOUND;    	
    						    	   upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;
    						    	   
    						    	   upcomingreminderNotification.ledARGB = getResources().getColor(R.color.white);
                             upcomingreminderNotification.ledOnMS = 1500;
                             upcomingreminderNotification.ledOffMS = 1500;
            				    	   notificationManager.notify(notificationid, upcomingreminderNotification);
        			           }		
    			    	   }
    			      }
    			}		
		
    	// This is reached only if every due notification was posted without an exception.
    	dbnew.deleteBackloggedReminders(currentdateinmillis);				
    } catch (Exception e) {
    	// The database is closed before the error is logged so the connection is not left open.
    	dbnew.close();
        e.printStackTrace();
    }     
    dbnew.close();
    // The wake lock is released only if it is still held, which avoids an error on release.
    if (wl.isHeld()) {wl.release(); }
  }
}
