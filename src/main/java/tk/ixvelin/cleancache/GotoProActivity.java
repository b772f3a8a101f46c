/*
 * Opens the store page of the companion package, whose name is this package name plus the suffix
 * pro, then closes itself at once without showing any interface of its own.
 */
package tk.ixvelin.cleancache;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class GotoProActivity extends Activity {
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      try {
         Uri uri = null;
         // AppFlags.amazonStore chooses the web link over the market: scheme.
         if (!AppFlags.amazonStore)
            uri = Uri.parse("market://details?id=" + getPackageName() + "pro");
         else
            uri = Uri.parse("http://www.amazon.com/" + getPackageName() + "pro");
         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
         startActivity(intent);
      } catch (Exception e) {
      }
      // Runs even when no activity can handle the view intent, because that exception is
      // swallowed.
      finish();
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
   }
}
