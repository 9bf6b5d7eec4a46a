/*
 * Checks the main screen once the database exists. Before each test, openMain installs the
 * database and launches the screen, so no setup dialog should appear. The tests cover the title,
 * the images and the menu icon, and the icon sliding a menu fragment tagged MENU_FRAGMENT in and
 * out. They also check that each menu item starts its screen by action. Closing the menu while
 * route loading is held back must start nothing. The rate image should open the app's store page.
 */
package com.solsavel.mbtatransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class MainScreenTest extends AppTestSupport {

	private MBTATransitMainActivity main;

	@Before
	public void openMain() {
		// The database is installed first so the main screen skips first-run setup.
		installedDb();
		main = launch(MBTATransitMainActivity.class, new Intent());
	}

	@Test
	public void startShowsMessageBoardImagesAndMenuIcon() {
		TextView title = main.findViewById(R.id.textViewfiller1);
		assertEquals("Message Board", title.getText().toString());
		assertNotNull(((ImageView) main.findViewById(R.id.rateimageView)).getDrawable());
		assertNotNull(((ImageView) main.findViewById(R.id.savecurrentlocationView)).getDrawable());
		assertTrue(main.getActionBar().isShowing());
		MenuItem icon = shadowOf(main).getOptionsMenu().getItem(0);
		assertNotNull(icon.getIcon());
		assertNull("the setup dialog stays closed once set up", ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void menuIconTogglesTheMenuAndItsItemsStartTheirScreens() throws Exception {
		// Item 0 is the menu icon; idle runs the fragment transaction that shows the menu.
		shadowOf(main).clickMenuItem(0);
		idle();
		Fragment menu = main.getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
		assertTrue(menu.isVisible());

		// The items are in the same order as the expected actions listed below.
		int[] items = {R.id.realtimearrivaltextView, R.id.routescheduletextView, R.id.vehicletrackingtextView,
				R.id.tripplannertextView, R.id.placestextView, R.id.managefavoritelocationtextView,
				R.id.viewfavoritelocationstextView, R.id.setproximityalerttextView};
		List<String> actions = new ArrayList<>();
		for (int item : items) {
			menu.getView().findViewById(item).performClick();
			// nextStarted returns each started intent in turn, so each click is matched to its own
			// action.
			actions.add(nextStarted(20).getAction());
		}
		assertEquals(List.of("com.solsavel.MBTATransitRealTimeBrowseByRouteStopActivity",
				"com.solsavel.MBTATransitRouteSelectionActivity", "com.solsavel.MBTATransitVehicleTrackActivity",
				"com.solsavel.MBTATransitTripSourceActivity", "com.solsavel.MBTATransitSurfPlacesActivity",
				"com.solsavel.MBTATransitManageFavoriteLocationsActivity", "com.solsavel.MBTATransitDisplayMapActivity",
				"com.solsavel.MBTATransitSelectAlertLocationActivity"), actions);
	}

	@Test
	public void menuClosedWhileRoutesLoadLeavesTheMainScreenAsItIs() throws Exception {
		// AsyncTask work is held in this executor until runAll, so the menu can be closed while
		// routes are still loading.
		PausedExecutorService loading = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loading);
		shadowOf(main).clickMenuItem(0);
		idle();
		Fragment menu = main.getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
		menu.getView().findViewById(R.id.routescheduletextView).performClick();
		shadowOf(main).clickMenuItem(0);
		// Runs the main looper tasks that fall due within the next second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Runs the held loading work; the following idle delivers its results to the main thread.
		loading.runAll();
		idle();
		// Because the menu closed first, the finished load must start no screen.
		assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
	}

	@Test
	public void menuIconSlidesTheMenuOutAgain() {
		shadowOf(main).clickMenuItem(0);
		idle();
		shadowOf(main).clickMenuItem(0);
		idle();
		// A second click removes the fragment entirely.
		assertNull(main.getFragmentManager().findFragmentByTag("MENU_FRAGMENT"));
	}

	@Test
	public void rateImageOpensTheStorePage() throws Exception {
		main.findViewById(R.id.rateimageView).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent view = nextStarted(5);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The store link names the app's own package id.
		assertTrue(view.getDataString().contains("id=com.solsavel.mbtatransit"));
	}
}
