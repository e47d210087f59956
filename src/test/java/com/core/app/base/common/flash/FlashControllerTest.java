package com.core.app.base.common.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;

import com.tm.mdr.flash.light.Await;
import com.tm.mdr.flash.light.TorchCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashControllerTest {
    private final List<Integer> modes = new ArrayList<>();
    /** Flash phases as heard, and the real time (ms) each was heard. */
    private final List<Boolean> phases = new ArrayList<>();
    private final List<Long> phaseTimes = new ArrayList<>();
    private final ModeListener listener = new ModeListener() {
        @Override
        public void onMode(int mode) {
            modes.add(mode);
        }

        @Override
        public void onEnabled(boolean enabled) {
            phases.add(enabled);
            phaseTimes.add(now());
        }
    };
    private final Context context = RuntimeEnvironment.getApplication();
    private final FlashController controller = FlashController.getInstance();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.addListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        controller.close();
        Await.until(() -> lastMode() == 0);
        controller.removeListener(listener);
    }

    private static long now() {
        return System.nanoTime() / 1000000;
    }

    private int lastMode() {
        return modes.isEmpty() ? -1 : modes.get(modes.size() - 1);
    }

    @Test
    public void steadyLightTurnsOnThenOff() throws Exception {
        TorchCamera.add(context);
        controller.release();
        assertTrue(Await.until(() -> lastMode() == 1));
        controller.close();
        assertTrue(Await.until(() -> lastMode() == 0));
        assertTrue(phases.isEmpty());
    }

    @Test
    public void lateTorchOnAfterOffIsUndone() throws Exception {
        TorchCamera.add(context);
        controller.close();
        assertTrue(Await.until(() -> lastMode() == 0));
        // FlashLight's answer to an open begun before the off comes in late.
        controller.onLightChanged(true);
        Thread.sleep(300);
        assertTrue(Await.until(() -> modes.size() >= 2 && lastMode() == 0));
        assertFalse(modes.contains(1));
    }

    @Test
    public void blinkAlternatesTheTorchAndStopsOnClose() throws Exception {
        TorchCamera.add(context);
        controller.release();
        assertTrue(Await.until(() -> lastMode() == 1));
        controller.setMode(3);
        assertTrue(Await.until(() -> phases.size() >= 4));
        assertEquals(2, lastMode());
        for (int i = 0; i < 4; i++) {
            assertEquals("phase " + i, i % 2 == 0, phases.get(i));
        }
        controller.close();
        assertTrue(Await.until(() -> lastMode() == 0));
        assertFalse(FlashControl.getInstance().isOn());
        int heard = phases.size();
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(heard, phases.size());
    }

    @Test
    public void sosFlashesThreeShortThenLong() throws Exception {
        TorchCamera.add(context);
        controller.setTimeout(0L);
        // Three dots, then the first dash has begun and ended.
        assertTrue(Await.until(() -> phases.size() >= 8));
        assertEquals(2, (int) modes.get(0));
        List<Long> on = new ArrayList<>();
        for (int i = 0; i + 1 < 8; i += 2) {
            assertTrue(phases.get(i));
            assertFalse(phases.get(i + 1));
            on.add(phaseTimes.get(i + 1) - phaseTimes.get(i));
        }
        for (int i = 0; i < 3; i++) {
            assertTrue("dot " + on, on.get(i) < 450);
        }
        assertTrue("dash " + on, on.get(3) >= 550);
    }

    @Test
    public void cameraThatFailsToOpenEndsOff() throws Exception {
        // No camera with a flash: opening it fails.
        controller.attach(context);
        controller.release();
        assertTrue(Await.until(() -> lastMode() == 0));
        assertFalse(modes.contains(1));
    }
}
