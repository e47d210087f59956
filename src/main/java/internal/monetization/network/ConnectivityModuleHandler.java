/*
 * Connectivity module whose init, after the base init, publishes a new SdkConfig with the built-in
 * defaults in a volatile static that getConfig hands out.
 */
package internal.monetization.network;

import android.content.Context;

import internal.monetization.ModuleHandler;
import mobi.melvono.SdkConfig;

/**
 * The connectivity module: holds the lock-screen page's config, loaded from the SDK's defaults
 * in init.
 */
public class ConnectivityModuleHandler extends ModuleHandler {

    private static volatile SdkConfig config;

    /**
     * Null before init.
     */
    public static SdkConfig getConfig() {
        return config;
    }

    @Override
    public String getName() {
        return "connectivity";
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Each init replaces the previous object with a new one. The values are the same, since
        // every SdkConfig holds the same defaults.
        config = new SdkConfig();
    }
}
