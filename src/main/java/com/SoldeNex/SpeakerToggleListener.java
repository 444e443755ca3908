/*
 * Reads the current speakerphone state from AudioManager instead of keeping its own, flips it and
 * mirrors the result in the button's selected state. Two clicks therefore return to the starting
 * state even if other code changed it.
 */
package com.SoldeNex;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

/** The in-call speaker button turns the speakerphone on and off; the button shows which. */
public class SpeakerToggleListener implements View.OnClickListener
{
    private final ArrowsActivity activity;

    public SpeakerToggleListener(ArrowsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        boolean on = !audioManager.isSpeakerphoneOn();
        audioManager.setSpeakerphoneOn(on);
        v.setSelected(on);
    }
}
