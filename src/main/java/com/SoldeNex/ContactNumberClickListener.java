/*
 * Starts the system picker over phone data rows, so the result names one number rather than a
 * whole contact; the request code 1 has to match the code ArrowsActivity's result handler expects.
 */
package com.SoldeNex;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/** Tapping the number field opens the contact picker on phone rows; onActivityResult reads request 1. */
public class ContactNumberClickListener implements View.OnClickListener
{
    private final ArrowsActivity activity;

    public ContactNumberClickListener(ArrowsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 1);
    }
}
