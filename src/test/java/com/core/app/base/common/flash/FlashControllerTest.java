/*
 * Drives the singleton FlashController and the two FlashLight camera back ends under Robolectric,
 * checking the on, off, blink and SOS modes that a ModeRecorder listener sees. The light works on
 * handler threads and the main looper, so each check goes through Await.until, which idles the
 * looper and polls. The camera shadows at the end model devices that lock the preview size or
 * refuse every parameter change. Because the controller is shared, tearDown closes it and waits
 * for mode 0 before dropping the listener.
 */
package com.core.app.base.common.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.tm.mdr.flash.light.Await;
import com.tm.mdr.flash.light.ModeRecorder;
import com.tm.mdr.flash.light.TorchCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FlashControllerTest {
    private final ModeRecorder torch = new ModeRecorder();
    private final Context context = RuntimeEnvironment.getApplication();
    private final FlashController controller = FlashController.getInstance();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.addListener(torch);
    }

    @After
    public void tearDown() throws Exception {
        controller.close();
        // Waiting for off keeps a light still switching from reporting into the next test's
        // recorder.
        Await.until(() -> torch.lastMode() == 0);
        controller.removeListener(torch);
    }

    @Test
    public void steadyLightTurnsOnThenOff() throws Exception {
        TorchCamera.add(context);
        // The test expects release to turn a steady light on, mode 1.
        controller.release();
        assertTrue(Await.until(() -> torch.lastMode() == 1));
        controller.close();
        assertTrue(Await.until(() -> torch.lastMode() == 0));
        // A steady light records no blink phases.
        assertTrue(torch.phases.isEmpty());
    }

    @Test
    public void lateTorchOnAfterOffIsUndone() throws Exception {
        TorchCamera.add(context);
        controller.close();
        assertTrue(Await.until(() -> torch.lastMode() == 0));
        // FlashLight's answer to an open begun before the off comes in late.
        controller.onLightChanged(true);
        // Real time passes so background work from the late callback can finish before checking.
        Thread.sleep(300);
        // The late on must be undone, reporting off again, and mode 1 must never be recorded.
        assertTrue(Await.until(() -> torch.modes.size() >= 2 && torch.lastMode() == 0));
        assertFalse(torch.modes.contains(1));
    }

    @Test
    public void torchOffWhileTheCameraOpensKeepsItOff() throws Exception {
        TorchCamera.add(context);
        List<Boolean> heard = new CopyOnWriteArrayList<>();
        FlashLight.LollipopCameraLight light = new FlashLight.LollipopCameraLight();
        light.init(context, heardInto(heard));
        // The off comes after the open has begun and before onOpened.
        light.handler.post(() -> {
            light.setTorch(true);
            light.handler.post(() -> light.setTorch(false));
        });
        assertTrue(Await.until(() -> !heard.isEmpty()));
        // The first state reported must be off, even though the on started first.
        assertFalse(heard.get(0));
    }

    @Test
    @Config(shadows = SizeLockedCamera.class)
    public void legacyPreviewOffTurnsTheFlashOff() throws Exception {
        List<Boolean> heard = new CopyOnWriteArrayList<>();
        FlashLight.LegacyCameraLight light = new FlashLight.LegacyCameraLight();
        light.init(context, heardInto(heard));
        // The surface that the 1x1 overlay window gives on a device.
        light.surfaceHolder = new SurfaceView(context).getHolder();
        light.setTorch(true);
        assertTrue(Await.until(() -> heard.contains(true)));
        light.setPreview(false);
        assertTrue(Await.until(() -> heard.contains(false)));
    }

    @Test
    public void blinkAlternatesTheTorchAndStopsOnClose() throws Exception {
        TorchCamera.add(context);
        controller.release();
        assertTrue(Await.until(() -> torch.lastMode() == 1));
        // Mode 3 starts blinking; the recorder is expected to show mode 2 from then on.
        controller.setMode(3);
        assertTrue(Await.until(() -> torch.phases.size() >= 4));
        assertEquals(2, torch.lastMode());
        for (int i = 0; i < 4; i++) {
            // Phases must alternate, starting with on: true, false, true, false.
            assertEquals("phase " + i, i % 2 == 0, torch.phases.get(i));
        }
        controller.close();
        assertTrue(Await.until(() -> torch.lastMode() == 0));
        assertFalse(FlashControl.getInstance().isOn());
        int heard = torch.phases.size();
        // After 700 ms and a looper idle, no phase may be added, which shows the blink timer
        // stopped on close.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(heard, torch.phases.size());
    }

    @Test
    public void sosFlashesThreeShortThenLong() throws Exception {
        TorchCamera.add(context);
        // Eight phases cover three dots and one dash, each an on followed by an off.
        controller.startSos(0L);
        // Three dots, then the first dash has begun and ended.
        assertTrue(Await.until(() -> torch.phases.size() >= 8));
        assertEquals(2, (int) torch.modes.get(0));
        List<Long> on = new ArrayList<>();
        for (int i = 0; i + 1 < 8; i += 2) {
            assertTrue(torch.phases.get(i));
            assertFalse(torch.phases.get(i + 1));
            // Each on duration is the gap between an on phase and the off that follows it.
            on.add(torch.phaseTimes.get(i + 1) - torch.phaseTimes.get(i));
        }
        for (int i = 0; i < 3; i++) {
            assertTrue("dot " + on, on.get(i) < 450);
        }
        // Dots must stay under 450 and the dash must reach 550, so the two can be told apart.
        assertTrue("dash " + on, on.get(3) >= 550);
    }

    @Test
    @Config(shadows = RefusingCamera.class)
    public void cameraIsReleasedWhenTheFlashModeCannotBeRestored() {
        // The flag is static, so it is cleared before each use.
        RefusingCamera.released = false;
        FlashControl.getInstance().prepare();
        // Restoring the flash mode throws on this camera, yet the camera must still be released.
        FlashControl.getInstance().forceClose();
        assertTrue(RefusingCamera.released);
    }

    @Test
    public void cameraThatFailsToOpenEndsOff() throws Exception {
        // No camera with a flash: opening it fails.
        controller.attach(context);
        controller.release();
        assertTrue(Await.until(() -> torch.lastMode() == 0));
        // Without TorchCamera.add there is no camera with a flash, so the light must end off and
        // never report on.
        assertFalse(torch.modes.contains(1));
    }

    private static LightCallback heardInto(final List<Boolean> heard) {
        // Collects each reported state and ignores errors; the list is copy-on-write because the
        // light's thread adds while the test thread reads.
        return new LightCallback() {
            @Override
            public void onLightChanged(boolean on) {
                heard.add(on);
            }

            @Override
            public void onError(String error) {
            }
        };
    }

    /** A camera that, like many devices, takes no new preview size while its preview runs. */
    @Implements(Camera.class)
    public static class SizeLockedCamera extends ShadowCamera {
        private String size;

        @Implementation
        protected void startPreview() {
            super.startPreview();
            // Remembers the size the preview started with, to compare later changes against.
            size = getParameters().get("preview-size");
        }

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            // A change is refused only while previewing and only if it alters the preview size.
            if (isPreviewing() && !parameters.get("preview-size").equals(size)) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(parameters);
        }
    }

    /** A camera that refuses every parameter change. */
    @Implements(Camera.class)
    public static class RefusingCamera extends ShadowCamera {
        static boolean released;

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            // Every parameter change fails, so any code path that sets parameters takes its
            // failure branch.
            throw new RuntimeException("setParameters failed");
        }

        @Implementation
        protected void release() {
            super.release();
            released = true;
        }
    }
}
