/*
 * Turns a show count, or a last-show time, into a Result that callers query with isAllowed. Counts
 * come from CleanerTracker.Counter, and times use its elapsedRealtime base.
 */
package internal.monetization.limit;

import android.os.SystemClock;

import internal.monetization.tracker.CleanerTracker;

/**
 * The show limits of the count and interval filters.
 */
public class LimitChecker {

    /**
     * Allowed while the placement's shows are fewer than limit.
     */
    public static Result check(CleanerTracker.Counter counter, String placement, int limit) {
        // Example: limit 3 allows at counts 0, 1 and 2 and blocks from 3 on. A limit of 0 or less
        // always blocks.
        return new Result(counter.getCount(placement) < limit);
    }

    /**
     * Allowed once interval ms have passed since lastShownTime (elapsedRealtime base), and before
     * any show (0). A last show later than now was before a reboot, which restarted the clock.
     */
    public static Result check(CleanerTracker.Counter counter, long lastShownTime, long interval) {
        long now = SystemClock.elapsedRealtime();
        // Example: a last show at 10000 with an interval of 5000 blocks at 14000 and allows at
        // 15000.
        return new Result(lastShownTime <= 0 || now < lastShownTime || now - lastShownTime >= interval);
    }

    public static class Result {

        private final boolean allowed;

        Result(boolean allowed) {
            this.allowed = allowed;
        }

        public boolean isAllowed() {
            return allowed;
        }
    }
}
