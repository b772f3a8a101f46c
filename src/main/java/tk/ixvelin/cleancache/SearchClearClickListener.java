/*
 * Clears the search box; setText fires any attached TextWatcher, such as SearchTextWatcher, which
 * then filters with an empty string.
 */
package tk.ixvelin.cleancache;

import android.view.View;

class SearchClearClickListener
    implements android.view.View.OnClickListener
{

    final CleanerActivity activity;

    SearchClearClickListener(CleanerActivity cleanerActivity)
    {
        activity = cleanerActivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.searchEditText.setText("");
    }
}
