/*
 * Process-wide singleton, built on the application context, that owns at most one full-screen
 * filter view. turnOn adds a translucent coloured view through the window manager, turnOff removes
 * it, and filterView records which state holds. viewShowing is a separate public flag that the
 * panels share to mark one of them as visible. None of these methods lock.
 */
package internal.monetization.protecteye;

import android.common.log.Logger;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import internal.monetization.common.utils.ScreenUtils;
import mobi.melvono.R;

/**
 * Eye protection: an amber filter laid over the whole screen in an overlay window that lets
 * touches through, turned on and off from the protect-eye panels.
 */
public class ProtectEyeManager {

    private static ProtectEyeManager instance;

    private final Context context;
    private final WindowManager windowManager;
    private View filterView;

    /**
     * True while a protect-eye panel is on screen: the host sets it when it adds the turn-on
     * panel, markShown when the turned-off panel plays; each panel clears it when it closes.
     */
    public boolean viewShowing;

    private ProtectEyeManager(Context context) {
        // Holding the application context keeps the singleton from holding on to whichever
        // activity asked for it first.
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The context matters only on the first call. Later calls return the existing instance
     * whatever they pass.
     */
    public static synchronized ProtectEyeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProtectEyeManager(context);
        }
        return instance;
    }

    /**
     * Lays the filter over the screen; nothing happens while it is already on.
     */
    public void turnOn() {
        if (filterView != null) {
            return;
        }
        View view = new View(context);
        view.setBackgroundColor(context.getResources().getColor(R.color.monsdk_protecteye_filter));
        // The flags keep the filter from taking focus or touches and let it cover the whole
        // screen, so the apps under it stay usable. TRANSLUCENT lets the colour's alpha blend with
        // what is beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                ScreenUtils.getWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        try {
            windowManager.addView(view, params);
            // filterView is set only after addView succeeds. A failed add therefore leaves the
            // filter off, and a later turnOn tries again.
            filterView = view;
        } catch (Exception e) {
            Logger.log("turnOn failed", e);
        }
    }

    public void turnOff() {
        if (filterView == null) {
            return;
        }
        try {
            windowManager.removeView(filterView);
        } catch (Exception e) {
            Logger.log("turnOff failed", e);
        }
        // Cleared even when removeView throws, so the manager counts as off afterwards and turnOn
        // can add a new view.
        filterView = null;
    }

    /**
     * Tells the user what the protection does.
     */
    public void showGuide() {
        Toast.makeText(context, R.string.monsdk_protecteye_guide, Toast.LENGTH_LONG).show();
    }

    public void markShown() {
        viewShowing = true;
    }
}
