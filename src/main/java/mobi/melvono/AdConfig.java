/*
 * Immutable settings for the cleaner pop-up. The host sets them once through the constructor, and
 * they are read back only through the static AdConfigHelper methods, because the class has no
 * getters of its own. The field comments record the values that the reading code tests for.
 */
package mobi.melvono;

/**
 * The cleaner pop-up's config, given by the host that shows a CleanerPopView.
 */
public class AdConfig {

    private final String tipsText;
    private final boolean showAppIcon;

    /**
     * The skip badge's countdown in ms; 0 hides the badge.
     */
    private final long countDownTime;

    /**
     * 0: the badge only hides when the countdown ends; anything else: the end jumps to the app.
     */
    private final int countDownMode;

    /**
     * True: a jump opens the host's entry activity before the result page; false: the result
     * page alone.
     */
    private final boolean jumpToApp;

    /**
     * 1: the result page is kept out of the recent-apps list.
     */
    private final int resultPageMode;

    /**
     * 1: the result page hides the status and navigation bars.
     */
    private final int fullScreenMode;

    /**
     * Values are stored as given, without range checks, so a negative countdown, for instance, is
     * kept as it is.
     */
    public AdConfig(String tipsText, boolean showAppIcon, long countDownTime, int countDownMode,
            boolean jumpToApp, int resultPageMode, int fullScreenMode) {
        this.tipsText = tipsText;
        this.showAppIcon = showAppIcon;
        this.countDownTime = countDownTime;
        this.countDownMode = countDownMode;
        this.jumpToApp = jumpToApp;
        this.resultPageMode = resultPageMode;
        this.fullScreenMode = fullScreenMode;
    }

    /**
     * Static getters kept apart from the class, each taking the config it reads. A null config
     * throws NullPointerException.
     */
    public static class AdConfigHelper {

        public static String getTipsText(AdConfig config) {
            return config.tipsText;
        }

        public static boolean isShowAppIcon(AdConfig config) {
            return config.showAppIcon;
        }

        public static long getCountDownTime(AdConfig config) {
            return config.countDownTime;
        }

        public static int getCountDownMode(AdConfig config) {
            return config.countDownMode;
        }

        public static boolean isJumpToApp(AdConfig config) {
            return config.jumpToApp;
        }

        public static int getResultPageMode(AdConfig config) {
            return config.resultPageMode;
        }

        public static int getFullScreenMode(AdConfig config) {
            return config.fullScreenMode;
        }
    }
}
