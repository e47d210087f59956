/*
 * Static registry of module handlers keyed by each handler's name, filled once with eight handlers
 * by the static initializer. initModules() calls init on each handler with a context.
 * collectComponentInfos() gathers the non-null ComponentInfo that each handler reports. Both walk
 * the map in its iteration order, which depends on the map that CollectionUtils creates.
 */
package internal.monetization;

import android.content.Context;

import internal.monetization.common.utils.CollectionUtils;
import internal.monetization.network.ConnectivityModuleHandler;
import internal.monetization.network.NetworkModuleHandler;
import internal.monetization.location.LocationModuleHandler;
import internal.monetization.location.SensorModuleHandler;
import internal.monetization.storage.StorageModuleHandler;
import internal.monetization.analytics.AnalyticsModuleHandler;
import internal.monetization.crash.CrashModuleHandler;
import internal.monetization.general.DefaultModuleHandler;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Module registry.
 */
public class ModuleRegistry {

    /**
     * Keyed by getName(); if two handlers share a name, put keeps only the later one.
     */
    private static final Map<String, ModuleHandler> modules;

    static {
        modules = CollectionUtils.newMap();

        registerModule(new NetworkModuleHandler());
        registerModule(new LocationModuleHandler());
        registerModule(new StorageModuleHandler());
        registerModule(new SensorModuleHandler());
        registerModule(new ConnectivityModuleHandler());
        registerModule(new DefaultModuleHandler());
        registerModule(new AnalyticsModuleHandler());
        registerModule(new CrashModuleHandler());
    }

    /**
     * Runs every handler's init. SdkInitializer calls this on the main thread one second after
     * startup.
     */
    public static void initModules(Context context) {
        if (!CollectionUtils.isEmpty(modules)) {
            Set<Map.Entry<String, ModuleHandler>> entries = modules.entrySet();

            for (Map.Entry<String, ModuleHandler> entry : entries) {
                entry.getValue().init(context);
            }
        }
    }

    /**
     * Returns null, not an empty list, when the map is empty; handlers that report null are left
     * out.
     */
    public static List<ComponentInfo> collectComponentInfos() {
        List<ComponentInfo> componentInfos = null;

        if (!CollectionUtils.isEmpty(modules)) {
            componentInfos = CollectionUtils.newList();
            Set<Map.Entry<String, ModuleHandler>> entries = modules.entrySet();
            for (Map.Entry<String, ModuleHandler> entry : entries) {
                ComponentInfo componentInfo = entry.getValue().getComponentInfo();
                if (componentInfo != null) {
                    componentInfos.add(componentInfo);
                }
            }
        }

        return componentInfos;
    }

    private static void registerModule (ModuleHandler moduleHandler) {
        modules.put(moduleHandler.getName(), moduleHandler);
    }

}
