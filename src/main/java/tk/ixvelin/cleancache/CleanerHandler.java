/*
 * Runs on the looper of the thread that created it and turns messages into updates of one
 * CleanerActivity. The messages cover version check results, the scan that fills the app list,
 * sort changes, package removals, clear progress and completion, the timed notice and the EULA
 * dialog. It reaches straight into the activity's fields, such as adapter, listView, the progress
 * views and the clearing flags. It replaces the AppCacheAdapter whenever a full list arrives.
 * Scanned rows are appended one at a time and join the adapter's full set only when the finishing
 * message calls reset.
 */
package tk.ixvelin.cleancache;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evletra.aaaa.sdk.RecommendApp;
import com.evletra.aaaa.sdk.RecommendAppActivity;
import com.evletra.aaaa.sdk.VersionChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CleanerHandler extends Handler {
	final CleanerActivity activity;

	CleanerHandler(CleanerActivity cleanerActivity) {
		activity = cleanerActivity;
	}

	// Handle messages
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case VersionChecker.Defs.BRING_USER_TO_UPDATE:
			//检查更新完成时的通知
			if (!activity.isFinishing() && SettingActivity.isAutoUpdate(activity)) {
				String updateMsg = "";
				if (msg.obj != null) {
					JSONObject obj = (JSONObject) msg.obj;
					if (obj.has("update_info")) {
						try {
							updateMsg = obj.getString("update_info");
						} catch (JSONException e) {
							e.printStackTrace();
							updateMsg = "";
						}
					}
				}
				
				String showMsg = activity.getString(R.string.notice_update_msg);
				if (!updateMsg.equals("")) showMsg += "\n\n" + activity.getString(R.string.what_is_new) + "\n\n" + updateMsg;
				new AlertDialog.Builder(activity)
						.setMessage(showMsg)
						.setPositiveButton(activity.getString(R.string.menu_update),
								new RateAppDialogListener(this))
						.setNegativeButton(activity.getString(R.string.update_later),
								new DialogDismissListener(this)).show();
			}
			break;

		case VersionChecker.Defs.POP_RECOMMEND_APP:
			//显示推荐应用
			if (msg.obj != null) {
				RecommendApp app = (RecommendApp) msg.obj;
				Intent intent = new Intent(activity, RecommendAppActivity.class);
				intent.putExtra("recommend_app", app);
				activity.startActivity(intent);
			}
			break;

		case VersionChecker.Defs.UPDATE_APP_DATA:
			//更新App Turbo状态
			if (msg.obj != null) {
				JSONObject obj = (JSONObject) msg.obj;
				if (obj.has("appturbo")) {
					try {
						int at = obj.getInt("appturbo");
						if (at == 1) {
							SettingActivity.setAppTurboEnabled(activity, true);
						} else {
							SettingActivity.setAppTurboEnabled(activity, false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;

		case VersionChecker.Defs.NO_UPDATE:
			//无需更新通知
			if (!activity.isFinishing()) {
				new AlertDialog.Builder(activity)
						.setMessage(R.string.no_update_txt)
						.setPositiveButton(activity.getString(R.string.ok),
								new DialogCancelListener(this)).show();
			}
			break;

		case 1048590:
			//4秒后隐藏
			activity.showNotice();
			sendEmptyMessageDelayed(1048591, 4000);
			break;
			
		case 1048591:
			activity.hideNotice();
			break;
			
		case 1048581:
			//记录新安装的应用
			AppUtils.logDebug("CleanerActivity", "--installed: "
					+ msg.getData().getString("PackageName"));
			break;
			
		case 1048582:
			//删除已卸载应用
			String removePkgName = msg.getData().getString("PackageName");
			AppUtils.logDebug("CleanerActivity", "--uninstalled: " + removePkgName);
			if (activity.adapter != null) activity.adapter.removePackage(removePkgName);
			activity.onPackageRemoved(removePkgName);
			break;
			
		case 1048577:
			//排序应用列表
			int type = msg.getData().getInt("SORT_TYPE");
			// The chosen sort is saved as the default only when the setting asks for it. The
			// adapter sorts and refreshes itself.
			if (SettingActivity.isSaveDefaultSortType(activity)) {
				SettingActivity.setDefaultSortType(activity, type);
			}
			if (activity.adapter != null) {
				activity.adapter.setSortType(type);
			}
			break;

		case 1048583:
			//设置应用列表
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> apps = (List<Map<String, Object>>) msg.obj;
			if (apps != null) {
				activity.adapter = new AppCacheAdapter(activity, apps, R.layout.appsd_app_list_item);
				activity.listView.setVisibility(View.VISIBLE);
				activity.listView.setAdapter(activity.adapter);
			}
			activity.onAppListLoaded();
			activity.refreshViews();
			break;

		case 1048592:
			//添加一个扫描到的应用
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			String pkgName = (String) map.get("AppPackageName");
			if (pkgName.startsWith("com.android.brow")) {
				Log.e("fkfkf", pkgName);
			}
			// The first scanned row creates the adapter with an empty list and shows the progress
			// bar, sized to appCount and starting at 0. The adapter is attached after the row is
			// added. Later rows are appended and only notified, not re-attached.
			if (activity.adapter == null) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				activity.adapter = new AppCacheAdapter(activity, list, R.layout.appsd_app_list_item);
				activity.listView.setVisibility(View.VISIBLE);
				if (activity.progressLayout.getVisibility() != View.VISIBLE) {
					activity.progressLayout.setVisibility(View.VISIBLE);
					activity.progressBar.setMax(activity.appCount);
					activity.progressBar.setProgress(0);
				}
				activity.adapter.add(map);
				activity.listView.setAdapter(activity.adapter);
			} else {
				// An empty adapter, for example after a clear, makes the list and progress bar
				// visible again before the row is added.
				if (activity.adapter.isEmpty()) {
					if (activity.progressLayout.getVisibility() != View.VISIBLE) {
						activity.progressLayout.setVisibility(View.VISIBLE);
						activity.progressBar.setMax(activity.appCount);
						activity.progressBar.setProgress(0);
					}
					activity.listView.setVisibility(View.VISIBLE);
					activity.adapter.add(map);
					activity.adapter.notifyDataSetChanged();
				} else {
					activity.adapter.add(map);
					activity.adapter.notifyDataSetChanged();
				}
			}
			break;
			
		case 1048584:
			// Restores the idle state. reset then turns the rows appended one by one into the
			// adapter's full set, so later filtering and sorting include them.
			activity.setProgressBarIndeterminateVisibility(false);
			activity.refreshViews();
			
			activity.clearButton.setVisibility(View.VISIBLE);
			activity.progressBar.setProgress(0);
			activity.isClearing = false;
			if (activity.adapter != null) activity.adapter.reset();
			break;
			
		case 1048585:
			if (activity.adapter != null) activity.adapter.clear();
			activity.refreshViews();
			activity.updateCacheInfo();
			break;
			
		case 1048586:
			//清除所有缓存完成
			long totalFreed = AppUtils.getAvailableStorageSize(activity) - activity.availableBeforeClear;
			if (totalFreed < 0) totalFreed = 0;
			Toast.makeText(activity,
					activity.getString(R.string.toast_total_free) + " " 
					+ AppUtils.formatSize(totalFreed) + " "
					+ activity.getString(R.string.toast_cache_file),
					Toast.LENGTH_SHORT).show();
			
			activity.cacheSize = 0;
			// The activity finishes only when this was a clear-all run and the
			// exit-after-clear-all setting is on; otherwise onClearAllDone runs.
			if (!activity.isClearingAll || !SettingActivity.isExitAfterClearAll(activity)) {
				activity.onClearAllDone();
			} else activity.finish();
			activity.refreshViews();
			activity.updateCacheInfo();
			WidgetMain.clearCacheAndUpdate(activity, 0L);
			break;
			
		case 1048587:
			activity.isClearingAll = false;
			activity.dismissClearDialog();
			break;

		case 1048588:
			// arg1 carries the progress value.
			activity.updateClearProgress(msg.arg1);
			break;
			
		case 1048589:
			//显示EULA
			try {
				EulaHelper.showEula(activity, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
}
