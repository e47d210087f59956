/*
 * Lets the user switch the call LED setting on or off while an image blinks on screen. initViews
 * reads ConfigManager's callLedEnabled flag once to set the toggle's label and background. Each
 * tap on the toggle flips that flag in the shared settings object, redraws the toggle from the new
 * value and then persists it with saveSettings. The blink starts in onResume and is cancelled in
 * onStop, and page tracking starts and ends in onResume and onPause.
 */
package com.tm.mdr.flash.light.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.arfa.flashlight.R;

import com.flashcall.app.lib.core.config.ConfigManager;
import com.norvetra.analytics.FlashEvents;
import com.tendcloud.tenddata.TCAgent;
import com.tm.mdr.flash.light.MainApp;

/**
 * Screen with a blinking LED image and one toggle bound to the callLedEnabled setting; the label and
 * background always follow the stored flag.
 */
public class CallLedActivity extends BaseActivity implements View.OnClickListener {
    private TextView toggleView;
    private ImageView ledImage;

    /**
     * A null context falls back to the application context, which is not an Activity; NEW_TASK is
     * set in every case.
     */
    public static void start(final Context context) {
        Context ctx = context;
        if (context == null) {
            ctx = MainApp.getAppContext();
        }
        Intent intent = new Intent(ctx, CallLedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ar);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        findViewById(R.id.g_).setOnClickListener(this);
        toggleView = (TextView) findViewById(R.id.ge);
        toggleView.setOnClickListener(this);
        ledImage = (ImageView) findViewById(R.id.gd);
        boolean hideIconOpen = ConfigManager.getSettings().callLedEnabled;
        updateToggleState(hideIconOpen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startBlinkAnimation();
        TCAgent.onPageStart(this, "CallLedActivity");
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopBlinkAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "CallLedActivity");
    }

    /**
     * Fades from fully transparent to opaque in 200 ms and restarts endlessly, so the image
     * flashes about five times a second. Each onResume builds a new animation that replaces the
     * one on the image.
     */
    private void startBlinkAnimation() {
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        ledImage.startAnimation(alphaAnimation);
    }

    /**
     * getAnimation is null when nothing was started, so the check keeps onStop from calling cancel
     * on null.
     */
    private void stopBlinkAnimation() {
        if (ledImage.getAnimation() != null) {
            ledImage.getAnimation().cancel();
        }
    }

    /**
     * Picks the label and background from the flag and sends an analytics event on every call,
     * including the first call from initViews.
     */
    private void updateToggleState(boolean isOpen) {
        if (!isOpen) {
            toggleView.setText(getResources().getString(R.string.b3));
            toggleView.setBackgroundResource(R.drawable.au);
            FlashEvents.reportSettingCallLed("on");
        } else {
            toggleView.setText(getResources().getString(R.string.b2));
            FlashEvents.reportSettingCallLed("off");
            toggleView.setBackgroundResource(R.drawable.ai);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.g_) {
            finish();
        }
        if (view == toggleView) {
            boolean hideIconOpen = ConfigManager.getSettings().callLedEnabled;
            ConfigManager.getSettings().callLedEnabled = !hideIconOpen;
            // The toggle is redrawn from the stored value right after the flip, so label and
            // setting stay in step; saving to storage comes last.
            updateToggleState(ConfigManager.getSettings().callLedEnabled);
            ConfigManager.saveSettings();
        }
    }
}
