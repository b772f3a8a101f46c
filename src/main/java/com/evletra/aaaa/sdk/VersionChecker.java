/*
 * Checks a remote ad server for a newer build of the host app, extra app data and a list of
 * recommended apps, and reports results through a CheckerEventListener. The server's JSON is
 * fetched once per instance and cached, so the update check and the recommendation fetch share one
 * request. Recommended apps that pass the filters have their icons and promotion images downloaded
 * into the app's files directory and are saved in default SharedPreferences. Later calls rebuild
 * RecommendApp objects from that saved JSON, so the fetch must have run before saved data exists.
 * A stored timestamp rate-limits background checks.
 */
package com.evletra.aaaa.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionChecker {

	public interface Defs {
		public static final int BRING_USER_TO_UPDATE = 257;
		public static final int NO_UPDATE = 259;
		public static final int POP_RECOMMEND_APP = 260;
		public static final int UPDATE_APP_DATA = 258;
	}

	private static final String TAG = "VersionChecker";

	/**
	 * Receives every result; it may be null, and each callback site checks for that before
	 * calling.
	 */
	CheckerEventListener listener = null;

	/**
	 * Milliseconds that must pass since the stored last-check time before checkUpdateinThread
	 * starts a new background check.
	 */
	private long intervalTime = 6 * 60 * 60 * 1000; // default check interval: 6
													// hours

	Context mContext = null;

	/**
	 * Preference key holding the wall-clock time of the last background check started by
	 * checkUpdateinThread.
	 */
	private final String checkTimeStr = "lastchecktime";
	/**
	 * Preference key holding the server's popup_version from the last batch of recommendations
	 * that was saved, so the same batch is not processed twice.
	 */
	private final String lastRecommendVer = "lastrecommendver";

	/**
	 * Turns on debug logging and, through the constructor, cuts the check interval to one
	 * millisecond.
	 */
	boolean isTest = false;

	// one hour
	private long expireUnit = 1 * 60 * 60; 

	// constructor
	public VersionChecker(Context context, CheckerEventListener listener,
			boolean isTest) {
		mContext = context;
		this.listener = listener;
		// In test mode an interval of 1 ms means any call made at least 2 ms after the last check
		// starts a new one.
		if (isTest) {
			intervalTime = 1;
			this.isTest = true;
		}
	}

	// server data, fetched once and reused afterwards
	JSONObject dataCache = null;

	/**
	 * Builds up to requestAppMax recommendations from the cached server data, downloads their
	 * images and saves the accepted entries with a timestamp. It only does work when the server's
	 * popup_version is above the one stored after the last save. Entries are skipped when the app
	 * is installed, the device SDK is below min_sdk_version, the derived file path leaves the
	 * files directory, or a download fails.
	 */
	private void FetchRecommendedApp(Context ctx, int requestAppMax) {

		SharedPreferences shPreference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		int localVer = shPreference.getInt(lastRecommendVer, 0);

		JSONObject js = getDataWithCache(ctx);

		boolean recommend = false;
		JSONArray resultJsonArray = new JSONArray();
		List<RecommendApp> resultList = new ArrayList<RecommendApp>();

		if (js == null) {
			if (isTest)
				Log.d(TAG, "null app data.");
			return;
		}

		try {
			String jsonStr = js.getString("apps");
			String adVer = js.getString("popup_version");
			int adVerInt = Integer.valueOf(adVer);

			// For example, stored version 3 and server popup_version 4 processes the list; server
			// version 3 skips it, though the saving step below still runs with an empty result.
			if (jsonStr != null && adVerInt > localVer) {
				Log.d(TAG, "json:" + jsonStr);

				JSONArray array = new JSONArray(jsonStr);
				int num = array.length();
				for (int i = 0; i < num; i++) {
					JSONObject singleJsonObject = array.getJSONObject(i);
					String rpkg = singleJsonObject.getString("packagename");

					String iconUrl = singleJsonObject.getString("icon");

					boolean installed = detectAPP(rpkg, ctx);

					if (installed) {
						if (isTest)
							Log.d(TAG, "Installed, no need to pop, next one:"
									+ rpkg);
						continue;
					}

					// check sdk version
					if (singleJsonObject.has("min_sdk_version")) {
						int minSdkVersion = singleJsonObject
								.getInt("min_sdk_version");
						int currentSdkVersion = getSDKVersionNumber();
						if (currentSdkVersion < minSdkVersion) {
							if (isTest)
								Log.d(TAG,
										"Low SDK version, no need to pop:"
												+ rpkg);
							continue;
						}
					}

					String ICON_LOC = mContext.getFilesDir().getAbsolutePath();

					String iconLocation = ICON_LOC + "/" + rpkg + "_icon.png";

					File localIconFile = new File(iconLocation);

					// The package name becomes part of a file path, so a name such as "../x" could
					// resolve outside the files directory; such entries are dropped before any
					// file is touched.
					if (!isInsideDir(mContext.getFilesDir(), localIconFile)) {
						if (isTest)
							Log.d(TAG, "invalid package name:" + rpkg);
						continue;
					}

					// An old icon is removed first so that, if the new download fails, no stale
					// image is left for this package.
					if (localIconFile.exists()) {
						localIconFile.delete();
					}

					boolean hasPromotion = false;

					String localPromotionImageLocation = "";
					String promotionUrl = singleJsonObject
							.getString("promotion_image_url");
					// Only URLs longer than five characters count as a promotion image; anything
					// shorter is treated as none.
					if (promotionUrl != null && promotionUrl.length() > 5) {
						localPromotionImageLocation = ICON_LOC + "/" + rpkg
								+ "_pro.png";
						File localProFile = new File(
								localPromotionImageLocation);
						if (!isInsideDir(mContext.getFilesDir(), localProFile)) {
							continue;
						}
						if (localProFile.exists()) {
							localProFile.delete();
						}
						hasPromotion = true;
					}

					// The entry is kept only if the icon downloads, and also the promotion image
					// when there is one; otherwise it is skipped and tried again on a later fetch.
					int downloadiconStatus = download(iconUrl, iconLocation);
					if (downloadiconStatus == 0) {
						if (isTest)
							Log.d(TAG, "icon downloaded");

						if (hasPromotion) {
							if (isTest)
								Log.d(TAG, "download promotion image");
							int downloadBackgroundStatus = download(
									promotionUrl, localPromotionImageLocation);
							if (downloadBackgroundStatus == 0) {
								if (isTest)
									Log.d(TAG, "promotion image downloaded");
							} else {
								continue;
							}
						}

						try {
							String packagename = singleJsonObject
									.getString("packagename");
							String appName = singleJsonObject
									.getString("title");
							String promotion = singleJsonObject
									.getString("promotion");

							String adUrl = singleJsonObject.getString("link");
							int id = singleJsonObject.getInt("id");
							int adgroup_id = singleJsonObject
									.getInt("adgroup_id");

							String hash = singleJsonObject.getString("hash");
							String sig = singleJsonObject.getString("sig");
							int firstPopExpire = singleJsonObject
									.getInt("expire");

							RecommendApp recommendApp = new RecommendApp(
									packagename, appName, promotion,
									iconLocation,
									hasPromotion ? localPromotionImageLocation : null,
									adUrl, id,
									adgroup_id, hash, sig, firstPopExpire);
							resultList.add(recommendApp);
							recommend = true;

							// saved entries only keep the key when a promotion image exists
							if (!hasPromotion) {
								singleJsonObject.remove("promotion_image_url");
							}
							resultJsonArray.put(singleJsonObject);

							// The limit is checked after adding, so a requestAppMax of 0 or 1 both
							// stop after the first accepted app.
							if (resultJsonArray.length() >= requestAppMax) {
								break;
							}
						} catch (Exception e) {
							if (isTest)
								Log.d(TAG, "onSavedRecommendAppData error.");
						}
					} else {
						if (isTest)
							Log.d(TAG,
									"icon download fail, will try again next time.");
					}
				}
			}

			// save the recommend app data if there is something
			// in the list.
			if (recommend) {
				if (isTest)
					Log.d(TAG, "get recommend app:" + resultList.size());

				Editor ed = shPreference.edit();
				ed.putBoolean("recommend", true);
				ed.putString("recommend_strings", resultJsonArray.toString());
				// This timestamp is the base for each entry's expiry in the readers below.
				ed.putLong("recommend_timestamp", System.currentTimeMillis());
				ed.putInt(lastRecommendVer, adVerInt);
				ed.commit();

				if (listener != null) {
					listener.onSavedRecommendAppData(resultList);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delivers at most one saved recommendation: the first entry that is not installed and not
	 * expired. After delivering it, the "recommend" flag is cleared so the same batch is not
	 * offered again by this method, while the saved JSON stays for getSavedRecommendAppList.
	 */
	private void checkSavedRecommendedApp(Context ctx) {
		SharedPreferences shPreference = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		boolean recommend = false;
		List<RecommendApp> recommendAppList = new ArrayList<RecommendApp>();

		recommend = shPreference.getBoolean("recommend", false);
		if (recommend) {
			String data = shPreference.getString("recommend_strings", null);
			long dl_timestamp = shPreference.getLong("recommend_timestamp", 0);
			if (data != null) {
				JSONArray array;
				try {
					array = new JSONArray(data);
					int num = array.length();
					for (int i = 0; i < num; i++) {
						JSONObject localJO = array.getJSONObject(i);
						String packagename = localJO.getString("packagename");
						String appName = localJO.getString("title");
						String promotion = localJO.getString("promotion");
						String icon = ctx.getFilesDir().toString() + "/"
								+ packagename + "_icon.png";

						String background = null;
						if (localJO.has("promotion_image_url")) {
							background = ctx.getFilesDir().toString() + "/"
									+ packagename + "_pro.png";
						}

						String url = localJO.getString("link");
						int id = localJO.getInt("id");
						int adgroup_id = localJO.getInt("adgroup_id");
						String hash = localJO.getString("hash");
						String sig = localJO.getString("sig");
						int firstPopExpire = localJO.getInt("expire");

						// skip installed apps
						if (detectAPP(packagename, ctx))
							continue;

						// check first pop expire
						long expire_time = firstPopExpire * expireUnit * 1000
								+ dl_timestamp;
						long curr_time = System.currentTimeMillis();
						if ((firstPopExpire > 0) && curr_time > expire_time) {
							// expired
							continue;
						}

						if (isTest)
							Log.d(TAG, packagename + " expired at:"
									+ expire_time + " current:" + curr_time);

						RecommendApp recommendApp = new RecommendApp(
								packagename, appName, promotion, icon,
								background, url, id, adgroup_id, hash, sig,
								firstPopExpire);
						recommendAppList.add(recommendApp);
						// Stops at the first usable entry, so the list holds at most one element.
						break;

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				int recommendAppListSize = recommendAppList.size();

				if (recommendAppListSize > 0) {
					if (listener != null) {
						listener.onFetchedRecommendApp(recommendAppList.get(0));
					}

					Editor ed = shPreference.edit();
					ed.putBoolean("recommend", false);
					ed.commit();
				}
			}
		}
	}

	/**
	 * Runs the update comparison and calls hasUpdate before onFetchedData; both receive the
	 * server's "data" object, which may be null, not the whole response.
	 */
	final boolean checkUpdate(Context ctx) {
		CheckerResult checkerResult = checkUpdateWithdata(ctx);

		if (checkerResult.needUpdate) {
			if (isTest)
				Log.d(TAG, "need update");

			if (listener != null) {
				listener.hasUpdate(checkerResult.js);
			}
		}

		if (checkerResult.js != null && listener != null) {
			if (isTest)
				Log.d(TAG, "fetched data");
			listener.onFetchedData(checkerResult.js);
		}

		return checkerResult.needUpdate;
	}

	/**
	 * Compares the server's version_code with the installed versionCode of this app. A missing or
	 * non-numeric version_code throws into the catch, leaving needUpdate false and appData null.
	 */
	private CheckerResult checkUpdateWithdata(Context ctx) {

		boolean needUpdate = false;
		JSONObject appData = null;

		JSONObject js = getDataWithCache(ctx);

		if (js != null) {

			try {
				int version_code = js.getInt("version_code");

				if (isTest)
					Log.d(TAG, "version:" + version_code);

				if (version_code > getCurrentVersionCode(ctx)) {
					needUpdate = true;
				}

				// get app data
				if (!js.isNull("data")) {
					appData = js.getJSONObject("data");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return new CheckerResult(needUpdate, appData);
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links; appending the separator
	 * makes a sibling such as "files2" fail the prefix test, and the directory itself also fails.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * True when PackageManager knows the package; a lookup failure means not installed.
	 */
	private static boolean detectAPP(String packagename, Context ctx) {
		boolean detect = false;
		PackageManager pManager = ctx.getPackageManager();
		try {
			pManager.getPackageInfo(packagename, 0);
			detect = true;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return detect;
	}

	/**
	 * Streams the URL into the given file and returns 0 when at least one byte arrived, or -1
	 * otherwise. Any exception resets the byte count, so a partial transfer and an empty response
	 * both return -1.
	 */
	private int download(String url, String localLocation) {

		int returnCode = -1;
		InputStream in = null;
		OutputStream out = null;
		long downloadSize = 0;
		try {
			out = new BufferedOutputStream(new FileOutputStream(localLocation));

			URL purl = new URL(url);

			URLConnection urlconn = purl.openConnection();

			urlconn.setRequestProperty(
					"User-agent",
					"User-Agent=Mozilla/5.0 (Windows NT 6.1; WOW64; rv:2.0.1)"
							+ " Gecko/20100101 Firefox/4.0.1");

			// Only the connect step has a 20-second limit; reads use the connection's default.
			urlconn.setConnectTimeout(20 * 1000);
			in = urlconn.getInputStream();

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				downloadSize += read;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// a transfer that broke off is no download, whatever part of it arrived
			downloadSize = 0;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (downloadSize != 0) {
			returnCode = 0;
		}
		return returnCode;
	}

	/**
	 * Falls back to 1 when this app's own package info cannot be read.
	 */
	private static int getCurrentVersionCode(Context ctx) {
		int version = 1;
		PackageManager manager = ctx.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			version = info.versionCode;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * Returns -1 when the package is not installed, which checkCustomPackagesUpdate treats as
	 * nothing to update.
	 */
	private int getCurrentVersionCodeByPkgName(Context ctx, String pkg) {
		int version = -1;
		PackageManager manager = ctx.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(pkg, 0);
			version = info.versionCode;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * Sends one GET to the ad server with the host package name, locale, Android ID, Wi-Fi MAC,
	 * SIM operator code and SDK level as query values. Only the first line of a 200 response is
	 * parsed as a JSON object; any other status, an empty body or any failure gives null. The
	 * client is closed in every case.
	 */
	private JSONObject getData(Context context) {

		if (isTest)
			Log.d(TAG, "fetch data");

		String androidId = "";

		androidId = androidId
				+ Secure.getString(context.getContentResolver(),
						Secure.ANDROID_ID);

		String macAddress = "";
		try {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// If the Wi-Fi service or its connection info is unavailable the exception is
			// swallowed and the MAC stays empty.
			macAddress += wm.getConnectionInfo().getMacAddress();

		} catch (Exception e) {

		}

		String simOperatorCode = "";
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			simOperatorCode = manager != null ? manager.getSimOperator() : "";
		} catch (Exception e) {

		}

		AndroidHttpClient aaClient = AndroidHttpClient
				.newInstance(getUserAgent());

		String url = "http://f.adserver.example/" + context.getPackageName()
				+ "&lang=" + Locale.getDefault() + "&androidid=" + androidId
				+ "&mac=" + Uri.encode(macAddress) + "&sim=" + simOperatorCode;
		url = url + "&api=" + getSDKVersionNumber();

		url = url + "&type=1";

		if (isTest)
			Log.d(TAG, url);

		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = aaClient.execute(request);
			JSONObject js = null;

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream inputStream = response.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, "utf-8"));
				String jsonstr = bufferedReader.readLine();

				if (jsonstr != null) {
					js = new JSONObject(jsonstr);
				}

			}

			return js;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (aaClient != null) {
				aaClient.close();
			}
		}

		return null;

	}

	/**
	 * The first non-null response is kept for the life of this instance, so later calls reuse it;
	 * a null result is not stored, so the next call tries the network again.
	 */
	private JSONObject getDataWithCache(Context ctx) {

		if (dataCache != null) {
			if (isTest)
				Log.d(TAG, "use cache");
		} else {
			dataCache = getData(ctx);
		}

		if (isTest)
			Log.d(TAG, "fetch:" + dataCache);

		return dataCache;
	}

	// get Android SDK level
	private static int getSDKVersionNumber() {
		// Build.VERSION.SDK is a string, so a non-numeric value falls back to 0.
		int sdkVersion;
		try {
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			sdkVersion = 0;
		}
		return sdkVersion;
	}

	/**
	 * Builds a mobile browser style User-Agent from the OS release, default locale, device model
	 * and SDK level.
	 */
	public static String getUserAgent() {

		return "Mozilla/5.0 (Linux; U; Android "
				+ Build.VERSION.RELEASE + "; " + Locale.getDefault().toString()
				+ "; " + Build.MODEL + " Build/" + android.os.Build.VERSION.SDK
				+ ") AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	}

	/**
	 * Asks an update service for version codes of the given packages and returns the names whose
	 * server version is above the installed one. A null list returns an empty list without a
	 * request; entries missing packagename or version_code, and packages not installed, are
	 * skipped.
	 */
	public List checkCustomPackagesUpdate(List update_packages) {
		List update_apps = new ArrayList();

		String service_url = "http://app.updates.example/";
		if (update_packages == null) {
			return update_apps;
		}
		Iterator local_packages_iterator = update_packages.iterator();
		while (local_packages_iterator.hasNext()) {
			String package_name = (String) local_packages_iterator.next();

			// "pkgs%5B%5D=" is the URL-encoded form of "pkgs[]=", so two names produce
			// "pkgs[]=a&pkgs[]=b&" with a trailing ampersand.
			service_url = service_url + "pkgs%5B%5D=" + package_name + "&";
		}

		AndroidHttpClient aaClient = AndroidHttpClient
				.newInstance(getUserAgent());
		HttpGet request = new HttpGet(service_url);
		try {
			HttpResponse response = aaClient.execute(request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream inputStream = response.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream, "utf-8"));
				String jsonstr = bufferedReader.readLine();
				if (jsonstr != null && jsonstr.trim().length() > 0) {
					JSONArray jary = new JSONArray(jsonstr);
					int count = jary.length();

					for (int i = 0; i < count; i++) {
						JSONObject tmp = jary.getJSONObject(i);

						if (!tmp.has("version_code")
								|| !tmp.has("packagename")) {
							continue;
						}

						String packageName = tmp.getString("packagename");
						int newVersion = tmp.getInt("version_code");
						int currentVersion = getCurrentVersionCodeByPkgName(
								mContext, packageName);

						if ((currentVersion != -1)
								&& (newVersion > currentVersion)) {
							update_apps.add(packageName);
						}
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (aaClient != null) {
				aaClient.close();
			}
		}

		return update_apps;
	}

	// below is public method

	public void checkUpdateAndRecommend(Context ctx, int requestAppMax) {
		checkSavedRecommendedApp(ctx);
		checkUpdate(ctx);
		FetchRecommendedApp(ctx, requestAppMax);
	}

	/**
	 * Runs on the calling thread and may perform network access.
	 */
	public boolean checkUpdateOnly() {
		return checkUpdateWithdata(mContext).needUpdate;
	}

	public CheckerResult checkUpdateWithdata() {
		return checkUpdateWithdata(mContext);
	}

	public void checkUpdateinThread(boolean recursive, boolean needRecommend) {
		checkUpdateinThread(recursive, needRecommend, 1);
	}

	public void checkUpdateinThread(boolean recursive, boolean needRecommend,
			int requestAppMax) {
		checkUpdateinThread(recursive, needRecommend, requestAppMax, null);
	}

	/**
	 * Starts a background check only when more than intervalTime has passed since the stored check
	 * time. The new time is saved right after the thread starts, not after it ends, so a failed
	 * check still waits a full interval. Within the interval only saved recommendations are
	 * offered, and only when needRecommend is set.
	 */
	public void checkUpdateinThread(boolean recursive, boolean needRecommend,
			int requestAppMax, List update_packages) {
		SharedPreferences shPreference = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		Long lastCheckTime = shPreference.getLong(checkTimeStr, 0);
		long currTime = System.currentTimeMillis();
		if (currTime - lastCheckTime > intervalTime) {

			Thread t = new Thread(null, new UpdateCheckTask(this,
					needRecommend, requestAppMax, update_packages),
					"CheckUpdateAndData");
			t.start();
			Editor ed = shPreference.edit();
			ed.putLong(checkTimeStr, System.currentTimeMillis());
			ed.commit();
		} else {
			// interval not elapsed yet, only use the saved data
			if (needRecommend) {
				checkSavedRecommendedApp(mContext);
			}

		}
	}

	public void checkUpdateinThread(boolean recursive, boolean needRecommend,
			List update_packages) {
		checkUpdateinThread(recursive, needRecommend, 1, update_packages);
	}

	/**
	 * Starts a background task at once, without reading or writing the stored check time.
	 */
	public void checkUpdateinThreadIgnoreInterval() {

		Thread t = new Thread(null, new IgnoreIntervalUpdateTask(this),
				"CheckUpdate");
		t.start();

	}

	/**
	 * Rotates through the saved recommendations, advancing a stored index before use. With a
	 * stored index of 0 and three apps it returns index 1, then 2, then 0. Because the list is
	 * rebuilt each call, installing or expiring an app shifts which entry a given index points to.
	 */
	public RecommendApp getSavedRecommendAppByOrder(Context ctx) {
		List<RecommendApp> recommendAppList = getSavedRecommendAppList(ctx);
		if (isTest) {
			Log.d(TAG, "getSavedRecommendAppList:" + recommendAppList.size());
		}

		int recommendAppListSize = recommendAppList.size();
		if (recommendAppListSize > 0) {
			SharedPreferences shPreference = PreferenceManager
					.getDefaultSharedPreferences(ctx);

			String orderKey = "recommendOrder";
			int order = shPreference.getInt(orderKey, 0);
			order++;
			order = order % recommendAppListSize;
			Editor ed = shPreference.edit();
			ed.putInt(orderKey, order);
			ed.commit();
			if (order < recommendAppListSize) {
				return recommendAppList.get(order);
			}
		}
		return null;
	}

	/**
	 * Rebuilds every saved recommendation that is not installed and not expired, applying the same
	 * expiry rule as checkSavedRecommendedApp. No saved data gives an empty list; a JSON error
	 * returns the entries parsed up to that point.
	 */
	public List getSavedRecommendAppList(Context ctx) {
		SharedPreferences shPreference = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		List<RecommendApp> recommendAppList = new ArrayList<RecommendApp>();

		String data = shPreference.getString("recommend_strings", null);
		long dl_timestamp = shPreference.getLong("recommend_timestamp", 0);
		try {
			if (data != null) {
				JSONArray array = new JSONArray(data);
				int num = array.length();
				for (int i = 0; i < num; i++) {
					JSONObject localJO = array.getJSONObject(i);
					String packagename = localJO.getString("packagename");
					String appName = localJO.getString("title");
					String promotion = localJO.getString("promotion");
					String icon = ctx.getFilesDir().toString() + "/"
							+ packagename + "_icon.png";

					String background = null;
					if (localJO.has("promotion_image_url")) {
						background = ctx.getFilesDir().toString() + "/"
								+ packagename + "_pro.png";
					}

					String url = localJO.getString("link");
					int id = localJO.getInt("id");
					int adgroup_id = localJO.getInt("adgroup_id");
					String hash = localJO.getString("hash");
					String sig = localJO.getString("sig");
					int firstPopExpire = localJO.getInt("expire");

					// skip installed apps
					if (detectAPP(packagename, ctx))
						continue;

					// check expire
					long expire_time = firstPopExpire * expireUnit * 1000
							+ dl_timestamp;
					long curr_time = System.currentTimeMillis();
					if ((firstPopExpire > 0) && curr_time > expire_time) {
						// expired
						continue;
					}

					if (isTest)
						Log.d(TAG, packagename + " expired at:"
								+ expire_time + " current:" + curr_time);

					RecommendApp recommendApp = new RecommendApp(
							packagename, appName, promotion, icon,
							background, url, id, adgroup_id, hash, sig,
							firstPopExpire);
					recommendAppList.add(recommendApp);
				}

				return recommendAppList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return recommendAppList;
	}

}
