package com.solsavel.mbtatransit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: launches the manifest's launcher activity under Robolectric with the feed stand-in,
 * does the host's part of the first run and prints what the main screen shows. Left out of the
 * default test run; README gives its command.
 */
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		startFeeds();
		Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		MBTATransitMainActivity main = (MBTATransitMainActivity) launch(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(MBTATransitMainActivity.class), launcher);
		Dialog setup = ShadowAlertDialog.getLatestDialog();
		if (setup != null && setup.isShowing()) {
			System.out.println("First run: setting up the database...");
			fireReminderAlarm();
			waitFor(() -> !setup.isShowing(), 240);
			System.out.println("Setup finished.");
		}
		System.out.println("Screen: " + main.getTitle());
		System.out.println("Action bar menu icon: " + (shadowOf(main).getOptionsMenu().getItem(0).getIcon() != null));
		System.out.println("Rate app image: " + (((ImageView) main.findViewById(R.id.rateimageView)).getDrawable() != null));
		System.out.println("Save location image: " + (((ImageView) main.findViewById(R.id.savecurrentlocationView)).getDrawable() != null));
		System.out.println(((TextView) main.findViewById(R.id.textViewfiller1)).getText());
		TextView board = main.findViewById(R.id.textViewfiller2);
		Set<String> shown = new LinkedHashSet<>();
		long end = System.currentTimeMillis() + 40000;
		while (shown.size() < 3 && System.currentTimeMillis() < end) {
			idle();
			String text = board.getText().toString();
			if (!text.isEmpty() && shown.add(text)) {
				System.out.println("----\n" + text);
			}
			Thread.sleep(200);
		}
	}
}
