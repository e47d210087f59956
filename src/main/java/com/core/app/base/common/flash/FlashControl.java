/*
 * Singleton that owns one android.hardware.Camera, opened only to drive its flash in torch mode,
 * with an off-screen SurfaceTexture as the preview target. prepare opens the camera, turnOn sets
 * torch mode and starts the preview, and turnOff switches the flash off. forceClose stops the
 * preview and releases the camera after restoring the flash mode read when it was opened. Every
 * public method locks on the instance, so calls from blink threads and other callers run one at a
 * time.
 */
package com.core.app.base.common.flash;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.c.a.a.a.f.Logger;

public class FlashControl {
    private static final String TAG = FlashControl.class.getSimpleName();
    private static volatile FlashControl instance = null;
    private boolean torchOn;
    private Camera camera;
    private Camera.Parameters parameters;
    /**
     * This is static and read at each open, then written back on release; it falls back to
     * FLASH_MODE_OFF when the camera reports no mode.
     */
    private static String lastFlashMode = null;
    /**
     * Counts turnOn(true) calls since the last reset, and turnOff resets it to zero when it closes
     * the camera.
     */
    private int torchCount;


    private FlashControl() {

    }

    public static FlashControl getInstance() {
        // The first check takes no lock; createInstance repeats it under the class lock so only
        // one instance is ever built.
        if (instance == null) {
            FlashControl.createInstance();
        }
        return instance;
    }

    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new FlashControl();
        }
    }

    private synchronized void openCamera() {
        try {

            camera = Camera.open();
            SurfaceTexture texture = new SurfaceTexture(0);
            camera.setPreviewTexture(texture);
        } catch (Exception e) {
            releaseCamera();
            Log.w(TAG, "openCamera: ", e);
        }
        try {
            if (camera != null) {
                parameters = camera.getParameters();
                lastFlashMode = parameters.getFlashMode();
            }
            if (lastFlashMode == null) {
                lastFlashMode = Camera.Parameters.FLASH_MODE_OFF;
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    /**
     * The camera is released even when restoring the flash mode fails; camera and torchOn are
     * reset only after release succeeds.
     */
    private synchronized void releaseCamera() {
        try {
            if (camera != null) {
                try {
                    parameters.setFlashMode(lastFlashMode);
                    camera.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                camera.release();
                camera = null;
                torchOn = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void prepare() {
        try {
            if (camera == null) {
                Logger.verbose("FlControl preOn");
                openCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
            forceClose();
        }

    }

    public synchronized void turnOn(boolean lighting) {
        try {
            if (camera == null) {
                prepare();
            }
            if (camera != null) {
                Camera.Parameters param = camera.getParameters();
                param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(param);
                camera.startPreview();
                torchOn = true;
                if (lighting) {
                    torchCount++;
                }
                Logger.verbose("FlControl on");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.verbose("FlControl exception");
            forceClose();
        }

    }

    public synchronized void turnOff() {
        try {
            // The camera is closed outright when none is open, when torch mode didn't take, or
            // once five turnOn(true) calls have been counted. For example, after five such calls
            // the next turnOff releases the camera, and the next turnOn reopens it through
            // prepare.
            if ((camera == null || !Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters()
                    .getFlashMode())) || torchCount >= 5) {
                Logger.verbose("FlControl not set success :" + (camera == null ? null : camera.getParameters().getFlashMode()));
                torchCount = 0;
                forceClose();
            }
            // This runs only while the camera is still held: either no close was needed, or the
            // release threw before camera was cleared.
            if (camera != null) {
                torchOn = false;
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized void forceClose() {
        // The preview is stopped first, then releaseCamera writes back the saved flash mode and
        // releases the camera.
        if (camera != null) {
            camera.stopPreview();
        }
        releaseCamera();
    }

    public synchronized boolean isOn() {
        return torchOn;
    }
}
