/*
 * Measures the time between begin and end with SystemClock.elapsedRealtime and logs the label with
 * the milliseconds. That clock keeps counting during deep sleep and does not move when the wall
 * clock is set.
 */
package internal.monetization.common.utils;

import android.common.log.LogTag;
import android.common.log.Logger;
import android.os.SystemClock;

/**
 * Times a block: begin() before it, end() after it logs the label and the time taken.
 */
@LogTag(tag = "PerfTrace")
public class PerfTrace {

    private final String label;
    private final long startTime;

    private PerfTrace(String label) {
        this.label = label;
        this.startTime = SystemClock.elapsedRealtime();
    }

    public static PerfTrace begin(String label) {
        return new PerfTrace(label);
    }

    public static void end(PerfTrace trace) {
        // A null trace logs nothing, so end can be called even when begin was skipped.
        if (trace != null) {
            Logger.logFormat("%s took %d ms", trace.label, SystemClock.elapsedRealtime() - trace.startTime);
        }
    }
}
