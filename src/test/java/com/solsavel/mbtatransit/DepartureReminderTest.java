/*
 * Checks the reminder service against two stored departure rows. The first is timed one minute ago
 * with 600000 ms, which is 10 minutes; the second is an hour ahead with 900000 ms. The test
 * expects exactly one notification, for the Red Line row. Afterwards only the route 47 row should
 * remain.
 */
package com.solsavel.mbtatransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DepartureReminderTest extends AppTestSupport {

	@Test
	public void dueReminderIsPostedAndPastRowsAreDeleted() throws Exception {
		MBTATransitDbUtilities db = installedDb();
		long now = System.currentTimeMillis();
		db.insertDeparturesReminderRow("MBTA", "Red Line", "Southbound to Ashmont", "Harvard", now - 60000, 600000, "1801", "true");
		db.insertDeparturesReminderRow("MBTA", "47", "", "Central Square", now + 3600000, 900000, "4701", "false");

		// The service is started directly, not through the alarm, and its results are awaited by
		// polling.
		Robolectric.buildService(MBTATransitDReminderNotificationService.class).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).size() == 1, 20);

		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		String text = posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
		assertTrue(text, text.startsWith("Next Departure in 10 minutes."));
		assertTrue(text, text.contains("Route : Red Line") && text.contains("From Stop : Harvard"));

		// The database is reopened on each poll; column 1 of the reminder cursor holds the route,
		// so "47" marks the future row.
		waitFor(() -> {
			db.open();
			Cursor left = db.getDeparturesReminderData();
			int count = left.getCount();
			boolean onlyFuture = left.moveToFirst() && "47".equals(left.getString(1));
			left.close();
			db.close();
			return count == 1 && onlyFuture;
		}, 20);
	}
}
