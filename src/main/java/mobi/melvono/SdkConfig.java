/*
 * Every field is a final constant, so each SdkConfig, including Reader's shared DEFAULTS, holds
 * the same defaults. Reader's static getters read these fields and treat a null config as
 * DEFAULTS, so callers can pass ConnectivityModuleHandler.getConfig() even before init.
 */
package mobi.melvono;

/**
 * The lock-screen page's config, with the SDK's defaults. Times are in ms, chances in percent.
 */
public class SdkConfig {

    private final boolean appIconEnabled = true;
    private final boolean appTitleEnabled = true;
    /**
     * Null: the page shows the host's own title.
     */
    private final String appTitle = null;
    private final boolean cleanBoostEnabled = true;
    private final boolean adEnabled = true;
    /**
     * 10 × 60 × 1000 = 600000 ms, ten minutes.
     */
    private final long shakeInterval = 10 * 60 * 1000L;
    private final int shakeCountLimit = 3;
    /**
     * 50 out of 100 percent.
     */
    private final int shakeShowChance = 50;
    /**
     * 30000 ms here, against 60000 ms for preloadAdInterval.
     */
    private final long loadAdInterval = 30 * 1000L;
    private final long preloadAdInterval = 60 * 1000L;
    /**
     * All four keep chances are 50 percent.
     */
    private final int defaultKeepChance = 50;
    private final int downloadKeepChance = 50;
    private final int appKeepChance = 50;
    private final int webPageKeepChance = 50;

    /**
     * Reads a config; a null config reads as the defaults.
     */
    public static class Reader {

        /**
         * One shared instance, created when Reader is first used and returned for every null
         * config.
         */
        private static final SdkConfig DEFAULTS = new SdkConfig();

        /**
         * The single null check that all getters share. A non-null config is read as it is.
         */
        private static SdkConfig of(SdkConfig config) {
            return config != null ? config : DEFAULTS;
        }

        public static boolean isAppIconEnabled(SdkConfig config) {
            return of(config).appIconEnabled;
        }

        public static boolean isAppTitleEnabled(SdkConfig config) {
            return of(config).appTitleEnabled;
        }

        public static String getAppTitle(SdkConfig config) {
            return of(config).appTitle;
        }

        public static boolean isCleanBoostEnabled(SdkConfig config) {
            return of(config).cleanBoostEnabled;
        }

        public static boolean isAdEnabled(SdkConfig config) {
            return of(config).adEnabled;
        }

        public static long getShakeInterval(SdkConfig config) {
            return of(config).shakeInterval;
        }

        public static int getShakeCountLimit(SdkConfig config) {
            return of(config).shakeCountLimit;
        }

        public static int getShakeShowChance(SdkConfig config) {
            return of(config).shakeShowChance;
        }

        public static long getLoadAdInterval(SdkConfig config) {
            return of(config).loadAdInterval;
        }

        public static long getPreloadAdInterval(SdkConfig config) {
            return of(config).preloadAdInterval;
        }

        public static int getDefaultKeepChance(SdkConfig config) {
            return of(config).defaultKeepChance;
        }

        public static int getDownloadKeepChance(SdkConfig config) {
            return of(config).downloadKeepChance;
        }

        public static int getAppKeepChance(SdkConfig config) {
            return of(config).appKeepChance;
        }

        public static int getWebPageKeepChance(SdkConfig config) {
            return of(config).webPageKeepChance;
        }
    }
}
