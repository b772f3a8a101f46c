/*
 * Shows a page of featured apps from the configured server in a WebView, with load progress in the
 * action bar. onCreate puts the Android ID, MAC, SIM operator, API level and network type into the
 * page URL. Links to that server stay in the view; other links open outside. A JavaScript bridge
 * named "android" lets the page check whether a package is installed and open links with a
 * fallback, through checkAppInstalled and openURL.
 */
package com.evletra.aaaa.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import java.util.Locale;

import mobi.infolife.common.sherlock.R;

public class FeatureListActivity extends SherlockActivity {

	public static final String TAG = FeatureListActivity.class.getName();

	private String mFeaturedAppsURL;
	private WebView mFeaturedAppsWebView;

	private int count = 0;

	/**
	 * Package-private so that JsCallback can call it; returns true only when the package manager
	 * knows the name, and NameNotFoundException gives false.
	 */
	final boolean checkAppInstalled(String pkgName) {
		boolean result = false;
		PackageManager pm = getPackageManager();

		try {
			pm.getPackageInfo(pkgName, 0);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return result;
	}

	/**
	 * Tries url first; if starting it throws, for example because no app handles its scheme,
	 * fallbackUrl is opened only when it is non-null and starts with "http".
	 */
	final void openURL(String url, String fallbackUrl) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Throwable e) {
			if (fallbackUrl != null && fallbackUrl.startsWith("http")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that the theme applies to the window being created.
		setTheme(R.style.Theme_FeatureList);
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView is called further down.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String aid = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// Concatenating "" turns a null ANDROID_ID into "null".
		aid += "";
		String mac = "";
		try {
			WifiManager cm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			mac += cm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
		}
		String mccAlpha3 = "";
		try {
			TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				mccAlpha3 = manager.getSimOperator();
			}
		} catch (Exception e) {
		}

		// Same rule as DataCollector: 1 only for Wi-Fi while mobile is down, and 0 otherwise or on
		// failure.
		int ntype = 0;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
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

		// Parameters are joined with & directly after the package-name path, as in the impression
		// URL.
		mFeaturedAppsURL = "https://" + Config.AppServer + "/" + getPackageName();
		mFeaturedAppsURL += "&lang=" + Locale.getDefault();

		mFeaturedAppsURL += "&aid=" + aid;
		mFeaturedAppsURL += "&mac=" + Uri.encode(mac);
		mFeaturedAppsURL += "&sim=" + mccAlpha3;

		// Unlike DataCollector, parseInt throws on a non-numeric SDK string instead of falling
		// back to 0.
		int cApi = Integer.parseInt(Build.VERSION.SDK); // Current API
		mFeaturedAppsURL += "&api=" + cApi;
		mFeaturedAppsURL += "&ntype=" + ntype;

		Log.v(TAG, mFeaturedAppsURL);

		mFeaturedAppsWebView = new WebView(this);
		setContentView(mFeaturedAppsWebView);

		WebSettings webSettings = mFeaturedAppsWebView.getSettings();
		// Needed so that the page's scripts can call the "android" bridge added below.
		webSettings.setJavaScriptEnabled(true);

		mFeaturedAppsWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mFeaturedAppsWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// only the featured server's own pages load beside the bridge; other links open outside
				if (url.startsWith("https://" + Config.AppServer + "/")) {
					view.loadUrl(url);
				} else {
					openURL(url, null);
				}
				// Returning true tells the WebView that this method handled the URL; both branches
				// load it or pass it on themselves.
				return true;
			};
		});
		mFeaturedAppsWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
			};

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Scales 0–100 to the window's progress range; for example, 50 becomes
				// PROGRESS_END / 2.
				FeatureListActivity.this.setSupportProgress(newProgress * Window.PROGRESS_END / 100);
				super.onProgressChanged(view, newProgress);
			}
		});
		// Exposes JsCallback's public methods to page scripts as window.android.
		mFeaturedAppsWebView.addJavascriptInterface(new JsCallback(this), "android");
		mFeaturedAppsWebView.loadUrl(mFeaturedAppsURL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The action bar's up button closes this screen.
				finish();
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
