/*
 * Static helpers shared by the activity, menus and service: converting drawables to bitmaps,
 * formatting byte sizes, launching intents for store pages, sharing, uninstalling, app settings
 * and switching apps, an ongoing notification, and data partition size queries. The
 * notificationShown flag keeps the show and cancel methods in step with notification id 0. Several
 * launchers swallow every exception, so a missing target activity does nothing, while shareApp,
 * openMarketHome and openAppSettings let startActivity failures reach the caller.
 */
package tk.ixvelin.cleancache;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class AppUtils {
    public static String trackingId = "UA-XXXXXXXX-X";
    /**
     * Set after the notification is posted and cleared on cancel, so repeated show calls post it
     * once until it is cancelled.
     */
    public static boolean notificationShown = false;

    /**
     * Renders the drawable at its intrinsic size into a new bitmap: opaque drawables use RGB_565,
     * anything else ARGB_4444 to keep alpha. The drawable needs a positive intrinsic width and
     * height, and its previous bounds are overwritten before drawing.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Converts at intrinsic size first, then scales with filtering to exactly width by height, so
     * the aspect ratio is not preserved.
     */
    public static Bitmap toScaledBitmap(Drawable drawable, int width, int height) {
        Bitmap orgBitMap = toBitmap(drawable);
        return Bitmap.createScaledBitmap(orgBitMap, width, height, true);
    }

    public static void openMarketHome(Context context) {
        Uri uri = Uri.parse("http://market.android.com/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Rounds with HALF_DOWN to the given digits; new BigDecimal(double) keeps the exact binary
     * value, so 1.25 gives 1.2 while 1.35, stored slightly above, gives 1.4.
     */
    public static String formatDecimal(double number, int fractionDigits)
    {
        return (new BigDecimal(number)).setScale(fractionDigits, BigDecimal.ROUND_HALF_DOWN).toString();
    }

    /**
     * Picks the largest binary unit the size reaches and shows one decimal: 1,572,864 bytes is 1.5
     * MB, 3,221,225,472 is 3.0 GB, and anything below 1 MiB, including 0, is in KB, so 512 gives
     * 0.5 KB. 1024*1024*1024 is 1,073,741,824, which still fits in an int.
     */
    public static String formatSize(long size)
    {
        String result = "";
        if (size >= 1024 * 1024 * 1024)
        {
            final long GB = 1024 * 1024 * 1024;
            result = formatDecimal((double)size/GB, 1) + " GB";
        }
        else if (size >= 1024 * 1024)
        {
            final long MB = 1024 * 1024;
            result = formatDecimal((double)size/MB, 1) + " MB";
        }
        else if (size < 1024 * 1024)
        {
            final long KB = 1024;
            result = formatDecimal((double)size/KB, 1) + " KB";
        }
        return result;
    }

    /**
     * Appends the package name to getStoreUrl's prefix; any exception from parsing or
     * startActivity is swallowed, so with no handler nothing visible happens.
     */
    public static void openStoreListing(Context context, String packageName) {
        try {
            String url = getStoreUrl() + packageName;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Same launch as openStoreListing but for this app's own package, used by the rate listeners.
     */
    public static void openOwnStorePage(Context context){
        try {
            String url = getStoreUrl() + context.getPackageName();
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Builds an ACTION_SEND intent with the app name as subject and shareText joined directly,
     * with no added space, to a fixed web store address and the package name; no exception is
     * caught here.
     */
    public static void shareApp(Context context, String appName, String shareText, String packageName){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, shareText + "http://market.android.com/details?id="+ packageName);
        intent.setType("text/plain");
        context.startActivity(intent);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Build.VERSION.SDK holds the API level as a string; parseInt turns it into the number the
     * version checks compare.
     */
    public static int getSdkVersion() {
        return Integer.parseInt(Build.VERSION.SDK);
    }

    public static Drawable toScaledDrawable(Drawable drawable, int width, int height) {
        Bitmap scaledBitmap = toScaledBitmap(drawable, width, height);
        return new BitmapDrawable(scaledBitmap);
    }

    /**
     * Posts the notification with id 0 only when the setting allows it and notificationShown is
     * false; tapping it opens CleanerActivity through a PendingIntent with request code 0.
     */
    public static void showCleanerNotification(Context context) {
        if (SettingActivity.isShowNotification(context) == true &&
                notificationShown == false) {
            int icon = R.drawable.icon;
            CharSequence tickerText = context.getText(R.string.app_name);

            long when = System.currentTimeMillis();
            NotificationManager mNotificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = new Notification();
            notification.icon = icon;
            notification.when = when;
            // ONGOING_EVENT and NO_CLEAR together keep the entry in place until
            // cancelCleanerNotification removes id 0.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;

            Intent notificationIntent = new Intent(context, CleanerActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            notification.setLatestEventInfo(context, tickerText,
                    context.getString(R.string.notification_disable), contentIntent);

            mNotificationManager.notify(0, notification);
            notificationShown = true;
        }
    }

    /**
     * Cancels id 0 and resets the flag without condition, so a later show call posts the
     * notification again.
     */
    public static void cancelCleanerNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(0);
        notificationShown = false;
    }

    /**
     * Asks the system uninstaller for the package through a package: URI; failures to start it are
     * swallowed.
     */
    public static void uninstallApp(Context context, String packageName) {
        try {
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            context.startActivity(uninstallIntent);
        } catch (Exception e) {
        }
    }

    public static boolean isFroyoDevice() {
        return getSdkVersion() == Build.VERSION_CODES.FROYO;
    }

    public static boolean isGingerbreadOrNewer() {
        return getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Chooses both the intent and how the package is passed by API level: from Gingerbread, the
     * public details action with a package: data URI; below it, the settings app's
     * InstalledAppDetails component, with extra pkg on Froyo and
     * com.android.settings.ApplicationPkgName on older releases. Froyo is below Gingerbread, so
     * the branches never overlap.
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent appSettings;
        if (isGingerbreadOrNewer()) {
            appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        } else {
            appSettings = new Intent(Intent.ACTION_VIEW);
            appSettings.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
        }

        if (isFroyoDevice()) {
            appSettings.putExtra("pkg", packageName);
        } else if (isGingerbreadOrNewer()) {
            appSettings.setData(Uri.parse("package:" + packageName));
        } else {
            appSettings.putExtra("com.android.settings.ApplicationPkgName", packageName);
        }
        context.startActivity(appSettings);
    }

    /**
     * Gives this app's versionName, or an empty string if the package lookup throws.
     */
    public static String getAppVersionName(Context context)
    {
        String resultVersion = "";
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            resultVersion = packageInfo.versionName;
        } catch (Exception e) {}
        return resultVersion;
    }

    /**
     * Opens a mail composer with the subject built from the app name, " v-", the version and the
     * feedback label; any failure, such as no mail app, is ignored.
     */
    public static void sendFeedbackEmail(Context context) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:feedback@app.example"));
            String versionName = AppUtils.getAppVersionName(context);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                            context.getString(R.string.app_name) +
                            " v-" + versionName + " " + context.getString(R.string.setting_feedback));
            context.startActivity(emailIntent);
        } catch (Exception e) {}
    }

    /** Returns the launcher activity class name of the given package, or "" if none. */
    public static String findLauncherActivity(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        String className = "";
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> resolved = pManager.queryIntentActivities(intent, 0);
        // Takes the first launcher activity whose package matches, so each call scans the whole
        // result of queryIntentActivities.
        for (ResolveInfo ri : resolved) {
            if (ri.activityInfo.packageName.equals(packageName)) {
                className = ri.activityInfo.name;
                break;
            }
        }
        return className;
    }

    /**
     * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one; the
     * result is 1 on success and 0 when ActivityNotFoundException is caught, while other
     * exceptions propagate.
     */
    public static int switchToApp(Context context, String pkgName) {
        Intent intent = new Intent();
        intent.setClassName(pkgName, findLauncherActivity(context, pkgName));
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        int result = 0;
        try {
            context.startActivity(intent);
            result = 1;
        } catch (ActivityNotFoundException e) {}

        return result;
    }

    /**
     * Gives a market: details prefix that callers append a package name to; when the store flag in
     * AppFlags is set, a fixed web address is used instead.
     */
    public static String getStoreUrl() {
        String marketUrl = "market://details?id=";
        if (AppFlags.amazonStore == true) {
            marketUrl = "http://www.amazon.com/";
        }
        return marketUrl;
    }

    /**
     * Total bytes of the data partition, computed as block count times block size; both values are
     * held as long before multiplying, so large partitions do not overflow int.
     */
    public static long getTotalStorageSize(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Bytes available on the data partition, computed the same way from getAvailableBlocks.
     */
    public static long getAvailableStorageSize(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }
}
