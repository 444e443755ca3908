/*
 * Drives the dial pad through DialerTestBase's helpers. Each test starts the app, types or dials a
 * number, advances the poll loop with poll, and then checks ArrowsActivity's statics, the saved
 * preferences and the latest AlertDialog. exitStatus lets exit paths run inside a test by turning
 * System.exit into a caught exception, and the audio test listens to every AudioTrack write.
 */
package com.SoldeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

/** Jobs 5, 6, 8, 9, 14 and 15: calls, their end, the menu, exit, call audio and the SMS address. */
public class CallTest extends DialerTestBase
{
    @Test
    public void callIsLoggedAndShownInTheCallDialog()
    {
        startRegistered();
        ArrowsActivity.contactNameView.setText("Bob");
        dial("555");
        poll(600);
        // The saved dial log starts with the newest entry, stored as name@number@date.
        assertTrue(prefs().getString("dial_log", "").startsWith("Bob@555@"));
        AlertDialog dialog = getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Calling..", text(dialog.getWindow().getDecorView(), R.id.callstatus));
        assertEquals("Bob", text(dialog.getWindow().getDecorView(), R.id.callernameTextview));
        assertEquals("555", text(dialog.getWindow().getDecorView(), R.id.callermobilenumberTextview));
        // At the default width the call status text is 18 px; the wide-screen test below expects
        // 28.
        assertEquals(18, ((TextView) dialog.findViewById(R.id.callstatus)).getTextSize(), 0.5);
    }

    @Test
    @Config(qualifiers = "w640dp")
    public void wideScreensGetTheLargeCallDialog()
    {
        startRegistered();
        // At the default density, 640 dp is 640 px, and that width selects the larger dialog text.
        assertEquals(640, MainActivity.screenWidth);
        dial("555");
        assertEquals(28, ((TextView) getLatestAlertDialog().findViewById(R.id.callstatus)).getTextSize(), 0.5);
    }

    @Test
    public void noCallWithoutANumberOrARegistration()
    {
        start();
        AlertDialog operator = getLatestAlertDialog();
        dial("");
        // An empty number opens nothing, so the latest dialog is still the operator prompt.
        assertSame(operator, getLatestAlertDialog());
        poll(600);
        dial("555");
        AlertDialog dialog = getLatestAlertDialog();
        poll(600);
        // Dialing while unregistered leaves whatever dialog opened closed after one poll.
        assertEquals("Not registered", ArrowsActivity.statusText);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void endedCallGoesToTheCallLogWithItsLength()
    {
        startRegistered();
        dial("555");
        // 3300 ms lets the call connect; call flags of 1 mean only bit 0, in call, is set.
        poll(3300);
        assertEquals(1, dialPad.getCallFlags());
        getLatestAlertDialog().findViewById(R.id.btEndCall).performClick();
        poll(600);
        assertFalse(getLatestAlertDialog().isShowing());
        // The ended call is logged with its length appended and Unknown as the name, since no
        // contact was picked; the pattern accepts 1 to 3 seconds to allow for timing.
        assertTrue(dialPad.callLog[0], dialPad.callLog[0].matches("Unknown@555@.* 00 M:0[1-3] S"));
        assertTrue(prefs().getString("call_log", "").startsWith(dialPad.callLog[0] + "\n"));

        dial("556");
        poll(600);
        // Back after only 600 ms of polling ends the call; slot 1 staying empty shows that this
        // call added no call log entry.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        poll(600);
        assertEquals("Call Ended", ArrowsActivity.statusText);
        assertFalse(getLatestAlertDialog().isShowing());
        assertEquals("", dialPad.callLog[1]);
    }

    @Test
    public void menuReconnectsCallsTheIvrAndOpensTheCallLogForAPresetOperator()
    {
        startRegistered();
        // Settings are wiped so that the next assertion proves item 1001 writes them again, with
        // the operator code first.
        prefs().edit().clear().commit();
        menu(1001);
        poll(600);
        assertTrue(prefs().getString("dialer_settings", "").startsWith("77\n"));

        menu(1002);
        poll(600);
        assertEquals("Calling..", ArrowsActivity.statusText);
        // Item 1002 starts a call, yet nothing enters the dial log.
        assertEquals("", prefs().getString("dial_log", ""));

        DialerConfig.hasPresetOperator = true;
        // With a preset operator, item 1000 switches to the log tab instead of opening the
        // operator settings dialog that DialPadTest sees.
        menu(1000);
        assertEquals(1, MainActivity.tabHost.getCurrentTab());
    }

    /** Runs exit, whose System.exit is turned into an exception, and gives the status asked for. */
    private static int exitStatus(Runnable exit)
    {
        // Starts at -1 so that a run which never reaches System.exit returns a status no test
        // expects.
        final int[] status = { -1 };
        System.setSecurityManager(new SecurityManager()
        {
            // Allows every other check, including removing this manager again in the finally
            // block.
            @Override
            public void checkPermission(Permission permission)
            {
            }

            @Override
            public void checkExit(int code)
            {
                status[0] = code;
                // Throwing stops System.exit from ending the test JVM; the catch below swallows
                // the exception.
                throw new SecurityException("exit");
            }
        });
        try
        {
            exit.run();
        }
        catch (SecurityException e)
        {
        }
        finally
        {
            System.setSecurityManager(null);
        }
        return status[0];
    }

    @Test
    public void backWhenIdleAsksBeforeExiting()
    {
        startRegistered();
        dialPad.onBackPressed();
        AlertDialog confirm = getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(confirm).getMessage());
        // No only dismisses: the dialog closes once the looper idles, and the dial pad keeps
        // running.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertFalse(dialPad.isFinishing());

        dialPad.onBackPressed();
        AlertDialog yes = getLatestAlertDialog();
        assertNotSame(confirm, yes);
        assertEquals(1, exitStatus(() -> {
            yes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        // The fourth line of the dialer's status text shows it unregistered after the exit.
        assertEquals("Not registered", dialPad.GetCurrentViewStrJNI().split("\n")[3]);
    }

    @Test
    public void menuExitEndsTheProcess()
    {
        startRegistered();
        assertEquals(1, exitStatus(() -> menu(1005)));
    }

    @Test
    public void connectedCallEchoesItsAudioAndTogglesTheSpeaker()
    {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, bytes, format) -> played.write(bytes, 0, bytes.length);
        // The listener is static across tests, so it is removed in the finally block.
        ShadowAudioTrack.addAudioDataListener(listener);
        try
        {
            startRegistered();
            dial("555");
            poll(2600);
            assertTrue(dialPad.isCallActive());
            // Half a second lets the audio thread write some frames, each byte of which must match
            // the fixed value checked below.
            sleep(500);
            assertTrue(played.size() > 0);
            for (byte b : played.toByteArray())
            {
                assertEquals(42, b);
            }

            View speaker = getLatestAlertDialog().findViewById(R.id.speker_internal);
            AudioManager audio = (AudioManager) dialPad.getSystemService(Context.AUDIO_SERVICE);
            speaker.performClick();
            assertTrue(audio.isSpeakerphoneOn());
            // The second click brings the speakerphone back to off.
            speaker.performClick();
            assertFalse(audio.isSpeakerphoneOn());

            dialPad.endCall();
            poll(600);
            assertFalse(dialPad.isCallActive());
            int size = played.size();
            sleep(300);
            // No growth over 300 ms after the end shows that the audio thread stopped writing.
            assertEquals(size, played.size());
        }
        finally
        {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void smsAddressFollowsTheRegistration()
    {
        start();
        // With no domain or operator set, the SMS address is empty. reconnect rebuilds it from
        // sipDomain and operatorCode, and the smsUrl field then holds the same value.
        assertEquals("", ArrowsActivity.getSmsUrl());
        ArrowsActivity.sipDomain = "sip.test";
        ArrowsActivity.operatorCode = 9;
        dialPad.reconnect();
        assertEquals("https://sip.test/sms?operator=9&user=", ArrowsActivity.getSmsUrl());
        assertEquals(ArrowsActivity.smsUrl, ArrowsActivity.getSmsUrl());
    }
}
