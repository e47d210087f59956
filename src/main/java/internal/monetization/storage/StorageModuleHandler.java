/*
 * A module handler that differs from the base only by its name, "storage".
 */
package internal.monetization.storage;

import internal.monetization.ModuleHandler;

/**
 * The storage module.
 */
public class StorageModuleHandler extends ModuleHandler {

    @Override
    public String getName() {
        return "storage";
    }
}
