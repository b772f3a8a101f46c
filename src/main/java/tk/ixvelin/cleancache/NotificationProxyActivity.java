/*
 * A small dialog-style screen without a title, opened from the cache notification. It shows the
 * app icon and hands its two buttons and its checkbox to listener objects, each built with this
 * activity, and those listeners carry the actual behaviour.
 */
package tk.ixvelin.cleancache;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

public class NotificationProxyActivity extends Activity {
   private ImageView iconImageView;
   private Button positiveButton;
   private Button negativeButton;
   CheckBox saveCheckBox;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Must run before setContentView; requesting a window feature after content is added throws.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.proxy);

      iconImageView = (ImageView) findViewById(R.id.icon_imageview);
      positiveButton = (Button) findViewById(R.id.positive_button);
      negativeButton = (Button) findViewById(R.id.negative_button);
      saveCheckBox = (CheckBox) findViewById(R.id.save_checkbox);

      iconImageView.setImageResource(R.drawable.icon);
      positiveButton.setOnClickListener(new OpenCleanerListener(this));
      negativeButton.setOnClickListener(new CloseActivityListener(this));
      saveCheckBox.setOnClickListener(new ToggleCheckListener(this));
   }
}
