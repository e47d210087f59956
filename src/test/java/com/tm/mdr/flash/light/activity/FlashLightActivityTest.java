/*
 * Exercises the main screen and its four tab pages: switching tabs, the torch switch with and
 * without the camera permission, the mode wheel's blink and SOS threads, the screen-light slider's
 * brightness, and leaving with back. Before each test a fake back camera and a ModeRecorder are
 * installed, so torch changes are observed as reported modes. FlashController is a singleton
 * shared by all tests, so tearDown closes it and waits for flashing threads to end before
 * destroying the activity.
 */
package com.tm.mdr.flash.light.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.arfa.flashlight.R;

import com.core.app.base.common.flash.BlinkThread;
import com.core.app.base.common.flash.FlashController;
import com.core.app.base.common.flash.PatternThread;
import com.flashcall.app.lib.core.config.AppUrls;
import com.flashkit.core.base.lib.util.PermissionHelper;
import com.tm.mdr.flash.light.fragment.CallShowFragment;
import com.tm.mdr.flash.light.fragment.FlashLightFragment;
import com.tm.mdr.flash.light.fragment.ScreenlightFragment;
import com.tm.mdr.flash.light.fragment.SettingFragment;
import com.tm.mdr.flash.light.view.CenterHighlightScrollView;

import com.tm.mdr.flash.light.Await;
import com.tm.mdr.flash.light.ModeRecorder;
import com.tm.mdr.flash.light.TorchCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ModeRecorder torch = new ModeRecorder();
    /**
     * Set by start(); tearDown destroys it, so every test must call start() at least once.
     */
    private ActivityController<FlashLightActivity> controller;
    private FlashLightActivity activity;

    @Before
    public void setUp() {
        TorchCamera.add(app);
        FlashController.getInstance().addListener(torch);
        // debugEnabled is static and the tests read it as the torch page's on state, so it is
        // reset here and again in tearDown.
        AppUrls.debugEnabled = false;
    }

    @After
    public void tearDown() throws Exception {
        // Closing first and waiting for BlinkThread and PatternThread to die keeps one test's
        // flashing threads from running into the next.
        FlashController.getInstance().close();
        Await.until(() -> !running(BlinkThread.class) && !running(PatternThread.class));
        controller.destroy();
        FlashController.getInstance().removeListener(torch);
        AppUrls.debugEnabled = false;
    }

    private void start(boolean cameraGranted) {
        if (cameraGranted) {
            // Granted before the activity is built, so the permission is already in place when it
            // starts.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        controller = Robolectric.buildActivity(FlashLightActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // idleFor advances the looper clock by 100 ms, running tasks posted with delays that fall
        // due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static boolean running(Class<?> type) {
        // Scans every live thread and matches the exact runtime class, so a subclass of
        // BlinkThread or PatternThread would not count.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass() == type && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    private static int imageOf(ImageView view) {
        // The resource id the drawable was created from, as tracked by Robolectric's shadow.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void tab(int position) {
        ((ViewGroup) activity.findViewById(R.id.i6)).getChildAt(position).performClick();
        idle();
    }

    private Class<?> shownPage() {
        Class<?> shown = null;
        // At most one fragment may be visible; returns null when all are hidden.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                assertNull("two pages shown", shown);
                shown = fragment.getClass();
            }
        }
        return shown;
    }

    private static long pageLogs() {
        // Counts TCAgent log lines reading "page end screenlightFragment", used to check that
        // closing ends the screen-light page no second time.
        return ShadowLog.getLogsForTag("TCAgent").stream().filter(log -> log.msg.equals("page end screenlightFragment")).count();
    }

    private float windowBrightness() {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void tabsShowTheirPagesAndTheHomeSlotGetsTheAd() {
        start(true);
        assertEquals(FlashLightFragment.class, shownPage());
        Class<?>[] pages = {FlashLightFragment.class, ScreenlightFragment.class, CallShowFragment.class, SettingFragment.class};
        // Visits tabs 1, 2, 3 and back to 0, checking each click shows exactly its own page from
        // the pages array.
        for (int position : new int[]{1, 2, 3, 0}) {
            tab(position);
            assertEquals(pages[position], shownPage());
        }
        // The i7 view is expected to hold the native ad layout with its placeholder subtitle.
        TextView adText = (TextView) activity.findViewById(R.id.i7).findViewById(R.id.nad_native_ad_subtitle_text);
        assertEquals("Placeholder ad", adText.getText().toString());

        // The torch page's settings button marks tab 3, so tab 0 takes the user back.
        activity.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(R.drawable.i8, imageOf((ImageView) ((ViewGroup) activity.findViewById(R.id.i6)).getChildAt(3)));
        tab(0);
        assertEquals(FlashLightFragment.class, shownPage());

        // Recreated from its saved state, the screen holds each page once.
        controller.recreate();
        activity = controller.get();
        idle();
        // Four fragments after recreate means the restored pages were reused rather than added
        // again beside new ones.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(FlashLightFragment.class, shownPage());
    }

    @Test
    public void switchTurnsTheTorchOnAndOffWithCameraGranted() throws Exception {
        start(true);
        // The torch page's power icon is expected to show f8 while lit and f7 while off.
        View knob = activity.findViewById(R.id.oi);
        ImageView power = (ImageView) activity.findViewById(R.id.og);
        knob.performClick();
        // Mode 1 is what the tests take as lit; the wait is needed because the recorder fills from
        // the controller's reports, not at the click.
        assertTrue(Await.until(() -> torch.lastMode() == 1));
        assertEquals(R.drawable.f8, imageOf(power));
        assertTrue(AppUrls.debugEnabled);
        // The first-use tip comes with the first light.
        assertNotNull(shadowOf(app).getLatestPopupWindow());

        knob.performClick();
        assertTrue(Await.until(() -> torch.lastMode() == 0));
        assertEquals(R.drawable.f7, imageOf(power));
        assertFalse(AppUrls.debugEnabled);
    }

    @Test
    public void withoutCameraGrantTheTorchStaysOffAndARefusalPutsTheSwitchDown() throws Exception {
        start(false);
        View knob = activity.findViewById(R.id.oi);
        knob.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // While the permission is being asked the knob stays at top 0; after the refusal it is
        // expected to have moved down.
        assertEquals(0, knob.getTop());
        activity.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Real time passes and the looper clock advances before the knob position is read again.
        Thread.sleep(300);
        idle();
        assertTrue(knob.getTop() > 0);
        // No mode 1 was ever reported, so the torch never lit, not even briefly.
        assertFalse(torch.modes.contains(1));
        assertFalse(AppUrls.debugEnabled);
        assertEquals(R.drawable.f7, imageOf((ImageView) activity.findViewById(R.id.og)));
    }

    private void turnWheelTo(CenterHighlightScrollView wheel, int index) {
        // One step equals the width of the first visible cell.
        int cell = wheel.getRecyclerView().getChildAt(0).getWidth();
        // Scrolls one cell at a time and lets each scroll settle for 600 ms; eight tries are
        // enough to reach any of the eight positions, since getSs() % 8 is what gets compared with
        // index.
        for (int i = 0; i < 8 && wheel.getSs() % 8 != index; i++) {
            wheel.getRecyclerView().smoothScrollBy(-cell, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        assertEquals(index, wheel.getSs() % 8);
    }

    @Test
    public void modeWheelThreeBlinksAndSosFlashesThePattern() throws Exception {
        start(true);
        activity.findViewById(R.id.oi).performClick();
        assertTrue(Await.until(() -> torch.lastMode() == 1));
        CenterHighlightScrollView wheel = (CenterHighlightScrollView) activity.findViewById(R.id.of);

        turnWheelTo(wheel, 3);
        // Index 3 is expected to start a BlinkThread and report mode 2.
        assertTrue(Await.until(() -> running(BlinkThread.class)));
        assertEquals(2, torch.lastMode());

        turnWheelTo(wheel, 7);
        // Index 7 must start a PatternThread and end the BlinkThread, so the two never flash
        // together.
        assertTrue(Await.until(() -> running(PatternThread.class) && !running(BlinkThread.class)));
    }

    /**
     * NATIVE graphics makes drawing produce real pixels, needed for the slider check at the end.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenLightSliderSetsTheLevelAndKeepsItAcrossTabs() {
        start(true);
        tab(1);
        View slider = activity.findViewById(R.id.hi);
        ImageView icon = (ImageView) activity.findViewById(R.id.hj);
        // A touch at 75% of the slider's height gives brightness 0.25 and a move to 95% gives
        // 0.05, so brightness = 1 - y / height; the icon changes from hj to hk between those
        // levels.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, slider.getHeight() * 0.75f, 0));
        assertEquals(0.25f, windowBrightness(), 0.01f);
        assertEquals(R.drawable.hj, imageOf(icon));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, slider.getHeight() * 0.95f, 0));
        assertEquals(0.05f, windowBrightness(), 0.01f);
        assertEquals(R.drawable.hk, imageOf(icon));

        // The other pages get the page's default back; the level returns with the page.
        tab(0);
        assertEquals(0.68f, windowBrightness(), 0.01f);
        tab(1);
        assertEquals(0.05f, windowBrightness(), 0.01f);
        assertEquals(R.drawable.hk, imageOf(icon));

        // Closed from another tab, the app keeps the level, and the slider draws it when the page opens.
        tab(0);
        // The second back press finishes the activity while the screen-light page is hidden.
        activity.onBackPressed();
        activity.onBackPressed();
        // Hiding the page ended it; closing while hidden ends it no second time.
        long ended = pageLogs();
        controller.pause().stop().destroy();
        assertEquals(ended, pageLogs());
        // A new activity within the same test; the level is expected to come back from what the
        // app kept.
        start(true);
        tab(1);
        assertEquals(0.05f, windowBrightness(), 0.01f);
        slider = activity.findViewById(R.id.hi);
        Bitmap drawn = Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888);
        slider.draw(new Canvas(drawn));
        // A fixed colour at the slider's centre shows it drew the kept level; the bitmap is sized
        // from the laid-out slider.
        assertEquals(0xff424242, drawn.getPixel(slider.getWidth() / 2, slider.getHeight() / 2));
    }

    @Test
    public void backTwiceWithinASecondExitsAndOnceShowsTheHint() {
        start(true);
        activity.onBackPressed();
        // One press only shows the bb hint toast; the second, with no time advanced, finishes the
        // activity.
        assertEquals(activity.getString(R.string.bb), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
