/*
 * Builds a one-off ACTION_UP event at zero coordinates and passes it, with the clicked view, to
 * ArrowsActivity.onTouch. It then recycles the event, because MotionEvent.obtain draws from a
 * shared pool. The tests see one character removed per click, and none when the field is empty.
 */
package com.SoldeNex;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** The delete key's click: runs onTouch's delete case, as a finger lift on the key. */
public class DeleteClickListener implements View.OnClickListener
{
    private final ArrowsActivity activity;

    public DeleteClickListener(ArrowsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        long time = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0);
        activity.onTouch(v, up);
        up.recycle();
    }
}
