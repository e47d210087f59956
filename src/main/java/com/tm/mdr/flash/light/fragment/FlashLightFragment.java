/*
 * Flashlight home page. A switch turns the camera flash on or off through FlashController, a wheel
 * picks a blink speed from 0 to 6 or SOS, and two buttons open settings and the call-show page.
 * The switch requests camera permission and, on grant, calls turnOnLight(). turnOnLight() applies
 * the chosen mode and writes AppUrls.debugEnabled as true, which turnOffLight() and onMode(0)
 * clear. From onCreateView() until onDestroyView() the fragment listens to FlashController through
 * ModeListener and to LightEvent on EventBus, moving the switch and power icon to match. A stored
 * first-run flag shows a tip once, and an auto-start setting clicks lightToggle after the first
 * resume. A three-second timer reports the mode in use.
 */
package com.tm.mdr.flash.light.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.arfa.flashlight.R;
import com.flashcall.app.lib.core.config.AppUrls;
import com.flashcall.app.lib.core.config.ConfigManager;
import com.core.app.base.common.flash.FlashController;
import com.core.app.base.common.flash.ModeListener;
import com.c.a.a.a.f.Logger;
import com.norvetra.analytics.FlashEvents;
import com.flashcall.app.lib.core.common.StatusManager;
import com.flashkit.core.base.lib.util.PermissionHelper;
import com.sdktool.jdn.plugin.prefs.PrefStore;
import com.tendcloud.tenddata.TCAgent;
import com.tm.mdr.flash.light.BaseHolder;
import com.tm.mdr.flash.light.LightEvent;
import com.tm.mdr.flash.light.activity.CallShowSelectedActivity;
import com.tm.mdr.flash.light.activity.FlashLightActivity;
import com.tm.mdr.flash.light.view.CenterHighlightScrollView;
import com.tm.mdr.flash.light.view.CustomflashlightButtonRelativeLayout;
import com.tm.mdr.flash.light.view.FlashTipPopup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FlashLightFragment extends BrightnessFragment implements View.OnClickListener, ModeListener {
    private ImageView settingsButton;
    private ImageView callButton;
    private ImageView lightToggle;
    private ImageView powerIcon;
    private ImageView topIcon;
    /**
     * Main-looper handler used only for the delayed auto-start click. It is created in
     * initViews(), and onDestroy() null-checks it.
     */
    private Handler handler;
    private PrefStore prefs;
    /**
     * Set on the first onResume() so that the unconditional home-page report and tracking start
     * run once per instance.
     */
    private boolean pageStarted;
    private boolean needsLightCheck = false;
    /**
     * Pending three-second mode report, or null before the first turn-on. Each turn-on replaces
     * it.
     */
    private CountDownTimer offTimer;
    private CustomflashlightButtonRelativeLayout switchButton;
    /**
     * Starts as the stored first-create flag. turnOnLight() clears it after showing the tip, so
     * the tip appears at most once per instance.
     */
    private boolean showSettingTip;
    private boolean firstCreate;
    /**
     * Wheel item last selected, kept as text. It defaults to "0", so turning on before any wheel
     * choice calls release() on the controller.
     */
    private String flashMode = "0";

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Base onCreateView() delegates here, so this layout is returned after the listener and
        // EventBus registration in the override below.
        return inflater.inflate(R.layout.cq, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the removal and unregister in onDestroyView(). EventBus throws if the same subscriber
        // registers twice.
        FlashController.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        // Registration happens before the view exists. A FlashController callback or LightEvent
        // arriving before initViews() meets unbound views.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // Fills the mode wheel with the blink speeds 0..6 and "SOS".
    private void setupModeWheel() {
        CenterHighlightScrollView scrollView = (CenterHighlightScrollView) this.getActivity().findViewById(R.id.of);
        ArrayList data = new ArrayList();

        for(int width = 0; width < 7; ++width) {
            data.add("" + width);
        }

        data.add("SOS");
        // getWidth() gives the default display's width in pixels. It is passed with 7 to setData
        // as is.
        int screenWidth = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
        scrollView.setData(data, screenWidth, 7, new CenterHighlightScrollView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String item) {
                // The choice is stored even while the light is off, so the next turnOnLight()
                // applies it. The controller only changes at once while debugEnabled is true.
                FlashLightFragment.this.flashMode = item;
                if(AppUrls.debugEnabled) {
                    // Each case matches the string's hash and then confirms it with equals. For
                    // example, "0" hashes to 48 and "SOS" to 82295 (83*961 + 79*31 + 83).
                    switch(item.hashCode()) {
                        case 48:
                            if(item.equals("0")) {
                                FlashController.getInstance().release();
                            }
                            break;
                        case 49:
                            if(item.equals("1")) {
                                FlashController.getInstance().setMode(1);
                            }
                            break;
                        case 50:
                            if(item.equals("2")) {
                                FlashController.getInstance().setMode(2);
                            }
                            break;
                        case 51:
                            if(item.equals("3")) {
                                FlashController.getInstance().setMode(3);
                            }
                            break;
                        case 52:
                            if(item.equals("4")) {
                                FlashController.getInstance().setMode(4);
                            }
                            break;
                        case 53:
                            if(item.equals("5")) {
                                FlashController.getInstance().setMode(5);
                            }
                            break;
                        case 54:
                            if(item.equals("6")) {
                                FlashController.getInstance().setMode(6);
                            }
                            break;
                        case 82295:
                            if(item.equals("SOS")) {
                                // SOS runs with no timeout rather than at a blink speed.
                                FlashController.getInstance().startSos(0L);
                            }
                    }
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes both registrations from onCreateView(), so FlashController and EventBus stop
        // calling into a view-less fragment.
        FlashController.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        TCAgent.onPageEnd(this.getActivity(), "flashlightFragment");
    }

    /**
     * Delivered on the main thread. While debugEnabled is true it raises the switch and, if the
     * event has a source, reports it with a suffix: source "bar" is reported as
     * "bar_notification". Otherwise it lowers the switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEvent(LightEvent event) {
        if(AppUrls.debugEnabled) {
            this.switchButton.moveSwitchUp();
            if(!TextUtils.isEmpty(event.getSource())) {
                FlashEvents.reportHomepagePosition(event.getSource() + "_notification");
            }
        } else {
            this.switchButton.moveSwitchDown();
        }

    }

    @Override
    protected void initViews(View rootView) {
        // The stored flag is read once here. turnOnLight() writes it false once the tip has been
        // shown.
        this.prefs = StatusManager.getInstance().getPrefStore();
        this.firstCreate = this.prefs.getBoolean("flash_light_first_create", true);
        this.showSettingTip = this.firstCreate;
        // Views are looked up through getActivity() rather than rootView, so they must exist in
        // the host activity's hierarchy at this point.
        this.topIcon = (ImageView) this.getActivity().findViewById(R.id.ol);
        this.callButton = (ImageView) this.getActivity().findViewById(R.id.oj);
        this.callButton.setOnClickListener(this);
        this.settingsButton = (ImageView) this.getActivity().findViewById(R.id.ok);
        this.settingsButton.setOnClickListener(this);
        this.lightToggle = (ImageView) this.getActivity().findViewById(R.id.oi);
        this.powerIcon = (ImageView) this.getActivity().findViewById(R.id.og);
        this.switchButton = (CustomflashlightButtonRelativeLayout) this.getActivity().findViewById(R.id.oh);
        this.setupModeWheel();
        // The main looper makes the delayed click run on the UI thread that owns lightToggle.
        this.handler = new Handler(Looper.getMainLooper());
        // Arms the one-time auto-start check for the next onResume() call.
        this.needsLightCheck = true;
        this.switchButton.setSelectChangeListener(new CustomflashlightButtonRelativeLayout.OnSelectChangeListener() {
            @Override
            public void onSelectChanged(boolean isSelected) {
                if(isSelected) {
                    // Turning on always goes through the camera permission request. turnOnLight()
                    // runs only from the grant callback.
                    FlashLightFragment.this.requestCameraPermission();
                } else {
                    FlashLightFragment.this.turnOffLight();
                }

            }
        });
    }

    /**
     * Clears debugEnabled, shows the off icon and closes the controller. It also cancels the
     * pending mode report, so a light switched off within three seconds reports nothing.
     */
    public void turnOffLight() {
        AppUrls.debugEnabled = false;
        this.powerIcon.setImageResource(R.drawable.f7);
        FlashController.getInstance().close();
        if(this.offTimer != null) {
            this.offTimer.cancel();
        }
    }

    /**
     * On grant, the light is turned on and a home-page switch event is reported. Nothing happens
     * on denial.
     */
    public void requestCameraPermission() {
        PermissionHelper.requestPermissions(this.getActivity(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int grantResult) {
                FlashLightFragment.this.turnOnLight();
                FlashEvents.reportHomepageSwitch();
            }
        }, new String[]{"android.permission.CAMERA"});
    }

    @Override
    public void onClick(View v) {
        if(v == this.settingsButton) {
            Logger.verbose("onClick setting");
            this.openSettings();
        } else if(v == this.callButton) {
            Logger.verbose("onClick call");
            CallShowSelectedActivity.start(this.getContext());
            // The same animation resource is used for both the entering and the exiting activity.
            this.getActivity().overridePendingTransition(R.anim.r, R.anim.r);
            FlashEvents.reportFlashshowHomepageShow("homepage");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.needsLightCheck) {
            // Cleared before the check runs, so later resumes skip it until initViews() arms it
            // again.
            this.needsLightCheck = false;
            Logger.verbose("flashlightFragment onResume checkAndStartFlashLight");
            this.checkAndStartFlashLight();
        }

        // Counted once per instance. The isVisible() branch below can report the page again in the same
        // call.
        if(!this.pageStarted) {
            FlashEvents.reportHomepageShow();
            TCAgent.onPageStart(this.getActivity(), "flashlightFragment");
            this.pageStarted = true;
        }

        // logEnabled works as a skip-once flag. While it is set, this resume neither reports nor
        // posts, and the flag is cleared so the next visible resume reports normally.
        if(this.isVisible() && !AppUrls.logEnabled) {
            FlashEvents.reportHomepageShow();
            AppUrls.fragmentTag = "flashlightFragment";
            TCAgent.onPageStart(this.getActivity(), "flashlightFragment");
            // Posts a new BaseHolder on the default bus each time the page becomes visible here or
            // in onHiddenChanged(false).
            EventBus.getDefault().post(new BaseHolder());
        } else if(AppUrls.logEnabled) {
            AppUrls.logEnabled = false;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing again repeats the visible-resume work except for setting fragmentTag. Hiding
        // only ends tracking.
        if(!hidden) {
            FlashEvents.reportHomepageShow();
            TCAgent.onPageStart(this.getActivity(), "flashlightFragment");
            EventBus.getDefault().post(new BaseHolder());
        } else {
            TCAgent.onPageEnd(this.getActivity(), "flashlightFragment");
        }

    }

    /**
     * Does nothing unless the autoStartLight setting is on. The click goes through lightToggle
     * rather than calling turnOnLight() directly.
     */
    private void checkAndStartFlashLight() {
        if(ConfigManager.getSettings().autoStartLight) {
            // Clicks the toggle after 500 ms. onDestroy() removes all callbacks, so a pending click is
            // dropped if onDestroy() runs first.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FlashLightFragment.this.lightToggle.performClick();
                }
            }, 500L);
        }

    }

    /**
     * Opens the settings page only when hosted by FlashLightActivity. Any other host makes this a
     * no-op.
     */
    private void openSettings() {
        android.support.v4.app.FragmentActivity activity = this.getActivity();
        if(activity instanceof FlashLightActivity) {
            ((FlashLightActivity)activity).showSettingFragment();
        }

    }

    /**
     * Writes debugEnabled true and shows the on icon before applying flashMode. That is the state
     * messageEvent(), toggleLightIfOn() and the wheel listener read.
     */
    public void turnOnLight() {
        AppUrls.debugEnabled = true;
        Logger.verbose("FlashLightFragment:switchOnOrOffFlashLight");
        this.powerIcon.setImageResource(R.drawable.f8);
        // Same mapping as the mode wheel: "0" releases, "1" to "6" set the mode, and "SOS" starts
        // SOS with no timeout.
        switch(this.flashMode.hashCode()) {
            case 48:
                if(this.flashMode.equals("0")) {
                    FlashController.getInstance().release();
                }
                break;
            case 49:
                if(this.flashMode.equals("1")) {
                    FlashController.getInstance().setMode(1);
                }
                break;
            case 50:
                if(this.flashMode.equals("2")) {
                    FlashController.getInstance().setMode(2);
                }
                break;
            case 51:
                if(this.flashMode.equals("3")) {
                    FlashController.getInstance().setMode(3);
                }
                break;
            case 52:
                if(this.flashMode.equals("4")) {
                    FlashController.getInstance().setMode(4);
                }
                break;
            case 53:
                if(this.flashMode.equals("5")) {
                    FlashController.getInstance().setMode(5);
                }
                break;
            case 54:
                if(this.flashMode.equals("6")) {
                    FlashController.getInstance().setMode(6);
                }
                break;
            case 82295:
                if(this.flashMode.equals("SOS")) {
                    FlashController.getInstance().startSos(0L);
                }
        }

        // A new timer starts on every turn-on, in place of the last one. turnOffLight and onDestroy()
        // cancel it.
        this.startOffCountdown();
        // The tip is anchored on powerIcon with gravity 0 and zero offsets. The flag is cleared
        // and stored false right after showing it.
        if(this.showSettingTip) {
            FlashTipPopup popup = new FlashTipPopup(this.getContext());
            popup.showAtLocation(this.powerIcon, 0, 0, 0);
            this.showSettingTip = false;
            this.prefs.edit().putBoolean("flash_light_first_create", false).apply();
        }

    }

    // Reports the selected mode once the light has stayed on for three seconds.
    public void startOffCountdown() {
        if(this.offTimer != null) {
            this.offTimer.cancel();
        }
        // Runs 3000 ms with 1000 ms ticks, and onTick does nothing. For example, a light turned on
        // in mode "3" and left on reports "3" after three seconds.
        this.offTimer = new CountDownTimer(3000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                FlashEvents.reportHomepagePosition(FlashLightFragment.this.flashMode);
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending report and drops the delayed auto-start click, so neither fires after
        // destruction.
        if(this.offTimer != null) {
            this.offTimer.cancel();
        }

        if(this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Clicks lightToggle only while debugEnabled records the light as on. It does nothing before
     * initViews() has bound the view.
     */
    public void toggleLightIfOn() {
        if(this.lightToggle != null && AppUrls.debugEnabled) {
            this.lightToggle.performClick();
        }

    }

    /**
     * Status 0 clears debugEnabled, lowers the switch and shows the off icon. Statuses 1 and 2
     * both set it, raise the switch and show the on icon. Other values change nothing. powerIcon
     * is used without a null check, so it relies on initViews() having run.
     */
    @Override
    public void onMode(int status) {
        Log.i("FlashLightFragment", "onLightStatusChange status " + status);
        if(status == 0) {
            AppUrls.debugEnabled = false;
            if(this.switchButton != null) {
                this.switchButton.moveSwitchDown();
            }

            this.powerIcon.setImageResource(R.drawable.f7);
        } else if(1 == status) {
            AppUrls.debugEnabled = true;
            if(this.switchButton != null) {
                this.switchButton.moveSwitchUp();
            }

            this.powerIcon.setImageResource(R.drawable.f8);
        } else if(2 == status) {
            AppUrls.debugEnabled = true;
            if(this.switchButton != null) {
                this.switchButton.moveSwitchUp();
            }

            this.powerIcon.setImageResource(R.drawable.f8);
        }

    }

    /**
     * Changes only the power icon. debugEnabled and the switch position stay as they are.
     */
    @Override
    public void onEnabled(boolean enabled) {
        if(enabled) {
            Logger.verbose("FlashLightFragment:onSosLightChange");
            this.powerIcon.setImageResource(R.drawable.f8);
        } else {
            this.powerIcon.setImageResource(R.drawable.f7);
        }

    }

    /**
     * Turns on with the current flashMode and reports the switch. It skips the camera permission
     * request that the switch goes through.
     */
    public void resumeLight() {
        this.turnOnLight();
        FlashEvents.reportHomepageSwitch();
    }
}
