package com.core.app.base.common.flash;

import android.content.Context;

/**
 * Mode changes are reported to a ModeListener added with addListener and taken off with
 * removeListener.
 */
public interface FlashDevice {
    void attach(Context context);

    void addListener(ModeListener listener);
    void setDelay(long delay);
    void startSos(long timeout);
    void setMode(int mode);

    void open();

    void close();

    void release();

    void removeListener(ModeListener listener);
}
