/*
 * Tests each ad Filter's shouldBlock against one fixed request of type locker, placement p1 and
 * tag t. A fresh AdStats callback before each test collects "record" events as "tag reason", so
 * every test ends by checking which blocks were reported and in what order. A filter that passes
 * reports nothing. Device state is set through Robolectric shadows, and SDK statics changed by a
 * test are put back before it ends.
 */
package internal.monetization.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import internal.monetization.AdStats;
import internal.monetization.LockScreenState;
import internal.monetization.config.ConfigApplier;
import internal.monetization.tracker.CleanerTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import mobi.melvono.LocalConfig;
import mobi.melvono.MonSdk;
import mobi.melvono.VipManager;
import mobi.melvono.nad.AdLoader;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tag t set here is the first word of every collected reason.
     */
    private final Request request = Request.Builder.create().setAdType("locker").setPlacement("p1").setTag("t").build();
    private final List<String> reasons = new ArrayList<>();

    @Before
    public void catchBlockReports() {
        // @Before installs a callback that writes into this instance's reasons, so each test sees
        // only its own reports.
        AdStats.init(new MonSdk.EventCallback() {
            @Override
            public void onEvent(String event, Map<String, String> params) {
                if (event.equals("record")) {
                    reasons.add(params.get("tag") + " " + params.get("reason"));
                }
            }
        });
    }

    private boolean blocks(Filter filter) {
        return filter.shouldBlock(app, request);
    }

    @Test
    public void deviceStateFilters() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call blocks; an idle one passes.
        assertTrue(blocks(CallStateFilter.create()));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(blocks(CallStateFilter.create()));

        // A null config blocks; any object passes until the active network is removed, and then it
        // blocks with the reason network_available.
        assertTrue(blocks(ConfigFilter.create(null, true, true)));
        assertFalse(blocks(ConfigFilter.create(new Object(), true, true)));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(blocks(ConfigFilter.create(new Object(), true, true)));

        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        // With a secure keyguard, create(false) blocks and create(true) passes.
        assertTrue(blocks(KeyguardFilter.create(false)));
        assertFalse(blocks(KeyguardFilter.create(true)));

        LockScreenState.isLockShown = true;
        assertTrue(blocks(LockShownFilter.create()));
        LockScreenState.isLockShown = false;
        assertFalse(blocks(LockShownFilter.create()));

        assertEquals(Arrays.asList("t is_calling", "t not_has_config", "t network_available", "t keyguard_secured",
                "t is_lock_shown"), reasons);
    }

    @Test
    public void systemLockForegroundAndPriorityFilters() {
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        assertTrue(blocks(SystemLockFilter.create()));

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // With this app's process cached the filter passes; once the process is marked foreground
        // it blocks.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
        assertFalse(blocks(TopActivityFilter.create()));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        assertTrue(blocks(TopActivityFilter.create()));

        // Another app carrying the SDK, installed before this one, wins unless this host's priority is higher.
        ConfigApplier.apply(app, new LocalConfig(0, 0));
        // No other package carries the SDK service yet, so this host passes.
        assertFalse(blocks(PriorityFilter.create()));
        PackageInfo other = new PackageInfo();
        other.packageName = "other.carrier";
        other.services = new ServiceInfo[] {new ServiceInfo()};
        other.services[0].name = "mobi.melvono.MonService";
        other.services[0].packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        // Only the host's first install time is set, to 1.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 1;
        assertTrue(blocks(PriorityFilter.create()));
        ConfigApplier.apply(app, new LocalConfig(0, 1));
        // LocalConfig(0, 1) lets this host pass again despite the other package.
        assertFalse(blocks(PriorityFilter.create()));
        // The config is cleared so this priority does not carry into other tests.
        ReflectionHelpers.setStaticField(ConfigApplier.class, "config", null);

        assertEquals(Arrays.asList("t is_system_lock_shown", "t is_top_activity", "t show_by_priority"), reasons);
    }

    @Test
    public void countAndIntervalFiltersFollowTheTrackedShows() {
        // Nothing has been shown yet, so the interval filter passes.
        assertFalse(blocks(TimeIntervalFilter.create(60000)));
        // Shows are counted per ad type.
        CleanerTracker.track(app, "autoshow", "p1");
        // An autoshow show does not count toward a locker request.
        assertFalse(blocks(CountLimitFilter.create(1)));

        CleanerTracker.track(app, "locker", "p1");
        // One locker show reaches a limit of 1 but not a limit of 2.
        assertTrue(blocks(CountLimitFilter.create(1)));
        assertFalse(blocks(CountLimitFilter.create(2)));
        assertTrue(blocks(TimeIntervalFilter.create(60000)));
        // Idling the main looper for 60000 ms advances Robolectric's clock by the whole interval,
        // after which the filter passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        assertFalse(blocks(TimeIntervalFilter.create(60000)));

        assertEquals(Arrays.asList("t count_limit", "t time_interval"), reasons);
    }

    @Test
    public void chanceVipAndAdCacheFilters() {
        // A chance of 0 always blocks, and a chance of 100 passes in all 500 tries.
        assertTrue(blocks(ShowChanceFilter.create(0)));
        for (int i = 0; i < 500; i++) {
            assertFalse(blocks(ShowChanceFilter.create(100)));
        }

        assertFalse(blocks(VipFilter.create()));
        // The VipManager flag is set through reflection and reset in finally, so a failure cannot
        // leave the singleton in VIP mode.
        ReflectionHelpers.setField(VipManager.getInstance(), "vip", true);
        try {
            assertTrue(blocks(VipFilter.create()));
        } finally {
            ReflectionHelpers.setField(VipManager.getInstance(), "vip", false);
        }

        // With false the filter passes without an ad cached; with true it blocks until an AdLoader
        // for the same key has loaded.
        assertFalse(blocks(AdCacheFilter.create(false, "filters_test")));
        assertTrue(blocks(AdCacheFilter.create(true, "filters_test")));
        new AdLoader(app, "filters_test", 0).load(1);
        assertFalse(blocks(AdCacheFilter.create(true, "filters_test")));

        assertEquals(Arrays.asList("t show_by_chance", "t show_by_vip", "t show_by_ad_cache"), reasons);
    }

    @Test
    public void dayTimeFilterBlocksOutsideItsWindow() {
        // The windows are built around the current time; at 14:30 they are 13:30 to 15:30, which
        // passes, 15:30 to 16:30, which blocks, and 16:30 to 13:30 across midnight, which also
        // blocks.
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // Windows that pass midnight are judged too.
        assertFalse(blocks(DayTimeFilter.create(new int[] {(hour + 23) % 24, minute, (hour + 1) % 24, minute})));
        assertTrue(blocks(DayTimeFilter.create(new int[] {(hour + 1) % 24, minute, (hour + 2) % 24, minute})));
        assertTrue(blocks(DayTimeFilter.create(new int[] {(hour + 2) % 24, minute, (hour + 23) % 24, minute})));
        assertEquals(Arrays.asList("t day_time_invalid", "t day_time_invalid"), reasons);
    }

    @Test
    public void compositeStopsAtTheFirstBlock() {
        // The count is kept in an array so the anonymous filter can change it.
        final int[] asked = {0};
        Filter passing = new Filter() {
            @Override
            public boolean shouldBlock(Context context, Request request) {
                asked[0]++;
                return false;
            }
        };
        // The null filter is skipped, and a chain of passing filters passes.
        assertFalse(CompositeFilter.create().addFilter(passing).addFilter(null).shouldBlock(app, request));
        LockScreenState.isLockShown = true;
        try {
            // LockShownFilter blocks second, so the later filters never run: the passing filter is
            // asked twice in all, and ShowChanceFilter(0) reports nothing.
            assertTrue(CompositeFilter.create().addFilter(passing).addFilter(LockShownFilter.create())
                    .addFilter(passing).addFilter(ShowChanceFilter.create(0)).shouldBlock(app, request));
        } finally {
            LockScreenState.isLockShown = false;
        }
        assertEquals(2, asked[0]);
        assertEquals(Arrays.asList("t is_lock_shown"), reasons);
    }
}
