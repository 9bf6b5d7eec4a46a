/*
 * Checks that the main screen's message board cycles through routes: Red Line shows its feed
 * message and affected stops, and a route without alerts shows the no-messages line. Each waitFor
 * polls the board text up to the given limit, since the board changes on its own timing.
 */
package com.solsavel.mbtatransit;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

public class MessageBoardTest extends AppTestSupport {

	@Test
	public void boardCyclesThroughTheRoutesMessagesFromTheFeed() throws Exception {
		installedDb();
		startFeeds();
		MBTATransitMainActivity main = launch(MBTATransitMainActivity.class, new Intent());
		TextView board = main.findViewById(R.id.textViewfiller2);

		waitFor(() -> board.getText().toString().startsWith("Route Name : Red Line"), 30);
		String red = board.getText().toString();
		assertTrue(red, red.contains("Shuttle buses replace Red Line trains"));
		assertTrue(red, red.contains("Affected Stops : \n\nCentral Station\nKendall/MIT Station"));

		waitFor(() -> board.getText().toString().startsWith("Route Name : 47 Central - Broadway"), 30);
		String quiet = board.getText().toString();
		assertTrue(quiet, quiet.endsWith("No messages published at this time."));
	}
}
