/*
 * A module handler that differs from the base only by its name, "network".
 */
package internal.monetization.network;

import internal.monetization.ModuleHandler;

/**
 * The network module.
 */
public class NetworkModuleHandler extends ModuleHandler {

    @Override
    public String getName() {
        return "network";
    }
}
