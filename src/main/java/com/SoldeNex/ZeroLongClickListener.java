/*
 * Wraps a ZeroLongPressListener made at construction and returns true, which consumes the long
 * press so no click adds a 0 after the +.
 */
package com.SoldeNex;

import android.view.View;

/** The 0 key's long click, which runs ZeroLongPressListener's "+". */
public class ZeroLongClickListener implements View.OnLongClickListener
{
    private final ZeroLongPressListener longPress;

    public ZeroLongClickListener(ArrowsActivity activity)
    {
        longPress = new ZeroLongPressListener(activity);
    }

    @Override
    public boolean onLongClick(View v)
    {
        longPress.run();
        return true;
    }
}
