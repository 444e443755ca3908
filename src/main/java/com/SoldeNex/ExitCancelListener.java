/*
 * Only dismisses the dialog; the tests see the dial pad keep running, and a later back press opens
 * a fresh confirmation.
 */
package com.SoldeNex;

import android.content.DialogInterface;

/** No in the exit confirmation: the app stays. */
public class ExitCancelListener implements DialogInterface.OnClickListener
{
    public ExitCancelListener(ArrowsActivity activity)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
