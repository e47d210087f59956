/*
 * Singleton that runs at most one light effect at a time, a BlinkThread or a PatternThread. It
 * turns each thread's start, on, off and stop events into FlashControl calls and
 * FlashStateListener notices. The start methods and stop lock on the instance, and each start
 * first stops and joins both threads. So an old thread's last turnOff has finished before the new
 * thread's prepare runs.
 */
package com.core.app.base.common.flash;

import com.c.a.a.a.f.Logger;

public class FlashManager {
    public interface FlashStateListener {
        public void onFlashChanged(boolean available);
        public void onBlink();
    }
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private volatile static FlashManager instance = null;
    private volatile BlinkThread blinkThread;
    private volatile PatternThread patternThread;
    private FlashStateListener listener;

    private FlashManager() {
    }

    public static FlashManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (FlashManager.class) {
                if (instance == null) {
                    instance = new FlashManager();
                    Logger.verbose("FlManager new Instance");
                }
            }

            return instance;
        }

    }

    /**
     * turnOn(false) keeps these calls out of FlashControl's torch count. At stop, the pattern
     * reports onFlashChanged(true) after turning the torch off.
     */
    private PatternThread.PatternCallback patternCallback = new PatternThread.PatternCallback() {
        @Override
        public void onStart() {
            FlashControl.getInstance().prepare();
        }

        @Override
        public void onOn() {
            FlashControl.getInstance().turnOn(false);
            if (listener != null) {
                listener.onBlink();
            }
        }

        @Override
        public void onOff() {
            FlashControl.getInstance().turnOff();
            if (listener != null) {
                listener.onFlashChanged(false);
            }
        }

        @Override
        public void onStop() {
            FlashControl.getInstance().turnOff();
            if (listener != null) {
                listener.onFlashChanged(true);
            }
        }
    };
    /**
     * Same as the pattern callback, except that onStop only turns the torch off and tells the
     * listener nothing.
     */
    private BlinkThread.BlinkListener blinkListener = new BlinkThread.BlinkListener() {
        @Override
        public void onStart() {
            FlashControl.getInstance().prepare();

        }

        @Override
        public void onOn() {
            FlashControl.getInstance().turnOn(false);
            if (listener != null) {
                listener.onBlink();
            }
        }

        @Override
        public void onOff() {
            FlashControl.getInstance().turnOff();
            if (listener != null) {
                listener.onFlashChanged(false);
            }
        }

        @Override
        public void onStop() {
            FlashControl.getInstance().turnOff();
        }
    };

    public void setListener(FlashStateListener listener) {
        this.listener = listener;
    }

    /**
     * Stops what runs, then blinks with on and off phases of interval milliseconds each.
     */
    public synchronized void startBlink(int interval) {
        stop();
        // The interval is static on BlinkThread, so it is set before the new thread starts and
        // applies to every blink thread.
        BlinkThread.setInterval(interval);
        blinkThread = new BlinkThread();
        blinkThread.setListener(blinkListener);
        blinkThread.setRunning(true);
        blinkThread.start();
    }

    /**
     * Stops what runs, then flashes the SOS pattern until stopped.
     */
    public synchronized void startPattern() {
        stop();
        patternThread = new PatternThread();
        patternThread.setCallback(patternCallback);
        patternThread.setRunning(true);
        patternThread.start();
    }

    /**
     * Stops both threads and waits for them, so their last onStop has reached FlashControl.
     */
    public synchronized void stop() {
        halt(blinkThread);
        halt(patternThread);
        blinkThread = null;
        patternThread = null;
    }

    /**
     * Takes both thread kinds, since PatternThread is passed here as a BlinkThread.
     */
    private static void halt(BlinkThread thread) {
        if (thread != null) {
            thread.setRunning(false);
            // Cuts the current phase short.
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller. stop still clears the thread
                // reference afterwards.
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean canUseFlash() {
        // True only while FlashControl reports the torch on and neither effect thread is running,
        // so the torch lit by a blink's on phase doesn't count.
        return FlashControl.getInstance().isOn() && (patternThread == null || !patternThread.isRunning()) && (blinkThread == null || !blinkThread.isRunning());
    }
}
