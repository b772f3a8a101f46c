/*
 * Filters the activity's app list as the search text changes, passing the whole current text to
 * the adapter's filter; the before and after callbacks do nothing.
 */
package tk.ixvelin.cleancache;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher
    implements android.text.TextWatcher
{

    final CleanerActivity activity;

    SearchTextWatcher(CleanerActivity cleanerActivity)
    {
        activity = cleanerActivity;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String text = s.toString();
        // Text can change before the adapter is built, and those changes are skipped rather than
        // filtered.
        if(activity.adapter==null)
            return;
        // the hint text itself is treated as an empty filter
        if(text.equals(activity.getString(R.string.search_tip)))
            text = "";
        activity.adapter.filter(text);
    }
}
