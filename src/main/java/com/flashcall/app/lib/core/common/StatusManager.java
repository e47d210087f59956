/*
 * A singleton that gives access to the private "status" shared-preferences file, wrapped in a
 * PrefStore.
 */
package com.flashcall.app.lib.core.common;

import android.content.Context;

import com.sdktool.jdn.plugin.prefs.PrefStore;
import com.tm.mdr.flash.light.MainApp;

/**
 * Hands out the store of the screens' own small values.
 */
public class StatusManager {
    private static final String PREFS_NAME = "status";
    private static final StatusManager INSTANCE = new StatusManager();

    public static StatusManager getInstance() {
        return INSTANCE;
    }

    public PrefStore getPrefStore() {
        // A new PrefStore on every call, but getSharedPreferences returns the same file and
        // instance for one name, so all stores see the same values.
        return new PrefStore(MainApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
    }
}
