/*
 * Shows the call-show theme selected in ConfigManager, either as a GIF background or as a file
 * path handed to the LED surface, and lets the user turn the feature on or off.
 * createContentView() prepares ResourceCache and inflates the layout. initViews() then binds views
 * found in the host activity, loads the theme, and matches the power icon and toggle to
 * callShowEnabled. Moving the toggle right requests phone and contact permissions and opens a
 * guide popup while notification listener access is missing. The grant callbacks then set the flag
 * to true. onResume() and onHiddenChanged() reload or release the theme as the page shows or
 * hides, and onDestroyView() clears the flag if listener access is still absent.
 */
package com.tm.mdr.flash.light.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.arfa.flashlight.R;
import com.norvetra.resource.cache.ResourceCache;
import com.flashcall.app.lib.core.config.ShowItem;
import com.flashcall.app.lib.core.config.ConfigManager;
import com.c.a.a.a.g.ContactLookup;
import com.c.a.a.a.f.Logger;
import com.norvetra.analytics.FlashEvents;
import com.flashcall.app.lib.core.common.StatusManager;
import com.flashkit.core.base.lib.util.DeviceUtils;
import com.flashkit.core.base.lib.util.GifRecycler;
import com.flashkit.core.base.lib.util.NotificationAccess;
import com.flashkit.core.base.lib.util.PermissionHelper;
import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.nightonke.jellytogglebutton.State;
import com.sdktool.jdn.plugin.prefs.PrefStore;
import com.tendcloud.tenddata.TCAgent;
import com.tm.mdr.flash.light.MainApp;
import com.tm.mdr.flash.light.activity.CallShowGridViewActivity;
import com.tm.mdr.flash.light.view.CallLedSurfaceView;
import com.tm.mdr.flash.light.view.PermissionGuidePopup;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Page that shows the selected call-show background as a GIF or on the LED surface.
 * ConfigManager's callShowEnabled is the one flag that the toggle, the power button, permission
 * callbacks and onDestroyView() all write.
 */
public class CallShowFragment extends BrightnessFragment implements View.OnClickListener {
    /**
     * Visible only while the loaded theme's title is "spaceman". loadCallShow() hides it for every
     * other title.
     */
    private ImageView spacemanBadge;
    private ImageView powerButton;
    private ImageButton arrowButton;
    private RelativeLayout gridButton;
    private JellyToggleButton toggleButton;
    /**
     * Only one of gifView and ledSurface is visible at a time. showResource() chooses between them
     * by whether the file name ends in "gif".
     */
    private GifImageView gifView;
    private CallLedSurfaceView ledSurface;
    private ImageView tipView;
    /**
     * Counts taps on tipView for the life of this instance and is never reset. From the second tap
     * on, the tip stays gone.
     */
    private int clickCount;
    /**
     * Title of the last theme found by loadCallShow(). It is compared with "spaceman" to decide
     * whether the badge shows.
     */
    private String title;
    private PrefStore prefs;
    /**
     * Read from call_show_first_create with a default of true. The first initViews() run that sees
     * true writes false back, so later creates skip the tip.
     */
    private boolean isFirstCreate;
    /**
     * At most one guide popup is kept here. showPopup() dismisses the old one before it may create
     * a new one.
     */
    private PermissionGuidePopup popupWindow;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialised before inflation so that remote theme files can be read through
        // ResourceCache by loadCallShow() later in initViews().
        ResourceCache.getInstance().init(this.getContext());
        return inflater.inflate(R.layout.av, container, false);
    }

    @Override
    protected void initViews(View rootView) {
        this.prefs = StatusManager.getInstance().getPrefStore();
        this.isFirstCreate = this.prefs.getBoolean("call_show_first_create", true);
        // Views are looked up through getActivity() rather than rootView, so they must exist in that
        // hierarchy.
        this.powerButton = (ImageView) this.getActivity().findViewById(R.id.gq);
        this.gridButton = (RelativeLayout) this.getActivity().findViewById(R.id.gh);
        this.toggleButton = (JellyToggleButton) this.getActivity().findViewById(R.id.gp);
        this.arrowButton = (ImageButton) this.getActivity().findViewById(R.id.h1);
        this.spacemanBadge = (ImageView) this.getActivity().findViewById(R.id.gx);
        this.gifView = (GifImageView) this.getActivity().findViewById(R.id.gu);
        this.ledSurface = (CallLedSurfaceView) this.getActivity().findViewById(R.id.gt);
        this.tipView = (ImageView) this.getActivity().findViewById(R.id.gr);
        this.getActivity().findViewById(R.id.g_).setVisibility(View.INVISIBLE);
        this.powerButton.setOnClickListener(this);
        this.gridButton.setOnClickListener(this);
        // The theme is loaded and the icon set before any listener is attached, using the flag as
        // it stands.
        this.loadCallShow();
        this.updatePowerIcon(ConfigManager.getSettings().callShowEnabled);
        // The toggle starts checked only when the feature is on and notification listener access
        // is granted.
        if(ConfigManager.getSettings().callShowEnabled && NotificationAccess.isNotificationListenerEnabled(this.getActivity())) {
            this.toggleButton.setCheckedImmediately(true);
        } else {
            this.toggleButton.setCheckedImmediately(false);
        }

        // Attached after the initial check state is set, so restoring that state cannot reach this
        // listener.
        this.toggleButton.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
            @Override
            public void onStateChange(float process, State state, JellyToggleButton jtb) {
                // LEFT clears the flag at once. RIGHT does not set it here; it is left to the
                // permission grant callbacks. Any other state does nothing.
                if(state.equals(State.LEFT)) {
                    ConfigManager.getSettings().callShowEnabled = false;
                    FlashEvents.reportFlashshowSwitch("off");
                } else if(state.equals(State.RIGHT)) {
                    // The permission request runs first and the popup second. The popup only
                    // appears if listener access is still missing.
                    CallShowFragment.this.requestPermissionsAndEnable();
                    CallShowFragment.this.showPopup();
                }

            }
        });
        // Shows the tip once and immediately stores false, so a later create reads false even if
        // the tip is never tapped.
        if(this.isFirstCreate) {
            this.tipView.setVisibility(View.VISIBLE);
            this.prefs.edit().putBoolean("call_show_first_create", false).apply();
        }

        // The first tap switches the tip image, the second one hides the tip.
        this.tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallShowFragment.this.clickCount++;
                if(CallShowFragment.this.clickCount == 1) {
                    CallShowFragment.this.tipView.setImageResource(R.drawable.ee);
                } else if(CallShowFragment.this.clickCount >= 2) {
                    CallShowFragment.this.tipView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Both branches use the same grant callback: set the flag true and report "on". Nothing is
     * done on denial. From API 26 the request also includes ANSWER_PHONE_CALLS, which that level
     * introduced.
     */
    private void requestPermissionsAndEnable() {
        if(Build.VERSION.SDK_INT >= 26) {
            PermissionHelper.requestPermissions(this.getActivity(), new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(int grantResult) {
                    ConfigManager.getSettings().callShowEnabled = true;
                    FlashEvents.reportFlashshowSwitch("on");
                }
            }, new String[]{"android.permission.CALL_PHONE", "android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE", "android.permission.ANSWER_PHONE_CALLS"});
        } else {
            PermissionHelper.requestPermissions(this.getActivity(), new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(int grantResult) {
                    ConfigManager.getSettings().callShowEnabled = true;
                    FlashEvents.reportFlashshowSwitch("on");
                }
            }, new String[]{"android.permission.CALL_PHONE", "android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE"});
        }

    }

    /**
     * Unchecks the toggle with setChecked rather than setCheckedImmediately. The flag only changes
     * here if the toggle then reports State.LEFT to the listener from initViews().
     */
    public void resetToggle() {
        this.toggleButton.setChecked(false);
    }

    private void showPopup() {
        // Dismissing first keeps a single popup on screen when the toggle is switched on
        // repeatedly.
        if(this.popupWindow != null) {
            this.popupWindow.dismiss();
        }

        // Shown only while notification listener access is missing and the host is not finishing.
        if(!NotificationAccess.isNotificationListenerEnabled(this.getContext()) && this.getActivity() != null && !this.getActivity().isFinishing()) {
            this.popupWindow = new PermissionGuidePopup(this.getContext());
            // gridButton only serves as the anchor that supplies a window. Gravity.CENTER with
            // zero offsets centres the popup.
            this.popupWindow.showAtLocation(this.gridButton, Gravity.CENTER, 0, 0);
        }

    }

    /**
     * Takes a result code from the caller. The checks above the switch always run. 1000 and 1001
     * are passed to the popup's primary and secondary handlers if a popup reference exists, and
     * other codes do nothing more.
     */
    public void handlePopupResult(int result) {
        Logger.error("======onPopwindowResultEvent");
        // The popup is dismissed only once listener access is granted, and stays open while it is
        // still missing.
        if(NotificationAccess.isNotificationListenerEnabled(this.getContext()) && this.popupWindow != null) {
            this.popupWindow.dismiss();
        }

        // When Build.BRAND equals "xiaomi", ignoring case, the flag is set true and showPopup()
        // runs whatever the result. showPopup() closes the old popup and opens a new one only
        // while access is missing.
        if("xiaomi".equalsIgnoreCase(Build.BRAND)) {
            ConfigManager.getSettings().callShowEnabled = true;
            this.showPopup();
        }

        switch(result) {
        case 1000:
            if(this.popupWindow != null) {
                this.popupWindow.onPrimaryResult();
            }
            break;
        case 1001:
            if(this.popupWindow != null) {
                this.popupWindow.onSecondaryResult();
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the page-tracking session that onResume() or onHiddenChanged(false) started under
        // the same name.
        TCAgent.onPageEnd(this.getContext(), "CallShowSelectedActivity");
        if(this.popupWindow != null) {
            this.popupWindow.dismiss();
        }

        // Leaving the page without listener access turns the feature off, however it was enabled.
        if(!NotificationAccess.isNotificationListenerEnabled(this.getContext())) {
            ConfigManager.getSettings().callShowEnabled = false;
        }

        if(this.getActivity() != null) {
            // Clears the GIF view's background, dropping its drawable reference, before asking the
            // runtime for a garbage collection.
            this.getActivity().findViewById(R.id.gu).setBackgroundResource(0);
            System.gc();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // isVisible() is false while the fragment is hidden, so a hidden page neither reloads nor
        // starts tracking here. onHiddenChanged(false) handles that case.
        if(this.isVisible()) {
            this.loadCallShow();
            TCAgent.onPageStart(this.getContext(), "CallShowSelectedActivity");
            // Bounce the arrow button up and down endlessly.
            this.arrowButton.post(new Runnable() {
                // Posted to the button's queue so the animation is built and started on the main
                // thread after the current frame's work.
                @Override
                public void run() {
                    // Rises 30 dp in 200 ms, then goes back and up again with no end.
                    TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -DeviceUtils.dpToPx(CallShowFragment.this.getActivity(), 30.0F));
                    animation.setDuration(200L);
                    animation.setRepeatMode(Animation.REVERSE);
                    animation.setRepeatCount(Animation.INFINITE);
                    // startAnimation replaces any animation already on the view, so repeated
                    // resumes do not stack bounces.
                    CallShowFragment.this.arrowButton.startAnimation(animation);
                }
            });
        }

    }

    /**
     * Looks up selectedShowId in the config bean. An unknown id gives null and leaves the views
     * untouched. A background beginning with "http" is treated as remote and read from
     * ResourceCache; anything else is an asset path. For example, "themes/star.gif" is read from
     * assets.
     */
    private void loadCallShow() {
        String id = ConfigManager.getSettings().selectedShowId;
        ShowItem item = ConfigManager.getConfigBean().getShowItem(id);
        if(item != null) {
            String res = item.background;
            this.title = item.title;
            Logger.error("res:" + res);
            Logger.error("mTitle:" + this.title);
            this.showResource(res, !res.startsWith("http"));
            if("spaceman".equals(this.title)) {
                this.spacemanBadge.setVisibility(View.VISIBLE);
            } else {
                this.spacemanBadge.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * A name ending in "gif" is decoded into a GifDrawable, from asset bytes when local or from
     * the cached file when remote. Any other name goes to the LED surface as the cached file's
     * absolute path, even when isLocal is true. A decoding exception is printed and leaves the GIF
     * view shown with its previous background.
     */
    private void showResource(String file, boolean isLocal) {
        if(file.endsWith("gif")) {
            this.ledSurface.setVisibility(View.INVISIBLE);
            this.gifView.setVisibility(View.VISIBLE);

            try {
                GifDrawable gif;
                if(isLocal) {
                    byte[] bytes = DeviceUtils.readAssetBytes(MainApp.getAppContext(), file);
                    gif = new GifDrawable(bytes);
                } else {
                    gif = new GifDrawable(ResourceCache.getInstance().getFile(file));
                }

                this.gifView.setBackgroundDrawable(gif);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.ledSurface.setVisibility(View.VISIBLE);
            this.gifView.setVisibility(View.INVISIBLE);
            File file1 = ResourceCache.getInstance().getFile(file);
            this.ledSurface.setSource(file1.getAbsolutePath());
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // true releases the surface and the GIF and ends page tracking. false shows the current
        // theme again and starts tracking.
        if(hidden) {
            // ledSurface is null-checked because this can run before initViews() has bound the
            // views.
            if(this.ledSurface != null) {
                this.ledSurface.release();
            }

            GifRecycler.recycle(this.gifView);
            TCAgent.onPageEnd(this.getContext(), "CallShowSelectedActivity");
        } else {
            this.loadCallShow();
            TCAgent.onPageStart(this.getContext(), "CallShowSelectedActivity");
        }

    }

    /**
     * The on drawable is used while callShowEnabled is true and the off drawable otherwise. Only
     * initViews() and the power button call this.
     */
    private void updatePowerIcon(boolean on) {
        if(on) {
            this.powerButton.setBackgroundResource(R.drawable.ez);
        } else {
            this.powerButton.setBackgroundResource(R.drawable.ey);
        }

    }

    @Override
    public void onClick(View view) {
        if(view == this.powerButton) {
            // Flips the flag directly, with no permission request and no change to the toggle's
            // state.
            ConfigManager.getSettings().callShowEnabled = !ConfigManager.getSettings().callShowEnabled;
            this.updatePowerIcon(ConfigManager.getSettings().callShowEnabled);
        } else if(view == this.gridButton) {
            FlashEvents.reportFlashshowButton();
            CallShowGridViewActivity.start(this.getContext());
        }

    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(reqCode, permissions, grantResult);
        // Passes the system's result to PermissionHelper. On grant it enables the feature, reports
        // "on", and also initialises ContactLookup, which the request callbacks above do not do.
        PermissionHelper.handleResult(this.getActivity(), reqCode, permissions, grantResult, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int grantResult) {
                ConfigManager.getSettings().callShowEnabled = true;
                FlashEvents.reportFlashshowSwitch("on");
                ContactLookup.getInstance().init(CallShowFragment.this.getContext());
            }
        });
    }
}
