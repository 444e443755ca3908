/*
 * Covers the screen with a plain black view and rechecks DialerConfig.proximityNear every
 * CHECK_MILLIS, finishing the screen at the first check that finds it false; because each check
 * reposts itself, checking goes on only while the flag stays true.
 */
package com.SoldeNex;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

/**
 * A black screen shown while the proximity sensor reads near; it closes once the reading is far
 * again (DialerConfig.proximityNear is false).
 */
public class BlackScreenActivity extends Activity implements Runnable
{
    private static final int CHECK_MILLIS = 200;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View black = new View(this);
        black.setBackgroundColor(Color.BLACK);
        setContentView(black);
        handler.postDelayed(this, CHECK_MILLIS);
    }

    @Override
    public void run()
    {
        // Reposting on the handler instead of looping keeps the main thread free between checks,
        // so a far reading closes the screen within about 200 ms.
        if (DialerConfig.proximityNear)
        {
            handler.postDelayed(this, CHECK_MILLIS);
        }
        else
        {
            finish();
        }
    }
}
