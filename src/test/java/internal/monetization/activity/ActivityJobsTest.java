/*
 * Tests LifecycleMonitor and ActivityLauncher. The monitor, attached just by being constructed,
 * finishes its activity on pause and starts the home screen on stop, except under LocalConfig(1,
 * 0). The launcher starts an activity through a PendingIntent and calls its listener once, when an
 * activity of the launched class built from the sent intent resumes. Each launch result is
 * reported to the AdStats callback as a logLaunch event.
 */
package internal.monetization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import internal.monetization.AdStats;
import internal.monetization.config.ConfigApplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import mobi.melvono.LocalConfig;
import mobi.melvono.MonSdk;

@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Page is registered with the package manager in the launch test; Unlisted never is, so its
     * launch fails.
     */
    public static class Page extends Activity {
    }

    public static class Unlisted extends Activity {
    }

    @Test
    public void theMonitoredActivityFinishesOnPauseAndGoesHomeOnStopUnlessMonitorModeIs1() {
        ConfigApplier.apply(app, new LocalConfig(0, 0));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Constructing the monitor is enough to attach it to the activity.
        new LifecycleMonitor(controller.get());
        controller.pause();
        assertTrue(controller.get().isFinishing());
        controller.stop();
        // Stopping the activity must have started an intent with the home category.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        ConfigApplier.apply(app, new LocalConfig(1, 0));
        controller = Robolectric.buildActivity(Activity.class).setup();
        new LifecycleMonitor(controller.get());
        controller.pause().stop();
        assertTrue(controller.get().isFinishing());
        // Under LocalConfig(1, 0) the activity still finishes, but no home intent is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void launchCallsBackWhenTheLaunchedActivityResumesAndReportsAMissingOne() {
        final List<String> results = new ArrayList<>();
        AdStats.init(new MonSdk.EventCallback() {
            @Override
            public void onEvent(String event, Map<String, String> params) {
                // Each event is recorded as its name, then the result and reason params, with null
                // where a param is absent.
                results.add(event + " " + params.get("result") + " " + params.get("reason"));
            }
        });
        ActivityInfo info = new ActivityInfo();
        info.packageName = app.getPackageName();
        info.name = Page.class.getName();
        // Registering Page lets the launch resolve it.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        final List<Activity> launched = new ArrayList<>();
        LaunchCallbacks.Listener listener = new LaunchCallbacks.Listener() {
            @Override
            public void onLaunched(Activity activity) {
                launched.add(activity);
            }
        };

        assertTrue(ActivityLauncher.launchActivity(app, Page.class, "go", "p", listener));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Page.class.getName(), sent.getComponent().getClassName());
        // Target SDK 34 needs a mutability flag on the PendingIntent.
        assertNotNull(PendingIntent.getActivity(app, 0, sent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
        // A plain Activity resuming must not trigger the listener.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(launched.isEmpty());
        // The first Page built from the sent intent triggers the listener; a second one built from
        // the same intent does not, so the listener fires only once.
        Activity page = Robolectric.buildActivity(Page.class, sent).setup().get();
        Robolectric.buildActivity(Page.class, sent).setup();
        assertEquals(Arrays.asList(page), launched);

        // Unlisted cannot be resolved, so the launch returns false and reports "failed" with the
        // reason "not found".
        assertFalse(ActivityLauncher.launchActivity(app, Unlisted.class, "go", "p", listener));
        assertEquals(Arrays.asList("logLaunch success null", "logLaunch failed not found"), results);
    }
}
