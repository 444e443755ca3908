/*
 * These shadows replace Robolectric's default shadows for the tab classes, and their empty bodies
 * leave the framework's real methods in effect. The sandbox shadow answers a single query with a
 * fixed false.
 */
package com.SoldeNex;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setup: Robolectric's own shadows fake TabHost, TabActivity and ActivityGroup, so that a tab
 * would never create its activity. These let the framework's real tab code run, as on a device.
 */
public class HostShadows
{
    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup
    {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow
    {
    }

    @Implements(TabActivity.class)
    public static class TabActivityShadow extends ShadowActivity
    {
    }

    @Implements(ActivityGroup.class)
    public static class ActivityGroupShadow extends ShadowActivity
    {
    }

    /** SDK 35's ActivityThread asks this, and Robolectric cannot answer it. */
    @Implements(SdkSandboxActivityAuthority.class)
    public static class SandboxShadow
    {
        /**
         * Treating every intent as a non-sandbox activity lets an activity start proceed.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent)
        {
            // False for every intent, so no activity start takes the sandbox path.
            return false;
        }
    }
}
