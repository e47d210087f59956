/*
 * A Serializable value with the host's monitor mode and priority, fixed at construction. It can
 * travel in an intent extra and be read back on the receiving side.
 */
package mobi.melvono;

import java.io.Serializable;

/**
 * The host's own settings for the SDK, handed to SdkInitializer and on to the core service in an
 * intent extra.
 */
public class LocalConfig implements Serializable {

    /**
     * A fixed serialVersionUID means serialization uses this value instead of computing one from
     * the class's shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 1: nothing happens when a monitored ad page stops; anything else: the user is sent home.
     */
    private final int monitorMode;

    /**
     * This host's priority among the installed apps that carry the SDK.
     */
    private final int priority;

    public LocalConfig(int monitorMode, int priority) {
        this.monitorMode = monitorMode;
        this.priority = priority;
    }

    public int getMonitorMode() {
        return monitorMode;
    }

    public int getPriority() {
        return priority;
    }
}
