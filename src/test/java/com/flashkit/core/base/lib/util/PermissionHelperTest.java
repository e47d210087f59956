/*
 * Checks that PermissionHelper calls back only once every requested permission is granted, and
 * that it asks the system only for what is still missing.
 */
package com.flashkit.core.base.lib.util;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    @Test
    public void callsBackOnlyWhenEveryPermissionIsGranted() {
        List<Integer> granted = new ArrayList<>();
        PermissionHelper.PermissionCallback callback = granted::add;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};
        // Only the camera permission is granted at first; read-contacts is not.
        shadowOf(activity.getApplication()).grantPermissions(permissions[0]);

        PermissionHelper.requestPermissions(activity, callback, permissions);
        assertTrue(granted.isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request holds the whole array, including the permission that is already granted.
        assertArrayEquals(permissions, request.requestedPermissions);
        int code = request.requestCode;
        // One denial means no callback.
        PermissionHelper.handleResult(activity, code, permissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED}, callback);
        // An empty results array, as from a cancelled request, must not count as granted either.
        PermissionHelper.handleResult(activity, code, permissions, new int[0], callback);
        assertTrue(granted.isEmpty());
        PermissionHelper.handleResult(activity, code, permissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED}, callback);
        // The callback receives the request code of the answered request.
        assertEquals(Arrays.asList(code), granted);

        // Everything granted now: called back at once, nothing asked.
        shadowOf(activity.getApplication()).grantPermissions(permissions[1]);
        PermissionHelper.requestPermissions(activity, callback, permissions);
        assertEquals(2, granted.size());
        // The same last request object shows that no new request was made.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
