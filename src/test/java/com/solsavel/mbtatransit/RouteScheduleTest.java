/*
 * Follows the route schedule path from the main menu: the paged, searchable route list, the choice
 * screen whose spinners hold a route's directions, service classes and schedule classes, and the
 * timetable rendered as HTML in a WebView. routeListFromMenu opens the menu fragment and taps its
 * entry, and choiceFor taps a row's schedule icon. Tests chain these, then read spinner items, the
 * HTML last loaded into the WebView or the intents that screens start. tableRows turns that HTML
 * into cell texts, so stops and trip times compare as lists.
 */
package com.solsavel.mbtatransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Route Schedule from the menu: route list, timetable choice, timetable. */
public class RouteScheduleTest extends AppTestSupport {

	@Before
	public void setUp() throws Exception {
		installedDb();
		startFeeds();
	}

	@Test
	public void routeListPagesAndSearchesByName() throws Exception {
		Activity list = routeListFromMenu();
		assertEquals("Route Schedule : Select Route", text(list, R.id.realtimeroutestextView));
		// Routes appear in the data's order, with padding trimmed from each name.
		assertEquals(List.of("Red Line", "1 Harvard - Dudley", "47 Central - Broadway"), routes(list));

		// The three routes make a short first page: Load More finds no further route and says so.
		list.findViewById(R.id.loadmorerealtimeroutebutton).performClick();
		assertEquals("No Routes to load", ShadowToast.getTextOfLatestToast());
		assertEquals(3, routes(list).size());

		// "harvard" finds "1 Harvard - Dudley", so the search ignores case.
		Activity found = search(list, "harvard");
		assertEquals(List.of("1 Harvard - Dudley"), routes(found));

		// An empty result must be announced by exactly one toast; counting beforehand lets the
		// check ignore earlier toasts.
		int toasts = ShadowToast.shownToastCount();
		Activity none = search(found, "Orange");
		assertEquals(List.of(), routes(none));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertTrue(stopReachesFramework());
	}

	@Test
	public void routeIconOpensTheChoiceOfItsDirectionsAndClasses() throws Exception {
		Activity choice = choiceFor(routeListFromMenu(), 1);
		assertEquals("Route Name : 1 Harvard - Dudley", text(choice, R.id.RouteNametextView));
		assertEquals(List.of("Inbound", "Outbound"), items(choice, R.id.Routedirectionspinner));
		assertEquals(List.of("Weekday", "Saturday"), items(choice, R.id.Routeserviceclassspinner));
		assertEquals(List.of("Spring2014"), items(choice, R.id.Routescheduleclassspinner));
		assertTrue(stopReachesFramework());
	}

	@Test
	public void scheduleTappedTwiceClosesBothProgressDialogs() throws Exception {
		Activity choice = choiceFor(routeListFromMenu(), 1);
		choice.findViewById(R.id.buttonroutedetailscalendar).performClick();
		// The first tap's dialog is captured before the second tap replaces it as the latest. Both
		// taps start a screen, and after both the first dialog must be closed.
		Dialog first = ShadowDialog.getLatestDialog();
		choice.findViewById(R.id.buttonroutedetailscalendar).performClick();
		nextStarted(30);
		nextStarted(30);
		assertFalse(first.isShowing());
	}

	@Test
	public void timetableHoldsTheChosenStopsAndTripTimesAndBackReturnsToTheChoice() throws Exception {
		Activity choice = choiceFor(routeListFromMenu(), 1);
		// The chosen Outbound direction and Saturday class must carry into the timetable's header
		// and rows.
		select(choice, R.id.Routedirectionspinner, "Outbound");
		select(choice, R.id.Routeserviceclassspinner, "Saturday");
		choice.findViewById(R.id.buttonroutedetailscalendar).performClick();
		Activity timetable = launch(nextStarted(30));

		String html = shadowOf((WebView) timetable.findViewById(R.id.ScheduleWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Direction : Outbound") && html.contains("Service Class : Saturday")
				&& html.contains("Schedule Class : Spring2014"));
		// The header row lists stops in trip order; each later row is one trip's times at those
		// stops, two trips in all for Saturday outbound.
		assertEquals(List.of(
				List.of("Dudley Station", "Massachusetts Ave @ Washington St", "Massachusetts Ave @ Huntington Ave",
						"Massachusetts Ave @ Beacon St", "Massachusetts Ave @ MIT", "Central Station", "Harvard Station"),
				List.of("09:30:00", "09:35:00", "09:39:00", "09:44:00", "09:48:00", "09:53:00", "09:59:00"),
				List.of("14:30:00", "14:35:00", "14:39:00", "14:44:00", "14:48:00", "14:53:00", "14:59:00")),
				tableRows(html));

		// Back goes straight to onKeyDown; the timetable must start the choice screen again with
		// the route's tag and name.
		timetable.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = nextStarted(5);
		assertEquals("com.solsavel.MBTATransitRouteDetailSelectionActivity", back.getAction());
		assertEquals("1", back.getStringExtra("RouteTag"));
		assertEquals("1 Harvard - Dudley", back.getStringExtra("RouteName"));
	}

	/** Opens the route list as the menu's Route Schedule item does. */
	private Activity routeListFromMenu() throws Exception {
		MBTATransitMainActivity main = launch(MBTATransitMainActivity.class, new Intent());
		// Menu item 0 brings up the fragment tagged MENU_FRAGMENT; idle() lets it attach before
		// the lookup.
		shadowOf(main).clickMenuItem(0);
		idle();
		Fragment menu = main.getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
		menu.getView().findViewById(R.id.routescheduletextView).performClick();
		Intent list = nextStarted(20);
		assertEquals("com.solsavel.MBTATransitRouteSelectionActivity", list.getAction());
		return launch(list);
	}

	/** Taps the schedule icon of the given row; the screen fetches the schedule, then opens the choice. */
	private Activity choiceFor(Activity list, int row) throws Exception {
		ViewGroup table = list.findViewById(R.id.realtimeroutedettablelayout);
		table.getChildAt(row).findViewById(R.id.realtimeroutemaprowimageView).performClick();
		Intent choice = nextStarted(30);
		assertEquals("com.solsavel.MBTATransitRouteDetailSelectionActivity", choice.getAction());
		return launch(choice);
	}

	private Activity search(Activity list, String name) throws Exception {
		((TextView) list.findViewById(R.id.searchrouteeditText)).setText(name);
		list.findViewById(R.id.searchrouteimageView).performClick();
		// Search finishes the current list and starts a new one carrying the typed text as
		// RouteName.
		assertTrue(list.isFinishing());
		Intent again = nextStarted(5);
		assertEquals(name, again.getStringExtra("RouteName"));
		return launch(again);
	}

	private static List<String> routes(Activity list) {
		ViewGroup table = list.findViewById(R.id.realtimeroutedettablelayout);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < table.getChildCount(); i++) {
			names.add(((TextView) table.getChildAt(i).findViewById(R.id.realtimeroutenametextView)).getText().toString().trim());
		}
		return names;
	}

	private static List<String> items(Activity screen, int spinnerId) {
		Spinner spinner = screen.findViewById(spinnerId);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			items.add(String.valueOf(spinner.getItemAtPosition(i)));
		}
		return items;
	}

	private static void select(Activity screen, int spinnerId, String item) {
		Spinner spinner = screen.findViewById(spinnerId);
		// The item is selected by its text through the spinner's item list; idle() runs work
		// queued by the selection.
		spinner.setSelection(items(screen, spinnerId).indexOf(item));
		idle();
	}

	/** The table's rows, each as the texts of its cells (header row first). */
	private static List<List<String>> tableRows(String html) {
		// Everything before the first <table is dropped, rows are split on <tr>, and each cell is
		// the text just before a </font>. For example "<td><font>A</font></td><td><font>B</font>"
		// gives [A, B]. Chunks without cells, such as the leading one, are skipped.
		String table = html.substring(html.indexOf("<table"));
		List<List<String>> rows = new ArrayList<>();
		for (String row : table.split("<tr>")) {
			List<String> cells = new ArrayList<>();
			Matcher cell = Pattern.compile(">([^<>]+)</font>").matcher(row);
			while (cell.find()) {
				cells.add(cell.group(1));
			}
			if (!cells.isEmpty()) {
				rows.add(cells);
			}
		}
		return rows;
	}
}
