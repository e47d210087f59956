/*
 * Records every mode and flash phase reported to it, in arrival order, so tests can wait on or
 * inspect the torch's changes; phases and phaseTimes grow together, one entry each per onEnabled
 * call.
 */
package com.tm.mdr.flash.light;

import com.core.app.base.common.flash.ModeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * For the tests: a ModeListener that keeps what FlashController reports, the modes and each flash
 * phase with the real time (ms) it was heard.
 */
public class ModeRecorder implements ModeListener {
    /**
     * Copy-on-write lists let a test read or iterate while a report is being added.
     */
    public final List<Integer> modes = new CopyOnWriteArrayList<>();
    public final List<Boolean> phases = new CopyOnWriteArrayList<>();
    public final List<Long> phaseTimes = new CopyOnWriteArrayList<>();

    @Override
    public void onMode(int mode) {
        modes.add(mode);
    }

    @Override
    public void onEnabled(boolean enabled) {
        phases.add(enabled);
        // Dividing nanoTime by 1000000 gives milliseconds, e.g. 2500000000 ns becomes 2500 ms; the
        // values only compare with each other, not with the wall clock.
        phaseTimes.add(System.nanoTime() / 1000000);
    }

    public int lastMode() {
        // Gives -1 when nothing has been heard yet, so a wait for mode 0 or 1 cannot match an
        // empty recorder.
        return modes.isEmpty() ? -1 : modes.get(modes.size() - 1);
    }
}
