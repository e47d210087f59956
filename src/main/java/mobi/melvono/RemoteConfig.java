/*
 * Hands out Schedule values built straight from the caller's key and defaults. Nothing is looked
 * up, so the same arguments always give a schedule with the same values, and the key is only
 * carried along.
 */
package mobi.melvono;

/**
 * The SDK's remotely set values. No remote config is fetched in this build, so each value is the
 * caller's default.
 */
public class RemoteConfig {

    /**
     * A repeating schedule: first due after delay, then every interval (ms).
     */
    public static class Schedule {
        private final String key;
        private final long delay;
        private final long interval;

        /**
         * Package-private, so code outside this package gets schedules only through getSchedule.
         */
        Schedule(String key, long delay, long interval) {
            this.key = key;
            this.delay = delay;
            this.interval = interval;
        }

        public String getKey() {
            return key;
        }

        public long getDelay() {
            return delay;
        }

        public long getInterval() {
            return interval;
        }
    }

    public static Schedule getSchedule(String key, long defaultDelay, long defaultInterval) {
        // Example: getSchedule("k", 60000, 3600000) gives a schedule first due after one minute
        // and then every hour.
        return new Schedule(key, defaultDelay, defaultInterval);
    }
}
