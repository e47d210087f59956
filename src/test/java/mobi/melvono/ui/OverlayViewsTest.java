/*
 * Robolectric tests for the SDK's window overlays: the auto-show view, the cleaner pop, the RAM
 * monitor bubble, the two protect-eye panels, the wave button and the particle view. Views go into
 * the window manager full screen and translucent. With frames paused, the clock is advanced in 16
 * ms steps so each step delivers one animation frame. await polls the same way for Lottie, whose
 * JSON loads on another thread, and each test starts with a fresh ProtectEyeManager and records
 * AdStats events as text.
 */
package mobi.melvono.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.ImageViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.tm.mdr.flash.light.Await;

import internal.monetization.AdStats;
import internal.monetization.common.utils.PrefUtils;
import internal.monetization.common.utils.ScreenUtils;
import internal.monetization.page.PageActivity;
import internal.monetization.protecteye.ProtectEyeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobi.melvono.AdConfig;
import mobi.melvono.AutoShowConfig;
import com.tm.mdr.flash.light.activity.FlashLightActivity;

import mobi.melvono.R;
import mobi.melvono.nad.AdCacheManager;
import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdLoader;

@RunWith(RobolectricTestRunner.class)
public class OverlayViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Frames come only as the tests advance the clock.
        ShadowChoreographer.setPaused(true);
        // Each entry is the event name plus its "reason" param, else its "event" param, else
        // nothing, as in "trackClose close_by_click" or "trackTransitionEnd ".
        AdStats.init((event, params) -> events.add(event + " " + params.getOrDefault("reason", params.getOrDefault("event", ""))));
        // The manager is a static singleton, so its instance field is nulled by reflection and
        // getInstance builds a new one in each test.
        Field instance = ProtectEyeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** One frame each 16 ms of the clock. */
    private static void idle(long ms) {
        // A length that is not a multiple of 16 rounds up: idle(2100) runs 132 steps, or 2112 ms,
        // idle(1900) runs 1904 ms and idle(200) runs 208 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Lottie parses its JSON on a background thread; its frames come as the clock advances. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each poll advances one frame before testing the condition, so animations keep moving
        // while waiting; the test fails with "timed out" when Await.until returns false.
        assertTrue("timed out", Await.until(() -> {
            idle(16);
            return condition.getAsBoolean();
        }));
    }

    private void add(View view) {
        // -1 by -1 is match-parent in both directions, with no flags; one frame after adding lets
        // the view attach and lay out.
        wm.addView(view, new WindowManager.LayoutParams(-1, -1, ScreenUtils.getWindowType(), 0, PixelFormat.TRANSLUCENT));
        idle(16);
    }

    private List<View> windows() {
        // The views currently added to the window manager, used to count overlay windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now with no modifier keys, which is enough for views
        // that follow a gesture from down to up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void autoShowPlaysToTheResultLoadsTheAdCountsDownAndClosesOrClosesOnATapInMode0() throws Exception {
        // One-element arrays let the lambdas change the close count and reach the view to remove.
        final int[] closes = {0};
        final View[] shown = new View[1];
        // With this config the view plays its transition, shows the result with its ad, and closes
        // itself after counting down, reporting close_by_result_auto_disable. Its close callback
        // removes it from the window.
        AutoShowView view = new AutoShowView(app, new AutoShowConfig(1, 3000), () -> {
            closes[0]++;
            wm.removeView(shown[0]);
        });
        add(shown[0] = view);
        await(() -> closes[0] == 1);
        assertFalse(view.isAttachedToWindow());
        assertEquals(View.VISIBLE, view.findViewById(R.id.monsdk_autoshow_result).getVisibility());
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.monsdk_autoshow_result_ad_container)).getChildCount());
        // Only the events from the transition end onward are compared, in order, so earlier
        // startup events do not matter.
        assertEquals(Arrays.asList("trackTransitionEnd ", "trackAdEvent start", "trackResultShow ", "trackAdEvent success",
                "trackClose close_by_result_auto_disable", "trackViewHide "), events.subList(events.indexOf("trackTransitionEnd "), events.size()));
        // The guide count kept in the autoshow prefs rises to 1 after one full show.
        assertEquals(1, (int) PrefUtils.getInstance().get(app, "pref_autoshow", "autoshow_guide_count", 0));

        // With mode 0, a down and up on the top-bottom surface closes the view at once with
        // close_by_click. This callback only counts and leaves the view attached.
        AutoShowView tapped = new AutoShowView(app, new AutoShowConfig(0, 3000), () -> closes[0]++);
        add(tapped);
        View surface = tapped.findViewById(R.id.monsdk_autoshow_top_bottom);
        touch(surface, MotionEvent.ACTION_DOWN, 50, 50);
        touch(surface, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(2, closes[0]);
        assertTrue(events.contains("trackClose close_by_click"));
    }

    @Test
    public void cleanerPopCountsDownEnterLaunchesTheHostThenTheResultPageAndCancelCloses() {
        final int[] closes = {0};

        CleanerPopView pop = new CleanerPopView(app, new AdConfig("Clean?", true, 2000, 0, true, 0, 1), () -> closes[0]++);
        add(pop);
        // 2112 ms after adding, this config still waits: the skip badge is hidden and nothing has
        // closed.
        idle(2100);
        View badge = pop.findViewById(R.id.monsdk_clean_pop_img_skip);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(0, closes[0]);
        // Enter closes the pop and starts only FlashLightActivity; that activity, once set up,
        // starts the result page.
        pop.findViewById(R.id.monsdk_clean_pop_button_enter).performClick();
        assertEquals(1, closes[0]);
        Intent hostIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(FlashLightActivity.class.getName(), hostIntent.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        Robolectric.buildActivity(FlashLightActivity.class, hostIntent).setup();
        Intent pageIntent = shadowOf(app).getNextStartedActivity();
        PageActivity page = Robolectric.buildActivity(PageActivity.class, pageIntent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof CleanerResultPage);
        // The result page hides navigation and goes full screen, ignores Back, and finishes only
        // on Done.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                page.getWindow().getDecorView().getSystemUiVisibility());
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.findViewById(R.id.monsdk_clean_result_done).performClick();
        assertTrue(page.isFinishing());

        // This config closes itself between 1904 ms and 2112 ms and then starts the result page
        // directly, excluded from recents.
        CleanerPopView auto = new CleanerPopView(app, new AdConfig("Clean?", false, 2000, 1, false, 1, 0), () -> closes[0]++);
        add(auto);
        idle(1900);
        assertEquals(1, closes[0]);
        idle(200);
        assertEquals(2, closes[0]);
        pageIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), pageIntent.getComponent().getClassName());
        assertTrue((pageIntent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);

        // After Cancel, the pop has closed exactly once by the end of the countdown span and has
        // started no page.
        CleanerPopView cancelled = new CleanerPopView(app, new AdConfig("Clean?", false, 2000, 1, true, 0, 0), () -> closes[0]++);
        add(cancelled);
        cancelled.findViewById(R.id.monsdk_clean_pop_button_cancel).performClick();
        idle(2100);
        assertEquals(3, closes[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void ramMonitorSnapsToAnEdgeOnReleaseSavesItsPlaceAndReportsATap() {
        final int[] taps = {0};
        RamMonitorView monitor = new RamMonitorView(app, wm, () -> taps[0]++);
        WindowManager.LayoutParams params = monitor.createLayoutParams();
        wm.addView(monitor, params);
        idle(16);
        // Moving from (10,10) to (110,300) drags the bubble 100 px right, so params.x reads 100
        // before the release settles.
        touch(monitor, MotionEvent.ACTION_DOWN, 10, 10);
        touch(monitor, MotionEvent.ACTION_MOVE, 110, 300);
        touch(monitor, MotionEvent.ACTION_UP, 110, 300);
        assertEquals(100, params.x);
        // Within 208 ms of release, the bubble slides to the left edge, x 0, and saves x and y in
        // the monsdk_ram_monitor prefs; the drag did not count as a tap.
        idle(200);
        assertEquals(0, params.x);
        assertEquals(0, (int) PrefUtils.getInstance().get(app, "monsdk_ram_monitor", "monsdk_ram_monitor_x", -1));
        assertEquals(params.y, (int) PrefUtils.getInstance().get(app, "monsdk_ram_monitor", "monsdk_ram_monitor_y", -1));
        assertEquals(0, taps[0]);
        // A down and up at one point counts as a tap.
        touch(monitor, MotionEvent.ACTION_DOWN, 20, 20);
        touch(monitor, MotionEvent.ACTION_UP, 20, 20);
        assertEquals(1, taps[0]);
    }

    @Test
    public void protectPanelTurnsProtectionOnThenTheToggleOffAndAnOutsideTapDismisses() throws Exception {
        ProtectContralOpenView panel = new ProtectContralOpenView(app);
        // viewShowing starts true here so the final assertions show that dismissal clears it. The
        // first outside tap, before the animation is ready, leaves the panel attached.
        ProtectEyeManager.getInstance(app).viewShowing = true;
        add(panel);
        View outside = panel.findViewById(R.id.monsdk_protecteye_contral_open_outside);
        outside.performClick();
        idle(16);
        assertTrue(panel.isAttachedToWindow());
        LottieAnimationView lottie = panel.findViewById(R.id.monsdk_protecteye_contral_open_lottie);
        await(() -> lottie.getComposition() != null);
        // After the Lottie composition loads and 512 ms pass, turn-on switches the toggle on and
        // the animation stops. A second window then appears beside the panel, and the guide toast
        // shows.
        idle(500);
        panel.findViewById(R.id.monsdk_protecteye_contral_open_turn_on).performClick();
        final ToggleButton toggle = panel.findViewById(R.id.monsdk_protecteye_contral_open_toggle);
        await(() -> toggle.isToggleOn() && !lottie.isAnimating());
        assertEquals(2, windows().size());
        assertEquals(app.getString(R.string.monsdk_protecteye_guide), ShadowToast.getTextOfLatestToast());
        // Turning the toggle off removes that second window, leaving only the panel; an outside
        // tap now removes the panel and clears viewShowing.
        toggle.performClick();
        assertFalse(toggle.isToggleOn());
        assertEquals(Arrays.asList(panel), windows());
        outside.performClick();
        idle(16);
        assertFalse(panel.isAttachedToWindow());
        assertFalse(ProtectEyeManager.getInstance(app).viewShowing);
    }

    /**
     * The stand-in network answers a panel just built on the next turn of the loop; an error after
     * that answer leaves the panel waiting as for a slow network, whose ad comes when the returned
     * runnable runs.
     */
    private static Runnable slowAd() {
        // Listener "10111" is taken right after a panel is built, and one frame lets its first
        // answer arrive before the error is sent.
        AdLoader.AdLoadListener network = internal.monetization.ads.AdLoader.getListener("10111");
        idle(16);
        network.onError(new AdError("no answer yet"));
        // Running the result delivers the cached "10111" ad as a late load.
        return () -> network.onAdLoaded(AdCacheManager.getInstance().getCachedAd("10111"));
    }

    private static int padMargin(View panel, int id) {
        // Bottom margin of an ad pad; 0 means the ad has slid fully into view.
        return ((ViewGroup.MarginLayoutParams) panel.findViewById(id).getLayoutParams()).bottomMargin;
    }

    @Test
    public void protectPanelSlidesInAnAdThatComesWhileItReturnsWithoutOne() throws Exception {
        ProtectContralOpenView panel = new ProtectContralOpenView(app);
        Runnable late = slowAd();
        add(panel);
        LottieAnimationView lottie = panel.findViewById(R.id.monsdk_protecteye_contral_open_lottie);
        await(() -> lottie.getComposition() != null);
        idle(500);
        View turnOn = panel.findViewById(R.id.monsdk_protecteye_contral_open_turn_on);
        turnOn.performClick();
        // Waits until the turn-on button starts fading, so the panel is already returning without
        // an ad when the late ad arrives; 1008 ms later the pad margin is 0.
        await(() -> turnOn.getAlpha() < 1f);
        late.run();
        idle(1000);
        assertEquals(0, padMargin(panel, R.id.monsdk_protecteye_contral_open_ad_pad));
    }

    @Test
    public void protectPanelPausesItsArrowPulseWhileRemoved() {
        ProtectContralOpenView panel = new ProtectContralOpenView(app);
        add(panel);
        idle(500);
        ImageView arrow = panel.findViewById(R.id.monsdk_protecteye_contral_open_arrow);
        panel.findViewById(R.id.monsdk_protecteye_contral_open_outside).performClick();
        idle(16);
        assertFalse(panel.isAttachedToWindow());
        // The tint is read after removal. 608 ms later it has not changed, while 304 ms after the
        // panel is added back it has.
        int tint = ImageViewCompat.getImageTintList(arrow).getDefaultColor();
        idle(600);
        assertEquals(tint, ImageViewCompat.getImageTintList(arrow).getDefaultColor());
        add(panel);
        idle(300);
        assertNotEquals(tint, ImageViewCompat.getImageTintList(arrow).getDefaultColor());
    }

    @Test
    public void protectCloseViewPlaysThenBecomesClosableAndClosesOnAnOutsideTap() throws Exception {
        ProtectEyeCloseView panel = new ProtectEyeCloseView(app);
        add(panel);
        idle(500);
        LottieAnimationView lottie = panel.findViewById(R.id.monsdk_protecteye_contral_close_lottie);
        // Waits for the animation to play. An outside tap meanwhile is ignored, and the panel
        // itself has marked the manager as showing.
        await(() -> lottie.isAnimating());
        View outside = panel.findViewById(R.id.monsdk_protecteye_contral_close_outside);
        outside.performClick();
        idle(16);
        assertTrue(panel.isAttachedToWindow());
        assertTrue(ProtectEyeManager.getInstance(app).viewShowing);
        View text = panel.findViewById(R.id.monsdk_protecteye_contral_close_text);
        // Full text alpha marks the panel as closable, with its ad placed; the next outside tap
        // removes it and clears viewShowing.
        await(() -> text.getAlpha() == 1f);
        assertEquals(1, ((ViewGroup) panel.findViewById(R.id.monsdk_protecteye_contral_close_ad_container)).getChildCount());
        outside.performClick();
        idle(16);
        assertFalse(panel.isAttachedToWindow());
        assertFalse(ProtectEyeManager.getInstance(app).viewShowing);
    }

    @Test
    public void protectCloseViewRevealsAnAdThatComesWhileItMovesIntoTheCorner() throws Exception {
        ProtectEyeCloseView panel = new ProtectEyeCloseView(app);
        Runnable late = slowAd();
        add(panel);
        LottieAnimationView lottie = panel.findViewById(R.id.monsdk_protecteye_contral_close_lottie);
        // A scale below 1 means the animation has begun shrinking toward the corner. The late ad
        // then arrives, and 1200 ms later its pad margin is 0.
        await(() -> lottie.getScaleX() < 1f);
        late.run();
        idle(1200);
        assertEquals(0, padMargin(panel, R.id.monsdk_protecteye_contral_close_ad_pad));
    }

    private static float waveEdge(WaveButtonView wave) {
        // Draws onto a 400 by 100 canvas and returns the x of the first point of the first path
        // drawn, which marks how far the wave fills: progress 100 gives 400 and 0 gives 0.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        wave.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        return ((ShadowPath) Shadow.extract(shadow.getDrawnPath(0))).getPoints().get(0).getX();
    }

    @Test
    public void waveButtonClampsItsProgressAndAnimatesIt() {
        WaveButtonView wave = new WaveButtonView(app);
        // An exact 400 px width makes full progress land at x 400.
        wave.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        wave.layout(0, 0, 400, 100);
        // 150 clamps to full, 400, and -20 clamps to empty, 0.
        wave.setProgress(150);
        assertEquals(400f, waveEdge(wave), 0f);
        wave.setProgress(-20);
        assertEquals(0f, waveEdge(wave), 0f);
        // Animating from 0 to 100 over 1000 ms puts the edge between 100 and 300 at 512 ms and at
        // 400 by 1120 ms.
        wave.animateProgress(100, 1000);
        idle(500);
        float half = waveEdge(wave);
        assertTrue(half > 100 && half < 300);
        idle(600);
        assertEquals(400f, waveEdge(wave), 0f);
    }

    @Test
    public void particlesAreDrawnWhileAttachedOnly() {
        ParticleView particles = new ParticleView(app);
        add(particles);
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Thirty frames while attached draw the rocket result point drawable, which the shadow
        // canvas lists in its description.
        for (int i = 0; i < 30; i++) {
            idle(16);
            particles.draw(canvas);
        }
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        assertTrue(shadow.getDescription().contains("monsdk_ram_rocket_result_point"));
        // After removal, a fresh canvas gets nothing rocket-related, so drawing stops once the
        // view is detached.
        wm.removeView(particles);
        idle(16);
        canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        particles.draw(canvas);
        assertFalse(((ShadowLegacyCanvas) Shadow.extract(canvas)).getDescription().contains("rocket"));
    }
}
