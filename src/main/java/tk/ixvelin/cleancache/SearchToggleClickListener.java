package tk.ixvelin.cleancache;

import android.view.View;

class SearchToggleClickListener
    implements android.view.View.OnClickListener
{

    final CleanerActivity activity;

    SearchToggleClickListener(CleanerActivity cleaneractivity)
    {
        activity = cleaneractivity;
    }

    @Override
    public void onClick(View view)
    {
        // A tap with text in the field clears the text. A tap on an empty field hides the search
        // bar.
        String s = activity.searchEditText.getText().toString();
        if(s.equals(""))
        {
            activity.searchLayout.setVisibility(View.GONE);
            return;
        } else
        {
            activity.searchEditText.setText("");
            return;
        }
    }
}
