/*
 * Tests the update checker, the recommendations and their screens under Robolectric against
 * AdServer, a server that serves files from a temporary folder. serve writes the JSON that the
 * checker fetches for this app's package, and app builds one recommendation entry. The tests start
 * CleanerActivity or call VersionChecker directly, then call Phone.settle with a time in
 * milliseconds and a condition before checking. Recorder turns listener calls into strings, so
 * that whole sequences can be compared. setUp gives each test a fresh folder and server, and
 * tearDown stops the server.
 */
package com.evletra.aaaa.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.AdServer;
import stubs.Phone;
import mobi.infolife.common.sherlock.R;
import tk.ixvelin.cleancache.CleanerActivity;
import tk.ixvelin.cleancache.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {
	@Rule
	public TemporaryFolder serverFiles = new TemporaryFolder();
	private AdServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private final Recorder recorder = new Recorder();

	/**
	 * Records what the checker reports.
	 */
	static class Recorder implements CheckerEventListener {
		/**
		 * Written from the checker's threads through the synchronized methods; tests clear it
		 * directly only between checks.
		 */
		final List<Object> calls = new ArrayList<Object>();

		public synchronized void hasUpdate(JSONObject js) {
			calls.add("update " + js.optString("update_info"));
		}

		public synchronized void noUpdateNotification() {
			calls.add("no update");
		}

		public synchronized void onFetchedData(JSONObject data) {
			calls.add("data");
		}

		public synchronized void onSavedRecommendAppData(List<RecommendApp> list) {
			// Only the package names are kept, in the list's order, for example "saved
			// [com.example.a, com.example.b]".
			List<String> names = new ArrayList<String>();
			for (RecommendApp app : list)
				names.add(app.getPackageName());
			calls.add("saved " + names);
		}

		public synchronized void onPkgUpdateNotifcation(List<String> pkgs) {
			calls.add("packages " + pkgs);
		}

		public synchronized void onFetchedRecommendApp(RecommendApp app) {
			calls.add("popup " + app.getPackageName());
		}

		synchronized List<Object> calls() {
			// A copy taken under the lock, so a test can read it while worker threads still add.
			return new ArrayList<Object>(calls);
		}
	}

	@Before
	public void setUp() throws Exception {
		// The server gets the folder's root, where the tests then put their files.
		server = AdServer.start(serverFiles.getRoot());
		// Served as icon.png, the file that each app entry's icon link names, so the download has
		// a real image.
		Files.copy(Paths.get("src/main/res/drawable/icon.png"), serverFiles.getRoot().toPath().resolve("icon.png"));
		// With the licence accepted, every started CleanerActivity runs onAccepted and therefore
		// an update check.
		app.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted", true).commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void serve(int versionCode, String popupVersion, String... apps) throws Exception {
		// The first test waits for the "appturbo" value of 1 to be stored.
		JSONObject data = new JSONObject().put("update_info", "Faster scan").put("appturbo", 1);
		// apps is a string, not an array: with two entries it reads "[{...}, {...}]", and with
		// none it reads "[]".
		String json = new JSONObject().put("version_code", versionCode).put("data", data)
				.put("popup_version", popupVersion).put("apps", Arrays.toString(apps)).toString();
		// The file is named after this app's package, and each call overwrites the last one.
		Files.write(new File(serverFiles.getRoot(), "tk.ixvelin.cleancache.json").toPath(), json.getBytes());
	}

	private static String app(String pkg, String extra) {
		// extra goes before the closing brace, so it must start with a comma or be empty.
		// promotion_image_url stays empty unless a test replaces it.
		return "{\"packagename\":\"" + pkg + "\",\"icon\":\"http://f.adserver.example/icon.png\",\"title\":\"Notes\","
				+ "\"promotion\":\"Write it down\",\"link\":\"http://example.org/" + pkg + "\",\"id\":7,\"adgroup_id\":8,"
				+ "\"hash\":\"h\",\"sig\":\"s\",\"expire\":0,\"promotion_image_url\":\"\"" + extra + "}";
	}

	private static CleanerActivity startApp(long millis, BooleanSupplier done) throws Exception {
		// setup runs the activity through create, start and resume, so onCreate, and with it
		// onAccepted, has run before settle.
		CleanerActivity activity = Robolectric.buildActivity(CleanerActivity.class).setup().get();
		Phone.settle(millis, done);
		return activity;
	}

	@Test
	public void theStartBringsTheUpdateDialogStoresAppTurboAndWaitsSixHours() throws Exception {
		// In the next test version 1 gives the latest-version message, so version 2 counts as
		// newer here.
		serve(2, "1");
		startApp(5000, () -> SettingActivity.isAppTurboEnabled(RuntimeEnvironment.getApplication()));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A new version of App Cache Cleaner is available.\n\nWhat's new:\n\nFaster scan",
				shadowOf(update).getMessage().toString());
		assertTrue(SettingActivity.isAppTurboEnabled(app));
		// The positive button opens the store page of this package.
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=tk.ixvelin.cleancache", shadowOf(app).getNextStartedActivity().getDataString());

		ShadowAlertDialog.reset();
		// A second start right after the first shows no dialog, because the last check is too
		// recent.
		startApp(1000, () -> false);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theMenuCheckShowsUpdateOrNoUpdateAndCancels() throws Exception {
		serve(1, "1");
		CleanerActivity activity = startApp(1000, () -> false);
		String[] expected = { "You have the latest version.", "A new version of App Cache Cleaner is available." };
		// Version 1 gives the latest-version message and version 2 the update message, matching
		// expected by index version - 1.
		for (int version = 1; version <= 2; version++) {
			serve(version, "1");
			shadowOf(activity).clickMenuItem(tk.ixvelin.cleancache.R.id.menu_update);
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			// The progress dialog closes when the check ends.
			Phone.settle(5000, () -> !progress.isShowing());
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(expected[version - 1]));
		}
		List<Runnable> tasks = new ArrayList<Runnable>();
		// From here on AsyncTasks are only collected, so the test decides when their work runs.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		shadowOf(activity).clickMenuItem(tk.ixvelin.cleancache.R.id.menu_update);
		Dialog progress = ShadowDialog.getLatestDialog();
		// Cancelled before the work runs: no result dialog appears afterwards, so the progress
		// dialog stays the latest one.
		progress.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		tasks.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());

		tasks.clear();
		shadowOf(activity).clickMenuItem(tk.ixvelin.cleancache.R.id.menu_update);
		Dialog pending = ShadowDialog.getLatestDialog();
		// the screen rotates: the platform drops the windows that the destroyed activity leaves
		WindowManagerGlobal.getInstance().closeAll(activity.getActivityToken(), "Activity", "has leaked window");
		// The task finishes after its windows are gone, and it shows no dialog in that case
		// either.
		tasks.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(pending, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aStoredRecommendationPopsOnTheNextStartAndSendsItsImpression() throws Exception {
		serve(1, "1", app("com.example.notes", ""));
		// The first start fetches and stores the recommendation but shows none.
		startApp(5000, () -> PreferenceManager.getDefaultSharedPreferences(app).contains("recommend_strings"));
		// The icon was downloaded into the files folder under the package name.
		assertTrue(new File(app.getFilesDir(), "com.example.notes_icon.png").length() > 0);
		assertNull(shadowOf(app).getNextStartedActivity());

		// The second start pops the stored recommendation at once.
		startApp(0, () -> true);
		Intent popup = shadowOf(app).getNextStartedActivity();
		Parcel parcel = Parcel.obtain();
		// Writing the intent to a Parcel and reading it back runs the RecommendApp extra through
		// writeToParcel and RecommendAppCreator.
		popup.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		popup = Intent.CREATOR.createFromParcel(parcel);
		// Without this class loader the RecommendApp extra could not be read back from the bundle.
		popup.setExtrasClassLoader(RecommendApp.class.getClassLoader());
		RecommendAppActivity activity = Robolectric.buildActivity(RecommendAppActivity.class, popup).setup().get();
		assertEquals("Write it down", ((TextView) activity.findViewById(R.id.app_description)).getText());
		// The activity sends its impression in the background; the wait ends with the first one
		// the server logs.
		Phone.settle(5000, () -> !server.impressions.isEmpty());
		assertTrue(server.impressions.get(0).startsWith("s.adserver.example/tk.ixvelin.cleancache&"));
		// The ids 8 and 7 and the hash h come from app().
		assertTrue(server.impressions.get(0).endsWith("&g[]=8&u[]=7&h[]=h"));

		activity.findViewById(R.id.positive_button).performClick();
		String click = shadowOf(app).getNextStartedActivity().getDataString();
		assertTrue(click.startsWith("http://c.adserver.example/tk.ixvelin.cleancache&"));
		// The click link carries the app's own link, URL-encoded, and its sig.
		assertTrue(click.endsWith("&url=http%3A%2F%2Fexample.org%2Fcom.example.notes&sig=s"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPromotionShowsItsImageAndClosesOrOpens() throws Exception {
		// The replace fills the empty promotion_image_url, so this app gets a promotion image.
		serve(1, "1", app("com.example.promo", "").replace("_url\":\"", "_url\":\"http://f.adserver.example/icon.png"));
		// Called directly, so the check has finished when the next line runs.
		new VersionChecker(app, recorder, false).checkUpdateAndRecommend(app, 1);
		RecommendApp promo = new VersionChecker(app, recorder, false).getSavedRecommendAppByOrder(app);
		assertTrue(new File(promo.getPromotionImagePath()).length() > 0);
		Intent intent = new Intent(app, RecommendAppActivity.class).putExtra("recommend_app", promo);

		RecommendAppActivity activity = Robolectric.buildActivity(RecommendAppActivity.class, intent).setup().get();
		activity.findViewById(R.id.close_button).performClick();
		assertTrue(activity.isFinishing());
		activity = Robolectric.buildActivity(RecommendAppActivity.class, intent).setup().get();
		activity.findViewById(R.id.promotion_image).performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("http://c.adserver.example/"));
		assertTrue(activity.isFinishing());

		// A hand-built app brings up the layout with a negative button, and that button also
		// finishes the activity.
		intent.putExtra("recommend_app", new RecommendApp("com.example.notes", "Notes", "D", "none", null, "u", 1, 2, "h", "s", 0));
		activity = Robolectric.buildActivity(RecommendAppActivity.class, intent).setup().get();
		activity.findViewById(R.id.negative_button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recommendationsSkipInstalledLowSdkExpiredAndOutsidePathsOncePerPopupVersion() throws Exception {
		Phone.install("com.example.installed", "Installed", 0);
		// Of the five apps, one is installed, one needs SDK 99, and one has a package name that
		// would lead outside the files folder. That leaves a and b, and b's expire of 1 does not
		// drop it.
		serve(1, "1", app("com.example.installed", ""), app("com.example.new", ",\"min_sdk_version\":99"),
				app("../../escape", ""), app("com.example.a", ""), app("com.example.b", "").replace("\"expire\":0", "\"expire\":1"));
		VersionChecker checker = new VersionChecker(app, recorder, false);
		checker.checkUpdateAndRecommend(app, 5);
		// One data call, then one save of the two remaining apps in served order.
		assertEquals(Arrays.asList("data", "saved [com.example.a, com.example.b]"), recorder.calls());

		// The saved apps come back in reverse order: b first, then a.
		assertEquals("com.example.b", checker.getSavedRecommendAppByOrder(app).getPackageName());
		assertEquals("com.example.a", checker.getSavedRecommendAppByOrder(app).getPackageName());
		// With the stored timestamp two hours back, the saved list holds one app.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("recommend_timestamp", System.currentTimeMillis() - 2 * 3600 * 1000).commit();
		assertEquals(1, checker.getSavedRecommendAppList(app).size());

		recorder.calls.clear();
		new VersionChecker(app, recorder, false).checkUpdateAndRecommend(app, 5);
		// With the same popup version, the stored app a pops and nothing new is saved.
		assertEquals(Arrays.asList("popup com.example.a", "data"), recorder.calls());
		serve(1, "2", app("com.example.c", ""));
		recorder.calls.clear();
		// A new popup version saves again.
		new VersionChecker(app, recorder, false).checkUpdateAndRecommend(app, 5);
		assertEquals(Arrays.asList("data", "saved [com.example.c]"), recorder.calls());
	}

	@Test
	public void customPackagesReportOnlyInstalledOnesThatAreBehind() throws Exception {
		// Installs old at version 3 and same at version 5; missing stays uninstalled.
		for (String[] pkg : new String[][] { { "com.example.old", "3" }, { "com.example.same", "5" } }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg[0];
			info.versionCode = Integer.parseInt(pkg[1]);
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		// The server's versions file: old is behind (3 against 4), same is equal, and missing is
		// not installed.
		Files.write(new File(serverFiles.getRoot(), "versions").toPath(),
				"com.example.old 4\ncom.example.same 5\ncom.example.missing 9\n".getBytes());
		serve(1, "1");
		List<String> asked = Arrays.asList("com.example.old", "com.example.same", "com.example.missing");
		new VersionChecker(app, recorder, false).checkUpdateinThread(false, false, asked);
		Phone.settle(5000, () -> recorder.calls().size() == 2);
		// Only the installed package with a lower version is reported.
		assertEquals(Arrays.asList("data", "packages [com.example.old]"), recorder.calls());
	}

	@Test
	public void theOtherEntryPointsReadTheSameData() throws Exception {
		serve(2, "1");
		VersionChecker checker = new VersionChecker(app, recorder, false);
		// The served version 2 is newer, so the check returns true.
		assertTrue(checker.checkUpdateOnly());
		assertEquals("Faster scan", checker.checkUpdateWithdata().js.getString("update_info"));
		// The check time is set to now, yet the check that ignores the interval still reports.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("lastchecktime", System.currentTimeMillis()).commit();
		checker.checkUpdateinThreadIgnoreInterval();
		Phone.settle(5000, () -> recorder.calls().size() == 2);
		assertEquals(Arrays.asList("update Faster scan", "data"), recorder.calls());
		// A null listener runs through without anything to report to.
		new VersionChecker(app, null, false).checkUpdateAndRecommend(app, 1);

		serve(1, "1");
		// With version 1 served there is no update.
		assertFalse(new VersionChecker(app, recorder, false).checkUpdateOnly());
	}

	@Test
	public void theFeaturedPageLoadsWithItsBridgeProgressAndUp() throws Exception {
		FeatureListActivity activity = Robolectric.buildActivity(FeatureListActivity.class).setup().get();
		WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The page is the feature host's address for this package plus a language.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://f.adserver.example/tk.ixvelin.cleancache&lang="));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A link off the feature host opens outside the page, while one on it loads in the web
		// view.
		client.shouldOverrideUrlLoading(web, "http://example.org/");
		assertEquals("http://example.org/", shadowOf(app).getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(web, "https://f.adserver.example/more");
		assertEquals("https://f.adserver.example/more", shadowOf(web).getLastLoadedUrl());
		// The bridge is registered under the name "android".
		JsCallback bridge = (JsCallback) shadowOf(web).getJavascriptInterface("android");
		assertTrue(bridge.isAppInstalled("tk.ixvelin.cleancache"));
		assertFalse(bridge.isAppInstalled("com.example.none"));
		bridge.openLink("market://details?id=com.example.none", null);
		assertEquals("market://details?id=com.example.none", shadowOf(app).getNextStartedActivity().getDataString());

		// Progress 50 shows as 5000 on the window's bar, whose scale runs from 0 to 10,000.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
		View bar = activity.getWindow().getDecorView().findViewById(
				activity.getResources().getIdentifier("progress_horizontal", "id", "android"));
		assertNotNull(bar);
		assertEquals(5000, ((ProgressBar) bar).getProgress());
		// The home button finishes the activity.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}
