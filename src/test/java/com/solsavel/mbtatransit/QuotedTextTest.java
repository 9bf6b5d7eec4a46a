/*
 * Checks database helper methods with text holding an apostrophe, which ends a single-quoted SQL
 * literal. Each test inserts rows whose names contain one, opens the database and inspects the
 * returned cursors through count() and first(). Lookups must find exactly the matching rows, and
 * searches for absent names must return empty cursors without failing.
 */
package com.solsavel.mbtatransit;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.util.List;

import org.junit.Test;

/** Names and search text with an apostrophe, as the screens pass them to the database. */
public class QuotedTextTest extends AppTestSupport {

	@Test
	public void searchTextWithAnApostropheFindsOnlyMatchingRows() {
		MBTATransitDbUtilities db = installedDb();
		db.insertFavoriteLocation("St. Mary's", 42.35f, -71.10f, "1001", "01001");
		db.open();
		// The partial text "Mary's" finds "St. Mary's", so this lookup matches on part of the
		// name.
		assertEquals(1, count(db.getFavoriteLocationByName("Mary's", 0)));
		assertEquals(1, first(db.getCountFavoriteLocationByName("St. Mary's")));
		// The queries below search for a name absent from the data, so each must return an empty
		// cursor rather than throw.
		assertEquals(0, count(db.getroutesData(0, "O'Brien")));
		assertEquals(0, count(db.getrouteConfigDetail("1", "Inbound to Dudley Station", 0, "O'Brien", "1_1_var0")));
		assertEquals(0, count(db.getrouteConfigDetailglb(null, null, 0, "O'Brien", null)));
		assertEquals(0, count(db.getrouteConfigDetailMap("1", "Inbound to Dudley Station", "O'Brien")));
		assertEquals(0, count(db.RetPlaces("Mary's", 1, 0, "Dining")));
		assertEquals(0, first(db.RetPlacesBounds("Mary's", "Dining")));
		db.close();
	}

	@Test
	public void stopTitleWithAnApostropheKeepsItsPredictionsMessagesAndReminders() {
		MBTATransitDbUtilities db = installedDb();
		db.insertPredictions("1", "Inbound to Dudley Station", "St. Mary's Street", "false", 1.8e12f, "5", "1 Harvard - Dudley");
		db.insertMessages("1", "St. Mary's Street", "Stop moved for construction");
		db.insertDeparturesReminderRow("mbta", "1 Harvard - Dudley", "Inbound", "St. Mary's Street", 1L, 1L, "1234", "false");
		db.open();
		assertEquals(1, count(db.getdistinctpredictionsDirection("1", "St. Mary's Street", 0, "Dudley")));
		assertEquals(1, count(db.getpredictionsDetail("1", "Inbound to Dudley Station", "St. Mary's Street")));
		assertEquals(1, count(db.getMessages("1", "St. Mary's Street")));
		assertEquals(1, count(db.getSpecificDeparturesReminderData("mbta", "1 Harvard - Dudley", "Inbound", "St. Mary's Street")));
		db.close();
	}

	@Test
	public void tripFromAPlaceWithAnApostropheIsListedReadAndDeleted() {
		MBTATransitDbUtilities db = installedDb();
		db.open();
		db.inserttmpTripPath("St. Mary's", "Fenway", "Walk", 300, 0.5f, 99, "WALKING", null, "2014-05-01 10:00");
		db.insertTripPath("St. Mary's", "Fenway", "Walk", 300, 0.5f, 99, "multimodal", "2014-05-01 10:00", "WALKING", null);
		db.insertTripPathPoint("St. Mary's", "Fenway", 42.35f, -71.10f, "2014-05-01 10:00");
		// Column 1 of the cumulative result must equal the 300 passed to both inserts.
		assertEquals(300, first(db.RetCumTripParam(0, "St. Mary's", "Fenway", null), 1));
		assertEquals(1, count(db.RetTripPath("Mary's", "Fen", 0)));
		assertEquals(1, count(db.RetTripPathDetails("St. Mary's", "Fenway", "2014-05-01 10:00", 0)));
		assertEquals(1, count(db.RetTripPathPoint("St. Mary's", "Fenway", 0, "2014-05-01 10:00")));
		assertEquals(1, first(db.CheckTripPathDetailsExist("St. Mary's", "Fenway", "2014-05-01 10:00")));
		assertEquals(1, first(db.CheckTripPathPointExists("St. Mary's", "Fenway", "2014-05-01 10:00")));
		db.close();
		// The deletes are called after close(); the count query after them shows that both tables
		// were emptied.
		db.deleteTripPathRow("St. Mary's", "Fenway", "2014-05-01 10:00");
		db.deleteTripPathPointRow("St. Mary's", "Fenway", "2014-05-01 10:00");
		assertEquals(List.of("0|0"), rows("select (select count(*) from trip_path_store),(select count(*) from trip_pathpoint_store)"));
	}

	/**
	 * Returns the row count and closes the cursor, so no cursor stays open across assertions.
	 */
	private static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	private static int first(Cursor c) {
		return first(c, 0);
	}

	/**
	 * Reads the int in the given column of the first row and closes the cursor. On an empty cursor
	 * moveToFirst returns false and getInt throws.
	 */
	private static int first(Cursor c, int column) {
		c.moveToFirst();
		int value = c.getInt(column);
		c.close();
		return value;
	}
}
