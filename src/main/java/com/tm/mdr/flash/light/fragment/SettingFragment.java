package com.tm.mdr.flash.light.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v4.app.m;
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
 * onClick and d() persist the settings with saveSettings().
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

    public int radius;
    private int centerX;
    private int centerY;
    private int maxX;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b2, container, false);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs once. centerX and centerY come from menuButton's own size (half its width,
                // half its height plus 24dp), not its position, and they feed the circular reveal
                // in switchFragment.
                v.removeOnLayoutChangeListener(this);
                centerX = (menuButton.getRight() - menuButton.getLeft()) / 2;
                centerY = (menuButton.getBottom() - menuButton.getTop()) / 2 + DeviceUtils.dpToPx(j(),24);
                DisplayMetrics metrics = m().getDisplayMetrics();
                // Screen diagonal. For example, 720x1280 gives sqrt(518400 + 1638400) ≈ 1468 px,
                // enough to cover the whole screen from any centre on it.
                radius = (int)Math.sqrt(metrics.heightPixels*metrics.heightPixels + metrics.widthPixels*metrics.widthPixels);
                maxX = metrics.widthPixels - centerX;

            }
        });
        return view;
    }

    @Override
    protected void initViews(View contentView) {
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

        optionToggle.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
            @Override
            public void onStateChange(float process, State state,
                                       JellyToggleButton jtb) {
                // Only the LEFT and RIGHT end states change a setting. Any other state value
                // leaves it as it is.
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
                if (state.equals(State.LEFT)) {
                    ConfigManager.getSettings().notificationBarEnabled = false;
                    ConfigManager.getSettings().notificationVisible = false;
                    FlashEvents.reportSettingNotificationBar("off");
                    FlashService.showNotification(j());
                } else if (state.equals(State.RIGHT)) {
                    // show notification bar button
                    ConfigManager.getSettings().notificationBarEnabled = true;
                    ConfigManager.getSettings().notificationVisible = true;
                    FlashEvents.reportSettingNotificationBar("on");
                    FlashService.showNotification(j());
                }
            }
        });

        shakeToggle.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
            @Override
            public void onStateChange(float process, State state,
                                       JellyToggleButton jtb) {
                if (state.equals(State.LEFT)) {
                    // stop shake detection
                    ConfigManager.getSettings().shakeEnabled = false;
                    ShakeDetector.getInstance().stop();
                }
                else if (state.equals(State.RIGHT)) {
                    // start shake detection
                    ConfigManager.getSettings().shakeEnabled = true;
                    // The same 18 is passed when shakeRow is clicked, so keep the two in step.
                    ShakeDetector.getInstance().start(MainApp.getAppContext(), 18);
                }
            }
        });
    }

    /**
     * Redraws labels, boxes and switches from the current settings. usingSetInternal reaches only
     * the option and shake switches, and the notification switch always gets false.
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
     * A TextView gets the bx text and av colour when on, and bw and au when off. An ImageView gets
     * the ez background when on and ey when off. Null and other view types are only logged.
     */
    private void applyViewState(View view, boolean status) {
        Logger.verbose("setBox:" + status);
        if (view != null) {
            if (view instanceof TextView) {
                String text = m().getString(R.string.bw);
                int color = m().getColor(R.color.au);
                if(status) {
                    text = m().getString(R.string.bx);
                    color = m().getColor(R.color.av);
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
    public void v() {
        super.v();
        // Runs before the s() check, so the switches match the settings even when no page event is
        // reported.
        refreshState(false);
        if(s()) {
            AppUrls.fragmentTag = "settingFragment";

            FlashEvents.reportSettingShow();
            TCAgent.onPageStart(l(), "settingFragment");
        }
    }

    @Override
    public void g() {
        super.g();
        TCAgent.onPageEnd(l(), "settingFragment");
    }

    @Override
    public void onClick(View view) {
        if (view == menuButton) {
            i activity = l();
            if(activity instanceof FlashLightActivity){
                ((FlashLightActivity) activity).returnToHome();
            }
        } else if (view == callShowLayout) {
            AppUrls.logEnabled = true;
            CallShowSelectedActivity.start(j());
            FlashEvents.reportFlashshowHomepageShow("setting");
        } else if (view == callLedLayout) {
            AppUrls.logEnabled = true;
            CallLedActivity.start(j());
        } else if (view == optionRow) {
            ConfigManager.getSettings().autoStartLight = !ConfigManager.getSettings().autoStartLight;
            applyViewState(optionBox, ConfigManager.getSettings().autoStartLight);
            // The box is set directly, then set again by refreshState(true) together with the
            // switch.
            refreshState(true);
        } else if (view == shakeRow) {
            ConfigManager.getSettings().shakeEnabled = !ConfigManager.getSettings().shakeEnabled;
            applyViewState(shakeBox, ConfigManager.getSettings().shakeEnabled);
            refreshState(true);

            // Detection is started on every click and stopped right after when the setting is now
            // off, so it ends in the state the setting says.
            ShakeDetector.getInstance().start(MainApp.getAppContext(), 18);
            if (!ConfigManager.getSettings().shakeEnabled)
                ShakeDetector.getInstance().stop();
        } else if (view == notificationRow) {
            ConfigManager.getSettings().notificationBarEnabled = !ConfigManager.getSettings().notificationBarEnabled;
            ConfigManager.getSettings().notificationVisible = !ConfigManager.getSettings().notificationVisible;
            applyViewState(notificationBox, ConfigManager.getSettings().notificationBarEnabled);
            refreshState(true);

            FlashService.showNotification(j());

            if(ConfigManager.getSettings().notificationBarEnabled){
                FlashEvents.reportSettingNotificationBar("on");
            }
            else{
                FlashEvents.reportSettingNotificationBar("off");
            }
        } else if (view == popupLayout) {
            RatingDialog ratingDialog = new RatingDialog(j());
            ratingDialog.show();
        } else if (view == rateLayout) {
            openStorePage();
        } else if (view == aboutLayout) {
            AppUrls.logEnabled = true;
            AboutActivity.start(j());
        }
        // Reached on every click, including those that only open another screen.
        ConfigManager.saveSettings();
    }

    private void openStorePage() {
        Context context = j();
        // Fallback so the package lookup works without j(). VersionChecker still receives j().
        if(context == null){
            context = MainApp.getAppContext();
        }
        String appPackageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(appPackageName, 0);
            VersionChecker.checkForUpdate(j(), packageInfo.versionName, "https://play.google.com/store/apps/details?id=" + appPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void switchFragment(final m manager, boolean isEnterFrom) {
        // The circular reveal needs API 21. Older devices, and calls where isEnterFrom is false,
        // use the plain close transition.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isEnterFrom) {
            View view = u();
            // With no view, nothing is animated and the manager call below never runs.
            if(view != null) {
                // Shrinks from radius to 0 around the menu button's point over 500 ms. Before the
                // first layout pass radius is 0, so there is nothing to shrink.
                Animator reveal = ViewAnimationUtils.createCircularReveal(view,this.centerX,centerY,radius,0);

                reveal.setInterpolator(new DecelerateInterpolator(2f));
                reveal.setDuration(500);
                reveal.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The manager call waits for the animation end, so the closing circle is
                        // seen first.
                        manager.a().b(SettingFragment.this).f();
                    }
                });
                reveal.start();
            }
        }
        else{
            // 8194: fragment close transition
            manager.a().a(8194).b(this).c();
        }
    }

    @Override
    public void b(boolean hidden) {
        super.b(hidden);
        // Shown again: redraw from the settings and start the page event that the hidden branch
        // ends.
        if(!hidden) {
            refreshState(false);
            FlashEvents.reportSettingShow();
            TCAgent.onPageStart(l(), "settingFragment");
        }
        else {
            TCAgent.onPageEnd(l(), "settingFragment");
        }
    }

    @Override
    public void d(boolean isVisibleHint) {
        super.d(isVisibleHint);
        // Saves on every call, whatever the argument.
        ConfigManager.saveSettings();
    }
}
