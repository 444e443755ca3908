/*
 * Inserts at the selection start without replacing any selected text, so a selected range stays
 * and the 0 goes before it.
 */
package com.SoldeNex;

import android.view.View;

/** The 0 key: inserts "0" at the start of the selection, as the other digit keys do. */
public class ZeroClickListener implements View.OnClickListener
{
    public ZeroClickListener(ArrowsActivity activity)
    {
    }

    @Override
    public void onClick(View v)
    {
        ArrowsActivity.numberField.getText().insert(ArrowsActivity.numberField.getSelectionStart(), "0");
    }
}
