/*
 * The popup keeps the host activity and, after a settings screen opens, waits for the host's
 * onActivityResult to call back by request code; both result methods run the same check, so the
 * codes only tell the host which one to call. The host switch is reset by type, so only the two
 * known activities are touched and any other host just has the popup closed.
 */
package com.tm.mdr.flash.light.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.arfa.flashlight.R;

import com.flashkit.core.base.lib.util.NotificationAccess;
import com.tm.mdr.flash.light.activity.CallShowSelectedActivity;
import com.tm.mdr.flash.light.activity.FlashLightActivity;

/**
 * Guides the user to give the app notification-listener access, which call show needs. "Allow"
 * opens the system's listener settings for request code 1000 (or, where that screen is missing,
 * the app's details for 1001); the host hands the result back through onPrimaryResult or
 * onSecondaryResult. Cancelling, or coming back without access, closes the guide and turns the
 * host's call-show switch off again.
 */
public class PermissionGuidePopup extends PopupWindow implements View.OnClickListener {
    /**
     * Public so the host can match them in onActivityResult.
     */
    public static final int REQUEST_LISTENER_SETTINGS = 1000;
    public static final int REQUEST_APP_DETAILS = 1001;
    /**
     * Must be an Activity: Allow casts it to start a screen for result, and resetHostSwitch checks
     * it against the two host types.
     */
    private final Context context;

    public PermissionGuidePopup(Context context) {
        // Inflated with a null parent, so the root's layout params are not applied; the popup
        // gives full width and content height instead.
        super(LayoutInflater.from(context).inflate(R.layout.popup_permission_guide, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        getContentView().findViewById(R.id.guide_allow).setOnClickListener(this);
        getContentView().findViewById(R.id.guide_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Allow leaves the popup open while the settings screen is up; only cancel or the returned
        // result closes it.
        if (view.getId() == R.id.guide_allow) {
            Activity host = (Activity) context;
            try {
                host.startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),
                        REQUEST_LISTENER_SETTINGS);
            } catch (ActivityNotFoundException e) {
                host.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null)), REQUEST_APP_DETAILS);
            }
        } else {
            dismiss();
            resetHostSwitch();
        }
    }

    /** Back from the listener settings (1000). */
    public void onPrimaryResult() {
        closeUnlessGranted();
    }

    /** Back from the app's details (1001). */
    public void onSecondaryResult() {
        closeUnlessGranted();
    }

    /**
     * Closes in both cases; the switch is reset only when access is still missing, so granting it
     * leaves the host's switch on.
     */
    private void closeUnlessGranted() {
        dismiss();
        if (!NotificationAccess.isNotificationListenerEnabled(context)) {
            resetHostSwitch();
        }
    }

    /**
     * Hosts of any other type are left unchanged.
     */
    private void resetHostSwitch() {
        if (context instanceof FlashLightActivity) {
            ((FlashLightActivity) context).resetToolsToggle();
        } else if (context instanceof CallShowSelectedActivity) {
            ((CallShowSelectedActivity) context).uncheckSwitch();
        }
    }
}
