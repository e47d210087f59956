/*
 * A module handler that differs from the base only by its name, "crash".
 */
package internal.monetization.crash;

import internal.monetization.ModuleHandler;

/**
 * The crash module.
 */
public class CrashModuleHandler extends ModuleHandler {

    @Override
    public String getName() {
        return "crash";
    }
}
