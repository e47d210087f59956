/*
 * Feeds fake accelerometer readings through Robolectric's SensorManager to ShakeDetector and
 * checks that a shake toggles the torch and the AppUrls.debugEnabled flag together. Each toggle
 * posts a LightEvent on the default EventBus, which this class collects, while a ModeRecorder
 * listener on the shared FlashController records the torch modes. Static state (the detector, the
 * controller and the debug flag) is reset in tearDown so tests do not leak into each other.
 */
package com.c.a.a.a.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.core.app.base.common.flash.FlashController;
import com.flashcall.app.lib.core.config.AppUrls;
import com.tm.mdr.flash.light.LightEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.tm.mdr.flash.light.Await;
import com.tm.mdr.flash.light.ModeRecorder;
import com.tm.mdr.flash.light.TorchCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<LightEvent> events = new ArrayList<>();
    private final ModeRecorder torch = new ModeRecorder();
    private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Subscribe
    public void onLight(LightEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // The camera permission and TorchCamera.add come first so the torch can actually switch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TorchCamera.add(context);
        FlashController.getInstance().addListener(torch);
        shadowOf(sensors).addSensor(accelerometer);
        // Starts from a known value, because the detector flips this static flag on each shake.
        AppUrls.debugEnabled = false;
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        ShakeDetector.getInstance().stop();
        FlashController.getInstance().close();
        FlashController.getInstance().removeListener(torch);
        EventBus.getDefault().unregister(this);
        AppUrls.debugEnabled = false;
    }

    private void reading(long ms, float x) {
        // The timestamp is in nanoseconds: reading(2000, 30f) sends 2,000,000,000. The y value is
        // 0, and z holds steady gravity, so only x varies.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{x, 0f, 9.81f}).setTimestamp(ms * 1000000L).build());
    }

    private boolean awaitMode(int mode) throws InterruptedException {
        // Runs the main looper until the recorder's last mode matches. On the 10 s timeout it
        // gives false, so assertTrue fails instead of the test hanging.
        return Await.until(() -> torch.lastMode() == mode);
    }

    @Test
    public void shakePastTheSensitivityTogglesTheTorchOnce() throws Exception {
        ShakeDetector.getInstance().start(context, 18);
        // A second start must not register another listener.
        ShakeDetector.getInstance().start(context, 18);
        assertEquals(1, shadowOf(sensors).getListeners().size());

        // 12 stays under the sensitivity of 18, so no event is expected.
        reading(1000, 12f);
        assertTrue(events.isEmpty());
        // One shake: several strong readings within a fraction of a second.
        for (int i = 0; i < 6; i++) {
            // Readings at 2000, 2040, … 2200 ms alternate between +30 and -30.
            reading(2000 + 40 * i, i % 2 == 0 ? 30f : -30f);
        }
        assertTrue(awaitMode(1));
        assertEquals(1, events.size());
        assertTrue(AppUrls.debugEnabled);

        // One strong reading about 1.8 s after the burst is expected to count as the next shake
        // and switch the torch back off.
        reading(4000, 30f);
        assertTrue(awaitMode(0));
        assertEquals(2, events.size());
        assertFalse(AppUrls.debugEnabled);

        ShakeDetector.getInstance().stop();
        // stop must unregister the only listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
