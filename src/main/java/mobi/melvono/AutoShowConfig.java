/*
 * An immutable pair of overlay settings from the host: the close gesture mode and the result
 * screen's countdown. They are read only through ConfigHelper's static getters.
 */
package mobi.melvono;

/**
 * The auto-show overlay's config, given by the host that shows an AutoShowView.
 */
public class AutoShowConfig {

    /**
     * 0: a tap closes the overlay while its first animation plays; 1: a swipe does.
     */
    private final int closeMode;

    /**
     * How long the result screen counts down before it closes itself, in ms.
     */
    private final long countDownTime;

    public AutoShowConfig(int closeMode, long countDownTime) {
        this.closeMode = closeMode;
        this.countDownTime = countDownTime;
    }

    /**
     * Each getter reads the given config directly, so a null config throws.
     */
    public static class ConfigHelper {

        public static int getCloseMode(AutoShowConfig config) {
            return config.closeMode;
        }

        public static long getCountDownTime(AutoShowConfig config) {
            return config.countDownTime;
        }
    }
}
