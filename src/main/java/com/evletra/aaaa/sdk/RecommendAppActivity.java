/*
 * Shows a recommended app passed in the intent, either as a full promotion image or as a dialog
 * with title, description and icon, and reports an impression. onCreate reads the "recommend_app"
 * extra and builds a click tracking URL that wraps the download path and signature. That URL is
 * attached to the image or the positive button through listener classes. showDetailsInGoogleMarket
 * opens the store page with campaign referrer parameters. onDestroy recycles the decoded bitmap.
 */
package com.evletra.aaaa.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import mobi.infolife.common.sherlock.R;

public class RecommendAppActivity extends Activity {

	private TextView mAppTitleTextView;
	private TextView mAppDescriptionTextView;
	private ImageView mAppIconImageView;
	private Button mPositiveButton;
	private Button mNegativeButton;
	private ImageView closeBtn;

	/**
	 * Holds whichever bitmap was decoded, icon or promotion image, so that onDestroy can recycle
	 * it.
	 */
	private Bitmap mIconBmp = null;
	private RecommendApp mRecommendApp = null;

	/**
	 * Returns true only when the package manager finds the package; NameNotFoundException gives
	 * false.
	 */
	private boolean checkAppInstalled(String pkgName) {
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
	 * Sends the same device fields as the impression URL plus adgroup, adunit, hash, the encoded
	 * download path and sig, all joined with & after the package path.
	 */
	public static String formatClickUrl(Context ctx, int adunitId, int adgroupId, String hash, String downloadPath, String sig) {

		String aid = Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// Concatenating "" turns a null ANDROID_ID into "null".
		aid += "";
		String mac = "";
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

		// 1 only for Wi-Fi while mobile is down, and 0 otherwise or on any failure.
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
		String query = "http://c.adserver.example/" + ctx.getPackageName();

		query += "&lang=" + Locale.getDefault();

		query += "&aid=" + aid;
		query += "&mac=" + Uri.encode(mac);
		query += "&sim=" + mccAlpha3;

		// Integer.valueOf is outside any try here, so a non-numeric SDK string throws out of this
		// method.
		query += "&api=" + Integer.valueOf(Build.VERSION.SDK);
		query += "&ntype=" + ntype;
		query += "&type=2";
		query += "&adgroup=" + adgroupId;
		query += "&adunit=" + adunitId;
		query += "&hash=" + hash;
		// Encoding keeps the download path's own ?, & and / from splitting the outer query.
		query += "&url=" + Uri.encode(downloadPath);
		query += "&sig=" + sig;

		return query;

	}

	private boolean isGoogleMarketInstalled() {
		// This is the package name of the store app.
		return checkAppInstalled("com.android.vending");
	}

	/**
	 * Any failure to start the view intent, such as no handler, is printed and otherwise ignored.
	 */
	final void openURL(String url) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void showDetailsInGoogleMarket(String pkgName) {

		if (isGoogleMarketInstalled()) {
			// The referrer value is percent-encoded so that its inner = and & stay inside one
			// parameter; the campaign is this app's package name.
			openURL("market://details?id=" + pkgName + "&referrer=utm_source%3Dgoogle%26utm_medium%3Drecommend" + "%26utm_term%3Dexamplevendor" + "%26utm_campaign%3D" + getPackageName());
		} else {
			// Web link used when the store app is not installed.
			openURL("http://market.android.com/" + pkgName + "&referrer=utm_source%3Dgoogle%26utm_medium%3Drecommend" + "%26utm_term%3Dexamplevendor" + "%26utm_campaign%3D" + getPackageName());
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the extra the activity closes at once, and nothing is shown or tracked.
		mRecommendApp = getIntent().getParcelableExtra("recommend_app");
		if (mRecommendApp == null) {
			finish();
			return;
		}

		String pomotionImagePath = mRecommendApp.getPromotionImagePath();
		String clickUrl = formatClickUrl(this, mRecommendApp.getAdunitId(), mRecommendApp.getAdgroupId(), mRecommendApp.getHash(), mRecommendApp.getDownloadPath(),
		                                 mRecommendApp.getSig());
		Log.d("Recommend", clickUrl);
		// A promotion image path selects the borderless image layout; otherwise the titled dialog
		// with buttons is used.
		if (pomotionImagePath != null) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A color of 0 is fully transparent, so only the layout's own image is visible.
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			setContentView(R.layout.recommend_promotion_dialog);

			mAppIconImageView = (ImageView) findViewById(R.id.promotion_image);
			closeBtn = (ImageView) findViewById(R.id.close_button);

			// If the image cannot be decoded, the activity finishes before any listener is
			// attached and before the impression is sent.
			mIconBmp = BitmapFactory.decodeFile(pomotionImagePath);

			if (mIconBmp != null) {
				mAppIconImageView.setImageBitmap(mIconBmp);
			} else {
				finish();
				return;
			}

			mAppIconImageView.setOnClickListener(new IconClickListener(this, clickUrl));
			closeBtn.setOnClickListener(new CloseClickListener(this));
		} else {
			setContentView(R.layout.recommend_app_dialog);

			setTitle(R.string.recommend_app_title);

			mAppIconImageView = (ImageView) findViewById(R.id.app_icon);
			mAppTitleTextView = (TextView) findViewById(R.id.app_title);
			mAppDescriptionTextView = (TextView) findViewById(R.id.app_description);
			mPositiveButton = (Button) findViewById(R.id.positive_button);
			mNegativeButton = (Button) findViewById(R.id.negative_button);

			mAppTitleTextView.setText(mRecommendApp.getTitle());
			mAppDescriptionTextView.setText(mRecommendApp.getDescription());

			// If the icon cannot be decoded, the view keeps its default image and the dialog still
			// shows.
			mIconBmp = BitmapFactory.decodeFile(mRecommendApp.getIconPath());
			if (mIconBmp != null) {
				mAppIconImageView.setImageBitmap(mIconBmp);
			}

			mPositiveButton.setOnClickListener(new PositiveClickListener(this, clickUrl));
			mNegativeButton.setOnClickListener(new NegativeClickListener(this));
		}

		if (mRecommendApp != null) {
			String impressionUrl = DataCollector.formatImpressionUrl(this, mRecommendApp.getAdunitId(), mRecommendApp.getAdgroupId(), mRecommendApp.getHash());
			Log.d("Recommend", impressionUrl);
			// Sent on every onCreate, so a recreated activity sends another impression.
			DataCollector.sendRecommendImpression(impressionUrl);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mIconBmp != null) {
			// Frees the bitmap's pixel memory; this is done only here, after the views that showed
			// it are gone.
			mIconBmp.recycle();
		}
	}
}
