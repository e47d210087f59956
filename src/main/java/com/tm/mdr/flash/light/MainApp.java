package com.tm.mdr.flash.light;

import android.app.Application;
import android.content.Context;

import com.core.app.base.common.flash.FlashController;
import com.flashcall.app.lib.core.common.ImageLoadHelper;
import com.flashcall.app.lib.core.config.ConfigManager;

/**
 * The application: keeps the process-wide context that receivers, helpers and the torch use, and
 * hands it to the torch.
 */
public class MainApp extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        FlashController.getInstance().attach(this);
        ConfigManager.load(this);
        ImageLoadHelper.init(this);
    }
}
