/*
 * Checks first-run setup. Launching the main screen without a database shows the setup progress
 * dialog, and the first_time marker is absent. Firing the reminder alarm runs the service that
 * builds the database. The test waits for each marker file in turn and for the dialog to close at
 * full progress. It then checks the route, stop and place counts built from the raw files.
 */
package com.solsavel.mbtatransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FirstRunSetupTest extends AppTestSupport {

	@Test
	public void alarmReceiverAndServiceCreateTheDatabaseAndTheSetupDialogCloses() throws Exception {
		launch(MBTATransitMainActivity.class, new Intent());
		ProgressDialog setup = (ProgressDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(setup.isShowing());
		assertFalse(new File(context().getFilesDir(), "first_time").exists());

		fireReminderAlarm();
		// The markers are awaited in list order, each for up to 30 s, and first_time comes last.
		for (String marker : new String[] {"tables_created", "routesonly_created", "routesdirection_created",
				"routesdirectionstop_created", "stopsonly_created", "routeschedule_created",
				"routescheduledetails_created", "routepath_created", "places_created", "index_created", "first_time"}) {
			waitFor(() -> new File(context().getFilesDir(), marker).exists(), 30);
		}
		// The dialog may still be open after the last marker appears, hence the longer wait.
		waitFor(() -> !setup.isShowing(), 180);
		assertEquals(100, setup.getProgress());

		MBTATransitDbUtilities db = new MBTATransitDbUtilities(context());
		db.open();
		Cursor routes = db.getroutesCount();
		routes.moveToFirst();
		assertEquals(3, routes.getInt(0));
		routes.close();
		Cursor stops = db.getAllStops();
		assertTrue(stops.getCount() >= 6);
		stops.close();
		// These bounds cover the whole globe, so every place of type "Dining" is counted.
		Cursor places = db.RetRadPlaces(90, -90, 180, -180, "Dining");
		assertEquals(2, places.getCount());
		places.close();
		db.close();
	}
}
