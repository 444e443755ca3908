/*
 * Forwards the end button's click to ArrowsActivity.endCall; the tests then see the dialog closed
 * after the next poll.
 */
package com.SoldeNex;

import android.view.View;

/** End in the in-call dialog. */
public class CallButtonListener implements View.OnClickListener
{
    private final ArrowsActivity activity;

    public CallButtonListener(ArrowsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.endCall();
    }
}
