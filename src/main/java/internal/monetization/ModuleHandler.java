package internal.monetization;

import android.content.Context;

/**
 * One of the SDK's modules, registered by ModuleRegistry under its name and initialised once
 * the SDK has started.
 */
public abstract class ModuleHandler {

    private Context context;

    /**
     * The registry's key: distinct for each handler.
     */
    public abstract String getName();

    /**
     * Keeps the application context.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isInitialized() {
        return context != null;
    }

    /**
     * The module's Android component; null, as no module has one.
     */
    public ComponentInfo getComponentInfo() {
        return null;
    }
}
