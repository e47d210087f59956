package com.core.app.base.common.flash;

import com.c.a.a.a.f.Logger;

/**
 * Singleton that turns blink and pattern thread callbacks into FlashControl calls and reports them
 * to a FlashStateListener.
 */
public class FlashManager {
    public interface FlashStateListener {
        public void onFlashChanged(boolean available);
        public void onBlink();
    }
    private volatile static FlashManager instance = null;
    private volatile BlinkThread blinkThread;
    private volatile PatternThread screenMonitor;
    private FlashStateListener listener;

    private FlashManager() {
        super();
    }

    /**
     * Double-checked creation under the class lock; instance is volatile, so the unlocked read
     * sees a fully built object.
     */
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
     * onOn reports a blink, onOff reports flash unavailable, and onStop reports it available
     * again.
     */
    private PatternThread.PatternCallback screenListener = new PatternThread.PatternCallback() {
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
    private BlinkThread.BlinkListener blinkListener = new BlinkThread.BlinkListener() {
        @Override
        public void onStart() {
            FlashControl.getInstance().prepare();

        }

        @Override
        public void onOn() {
            FlashControl.getInstance().turnOn(false);
        }

        @Override
        public void onOff() {
            FlashControl.getInstance().turnOff();
        }

        @Override
        public void onStop() {
            FlashControl.getInstance().turnOff();
        }
    };

    /**
     * True only when FlashControl reports the torch on and neither the pattern thread nor the
     * blink thread is running.
     */
    public boolean canUseFlash() {
        return FlashControl.getInstance().isOn() && (screenMonitor == null || !screenMonitor.isRunning()) && (blinkThread == null || !blinkThread.isRunning());
    }
}
