/*
 * Stores the SDK's timing and counters in one preferences file through PrefUtils, with keys built
 * from the ad type and placement. track is the write path for a show: it bumps the count for the
 * ad type and stamps both the placement's last time and the overall last time. Counter and the
 * getters read these values back. The force-open time and count are plain per-key values that
 * callers read and write. Times use elapsedRealtime, so they restart from zero after a reboot.
 */
package internal.monetization.tracker;

import android.content.Context;
import android.os.SystemClock;

import internal.monetization.common.utils.PrefUtils;
import mobi.melvono.AppContext;

/**
 * Keeps in preferences the SDK's start time, the shows per ad type and placement, the last show
 * per placement and overall, and the force-open time and count per ad type and placement. Times
 * are in the SystemClock.elapsedRealtime() base.
 */
public class CleanerTracker {

    private static final String FILE = "monsdk_tracker";
    private static final String START_TIME = "start_time";
    private static final String LAST_ACTIVITY_TIME = "last_activity_time";

    public static void recordStartTime(Context context, long elapsedRealtime) {
        PrefUtils.getInstance().put(context, FILE, START_TIME, elapsedRealtime);
    }

    /**
     * The time of the last show, or the start time before any show.
     */
    public static long getLastActivityTime(Context context) {
        // Example: with a start of 5000 and no show yet it returns 5000; after a show at 9000 it
        // returns 9000; with neither stored it returns 0.
        long start = PrefUtils.getInstance().get(context, FILE, START_TIME, 0L);
        return PrefUtils.getInstance().get(context, FILE, LAST_ACTIVITY_TIME, start);
    }

    /**
     * Records one show of the placement: its count for the ad type, its last-shown time and the
     * last activity time.
     */
    public static void track(Context context, String adType, String placement) {
        long now = SystemClock.elapsedRealtime();
        // The current count is read first so the edit can store one more, e.g. 2 becomes 3.
        int count = new Counter(context, adType).getCount(placement);
        // One edit puts all three values, so the count and both times are written together by
        // apply.
        PrefUtils.getInstance().edit(context, FILE)
                .put(countKey(adType, placement), count + 1)
                .put(lastShownKey(placement), now)
                .put(LAST_ACTIVITY_TIME, now)
                .apply();
    }

    /**
     * The show counts of an ad type, read through the SDK's application context.
     */
    public static Counter getCounter(String adType) {
        // Before AppContext is set, the Counter has no context and reports 0 for every placement.
        return new Counter(AppContext.get(), adType);
    }

    /**
     * The last show of the placement, 0 before any (or before the SDK is initialised).
     */
    public static long getLastShownTime(String placement) {
        Context context = AppContext.get();
        // The last-shown key has no ad type in it, so shows of any ad type in one placement share
        // this time.
        return context == null ? 0L : PrefUtils.getInstance().get(context, FILE, lastShownKey(placement), 0L);
    }

    public static long getForceTime(Context context, String adType, String placement) {
        // Example key for ad type "a" and placement "p": "force_time_a_p".
        return PrefUtils.getInstance().get(context, FILE, "force_time_" + adType + "_" + placement, 0L);
    }

    public static void setForceTime(Context context, String adType, String placement, long time) {
        PrefUtils.getInstance().put(context, FILE, "force_time_" + adType + "_" + placement, time);
    }

    public static int getForceCount(Context context, String adType, String placement) {
        return PrefUtils.getInstance().get(context, FILE, "force_count_" + adType + "_" + placement, 0);
    }

    public static void setForceCount(Context context, String adType, String placement, int count) {
        PrefUtils.getInstance().put(context, FILE, "force_count_" + adType + "_" + placement, count);
    }

    /**
     * Example: ad type "a" and placement "p" give "count_a_p".
     */
    private static String countKey(String adType, String placement) {
        return "count_" + adType + "_" + placement;
    }

    private static String lastShownKey(String placement) {
        return "last_shown_" + placement;
    }

    /**
     * The show counts of one ad type, per placement.
     */
    public static class Counter {

        private final Context context;
        private final String adType;

        Counter(Context context, String adType) {
            this.context = context;
            this.adType = adType;
        }

        /**
         * The placement's shows so far, 0 when there is no context.
         */
        public int getCount(String placement) {
            // Integer is given as the type argument of PrefUtils' generic get, matching the int
            // that track stores.
            return context == null ? 0 : PrefUtils.getInstance().<Integer>get(context, FILE, countKey(adType, placement), 0);
        }
    }
}
