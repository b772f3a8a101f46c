/*
 * Manages one overlay view, shown above other apps as a full-width bar at the top left of the
 * screen. A single shared instance is created on the first getInstance call. setView must be
 * called before show, and hide removes the view and drops it, so each new show needs a fresh
 * setView. Touches on the view go to WidgetTouchListener, which hides the bar on release.
 */
package tk.ixvelin.cleancache;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class WidgetWindow {
	//顶部信息条窗口
	
    private static boolean shown = false;
	
	private static WidgetWindow instance = null;
	private View view;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private Context context;
	
	private WidgetWindow(Context cxt) {
		initWindow(cxt);
	}
	
	/**
	 * The context from the first call is kept; contexts passed later are ignored.
	 */
	public static synchronized WidgetWindow getInstance(Context cxt) {
		if (instance == null) {
			instance = new WidgetWindow(cxt);
		}
		
		return instance;
	}
	
	private void initWindow(Context cxt) {
		context = cxt;
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// A system alert window draws over other apps, which needs the overlay permission. It is
		// not focusable, so key input stays with the app below.
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.alpha = 0.90f;
        layoutParams.gravity = Gravity.LEFT|Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}
	
	public void show() {
		// Showing does nothing until setView has supplied a view.
		if (view == null) return;
		
		WidgetWindow.shown = true;
		windowManager.addView(view, layoutParams);
	}
	
	public void updatePosition(int x, int y, int screenWidth, int screenHeight) {
		layoutParams.x = x;
		layoutParams.y = y;
		// Keeps equal margins on the left and right; for example, x = 20 on a screen 1080 wide
		// gives a width of 1040. The view must currently be shown.
		layoutParams.width = screenWidth - layoutParams.x * 2;
		windowManager.updateViewLayout(view, layoutParams);
	}
	
	public void setView(View v) {
		view = v;
		view.setOnTouchListener(new WidgetTouchListener(this));
	}
	
	public void hide() {
		if (view == null) return;
		
		windowManager.removeView(view);
		view = null;
		WidgetWindow.shown = false;
	}
}
