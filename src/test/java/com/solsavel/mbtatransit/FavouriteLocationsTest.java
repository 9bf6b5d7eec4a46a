/*
 * Drives the favourite location screens end to end. One test saves a device fix under a name from
 * the main screen, with empty and duplicate names rejected. Others cover the manage list's paging,
 * deleting by row and by checkbox, search with select all, an arrivals lookup served from the raw
 * feed files, and proximity alerts from both the select screen and the stop list. setAlert swaps
 * the binder behind each LocationManager for a dynamic proxy. That proxy records geofence requests
 * and removals, so the tests can check what the app asked for without a real location service.
 */
package com.solsavel.mbtatransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geofence;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class FavouriteLocationsTest extends AppTestSupport {

	@Test
	public void saveImageNamesAndSavesTheDevicesFixOnce() throws Exception {
		installedDb();
		MBTATransitMainActivity main = launch(MBTATransitMainActivity.class, new Intent());
		// The save image opens a dialog; its positive button is pressed before the fix is given.
		main.findViewById(R.id.savecurrentlocationView).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(42.3601);
		fix.setLongitude(-71.0589);
		// Delivers the fix to the listener the main screen registered, which should start the save
		// screen.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		Intent started = nextStarted(10);
		// The controller tracks one screen, so the main screen is closed before the save screen it
		// started is launched.
		closeScreen();
		Activity save = launch(started);
		TextView name = save.findViewById(R.id.FavNameedittext);
		save.findViewById(R.id.favsavebutton).performClick();
		// With an empty name, a toast appears and nothing is saved.
		assertEquals("Please enter a name for the favorite location", ShadowToast.getTextOfLatestToast());
		name.setText("Home");
		save.findViewById(R.id.favsavebutton).performClick();
		// A second save under "Home" hits the duplicate check, so the table still holds one row
		// with the fix's coordinates.
		save.findViewById(R.id.favsavebutton).performClick();
		assertEquals("Stopname already exists.Please enter a new name", ShadowToast.getTextOfLatestToast());
		// rows reads floats through getFloat, so the stored values print as 42.3601 and -71.0589.
		assertEquals(List.of("Home|42.3601|-71.0589"), rows("SELECT stopname, latitude, longitude FROM favoritelocation"));
	}

	@Test
	public void saveImageWithEveryLocationProviderOffShowsTheToast() throws Exception {
		installedDb();
		// Turning location off on the device means no provider can give a fix.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		launch(MBTATransitMainActivity.class, new Intent()).findViewById(R.id.savecurrentlocationView).performClick();
		assertEquals("No services active to acquire geo location", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void manageListsFiveAtATimeAndDeletesARowThenTheCheckedRow() throws Exception {
		MBTATransitDbUtilities db = installedDb();
		// Six rows is one more than the first page of five, so load more has exactly one row left
		// to add.
		for (int n = 1; n <= 6; n++) {
			db.insertFavoriteLocation("Place " + n, 42f, -71f, "", "");
		}
		// Launched by action; launch(Intent) resolves the activity through the manifest's intent
		// filters.
		Activity manage = launch(new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity"));
		TableLayout table = manage.findViewById(R.id.favlocdettablelayout);
		assertEquals(5, table.getChildCount());
		manage.findViewById(R.id.loadmorefavbutton).performClick();
		assertEquals(6, table.getChildCount());

		// Deleting Place 1 makes the screen start a fresh copy of itself, which is then launched.
		table.getChildAt(0).findViewById(R.id.favlocdelete).performClick();
		manage = launch(nextStarted(10));
		assertEquals("Favorite Location deleted successfully", ShadowToast.getTextOfLatestToast());
		// Once Place 1 is gone, row 1 is Place 3, so checking and deleting it leaves Places 2, 4,
		// 5 and 6.
		table = manage.findViewById(R.id.favlocdettablelayout);
		((CheckBox) table.getChildAt(1).findViewById(R.id.getfavloc)).setChecked(true);
		manage.findViewById(R.id.deleteselectbutton).performClick();
		assertEquals("com.solsavel.MBTATransitManageFavoriteLocationsActivity", nextStarted(10).getAction());
		assertEquals("Favorite Locations deleted successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Place 2", "Place 4", "Place 5", "Place 6"), rows("SELECT stopname FROM favoritelocation"));
	}

	@Test
	public void searchListsTheMatchesAndSelectAllDeletesOnlyThose() throws Exception {
		MBTATransitDbUtilities db = installedDb();
		// Two of the three names contain "Station", so the search should list exactly those two.
		db.insertFavoriteLocation("Home", 42.36f, -71.05f, "", "");
		db.insertFavoriteLocation("Harvard Station", 42.3734f, -71.119f, "1004", "01004");
		db.insertFavoriteLocation("Central Station", 42.3651f, -71.1037f, "1005", "01005");
		Activity manage = launch(new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity"));
		((TextView) manage.findViewById(R.id.searchfavloceditText)).setText("Station");
		// The search starts a new screen that carries the query in its BrowseFavQuery extra.
		manage.findViewById(R.id.searchimageView).performClick();

		Activity found = launch(nextStarted(10));
		TableLayout table = found.findViewById(R.id.favlocdettablelayout);
		assertEquals(2, table.getChildCount());
		// Select all checks only the listed matches, so Home stays in the table.
		found.findViewById(R.id.favlocselectallcheckBox).performClick();
		found.findViewById(R.id.deleteselectbutton).performClick();
		// After the delete, the screen restarts with the same query.
		assertEquals("Station", nextStarted(10).getStringExtra("BrowseFavQuery"));
		assertEquals(List.of("Home"), rows("SELECT stopname FROM favoritelocation"));
	}

	@Test
	public void arrivalsImageFetchesTheStopsPredictionsByStopId() throws Exception {
		// The intent is expected to carry the stop id "1004" as ArrivalStopTag.
		installedDb().insertFavoriteLocation("Harvard Station", 42.3734f, -71.119f, "1004", "01004");
		// Routes the app's HTTP requests through a local proxy that serves the raw resource files.
		startFeeds();
		Activity manage = launch(new Intent("com.solsavel.MBTATransitManageFavoriteLocationsActivity"));
		manage.findViewById(R.id.favstoparrivalsimageView).performClick();

		// The wait is longer here because the arrivals screen starts only after the feed fetch.
		Intent arrivals = nextStarted(30);
		assertEquals("com.solsavel.MBTATransitArrivalsActivity", arrivals.getAction());
		assertEquals("1004", arrivals.getStringExtra("ArrivalStopTag"));
		// The fetched predictions are stored under the favourite's stop title.
		assertEquals(List.of("Harvard Station"), rows("SELECT DISTINCT stoptitle FROM predictions"));
	}

	@Test
	public void alertOnExactlyOneCheckedFavouriteIsRegisteredWithItsRadius() throws Exception {
		MBTATransitDbUtilities db = installedDb();
		db.insertFavoriteLocation("Home", 42.36f, -71.05f, "", "");
		db.insertFavoriteLocation("Work", 42.35f, -71.06f, "", "");
		Activity select = launch(new Intent("com.solsavel.MBTATransitSelectAlertLocationActivity"));
		TableLayout table = select.findViewById(R.id.favlocdettablelayout);
		// With no box checked, a toast is shown and no alert screen starts.
		select.findViewById(R.id.deleteselectbutton).performClick();
		assertEquals("Please select a favorite location to set proximity alert", ShadowToast.getTextOfLatestToast());
		((CheckBox) table.getChildAt(0).findViewById(R.id.getfavloc)).setChecked(true);
		((CheckBox) table.getChildAt(1).findViewById(R.id.getfavloc)).setChecked(true);
		select.findViewById(R.id.deleteselectbutton).performClick();
		// With two boxes checked, a toast asks for exactly one.
		assertEquals("Please select one favorite location", ShadowToast.getTextOfLatestToast());
		((CheckBox) table.getChildAt(0).findViewById(R.id.getfavloc)).setChecked(false);
		// Only row 1 (Work) stays checked, so the alert screen opens for it.
		select.findViewById(R.id.deleteselectbutton).performClick();

		Intent alert = nextStarted(5);
		// This pauses and stops the select screen; the alert screen then becomes the tracked one.
		assertTrue(stopReachesFramework());
		// An empty radius only raises a toast, so no geofence is requested.
		setAlert(alert, "");
		assertEquals("Please enter a radius", ShadowToast.getTextOfLatestToast());
		// A null intent keeps the alert screen already open and saves again with radius 150.
		Object[] fence = setAlert(null, "150");
		// Work's coordinates (42.35, -71.06) with a radius of 150 metres.
		assertEquals("42.35 -71.06 150.0", describe((Geofence) fence[0]));
		assertEquals(List.of("Work"), rows("SELECT stopname FROM proximityalert"));
	}

	@Test
	public void stopListsAlertImageSetsTheAlertOnThatStop() throws Exception {
		installedDb();
		// The stop list path sends the coordinates as float extras together with ActivityFlag 1.
		Object[] fence = setAlert(stopAlertIntent("Harvard Station", 42.3734f, -71.119f), "200");
		assertEquals("42.3734 -71.119 200.0", describe((Geofence) fence[0]));
		assertEquals("Proximity Alert successfully set for Stop : Harvard Station", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Harvard Station"), rows("SELECT stopname FROM proximityalert"));

		// A second save on the same screen still leaves one location update listener, and closing
		// the screen removes it.
		setAlert(null, "200");
		LocationManager updates = (LocationManager) alertScreen.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(updates).getLocationUpdateListeners().size());
		closeScreen();
		assertEquals(List.of(), shadowOf(updates).getLocationUpdateListeners());
	}

	@Test
	public void twoAlertsSetInTurnEachNotifyWhenEnteredAndAreThenRemoved() throws Exception {
		installedDb();
		// Each call returns the geofence and its PendingIntent, which are kept so the test can
		// fire that alert by hand.
		Object[] davis = setAlert(stopAlertIntent("Davis Station", 42.3967f, -71.1218f), "200");
		Object[] porter = setAlert(stopAlertIntent("Porter Station", 42.3884f, -71.1191f), "350");
		// KEY_PROXIMITY_ENTERING true marks an entry, the case in which the app's receiver should
		// notify.
		Intent entering = new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true);
		((PendingIntent) davis[1]).send(context(), 0, entering);
		((PendingIntent) porter[1]).send(context(), 0, entering);
		// Runs the two queued broadcasts on the main looper.
		idle();

		NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> posted = new ArrayList<>();
		for (Notification n : shadowOf(notifications).getAllNotifications()) {
			posted.add(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		}
		// Sorted so the check does not depend on the order of posting.
		posted.sort(null);
		assertEquals(List.of("Proximity Alert. You are near Stop : Davis Station", "Proximity Alert. You are near Stop : Porter Station"), posted);
		// The receiver should remove each fired geofence, in the order the alerts were sent.
		assertEquals(List.of(davis[1], porter[1]), removed);
		// Firing both alerts empties the proximityalert table.
		assertEquals(List.of(), rows("SELECT stopname FROM proximityalert"));
		assertTrue(stopReachesFramework());
	}

	/** The intent the stop list's alert image sends (MBTATransitLoadStopsActivity). */
	private static Intent stopAlertIntent(String stop, float lat, float lon) {
		// Extras as the stop list's alert image sends them; the route and the PKID are fixed.
		return new Intent("com.solsavel.MBTATransitProximityAlertActivity").putExtra("ActivityFlag", 1)
				.putExtra("RouteTag", "Red").putExtra("RouteName", "Red Line").putExtra("StopName", stop)
				.putExtra("Latitude", lat).putExtra("Longitude", lon).putExtra("PKID", 5);
	}

	/**
	 * Kept between setAlert calls so that a null intent reuses the open screen.
	 */
	private Activity alertScreen;
	/** The PendingIntents whose alerts the app removed from the location service. */
	private final List<Object> removed = new ArrayList<>();

	/**
	 * Opens the alert screen from the intent (or keeps the open one for null), enters the radius and
	 * saves; returns the last geofence the screen asked the location service for, with its PendingIntent.
	 * Alerts that the app's receiver removes are kept in removed.
	 */
	private Object[] setAlert(Intent intent, String radius) throws Exception {
		if (intent != null) {
			alertScreen = launch(intent);
		}
		// A one-element array lets the lambda hand back the arguments of the last request.
		Object[][] asked = new Object[1][];
		// Every ILocationManager call returns null. The requestGeofence arguments are kept, index
		// 0 being the Geofence and index 1 its PendingIntent, and removeGeofence adds its first
		// argument to removed.
		Object service = Proxy.newProxyInstance(ILocationManager.class.getClassLoader(),
				new Class<?>[] {ILocationManager.class}, (proxy, method, args) -> {
					if (method.getName().equals("requestGeofence")) {
						asked[0] = args;
					} else if (method.getName().equals("removeGeofence")) {
						removed.add(args[0]);
					}
					return null;
				});
		// Both the screen's and the application's LocationManager are patched, so calls made
		// through either context reach the proxy.
		for (Context c : new Context[] {alertScreen, context()}) {
			// mService is the binder interface that LocationManager forwards its calls to.
			ReflectionHelpers.setField(c.getSystemService(Context.LOCATION_SERVICE), "mService", service);
		}
		((TextView) alertScreen.findViewById(R.id.paradiusedittext)).setText(radius);
		alertScreen.findViewById(R.id.pasavebutton).performClick();
		// Stays null when saving asks for no geofence, as with an empty radius.
		return asked[0];
	}

	private static String describe(Geofence fence) {
		// The float casts print stored values such as 42.3734 without double rounding digits.
		return (float) fence.getLatitude() + " " + (float) fence.getLongitude() + " " + fence.getRadius();
	}
}
