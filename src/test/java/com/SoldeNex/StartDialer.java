/*
 * Starts the app, waits three seconds of real time so the poll can post its updates, then prints
 * each dial pad text field, and the title of any dialog still open.
 */
package com.SoldeNex;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;

/**
 * The start command (README): launches MainActivity as a device would, lets the poll run for a few
 * seconds, and prints what the dial pad shows.
 */
public class StartDialer extends DialerTestBase
{
    @Test
    public void run()
    {
        start();
        poll(3000);
        // The texts are read from the dial pad's own window, because it is hosted inside
        // MainActivity's tab.
        View pad = dialPad.getWindow().getDecorView();
        System.out.println("title:      " + text(pad, R.id.title));
        System.out.println("status:     " + text(pad, R.id.status));
        System.out.println("sub status: " + text(pad, R.id.subStatus));
        System.out.println("balance:    " + text(pad, R.id.balance));
        System.out.println("number:     " + text(pad, R.id.contactNo));
        System.out.println("footer:     " + text(pad, R.id.footer));
        AlertDialog dialog = getLatestAlertDialog();
        // A dialog that was shown and then dismissed is still the latest one, so the check on
        // isShowing leaves it out.
        if ((dialog != null) && dialog.isShowing())
        {
            System.out.println("dialog:     " + shadowOf(dialog).getTitle());
        }
    }
}
