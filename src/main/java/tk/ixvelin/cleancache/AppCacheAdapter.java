/*
 * Backs the app cache list, where each row is a Map with the keys AppName, AppIcon, AppSize,
 * AppPackageName and the Long AppSizeValue. Two lists are kept: items is what the list view shows,
 * and allItems is the full set from which filter rebuilds items before re-sorting. Rows arrive
 * through add, which touches only items, so reset must run afterwards to make them part of
 * allItems; CleanerHandler calls reset when a clear ends. setSortType, filter, removePackage and
 * clear notify the view themselves, while add and sortItems leave that to the caller.
 */
package tk.ixvelin.cleancache;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 用于列表显示的适配器
public class AppCacheAdapter extends BaseAdapter {
	/**
	 * This is the caller's list itself, not a copy, so the caller sees every add, remove and
	 * filter made here.
	 */
	List items = null;
	/**
	 * Unfiltered snapshot; filter and reset rebuild items from it.
	 */
	List allItems = null;
	int layoutId;
	Context context = null;

	private LayoutInflater inflater = null;
	/**
	 * A value of -1 means unsorted. Types 0 and 1 sort by AppSizeValue descending and ascending,
	 * and 2 and 3 sort by AppName ascending and descending, ignoring case.
	 */
	private int sortType = -1;
	private String filterText = "";

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = inflater.inflate(layoutId, null);
		} else view = convertView;

		TextView text_title = (TextView) view.findViewById(R.id.app_title);
		ImageView image_icon = (ImageView) view.findViewById(R.id.app_icon);
		TextView text_size = (TextView) view.findViewById(R.id.app_size);
		TextView text_last_modified = (TextView) view.findViewById(R.id.app_last_modified);
		text_title.setText((String) ((Map) items.get(position)).get("AppName"));
		image_icon.setImageDrawable((Drawable) ((Map) items.get(position)).get("AppIcon"));
		text_size.setText((String) ((Map) items.get(position)).get("AppSize"));
		// AppSizeValue must be present, because unboxing a missing Long throws.
		long sizeValue = (Long) ((Map) items.get(position)).get("AppSizeValue");
		text_last_modified.setText("Cache Size:");

		// 按缓存大小设置文字颜色
		if (sizeValue >= 500 * 1024) {
			text_last_modified.setTextColor(0xffd0544a);
			text_size.setTextColor(0xffd0544a);
		} else if (sizeValue >= 50 * 1024) {
			text_last_modified.setTextColor(0xffd0a646);
			text_size.setTextColor(0xffd0a646);
		} else {
			text_last_modified.setTextColor(0xff62b43f);
			text_size.setTextColor(0xff62b43f);
		}

		return view;
	}

	public AppCacheAdapter(Activity cleanerActivity, List objects, int layoutRes) {
		items = objects;
		allItems = new ArrayList<Map<String, Object>>();
		allItems.addAll(items);
		layoutId = layoutRes;
		inflater = (LayoutInflater) cleanerActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = cleanerActivity;
	}

	private void swap(List list, int index1, int index2) {
		Object tmp = list.get(index1);
		list.set(index1, list.get(index2));
		list.set(index2, tmp);
	}

	/**
	 * Returns true when map1 belongs after map2 under sortType. Any value outside 0 to 3 gives
	 * false, so the order stays unchanged.
	 */
	private boolean shouldSwap(Map map1, Map map2) {
		boolean shouldSwap = false;
		if (sortType == 2 || sortType == 3) {
			shouldSwap = ((String) map1.get("AppName"))
					.compareToIgnoreCase((String) map2.get("AppName")) > 0;
			if (sortType == 3)
				shouldSwap = !shouldSwap;
		} else if (sortType == 1 || sortType == 0) {
			shouldSwap = (Long) map1.get("AppSizeValue") > (Long) map2.get("AppSizeValue");
			if (sortType == 0)
				shouldSwap = !shouldSwap;
		}

		return shouldSwap;
	}

	/**
	 * 清空列表项
	 */
	public void clear() {
		items.clear();
		allItems.clear();
		this.notifyDataSetChanged();
	}

	public void setSortType(int type) {
		sortType = type;
		sortItems();
		this.notifyDataSetChanged();
	}

	/**
	 * 过滤列表项
	 * 
	 * @param text
	 */
	public void filter(String text) {
		filterText = text;
		// If there is no full set yet, items is left as is, but the text is still remembered for
		// the next reset.
		if (allItems.size() == 0) return;
		
		items.clear();
		items.addAll(allItems);
		int size = items.size();
		// Walking backwards keeps the remaining indices valid after each remove. An empty text
		// matches every name.
		for (int i = size - 1; i >= 0; i--) {
			if (!((String) ((Map) items.get(i)).get("AppName"))
					.toLowerCase().contains(text.toLowerCase())) {
				items.remove(i);
			}
		}

		sortItems();
		this.notifyDataSetChanged();
	}

	public void add(Map item) {
		items.add(item);
	}

	public int getSortType() {
		return sortType;
	}

	/**
	 * 删除指定包名的列表项
	 * 
	 * @param packageName
	 */
	public void removePackage(String packageName) {
		// Only the first matching row is removed from each list.
		for (int i = 0; i < items.size(); i++) {
			if (((String) ((Map) items.get(i)).get("AppPackageName")).equals(packageName)) {
				items.remove(i);
				break;
			}
		}

		for (int i = 0; i < allItems.size(); i++) {
			if (((String) ((Map) allItems.get(i)).get("AppPackageName")).equals(packageName)) {
				allItems.remove(i);
				break;
			}
		}

		this.notifyDataSetChanged();
	}

	/**
	 * 排序列表
	 */
	public void sortItems() {
		// Bubble sort: each outer pass carries the row that should come first forward to position
		// i by adjacent swaps from the end. For example, sizes 10, 30, 20 with type 1 become 10,
		// 20, 30 after one swap. The caller must notify the view.
		if (sortType > -1) {
			for (int i = 0; i < items.size() - 1; i++) {
				for (int j = items.size() - 2; j >= i; j--) {
					if (this.shouldSwap((Map) items.get(j), (Map) items.get(j + 1))) {
						this.swap(items, j, j + 1);
					}
				}
			}
		}
	}

	/**
	 * 以当前列表项作为全部项并重新过滤
	 */
	public void reset() {
		// Makes the rows added since the last snapshot part of the full set, then reapplies the
		// saved filter, which also re-sorts and notifies.
		allItems.clear();
		allItems.addAll(items);
		this.filter(filterText);
	}
}
