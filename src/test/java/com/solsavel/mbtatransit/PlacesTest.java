/*
 * Covers the Places screens: the category grid, a detail screen that pages through a category's
 * places, place search, calling a place, planning a trip to it and a map of a category's places
 * within saved bounds. Tests start from the grid via category(), which clicks a cell and launches
 * the detail screen that the click starts. Per-place fields live in the fragment's view reached by
 * place(), while the paging buttons and the search box sit on the activity itself. db() installs
 * the database before every test.
 */
package com.solsavel.mbtatransit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import com.mapquest.android.maps.DefaultItemizedOverlay;

public class PlacesTest extends AppTestSupport {

	@Before
	public void db() {
		installedDb();
	}

	/** Opens the Places menu's screen, clicks the category at the given grid position and opens the detail screen it starts. */
	private Activity category(int position) throws Exception {
		Intent menu = new Intent("com.solsavel.MBTATransitSurfPlacesActivity");
		menu.putExtra("LOADADFLAG", 1);
		GridView grid = launch(menu).findViewById(R.id.PlacesgridView);
		// performItemClick needs the cell view, so the adapter builds it for that position, and
		// the position doubles as the row id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return launch(nextStarted(5));
	}

	private static View place(Activity detail) {
		return detail.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
	}

	private static String placeText(Activity detail, int id) {
		return ((TextView) place(detail).findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// idle() lets work posted by the click run before the test reads the screen.
		idle();
	}

	private Activity search(Activity detail, String words) throws Exception {
		((EditText) detail.findViewById(R.id.searchplaceeditText)).setText(words);
		click(detail, R.id.searchplaceimageView);
		// The search tap starts a new detail screen holding the results, which is launched and
		// returned.
		return launch(nextStarted(5));
	}

	@Test
	public void categoryShowsItsPlacesInOrderWithNextAndPrevious() throws Exception {
		Activity detail = category(1);
		assertEquals("Places : Nature", ((TextView) detail.findViewById(R.id.placedettextView)).getText().toString());
		assertEquals("Boston Common", placeText(detail, R.id.placenametextView));
		assertEquals("139 Tremont St, Boston, MA 02111", placeText(detail, R.id.placeaddresstextView));
		assertEquals("617-635-4505", placeText(detail, R.id.placephonetextView));
		assertEquals("Closest Stop : Park Street Station", placeText(detail, R.id.placeacstoptextView));
		assertEquals("Distance : 0.19 mi", placeText(detail, R.id.placeacstopdistancetextView));
		// Previous is disabled on the first place.
		assertFalse(detail.findViewById(R.id.prevplacebutton).isEnabled());

		click(detail, R.id.nextplacebutton);
		assertEquals("Back Bay Fens", placeText(detail, R.id.placenametextView));
		assertEquals("Closest Stop : Brookline Ave @ Park Dr", placeText(detail, R.id.placeacstoptextView));
		// Next is disabled on Back Bay Fens, so Nature holds exactly these two places.
		assertFalse(detail.findViewById(R.id.nextplacebutton).isEnabled());

		click(detail, R.id.prevplacebutton);
		assertEquals("Boston Common", placeText(detail, R.id.placenametextView));
		assertTrue(detail.findViewById(R.id.nextplacebutton).isEnabled());
		assertTrue(stopReachesFramework());
	}

	@Test
	public void gridCellReusedForAnotherCategoryShowsThatCategory() throws Exception {
		GridView grid = launch(new Intent("com.solsavel.MBTATransitSurfPlacesActivity")).findViewById(R.id.PlacesgridView);
		// The view built for position 0 is passed back as convertView, so a recycled cell must be
		// rebound to position 1's category rather than keep its old text.
		View cell = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
		assertEquals("Nature", ((TextView) cell.findViewById(R.id.grid_item_text)).getText().toString());
		assertTrue(stopReachesFramework());
	}

	@Test
	public void searchFindsByAddressAndSaysWhenNothingMatches() throws Exception {
		Activity found = search(category(0), "Beacon");
		assertEquals("Massachusetts State House", placeText(found, R.id.placenametextView));
		assertFalse(found.findViewById(R.id.nextplacebutton).isEnabled());

		Activity none = search(found, "Nowhere");
		// With no match the fragment shows no place fields and both paging buttons are disabled.
		assertNull(place(none).findViewById(R.id.placenametextView));
		assertFalse(none.findViewById(R.id.prevplacebutton).isEnabled());
		assertFalse(none.findViewById(R.id.nextplacebutton).isEnabled());
	}

	@Test
	public void phoneImageCallsThePlaceAndHidesWithoutAPhone() throws Exception {
		Activity detail = category(0);
		place(detail).findViewById(R.id.placephoneimageView).performClick();
		Intent call = nextStarted(5);
		// The phone image starts ACTION_CALL with a tel: URI of the place's number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:617-727-3676", call.getDataString());

		click(detail, R.id.nextplacebutton);
		assertEquals("Harvard Yard", placeText(detail, R.id.placenametextView));
		// Harvard Yard has no phone, so the image is INVISIBLE, which keeps its layout space.
		assertEquals(View.INVISIBLE, place(detail).findViewById(R.id.placephoneimageView).getVisibility());
	}

	@Test
	public void tripButtonStoresThePlaceAsTargetAndOpensTheTripSource() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
		// A source stop name and target stop tag are stored first. Planning a trip from a place
		// must remove both and write the place as target name and coordinates.
		prefs.edit().putString("SOURCESTOPNAME", "Harvard Station").putString("TARGETSTOPTAG", "1008").commit();
		Activity detail = category(3);
		place(detail).findViewById(R.id.planplacetripbutton).performClick();
		assertEquals("com.solsavel.MBTATransitTripSourceActivity", nextStarted(5).getAction());
		assertEquals("Harvard University", prefs.getString("TARGETSTOPNAME", null));
		assertEquals(42.3744f, prefs.getFloat("TARGETLAT", 0), 1e-4);
		assertEquals(-71.1182f, prefs.getFloat("TARGETLON", 0), 1e-4);
		assertFalse(prefs.contains("SOURCESTOPNAME"));
		assertFalse(prefs.contains("TARGETSTOPTAG"));
		// The detail screen finishes after starting the trip source screen.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void mapShowsTheCategorysPlacesInsideTheSavedBounds() throws Exception {
		// Only places inside these latitude and longitude bounds are expected on the map; of the
		// Dining places, just one lies within them.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putFloat("LATMAX", 42.39f).putFloat("LATMIN", 42.35f)
				.putFloat("LONMAX", -71.05f).putFloat("LONMIN", -71.15f).commit();
		click(category(5), R.id.radialmapbutton);
		Intent open = nextStarted(5);
		assertEquals("Dining", open.getStringExtra("PlaceType"));
		MBTATransitRadialDisplayMapActivity map = (MBTATransitRadialDisplayMapActivity) launch(open);
		// The places overlay is expected first in the map's overlay list.
		DefaultItemizedOverlay places = (DefaultItemizedOverlay) map.map.getOverlays().get(0);
		assertEquals(1, places.size());
		assertEquals("Border Cafe", places.getItem(0).getTitle());
		assertEquals(-71.1203, places.getItem(0).getPoint().getLongitude(), 1e-4);
		assertTrue(stopReachesFramework());
	}
}
