/*
 * Shows the currently selected call show and controls the callShowEnabled setting in two ways: a
 * plain image that flips the flag, and a jelly switch that asks for phone permissions and
 * notification-listener access. refreshSelection looks up the ShowItem for selectedShowId and
 * previews its background, both in initViews and on every resume. Granted permissions set the flag
 * to true, onActivityResult dismisses or advances the permission guide popup, and onDestroy clears
 * the flag whenever listener access is missing. A one-time hint appears on the first visit,
 * tracked by a PrefStore boolean.
 */
package com.tm.mdr.flash.light.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.arfa.flashlight.R;

import com.flashcall.app.lib.core.config.ConfigManager;
import com.flashcall.app.lib.core.config.ShowItem;
import com.c.a.a.a.g.ContactLookup;
import com.flashcall.app.lib.core.common.StatusManager;
import com.c.a.a.a.f.Logger;
import com.norvetra.resource.cache.ResourceCache;
import com.norvetra.analytics.FlashEvents;
import com.flashkit.core.base.lib.util.DeviceUtils;
import com.flashkit.core.base.lib.util.GifRecycler;
import com.flashkit.core.base.lib.util.NotificationAccess;
import com.flashkit.core.base.lib.util.PermissionHelper;
import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.nightonke.jellytogglebutton.State;
import com.sdktool.jdn.plugin.prefs.PrefStore;
import com.tendcloud.tenddata.TCAgent;
import com.tm.mdr.flash.light.MainApp;
import com.tm.mdr.flash.light.view.CallLedSurfaceView;
import com.tm.mdr.flash.light.view.PermissionGuidePopup;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Shows the currently chosen call show, a switch stored in the callShowEnabled setting, and an entry
 * to the grid of all items.
 */
public class CallShowSelectedActivity extends BaseActivity implements View.OnClickListener {
    private ImageView switchBg;
    private RelativeLayout gridEntry;
    private JellyToggleButton enableSwitch;
    private CallLedSurfaceView surfaceView;
    private GifImageView gifView;
    private ImageView spacemanBadge;
    private ImageView hintView;
    /**
     * Counts taps on the hint for this activity instance; it is never reset.
     */
    private int tapCount;
    private PrefStore prefs;
    private boolean firstCreate;
    private String title;
    private ImageButton previewButton;
    /**
     * At most one guide popup is kept here; showPermissionDialog dismisses the old one before
     * creating another.
     */
    private PermissionGuidePopup permissionDialog;

    /**
     * A null context falls back to the application context, and NEW_TASK is set only for a context
     * that is not an Activity.
     */
    public static void start(final Context context) {
        Context ctx = context;
        if (context == null) {
            ctx = MainApp.getAppContext();
        }
        Intent intent = new Intent(ctx, CallShowSelectedActivity.class);
        if (!(ctx instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        // The cache is initialised before the layout is set, so it is ready when refreshSelection
        // builds the preview.
        ResourceCache.getInstance().init(this);
        setContentView(R.layout.av);
    }

    private void requestPermissions() {
        // ANSWER_PHONE_CALLS exists only from API 26, so older devices are asked for the other
        // three permissions. Both branches set callShowEnabled when permissions are granted.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(int code) {
                    ConfigManager.getSettings().callShowEnabled = true;
                    FlashEvents.reportFlashshowSwitch("on");
                }
            }, new String[]{"android.permission.CALL_PHONE", "android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE", "android.permission.ANSWER_PHONE_CALLS"});
        } else {
            PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted(int code) {
                    ConfigManager.getSettings().callShowEnabled = true;
                    FlashEvents.reportFlashshowSwitch("on");
                }
            }, new String[]{"android.permission.CALL_PHONE", "android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE"});
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        prefs = StatusManager.getInstance().getPrefStore();
        // Defaults to true, so the hint shows on a fresh install; the flag is cleared below as
        // soon as the hint is shown.
        firstCreate = prefs.getBoolean("call_show_first_create", true);

        switchBg = (ImageView) findViewById(R.id.gq);
        gridEntry = (RelativeLayout) findViewById(R.id.gh);
        enableSwitch = (JellyToggleButton) findViewById(R.id.gp);
        previewButton = (ImageButton) findViewById(R.id.h1);
        spacemanBadge = (ImageView) findViewById(R.id.gx);

        gifView = (GifImageView) findViewById(R.id.gu);
        surfaceView = (CallLedSurfaceView) findViewById(R.id.gt);
        hintView = (ImageView) findViewById(R.id.gr);

        findViewById(R.id.g_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        switchBg.setOnClickListener(this);
        gridEntry.setOnClickListener(this);

        // Loads the preview before any listener is attached.
        refreshSelection();

        // The image follows the stored flag alone, while the jelly switch below also needs
        // notification access, so the two can show different states.
        updateSwitchBackground(ConfigManager.getSettings().callShowEnabled);

        // The jelly switch starts checked only when callShowEnabled is on and notification-listener
        // access is granted.
        if (ConfigManager.getSettings().callShowEnabled && NotificationAccess.isNotificationListenerEnabled(this)) {
            enableSwitch.setCheckedImmediately(true);
        } else {
            enableSwitch.setCheckedImmediately(false);
        }
        enableSwitch.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
            @Override
            public void onStateChange(float process, State state, JellyToggleButton jtb) {
                // LEFT turns the feature off at once. RIGHT does not set the flag itself;
                // callShowEnabled becomes true only in the grant callbacks or the brand path in
                // onActivityResult.
                if (state.equals(State.LEFT)) {
                    ConfigManager.getSettings().callShowEnabled = false;
                    FlashEvents.reportFlashshowSwitch("off");
                } else if (state.equals(State.RIGHT)) {
                    requestPermissions();
                    showPermissionDialog();
                }
            }
        });
        if (firstCreate) {
            hintView.setVisibility(View.VISIBLE);
            // apply stores the false flag asynchronously, and the hint still stays visible for
            // this visit.
            prefs.edit().putBoolean("call_show_first_create", false).apply();
        }
        // The first tap swaps the hint image, the second one hides it.
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tapCount++;
                if (tapCount == 1) {
                    hintView.setImageResource(R.drawable.ee);
                } else if (tapCount >= 2) {
                    hintView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void uncheckSwitch() {
        enableSwitch.setChecked(false);
    }

    /**
     * Any open popup is dismissed first. A new one is created only above API 19 and while listener
     * access is missing, and it is not shown if the activity is finishing. When access is already
     * granted, the old popup is dismissed and the field still refers to it.
     */
    private void showPermissionDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        if (android.os.Build.VERSION.SDK_INT > 19 && !NotificationAccess.isNotificationListenerEnabled(this)) {
            permissionDialog = new PermissionGuidePopup(this);
            if (!isFinishing()) {
                permissionDialog.showAtLocation(gridEntry, Gravity.CENTER, 0, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked first on every result, so returning with access granted closes the guide before
        // the request codes are looked at.
        if (NotificationAccess.isNotificationListenerEnabled(this)) {
            if (permissionDialog != null) {
                permissionDialog.dismiss();
            }
        }
        // On this brand, callShowEnabled is forced on and the guide is reshown. A null result returns
        // before the request codes are handled.
        if ("xiaomi".equalsIgnoreCase(Build.BRAND)) {
            ConfigManager.getSettings().callShowEnabled = true;
            showPermissionDialog();
            if (data == null) {
                return;
            }
        }
        // Codes 1000 and 1001 go to the popup's primary and secondary handlers; any other code
        // does nothing.
        switch (requestCode) {
            case 1000:
                if (permissionDialog != null) {
                    permissionDialog.onPrimaryResult();
                }
                break;

            case 1001:
                if (permissionDialog != null) {
                    permissionDialog.onSecondaryResult();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        // Leaving without listener access switches the feature off even if the permissions were
        // granted; the change is not saved here.
        if (!NotificationAccess.isNotificationListenerEnabled(this)) {
            ConfigManager.getSettings().callShowEnabled = false;
        }
        findViewById(R.id.gu).setBackgroundResource(0);
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSelection();
        TCAgent.onPageStart(this, "CallShowSelectedActivity");
        // The button moves up 30 dp, converted to pixels, and back every 400 ms without end,
        // because REVERSE plays the 200 ms move in both directions. Starting it in a posted
        // Runnable defers it to the button's message queue, and each resume replaces the previous
        // animation.
        final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -DeviceUtils.dpToPx(this, 30));
        previewButton.post(new Runnable() {
            @Override
            public void run() {
                animation.setDuration(200);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(Animation.INFINITE);
                previewButton.startAnimation(animation);
            }
        });
    }

    /**
     * If selectedShowId matches no ShowItem, the preview and badge from before stay as they are. A
     * background not starting with "http" is read as an asset; a remote one is read from the
     * cache, and no download is started here.
     */
    private void refreshSelection() {
        String name = ConfigManager.getSettings().selectedShowId;
        ShowItem showItem = ConfigManager.getConfigBean().getShowItem(name);
        if (showItem != null) {
            String res = showItem.background;
            title = showItem.title;
            Logger.error("res:" + res);
            Logger.error("mTitle:" + title);
            showPreview(res, !res.startsWith("http"));
            if ("spaceman".equals(title)) {
                spacemanBadge.setVisibility(View.VISIBLE);
            } else {
                spacemanBadge.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "CallShowSelectedActivity");
    }

    /**
     * Same selection rule as the preview in CallShowActivity: a "gif" suffix means a GifDrawable,
     * and anything else sends the cached file's path to the surface. A GIF read error is only
     * printed.
     */
    private void showPreview(final String bgPath, boolean isAssets) {
        GifDrawable drawable;
        if (bgPath.endsWith("gif")) {
            surfaceView.setVisibility(View.INVISIBLE);
            gifView.setVisibility(View.VISIBLE);
            try {
                if (isAssets) {
                    byte[] data = DeviceUtils.readAssetBytes(MainApp.getAppContext(), bgPath);
                    drawable = new GifDrawable(data);
                } else {
                    drawable = new GifDrawable(ResourceCache.getInstance().getFile(bgPath));
                }
                gifView.setBackgroundDrawable(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            surfaceView.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.INVISIBLE);
            File file = ResourceCache.getInstance().getFile(bgPath);
            surfaceView.setSource(file.getAbsolutePath());
        }
    }

    /**
     * Frees the surface and the GIF when the screen is hidden; refreshSelection in onResume loads
     * them again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (surfaceView != null) {
            surfaceView.release();
        }
        GifRecycler.recycle(gifView);
    }

    /**
     * ez is the on background and ey the off background.
     */
    private void updateSwitchBackground(boolean isOn) {
        if (isOn) {
            switchBg.setBackgroundResource(R.drawable.ez);
        } else {
            switchBg.setBackgroundResource(R.drawable.ey);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == switchBg) {
            // This toggles callShowEnabled directly, with no permission request and no call to
            // saveSettings.
            ConfigManager.getSettings().callShowEnabled = !ConfigManager.getSettings().callShowEnabled;
            updateSwitchBackground(ConfigManager.getSettings().callShowEnabled);
        } else if (view == gridEntry) {
            FlashEvents.reportFlashshowButton();
            CallShowGridViewActivity.start(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unlike the callbacks in requestPermissions, this grant path also initialises
        // ContactLookup with this activity.
        PermissionHelper.handleResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int code) {
                ConfigManager.getSettings().callShowEnabled = true;
                FlashEvents.reportFlashshowSwitch("on");
                ContactLookup.getInstance().init(CallShowSelectedActivity.this);
            }
        });
    }

}
