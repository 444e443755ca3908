/*
 * Covers the contact, proximity and call log paths against Robolectric shadows. A small provider
 * answers the contact query, a shadow proximity sensor feeds near and far readings, and the log
 * screen is reached through MainActivity's tab host. nextStarted pops started intents one at a
 * time, so each test first discards whatever start queued.
 */
package com.SoldeNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Jobs 10 to 13: add and pick a contact, proximity, the call log screen. */
public class ContactsAndLogTest extends DialerTestBase
{
    /** The host's contacts: phone row 7 is Ann's. */
    public static class Contacts extends ContentProvider
    {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
        {
            // Answers every query the same way, returning rows only when the first selection
            // argument is 7, the id the pick test puts at the end of its URI.
            MatrixCursor rows = new MatrixCursor(new String[] { Phone._ID, Phone.NUMBER, Phone.DISPLAY_NAME });
            if ("7".equals(args[0]))
            {
                // The first row's number holds no digits; the expected result is the second row's
                // digits alone.
                rows.addRow(new Object[] { 7, "no digits", "Ann" });
                rows.addRow(new Object[] { 7, "+1 (555) 010", "Ann" });
            }
            return rows;
        }

        /**
         * The remaining members are stubs, since the tests only query.
         */
        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }

    private static Intent nextStarted()
    {
        // Returns null once no started intent is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void addKeyOpensShowOrCreateForTheNumber()
    {
        start();
        nextStarted();
        lift(R.id.add);
        // The add key does nothing while the number field is empty.
        assertNull(nextStarted());
        ArrowsActivity.numberField.setText("555");
        lift(R.id.add);
        Intent intent = nextStarted();
        assertEquals("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", intent.getAction());
        assertEquals("tel:555", intent.getDataString());
    }

    @Test
    public void pickedContactFillsNumberAndName()
    {
        // Registering under the contacts authority routes the dialer's query to Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        start();
        nextStarted();
        ArrowsActivity.numberField.performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Phone.CONTENT_URI, pick.getData());
        // The result is fed straight to onActivityResult with request code 1, as the picker would
        // return it.
        dialPad.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")));
        // Non-digits are dropped, so the second row's number becomes 1555010.
        assertEquals("1555010", ArrowsActivity.numberField.getText().toString());
        assertEquals("Ann", ArrowsActivity.contactNameView.getText().toString());
    }

    @Test
    public void nearReadingBlanksTheScreenUntilAFarOne()
    {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // The test then sends 0 as a near reading and 5, the maximum range, as a far one.
        shadowOf(proximity).setMaximumRange(5);
        ShadowSensorManager sensorShadow = shadowOf(sensors);
        sensorShadow.addSensor(proximity);
        start();
        nextStarted();
        sensorShadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 0 }).build());
        Intent black = nextStarted();
        assertEquals(BlackScreenActivity.class.getName(), black.getComponent().getClassName());
        // Pausing the app models the black screen covering it; the screen is then built from the
        // very intent the dialer sent.
        app.pause();
        ActivityController<BlackScreenActivity> screen = Robolectric.buildActivity(BlackScreenActivity.class, black).setup();
        // One second covers five 200 ms checks, and the screen stays open while the reading is
        // near.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(screen.get().isFinishing());

        sensorShadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 5 }).build());
        // After the far reading, the next check finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(screen.get().isFinishing());

        // Once the app leaves the foreground, a near reading no longer blanks the screen.
        app.resume().pause();
        sensorShadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 0 }).build());
        assertNull(nextStarted());
    }

    private ListView showCallLog()
    {
        MainActivity.tabHost.setCurrentTab(1);
        // Idling lets the tab switch create and resume the log screen, which rebuilds its list.
        shadowOf(Looper.getMainLooper()).idle();
        return ((CallLogActivity) main.getLocalActivityManager().getCurrentActivity()).getListView();
    }

    @Test
    public void callLogScreenKeepsBothLogsAndPicksAnEntry()
    {
        // A call log entry is saved before start so that the log screen can show it.
        prefs().edit().putString("call_log", "Bob@777@01 Jan 10:00 AM 00 M:05 S\n").commit();
        startRegistered();
        dial("555");
        // Ending straight after dialing adds a dial log entry but no new call log entry, as the
        // count of 2 shows.
        dialPad.endCall();
        poll(600);

        start();
        ListView list = showCallLog();
        assertEquals(2, list.getAdapter().getCount());
        // Dial log entries come first in the list, then call log entries, each shown with @ turned
        // into line breaks.
        assertTrue(((String) list.getAdapter().getItem(0)).startsWith("Dialled: Unknown\n555\n"));
        assertEquals("Call: Bob\n777\n01 Jan 10:00 AM 00 M:05 S", list.getAdapter().getItem(1));

        // Picking the call log entry fills the pad and switches back to the dial pad tab.
        shadowOf(list).performItemClick(1);
        assertSame(dialPad, main.getLocalActivityManager().getCurrentActivity());
        assertEquals("777", ArrowsActivity.numberField.getText().toString());
        assertEquals("Bob", ArrowsActivity.contactNameView.getText().toString());
        dialPad.findViewById(R.id.delete).performClick();
        // Deleting a digit after a pick also clears the contact name.
        assertEquals("77", ArrowsActivity.numberField.getText().toString());
        assertEquals("", ArrowsActivity.contactNameView.getText().toString());
    }
}
