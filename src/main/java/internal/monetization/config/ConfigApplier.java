/*
 * Keeps the single current AdConfig in a volatile static field, so a config applied on one thread
 * is visible to readers on others. apply replaces it whole and never clears it.
 */
package internal.monetization.config;

import android.content.Context;

import mobi.melvono.LocalConfig;

/**
 * Holds the AdConfig built from the host's LocalConfig when the core service handles init.
 */
public class ConfigApplier {

    private static volatile AdConfig config;

    /**
     * A null LocalConfig (an init intent without one) leaves the current config as it is.
     */
    public static void apply(Context appContext, LocalConfig localConfig) {
        if (localConfig != null) {
            // Each call with a config builds a new AdConfig, so values read from an older one stay
            // as they were.
            config = new AdConfig(localConfig);
        }
    }

    /**
     * Null before init.
     */
    public static AdConfig getConfig() {
        return config;
    }
}
