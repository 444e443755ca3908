/*
 * Builds the two-tab host, with each tab running its screen as an embedded activity. It also
 * records the display width that other code reads from screenWidth and asks once for microphone
 * and contacts access. tabHost is static so that CallLogActivity can switch back to the dial pad.
 */
package com.SoldeNex;

import android.Manifest;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Launcher screen: tab 0 is the dial pad, tab 1 the call log.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity
{
    /** The screen width in pixels. */
    public static int screenWidth = 0;
    public static TabHost tabHost;
    public static ArrowsActivity arrowsActivity;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read once here; the tests see a 640 dp wide configuration give 640 here and select the
        // larger call dialog.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        
        tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("dialpad").setIndicator("Dial pad")
                .setContent(new Intent(this, ArrowsActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("calllog").setIndicator("Call log")
                .setContent(new Intent(this, CallLogActivity.class)));
        tabHost.setCurrentTab(0);
        requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS }, 0);
    }
}
