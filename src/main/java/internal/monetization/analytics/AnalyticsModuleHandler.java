/*
 * Names the module "analytics". In init it runs the base init, then creates a new ProtectEyeConfig
 * and holds it in a static field.
 */
package internal.monetization.analytics;

import android.content.Context;

import internal.monetization.ModuleHandler;
import mobi.melvono.config.ProtectEyeConfig;

/**
 * The analytics module: holds the protect-eye panels' config, loaded from the SDK's defaults in
 * init.
 */
public class AnalyticsModuleHandler extends ModuleHandler {

    /**
     * Volatile, so a thread reading getConfig() sees the config set by init on another thread;
     * each init replaces it.
     */
    private static volatile ProtectEyeConfig config;

    /**
     * Null before init.
     */
    public static ProtectEyeConfig getConfig() {
        return config;
    }

    @Override
    public String getName() {
        return "analytics";
    }

    @Override
    public void init(Context context) {
        super.init(context);
        config = new ProtectEyeConfig();
    }
}
