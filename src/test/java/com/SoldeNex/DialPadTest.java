/*
 * Each test starts the app through DialerTestBase and, after polling, checks the dial pad's views,
 * ArrowsActivity's statics and the saved settings. saveOperatorCode fills in and saves the
 * operator dialog, then polls so that the reconnect takes effect.
 */
package com.SoldeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

/** Jobs 1 to 4 and 7: start, operator code, saved settings, dial pad entry, status display. */
public class DialPadTest extends DialerTestBase
{
    @Test
    public void startShowsBothTabsAndPollsTheDialer()
    {
        start();
        assertEquals(2, main.getTabHost().getTabWidget().getTabCount());
        assertSame(dialPad, main.getLocalActivityManager().getCurrentActivity());
        // 700 ms of polling is enough for the first status to reach the status view.
        poll(700);
        assertEquals("Not registered", text(dialPad.getWindow().getDecorView(), R.id.status));

        // A rotation or a close destroys the screen; its poll loop ends with it.
        app.pause().stop().destroy();
        // 600 ms after destroy, no thread counted by pollThreads is left.
        sleep(600);
        assertTrue(pollThreads().isEmpty());
    }

    private AlertDialog saveOperatorCode(String code)
    {
        AlertDialog dialog = getLatestAlertDialog();
        assertEquals("Enter operator code", shadowOf(dialog).getTitle());
        ((EditText) dialog.findViewById(R.id.operator_code)).setText(code);
        // The positive button is Save, handled by OperatorSaveListener.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        poll(700);
        return dialog;
    }

    @Test
    public void operatorCodeIsAskedForUntilOneIsSaved()
    {
        start();
        AlertDialog empty = saveOperatorCode("");
        // An empty code is not accepted: a new operator dialog replaces the old one and nothing is
        // saved.
        assertNotSame(empty, getLatestAlertDialog());
        assertEquals("", prefs().getString("dialer_settings", ""));

        saveOperatorCode("123");
        assertEquals("Registered", ArrowsActivity.statusText);
        // Saved settings are newline-separated, with the code on the first line and 5060 on the
        // sixth; the other lines are empty here.
        assertEquals("123\n\n\n\n\n5060\n\n", prefs().getString("dialer_settings", ""));

        // Item 1000 reopens the operator dialog, whose negative button just dismisses it.
        menu(1000);
        AlertDialog settings = getLatestAlertDialog();
        assertTrue(settings.isShowing());
        settings.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(settings.isShowing());
    }

    @Test
    public void savedSettingsConnectWithoutAsking()
    {
        startRegistered();
        // Settings saved beforehand connect without any dialog and load the domain.
        assertNull(getLatestAlertDialog());
        assertEquals("Registered", ArrowsActivity.statusText);
        assertEquals("sip.test", ArrowsActivity.sipDomain);
    }

    @Test
    public void keysEnterTheNumber()
    {
        start();
        int[] keys = { R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.hash };
        for (int key : keys)
        {
            // Each key adds its character at the cursor, building 123456789*# in order.
            lift(key);
        }
        View zero = dialPad.findViewById(R.id.zero);
        zero.performClick();
        // A click and then a long click on 0 add 0 and then +.
        zero.performLongClick();
        assertEquals("123456789*#0+", ArrowsActivity.numberField.getText().toString());

        View delete = dialPad.findViewById(R.id.delete);
        delete.performClick();
        assertEquals("123456789*#0", ArrowsActivity.numberField.getText().toString());
        delete.performLongClick();
        assertEquals("", ArrowsActivity.numberField.getText().toString());
        // Delete on an empty field leaves it empty.
        delete.performClick();
        assertEquals("", ArrowsActivity.numberField.getText().toString());
    }

    @Test
    public void statusLinesFollowTheDialer()
    {
        startRegistered();
        View pad = dialPad.getWindow().getDecorView();
        assertEquals("Operator 77", text(pad, R.id.title));
        assertEquals("alice@sip.test", text(pad, R.id.subStatus));
        assertEquals("Balance: 0.00", text(pad, R.id.balance));
        // The footer joins the SIP domain and the port with a colon.
        assertEquals("sip.test:5070", text(pad, R.id.footer));

        dial("555");
        poll(2600);
        assertEquals("Connected", text(pad, R.id.status));
        // Once connected, the sub-status shows the number, then the elapsed time on the next line.
        assertTrue(text(pad, R.id.subStatus).startsWith("555\n00:0"));
    }
}
