/*
 * Runs the SOS table in a loop on its own thread, using BlinkThread's running flag. The callback
 * hears each on and off phase. setCallback must be called before the thread starts, or onStart
 * throws a NullPointerException.
 */
package com.core.app.base.common.flash;

/**
 * Flashes SOS (three short, three long, three short, then a word gap) while running is set, with
 * one onStart before and one onStop after, the way BlinkThread blinks.
 */
public class PatternThread extends BlinkThread {
    /**
     * Phase unit in ms: a short flash lasts 200 ms, a long one 600 ms, and the closing word gap
     * 1400 ms.
     */
    private static final int UNIT = 200;
    /** Lengths in units, in pairs: on, then off. */
    private static final int[] SOS = {1, 1, 1, 1, 1, 3, 3, 1, 3, 1, 3, 3, 1, 1, 1, 1, 1, 7};
    private PatternCallback callback;

    public void setCallback(PatternCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onStart();
        while (isRunning()) {
            // Steps through on/off pairs. Running is rechecked before each pair, so a stop ends
            // the pattern within one phase.
            for (int i = 0; i < SOS.length && isRunning(); i += 2) {
                callback.onOn();
                hold(SOS[i]);
                // A stop during an on-phase skips onOff and goes straight to onStop.
                if (!isRunning()) {
                    break;
                }
                callback.onOff();
                hold(SOS[i + 1]);
            }
        }
        callback.onStop();
    }

    // An interrupt only cuts the phase short; isRunning decides whether the pattern goes on.
    private void hold(int units) {
        try {
            Thread.sleep(units * UNIT);
        } catch (InterruptedException e) {
        }
    }

    public interface PatternCallback {
        void onStart();

        void onOn();

        void onOff();

        void onStop();
    }
}
