package com.core.app.base.common.flash;

/**
 * Registered on a FlashDevice through addListener and taken off through removeListener.
 */
public interface ModeListener {
    void onMode(int mode);

    void onEnabled(boolean enabled);
}
