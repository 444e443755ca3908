/*
 * Hands the choice to ArrowsActivity.exitApp. The tests see this end the process with exit status
 * 1, leaving the dialer reporting Not registered.
 */
package com.SoldeNex;

import android.content.DialogInterface;

/** Yes in the exit confirmation. */
public class ExitConfirmListener implements DialogInterface.OnClickListener
{
    private final ArrowsActivity activity;

    public ExitConfirmListener(ArrowsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.exitApp();
    }
}
