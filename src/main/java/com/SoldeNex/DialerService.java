/*
 * Runs one background thread that alternates a blocking microphone read with a write of whatever
 * ArrowsActivity's native side returns for playback. setActive(true) builds both audio objects,
 * starts them and then starts the thread. setActive(false) interrupts and joins the thread before
 * releasing the objects, so the loop is not left using them after release. Start and stop are
 * synchronized and share audioThread, which also serves as the running flag that isActive reports.
 */
package com.SoldeNex;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * The call's audio. While a call is in progress it records the microphone (8 kHz mono 16-bit) into
 * the dialer's OnRecordJNI and plays what GetPlayBufferJNI hands back. The recorder and the player
 * are made when a call starts, once the microphone may have been granted, and freed when it ends.
 */
public class DialerService implements Runnable
{
    /**
     * At this rate, with 16-bit mono samples, FRAME_BYTES works out to 8000 × 2 bytes × 0.02 s =
     * 320 bytes per frame.
     */
    private static final int SAMPLE_RATE = 8000;
    /** 20 ms of audio. */
    private static final int FRAME_BYTES = 320;
    
    private final ArrowsActivity activity;
    private AudioRecord audioRecord;
    private AudioTrack audioTrack;
    private Thread audioThread = null;

    private DialerService(ArrowsActivity activity, Context context)
    {
        this.activity = activity;
    }

    public static DialerService create(ArrowsActivity activity, Context context)
    {
        return new DialerService(activity, context);
    }

    /** Bit 0 of the call flags: the audio runs while a call is in progress. */
    public void setInCall(boolean inCall)
    {
        setActive(inCall);
    }

    public synchronized void setActive(boolean active)
    {
        // A second start while running, or a stop while stopped, falls through both branches and
        // does nothing.
        if (active && (audioThread == null))
        {
            // Each buffer gets the larger of one frame and the platform minimum, so a full frame
            // always fits.
            int recordSize = Math.max(FRAME_BYTES, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
            int playSize = Math.max(FRAME_BYTES, AudioTrack.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordSize);
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, playSize, AudioTrack.MODE_STREAM);
            audioRecord.startRecording();
            audioTrack.play();
            audioThread = new Thread(this, "call audio");
            audioThread.start();
        }
        else if (!active && (audioThread != null))
        {
            // The loop only checks the interrupt between passes, so stopping waits for the current
            // read and write to return.
            audioThread.interrupt();
            try
            {
                audioThread.join();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            audioThread = null;
            audioRecord.release();
            audioTrack.release();
        }
    }

    public synchronized boolean isActive()
    {
        return audioThread != null;
    }

    public void release()
    {
        setActive(false);
    }

    @Override
    public void run()
    {
        byte[] recorded = new byte[FRAME_BYTES];
        byte[] played = new byte[FRAME_BYTES];
        // Each pass forwards only the bytes actually read and plays only the count the native side
        // reports; a zero or negative count skips that half of the pass.
        while (!Thread.currentThread().isInterrupted())
        {
            int count = audioRecord.read(recorded, 0, recorded.length);
            if (count > 0)
            {
                activity.OnRecordJNI(recorded, count);
            }
            count = activity.GetPlayBufferJNI(played);
            if (count > 0)
            {
                audioTrack.write(played, 0, count);
            }
        }
    }
}
