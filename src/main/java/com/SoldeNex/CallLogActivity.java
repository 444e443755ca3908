/*
 * Rebuilds the list on every resume from ArrowsActivity's dialLog and callLog arrays, skipping
 * null and empty slots. On a pick it copies the entry's name and number back to the dial pad and
 * switches MainActivity's tab host to tab 0. The entries list holds the raw strings and the
 * adapter shows formatted copies at the same positions, so a clicked position indexes straight
 * into entries.
 */
package com.SoldeNex;

import android.app.ListActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Tab 1: the dial pad's dial log and call log, newest first. Picking an entry puts its name and
 * number on the dial pad as a picked contact and shows the dial pad.
 */
public class CallLogActivity extends ListActivity
{
    /** The dial pad whose logs are shown; ArrowsActivity sets it. */
    public static ArrowsActivity arrowsActivity = null;
    
    private final ArrayList<String> entries = new ArrayList<String>();

    @Override
    protected void onResume()
    {
        super.onResume();
        // Cleared before refilling so the raw entries stay matched, position for position, with
        // the new adapter's lines.
        entries.clear();
        ArrayList<String> lines = new ArrayList<String>();
        if (arrowsActivity != null)
        {
            addEntries("Dialled", arrowsActivity.dialLog, lines);
            addEntries("Call", arrowsActivity.callLog, lines);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
    }

    // Each entry is name@number@date; a call log entry also ends with its length.
    private void addEntries(String kind, String[] log, ArrayList<String> lines)
    {
        for (String entry : log)
        {
            if ((entry != null) && (entry.length() > 0))
            {
                entries.add(entry);
                lines.add(kind + ": " + entry.replace("@", "\n"));
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Example: x@777@date splits into the name x and the number 777; an entry without any @
        // gives an empty number.
        String[] fields = entries.get(position).split("@");
        ArrowsActivity.savedContactName = fields[0];
        ArrowsActivity.savedContactNumber = fields.length > 1 ? fields[1] : "";
        ArrowsActivity.useSavedContact = false;
        ArrowsActivity.contactNameView.setText(ArrowsActivity.savedContactName);
        ArrowsActivity.numberField.setText(ArrowsActivity.savedContactNumber);
        MainActivity.tabHost.setCurrentTab(0);
    }
}
