/*
 * Draws 0 to 99 and compares it with percent: hit(0) is never true, and hit(100) is always true.
 */
package internal.monetization.common.utils;

public class ChanceUtils {

    /**
     * True with a probability of percent in 100.
     */
    public static boolean hit(int percent) {
        return RandomUtils.randomInt(0, 100) < percent;
    }
}
