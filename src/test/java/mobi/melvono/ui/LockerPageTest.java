/*
 * Robolectric tests that start LockerActivity and check its clock, battery and connectivity views,
 * the ad it loads on resume and pre-loads while paused, and the title shimmer. They also cover the
 * settings dialog and the clean and boost buttons. AdStats events are captured as text before each
 * test. Battery state arrives as a sticky broadcast, so a page started afterwards still reads it,
 * and each step drains the main looper so posted work and broadcast handling finish before the
 * assertions.
 */
package mobi.melvono.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.romainpiel.shimmer.ShimmerTextView;

import internal.monetization.AdStats;
import internal.monetization.DiversionFlags;
import internal.monetization.LockScreenState;
import internal.monetization.page.PageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import mobi.melvono.AppContext;
import mobi.melvono.MonSdk;
import mobi.melvono.MonService;
import mobi.melvono.R;

@RunWith(RobolectricTestRunner.class)
public class LockerPageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each entry is the event name, its "event" param and its "placement" param joined by spaces,
     * for example "trackAdEvent start 00701".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Kept from start so that tests can pause, resume and destroy the same page.
     */
    private ActivityController<LockerActivity> controller;

    /**
     * Empty activity that the boost test registers for the clean action, so the package manager
     * finds an activity to answer it.
     */
    public static class Host extends Activity {
    }

    @Before
    public void collectEvents() {
        AdStats.init(new MonSdk.EventCallback() {
            @Override
            public void onEvent(String event, Map<String, String> params) {
                events.add(event + " " + params.get("event") + " " + params.get("placement"));
            }
        });
    }

    private Activity start() {
        // setup runs create, start and resume, and the idle that follows lets posted work such as
        // the ad load complete before the page is returned.
        controller = Robolectric.buildActivity(LockerActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void battery(int level, int status) {
        // Scale 100 makes the level a percent directly, so level 85 shows as "85%". The broadcast
        // is sticky, so a receiver registered later still gets the last value.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
        idle();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity page, int id) {
        return page.findViewById(id).getVisibility();
    }

    private int wifiColor(Activity page) {
        // Reads the solid color of the wifi icon's GradientDrawable, which the assertions compare
        // with the lock on and lock off colors.
        return ((GradientDrawable) ((ImageView) page.findViewById(R.id.chargersdk_ic_wifi)).getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void showsTimeBatteryAndConnectivityAndFollowsTheirBroadcasts() {
        battery(85, BatteryManager.BATTERY_STATUS_CHARGING);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        // The time is formatted before and after the page starts, and either is accepted, so a
        // minute turning over during startup does not fail the check.
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        String before = hhmm.format(new Date());
        Activity page = start();
        assertTrue(LockScreenState.isLockShown);
        String time = text(page, R.id.chargersdk_txt_time);
        assertTrue(time, time.equals(before) || time.equals(hhmm.format(new Date())));
        assertEquals("85%", text(page, R.id.chargersdk_txt_battery));
        assertEquals("85%", text(page, R.id.chargersdk_txt_battery_percentage));
        // While charging, the battery block is shown and the time block hidden; discharging at 40%
        // swaps them and hides the charging icon.
        assertEquals(View.VISIBLE, visibility(page, R.id.chargersdk_rl_battery));
        assertEquals(View.INVISIBLE, visibility(page, R.id.chargersdk_ll_time));
        assertEquals(View.VISIBLE, visibility(page, R.id.chargersdk_ic_battery_charging));
        assertEquals(View.GONE, visibility(page, R.id.chargersdk_ic_airplane_mode));
        assertEquals(R.drawable.app_icon, shadowOf(((ImageView) page.findViewById(R.id.chargersdk_ic_app_icon)).getDrawable()).getCreatedFromResId());
        // With airplane mode off and wifi not yet changed, the icon takes the on color.
        assertEquals(app.getResources().getColor(R.color.monsdk_lock_on), wifiColor(page));

        battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("40%", text(page, R.id.chargersdk_txt_battery));
        assertEquals(View.INVISIBLE, visibility(page, R.id.chargersdk_rl_battery));
        assertEquals(View.VISIBLE, visibility(page, R.id.chargersdk_ll_time));
        assertEquals(View.GONE, visibility(page, R.id.chargersdk_ic_battery_charging));

        // Neither broadcast carries a state extra, so the page's view comes from the setting and
        // the wifi manager state changed just before each send.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        ((WifiManager) app.getSystemService(WifiManager.class)).setWifiEnabled(false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals(View.VISIBLE, visibility(page, R.id.chargersdk_ic_airplane_mode));
        assertEquals(app.getResources().getColor(R.color.monsdk_lock_off), wifiColor(page));

        // Tearing the page down clears the flag that start set.
        controller.pause().stop().destroy();
        assertFalse(LockScreenState.isLockShown);
    }

    @Test
    public void loadsTheAdOnResumeAndPreLoadsWhilePaused() {
        Activity page = start();
        ViewGroup ad = page.findViewById(R.id.chargersdk_layout_ad);
        // Once the ad loads, the ad container holds one child, with the placeholder subtitle
        // filled and the native subtitle left empty.
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(1, ad.getChildCount());
        assertEquals("Placeholder ad", text(page, R.id.monsdk_lock_ad_subtitle_text));
        assertEquals("", text(page, R.id.nad_native_ad_subtitle_text));
        // The start and success events for placement 00701 show that the load ran during start.
        assertTrue(events.contains("trackAdEvent start 00701"));
        assertTrue(events.contains("trackAdEvent success 00701"));

        controller.pause();
        // Logs are cleared after pausing so only messages written while paused count. 61 seconds
        // of clock lets the fragment's timed check run, and it must take the pre-load path, not
        // the load path.
        ShadowLog.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LockerFragment")) {
            logs.add(item.msg);
        }
        assertFalse(logs.toString(), logs.contains("check load ad start"));
        assertTrue(logs.toString(), logs.contains("check pre load ad start"));
    }

    @Test
    public void titleShimmersOnlyWhileThePageIsResumed() {
        // Frames come only as the clock advances, so idling does not play the shimmer to its end.
        ShadowChoreographer.setPaused(true);
        Activity page = start();
        // One 16 ms frame starts the shimmer; with frames paused it cannot reach its end and stop
        // by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        ShimmerTextView title = page.findViewById(R.id.monsdk_lock_fgm_locker_shimmer);
        assertTrue(title.isShimmering());
        // Pausing stops the shimmer, and resuming starts it again on the same view.
        controller.pause();
        assertFalse(title.isShimmering());
        controller.resume();
        assertTrue(title.isShimmering());
    }

    @Test
    public void settingsButtonShowsTheSettingsDialog() {
        LockerActivity page = (LockerActivity) start();
        page.findViewById(R.id.monsdk_lock_btn_setting).performClick();
        idle();
        // The click adds the dialog fragment under the tag "Setting" and shows its dialog.
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("Setting") instanceof SettingDialogFragment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cleanWithoutACleanerLaunchesTheHostAndClosesThePage() {
        Activity page = start();
        // No activity is registered for the clean action here, so the click starts the host's
        // default activity and finishes the page.
        page.findViewById(R.id.monsdk_lock_layout_clean).performClick();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(AppContext.getDefaultActivity().getName(), launched.getComponent().getClassName());
        assertTrue(page.isFinishing());

        // Starting the host with the launched intent makes it start services. The loop drains them
        // all and keeps the last, which must carry the start_cleaner action and slotId 00707 in
        // its extra_param map.
        Robolectric.buildActivity(AppContext.getDefaultActivity(), launched).setup();
        Intent service;
        Intent last = null;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            last = service;
        }
        assertEquals("start_cleaner", last.getAction());
        assertEquals("00707", ((Map<?, ?>) last.getSerializableExtra("extra_param")).get("slotId"));

        // The SDK's service takes the action and ends on the cleaner's result page, whose Done closes it.
        Robolectric.buildService(MonService.class, last).create().startCommand(0, 1);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), shown.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(PageActivity.class, shown).setup().get();
        result.findViewById(R.id.monsdk_clean_result_done).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void boostWithTheHostsCleanerOnlyFlagsTheRequestAndClosesThePage() {
        // Registering Host with the clean action's intent filter makes the page find a cleaner on
        // the device.
        ComponentName cleaner = new ComponentName(app, Host.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cleaner);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cleaner,
                new IntentFilter("mobi.melvono.START_ACTIVITY_ACTION_CLEAN"));
        // The flag is static, so it is cleared first and the assertion reflects this click only.
        DiversionFlags.boostRequested = false;
        Activity page = start();
        page.findViewById(R.id.monsdk_lock_layout_boost).performClick();
        assertTrue(DiversionFlags.boostRequested);
        assertTrue(page.isFinishing());
        // With a cleaner present, the boost click only sets the flag and starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
