/*
 * Lets tests wait on work posted to Robolectric's paused main looper, polling every 5 ms.
 */
package com.tm.mdr.flash.light;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** For the tests: runs the main looper until a condition holds, for at most 10 s of real time. */
public final class Await {
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        // 10,000,000,000 ns is 10 s.
        long deadline = System.nanoTime() + 10000000000L;
        do {
            // The looper is idled before each check so posted main-thread work has run; the
            // do-while checks at least once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(5);
        } while (System.nanoTime() < deadline);
        return false;
    }
}
