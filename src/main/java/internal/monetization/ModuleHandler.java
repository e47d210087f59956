/*
 * Subclasses must give a name and may override init and getComponentInfo; the defaults make a
 * module that needs no setup and exposes no component.
 */
package internal.monetization;

import android.content.Context;

/**
 * One of the SDK's modules, registered by ModuleRegistry under its name and initialised once
 * the SDK has started.
 */
public abstract class ModuleHandler {

    /**
     * The registry's key: distinct for each handler.
     */
    public abstract String getName();

    /**
     * Sets the module up; a module with nothing to set up does nothing.
     */
    public void init(Context context) {
    }

    /**
     * The module's Android component; null, as no module has one.
     */
    public ComponentInfo getComponentInfo() {
        return null;
    }
}
