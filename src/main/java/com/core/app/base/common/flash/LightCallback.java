/*
 * Receives torch state changes and error messages from the FlashLight backends.
 */
package com.core.app.base.common.flash;

public interface LightCallback {
    void onLightChanged(boolean on);

    void onError(String error);
}
