/*
 * Callbacks through which update checks and recommended-app loading report results;
 * CheckUpdateTask calls hasUpdate or noUpdateNotification.
 */
package com.evletra.aaaa.sdk;

import java.util.List;

import org.json.JSONObject;

public interface CheckerEventListener {
	public void hasUpdate(JSONObject js);
	public void noUpdateNotification();
	public void onFetchedData(JSONObject data);
	public void onSavedRecommendAppData(List<RecommendApp> list);
	public void onPkgUpdateNotifcation(List<String> pkgs);
	public void onFetchedRecommendApp(RecommendApp app);
}
