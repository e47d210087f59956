/*
 * A lazily created singleton. Its synchronized entry points switch between the steady path and the
 * blink path by first releasing the other one. The volatile mode field holds what was last
 * requested (0, 1 or 2). Callbacks from FlashLight and FlashManager compare against it to decide
 * whether their news is current. Every listener notification is posted to the main looper. A
 * single timeout Runnable, cancelled on every mode change, ends SOS.
 */
package com.core.app.base.common.flash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The torch the UI talks to. Steady light goes through FlashLight (camera2, or the legacy overlay),
 * blinking and SOS through FlashManager on FlashControl's camera; the other path is let go before
 * one takes the camera. Listeners hear onMode(0) off, onMode(1) steady on, onMode(2) blinking or
 * SOS, and onEnabled for each flash phase, always on the main thread.
 */
public class FlashController implements FlashDevice, LightCallback, FlashManager.FlashStateListener {
    /** Phase lengths in ms for the blink speeds 1 to 6. */
    private static final int[] BLINK_INTERVALS = {500, 400, 300, 200, 120, 60};
    /**
     * volatile so that double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile FlashController instance;
    /**
     * Copy-on-write, so listeners can be added or removed from any thread while the main thread
     * iterates.
     */
    private final List<ModeListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written inside the synchronized methods but read by callbacks on other threads, hence
     * volatile.
     */
    private volatile int mode;
    /**
     * A single instance, so removeCallbacks can cancel a pending SOS timeout.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    private FlashController() {
        // Registers for blink-phase callbacks (onBlink, onFlashChanged) as soon as the singleton
        // is built.
        FlashManager.getInstance().setListener(this);
    }

    public static FlashController getInstance() {
        if (instance == null) {
            synchronized (FlashController.class) {
                if (instance == null) {
                    instance = new FlashController();
                }
            }
        }
        return instance;
    }

    /**
     * Hands the context and this callback to FlashLight, which looks up the torch camera; again
     * after a camera change.
     */
    @Override
    public void attach(Context context) {
        FlashLight.init(context.getApplicationContext(), this);
    }

    @Override
    public void addListener(ModeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ModeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sets the blink phase length in ms; a running blink takes it at its next phase.
     */
    @Override
    public void setDelay(long delay) {
        // The cast truncates; delays beyond int range are not expected.
        BlinkThread.setInterval((int) delay);
    }

    /**
     * Starts SOS; a positive timeout turns everything off after that many ms.
     */
    @Override
    public synchronized void startSos(long timeout) {
        // Releases the steady path and cancels any earlier timeout before the pattern takes the
        // camera.
        useBlinkPath();
        FlashManager.getInstance().startPattern();
        // A timeout of zero or less means SOS runs until something else stops it.
        if (timeout > 0) {
            mainHandler.postDelayed(timeoutRunnable, timeout);
        }
    }

    /**
     * Blinks at speed 1 (slowest) to 6.
     */
    @Override
    public synchronized void setMode(int mode) {
        useBlinkPath();
        // The parameter shadows the field; the field becomes 2 inside useBlinkPath. Speed 3 picks
        // index 2, a 300 ms phase. A speed outside 1 to 6 throws ArrayIndexOutOfBoundsException.
        FlashManager.getInstance().startBlink(BLINK_INTERVALS[mode - 1]);
    }

    /**
     * Steady light; reported once FlashLight says the torch is on.
     */
    @Override
    public synchronized void open() {
        // mode is set before the blink stops, so blink callbacks arriving from now on see mode 1
        // and stay silent.
        mode = 1;
        // FlashControl's camera is released before FlashLight opens the torch.
        stopBlinking();
        FlashLight.setTorch(true);
    }

    /**
     * Lets blinking and SOS go and leaves the torch steadily on.
     */
    @Override
    public void release() {
        open();
    }

    @Override
    public synchronized void close() {
        // As in open, mode changes first, so late blink callbacks are dropped.
        mode = 0;
        stopBlinking();
        // FlashLight always answers false, which reports onMode(0).
        FlashLight.setTorch(false);
    }

    private void useBlinkPath() {
        // Read before mode is overwritten; afterwards the steady state could no longer be known.
        boolean steady = mode == 1;
        mode = 2;
        mainHandler.removeCallbacks(timeoutRunnable);
        if (steady) {
            // The steady torch's "off" answer arrives while mode is 2 and is ignored by
            // onLightChanged.
            FlashLight.setTorch(false);
        }
        // Blinking is reported at once, not after the first flash.
        reportMode(2);
    }

    private void stopBlinking() {
        mainHandler.removeCallbacks(timeoutRunnable);
        // The pattern or blink thread is stopped first, then FlashControl's camera is closed
        // outright.
        FlashManager.getInstance().stop();
        FlashControl.getInstance().forceClose();
    }

    /**
     * mode is what was asked for; FlashLight's answer is reported when it matches. An answer that
     * does not match is stale: a late "on" from an open begun before an off is undone, a late
     * "off" before a new on is let pass. While blinking, the steady path only reports its own
     * release.
     */
    @Override
    public void onLightChanged(boolean on) {
        if (mode == 2) {
            return;
        }
        if (on == (mode == 1)) {
            // For example, after open (mode 1), an answer on=true reports onMode(1). After close
            // (mode 0), a late on=true is not reported; the torch is switched off again instead.
            reportMode(mode);
        } else if (on) {
            FlashLight.setTorch(false);
        }
    }

    @Override
    public void onError(String error) {
        // Any FlashLight error turns everything off, which also reports onMode(0).
        close();
    }

    @Override
    public void onFlashChanged(boolean available) {
        // Flash availability matters only to the blink display, so it is dropped outside blinking.
        if (mode == 2) {
            reportEnabled(available);
        }
    }

    @Override
    public void onBlink() {
        if (mode == 2) {
            reportEnabled(true);
        }
    }

    private void reportMode(final int mode) {
        // The value is captured as a final parameter, so the posted task reports the mode as it
        // was when posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ModeListener listener : listeners) {
                    listener.onMode(mode);
                }
            }
        });
    }

    private void reportEnabled(final boolean enabled) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ModeListener listener : listeners) {
                    listener.onEnabled(enabled);
                }
            }
        });
    }
}
