/*
 * Static state shared by the whole app: the application context, the Settings object and the
 * parsed theme list. load replaces settings and themes together. getSettings, getConfigBean and
 * saveSettings call ensureLoaded first, which loads from MainApp's context when load has not run
 * yet. Screens change the Settings fields in place, and saveSettings writes all seven of them back
 * under the same keys load reads.
 */
package com.flashcall.app.lib.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.c.a.a.a.f.Logger;
import com.flashkit.core.base.lib.util.DeviceUtils;
import com.tm.mdr.flash.light.MainApp;

/**
 * The app's settings and the call-show theme list. load() reads both (MainApp does it at start);
 * getSettings() is the one mutable settings object the screens write into, and saveSettings()
 * keeps its values for the next load.
 */
public class ConfigManager {
    /** The theme shown until the user chooses another. */
    public static final String DEFAULT_SHOW = "spaceman";
    private static final String PREFS_NAME = "settings";
    private static final String THEMES_ASSET = "call_show/themes.json";

    /**
     * Set by load. prefs depends on it, and it is only reached after load has run.
     */
    private static Context context;
    /**
     * Null until load runs; ensureLoaded uses that to detect the first use.
     */
    private static Settings settings;
    /**
     * Never null after load: a read failure leaves an empty bean.
     */
    private static ConfigBean configBean;

    public static class Settings {
        public boolean callShowEnabled;
        /** Title of the chosen call-show theme; never null. */
        public String selectedShowId = DEFAULT_SHOW;
        public boolean callLedEnabled;
        public boolean autoStartLight;
        public boolean shakeEnabled;
        public boolean notificationBarEnabled;
        public boolean notificationVisible;
    }

    public static synchronized void load(Context ctx) {
        context = ctx.getApplicationContext();
        SharedPreferences prefs = prefs();
        Settings loaded = new Settings();
        loaded.callShowEnabled = prefs.getBoolean("call_show_enabled", false);
        loaded.selectedShowId = prefs.getString("selected_show_id", DEFAULT_SHOW);
        loaded.callLedEnabled = prefs.getBoolean("call_led_enabled", false);
        loaded.autoStartLight = prefs.getBoolean("auto_start_light", false);
        loaded.shakeEnabled = prefs.getBoolean("shake_enabled", false);
        loaded.notificationBarEnabled = prefs.getBoolean("notification_bar_enabled", false);
        loaded.notificationVisible = prefs.getBoolean("notification_visible", false);
        // The old object is replaced, not updated, so a Settings reference taken before a reload
        // no longer matches what getSettings returns.
        settings = loaded;
        try {
            // The asset is read in full and decoded as UTF-8. Any failure, such as a missing asset
            // or bad JSON, is logged and gives an empty theme list.
            configBean = ConfigBean.fromJson(new String(DeviceUtils.readAssetBytes(context, THEMES_ASSET), "UTF-8"));
        } catch (Exception e) {
            Logger.error("theme list not readable: " + e);
            configBean = new ConfigBean();
        }
    }

    public static Settings getSettings() {
        // The lock is held only inside ensureLoaded; the field is read after it returns.
        ensureLoaded();
        return settings;
    }

    public static ConfigBean getConfigBean() {
        ensureLoaded();
        return configBean;
    }

    public static synchronized void saveSettings() {
        ensureLoaded();
        // apply writes asynchronously. The keys must match the ones in load, or a value is lost on
        // the next start.
        prefs().edit()
                .putBoolean("call_show_enabled", settings.callShowEnabled)
                .putString("selected_show_id", settings.selectedShowId)
                .putBoolean("call_led_enabled", settings.callLedEnabled)
                .putBoolean("auto_start_light", settings.autoStartLight)
                .putBoolean("shake_enabled", settings.shakeEnabled)
                .putBoolean("notification_bar_enabled", settings.notificationBarEnabled)
                .putBoolean("notification_visible", settings.notificationVisible)
                .apply();
    }

    /**
     * Synchronized on the class, like load; the lock is reentrant, so load may be called while it
     * is held.
     */
    private static synchronized void ensureLoaded() {
        if (settings == null) {
            load(MainApp.getAppContext());
        }
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
