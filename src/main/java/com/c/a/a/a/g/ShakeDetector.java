/*
 * A singleton accelerometer listener. start registers at SENSOR_DELAY_UI and keeps the
 * SensorManager as the "listening" marker; stop unregisters and clears it. start and stop are
 * synchronized. onSensorChanged compares each reading's magnitude minus gravity with the
 * sensitivity, checks the time gap since the last toggle, then toggles the torch through
 * FlashService and posts a LightEvent with an empty source.
 */
package com.c.a.a.a.g;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tm.mdr.flash.light.FlashService;
import com.tm.mdr.flash.light.LightEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Shake to light: while started, a shake whose acceleration beyond gravity passes the sensitivity
 * (m/s²) switches the torch on or off, and the torch page hears it as a LightEvent. One shake
 * motion gives many strong readings, so after a toggle the next second is ignored.
 */
public class ShakeDetector implements SensorEventListener {
    /**
     * One second in nanoseconds, the unit of SensorEvent.timestamp.
     */
    private static final long SHAKE_GAP_NS = 1000000000L;
    private static final ShakeDetector INSTANCE = new ShakeDetector();
    private SensorManager sensorManager;
    private int sensitivity;
    /**
     * Starts one gap in the past, so a first shake with any non-negative timestamp passes the gap
     * check.
     */
    private long lastShake = -SHAKE_GAP_NS;

    public static ShakeDetector getInstance() {
        return INSTANCE;
    }

    /** Starts listening to the accelerometer; a second call only takes the new sensitivity. */
    public synchronized void start(Context context, int sensitivity) {
        this.sensitivity = sensitivity;
        // Already listening: only the sensitivity changes.
        if (sensorManager != null) {
            return;
        }
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // If there is no accelerometer, or registration fails, sensorManager stays null. The
        // detector then counts as stopped, and a later start tries again.
        if (sensor != null && manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)) {
            sensorManager = manager;
            // Resets the gap so the first shake after a restart is not swallowed by an old
            // timestamp.
            lastShake = -SHAKE_GAP_NS;
        }
    }

    public synchronized void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // At rest the magnitude is about 9.81, so force is near 0. A reading of (15, 0, 0) gives
        // about 5.19, which passes a sensitivity of 5.
        double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        // Both conditions must hold: strong enough, and at least SHAKE_GAP_NS after the previous
        // toggle.
        if (force > sensitivity && event.timestamp - lastShake >= SHAKE_GAP_NS) {
            lastShake = event.timestamp;
            toggleLight();
        }
    }

    private void toggleLight() {
        FlashService.switchTorch();
        // No source: the torch page reports only sources that came from the notification.
        EventBus.getDefault().post(new LightEvent(""));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
