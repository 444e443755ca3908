/*
 * Reads the typed code and puts operatorPrefix in front when a prefix is configured and the text
 * is non-empty. It keeps only the digits, as a long, and stores that in
 * ArrowsActivity.operatorCode before calling reconnect.
 */
package com.SoldeNex;

import android.content.DialogInterface;

/**
 * Save in the operator dialog: the digits typed, with the operator prefix that the dialog strips put
 * back in front, become the operator code, and the dialer connects with it.
 */
public class OperatorSaveListener implements DialogInterface.OnClickListener
{
    private final ArrowsActivity activity;

    public OperatorSaveListener(ArrowsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        String code = activity.operatorCodeField.getText().toString();
        if (DialerConfig.hasOperatorPrefix && (code.length() > 0))
        {
            code = DialerConfig.operatorPrefix + code;
        }
        // Non-digits are skipped: with prefix 44 and typed 1-2, the text 441-2 gives 4412. Empty
        // text gives 0, and more than 18 digits may wrap past the range of a long.
        long k = 0;
        for (int i = 0; i < code.length(); ++i)
        {
            if ((code.charAt(i) >= '0') && (code.charAt(i) <= '9'))
            {
                k = (k * 10) + (code.charAt(i) - '0');
            }
        }
        ArrowsActivity.operatorCode = k;
        activity.reconnect();
    }
}
