/*
 * Tests the home-screen widget: what creating it does, what it shows at each cache level, taps
 * with and without one-tap clear, deletion, refresh alarms, its configuration screen, automatic
 * clearing and the mapping from alarms to service actions. Each test starts with Maps (30 MB
 * cache) installed and one widget created. shown() turns a widget view into a string such as "30.0
 * MB widget_red", so expectations are plain text. Services are run by hand from the intent
 * captured by the shadow application, and jobRunning() tells when their worker has finished.
 */
package tk.ixvelin.cleancache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.ixvelin.cleancache.SettingActivityTest.alarm;
import static tk.ixvelin.cleancache.SettingActivityTest.exits;
import static tk.ixvelin.cleancache.SettingActivityTest.jobRunning;
import static tk.ixvelin.cleancache.SettingActivityTest.runService;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class WidgetMainTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private int widget;

	@Before
	public void setUp() {
		// 30 MB of cache puts the widget at the red level.
		Phone.install("com.example.maps", "Maps", 30 << 20);
		// Creating the widget is expected to start the widget service and schedule a refresh alarm
		// every 2 hours.
		widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetMain.class, R.layout.widget);
	}

	private View widgetView() {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
	}

	/**
	 * Returns "clearing" while the animation layout is visible. Otherwise it returns the number
	 * text, the unit text and the resource name of the level drawable, separated by spaces.
	 */
	private static String shown(View view) {
		if (view.findViewById(R.id.layout_clear_anim).getVisibility() == View.VISIBLE)
			return "clearing";
		ImageView level = view.findViewById(R.id.widget_cache_level_img);
		return ((TextView) view.findViewById(R.id.total_on_phone_textview)).getText() + " "
				+ ((TextView) view.findViewById(R.id.total_signal)).getText() + " "
				+ view.getResources().getResourceEntryName(shadowOf(level.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theWidgetShowsTheCacheOpensTheCleanerAndStopsWhenDeleted() throws Exception {
		// The first started service is the one issued when the widget was created.
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals("tk.ixvelin.cleancache.ACTION_STARTWIDGETSERVICE", check.getAction());
		assertEquals(2 * AlarmManager.INTERVAL_HOUR, alarm("AlarmRefreshWidget").interval);
		runService(check);
		Phone.settle(10000, () -> !jobRunning());
		assertEquals("30.0 MB widget_red", shown(widgetView()));

		// With one-tap clear off, a tap opens the cleaner.
		widgetView().findViewById(R.id.total_widget_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CleanerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The delete broadcast stops ClearService.
		new WidgetMain().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
		assertEquals(ClearService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void oneTapClearShowsTheAnimationThenZero() throws Exception {
		// Turns one-tap clear on and shows 5 MB first, so the drop to 0 can be seen. Clearing
		// started services makes the next captured one come from the tap.
		SettingActivity.toggleOneTapClear(app);
		WidgetMain.refreshWidget(app, 5 << 20);
		shadowOf(app).clearStartedServices();
		widgetView().findViewById(R.id.total_widget_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		runService(shadowOf(app).getNextStartedService());
		// The animation shows while the service clears; 2 seconds later the widget reads 0 KB
		// green.
		assertEquals("clearing", shown(widgetView()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("0 KB widget_green", shown(widgetView()));
	}

	@Test
	public void theRefreshAlarmEndsTheProcessOnlyWhenTheAppIsNotAlive() throws Exception {
		// Without the alive flag, the refresh ends the process; with it set, it does not.
		assertTrue(exits(() -> refreshByAlarm()));
		SettingActivity.setAliveFlag(app, true);
		assertFalse(exits(() -> refreshByAlarm()));
	}

	private void refreshByAlarm() {
		// Showing 1 byte first means the final 30.0 MB reading proves that the alarm refresh
		// rescanned.
		shadowOf(app).clearStartedServices();
		WidgetMain.refreshWidget(app, 1);
		new AlarmReceive().onReceive(app, new Intent("AlarmRefreshWidget"));
		ClearService service = runService(shadowOf(app).getNextStartedService());
		// startedByWidget is true while the job runs and false after it.
		assertTrue(service.startedByWidget);
		try {
			Phone.settle(10000, () -> !jobRunning());
		} catch (InterruptedException e) {
		}
		assertFalse(service.startedByWidget);
		assertEquals("30.0 MB widget_red", shown(widgetView()));
	}

	@Test
	public void configurationShowsTheLicenceTogglesOneTapAndSaves() {
		// A configure intent with the widget id, as the launcher sends it.
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
		WidgetSettingActivity activity = Robolectric.buildActivity(WidgetSettingActivity.class, configure).setup().get();
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		// The licence is shown on open, and accepting it dismisses it.
		licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(licence.isShowing());

		// Tapping the select row turns one-tap on and gives the description its active colour.
		// Tapping the description turns it off again, with grey text and the unselected drawable.
		activity.findViewById(R.id.select_layout).performClick();
		assertTrue(SettingActivity.isOneTapClear(app));
		assertEquals(0xffea8d1e, activity.oneTapDescText.getCurrentTextColor());
		activity.oneTapDescText.performClick();
		assertFalse(SettingActivity.isOneTapClear(app));
		assertEquals(0xff656565, activity.oneTapDescText.getCurrentTextColor());
		assertEquals(R.drawable.app_manager_unselected, shadowOf(activity.selectButton.getDrawable()).getCreatedFromResId());

		// The licence text reopens the licence dialog.
		activity.eulaText.performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Cleared so that the next captured service comes from the save.
		shadowOf(app).clearStartedServices();
		activity.findViewById(R.id.save_button).performClick();
		// Saving returns RESULT_OK with the widget id, starts the widget service and finishes.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(widget, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertEquals("tk.ixvelin.cleancache.ACTION_STARTWIDGETSERVICE", shadowOf(app).getNextStartedService().getAction());
		assertTrue(activity.isFinishing());

		// Finishing without saving leaves RESULT_CANCELED.
		activity = Robolectric.buildActivity(WidgetSettingActivity.class, configure).setup().get();
		activity.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void autoClearRunsOnlyWhileItsTimeIsSetAndEmptiesAnOpenList() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("lastchecktime", System.currentTimeMillis()).commit();
		CleanerActivity activity = CleanerActivityTest.start(true);
		// With no auto-clear time set, a null action, ClearAllCache and an unknown action each
		// start no worker; the action is used as the assertion message.
		for (String action : new String[] { null, "ClearAllCache", "unknown" }) {
			runService(new Intent(action));
			assertFalse(action, jobRunning());
		}
		// The time is stored as the string "60". The repeating alarm then maps to ClearAllCache,
		// and the job runs.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("setting_auto_clear_time", "60").commit();
		shadowOf(app).clearStartedServices();
		new AlarmReceive().onReceive(app, new Intent("AlarmRepeating"));
		runService(shadowOf(app).getNextStartedService());
		assertTrue(jobRunning());
		Phone.settle(10000, () -> ShadowToast.getLatestToast() != null);
		shadowOf(Looper.getMainLooper()).idle();
		// The job ends with a toast and empties the list of the screen that is already open.
		assertEquals("Cleared All Cache!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.adapter.getCount());

		// Reset so that the wait below sees only a new toast.
		ShadowToast.reset();
		// BACKGROUND_CLEAR also starts a worker, which ends with a toast.
		runService(new Intent("tk.ixvelin.cleancache.BACKGROUND_CLEAR"));
		assertTrue(jobRunning());
		Phone.settle(10000, () -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void alarmsMapToServiceActions() {
		// Pairs each alarm action with the service action it should start. Started services are
		// cleared first, so each read gets the service just started.
		String[][] map = { { "AlarmRepeating", "ClearAllCache" }, { "AlarmThresholdClean", "AlarmThresholdCheck" },
				{ "AlarmRefreshWidget", "tk.ixvelin.cleancache.ACTION_STARTWIDGET_BY_ALARM" } };
		shadowOf(app).clearStartedServices();
		for (String[] pair : map) {
			new AlarmReceive().onReceive(app, new Intent(pair[0]));
			assertEquals(pair[1], shadowOf(app).getNextStartedService().getAction());
		}
		// Any other action starts nothing.
		new AlarmReceive().onReceive(app, new Intent("Other"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void cacheLevelPicksUnitDecimalsAndColour() {
		// Worked levels: -1 shows the animation; 0 shows "0 KB"; 51200 is 50 KB with one decimal;
		// 102400 is 100 KB with no decimal; 5 MB is yellow; 25 MB minus one byte is still yellow
		// but rounds to 25.0; exactly 25 MB is red; 100 MB has no decimal; 3 GB shows 3.0.
		Object[][] levels = { { -1L, "clearing" }, { 0L, "0 KB widget_green" }, { 51200L, "50.0 KB widget_green" },
				{ 102400L, "100 KB widget_green" }, { 5L << 20, "5.0 MB widget_yellow" },
				{ (25L << 20) - 1, "25.0 MB widget_yellow" }, { 25L << 20, "25.0 MB widget_red" },
				{ 100L << 20, "100 MB widget_red" }, { 3L << 30, "3.0 GB widget_red" } };
		for (Object[] level : levels) {
			// Each level gets fresh RemoteViews, which are applied to a real view so shown() can
			// read them.
			RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.widget);
			View view = WidgetMain.applyCacheLevel(app, views, (Long) level[0]).apply(app, null);
			assertEquals(level[1], shown(view));
		}
	}
}
