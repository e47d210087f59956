/*
 * Worker thread that sends a BlinkListener onStart, then alternating on and off events, then
 * onStop, with each phase lasting the shared interval in milliseconds. setRunning(true) has to
 * come before start, because run checks the flag before its first loop.
 */
package com.core.app.base.common.flash;

public class BlinkThread extends Thread {
    private boolean running;
    /**
     * This is static, so setInterval changes the phase length for every BlinkThread, including one
     * already running, from its next pause.
     */
    private static int interval = 200;
    private BlinkListener listener;

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setListener(BlinkListener listener) {
        this.listener = listener;
    }

    public static void setInterval(int interval) {
        BlinkThread.interval = interval;
    }

    private void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void notifyOn() {
        if (running) {
            if (listener != null) {
                listener.onOn();
            }
        }
    }

    private void notifyOff() {
        if (listener != null) {
            listener.onOff();
        }
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onStart();
        }
        while (running) {
            notifyOn();
            pause(interval);
            // Stopping during an on phase skips that phase's off event, so onStop is the only call
            // after it.
            if (!running) {
                break;
            }
            notifyOff();
            pause(interval);
        }
        if (listener != null) {
            listener.onStop();
        }
    }

    public interface BlinkListener {
        void onStart();

        void onOn();

        void onOff();

        void onStop();
    }
}
