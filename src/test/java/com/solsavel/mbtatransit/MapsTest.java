/*
 * Drives the map screens under Robolectric and checks what their map overlays hold, against the
 * bundled raw data files and a live vehicle-location feed. Each test installs the database,
 * launches a screen by its intent action and uses overlay() to pull the overlay of a wanted type
 * off the map view. raw() reads the pipe-separated files under src/main/res/raw, so expected paths
 * and stop names come from the data the app ships. The route-map test also checks that stopping
 * the screen reaches the framework and leaves no location listener registered.
 */
package com.solsavel.mbtatransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mapquest.android.maps.DefaultItemizedOverlay;
import com.mapquest.android.maps.LineOverlay;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.Overlay;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MapsTest extends AppTestSupport {

	@Test
	public void routeMapHoldsThePathInTheRouteColourAndAMarkerForEachStop() throws Exception {
		installedDb();
		// as the real-time route list's map icon and the stop list's map image send it
		MBTATransitRealTimeRouteMapActivity screen = (MBTATransitRealTimeRouteMapActivity) launch(
				new Intent("com.solsavel.MBTATransitRealTimeRouteMapActivity").putExtra("RouteTag", "Red"));

		// The line's points are compared in order with the Red rows of routepath.txt, where fields
		// 2 and 3 of each row are latitude and longitude; the 1e-4 tolerance absorbs rounding.
		LineOverlay line = overlay(screen, LineOverlay.class);
		List<String[]> path = raw("routepath", "Red");
		assertEquals(path.size(), line.getData().size());
		for (int i = 0; i < path.size(); i++) {
			assertEquals(Double.parseDouble(path.get(i)[2]), line.getData().get(i).getLatitude(), 1e-4);
			assertEquals(Double.parseDouble(path.get(i)[3]), line.getData().get(i).getLongitude(), 1e-4);
		}
		// The paint colour is an ARGB int, so the leading 0xFF byte means fully opaque.
		assertEquals(0xFFDA291C, line.getPaint().getColor());

		// Expected snippets: each routesdirectionstop row for Red names a stop tag in field 2,
		// whose name is field 1 of its stopsonly row. The TreeSet drops duplicates, such as a stop
		// listed under more than one direction, and ignores marker order.
		TreeSet<String> stops = new TreeSet<>();
		for (String[] r : raw("routesdirectionstop", "Red")) {
			stops.add("Stop: " + raw("stopsonly", r[2]).get(0)[1]);
		}
		DefaultItemizedOverlay markers = overlay(screen, DefaultItemizedOverlay.class);
		TreeSet<String> shown = new TreeSet<>();
		for (int i = 0; i < markers.size(); i++) {
			shown.add(markers.getItem(i).getSnippet());
		}
		assertEquals(stops, shown);
		// The map must be centred exactly (tolerance 0) on the first marker's point.
		assertEquals(markers.getItem(0).getPoint().getLatitude(), screen.map.getMapCenter().getLatitude(), 0);
		assertEquals(markers.getItem(0).getPoint().getLongitude(), screen.map.getMapCenter().getLongitude(), 0);

		// Tapping marker 1 must put the route line, a newline and that marker's snippet into the
		// annotation view.
		markers.onTap(1, screen.map);
		assertEquals("Route: Red\n" + markers.getItem(1).getSnippet(), screen.annotation.getText().toString());

		// stopped, the map no longer asks for location updates
		assertTrue(stopReachesFramework());
		// An empty listener list shows that stopping the screen removed every location listener it
		// had registered.
		assertEquals(List.of(), shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners());
	}

	@Test
	public void routeIconFetchesTheVehiclesAndTheirMapShowsThem() throws Exception {
		installedDb();
		// The clock is fixed so that time-dependent answers do not vary between runs.
		startFeeds().setClock(Clock.fixed(LocalDateTime.of(2024, 3, 6, 8, 5).atZone(ZoneId.systemDefault()).toInstant(),
				ZoneId.systemDefault()));
		Activity list = launch(new Intent("com.solsavel.MBTATransitVehicleTrackActivity"));
		TableLayout rows = list.findViewById(R.id.realtimeroutedettablelayout);
		// Three rows, one per route in the installed data, with Red Line first.
		assertEquals(3, rows.getChildCount());
		assertEquals("Red Line", ((TextView) rows.getChildAt(0).findViewById(R.id.realtimeroutenametextView)).getText().toString().trim());

		rows.getChildAt(0).findViewById(R.id.realtimeroutemaprowimageView).performClick();
		Intent next = nextStarted(30);
		assertEquals("Red Line", next.getStringExtra("RouteName"));
		DefaultItemizedOverlay vehicles = overlay(launch(next), DefaultItemizedOverlay.class);

		// The expected vehicle ids are read by requesting the vehicle-location URL for route Red;
		// the \\A delimiter makes Scanner return the whole response as one token.
		String feed = new Scanner(new URL("http://webservices.nextbus.com/service/publicXMLFeed?command=vehicleLocations&a=mbta&r=Red")
				.openStream()).useDelimiter("\\A").next();
		Matcher m = Pattern.compile("<vehicle id=\"(\\w+)\"").matcher(feed);
		List<String> ids = new ArrayList<>();
		while (m.find()) {
			ids.add(m.group(1));
		}
		// With no vehicles the size check would pass vacuously, so at least one is required; the
		// feed text is the failure message.
		assertTrue(feed, ids.size() > 0);
		assertEquals(ids.size(), vehicles.size());
		// Markers must follow feed order: item i carries vehicle i's id in its snippet, followed
		// by a speed line.
		for (int i = 0; i < ids.size(); i++) {
			assertEquals("Route: Red Line", vehicles.getItem(i).getTitle());
			assertTrue(vehicles.getItem(i).getSnippet().startsWith("Vehicle: " + ids.get(i) + "\nSpeed: "));
		}

		// polled again at once: the polling message, and no map
		rows.getChildAt(0).findViewById(R.id.realtimeroutemaprowimageView).performClick();
		// A second tap inside the polling window shows an alert instead of fetching; after the
		// message appears, no activity may have been started.
		waitFor(() -> "Vehicle GPS Data can be polled no less than every 10 seconds."
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 30);
		assertNull(shadowOf((android.app.Application) context()).getNextStartedActivity());
		// the last poll 11 s older: the next one fetches again and opens the map
		SQLiteDatabase db = new MBTATransitDbUtilities(context()).databaseOpenHelper.getWritableDatabase();
		db.execSQL("UPDATE vehicletracking SET loggedtime = loggedtime - 11000");
		db.close();
		rows.getChildAt(0).findViewById(R.id.realtimeroutemaprowimageView).performClick();
		assertEquals("Red Line", nextStarted(30).getStringExtra("RouteName"));
	}

	@Test
	public void searchListsTheMatchingRoutesAndLoadMoreFindsNoMore() throws Exception {
		installedDb();
		Activity list = launch(new Intent("com.solsavel.MBTATransitVehicleTrackActivity"));
		((TextView) list.findViewById(R.id.searchrouteeditText)).setText("Central");
		// The search tap finishes the list and starts it again filtered by the typed text;
		// "Central" matches one of the three routes, and Load More then finds nothing further and
		// leaves that single row.
		list.findViewById(R.id.searchrouteimageView).performClick();
		Intent search = nextStarted(5);
		assertTrue(list.isFinishing());

		Activity found = launch(search);
		TableLayout rows = found.findViewById(R.id.realtimeroutedettablelayout);
		assertEquals(1, rows.getChildCount());
		assertEquals("47 Central - Broadway", ((TextView) rows.getChildAt(0).findViewById(R.id.realtimeroutenametextView)).getText().toString().trim());
		found.findViewById(R.id.loadmorerealtimeroutebutton).performClick();
		assertEquals("No Routes to load", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows.getChildCount());
	}

	@Test
	public void favouritesMapHasAMarkerForEachFavouriteAndFollowsTheFix() throws Exception {
		MBTATransitDbUtilities db = installedDb();
		// The same intent, carrying LOADADFLAG 1, is launched before and after favourites are
		// added; with none stored the marker overlay exists but is empty.
		Intent viewFavorites = new Intent("com.solsavel.MBTATransitDisplayMapActivity").putExtra("LOADADFLAG", 1);
		assertEquals(0, overlay(launch(viewFavorites), DefaultItemizedOverlay.class).size());

		// The two favourites are inserted after the first launch, so the second launch must read
		// them from the database afresh.
		db.insertFavoriteLocation("Home", 42.35f, -71.06f, "1001", "01001");
		db.insertFavoriteLocation("Work", 42.37f, -71.10f, "1002", "01002");
		MBTATransitDisplayMapActivity screen = (MBTATransitDisplayMapActivity) launch(viewFavorites);
		DefaultItemizedOverlay favourites = overlay(screen, DefaultItemizedOverlay.class);
		assertEquals(2, favourites.size());
		favourites.onTap(1, screen.map);
		// The annotation's first line is the tapped favourite's name.
		assertEquals("Work", screen.annotation.getText().toString().split("\n")[0]);

		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// Each simulated GPS fix, once idle() has run queued work, must move the map centre to
		// that fix's latitude; two distinct values show the centre follows every fix, not only the
		// first.
		for (double lat : new double[] {42.30, 42.40}) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(lat);
			fix.setLongitude(-71.0);
			shadowOf(lm).simulateLocation(fix);
			idle();
			assertEquals(lat, screen.map.getMapCenter().getLatitude(), 1e-9);
		}
	}

	/**
	 * Returns the first overlay on the screen's map view that is an instance of type, and fails
	 * the test when none is.
	 */
	private static <T extends Overlay> T overlay(Activity screen, Class<T> type) {
		for (Overlay o : ((MapView) screen.findViewById(R.id.map)).getOverlays()) {
			if (type.isInstance(o)) {
				return type.cast(o);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Rows of a raw data file whose first field is key. */
	private static List<String[]> raw(String file, String key) throws Exception {
		// Lines are split on '|'. The path is relative, so it resolves against the working
		// directory the tests run in.
		return Files.readAllLines(Paths.get("src/main/res/raw", file + ".txt")).stream()
				.map(l -> l.split("\\|")).filter(f -> f[0].equals(key)).collect(Collectors.toList());
	}
}
