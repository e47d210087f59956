/*
 * Settings page whose rows and JellyToggleButtons flip flags on ConfigManager.getSettings().
 * refreshState copies those flags back into state texts, check boxes and toggles. It runs on
 * resume, on show, and after each row click, so the row and the toggle for the same flag agree.
 * The shake flag also starts or stops ShakeDetector. The notification flags are followed by
 * FlashService.showNotification. switchFragment hides the page, with a circular reveal on Lollipop
 * and later, using a center and radius measured after the first layout. TCAgent page events are
 * started on show or resume and ended on hide or view destruction.
 */
package com.tm.mdr.flash.light.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.arfa.flashlight.R;
import com.norvetra.analytics.FlashEvents;
import com.flashcall.app.lib.core.config.AppUrls;
import com.flashcall.app.lib.core.config.ConfigManager;
import com.c.a.a.a.f.Logger;
import com.c.a.a.a.g.ShakeDetector;
import com.flashkit.core.base.lib.util.DeviceUtils;
import com.common.lib.base.core.util.VersionChecker;
import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.nightonke.jellytogglebutton.State;
import com.tendcloud.tenddata.TCAgent;
import com.tm.mdr.flash.light.FlashService;
import com.tm.mdr.flash.light.MainApp;
import com.tm.mdr.flash.light.animation.AnimatorEndListener;
import com.tm.mdr.flash.light.activity.AboutActivity;
import com.tm.mdr.flash.light.activity.CallLedActivity;
import com.tm.mdr.flash.light.activity.CallShowSelectedActivity;
import com.tm.mdr.flash.light.activity.FlashLightActivity;
import com.tm.mdr.flash.light.view.RatingDialog;

/**
 * Settings page. Every switch and row writes straight into ConfigManager.getSettings(), and
 * onClick and setUserVisibleHint persist the settings with saveSettings().
 */
public class SettingFragment extends BrightnessFragment implements View.OnClickListener {
    private ImageView menuButton;
    private LinearLayout callShowLayout;
    private LinearLayout callLedLayout;
    private LinearLayout optionRow;
    private LinearLayout shakeRow;
    private LinearLayout notificationRow;
    private LinearLayout popupLayout;
    private LinearLayout rateLayout;
    private LinearLayout aboutLayout;

    private TextView callShowStateText;
    private TextView callLedStateText;
    private ImageView optionBox;
    private ImageView shakeBox;
    private ImageView notificationBox;
    private JellyToggleButton optionToggle;
    private JellyToggleButton notificationToggle;
    private JellyToggleButton shakeToggle;

    /**
     * These are set once by the layout listener and read by switchFragment as the reveal center
     * and start radius. They stay 0 until the first layout completes.
     */
    public int radius;
    private int centerX;
    private int centerY;
    private int maxX;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b2, container, false);
        // The listener removes itself after the first layout. centerX is half of menuButton's
        // width, so a 48px button gives 24. centerY is half its height plus 24dp. radius is the
        // screen diagonal, so the shrinking reveal starts from a circle that covers the whole
        // screen.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                centerX = (menuButton.getRight() - menuButton.getLeft()) / 2;
                centerY = (menuButton.getBottom() - menuButton.getTop()) / 2 + DeviceUtils.dpToPx(getContext(),24);
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                radius = (int)Math.sqrt(metrics.heightPixels*metrics.heightPixels + metrics.widthPixels*metrics.widthPixels);
                maxX = metrics.widthPixels - centerX;

            }
        });
        return view;
    }

    @Override
    protected void initViews(View contentView) {
        // menuButton and every row share this fragment as click listener. onClick tells them apart
        // by reference.
        menuButton = (ImageView) contentView.findViewById(R.id.g_);
        menuButton.setOnClickListener(this);

        callShowLayout = (LinearLayout) contentView.findViewById(R.id.hn);
        callShowLayout.setOnClickListener(this);

        callLedLayout = (LinearLayout) contentView.findViewById(R.id.hp);
        callLedLayout.setOnClickListener(this);

        optionRow = (LinearLayout) contentView.findViewById(R.id.hr);
        optionRow.setOnClickListener(this);

        shakeRow = (LinearLayout) contentView.findViewById(R.id.hw);
        shakeRow.setOnClickListener(this);

        notificationRow = (LinearLayout) contentView.findViewById(R.id.hz);
        notificationRow.setOnClickListener(this);

        popupLayout = (LinearLayout) contentView.findViewById(R.id.i2);
        popupLayout.setOnClickListener(this);

        rateLayout = (LinearLayout) contentView.findViewById(R.id.i3);
        rateLayout.setOnClickListener(this);

        aboutLayout = (LinearLayout) contentView.findViewById(R.id.i4);
        aboutLayout.setOnClickListener(this);

        callShowStateText = (TextView) contentView.findViewById(R.id.ho);
        callLedStateText = (TextView) contentView.findViewById(R.id.hq);

        optionBox = (ImageView) contentView.findViewById(R.id.hs);
        notificationBox = (ImageView) contentView.findViewById(R.id.i0);
        shakeBox = (ImageView) contentView.findViewById(R.id.hy);

        optionToggle = (JellyToggleButton) contentView.findViewById(R.id.ht);
        notificationToggle = (JellyToggleButton) contentView.findViewById(R.id.i1);
        shakeToggle = (JellyToggleButton) contentView.findViewById(R.id.hx);

        // LEFT maps to false and RIGHT to true. Any other state reported during a drag changes
        // nothing. These listeners only edit the in-memory settings; onClick and
        // setUserVisibleHint persist them.
        optionToggle.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
            @Override
            public void onStateChange(float process, State state,
                                       JellyToggleButton jtb) {
                if (state.equals(State.LEFT)) {
                    ConfigManager.getSettings().autoStartLight = false;
                } else if (state.equals(State.RIGHT)) {
                    ConfigManager.getSettings().autoStartLight = true;
                }
            }
        });
        notificationToggle.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
            @Override
            public void onStateChange(float process, State state,
                                       JellyToggleButton jtb) {
                // Both notification flags move together here. FlashService.showNotification is
                // called in both branches, so the service is informed on every switch.
                if (state.equals(State.LEFT)) {
                    ConfigManager.getSettings().notificationBarEnabled = false;
                    ConfigManager.getSettings().notificationVisible = false;
                    FlashEvents.reportSettingNotificationBar("off");
                    FlashService.showNotification(getContext());
                } else if (state.equals(State.RIGHT)) {
                    // show notification bar button
                    ConfigManager.getSettings().notificationBarEnabled = true;
                    ConfigManager.getSettings().notificationVisible = true;
                    FlashEvents.reportSettingNotificationBar("on");
                    FlashService.showNotification(getContext());
                }
            }
        });

        shakeToggle.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
            @Override
            public void onStateChange(float process, State state,
                                       JellyToggleButton jtb) {
                // The detector is a singleton started with the application context rather than the
                // fragment's. 18 is passed through as given.
                if (state.equals(State.LEFT)) {
                    // stop shake detection
                    ConfigManager.getSettings().shakeEnabled = false;
                    ShakeDetector.getInstance().stop();
                }
                else if (state.equals(State.RIGHT)) {
                    // start shake detection
                    ConfigManager.getSettings().shakeEnabled = true;
                    ShakeDetector.getInstance().start(MainApp.getAppContext(), 18);
                }
            }
        });
    }

    /**
     * Five flags are copied into their views, then each toggle is set to its flag.
     * usingSetInternal is forwarded as the second argument for the option and shake toggles, while
     * the notification toggle always gets false. onResume and onHiddenChanged pass false; onClick
     * passes true.
     */
    private void refreshState(boolean usingSetInternal) {
        applyViewState(callShowStateText, ConfigManager.getSettings().callShowEnabled);
        applyViewState(callLedStateText, ConfigManager.getSettings().callLedEnabled);
        applyViewState(optionBox, ConfigManager.getSettings().autoStartLight);
        applyViewState(shakeBox, ConfigManager.getSettings().shakeEnabled);
        applyViewState(notificationBox, ConfigManager.getSettings().notificationBarEnabled);

        if(ConfigManager.getSettings().autoStartLight){
            optionToggle.setCheckedImmediately(true, usingSetInternal);
        }else{
            optionToggle.setCheckedImmediately(false, usingSetInternal);
        }

        if(ConfigManager.getSettings().notificationBarEnabled){
            notificationToggle.setCheckedImmediately(true, false);
        }else{
            notificationToggle.setCheckedImmediately(false, false);
        }

        if(ConfigManager.getSettings().shakeEnabled){
            shakeToggle.setCheckedImmediately(true, usingSetInternal);
        }else{
            shakeToggle.setCheckedImmediately(false, usingSetInternal);
        }
    }

    /**
     * A TextView gets one of two strings and colors, and an ImageView gets one of two backgrounds.
     * A null view or any other View type is left alone. For example, true on callShowStateText
     * shows the bx string in the av color.
     */
    private void applyViewState(View view, boolean status) {
        Logger.verbose("setBox:" + status);
        if (view != null) {
            if (view instanceof TextView) {
                String text = getResources().getString(R.string.bw);
                int color = getResources().getColor(R.color.au);
                // The false-state string and color are loaded first, and true overrides both.
                if(status) {
                    text = getResources().getString(R.string.bx);
                    color = getResources().getColor(R.color.av);
                }
                ((TextView) view).setText(text);
                ((TextView) view).setTextColor(color);
            }
            else if(view instanceof ImageView) {
                view.setBackgroundResource(status ? R.drawable.ez : R.drawable.ey);
            }
        }
    }

    /**
     * 进行统计
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs before the isVisible() check, so the switches match the settings even when no page event is
        // reported.
        refreshState(false);
        // Page analytics start only when the fragment is visible, so a hidden instance reports
        // nothing here.
        if(isVisible()) {
            AppUrls.fragmentTag = "settingFragment";

            FlashEvents.reportSettingShow();
            TCAgent.onPageStart(getActivity(), "settingFragment");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The page is ended on every view destruction, whether or not it is hidden at the time.
        TCAgent.onPageEnd(getActivity(), "settingFragment");
    }

    @Override
    public void onClick(View view) {
        if (view == menuButton) {
            FragmentActivity activity = getActivity();
            // Going home only happens when the host is FlashLightActivity; any other host makes
            // this click do nothing but save.
            if(activity instanceof FlashLightActivity){
                ((FlashLightActivity) activity).returnToHome();
            }
        } else if (view == callShowLayout) {
            AppUrls.logEnabled = true;
            CallShowSelectedActivity.start(getContext());
            FlashEvents.reportFlashshowHomepageShow("setting");
        } else if (view == callLedLayout) {
            AppUrls.logEnabled = true;
            CallLedActivity.start(getContext());
        } else if (view == optionRow) {
            // A row click flips the flag and updates its box. refreshState(true) then brings the
            // matching toggle in line.
            ConfigManager.getSettings().autoStartLight = !ConfigManager.getSettings().autoStartLight;
            applyViewState(optionBox, ConfigManager.getSettings().autoStartLight);
            refreshState(true);
        } else if (view == shakeRow) {
            ConfigManager.getSettings().shakeEnabled = !ConfigManager.getSettings().shakeEnabled;
            applyViewState(shakeBox, ConfigManager.getSettings().shakeEnabled);
            refreshState(true);

            // The detector is started on every shake-row click and stopped right after when the
            // new flag is false. It is left running only when shaking is enabled.
            ShakeDetector.getInstance().start(MainApp.getAppContext(), 18);
            if (!ConfigManager.getSettings().shakeEnabled)
                ShakeDetector.getInstance().stop();
        } else if (view == notificationRow) {
            // The two notification flags are flipped separately, each from its own current value.
            ConfigManager.getSettings().notificationBarEnabled = !ConfigManager.getSettings().notificationBarEnabled;
            ConfigManager.getSettings().notificationVisible = !ConfigManager.getSettings().notificationVisible;
            applyViewState(notificationBox, ConfigManager.getSettings().notificationBarEnabled);
            refreshState(true);

            FlashService.showNotification(getContext());

            if(ConfigManager.getSettings().notificationBarEnabled){
                FlashEvents.reportSettingNotificationBar("on");
            }
            else{
                FlashEvents.reportSettingNotificationBar("off");
            }
        } else if (view == popupLayout) {
            RatingDialog ratingDialog = new RatingDialog(getContext());
            ratingDialog.show();
        } else if (view == rateLayout) {
            openStorePage();
        } else if (view == aboutLayout) {
            AppUrls.logEnabled = true;
            AboutActivity.start(getContext());
        }
        // Settings are saved after every click, including clicks that only navigate.
        ConfigManager.saveSettings();
    }

    private void openStorePage() {
        Context context = getContext();
        // Fallback so the package lookup works without getContext(). VersionChecker still receives getContext().
        if(context == null){
            context = MainApp.getAppContext();
        }
        String appPackageName = context.getPackageName();
        // If the package lookup throws NameNotFoundException, the trace is printed and
        // VersionChecker is not called. Otherwise it receives the installed versionName and a
        // store page address built from the package name.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(appPackageName, 0);
            VersionChecker.checkForUpdate(getContext(), packageInfo.versionName, "https://play.google.com/store/apps/details?id=" + appPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * On Lollipop and later with isEnterFrom, the view is shrunk by a circular reveal from radius
     * to 0 around (centerX, centerY), over 500 ms with a 2x deceleration. The fragment is hidden
     * only when the animation ends. If getView() is null, nothing is hidden. In every other case
     * the fragment is hidden at once with a close transition.
     */
    public void switchFragment(final FragmentManager manager, boolean isEnterFrom) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isEnterFrom) {
            View view = getView();
            if(view != null) {
                Animator reveal = ViewAnimationUtils.createCircularReveal(view,this.centerX,centerY,radius,0);

                reveal.setInterpolator(new DecelerateInterpolator(2f));
                reveal.setDuration(500);
                reveal.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // commitNowAllowingStateLoss runs the hide synchronously and does not
                        // throw if the activity state was already saved by the time the animation
                        // ends.
                        manager.beginTransaction().hide(SettingFragment.this).commitNowAllowingStateLoss();
                    }
                });
                reveal.start();
            }
        }
        else{
            manager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).hide(this).commit();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The settings are re-read each time the page is shown, and the page start here pairs with
        // the end in the hidden branch.
        if(!hidden) {
            refreshState(false);
            FlashEvents.reportSettingShow();
            TCAgent.onPageStart(getActivity(), "settingFragment");
        }
        else {
            TCAgent.onPageEnd(getActivity(), "settingFragment");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleHint) {
        super.setUserVisibleHint(isVisibleHint);
        // The settings are saved on every visibility-hint change, whether the hint turns true or
        // false.
        ConfigManager.saveSettings();
    }
}
