/*
 * Thin wrapper over one SharedPreferences instance: reads pass the key and default straight
 * through, and writes go through the editor that edit returns, which the caller must still commit
 * or apply.
 */
package com.sdktool.jdn.plugin.prefs;

import android.content.SharedPreferences;

/**
 * Small values the screens keep (first-run flags, the screen-light level) in one preferences file.
 */
public class PrefStore {
    private final SharedPreferences prefs;

    public PrefStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }
}
