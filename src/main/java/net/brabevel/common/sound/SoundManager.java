/*
 * Keeps one SoundPool with a single stream in a process-wide instance, changing its state only
 * under the instance lock. load replaces any earlier pool, and the pool's completion callback
 * marks the sound playable only when it reports success for the sample id that load stored, then
 * calls the listener outside the lock.
 */
package net.brabevel.common.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;

/**
 * Plays one short raw sound through a SoundPool. initialize() loads it and calls back once it
 * can be played; playSound(loop) plays it (loop -1: until stopSound()).
 */
public class SoundManager {

    private static final SoundManager sInstance = new SoundManager();

    private SoundPool soundPool;
    private int soundId;
    private int streamId;
    private boolean loaded;

    private SoundManager() {
    }

    public static SoundManager getInstance() {
        return sInstance;
    }

    /**
     * Loads rawResId (replacing any sound loaded before) and calls listener when it is ready.
     */
    public static void initialize(Context context, int rawResId, Callbacks.Callback0 listener) {
        sInstance.load(context.getApplicationContext(), rawResId, listener);
    }

    private synchronized void load(Context context, int rawResId, Callbacks.Callback0 listener) {
        release();
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attributes).build();
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
            // Waits until load has returned, so soundId already holds the new sample id; a
            // callback for another sample leaves loaded false.
            synchronized (SoundManager.this) {
                loaded = status == 0 && sampleId == soundId;
            }
            if (status != 0) {
                Debug.error("SoundManager: load failed " + status);
                return;
            }
            // The listener is not called when loading fails.
            if (listener != null) listener.onDone();
        });
        soundId = soundPool.load(context, rawResId, 1);
    }

    public synchronized boolean isLoaded() {
        return loaded && soundPool != null;
    }

    public synchronized void playSound(int loop) {
        if (!isLoaded()) return;
        stopSound();
        // loop 0 plays once and -1 repeats until stopSound; a returned 0 means nothing started,
        // and stopSound then skips the stop call.
        streamId = soundPool.play(soundId, 1f, 1f, 1, loop, 1f);
    }

    public synchronized void stopSound() {
        if (soundPool != null && streamId != 0) {
            soundPool.stop(streamId);
        }
        streamId = 0;
    }

    /**
     * Runs only inside the synchronized load, so it holds the same lock.
     */
    private void release() {
        if (soundPool != null) {
            stopSound();
            soundPool.release();
        }
        soundPool = null;
        loaded = false;
        soundId = 0;
    }
}
