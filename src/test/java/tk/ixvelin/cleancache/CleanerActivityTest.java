/*
 * Drives CleanerActivity under Robolectric through what its user sees: the licence, the scan,
 * sorting, search, the item menus, clear-all, package broadcasts, rating prompts and size
 * formatting. Before each test, setUp installs four apps with known cache sizes and points the
 * HTTP proxy properties at a local AdServer, and tearDown stops that server. start() writes the
 * licence flag, launches the launcher activity and waits for its scan to end, and names() reads
 * the listed app names back for comparison. After a click, many steps idle the main looper or wait
 * with Phone.settle, because results reach the list on the main thread after background work.
 */
package tk.ixvelin.cleancache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubs.AdServer;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class CleanerActivityTest {
	/**
	 * The folder stays empty, so AdServer answers every f.adserver.example file request with 404
	 * and every version query with an empty JSON array.
	 */
	@Rule
	public TemporaryFolder serverFiles = new TemporaryFolder();
	private AdServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// AdServer.start sets http.proxyHost and http.proxyPort to this server's port; tearDown's
		// stop clears both, so no test inherits another test's proxy.
		server = AdServer.start(serverFiles.getRoot());
		// Sizes are in bytes: 30 << 20 = 31,457,280 (30 MB), 100 << 10 = 102,400 (100 KB), 2 << 10
		// = 2,048 (2 KB). The tests expect Clock, with no cache, to be left out of every list.
		Phone.install("com.example.maps", "Maps", 30 << 20);
		Phone.install("com.example.browser", "browser", 100 << 10);
		Phone.install("com.example.camera", "Camera", 2 << 10);
		Phone.install("com.example.clock", "Clock", 0);
		// The expected "Free: 2.0 MB" fits 4096-byte blocks: 500 free blocks × 4096 = 2,048,000
		// bytes ≈ 1.95 MB, which is shown rounded to 2.0.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The licence flag is written before the activity is built so that its creation already reads
	 * it; with false, the licence dialog comes up and no scan starts. The method returns only once
	 * isClearing is false.
	 */
	static CleanerActivity start(boolean accepted) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("eula", 0).edit()
				.putBoolean("eula.accepted", accepted).commit();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Confirms that the manifest's launcher entry is CleanerActivity, so the screen is started
		// exactly as the launcher would start it.
		assertEquals(CleanerActivity.class.getName(), launch.getComponent().getClassName());
		CleanerActivity activity = Robolectric.buildActivity(CleanerActivity.class, launch).setup().get();
		// Waits, with a limit of 10000, until the scan that setup started has finished.
		Phone.settle(10000, () -> !activity.isClearing);
		return activity;
	}

	/**
	 * Reads the "AppName" value of each row map in adapter order. It returns an empty list while
	 * the adapter is null, which is the case before the licence is accepted, so callers can still
	 * compare lists.
	 */
	static List<Object> names(CleanerActivity activity) {
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; activity.adapter != null && i < activity.adapter.getCount(); i++)
			names.add(((Map) activity.adapter.getItem(i)).get("AppName"));
		return names;
	}

	@Test
	public void firstRunShowsTheLicenceAndAgreeStartsTheScan() throws Exception {
		CleanerActivity activity = start(false);
		// Only the licence dialog is up at this point, and no adapter exists yet.
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("License", shadowOf(licence).getTitle());
		assertNull(activity.adapter);

		licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting starts the scan. The list holds the three apps that have cache, largest first.
		Phone.settle(10000, () -> activity.adapter != null && !activity.isClearing);
		assertEquals(Arrays.asList("Maps", "browser", "Camera"), names(activity));
		assertTrue(app.getSharedPreferences("eula", 0).getBoolean("eula.accepted", false));
	}

	@Test
	public void refusingTheLicenceClosesTheScreen() throws Exception {
		CleanerActivity activity = start(false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs the queued main-thread work, so the finish requested by the negative button
		// takes effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertNull(activity.adapter);
	}

	@Test
	public void theScanListsAppsWithCacheBySizeWithColours() throws Exception {
		CleanerActivity activity = start(true);
		assertEquals(Arrays.asList("Maps", "browser", "Camera"), names(activity));
		// Each row pairs the expected size text with the text colour as ARGB hex; the colour
		// changes with the size.
		String[][] rows = { { "30.0 MB", "ffd0544a" }, { "100.0 KB", "ffd0a646" }, { "2.0 KB", "ff62b43f" } };
		for (int i = 0; i < rows.length; i++) {
			TextView size = activity.adapter.getView(i, null, activity.listView).findViewById(R.id.app_size);
			assertEquals(rows[i][0], size.getText().toString());
			assertEquals(rows[i][1], Integer.toHexString(size.getCurrentTextColor()));
		}
		// The total is 30 MB + 100 KB + 2 KB = 30,822 KB ≈ 30.1 MB.
		assertEquals("Cache: 30.1 MB Free: 2.0 MB", ((TextView) activity.findViewById(R.id.cache_info)).getText());
		assertEquals(View.GONE, activity.progressLayout.getVisibility());
		assertEquals(View.VISIBLE, activity.clearButton.getVisibility());

		// With 1000 free blocks, free space is 4,096,000 bytes ≈ 3.9 MB. Tapping the info line
		// refreshes it without a rescan, so the cache total stays at 30.1 MB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
		activity.findViewById(R.id.cache_info).performClick();
		assertEquals("Cache: 30.1 MB Free: 3.9 MB", ((TextView) activity.findViewById(R.id.cache_info)).getText());
		// At 1 MB, Notes falls between Maps (30 MB) and browser (100 KB) in size order, and it
		// appears only after the rescan.
		Phone.install("com.example.notes", "Notes", 1 << 20);
		activity.findViewById(R.id.rescan_button).performClick();
		Phone.settle(10000, () -> !activity.isClearing);
		assertEquals(Arrays.asList("Maps", "Notes", "browser", "Camera"), names(activity));
	}

	@Test
	public void sortFromTheMenuReordersAndIsSaved() throws Exception {
		CleanerActivity activity = start(true);
		shadowOf(activity).clickMenuItem(R.id.menu_sort);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, shadowOf(dialog).getItems().length);
		// Item 2 orders by name ignoring case; the choice is saved as the default sort type and
		// closes the dialog.
		shadowOf(dialog).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("browser", "Camera", "Maps"), names(activity));
		assertEquals(2, SettingActivity.getDefaultSortType(app));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void searchFiltersTheListUntilClearedAndCloses() throws Exception {
		CleanerActivity activity = start(true);
		shadowOf(activity).clickMenuItem(R.id.menu_search);
		assertEquals(View.VISIBLE, activity.searchLayout.getVisibility());
		// Filtering ignores case, so "CAM" matches Camera.
		activity.searchEditText.setText("CAM");
		assertEquals(Arrays.asList("Camera"), names(activity));
		activity.findViewById(R.id.search_clear).performClick();
		assertEquals(3, names(activity).size());
		// While the box holds text, the close button only clears it: the list returns to all three
		// and the bar stays visible. A second press hides the bar.
		activity.searchEditText.setText("m");
		activity.findViewById(R.id.search_close).performClick();
		assertEquals(3, names(activity).size());
		assertEquals(View.VISIBLE, activity.searchLayout.getVisibility());
		activity.findViewById(R.id.search_close).performClick();
		assertEquals(View.GONE, activity.searchLayout.getVisibility());
	}

	@Test
	public void tapOpensAppInfoThenShowsAndHidesTheNotice() throws Exception {
		CleanerActivity activity = start(true);
		// Position 1 is browser, the second largest cache.
		activity.listView.performItemClick(null, 1, 1);
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals(Uri.parse("package:com.example.browser"), details.getData());

		// The notice toast is up 800 ms after the tap and is gone 4 seconds later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertTrue(noticeShown());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(noticeShown());
	}

	/**
	 * Looks through every window view for a toast text that begins with the notice's wording.
	 */
	private boolean noticeShown() {
		for (View view : WindowManagerGlobal.getInstance().getWindowViews())
			if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("Tap \"Clear cache\""))
				return true;
		return false;
	}

	@Test
	public void longPressMenuOffersEachAction() throws Exception {
		CleanerActivity activity = start(true);
		// Lists the expected action for each of the five menu items in order. The last item
		// launches the app by component and has no action.
		String[] actions = { Intent.ACTION_DELETE, Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Intent.ACTION_SEND, Intent.ACTION_VIEW, null };
		for (int i = 0; i < actions.length; i++) {
			// The listener is called directly for position 0 (Maps) in every round, because
			// picking an item closes the menu.
			assertTrue(activity.listView.getOnItemLongClickListener().onItemLongClick(activity.listView, null, 0, 0));
			AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Maps", shadowOf(menu).getTitle());
			assertEquals(5, shadowOf(menu).getItems().length);
			shadowOf(menu).clickOnItem(i);
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(actions[i], intent.getAction());
			// Picks the part of the intent that carries the package: the market link in EXTRA_TEXT
			// for item 2, the component's package for item 4, and the data string for the rest.
			String target = i == 2 ? intent.getStringExtra(Intent.EXTRA_TEXT)
					: i == 4 ? intent.getComponent().getPackageName() : intent.getDataString();
			assertTrue(target, target.endsWith(i == 2 ? "http://market.android.com/details?id=com.example.maps" : "com.example.maps"));
		}
	}

	@Test
	public void clearAllEmptiesTheListAndZeroesTheWidget() throws Exception {
		// The widget is created before the screen starts, so that clear-all can be checked to set
		// its total to "0".
		int widget = shadowOf(android.appwidget.AppWidgetManager.getInstance(app))
				.createWidget(WidgetMain.class, R.layout.widget);
		CleanerActivity activity = start(true);
		activity.clearButton.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for the result toast, then idles so the main-thread work queued with it also runs.
		Phone.settle(10000, () -> ShadowToast.getLatestToast() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Freed 0.0 KB of cache files.", ShadowToast.getTextOfLatestToast());
		assertTrue(names(activity).isEmpty());
		assertFalse(activity.isClearingAll);
		assertFalse(activity.isFinishing());
		View view = shadowOf(android.appwidget.AppWidgetManager.getInstance(app)).getViewFor(widget);
		assertEquals("0", ((TextView) view.findViewById(R.id.total_on_phone_textview)).getText());
	}

	@Test
	public void clearAllOnOpenWithExitAfterClearAllFinishes() throws Exception {
		// With both preferences set, the screen clears everything on open and then closes, so no
		// list is ever filled.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("setting_clear_all_on_open", true)
				.putBoolean("setting_exit_after_clear_all", true).commit();
		CleanerActivity activity = start(true);
		Phone.settle(10000, activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertNull(activity.adapter);
	}

	@Test
	public void packageChangesReachTheList() throws Exception {
		CleanerActivity activity = start(true);
		// The removal broadcast drops only Maps, and the cache line is recomputed as 100 KB + 2 KB
		// = 102.0 KB.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("browser", "Camera"), names(activity));
		assertEquals("Cache: 102.0 KB Free: 2.0 MB", ((TextView) activity.findViewById(R.id.cache_info)).getText());

		// A ClearAllCacheByServiceDone broadcast carrying this app's package empties the list.
		app.sendBroadcast(new Intent("ClearAllCacheByServiceDone", Uri.parse("package:" + app.getPackageName())));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(names(activity).isEmpty());
		// Tapping the empty view rescans, and all three apps come back, so the broadcasts changed
		// only the list.
		activity.findViewById(R.id.empty_view).performClick();
		Phone.settle(10000, () -> !activity.isClearing);
		assertEquals(3, names(activity).size());
	}

	@Test
	public void theMenuOpensSettingsAndRating() throws Exception {
		CleanerActivity activity = start(true);
		shadowOf(activity).clickMenuItem(R.id.menu_setting);
		assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The rating dialog's positive button opens this app's market page.
		shadowOf(activity).clickMenuItem(R.id.menu_rate);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void theFifthStartAsksForARating() throws Exception {
		// Four earlier starts are stored, so this start is the fifth and brings the rating dialog.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("startup_times", 4).commit();
		start(true);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.rate_msg), shadowOf(rate).getMessage());
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void adapterSortsAndFiltersByItsRules() throws Exception {
		CleanerActivity activity = start(true);
		AppCacheAdapter adapter = activity.adapter;
		// Expected order for each sort type: 0 is size descending, 1 is size ascending, 2 is name
		// ascending ignoring case, and 3 is name descending.
		String[][] orders = { { "Maps", "browser", "Camera" }, { "Camera", "browser", "Maps" },
				{ "browser", "Camera", "Maps" }, { "Maps", "Camera", "browser" } };
		for (int type = 0; type < orders.length; type++) {
			adapter.setSortType(type);
			assertEquals(Arrays.asList((Object[]) orders[type]), names(activity));
		}
		// Sort type 3 is still set. "A" matches Maps and Camera but not browser.
		adapter.filter("A");
		assertEquals(Arrays.asList("Maps", "Camera"), names(activity));
		// The removal reaches the underlying data, so clearing the filter brings back only Maps
		// and browser.
		adapter.removePackage("com.example.camera");
		adapter.filter("");
		assertEquals(Arrays.asList("Maps", "browser"), names(activity));
	}

	@Test
	public void formatSizePicksTheUnit() {
		// Worked values: 1536 / 1024 = 1.5 KB; 1 << 20 gives 1.0 MB; 3L << 30 gives 3.0 GB. The
		// shift needs a long operand because 3 << 30 overflows int.
		assertEquals("0.0 KB", AppUtils.formatSize(0));
		assertEquals("1.5 KB", AppUtils.formatSize(1536));
		assertEquals("1.0 MB", AppUtils.formatSize(1 << 20));
		assertEquals("3.0 GB", AppUtils.formatSize(3L << 30));
	}
}
