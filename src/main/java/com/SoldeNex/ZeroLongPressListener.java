/*
 * Being a Runnable, it can be run directly, as ZeroLongClickListener does; the + lands at the
 * cursor just like a digit.
 */
package com.SoldeNex;

/** A long press of the 0 key: inserts "+" at the start of the selection. */
public class ZeroLongPressListener implements Runnable
{
    public ZeroLongPressListener(ArrowsActivity activity)
    {
    }

    @Override
    public void run()
    {
        ArrowsActivity.numberField.getText().insert(ArrowsActivity.numberField.getSelectionStart(), "+");
    }
}
