/*
 * Picks one of two torch backends when the class loads, by API level: camera2 from level 21, which
 * is where that API starts, and android.hardware.Camera with a 1x1 overlay preview window below
 * it. The static methods forward init, setTorch and setPreview to that backend. Each backend
 * queues requests as messages on its own background HandlerThread, where all camera work happens.
 * Results go back through LightCallback as on/off changes and error strings. Sending a message
 * drops any unhandled one of the same kind, so only the newest torch request and the newest
 * preview request wait in the queue.
 */
package com.core.app.base.common.flash;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.tm.mdr.flash.light.MainApp;

import java.util.ArrayList;
import java.util.List;

public class FlashLight {
    /**
     * Chosen once when the class loads, and every static method forwards to it. init must run
     * before setTorch or setPreview, because both backends take their context or camera service
     * and their listener from it.
     */
    static CameraLightApi impl;

    static {
        if (Build.VERSION.SDK_INT >= 21) {
            impl = new LollipopCameraLight();
        } else {
            impl = new LegacyCameraLight();
        }

    }

    public static void init(Context context, LightCallback listener) {
        impl.init(context, listener);
    }

    public static void setTorch(boolean on) {
        impl.setTorch(on);
    }

    public static void setPreview(boolean on) {
        impl.setPreview(on);
    }

    /**
     * Torch off releases the camera entirely. Preview on acts like torch on, while preview off
     * only turns the flash off and keeps the camera open.
     */
    public interface CameraLightApi {
        void init(Context context, LightCallback listener);

        void setTorch(boolean on);

        void setPreview(boolean on);
    }

    @TargetApi(21)
    static class LollipopCameraLight implements CameraLightApi {
        CameraManager cameraManager;
        /**
         * The first back-facing camera with a flash, or null when none is found.
         */
        String cameraId;
        CameraDevice cameraDevice;
        CameraCaptureSession captureSession;
        /**
         * The last request sent; it is used to skip sending a flash mode that is already set, and
         * it is cleared along with the session.
         */
        CaptureRequest lastRequest;
        /**
         * Message handling, availability callbacks and device and session callbacks all run on
         * this handler's looper, so they run one at a time.
         */
        Handler handler;
        SurfaceTexture surfaceTexture;
        Surface surface;
        LightCallback listener;
        /**
         * msgTorch carries setTorch requests and msgPreview carries setPreview requests; arg1 is 1
         * for on and 0 for off.
         */
        final int msgTorch = 1;
        final int msgPreview = 2;

        /** The last on/off value asked by setTorch or setPreview. */
        boolean started = false;
        /**
         * Torch off closes the whole device. Preview off only sends an OFF request and keeps the
         * device and session, so the next on needs just one capture.
         */
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case msgTorch:
                        boolean on = msg.arg1 != 0;
                        Log.i("LollipopCameraLight", "update light " + on);
                        if (on) {
                            turnOnTorch();
                        } else {
                            closeCamera();
                        }
                        return true;
                    case msgPreview:
                        on = msg.arg1 != 0;
                        if (on) {
                            turnOnTorch();
                        } else {
                            turnOffTorch();
                        }
                        break;
                }
                return false;
            }
        };
        /**
         * Only logs changes for the chosen camera id and changes no state.
         */
        CameraManager.AvailabilityCallback availabilityCallback = new CameraManager.AvailabilityCallback() {
            @Override
            public void onCameraAvailable(String cameraId) {
                if (cameraId.equals(LollipopCameraLight.this.cameraId)) {
                    Log.i("LollipopCameraLight", "our camera available: " + cameraId);
                }
            }

            @Override
            public void onCameraUnavailable(String cameraId) {
                if (cameraId.equals(LollipopCameraLight.this.cameraId)) {
                    Log.i("LollipopCameraLight", "our camera unavailable: " + cameraId);
                }
            }
        };

        LollipopCameraLight() {

        }

        @Override
        public void init(Context context, LightCallback listener) {
            this.listener = listener;
            // Availability callbacks are delivered on the handler, so ensureHandler has to run
            // before the callback is registered.
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            cameraId = findFlashCameraId();
            ensureHandler();
            cameraManager.registerAvailabilityCallback(availabilityCallback, handler);
        }

        @Override
        public void setTorch(boolean on) {
            // started is written here, on the caller's thread, before the message is queued. That
            // way onOpened and onConfigured see an off that was asked for after the on.
            started = on;
            sendTorchMessage(on);
        }

        @Override
        public void setPreview(boolean on) {
            started = on;
            sendPreviewMessage(on);
        }

        private void ensureHandler() {
            if (handler == null) {
                HandlerThread ht = new HandlerThread("LOLLIPOP_CAMERA2", Process.THREAD_PRIORITY_BACKGROUND);
                ht.start();
                handler = new Handler(ht.getLooper(), callback);
            }
        }

        /**
         * Returns the first id whose characteristics report a back-facing lens and an available
         * flash. The null checks are needed because get returns null for missing keys, and any
         * failure while querying also gives null.
         */
        private String findFlashCameraId() {
            try {
                String[] idList = cameraManager.getCameraIdList();
                for (String id : idList) {
                    CameraCharacteristics cs = cameraManager.getCameraCharacteristics(id);
                    Integer faceValue = cs.get(CameraCharacteristics.LENS_FACING);
                    Boolean flashSupport = cs.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (faceValue != null && faceValue.equals(CameraCharacteristics.LENS_FACING_BACK)
                            && flashSupport != null && flashSupport.equals(true)) {
                        return id;
                    }
                }
            } catch (Throwable e) {
                return null;
            }
            return null;
        }

        /**
         * Dropping an unhandled torch message keeps only the newest request: setTorch(true)
         * followed by setTorch(false) before the handler runs handles just the off. Pending
         * preview messages are left in the queue.
         */
        private void sendTorchMessage(boolean on) {
            ensureHandler();
            handler.removeMessages(msgTorch);
            Message msg = handler.obtainMessage(msgTorch);
            msg.arg1 = on ? 1 : 0;
            handler.sendMessage(msg);
        }

        private void sendPreviewMessage(boolean on) {
            ensureHandler();
            handler.removeMessages(msgPreview);
            Message msg = handler.obtainMessage(msgPreview);
            msg.arg1 = on ? 1 : 0;
            handler.sendMessage(msg);
        }

        /**
         * Each call advances one stage: open the device, then create the session, then send the
         * torch request. onOpened and onConfigured each post another torch-on, so one
         * setTorch(true) runs through all three stages unless an off is asked for meanwhile.
         */
        private void turnOnTorch() {
            try {
                if (cameraDevice == null) {
                    openCamera();
                } else if (captureSession == null) {
                    createSession();
                } else {
                    Log.i("LollipopCameraLight", "startCameraDeviceAndTurnOn ---------------");
                    // When the torch request is already in place nothing is sent, but the listener
                    // is still told on.
                    if (lastRequest != null && lastRequest.get(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_TORCH) {
                        Log.w("LollipopCameraLight", "current flash mode is torch, don't open flash light");
                    } else {
                        CaptureRequest.Builder rb = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        rb.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                        rb.addTarget(surface);
                        CaptureRequest request = rb.build();
                        // A single capture with no result callback, so its outcome isn't tracked.
                        captureSession.capture(request, null, handler);
                        lastRequest = request;
                    }
                    notifyListener(true);
                }
            } catch (Exception e) {
                // Errors from any of the three stages end up here and go to the listener. Fields
                // set by earlier stages stay as they are.
                reportError("Error: turn on torch, " + e);
            }
        }

        /**
         * Closes the device when one is open and clears every field tied to it. The listener is
         * told off even when nothing was open.
         */
        private void closeCamera() {
            Log.i("LollipopCameraLight", "stopCameraDevice");
            if (cameraDevice != null) {
                cameraDevice.close();
                releaseCamera();
            }
            notifyListener(false);
        }

        private void turnOffTorch() {
            // Nothing is sent without both a device and a session, for example while the device is
            // still opening. In that case the started flag stops the later callbacks from turning
            // the torch on.
            if (cameraDevice != null && captureSession != null) {
                try {
                    // The request is skipped when the last one already set OFF, and the listener
                    // is told off only when a request actually goes out.
                    if (lastRequest == null || lastRequest.get(CaptureRequest.FLASH_MODE) != CaptureRequest.FLASH_MODE_OFF) {
                        CaptureRequest.Builder rb = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        rb.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                        rb.addTarget(surface);
                        CaptureRequest request = rb.build();
                        captureSession.capture(request, null, handler);
                        lastRequest = request;
                        notifyListener(false);
                    }
                } catch (Exception e) {
                }
            }
        }

        private void openCamera() throws CameraAccessException {
            // The camera is opened only when the CAMERA permission is granted; otherwise the call
            // returns with no callback and no error report.
            if (ActivityCompat.checkSelfPermission(MainApp.getAppContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(CameraDevice camera) {
                        Log.i("LollipopCameraLight", "onOpened");
                        // An off asked for while the device was opening closes it again.
                        if (!started) {
                            camera.close();
                            return;
                        }
                        // Storing the device and posting another torch-on moves turnOnTorch on to
                        // its session stage.
                        cameraDevice = camera;
                        sendTorchMessage(true);
                    }

                    @Override
                    public void onDisconnected(CameraDevice camera) {
                        Log.i("LollipopCameraLight", "onDisconnected");
                        // The device is closed and state cleared only if the disconnected device
                        // is still the current one.
                        if (cameraDevice == camera) {
                            camera.close();
                            releaseCamera();
                        }
                    }

                    @Override
                    public void onError(CameraDevice camera, int error) {
                        Log.i("LollipopCameraLight", "onError " + error);
                        // The error is reported only for the current device, or while no device is
                        // stored yet, that is, during the first open.
                        if (camera == cameraDevice || cameraDevice == null) {
                            reportError("Error: open camera, errorno=" + error);
                        }
                    }
                }, handler);
        }

        private void createSession() throws CameraAccessException {
            // Each session gets a new texture and surface, sized by getOutputSize, and every
            // capture request targets that surface.
            surfaceTexture = new SurfaceTexture(0, false);
            Size outputSize = getOutputSize(cameraDevice.getId());
            surfaceTexture.setDefaultBufferSize(outputSize.getWidth(), outputSize.getHeight());
            surface = new Surface(surfaceTexture);

            List<Surface> outputs = new ArrayList<>(1);
            outputs.add(surface);
            cameraDevice.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // An off asked for while the session was being configured keeps the torch off.
                    if (!started) {
                        return;
                    }
                    // Storing the session and posting torch-on lets turnOnTorch go on to send the
                    // torch request.
                    captureSession = session;
                    sendTorchMessage(true);
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    if (captureSession == null || captureSession == session) {
                        reportError("Error: create capture session");
                    }
                }
            }, handler);
        }

        private Size getOutputSize(String cameraId) throws CameraAccessException {
            CameraCharacteristics cs = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = cs.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] supportSizes = map.getOutputSizes(SurfaceTexture.class);
            if (supportSizes == null || supportSizes.length == 0) {
                // With no supported size no surface can be configured, so the whole turn-on fails
                // through turnOnTorch's catch.
                throw new IllegalStateException("Camera " + cameraId + "doesn't support any outputSize.");
            }
            // Example: for sizes 1920x1080, 640x480 and 1280x720 the pick starts at 1920x1080.
            // 640x480 is larger in neither dimension, so it is taken. 1280x720 is wider than that,
            // so 640x480 is returned.
            Size output = supportSizes[0];
            // keep the current pick unless the candidate is no larger in both dimensions
            for (Size calSize : supportSizes) {
                if (!((output.getWidth() < calSize.getWidth()) || (output.getHeight() < calSize.getHeight()))) {
                    output = calSize;
                }
            }
            return output;
        }

        private void releaseCamera() {
            // Only drops references and frees the surface; callers close the device before calling
            // this. Clearing lastRequest makes sure the next session's first torch request always
            // goes out.
            cameraDevice = null;
            captureSession = null;
            lastRequest = null;
            // A surface is created only after its texture, so the texture is non-null whenever the
            // surface is.
            if (surface != null) {
                surface.release();
                surfaceTexture.release();
            }
            surface = null;
            surfaceTexture = null;
        }

        /**
         * Every caller runs on the handler thread, so LightCallback methods are called there and
         * not on the thread that called setTorch.
         */
        private void notifyListener(boolean on) {
            if (listener != null) {
                listener.onLightChanged(on);
            }
        }

        /**
         * Like notifyListener, this runs on the handler thread, and the message is logged before
         * it is passed on.
         */
        private void reportError(String error) {
            Log.e("LollipopCameraLight", error);
            if (listener != null) {
                listener.onError(error);
            }
        }
    }

    /**
     * Legacy backend that sets torch mode on an android.hardware.Camera whose preview draws into a
     * 1x1 overlay window, all driven from the BASE_CAMERA handler thread. Turning on can take two
     * passes through turnOnTorch; the second is posted by the overlay's surfaceCreated.
     */
    static class LegacyCameraLight implements CameraLightApi {
        final String tag = "BaseCameraLight";
        Context context;
        Camera camera;
        /**
         * True once startPreview has run for the current camera; turnOffTorch clears it together
         * with the camera.
         */
        boolean previewing;
        Handler handler;
        LightCallback listener;
        PreviewSurfaceView overlay;
        /**
         * Set by the overlay's surface callbacks. turnOnTorch needs it before it can start the
         * preview.
         */
        SurfaceHolder surfaceHolder;
        WindowManager windowManager;
        final int msgTorch = 1;
        final int msgPreview = 2;
        /**
         * Torch off releases the camera and removes the overlay. Preview off only turns the flash
         * off through prepareCamera and leaves the camera open.
         */
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case msgTorch:
                        boolean on = msg.arg1 != 0;
                        if (on) {
                            turnOnTorch();
                        } else {
                            turnOffTorch();
                        }
                        return true;
                    case msgPreview:
                        on = msg.arg1 != 0;
                        if (on) {
                            turnOnTorch();
                        } else {
                            prepareCamera();
                        }
                        break;
                }
                return false;
            }
        };

        LegacyCameraLight() {
        }

        @Override
        public void init(Context context, LightCallback listener) {
            // The context is kept for addOverlay. Without init the overlay can't be added, and
            // turn-on stops without any callback.
            this.context = context;
            this.listener = listener;
            ensureHandler();
        }

        @Override
        public void setTorch(boolean on) {
            sendTorchMessage(on);
        }

        @Override
        public void setPreview(boolean on) {
            sendPreviewMessage(on);
        }

        private void ensureHandler() {
            if (handler == null) {
                HandlerThread ht = new HandlerThread("BASE_CAMERA", Process.THREAD_PRIORITY_BACKGROUND);
                ht.start();
                handler = new Handler(ht.getLooper(), callback);
            }
        }

        /**
         * As in the camera2 backend, a queued torch message is replaced by the newest one.
         */
        private void sendTorchMessage(boolean on) {
            ensureHandler();
            handler.removeMessages(msgTorch);
            Message msg = handler.obtainMessage(msgTorch);
            msg.arg1 = on ? 1 : 0;
            handler.sendMessage(msg);
        }

        private void sendPreviewMessage(boolean on) {
            ensureHandler();
            handler.removeMessages(msgPreview);
            Message msg = handler.obtainMessage(msgPreview);
            msg.arg1 = on ? 1 : 0;
            handler.sendMessage(msg);
        }

        private void turnOnTorch() {
            // If the open fails, camera stays null and the call ends without notifying anyone.
            if (camera == null) {
                openCamera();
            }
            try {
                if (camera != null) {
                    if (!previewing) {
                        if (surfaceHolder == null) {
                            addOverlay(context);
                            // If the surface isn't ready yet, the call ends here. surfaceCreated
                            // then stores the holder and posts torch-on again, and that second
                            // pass starts the preview and sets torch mode.
                            if (surfaceHolder == null) {
                                return;
                            }
                        }
                        camera.setPreviewDisplay(surfaceHolder);
                        camera.startPreview();
                        previewing = true;
                    }
                    Camera.Parameters parms = camera.getParameters();
                    // The flash mode is written only when it differs, so repeated on requests
                    // leave the parameters alone; the listener is still told on.
                    if (!Camera.Parameters.FLASH_MODE_TORCH.equals(parms.getFlashMode())) {
                        parms.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(parms);
                    }
                    notifyListener(true);
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError("Error: turn on torch, " + e);
                }
            }
        }

        private void turnOffTorch() {
            if (camera != null) {
                try {
                    Camera.Parameters parms = camera.getParameters();
                    parms.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parms);
                    camera.stopPreview();
                    camera.release();
                } catch (RuntimeException e) {
                    // On failure, stop and release are tried again with their errors ignored.
                    // Either way the overlay is removed and the state is reset, so the next on
                    // opens a fresh camera.
                    e.printStackTrace();
                    try {
                        camera.stopPreview();
                        camera.release();
                    } catch (RuntimeException e2) {
                    }
                }
                removeOverlay();
                camera = null;
                previewing = false;
            }
            // The listener is told off even when no camera was held.
            notifyListener(false);
        }

        private void prepareCamera() {
            // Does nothing when no camera is open, and this method never opens one.
            if (camera != null) {
                try {
                    Camera.Parameters parms = camera.getParameters();
                    String flashMode = parms.getFlashMode();
                    int width = 0;
                    int height = 0;
                    List<Camera.Size> sizes = parms.getSupportedPreviewSizes();
                    // Width and height stay 0 unless the list has more than one size. In that case
                    // the first entry with both values non-negative is used, for example 1280x720
                    // from a list of 1280x720 and 640x480.
                    if (sizes.size() > 1) {
                        for (Camera.Size details : sizes) {
                            if (details.width >= 0 && details.height >= 0) {
                                width = details.width;
                                height = details.height;
                                break;
                            }
                        }
                    }
                    // The parameters are rewritten, and off is reported, only when the flash isn't
                    // already off.
                    if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                        parms.setPreviewSize(width, height);
                        parms.setPreviewFrameRate(3);
                        parms.setPictureFormat(ImageFormat.JPEG);
                        parms.set("jpeg-quality", 85);
                        parms.setPictureSize(width, height);
                        parms.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        // Sizes can't change while the preview runs, so it is stopped around
                        // setParameters.
                        camera.stopPreview();
                        camera.setParameters(parms);
                        // The preview is restarted only if turnOnTorch had started it.
                        if (previewing) {
                            camera.startPreview();
                        }
                        notifyListener(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private synchronized boolean openCamera() {
            // Locks on the instance, like removeOverlay. After a successful open, any overlay
            // still held is removed; the return value tells whether a camera is held.
            if (camera == null) {
                try {
                    camera = Camera.open();
                    removeOverlay();
                } catch (Exception e) {
                    Log.w(tag, "openCamera: ", e);
                }
                if (camera == null) {
                    return false;
                }
            }
            return true;
        }

        private void notifyListener(boolean on) {
            if (listener != null) {
                listener.onLightChanged(on);
            }
        }

        // Adds a 1x1 window that hosts the preview surface.
        private boolean addOverlay(Context context) {
            if (overlay != null) {
                // Returns false when an overlay already exists. It also returns true after a
                // failed add, with overlay reset to null; turnOnTorch ignores the result and
                // checks surfaceHolder instead.
                return false;
            }
            try {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                overlay = new PreviewSurfaceView(context);
                overlay.setBackgroundColor(context.getResources().getColor(android.R.color.white));
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                // A system alert window, which needs the overlay permission. It is not focusable
                // and not touch-modal, so key and touch input keep going to other windows.
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                params.format = PixelFormat.RGBA_8888;
                params.width = 1;
                params.height = 1;
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                windowManager.addView(overlay, params);
            } catch (Exception e) {
                e.printStackTrace();
                overlay = null;
            }
            return true;
        }

        private synchronized void removeOverlay() {
            // Both references are cleared even if removeView throws, so a later addOverlay can
            // build a new window.
            if (overlay != null && windowManager != null) {
                try {
                    windowManager.removeView(overlay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                windowManager = null;
                overlay = null;
            }
        }

        private class PreviewSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
            /**
             * Connects the overlay's surface lifecycle to the torch.
             */
            public PreviewSurfaceView(Context context) {
                super(context);
                setupHolder();
            }

            private void setupHolder() {
                SurfaceHolder holder = getHolder();
                holder.addCallback(this);
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Only the first holder posts torch-on; later size changes just refresh the holder
                // in surfaceChanged.
                if (surfaceHolder == null) {
                    surfaceHolder = holder;
                    sendTorchMessage(true);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                surfaceHolder = holder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // turnOffTorch releases the camera and removes the overlay before the holder is
                // cleared, so the next on starts with a new camera and overlay.
                turnOffTorch();
                surfaceHolder = null;
            }

            @Override
            protected void onAttachedToWindow() {
                if (getParent() != null) {
                    super.onAttachedToWindow();
                }
            }
        }
    }
}
