/*
 * Empties the shared number field and returns true, which consumes the long press so no delete
 * click follows it; the contact name is left as it is.
 */
package com.SoldeNex;

import android.view.View;

/** A long press of the delete key clears the number. */
public class LongPressDeleteListener implements View.OnLongClickListener
{
    public LongPressDeleteListener(ArrowsActivity activity)
    {
    }

    @Override
    public boolean onLongClick(View v)
    {
        ArrowsActivity.numberField.setText("");
        return true;
    }
}
