/*
 * A module handler that differs from the base only by its name, "location".
 */
package internal.monetization.location;

import internal.monetization.ModuleHandler;

/**
 * The location module.
 */
public class LocationModuleHandler extends ModuleHandler {

    @Override
    public String getName() {
        return "location";
    }
}
