/*
 * Snapshots the host LocalConfig's monitor mode and priority at construction, so later reads
 * through ConfigApplier.getConfig see fixed values; only this package can build one.
 */
package internal.monetization.config;

import mobi.melvono.LocalConfig;

/**
 * The SDK's global config, built from the host's LocalConfig.
 */
public class AdConfig {

    private final int monitorMode;
    private final int priority;

    AdConfig(LocalConfig localConfig) {
        monitorMode = localConfig.getMonitorMode();
        priority = localConfig.getPriority();
    }

    /**
     * 1: LifecycleMonitor does not send the user home when the monitored activity stops.
     */
    public int getMonitorMode() {
        return monitorMode;
    }

    public int getPriority() {
        return priority;
    }
}
