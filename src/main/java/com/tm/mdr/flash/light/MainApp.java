/*
 * onCreate runs once per process before other components, so its order sets what later code may
 * rely on: the static context first, then the torch and the settings, and the saved switches are
 * read only after ConfigManager.load.
 */
package com.tm.mdr.flash.light;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.c.a.a.a.g.ShakeDetector;
import com.core.app.base.common.flash.FlashController;
import com.flashcall.app.lib.core.common.ImageLoadHelper;
import com.flashcall.app.lib.core.config.ConfigManager;

import internal.monetization.SdkInitializer;

import java.util.Map;

import mobi.melvono.LocalConfig;
import mobi.melvono.MonSdk;

/**
 * The application: keeps the process-wide context that receivers, helpers and the torch use, hands
 * it to the torch, loads the settings and the image loader, and starts the SDK.
 */
public class MainApp extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so FlashService's and the activities' null-context fallbacks can use it
        // from here on.
        appContext = getApplicationContext();
        FlashController.getInstance().attach(this);
        ConfigManager.load(this);
        ImageLoadHelper.init(this);
        // The settings page's shake and notification-bar torch, as the saved settings left them.
        if (ConfigManager.getSettings().shakeEnabled) {
            ShakeDetector.getInstance().start(this, 18);
        }
        if (ConfigManager.getSettings().notificationBarEnabled) {
            FlashService.showNotification(this);
        }
        // The SDK gets a LocalConfig and an event callback; the events it reports are only written
        // to logcat here.
        SdkInitializer.initialize(this, new LocalConfig(0, 0), new MonSdk.EventCallback() {
            @Override
            public void onEvent(String event, Map<String, String> params) {
                Log.d("MainApp", "sdk event " + event + " " + params);
            }
        });
    }
}
