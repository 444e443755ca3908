/*
 * Drives the dial pad through handleStatusMessage, start and the menu, and checks the static
 * fields, the logs and the saved preferences that result. Most tests use the registered start so
 * the poll has already brought the status to Registered.
 */
package com.SoldeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;

/** The rules the jobs rest on: status lines, saved settings, the operator prefix, the 30-entry logs. */
public class StatusRulesTest extends DialerTestBase
{
    @Test
    public void eventLineKindsAndBits()
    {
        startRegistered();
        // The settings are cleared, and the assertion below shows that the "5,61" message writes
        // them back from memory.
        prefs().edit().clear().commit();
        dialPad.handleStatusMessage("5,61");
        assertEquals(2, ArrowsActivity.callMode);
        assertEquals(1, MainActivity.tabHost.getCurrentTab());
        assertTrue(prefs().getString("dialer_settings", "").startsWith("77\nalice\nsip.test\npw\n\n5070\nrealm"));

        // The low byte selects the kind of event and the higher bits hold the seconds: 15362 is 2
        // | 60 << 8, which logs 01 M:00 S.
        ArrowsActivity.currentCallLogEntry = "Bob@1@d";
        dialPad.handleStatusMessage("2");
        // Kind 2 with zero seconds leaves the newest log entry empty.
        assertEquals("", dialPad.callLog[0]);
        dialPad.handleStatusMessage("15362");
        assertEquals("Bob@1@d 01 M:00 S", dialPad.callLog[0]);
        // 3725 seconds is 1 h 2 min 5 s, and this entry pushes the earlier one down to index 1.
        dialPad.handleStatusMessage("" + (2 | 3725 << 8));
        assertEquals("Bob@1@d 1 H:02 M:05 S", dialPad.callLog[0]);
        assertEquals("Bob@1@d 01 M:00 S", dialPad.callLog[1]);
    }

    @Test
    public void statusLinesKeepTheCallDialogWhileTheCallProgresses()
    {
        startRegistered();
        dial("555");
        AlertDialog call = getLatestAlertDialog();
        // An escaped \n in the sub status becomes a real line break, and Registered before the
        // call progresses leaves the call dialog open.
        dialPad.handleStatusMessage("0\n4\nT\nRegistered\na\\nb");
        assertTrue(call.isShowing());
        assertEquals("a\nb", ArrowsActivity.subStatusText);
        // A trailing # is shown as "..".
        dialPad.handleStatusMessage("0\n4\nT\nRinging#");
        assertEquals("Ringing..", ArrowsActivity.statusText);
        // Once the call has reached Ringing, a return to Registered closes the call dialog.
        dialPad.handleStatusMessage("0\n4\nT\nRegistered");
        assertFalse(call.isShowing());
    }

    @Test
    public void savedSettingsAreReadByPosition()
    {
        // A proxy of "x" lands at position five, a port of "50 60" is read as "5060", and an
        // absent realm becomes "".
        prefs().edit().putString("dialer_settings", "0\nu\nd\np\nx\n50 60").commit();
        start();
        assertTrue(getLatestAlertDialog().isShowing());
        assertEquals(0, ArrowsActivity.operatorCode);
        assertEquals("x", ArrowsActivity.sipProxy);
        assertEquals("5060", ArrowsActivity.sipPort);
        assertEquals("", ArrowsActivity.sipRealm);

        // A preset operator code takes the place of the saved 0, and with it the start registers
        // within 600 ms.
        DialerConfig.hasPresetOperator = true;
        DialerConfig.presetOperatorCode = 42;
        start();
        assertEquals(42, ArrowsActivity.operatorCode);
        poll(600);
        assertEquals("Registered", ArrowsActivity.statusText);
    }

    @Test
    public void operatorPrefixIsHiddenAndPutBack()
    {
        // With prefix 91, a saved code of 91123 is shown as 123, and an entry of 456 is saved back
        // as 91456.
        DialerConfig.hasOperatorPrefix = true;
        DialerConfig.operatorPrefix = 91;
        prefs().edit().putString("dialer_settings", "91123\n").commit();
        start();
        poll(600);
        menu(1000);
        AlertDialog settings = getLatestAlertDialog();
        EditText code = (EditText) settings.findViewById(R.id.operator_code);
        assertEquals("123", code.getText().toString());
        code.setText("456");
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // poll(0) only runs the work that the OK button posted.
        poll(0);
        assertEquals(91456, ArrowsActivity.operatorCode);
    }

    @Test
    public void logsKeepThirtyEntriesNewestFirst()
    {
        String log = "";
        // Thirty-one entries are saved, but only thirty are loaded, so entry 31 never appears and
        // entry 30 sits at index 29.
        for (int i = 1; i <= 31; i++)
        {
            log += "n@" + i + "@d\n\n";
        }
        prefs().edit().putString("dial_log", log).commit();
        startRegistered();
        assertEquals("n@30@d", dialPad.dialLog[29]);
        dial("555");
        // The new dial goes first, which moves entry 29 to the last slot and drops entry 30.
        assertTrue(dialPad.dialLog[0].startsWith("Unknown@555@"));
        assertEquals("n@29@d", dialPad.dialLog[29]);
        assertEquals(30, prefs().getString("dial_log", "").split("\n").length);
    }
}
