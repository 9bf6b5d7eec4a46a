/*
 * Robolectric tests that drive the trip planner screens by clicking their views, then launching
 * each intent that nextStarted returns, so every screen change is an explicit step. The screens
 * and the tests share two stores: the default SharedPreferences, where the SOURCE* and TARGET*
 * keys carry the chosen ends of a trip, and the app database, read back through query. plan()
 * writes both ends straight into preferences, starts the feeds if needed and walks the route-type
 * screen to the plan list. details() and stepImages() then build on that list, and the map and
 * saved-trip tests read the tmp_ and saved path tables the plan screens fill.
 */
package com.solsavel.mbtatransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.LineOverlay;
import com.mapquest.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class TripPlannerTest extends AppTestSupport {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// Each test starts from installedDb(); prefs is the same default store the screens write,
		// so the asserts on SOURCELAT or SOURCESTOPTAG see what the UI saved.
		installedDb();
		prefs = PreferenceManager.getDefaultSharedPreferences(context());
	}

	private Activity menuTripPlanner() throws Exception {
		// This is the entry point the main menu uses; the last check in the target test expects
		// Back from this screen to start MBTATransitMainActivity.
		Intent menu = new Intent("com.solsavel.MBTATransitTripSourceActivity");
		menu.putExtra("LOADADFLAG", 1);
		return launch(menu);
	}

	private static TableLayout table(Activity a, int id) {
		return a.findViewById(id);
	}

	/** Types the pair into the screen's Lat/Lon dialog and presses OK. */
	private static void latLon(Activity screen, String lat, String lon) {
		screen.findViewById(R.id.latlonselectiontripbutton).performClick();
		// The dialog opened by the click is the latest one, so the edits and the OK click reach
		// the right fields; callers check the toast or the next screen themselves.
		Dialog latlon = ShadowDialog.getLatestDialog();
		((TextView) latlon.findViewById(R.id.tripsourcelateditText)).setText(lat);
		((TextView) latlon.findViewById(R.id.tripsourceloneditText)).setText(lon);
		latlon.findViewById(R.id.oklatlonbutton).performClick();
	}

	/** Opens the screen offline, brings the data connection back, presses Back; returns what Back starts. */
	private Intent backOnceOnline(Intent screen) throws Exception {
		ConnectivityManager connectivity = context().getSystemService(ConnectivityManager.class);
		// The current network info is kept so it can be put back; setting it to null makes the
		// screen start with no data connection.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity offline = launch(screen);
		// The connection returns before Back, so what Back starts finds the device online.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		offline.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return nextStarted(5);
	}

	private static String query(String sql) {
		// A new helper is opened on each call; stringForQuery gives the first column of the first
		// row, so group_concat turns the step rows into one comma-joined string such as "0,6,0".
		return DatabaseUtils.stringForQuery(new MBTATransitDbUtilities(context()).databaseOpenHelper.getReadableDatabase(), sql, null);
	}

	/** Alewife to Park Street (a little off each stop), planned with the given route type; returns the plan screen. */
	private Activity plan(int routeTypeButton) throws Exception {
		// Coordinates lie a little off each stop; commit writes synchronously, so the screens
		// launched next already read them.
		prefs.edit().putString("SOURCESTOPNAME", "Alewife").putFloat("SOURCELAT", 42.3960f).putFloat("SOURCELON", -71.1430f)
				.putString("TARGETSTOPNAME", "Park Street").putFloat("TARGETLAT", 42.3570f).putFloat("TARGETLON", -71.0630f).commit();
		// A test that plans twice reuses the feeds started by the first call.
		if (feeds == null) {
			startFeeds();
		}
		Activity choose = launch(new Intent("com.solsavel.MBTATransitChooseTripRouteTypeActivity"));
		choose.findViewById(routeTypeButton).performClick();
		choose.findViewById(R.id.trtbrowsebynextbutton).performClick();
		return launch(nextStarted(30));
	}

	private Activity details(Activity tripList) throws Exception {
		// Only the first row is opened, so the tests rely on the plan list holding its newest trip
		// at index 0.
		table(tripList, R.id.tripdettablelayout).getChildAt(0).findViewById(R.id.tripdetail).performClick();
		return launch(nextStarted(5));
	}

	private static List<Integer> stepImages(Activity details) {
		TableLayout rows = table(details, R.id.tripplandettablelayout);
		List<Integer> images = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// getCreatedFromResId gives the drawable's resource id, which lets the tests compare
			// turn and vehicle icons as plain ints.
			images.add(shadowOf(((ImageView) rows.getChildAt(i).findViewById(R.id.tripplanrowimageView)).getDrawable()).getCreatedFromResId());
		}
		return images;
	}

	@Test
	public void sourceComesFromTheLatLonDialogOrTheNearestStopAndIsCleared() throws Exception {
		// This current position is near Harvard, which is why the nearest-stop browse below lists
		// Harvard Station first.
		prefs.edit().putFloat("CURRENTLAT", 42.3735f).putFloat("CURRENTLON", -71.1189f).commit();
		Activity source = menuTripPlanner();
		// "-" is not a number, so the dialog shows the toast and the pair is not accepted; the
		// valid pair after it is what starts the screen again.
		latLon(source, "-", "-71.06");
		assertEquals("One or more values are not numbers", ShadowToast.getTextOfLatestToast());
		latLon(source, "42.35", "-71.06");
		source = launch(nextStarted(5));
		assertEquals("Source Location(42.35,-71.06)", text(source, R.id.tripsourceeditText));
		assertEquals(42.35f, prefs.getFloat("SOURCELAT", 0), 1e-6);

		source.findViewById(R.id.browsestoptripbutton).performClick();
		Activity stops = launch(nextStarted(20));
		assertTrue(text(stops, R.id.stoplocationstextView).startsWith("Select Stop as Trip Source"));
		TableLayout rows = table(stops, R.id.stoplocdettablelayout);
		assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.stopnametextView)).getText().toString().startsWith("Harvard Station"));
		// Clicking the first row's stopalertimageView picks that stop as the source: the screen
		// shows its name and SOURCESTOPTAG becomes 1004.
		rows.getChildAt(0).findViewById(R.id.stopalertimageView).performClick();
		source = launch(nextStarted(5));
		assertEquals("Harvard Station", text(source, R.id.tripsourceeditText));
		assertEquals("1004", prefs.getString("SOURCESTOPTAG", null));

		source.findViewById(R.id.clearselectiontripbutton).performClick();
		source = launch(nextStarted(5));
		// Clear removes SOURCESTOPNAME itself, not just its text, so Next then refuses with the
		// source toast.
		assertFalse(prefs.contains("SOURCESTOPNAME"));
		source.findViewById(R.id.tripsourcenextbutton).performClick();
		assertEquals("Please select a source location", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void targetComesFromAFavouriteAndNextRefusesAnEmptyTargetOrTheSource() throws Exception {
		// The favourite sits at the source's exact coordinates under another name, so the "cannot
		// be same" check below must compare positions, not names.
		new MBTATransitDbUtilities(context()).insertFavoriteLocation("Office", 42.3564f, -71.0624f, "1008", "01008");
		prefs.edit().putString("SOURCESTOPNAME", "Park Street Station").putFloat("SOURCELAT", 42.3564f).putFloat("SOURCELON", -71.0624f).commit();
		menuTripPlanner().findViewById(R.id.tripsourcenextbutton).performClick();
		Activity target = launch(nextStarted(5));
		target.findViewById(R.id.tripsourcenextbutton).performClick();
		assertEquals("Please select a target location", ShadowToast.getTextOfLatestToast());
		latLon(target, "42.36", ".");
		assertEquals("One or more values are not numbers", ShadowToast.getTextOfLatestToast());

		target.findViewById(R.id.browsefavtripbutton).performClick();
		Activity favs = launch(nextStarted(5));
		assertEquals("Select Favorite as Trip Target", text(favs, R.id.favlocationstextView));
		// On this screen the row's favlocdelete view picks the favourite as target: the target
		// screen then shows Office and TARGETSTOPTAG is 1008.
		table(favs, R.id.favlocdettablelayout).getChildAt(0).findViewById(R.id.favlocdelete).performClick();
		Intent next = nextStarted(5);
		assertTrue(stopReachesFramework());
		target = launch(next);
		assertEquals("Office", text(target, R.id.tripsourceeditText));
		assertEquals("1008", prefs.getString("TARGETSTOPTAG", null));
		target.findViewById(R.id.tripsourcenextbutton).performClick();
		assertEquals("Source and target locations cannot be same", ShadowToast.getTextOfLatestToast());

		// Moving the source near Alewife makes the two ends differ, so Next now starts the
		// route-type screen.
		prefs.edit().putFloat("SOURCELAT", 42.3954f).putFloat("SOURCELON", -71.1425f).commit();
		target.findViewById(R.id.tripsourcenextbutton).performClick();
		Intent routeType = nextStarted(5);
		assertEquals("com.solsavel.MBTATransitChooseTripRouteTypeActivity", routeType.getAction());
		assertTrue(stopReachesFramework());

		// Back walks the chain in reverse: route type to target, target to source, browse stop to
		// source, source to the main activity.
		assertEquals("com.solsavel.MBTATransitTripTargetActivity", backOnceOnline(routeType).getAction());
		assertEquals("com.solsavel.MBTATransitTripSourceActivity", backOnceOnline(new Intent("com.solsavel.MBTATransitTripTargetActivity")).getAction());
		assertEquals("com.solsavel.MBTATransitTripSourceActivity", backOnceOnline(new Intent("com.solsavel.MBTATransitTripBrowseStopActivity")).getAction());
		assertEquals(MBTATransitMainActivity.class.getName(), backOnceOnline(new Intent("com.solsavel.MBTATransitTripSourceActivity")).getComponent().getClassName());
	}

	@Test
	public void mapQuestPlanShowsItsTotalsAndStoresItsSteps() throws Exception {
		Activity trips = plan(R.id.trtradioButton1);
		assertEquals("View Trip Plans", text(trips, R.id.tripplantextView));
		String header = ((TextView) table(trips, R.id.tripdettablelayout).getChildAt(0).findViewById(R.id.tripnametextView)).getText().toString();
		assertTrue(header, header.contains("Source : Alewife\nDestination : Park Street\n\nDrive Type : fastest"));
		// 6.7799997 is the float 6.78 printed by Java; the time and distance are the feed server's
		// answer for this pair.
		assertTrue(header, header.endsWith("Trip Time : 13m38s\nTrip Distance : 6.7799997 mi"));
		// Three maneuvers: start (0), a left turn (6) where the route goes from south to east, and
		// arrival (0).
		assertEquals("0,6,0", query("select group_concat(turntype) from tmp_trip_path_store"));
	}

	@Test
	public void multimodalPlanWalksRidesTheRedLineAndWalks() throws Exception {
		Activity trips = plan(R.id.trtradioButton5);
		String header = ((TextView) table(trips, R.id.tripdettablelayout).getChildAt(0).findViewById(R.id.tripnametextView)).getText().toString();
		assertTrue(header, header.contains("Drive Type : multimodal"));
		assertTrue(header, header.endsWith("Trip Time : 17m47s\nTrip Distance : 6.04 mi"));
		// The multimodal plan stores one row per step: a walk to the station, one Red Line ride
		// and a walk to the target.
		assertEquals("WALKING,TRANSIT,WALKING", query("select group_concat(travelmode) from tmp_trip_path_store"));
		assertEquals("SUBWAY", query("select vehicletype from tmp_trip_path_store where travelmode = 'TRANSIT'"));
		String walk = query("select narrative from tmp_trip_path_store where travelmode = 'WALKING'");
		// Each walk narrative has to carry a distance in parentheses, in ft or mi, with a decimal
		// point.
		assertTrue(walk, walk.matches("(?s).*\\(\\d+\\.\\d+ (ft|mi)\\).*"));
	}

	@Test
	public void detailsShowTurnAndVehicleImagesAndTheSummary() throws Exception {
		Activity details = details(plan(R.id.trtradioButton1));
		// Turn types pick the road icons, 0 to start and stop and 6 to left, while multimodal
		// steps show a walk, subway, walk pattern.
		assertEquals(List.of(R.drawable.traffic_start, R.drawable.traffic_left, R.drawable.traffic_stop), stepImages(details));
		TextView turn = table(details, R.id.tripplandettablelayout).getChildAt(1).findViewById(R.id.tripplandettextView);
		assertEquals("Turn left and go east.", turn.getText().toString());
		details.findViewById(R.id.tripsummarybutton).performClick();
		TextView summary = ShadowDialog.getLatestDialog().findViewById(R.id.tripsummarytextView);
		assertTrue(summary.getText().toString().contains("Drive Type : fastest"));

		details = details(plan(R.id.trtradioButton5));
		assertEquals(List.of(R.drawable.distance, R.drawable.traffic_subway, R.drawable.distance), stepImages(details));
	}

	@Test
	public void mapShowsThePathPointsOnMapQuestForRoadTypesAndOnGoogleForMultimodal() throws Exception {
		// Road plan types open the MapQuest MapView; the multimodal plan below opens the Google
		// map instead.
		details(plan(R.id.trtradioButton3)).findViewById(R.id.tripmapbutton).performClick();
		MapView road = launch(nextStarted(5)).findViewById(R.id.map);
		LocationManager locations = context().getSystemService(LocationManager.class);
		// The road map listens for location updates only while it runs; after stopReachesFramework
		// the list of listeners is empty again.
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		List<GeoPoint> line = ((LineOverlay) road.getOverlays().get(0)).getData();
		// The drawn line holds one GeoPoint per stored path point, first near Alewife and last
		// near Park Street.
		assertEquals(query("select count(*) from tmp_trip_pathpoint_store"), String.valueOf(line.size()));
		assertEquals(42.396, line.get(0).getLatitude(), 1e-4);
		assertEquals(-71.063, line.get(line.size() - 1).getLongitude(), 1e-4);
		assertEquals(42.396, road.getMapCenter().getLatitude(), 1e-4);
		assertTrue(stopReachesFramework());
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

		Activity details = details(plan(R.id.trtradioButton5));
		details.findViewById(R.id.tripmapbutton).performClick();
		Activity map = launch(nextStarted(5));
		GoogleMap g = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.gmap)).getMap();
		int points = Integer.parseInt(query("select count(*) from tmp_trip_pathpoint_store"));
		assertEquals(points, g.markers.size());
		// One marker per point and one polyline per pair of neighbouring points, so polyline 0
		// ends at marker 1; with 4 points that is 4 markers and 3 lines.
		assertEquals(points - 1, g.polylines.size());
		assertEquals(g.markers.get(1).getPosition().latitude, g.polylines.get(0).getPoints().get(1).latitude, 0);
		assertEquals("Alewife", g.markers.get(0).getTitle());
		assertEquals("Park Street", g.markers.get(points - 1).getTitle());
		assertEquals(42.396, g.camera.target.latitude, 1e-4);
		assertEquals(-71.063, g.markers.get(points - 1).getPosition().longitude, 1e-4);
	}

	@Test
	public void savedTripIsListedOpensItsDetailsAndMapAndIsDeleted() throws Exception {
		Activity trips = plan(R.id.trtradioButton5);
		trips.findViewById(R.id.tripdeleteselectbutton).performClick();
		((CheckBox) table(trips, R.id.tripdettablelayout).getChildAt(0).findViewById(R.id.gettrip)).setChecked(true);
		// The second save starts half a second late: Save Select still waits for it before reporting.
		ShadowPausedAsyncTask.overrideExecutor(CompletableFuture.delayedExecutor(500, TimeUnit.MILLISECONDS));
		trips.findViewById(R.id.tripdeleteselectbutton).performClick();
		// Right after the click the 3 steps of the one checked plan are already in
		// trip_path_store, even though the save runs late on the delayed executor.
		assertEquals("3", query("select count(*) from trip_path_store"));
		// The executor goes back to normal before idle(), so the success toast only shows once the
		// delayed work has finished.
		ShadowPausedAsyncTask.overrideExecutor(null);
		idle();
		assertEquals("Trip plans saved successfully", ShadowToast.getTextOfLatestToast());
		// Saving the same trip again from its row reports success but leaves the count at 3, so
		// there is no second copy.
		table(trips, R.id.tripdettablelayout).getChildAt(0).findViewById(R.id.tripdelete).performClick();
		assertEquals("Trip saved successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("3", query("select count(*) from trip_path_store"));

		menuTripPlanner().findViewById(R.id.savedtripbutton).performClick();
		Activity saved = launch(nextStarted(5));
		assertEquals("View Saved Trips", text(saved, R.id.tripplantextView));
		TableLayout rows = table(saved, R.id.tripdettablelayout);
		assertEquals(1, rows.getChildCount());
		String header = ((TextView) rows.getChildAt(0).findViewById(R.id.tripnametextView)).getText().toString();
		assertTrue(header, header.contains("Drive Type : multimodal") && header.endsWith("Trip Distance : 6.04 mi"));
		Activity details = details(saved);
		assertEquals(3, table(details, R.id.tripplandettablelayout).getChildCount());
		details.findViewById(R.id.tripmapbutton).performClick();
		Intent mapIntent = nextStarted(5);
		// The saved-trip map is started with TmpFlag 1, unlike the plan-list map; its markers are
		// counted against trip_pathpoint_store instead of the tmp_ table.
		assertEquals(1, mapIntent.getIntExtra("TmpFlag", 0));
		GoogleMap g = ((MapFragment) launch(mapIntent).getFragmentManager().findFragmentById(R.id.gmap)).getMap();
		assertEquals(query("select count(*) from trip_pathpoint_store"), String.valueOf(g.markers.size()));

		rows.getChildAt(0).findViewById(R.id.tripdelete).performClick();
		assertEquals("Trip deleted successfully", ShadowToast.getTextOfLatestToast());
		// Deleting a saved trip empties both the step table and the point table.
		assertEquals("0 0", query("select count(*) from trip_path_store") + " " + query("select count(*) from trip_pathpoint_store"));
		// The list screen started after the delete shows no rows.
		assertEquals(0, table(launch(nextStarted(5)), R.id.tripdettablelayout).getChildCount());
	}
}
