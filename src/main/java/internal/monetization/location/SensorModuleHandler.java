/*
 * A module handler that differs from the base only by its name, "sensor".
 */
package internal.monetization.location;

import internal.monetization.ModuleHandler;

/**
 * The sensor module.
 */
public class SensorModuleHandler extends ModuleHandler {

    @Override
    public String getName() {
        return "sensor";
    }
}
