/*
 * Builds and shows a prompt dialog from one of two layouts, chosen by the compact flag, with two
 * buttons that both dismiss it. show() builds the AlertDialog lazily through createDialog(), which
 * already shows it once when the context is an Activity that is not finishing. show() then shows
 * it again only if it is not already showing. For a context that is no Activity, the window is
 * typed as a system alert before show(). In compact mode the R.id.ij button also opens the store
 * page for this app's package.
 */
package com.tm.mdr.flash.light.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cn.arfa.flashlight.R;

import com.c.a.a.a.f.Logger;
import com.flashkit.core.base.lib.util.DeviceUtils;
import com.tm.mdr.flash.light.MainApp;

public class PromptDialog implements View.OnClickListener {

    private Context context;

    private AlertDialog dialog;

    private View buildDialog;
    private boolean compact;

    /**
     * A null context falls back to the application context, which is no Activity, so show() later
     * types the window as a system alert.
     */
    public PromptDialog(Context context, boolean compact) {
        this.context = context;
        this.compact = compact;
        if(this.context == null) {
            this.context = MainApp.getAppContext();
        }
    }

    /**
     * Runs only from the first show(), and later calls reuse the dialog. Gravity and the
     * transparent background are set only on the first-show path here, so a dialog first shown by
     * show() keeps the default window background.
     */
    private void createDialog() {
        dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        if(compact) {
            buildDialog = inflater.inflate(R.layout.b8, null);
        } else {
            buildDialog = inflater.inflate(R.layout.b9, null);
        }

        (buildDialog.findViewById(R.id.ii)).setOnClickListener(this);
        (buildDialog.findViewById(R.id.ij)).setOnClickListener(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(buildDialog, 0, 0, 0, 0);
        // The first show is skipped for a destroyed Activity (API 17+), a finishing one or a
        // context that is no Activity. show() then retries with only the destroyed check.
        if(!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context).isDestroyed()) {
            if(context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.show();
                dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    public void show() {
        if(dialog == null) {
            createDialog();
        }
        // Skips the show when createDialog() has already shown the dialog, so one call never shows
        // it twice.
        if(!dialog.isShowing()) {
            try {
                if(!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context).isDestroyed()) {
                    // TYPE_SYSTEM_ALERT lets the window appear without an Activity token. An
                    // Activity's dialog keeps its own type.
                    if(!(context instanceof Activity)) {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                    dialog.show();
                }
            } catch(Exception e) {
                // Any failure while typing or showing the window is printed and logged with its
                // message, and the call returns without rethrowing.
                e.printStackTrace();
                Logger.error("ids" + e.getMessage());
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(dialog != null && dialog.isShowing()) {
            // dismiss() removes the window and keeps the instance for reuse by the next show().
            dialog.dismiss();
        }

        // Only R.id.ij in compact mode opens the store; in full mode both buttons just dismiss.
        if(view.getId() == R.id.ij && compact) {
            DeviceUtils.openPlayStore(context, context.getPackageName());
        }
    }
}
