/*
 * Static helpers for page activities: a per-page timestamp kept in the activity's own intent, and
 * a close that finishes an activity only once.
 */
package internal.monetization.page;

import android.app.Activity;

/**
 * Helpers of the activities that show the SDK's pages.
 */
public class PageUtils {

    private static final String EXTRA_TIMESTAMP = "page_timestamp";

    /**
     * When the page was first asked for it (ms since the epoch): it names the page's session in
     * the stats, the same for the page's whole life. 0 without an activity.
     */
    public static long getTimestamp(Activity activity) {
        if (activity == null) {
            return 0L;
        }
        long timestamp = activity.getIntent().getLongExtra(EXTRA_TIMESTAMP, 0L);
        // The first call stamps the intent and later calls read the stamp back, so the value stays
        // the same for that intent. 0 means not yet stamped.
        if (timestamp == 0L) {
            timestamp = System.currentTimeMillis();
            activity.getIntent().putExtra(EXTRA_TIMESTAMP, timestamp);
        }
        return timestamp;
    }

    /**
     * Closes the page: finishes its activity.
     */
    public static void close(Activity activity) {
        // Skipping an activity that is already finishing makes repeated close calls harmless.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
