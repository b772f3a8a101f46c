/*
 * Toggle for the search bar: with an empty box it hides the search layout, otherwise it only
 * clears the text, so a second press is needed to hide it.
 */
package tk.ixvelin.cleancache;

import android.view.View;

class SearchToggleClickListener
    implements android.view.View.OnClickListener
{

    final CleanerActivity activity;

    SearchToggleClickListener(CleanerActivity cleanerActivity)
    {
        activity = cleanerActivity;
    }

    @Override
    public void onClick(View view)
    {
        String text = activity.searchEditText.getText().toString();
        if(text.equals(""))
        {
            activity.searchLayout.setVisibility(View.GONE);
        } else
        {
            activity.searchEditText.setText("");
        }
    }
}
