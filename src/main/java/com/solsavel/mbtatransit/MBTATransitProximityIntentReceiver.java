/*
 * Turns a proximity-alert broadcast into a one-shot stop reminder. It reads the entering flag, the
 * stop name and the alert id from the intent extras. On entry it builds a notification in one of
 * four ways chosen by API level, posts it and deletes the stored alert by id. Whether entering or
 * leaving, it then rebuilds the registering PendingIntent and removes the alert from the location
 * manager. The fields hold no state between broadcasts, because each one is overwritten on every
 * call.
 */
package com.solsavel.mbtatransit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Handles proximity-alert broadcasts. On entering, it posts a notification naming the stop and
 * deletes the stored alert. Whether entering or leaving, it then unregisters the alert.
 */
public class MBTATransitProximityIntentReceiver extends BroadcastReceiver
{

	private Notification  upcomingreminderNotification;
	/**
	 * Despite the constant-style name, this is recomputed from the alert id on every broadcast.
	 */
	private int NOTIFICATION_ID;
	private String stopname;
	private LocationManager lm;
	private NotificationManager notificationManager;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String key = LocationManager.KEY_PROXIMITY_ENTERING;
		// A missing extra reads as false, so only the unregister step at the end runs.
		Boolean entering = intent.getBooleanExtra(key, false);
		stopname = intent.getStringExtra("StopName");
		// The same id serves as the database key, the PendingIntent request code and the base of
		// the notification id, so all three stay tied to one alert.
		int notifid = intent.getIntExtra("proximityid",60000);
		// Example: proximityid 7 gives notification id 99007. A missing extra gives 60000 and so
		// 159000. Reusing the id makes a repeat alert for the same stop replace its notification
		// instead of adding another.
		NOTIFICATION_ID = 99000 + notifid;

		MBTATransitDbUtilities dbnew;
		dbnew = new MBTATransitDbUtilities(context);

		if(entering)
		{
			String tickertext = "Proximity Alert. You are near Stop : "+stopname;
			String title = "MBTA Transit";
			// The branches split the levels as follows: below 11 uses the compat builder with a
			// content intent; 14 and 15 use the compat builder without one; 16 and up use the
			// framework builder with big-text style; 11 to 13 fall through to the bare
			// Notification constructor.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				notificationManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder mBuilder =
						new NotificationCompat.Builder(context);

				// Levels below 11 refuse a notification without a content intent, so an empty one
				// is given.
				mBuilder.setContentTitle("MBTA Transit")
						.setContentText(tickertext)
						.setSmallIcon(R.drawable.ic_bus)
						.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0));
				upcomingreminderNotification = mBuilder.build();

				// The bits are ORed onto what the builder produced, so its own flags survive.
				// Auto-cancel clears the notification when it is tapped, and the LED blinks white
				// for 1500 ms on and 1500 ms off.
				upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
				upcomingreminderNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_SOUND;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;
				upcomingreminderNotification.ledARGB = context.getResources().getColor(R.color.white);
				upcomingreminderNotification.ledOnMS = 1500;
				upcomingreminderNotification.ledOffMS = 1500;
				notificationManager.notify(NOTIFICATION_ID, upcomingreminderNotification);
				// The raw alert id, not the 99000-offset notification id, is the database key.
				dbnew.deleteProximityAlert(notifid);
			}
			else if((Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
			{
				notificationManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationCompat.Builder mBuilder =
						new NotificationCompat.Builder(context);

				mBuilder.setContentTitle("MBTA Transit")
						.setContentText(tickertext)
						.setSmallIcon(R.drawable.ic_bus);
				upcomingreminderNotification = mBuilder.build();

				upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
				upcomingreminderNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_SOUND;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;
				upcomingreminderNotification.ledARGB = context.getResources().getColor(R.color.white);
				upcomingreminderNotification.ledOnMS = 1500;
				upcomingreminderNotification.ledOffMS = 1500;
				notificationManager.notify(NOTIFICATION_ID, upcomingreminderNotification);
				dbnew.deleteProximityAlert(notifid);
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{

				notificationManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// No content text is set here; the stop text reaches the notification only through
				// BigTextStyle.
				upcomingreminderNotification = new Notification.Builder(context)
						.setContentTitle("MBTA Transit")
						.setSmallIcon(R.drawable.ic_bus).setStyle(new Notification.BigTextStyle().bigText(tickertext))
						.build();
				upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
				upcomingreminderNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_SOUND;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;
				upcomingreminderNotification.ledARGB = context.getResources().getColor(R.color.white);
				upcomingreminderNotification.ledOnMS = 1500;
				upcomingreminderNotification.ledOffMS = 1500;
				notificationManager.notify(NOTIFICATION_ID, upcomingreminderNotification);
				dbnew.deleteProximityAlert(notifid);
			}
			else
			{

				notificationManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				upcomingreminderNotification = new Notification();
				// The content intent is null, so tapping the notification opens nothing.
				upcomingreminderNotification.setLatestEventInfo(context, title, tickertext,  null);
				upcomingreminderNotification.icon=R.drawable.ic_bus;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_LIGHTS;
				upcomingreminderNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				upcomingreminderNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_SOUND;
				upcomingreminderNotification.defaults |= Notification.DEFAULT_VIBRATE;
				upcomingreminderNotification.ledARGB = context.getResources().getColor(R.color.white);
				upcomingreminderNotification.ledOnMS = 1500;
				upcomingreminderNotification.ledOffMS = 1500;
				notificationManager.notify(NOTIFICATION_ID, upcomingreminderNotification);
				dbnew.deleteProximityAlert(notifid);

			}
		}
		// This is reached for both entering and leaving broadcasts, so a single crossing ends the
		// alert.
		try
		{
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// The action, request code (the alert's id) and extras rebuild the intent the alert
			// was registered with, so the location manager can match it.
			Intent i = new Intent("com.solsavel.MBTATransitProximityIntentReceiver");
			// On a leaving broadcast the stop name is still taken from this intent, so it is null
			// if the extra is absent.
			i.putExtra("StopName",stopname);
			i.putExtra("proximityid",notifid);
			PendingIntent proximityIntent = PendingIntent.getBroadcast(context, notifid, i,PendingIntent.FLAG_CANCEL_CURRENT);
			lm.removeProximityAlert(proximityIntent);
		} catch (Exception e) {
			// Any failure is printed and swallowed, so the receiver returns normally and the
			// notification already posted stays.
			e.printStackTrace();
		}

	}//End function : onReceive

}
