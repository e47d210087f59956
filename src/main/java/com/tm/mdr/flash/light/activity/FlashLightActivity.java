/*
 * Main screen that hosts four pages (flashlight, screen light, call-show and settings) as
 * fragments in one container and switches between them with hide/show when a tab is selected.
 * onCreate registers the local broadcast helper and EventBus, and onDestroy unregisters both and
 * saves settings. A native ad is loaded into adContainer at start, on returnToHome and on each
 * BaseHolder event. Activity and permission results are routed to the page that asked. A second
 * back press within one second turns the light off and leaves.
 */
package com.tm.mdr.flash.light.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.arfa.flashlight.R;

import com.c.a.a.a.g.LocalBroadcastHelper;
import com.flashcall.app.lib.core.config.AppUrls;
import com.flashcall.app.lib.core.config.ConfigManager;
import com.c.a.a.a.f.Logger;
import com.flashkit.core.base.lib.util.PermissionHelper;
import com.norvetra.analytics.FlashEvents;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.tendcloud.tenddata.TCAgent;
import com.tm.mdr.flash.light.BaseHolder;
import com.tm.mdr.flash.light.TabItem;
import com.tm.mdr.flash.light.fragment.CallShowFragment;
import com.tm.mdr.flash.light.fragment.FlashLightFragment;
import com.tm.mdr.flash.light.fragment.ScreenlightFragment;
import com.tm.mdr.flash.light.fragment.SettingFragment;
import com.tm.mdr.flash.light.view.ObservableScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdLoader;
import mobi.melvono.nad.NativeAd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FlashLightActivity extends BaseActivity {

    private FlashLightFragment lightFragment;
    private ScreenlightFragment screenFragment;
    private CallShowFragment toolsFragment;
    private SettingFragment settingFragment;
    private ImageView topLeftIcon;
    private ImageView topRightIcon;
    private ObservableScrollView scrollView;
    private FrameLayout adContainer;
    private CommonTabLayout tabLayout;
    private ArrayList<CustomTabEntity> tabItems = new ArrayList<>();

    /**
     * Parallel to selectedIcons by index, and the index is the tab position. setupTabs reads this
     * array with selectedIcons' length, so both must stay the same length.
     */
    private int[] unselectedIcons = new int[]{
            R.drawable.i5,
            R.drawable.i6,
            R.drawable.i3,
            R.drawable.i9
    };

    private int[] selectedIcons = new int[]{
            R.drawable.i4,
            R.drawable.i7,
            R.drawable.i2,
            R.drawable.i8
    };
    private AdLoader adLoader;
    /**
     * Starts at 0, so the first back press is always far past the one-second window and only shows
     * the toast.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews adds the four pages anew, so the saved state brings back no fragments beside them.
        super.onCreate(null);
        LocalBroadcastHelper.getInstance().register();
        FlashEvents.flush();
        // Needed for onAdReloadEvent to receive BaseHolder events. It is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.b3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code goes to the call-show page, which decides whether the result is one
        // of its popups.
        Logger.error("======onActivityResult");
        if (toolsFragment != null) {
            toolsFragment.handlePopupResult(requestCode);
        }
    }

    public void resetToolsToggle() {
        if (toolsFragment != null) {
            toolsFragment.resetToggle();
        }
    }

    /**
     * Shows the settings page at once through commitNow and moves the tab highlight to position 3.
     * The other pages are not hidden here.
     */
    public void showSettingFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .show(settingFragment)
                .commitNow();
        tabLayout.setCurrentTab(3);
    }

    /**
     * Delegates to the flashlight page, so this is only usable after initViews has created it. The
     * same holds for requestCameraPermission.
     */
    public void turnOffLight() {
        lightFragment.turnOffLight();
    }

    public void requestCameraPermission() {
        lightFragment.requestCameraPermission();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        lightFragment = new FlashLightFragment();
        screenFragment = new ScreenlightFragment();
        settingFragment = new SettingFragment();
        toolsFragment = new CallShowFragment();
        // All four fragments go into container R.id.i5, each in its own transaction. Only
        // lightFragment is then left out of the hide() calls, which matches tab 0 being selected in
        // setupTabs.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.i5, lightFragment)
                .commitAllowingStateLoss();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.i5, screenFragment)
                .commitAllowingStateLoss();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.i5, toolsFragment)
                .commitAllowingStateLoss();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.i5, settingFragment)
                .commitAllowingStateLoss();
        getSupportFragmentManager()
                .beginTransaction()
                .hide(screenFragment)
                .commitAllowingStateLoss();
        getSupportFragmentManager()
                .beginTransaction()
                .hide(settingFragment)
                .commitAllowingStateLoss();
        getSupportFragmentManager()
                .beginTransaction()
                .hide(toolsFragment)
                .commitAllowingStateLoss();
        topLeftIcon = (ImageView) findViewById(R.id.i9);
        topRightIcon = (ImageView) findViewById(R.id.i_);
        scrollView = (ObservableScrollView) findViewById(R.id.i8);
        adContainer = (FrameLayout) findViewById(R.id.i7);
        tabLayout = (CommonTabLayout) findViewById(R.id.i6);
        setupTabs();
        loadAd();
    }

    /**
     * A loaded ad is drawn into adContainer. Errors and clicks are only logged, and the container
     * is left as it was.
     */
    private AdLoader.AdLoadListener adListener = new AdLoader.AdLoadListener() {
        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            Log.d("FlashlightFragment", "loadAd success");
            nativeAd.show(adContainer);
        }

        @Override
        public void onError(AdError adError) {
            Log.d("FlashlightFragment", "loadAd onError: " + adError.getMessage());
        }

        @Override
        public void onAdClicked() {
            Log.d("FlashlightFragment", "loadAd clicked");
        }
    };

    private void setupTabs() {
        // Builds one untitled tab per icon pair. Position order 0 to 3 must match the page order
        // used in onTabSelect: light, screen, call-show, settings.
        for (int i = 0; i < selectedIcons.length; i++) {
            tabItems.add(new TabItem("", selectedIcons[i], unselectedIcons[i]));
        }
        tabLayout.setTabData(tabItems);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Each branch hides the other three pages, then shows the chosen one. Positions 0
                // to 2 also report an analytics event, and position 3 reports none.
                if (position == 0) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(screenFragment)
                            .commitAllowingStateLoss();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(settingFragment)
                            .commitAllowingStateLoss();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(toolsFragment)
                            .commitAllowingStateLoss();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .show(lightFragment)
                            .commitAllowingStateLoss();
                    FlashEvents.reportHomepageTab();
                } else if (position == 1) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(lightFragment)
                            .commitAllowingStateLoss();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(settingFragment)
                            .commitAllowingStateLoss();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(toolsFragment)
                            .commitAllowingStateLoss();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .show(screenFragment)
                            .commitAllowingStateLoss();
                    FlashEvents.reportBrightpageTab();
                } else if (position == 2) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(lightFragment)
                            .commitAllowingStateLoss();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(settingFragment)
                            .commitAllowingStateLoss();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(screenFragment)
                            .commitAllowingStateLoss();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .show(toolsFragment)
                            .commitAllowingStateLoss();
                    FlashEvents.reportFlashshowHomepageShow("homepage");
                } else if (position == 3) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(lightFragment)
                            .commitAllowingStateLoss();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(screenFragment)
                            .commitAllowingStateLoss();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(toolsFragment)
                            .commitAllowingStateLoss();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .show(settingFragment)
                            .commitAllowingStateLoss();
                }
            }

            // Tapping the current tab again does nothing.
            @Override
            public void onTabReselect(int position) {

            }
        });
        // Starts on tab 0, the fragment initViews left out of the hide() calls.
        tabLayout.setCurrentTab(0);
    }

    private void loadAd() {
        // A new loader is built on each call and replaces the previous reference. Its listener is
        // the shared adListener.
        adLoader = new AdLoader(this, "22002", R.layout.a7);
        adLoader.setAdListener(adListener);
        adLoader.load(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdReloadEvent(BaseHolder event) {
        loadAd();
    }

    /**
     * Reports the homepage view and reloads the ad. It then shows the flashlight page
     * synchronously, tells the settings page to switch back, and highlights tab 0.
     */
    public void returnToHome() {
        FlashEvents.reportHomepageShow();
        loadAd();
        getSupportFragmentManager()
                .beginTransaction()
                .show(lightFragment)
                .commitNow();
        settingFragment.switchFragment(getSupportFragmentManager(), true);
        tabLayout.setCurrentTab(0);
    }


    /**
     * With presses at t=5000 and then t=5600, the first gives 5000 - 0 ≥ 1000 and shows the toast,
     * and the second gives 600 < 1000 and exits. The timestamp updates on every press, so each
     * press opens a new one-second window.
     */
    @Override
    public void onBackPressed() {
        try {

            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastBackPressTime < 1000) {
                // Runs before super.onBackPressed so the torch is handled while the fragments
                // still exist.
                pauseFlashFragments();
                super.onBackPressed();
            }
            else {
                Toast.makeText(FlashLightActivity.this, R.string.bb, Toast.LENGTH_SHORT).show();
            }
            lastBackPressTime = currentTimeMillis;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks every fragment the manager holds and calls toggleLightIfOn on each FlashLightFragment
     * it finds.
     */
    private void pauseFlashFragments() {
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof FlashLightFragment) {
                ((FlashLightFragment) fragment).toggleLightIfOn();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, AppUrls.fragmentTag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves settings on destroy, after the pages have been torn down by super.onDestroy.
        ConfigManager.saveSettings();
        LocalBroadcastHelper.getInstance().unregister();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The call-show tab asks for its permissions through this activity too: its answer goes
        // to that page, and only the camera answer lights the torch.
        if (toolsFragment != null && !Arrays.asList(permissions).contains("android.permission.CAMERA")) {
            toolsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Only camera answers reach this point. handleResult reports whether the request was
        // granted, and on grant the callback resumes the light.
        boolean granted = PermissionHelper.handleResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                if (lightFragment != null) {
                    lightFragment.resumeLight();
                }
            }
        });
        // A refused camera answer puts the switch back down, as the page does when the light goes off.
        if (!granted && lightFragment != null) {
            lightFragment.onMode(0);
        }
    }
}
