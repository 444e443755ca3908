/*
 * Each run takes GetCurrentViewStrJNI's text and hands it, when non-empty, to handleStatusMessage.
 * If the call dialog is up, it then copies statusMessage and the dial pad's name and number fields
 * into the dialog, so the dialog mirrors the pad. The status is handled first so the dialog can
 * show a statusMessage updated in the same run.
 */
package com.SoldeNex;

/**
 * One poll of the native dialer: its status lines go to handleStatusMessage, and while the in-call
 * dialog shows, its status, contact name and number are filled in.
 */
public class PollTask implements Runnable
{
    private final ArrowsActivity activity;

    public PollTask(ArrowsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        String s = activity.GetCurrentViewStrJNI();
        if ((s != null) && (s.length() > 0))
        {
            activity.handleStatusMessage(s);
        }
        if ((activity.callDialog != null) && activity.callDialog.isShowing())
        {
            activity.callStatusView.setText(ArrowsActivity.statusMessage);
            activity.callerNameView.setText(ArrowsActivity.contactNameView.getText());
            activity.callerNumberView.setText(ArrowsActivity.numberField.getText());
        }
    }
}
