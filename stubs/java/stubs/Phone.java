package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Stand-in for the phone that the app runs on: Robolectric is the host, the installed apps and
 * their cache sizes come from a plain file (package name, label, cache bytes; one app a line),
 * and the ad and update servers are the AdServer stand-in.
 * <p>
 * Its one run is the app's start: {@code mvn -q test -Dtest=Phone} launches the package's launcher
 * activity, prints the texts on screen and writes a screenshot; with {@code -Dagree} it then
 * presses the licence dialog's Agree button, lets the scan finish, and prints and shoots again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	/**
	 * Installs each app of the file in the package manager, with its label and cache size.
	 */
	public static void install(File apps) throws Exception {
		for (String line : Files.readAllLines(apps.toPath())) {
			int first = line.indexOf(','), last = line.lastIndexOf(',');
			if (line.startsWith("#") || first == last)
				continue;
			install(line.substring(0, first).trim(), line.substring(first + 1, last).trim(),
					Long.parseLong(line.substring(last + 1).trim()));
		}
	}

	public static void install(String packageName, String label, long cacheBytes) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		PackageStats stats = new PackageStats(packageName);
		stats.cacheSize = cacheBytes;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
	}

	/**
	 * Runs the main looper while the app's threads work, for at most the given time or until done.
	 */
	public static void settle(long millis, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(20);
		}
	}

	@Test
	public void start() throws Exception {
		AdServer server = AdServer.start(new File("stubs/adserver"));
		install(new File("stubs/device-apps.txt"));
		// 16 GB of storage in 4 KB blocks, 3 GB of it free
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 4194304, 786432, 786432);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		settle(1000, () -> false);
		show(activity, "target/start.png");
		if (Boolean.getBoolean("agree")) {
			View clear = activity.findViewById(activity.getResources().getIdentifier("clear_button", "id",
					context.getPackageName()));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			settle(20000, clear::isShown);
			settle(500, () -> false);
			show(activity, "target/start-agreed.png");
		}
		server.stop();
	}

	private static void show(Activity activity, String png) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		System.out.println("---- screen");
		print(screen);
		screen.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!dialog.isShowing())
				continue;
			View window = dialog.getWindow().getDecorView();
			System.out.println("---- dialog");
			print(window);
			canvas.save();
			canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			canvas.restore();
		}
		File file = new File(png);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("---- screenshot: " + file.getAbsolutePath());
	}

	private static void print(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
