package com.solsavel.mbtatransit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the repeating reminder alarm that the main screen sets and starts the service that
 * opens the database (creating it on first run) and posts the due departure reminders.
 */
public class MBTATransitDReminderNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		context.startService(new Intent(context, MBTATransitDReminderNotificationService.class));
	}
}
