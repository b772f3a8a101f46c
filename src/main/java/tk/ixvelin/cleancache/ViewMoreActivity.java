/*
 * Opens the store home page through AppUtils, then finishes immediately.
 */
package tk.ixvelin.cleancache;

import android.app.Activity;
import android.os.Bundle;

public class ViewMoreActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppUtils.openMarketHome(this);
		finish();
	}
}
