/*
 * The configuration screen shown when a widget is placed. It shows the EULA, lets the user toggle
 * one-tap clearing through listener objects built with this activity, and confirms through a save
 * button. A cancelled result carrying the widget id is set in advance, so leaving the screen any
 * other way reports cancellation.
 */
package tk.ixvelin.cleancache;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WidgetSettingActivity extends Activity {
	private LinearLayout selectLayout;
	private int defaultSize = 20;
	int widgetId = 0;

	ImageView selectButton;
	TextView eulaText;
	TextView oneTapTitleText;
	TextView oneTapDescText;

	boolean oneTapSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_dialog);

		selectLayout = (LinearLayout) findViewById(R.id.select_layout);

		Bundle extras = getIntent().getExtras();

		selectButton = (ImageView) findViewById(R.id.select_button);
		eulaText = (TextView) findViewById(R.id.widget_setting_eula_text);
		oneTapDescText = (TextView) findViewById(R.id.widget_setting_one_tap_desc_text);
		oneTapTitleText = (TextView) findViewById(R.id.widget_setting_one_tap_title_text);

		eulaText.setOnClickListener(new WidgetRefreshClickListener(this));

		EulaHelper.showEula(this, false);

		oneTapSelected = false;

		WidgetToggleClickListener listener = new WidgetToggleClickListener(
				this);
		selectLayout.setOnClickListener(listener);
		oneTapDescText.setOnClickListener(listener);

		// Without extras the activity finishes. finish takes effect only after onCreate returns,
		// so the rest of the setup still runs.
		if (extras != null) {
			// A missing id becomes INVALID_APPWIDGET_ID, and that value is still placed in the
			// cancelled result.
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_CANCELED, resultValue);
		} else {
			finish();
		}

		Button confirmButton = (Button) findViewById(R.id.save_button);
		confirmButton
				.setOnClickListener(new WidgetConfirmClickListener(this));

		// The initial look comes from the stored one-tap setting, with the image and both text
		// colours switched together so they match the stored state.
		if (!SettingActivity.isOneTapClear(this)) {
			selectButton.setImageResource(R.drawable.app_manager_unselected);
			oneTapDescText.setTextColor(0xff656565);
			oneTapTitleText.setTextColor(0xff656565);
		} else {
			selectButton.setImageResource(R.drawable.app_manager_selected);
			oneTapDescText.setTextColor(0xffea8d1e);
			oneTapTitleText.setTextColor(0xffffffff);
		}
	}
}
