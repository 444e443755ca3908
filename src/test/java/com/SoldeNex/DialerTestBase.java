/*
 * Base for the dialer tests: each test calls start or startRegistered to launch MainActivity and
 * find the dial pad it hosts, then drives it with dial, lift and menu, and uses poll to let the
 * poll thread's posted work reach the main looper. Before each test, static flags and the recorded
 * audio source are reset. After each test, the poll threads are interrupted and the dialer service
 * is switched off.
 */
package com.SoldeNex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Starts the app as the launcher does, with the native dialer stand-in in the loop, and stops what
 * a start leaves running once a test is over, as the end of the process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DialerTestBase
{
    /**
     * Set by start; dialPad stays null until then, which endProcess checks for.
     */
    ActivityController<MainActivity> app;
    MainActivity main;
    ArrowsActivity dialPad;

    @Before
    public void resetProcessState()
    {
        // These statics outlive a test, so each test begins from these values whatever the last
        // one left.
        ArrowsActivity.useSavedContact = true;
        ArrowsActivity.callProgressState = "";
        DialerConfig.hasPresetOperator = DialerConfig.hasOperatorPrefix = DialerConfig.proximityNear = false;
        // The host's microphone: like a device's, a read returns once its audio has been spoken.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
        {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean block)
            {
                // At 16 bytes per millisecond, a 320-byte read blocks for 20 ms before filling the
                // buffer with a fixed byte.
                sleep(size / 16);
                java.util.Arrays.fill(data, offset, offset + size, (byte) 42);
                return size;
            }
        });
    }

    /** The threads that are in ArrowsActivity.run, the poll loop. */
    static java.util.List<Thread> pollThreads()
    {
        java.util.List<Thread> threads = new java.util.ArrayList<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            for (StackTraceElement frame : thread.getStackTrace())
            {
                // Every frame is checked, so a thread counts while run is anywhere on its stack,
                // including while it waits in a deeper call.
                if (frame.getClassName().equals(ArrowsActivity.class.getName()) && frame.getMethodName().equals("run"))
                {
                    threads.add(thread);
                }
            }
        }
        return threads;
    }

    @After
    public void endProcess()
    {
        for (Thread thread : pollThreads())
        {
            // Interrupting wakes a loop blocked in sleep or a read.
            thread.interrupt();
        }
        // A test that never called start has no dial pad, so there is no service to stop.
        if ((dialPad != null) && (dialPad.dialerService != null))
        {
            dialPad.dialerService.setActive(false);
        }
    }

    static SharedPreferences prefs()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SmoothDialer", Context.MODE_PRIVATE);
    }

    /** Real time: the host's SystemClock.sleep only moves its clock. */
    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            // The interrupt flag is set again so that a caller in the poll loop can still see it
            // and leave.
            Thread.currentThread().interrupt();
        }
    }

    void start()
    {
        // setup takes the activity through create, start and resume, as a launch would.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        main = app.get();
        // The dial pad is the activity behind the "dialpad" tab, so it exists only if the real tab
        // code created it.
        dialPad = (ArrowsActivity) main.getLocalActivityManager().getActivity("dialpad");
    }

    /** A start with saved settings, which registers at once. */
    void startRegistered()
    {
        // The lines are read by position: the operator code first, an empty fifth line for the
        // proxy, then port and realm.
        prefs().edit().putString("dialer_settings", "77\nalice\nsip.test\npw\n\n5070\nrealm\n").commit();
        start();
        // 600 ms is the time the tests allow for registration to reach the status line.
        poll(600);
    }

    /** Lets real time pass, then runs what the poll thread posted meanwhile. */
    static void poll(long millis)
    {
        sleep(millis);
        // Runs the messages the poll thread posted during the sleep, in order.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger lifted from a key. */
    void lift(int id)
    {
        long time = SystemClock.uptimeMillis();
        // Only the up event is sent, with its down time equal to its event time, because the keys
        // act on a lift.
        dialPad.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** A pick from the dial pad's options menu. */
    void menu(int itemId)
    {
        dialPad.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
        // Runs what the menu action posted, such as showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void dial(String number)
    {
        ArrowsActivity.numberField.setText(number);
        lift(R.id.call);
        // Lets the call start, and any dialog it opens, run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
