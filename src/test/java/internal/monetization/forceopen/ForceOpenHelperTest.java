/*
 * Checks that a registered force-open placement is flagged as forced once its quiet delay has
 * passed since the last tracked show. Once the forced show is used up, it is flagged again each
 * force delay, and the force count is kept per type and placement. The after helper moves the main
 * looper clock and then runs checkAll, so the forced state changes only at those checkpoints.
 */
package internal.monetization.forceopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import internal.monetization.config.ForceOpenState;
import internal.monetization.tracker.CleanerTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ForceOpenHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void after(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        ForceOpenHelper.getInstance().checkAll(context);
    }

    @Test
    public void aPlacementIsForcedAfterItsQuietDelaySinceTheLastShowThenAfterEachForceDelay() {
        ForceOpenState.setForced("fo", false);
        CleanerTracker.recordStartTime(context, SystemClock.elapsedRealtime());
        ForceOpenHelper.getInstance().register("fo", new ForceOpenConfig("autoshow", "fo", 1000, 5000));

        after(600);
        // Any show restarts the quiet delay.
        CleanerTracker.track(context, "locker", "p1");
        // The show at 600 ms restarts the 1000 ms quiet delay. At exactly 1000 ms the placement is
        // still not forced, and 1 ms later it is, so the delay must be exceeded.
        after(1000);
        assertFalse(ForceOpenState.isForced("fo"));
        after(1);
        assertTrue(ForceOpenState.isForced("fo"));
        assertEquals(1, CleanerTracker.getForceCount(context, "autoshow", "fo"));

        // The forced show has happened: the next force comes forceDelay after this check.
        ForceOpenState.setForced("fo", false);
        // A zero-length step runs a check that sees the cleared flag, and the 5000 ms force delay
        // counts from this check: 5000 ms is not enough, 5001 ms is.
        after(0);
        after(5000);
        assertFalse(ForceOpenState.isForced("fo"));
        after(1);
        assertTrue(ForceOpenState.isForced("fo"));
        assertEquals(2, CleanerTracker.getForceCount(context, "autoshow", "fo"));
    }
}
