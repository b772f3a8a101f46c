/*
 * Receives the version checker SDK's callbacks and turns four of them into messages to the
 * activity's handler, using the SDK's Defs codes as message types and the payload as obj. Posting
 * through the handler moves the work to the handler's thread, whatever thread the SDK calls from.
 */
package tk.ixvelin.cleancache;

import android.os.Message;
import android.util.Log;

import com.evletra.aaaa.sdk.CheckerEventListener;
import com.evletra.aaaa.sdk.RecommendApp;
import com.evletra.aaaa.sdk.VersionChecker;

import java.util.List;

import org.json.JSONObject;

class UpdateCheckListener
    implements CheckerEventListener
{

    final CleanerActivity activity;

    UpdateCheckListener(CleanerActivity cleanerActivity)
    {
        activity = cleanerActivity;
    }

    @Override
    public void hasUpdate(JSONObject js)
    {
        // The update JSON travels in message.obj, so the handler must cast obj back to JSONObject
        // for this code.
        Message message = activity.handler.obtainMessage(VersionChecker.Defs.BRING_USER_TO_UPDATE);
        message.obj = js;
        activity.handler.sendMessage(message);
    }

    @Override
    public void noUpdateNotification()
    {
        Message message = activity.handler.obtainMessage(VersionChecker.Defs.NO_UPDATE);
        activity.handler.sendMessage(message);
    }

    @Override
    public void onFetchedData(JSONObject data)
    {
        Message message = activity.handler.obtainMessage(VersionChecker.Defs.UPDATE_APP_DATA);
        message.obj = data;
        activity.handler.sendMessage(message);
    }

    @Override
    public void onFetchedRecommendApp(RecommendApp app)
    {
        Log.d("CleanerActivity", "onFetchedRecommendApp");
        Message message = activity.handler.obtainMessage(VersionChecker.Defs.POP_RECOMMEND_APP);
        message.obj = app;
        activity.handler.sendMessage(message);
    }

    /**
     * Package update and saved recommendation lists are ignored; nothing is posted for them.
     */
    @Override
    public void onPkgUpdateNotifcation(List pkgs)
    {
    }

    @Override
    public void onSavedRecommendAppData(List list)
    {
    }
}
