package com.solsavel.mbtatransit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import feedserver.FeedStandInServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Shared set-up for the app's tests: the installed database, screens and waiting for their work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	private ActivityController<? extends Activity> controller;
	protected FeedStandInServer feeds;

	/** Starts the feed stand-in and sends the app's unchanged feed URLs to it. */
	protected FeedStandInServer startFeeds() throws Exception {
		feeds = FeedStandInServer.start(0, new File("src/main/res/raw"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(feeds.port()));
		return feeds;
	}

	/** Does the host's part: fires the scheduled reminder alarm, then runs the service its receiver starts. */
	protected static void fireReminderAlarm() throws Exception {
		AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		idle();
		Intent started = shadowOf((android.app.Application) context()).getNextStartedService();
		assertEquals(MBTATransitDReminderNotificationService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(MBTATransitDReminderNotificationService.class, started).create().startCommand(0, 1);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates the database from the raw files, as the first run's service does. */
	protected static MBTATransitDbUtilities installedDb() {
		MBTATransitDbUtilities db = new MBTATransitDbUtilities(context());
		db.open();
		db.close();
		return db;
	}

	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controller = c;
		idle();
		return c.get();
	}

	/** Starts the screen that the given intent names, as the manifest's intent filters resolve it. */
	protected Activity launch(Intent intent) throws ClassNotFoundException {
		String name = context().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		return launch(Class.forName(name).asSubclass(Activity.class), intent);
	}

	/** Stops the open screen as the host does; true when the framework's own stop ran for it. */
	protected boolean stopReachesFramework() {
		boolean[] stopped = new boolean[1];
		controller.get().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityStopped(Activity a) { stopped[0] = true; }
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		controller.pause().stop();
		return stopped[0];
	}

	/** Each row's columns as text joined by '|', floats shown as floats. */
	protected static List<String> rows(String sql) {
		SQLiteDatabase db = new MBTATransitDbUtilities(context()).databaseOpenHelper.getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		List<String> out = new ArrayList<>();
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				row.append(i > 0 ? "|" : "").append(c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(c.getFloat(i)) : c.getString(i));
			}
			out.add(row.toString());
		}
		c.close();
		db.close();
		return out;
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, failing after the given seconds. */
	protected static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in " + seconds + " s");
			}
			idle();
			Thread.sleep(50);
		}
		idle();
	}

	/** Waits for the next activity the app starts. */
	protected static Intent nextStarted(int seconds) throws InterruptedException {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf((android.app.Application) context()).getNextStartedActivity()) != null, seconds);
		return started[0];
	}

	@After
	public void closeScreen() {
		if (feeds != null) {
			feeds.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		if (controller != null) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// a screen that finished itself is already gone
			}
		}
	}
}
