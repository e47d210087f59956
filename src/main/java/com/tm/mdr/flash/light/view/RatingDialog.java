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

import com.flashkit.core.base.lib.util.DeviceUtils;
import com.tm.mdr.flash.light.MainApp;
import com.tm.mdr.flash.light.activity.FeedbackActivity;

/**
 * Star-rating dialog. It is built on the first show() and reused afterwards.
 */
public class RatingDialog implements View.OnClickListener {

    private Context context;

    private AlertDialog dialog;

    private View buildDialog;
    private RatingBarView ratingBar;

    /**
     * A null context falls back to the application context, so inflating and starting screens
     * always have a context.
     */
    public RatingDialog(Context context) {
        this.context = context;
        if(this.context == null) {
            this.context = MainApp.getAppContext();
        }
    }

    private void createDialog() {
        dialog = new AlertDialog.Builder(context).create();
        buildDialog = LayoutInflater.from(context).inflate(R.layout.b6, null);
        ratingBar = (RatingBarView) buildDialog.findViewById(R.id.au);
        (buildDialog.findViewById(R.id.ig)).setOnClickListener(this);
        (buildDialog.findViewById(R.id.ie)).setOnClickListener(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setView(buildDialog, 0, 0, 0, 0);
        // The first show needs a live Activity. For any other context show() retries inside its
        // try block.
        if(context instanceof Activity && !((Activity) context).isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context).isDestroyed())) {
            dialog.show();
            // Gravity and the transparent background are set after the first show(), once the
            // dialog's window is set up.
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void show() {
        if(dialog == null) {
            createDialog();
        }
        if(!dialog.isShowing()) {
            try {
                // isDestroyed() exists only from API 17, so older versions skip that check. A
                // destroyed Activity is never shown on.
                if(!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context).isDestroyed()) {
                    // TYPE_SYSTEM_ALERT lets the window appear without an Activity token, as when
                    // the context is the application context. An Activity's dialog keeps its own
                    // type.
                    if(!(context instanceof Activity)) {
                        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                    dialog.show();
                }
            } catch(Exception e) {
                // A failed show is printed and swallowed, and the dialog stays hidden.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(dialog != null && dialog.isShowing()) {
            // dismiss() removes the window and keeps the instance, so the next show() reuses it
            // instead of rebuilding.
            dialog.dismiss();
        }

        // five stars open the store page, fewer stars open the feedback screen
        if(view.getId() == R.id.ig) {
            // Any count other than 5, including 0, goes to feedback. A click on R.id.ie only hides
            // the dialog.
            if(ratingBar.getStarCount() != 5) {
                FeedbackActivity.start(context);
            } else {
                DeviceUtils.openPlayStore(context, context.getPackageName());
            }
        }
    }
}
