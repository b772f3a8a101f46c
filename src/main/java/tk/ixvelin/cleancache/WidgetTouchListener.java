/*
 * Hides the WidgetWindow when a touch on its view lifts. It returns true for every event, so all
 * touches on the view are consumed here.
 */
package tk.ixvelin.cleancache;

import android.view.MotionEvent;
import android.view.View;

class WidgetTouchListener implements View.OnTouchListener {
	final WidgetWindow widget;
	
	WidgetTouchListener(WidgetWindow wdgetWnd) {
		widget = wdgetWnd;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			widget.hide();
			break;

		default:
			break;
		}
		return true;
	}

}
