/*
 * Stateless helpers built on the support library. requestPermissions either calls back at once or
 * starts a system request with REQUEST_CODE. The Activity must forward its result to handleResult,
 * which calls back only for a full grant. A denial produces no callback, only a false return.
 */
package com.flashkit.core.base.lib.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions: requestPermissions goes straight to the callback when everything is
 * granted already, otherwise asks through the Activity, whose onRequestPermissionsResult hands
 * the answer to handleResult.
 */
public class PermissionHelper {
    /**
     * Every request uses this code, and handleResult passes the incoming code on to the callback
     * unchanged.
     */
    public static final int REQUEST_CODE = 100;

    public interface PermissionCallback {
        void onGranted(int code);
    }

    public static void requestPermissions(Activity activity, PermissionCallback callback, String[] permissions) {
        for (String permission : permissions) {
            // One missing permission is enough to re-request the whole array, including
            // permissions already granted.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                return;
            }
        }
        // Everything is already granted: the callback runs synchronously, before
        // requestPermissions returns.
        callback.onGranted(REQUEST_CODE);
    }

    /**
     * Calls back only when every requested permission was granted (an empty answer is a cancel).
     *
     * @return whether it called back
     */
    public static boolean handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults,
                                       PermissionCallback callback) {
        // An empty result means the request was interrupted, so no callback.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            // A single denial means no callback at all.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        callback.onGranted(requestCode);
        return true;
    }
}
