/*
 * Builds an ad impression URL from device and network details and sends it as a GET request whose
 * response is ignored. formatImpressionUrl gathers the values and appends them as query pieces.
 * sendRecommendImpression hands the URL to an ImpressionRunnable on a new thread. visitUrl does
 * the request with a browser-style user agent and always closes the client.
 */
package com.evletra.aaaa.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class DataCollector {

	public static String formatImpressionUrl(Context ctx, int adunitId, int adgroupId, String hash) {
		
		String aid = Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// Concatenating "" turns a null ANDROID_ID into the text "null", so the value is never
		// null.
		aid += "";
		String mac = "";
		// Any failure reading Wi-Fi info leaves mac empty; a null address becomes "null" through
		// the concatenation.
		try {
			WifiManager cm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			mac += cm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
		}
		String mccAlpha3 = "";
		try {
			TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				mccAlpha3 = manager.getSimOperator();
			}
		} catch (Exception e) {
		}

		// 0 when mobile (type 0) is connected or connecting, 1 only when mobile is not and Wi-Fi
		// (type 1) is, and 0 otherwise or on any exception, such as a null NetworkInfo.
		int ntype = 0;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo.State gState = connectivityManager.getNetworkInfo(0).getState();
			android.net.NetworkInfo.State wState = connectivityManager.getNetworkInfo(1).getState();
			if (gState == android.net.NetworkInfo.State.CONNECTED || gState == android.net.NetworkInfo.State.CONNECTING) {
				ntype = 0;
			} else if (wState == android.net.NetworkInfo.State.CONNECTED || wState == android.net.NetworkInfo.State.CONNECTING) {
				ntype = 1;
			} else {
				ntype = 0;
			}
		} catch (Exception e) {
		}
		// Parameters are joined with & straight after the package path, and only mac is
		// percent-encoded; the other values go in as they stand.
		String query = "http://s.adserver.example/" + ctx.getPackageName();

		query += "&lang=" + Locale.getDefault();

		query += "&aid=" + aid;
		query += "&mac=" + Uri.encode(mac);
		query += "&sim=" + mccAlpha3;

		query += "&api=" + getSDKVersionNumber();
		query += "&ntype=" + ntype;
		query += "&type=2";
		// The [] in these keys is escaped to %5B and %5D later, in visitUrl.
		query += "&g[]=" + adgroupId;
		query += "&u[]=" + adunitId;
		query += "&h[]=" + hash;

		return query;

	}

	private static int getSDKVersionNumber() {
		int sdkVersion = 0;
		try {
			// Build.VERSION.SDK is the API level as text; a non-numeric value leaves 0.
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}

		return sdkVersion;
	}

	private static String getUserAgent() {
		// Browser-style user agent built from the device's build info
		return "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Locale.getDefault().toString() + "; " + Build.MODEL + " Build/"
				+ Build.VERSION.SDK + ") AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	}

	public static void sendRecommendImpression(final String url) {

		Thread thread = new Thread(new ImpressionRunnable(url));
		thread.start();
	}

	static void visitUrl(String url) {
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance(getUserAgent());
		// Escapes only the square brackets from the g[], u[] and h[] keys before the request is
		// built.
		HttpGet httpGet = new HttpGet(url.replace("[", "%5B").replace("]", "%5D"));
		try {
			HttpResponse response = httpclient.execute(httpGet);
			response.getStatusLine().getStatusCode();
		} catch (Exception e) {
			// Failures are only printed; the finally block still closes the client, so no
			// connection is left open.
			e.printStackTrace();
		} finally {
			if (httpclient != null) {
				httpclient.close();
			}
		}
	}

}
