/*
 * A module handler that differs from the base only by its name, "default".
 */
package internal.monetization.general;

import internal.monetization.ModuleHandler;

/**
 * The default module.
 */
public class DefaultModuleHandler extends ModuleHandler {

    @Override
    public String getName() {
        return "default";
    }
}
