package tk.ixvelin.cleancache;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the app list as the text changes; only onTextChanged does any work.
 */
class SearchTextWatcher
    implements android.text.TextWatcher
{

    final CleanerActivity activity;

    SearchTextWatcher(CleanerActivity cleaneractivity)
    {
        activity = cleaneractivity;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        String s = charsequence.toString();
        // Text changes that arrive before the adapter exists are ignored.
        if(activity.adapter==null)
            return;
        // the hint text itself is treated as an empty filter
        if(s.equals(activity.getString(R.string.search_tip)))
            s = "";
        // Filtering runs on every keystroke, including when the text becomes empty.
        activity.adapter.filter(s.toString());
        return;
    }
}
