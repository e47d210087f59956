package internal.monetization.tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CleanerTrackerTest {
    // MainApp's SDK start has set AppContext, through which the counters read.
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsAreCountedPerTypeAndPlacementWithTheirTimes() {
        CleanerTracker.recordStartTime(context, 5L);
        assertEquals(5L, CleanerTracker.getLastActivityTime(context));
        assertEquals(0L, CleanerTracker.getLastShownTime("p1"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        CleanerTracker.track(context, "locker", "p1");
        CleanerTracker.track(context, "locker", "p1");
        CleanerTracker.track(context, "autoshow", "p1");

        assertEquals(2, CleanerTracker.getCounter("locker").getCount("p1"));
        assertEquals(0, CleanerTracker.getCounter("locker").getCount("p2"));
        assertEquals(1, CleanerTracker.getCounter("autoshow").getCount("p1"));
        assertEquals(SystemClock.elapsedRealtime(), CleanerTracker.getLastShownTime("p1"));
        assertEquals(SystemClock.elapsedRealtime(), CleanerTracker.getLastActivityTime(context));
    }
}
