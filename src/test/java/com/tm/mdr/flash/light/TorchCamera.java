/*
 * Registers one fake camera, id "0", in Robolectric's CameraManager with a back-facing lens, flash
 * available and a single 640x480 output size, then attaches the FlashController singleton to the
 * context. Tests call it during setup, before building any activity that uses the torch.
 */
package com.tm.mdr.flash.light;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import com.core.app.base.common.flash.FlashController;

import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/** For the tests: gives the device a back camera with a flash and hands it to FlashController. */
public final class TorchCamera {
    public static void add(Context context) {
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(chars).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(chars).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(chars).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", chars);
        // Called only after the camera is in the manager, so FlashController is given a context
        // whose camera list already holds it.
        FlashController.getInstance().attach(context);
    }
}
