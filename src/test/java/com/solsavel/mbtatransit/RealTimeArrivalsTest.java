/*
 * Walks the real-time arrival screens: browsing by route through directions and stops to arrivals,
 * browsing by stop from the saved location, route and direction search, sharing, route messages,
 * departure reminders and saving a favourite stop. setUp fixes the feed clock and stores a current
 * location at Central Station, so stop lists sort by distance from there and predictions fall at
 * known times. The table, row, text and click helpers find whichever table layout a screen has, so
 * one set of calls serves route lists and stop or arrival lists. nearbyStops and
 * redArrivalsAtCentral replay the taps that reach their screens.
 */
package com.solsavel.mbtatransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RealTimeArrivalsTest extends AppTestSupport {

	private static final String BROWSE = "com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity";
	private static final String ROUTES = "com.solsavel.MBTATransitRealTimeRouteSelectionActivity";

	@Before
	public void setUp() throws Exception {
		installedDb();
		// a Wednesday 06:00: Red Line's first inbound train reaches Central at 06:24 (block 1011)
		ZoneId zone = ZoneId.systemDefault();
		startFeeds().setClock(Clock.fixed(LocalDateTime.of(2026, 12, 16, 6, 0).atZone(zone).toInstant(), zone));
		// the saved location, as the main screen's location fix writes it: at Central Station
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putFloat("CURRENTLAT", 42.3651f).putFloat("CURRENTLON", -71.1037f).commit();
	}

	@Test
	public void byRouteShowsThePredictionsForTheChosenStopAndDirection() throws Exception {
		// The default browse mode is by route, so Next opens the route list.
		launch(new Intent(BROWSE)).findViewById(R.id.browsebynextbutton).performClick();
		Activity routes = launch(nextStarted(5));
		assertTrue(text(row(routes, 0), R.id.realtimeroutenametextView).startsWith("Red Line"));
		click(row(routes, 0), R.id.realtimeroutedirectionrowimageView);

		Activity directions = launch(nextStarted(20));
		assertTrue(text(row(directions, 0), R.id.realtimeroutenametextView).startsWith("Inbound to Park Street"));
		click(row(directions, 0), R.id.realtimeroutemaprowimageView);
		Intent toStops = nextStarted(30);
		// stopReachesFramework is checked after each hop, so every screen left behind is confirmed
		// to reach its stop.
		assertTrue(stopReachesFramework());

		Activity stops = launch(toStops);
		assertEquals("Stops for Route : Red Line and Direction : Inbound to Park Street", text(stops, R.id.stoplocationstextView));
		// Each entry joins the stop name's first line with its distance. The list must ascend from
		// the saved location, starting with Central Station at 0 ft.
		List<String> nearestFirst = new ArrayList<>();
		for (int i = 0; i < table(stops).getChildCount(); i++) {
			nearestFirst.add(text(row(stops, i), R.id.stopnametextView).split("\n")[0] + " " + text(row(stops, i), R.id.stopdistancetextView));
		}
		assertEquals(List.of("Central Station 0 ft", "Kendall/MIT Station 0.91 mi", "Harvard Station 0.97 mi",
				"Charles/MGH Station 1.71 mi", "Porter Station 1.79 mi"), nearestFirst);
		click(row(stops, 0), R.id.viewarrivalsimageView);
		Intent toArrivals = nextStarted(30);
		assertTrue(stopReachesFramework());

		Activity arrivals = launch(toArrivals);
		assertEquals("Arrivals for Route : Red Line and Stop : Central Station", text(arrivals, R.id.stoplocationstextView));
		String inbound = text(row(arrivals, 0), R.id.stopnametextView);
		// The inbound row must list block 1011 first and 1012 next, in 12-hour form; only the
		// digit pattern of each time is matched, not its value.
		assertTrue(inbound, inbound.matches("(?s)Direction : Inbound to Park Street \\(Inbound\\) +\nArrivals :\n\n"
				+ "\\d\\d:\\d\\d [AP]M VehID :1011\n\\d\\d:\\d\\d [AP]M VehID :1012\n.*"));
		assertTrue(text(row(arrivals, 1), R.id.stopnametextView).contains("Outbound to Alewife (Outbound)"));
		assertTrue(stopReachesFramework());
	}

	@Test
	public void routeSearchRestartsTheRouteListFilteredByName() throws Exception {
		Activity routes = launch(new Intent(ROUTES));
		routes.findViewById(R.id.loadmorerealtimeroutebutton).performClick();
		// The three routes fill less than a page, so Load More finds nothing.
		assertEquals("No Routes to load", ShadowToast.getTextOfLatestToast());
		((TextView) routes.findViewById(R.id.searchrouteeditText)).setText("Central");
		routes.findViewById(R.id.searchrouteimageView).performClick();
		Activity found = launch(nextStarted(5));
		assertEquals(1, table(found).getChildCount());
		assertTrue(text(row(found, 0), R.id.realtimeroutenametextView).startsWith("47 Central - Broadway"));
	}

	@Test
	public void routeMapIconTappedTwiceLeavesNoProgressDialogShowing() throws Exception {
		Activity routes = launch(new Intent(ROUTES));
		// The map icon is tapped twice before any screen starts. Both started intents are
		// consumed, and afterwards no dialog shown so far may still be showing.
		click(row(routes, 0), R.id.realtimeroutemaprowimageView);
		click(row(routes, 0), R.id.realtimeroutemaprowimageView);
		assertEquals("Red", nextStarted(20).getStringExtra("RouteTag"));
		nextStarted(20);
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void byStopListsTheNearestStopFirstAndItsArrivalsOnEveryRoute() throws Exception {
		Activity stops = nearbyStops();
		assertEquals("All Stops for ACTransit", text(stops, R.id.stoplocationstextView));
		assertTrue(text(row(stops, 0), R.id.stopnametextView).startsWith("Central Station"));
		// Row 0 is the stop at the saved location, 0 ft away; the next nearest follows.
		assertEquals("0 ft", text(row(stops, 0), R.id.stopdistancetextView));
		assertTrue(text(row(stops, 1), R.id.stopnametextView).startsWith("Brookline St @ Putnam Ave"));
		click(row(stops, 0), R.id.viewarrivalsimageView);

		Activity arrivals = launch(nextStarted(30));
		assertEquals("Arrivals for Stop : Central Station", text(arrivals, R.id.stoplocationstextView));
		// Load More brings in the remaining routes. Each row is then cut to its header by dropping
		// spaces before newlines and everything after the first blank line.
		arrivals.findViewById(R.id.loadmorestopbutton).performClick();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < table(arrivals).getChildCount(); i++) {
			rows.add(text(row(arrivals, i), R.id.stopnametextView).replaceAll(" +\n", "\n").split("\n\n")[0]);
		}
		// Each route's inbound row precedes its outbound row; the 47 inbound row says Departures
		// instead of Arrivals.
		assertEquals(List.of("RouteName : Red Line\nDirection : Inbound to Park Street (Inbound)\nArrivals :",
				"RouteName : Red Line\nDirection : Outbound to Alewife (Outbound)\nArrivals :",
				"RouteName : 1 Harvard - Dudley\nDirection : Inbound to Dudley Station (Inbound)\nArrivals :",
				"RouteName : 1 Harvard - Dudley\nDirection : Outbound to Harvard Station (Outbound)\nArrivals :",
				"RouteName : 47 Central - Broadway\nDirection : Inbound to Broadway Station (Inbound)\nDepartures :",
				"RouteName : 47 Central - Broadway\nDirection : Outbound to Central Station (Outbound)\nArrivals :"), rows);
	}

	@Test
	public void directionSearchRestartsTheArrivalsFilteredByDirectionTitle() throws Exception {
		Activity arrivals = redArrivalsAtCentral(0);
		((TextView) arrivals.findViewById(R.id.searchstoploceditText)).setText("Outbound");
		arrivals.findViewById(R.id.searchstopimageView).performClick();
		Activity filtered = launch(nextStarted(5));
		assertEquals(1, table(filtered).getChildCount());
		assertTrue(text(row(filtered, 0), R.id.stopnametextView).startsWith("Direction : Outbound to Alewife"));
	}

	@Test
	public void notificationImageShowsTheRoutesMessages() throws Exception {
		// Tapping stopmapimageview shows an alert holding Red Line's message text.
		redArrivalsAtCentral(0).findViewById(R.id.stopmapimageview).performClick();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.startsWith("Shuttle buses replace Red Line trains between Central and Kendall/MIT"));
	}

	@Test
	public void shareImageSendsTheArrivalsTextThroughAChooser() throws Exception {
		// On the arrivals screen this row icon shares: it starts a chooser wrapping an ACTION_SEND
		// whose text holds the arrivals.
		click(row(redArrivalsAtCentral(0), 0), R.id.viewarrivalsimageView);
		Intent chooser = nextStarted(5);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("Route Name : Red Line\nStop Name : Central Station"));
		assertTrue(text, text.matches("(?s).*Arrivals :\n\n\\d\\d:\\d\\d [AP]M VehID :1011\n.*"));
	}

	@Test
	public void reminderIsWrittenForTheTappedRowWithItsLeadTimeChangedClearedAndAPastOneRefused() throws Exception {
		// reached through the outbound direction; the tapped first row is Red Line inbound, arriving
		click(row(redArrivalsAtCentral(1), 0), R.id.stopalertimageView);
		Intent choose = nextStarted(5);
		// The next departure arrives as a string of epoch milliseconds, and the expected alert
		// times are derived from it.
		long departure = Long.parseLong(choose.getStringExtra("ReminderNextDeparture"));
		Activity reminder = launch(choose);

		save(reminder, R.id.radioButton30);   // the train is 24 minutes away
		String refusal = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertEquals("Next Departure in less than 30 minutes.Cannot set reminder.", refusal);
		String written = "select agencyname, routename, directionname, stopname, alerttime, remindertime, isdeparture, vehicleid from departuresreminder";
		// A refused save writes no row.
		assertEquals(List.of(), rows(written));

		save(reminder, R.id.radioButton10);
		assertEquals("Departure reminder saved successfully", ShadowToast.getTextOfLatestToast());
		// A 10-minute lead gives remindertime 600000 ms and alerttime departure - 600000; for a
		// departure at 1,000,000,000 ms, alerttime would be 999,400,000.
		assertEquals(List.of("mbta|Red Line|Inbound to Park Street|Central Station|" + (departure - 600000) + "|600000|false|1011"), rows(written));
		// Choosing 15 minutes replaces the row instead of adding one, so the table still holds a
		// single reminder, now 900000 ms before departure.
		save(reminder, R.id.radioButton15);
		assertEquals(List.of("mbta|Red Line|Inbound to Park Street|Central Station|" + (departure - 900000) + "|900000|false|1011"), rows(written));
		// Choosing never deletes the stored reminder.
		save(reminder, R.id.radioButtonnever);
		assertEquals(List.of(), rows(written));

		// a stored 30-minute reminder is preselected; saved unchanged, it is refused with its lead time
		new MBTATransitDbUtilities(context()).insertDeparturesReminderRow("mbta", "Red Line", "Inbound to Park Street", "Central Station",
				departure - 1800000, 1800000, "1011", "false");
		// The same intent reopens the reminder screen, which preselects the stored 30-minute lead;
		// saving it unchanged is refused like the first attempt.
		launch(choose).findViewById(R.id.remindersavebutton).performClick();
		assertEquals(refusal, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(stopReachesFramework());
	}

	@Test
	public void savedStopIsWrittenToFavouritesOnce() throws Exception {
		Activity stops = nearbyStops();
		// Saving the same stop twice, confirming each dialog, must leave one row and toast that it
		// already exists.
		for (int i = 0; i < 2; i++) {
			click(row(stops, 0), R.id.savestopimageView);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertEquals("Stopname already exists in Favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Central Station|1005|01005"), rows("select stopname, stoptag, stopid from favoritelocation"));
	}

	/** "By stop" from the menu's screen: the stop list sorted from the saved location. */
	private Activity nearbyStops() throws Exception {
		Activity browse = launch(new Intent(BROWSE));
		// radioButton2 switches browsing to by stop.
		browse.findViewById(R.id.radioButton2).performClick();
		browse.findViewById(R.id.browsebynextbutton).performClick();
		return launch(nextStarted(30));
	}

	/** Route Red, the given direction (0 Inbound to Park Street, 1 Outbound to Alewife), then its nearest stop's arrivals (Central Station). */
	private Activity redArrivalsAtCentral(int direction) throws Exception {
		Activity routes = launch(new Intent(ROUTES));
		click(row(routes, 0), R.id.realtimeroutedirectionrowimageView);
		click(row(launch(nextStarted(20)), direction), R.id.realtimeroutemaprowimageView);
		click(row(launch(nextStarted(30)), 0), R.id.viewarrivalsimageView);
		return launch(nextStarted(30));
	}

	private static TableLayout table(Activity a) {
		// Stop and arrival screens use stoplocdettablelayout; route and direction lists use
		// realtimeroutedettablelayout.
		View t = a.findViewById(R.id.stoplocdettablelayout);
		return (TableLayout) (t != null ? t : a.findViewById(R.id.realtimeroutedettablelayout));
	}

	private static void save(Activity reminder, int lead) {
		reminder.findViewById(lead).performClick();
		reminder.findViewById(R.id.remindersavebutton).performClick();
	}

	private static View row(Activity a, int index) {
		return table(a).getChildAt(index);
	}

	private static void click(View row, int id) {
		row.findViewById(id).performClick();
	}

	private static String text(Object in, int id) {
		// in is either a screen or a row view, and the id is looked up within it.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
