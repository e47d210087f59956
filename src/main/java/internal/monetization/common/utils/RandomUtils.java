package internal.monetization.common.utils;

import java.util.Random;

public class RandomUtils {

    /**
     * One Random is shared by every call.
     */
    private static final Random RANDOM = new Random();

    /**
     * A number from min up to, but not including, max.
     */
    public static int randomInt(int min, int max) {
        // max must exceed min, because nextInt throws IllegalArgumentException when max - min is 0
        // or less. For example, randomInt(0, 100) yields 0 to 99.
        return min + RANDOM.nextInt(max - min);
    }
}
