/*
 * Tests the settings tab and the screens it opens: switches saved across a restart, shake to
 * light, the ongoing notification's torch action, MainApp start-up work, each row's target screen
 * and labels, the rating and prompt dialogs, feedback checks and the permission guide. Each test
 * gets the camera permission, a fake back camera and a ModeRecorder on the FlashController
 * singleton, so torch state is read from reported modes together with what the torch page shows.
 * tearDown stops the shake detector and waits for the torch to report off before the next test
 * begins.
 */
package com.tm.mdr.flash.light.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.arfa.flashlight.R;

import com.c.a.a.a.g.ShakeDetector;
import com.core.app.base.common.flash.FlashController;
import com.flashcall.app.lib.core.config.AppUrls;
import com.flashcall.app.lib.core.config.ConfigManager;
import com.tm.mdr.flash.light.Await;
import com.tm.mdr.flash.light.FlashService;
import com.tm.mdr.flash.light.MainApp;
import com.tm.mdr.flash.light.ModeRecorder;
import com.tm.mdr.flash.light.TorchCamera;
import com.tm.mdr.flash.light.activity.AboutActivity;
import com.tm.mdr.flash.light.activity.CallLedActivity;
import com.tm.mdr.flash.light.activity.CallShowSelectedActivity;
import com.tm.mdr.flash.light.activity.FeedbackActivity;
import com.tm.mdr.flash.light.activity.FlashLightActivity;
import com.tm.mdr.flash.light.activity.PermissionGuideActivity;
import com.tm.mdr.flash.light.view.PromptDialog;
import com.tm.mdr.flash.light.view.RatingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's sensor and notification managers are inspected through their shadows to see
     * registered listeners and posted notifications.
     */
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private ActivityController<FlashLightActivity> controller;
    private FlashLightActivity activity;
    private View page;
    private final ModeRecorder torch = new ModeRecorder();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TorchCamera.add(app);
        FlashController.getInstance().addListener(torch);
        AppUrls.debugEnabled = false;
    }

    @After
    public void tearDown() throws Exception {
        // ShakeDetector is a singleton, so its sensor registration would otherwise carry over into
        // the next test.
        ShakeDetector.getInstance().stop();
        // The camera closes on its own thread: wait for it, so the next test starts with the torch off.
        FlashController.getInstance().close();
        assertTrue(Await.until(() -> torch.lastMode() == 0));
        FlashController.getInstance().removeListener(torch);
        // Null when a test never opened the home screen.
        if (controller != null) {
            controller.destroy();
        }
        AppUrls.debugEnabled = false;
    }

    /** Starts the app's home screen and opens the settings tab. */
    private void openSettings() {
        controller = Robolectric.buildActivity(FlashLightActivity.class).setup();
        activity = controller.get();
        idle();
        tab(3);
        // The fourth fragment in the manager's list is taken as the settings page, so this relies
        // on fragments being added in tab order.
        page = activity.getSupportFragmentManager().getFragments().get(3).getView();
    }

    private void tab(int position) {
        ((ViewGroup) activity.findViewById(R.id.i6)).getChildAt(position).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        idle();
    }

    /** The torch is lit and the torch page shows it: power icon on, switch knob up. */
    private boolean torchPageLit() {
        ImageView power = (ImageView) activity.findViewById(R.id.og);
        return torch.lastMode() == 1 && AppUrls.debugEnabled && shadowOf(power.getDrawable()).getCreatedFromResId() == R.drawable.f8
                && activity.findViewById(R.id.oi).getTop() == 0;
    }

    private int background(int id) {
        // The resource id the view's background drawable was created from, as tracked by
        // Robolectric.
        return shadowOf(page.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private Intent nextStarted() {
        // Removes the returned intent from the queue, so two calls see two starts.
        return shadowOf(app).getNextStartedActivity();
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Substring match, so a message with extra text around the expected one still counts.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void autoStartAndSwitchesSurviveARestartAndTheTorchComesOn() throws Exception {
        openSettings();
        // Clicks hr then hx; hs must show ez right away, before anything is reloaded.
        click(R.id.hr);
        click(R.id.hx);
        assertEquals(R.drawable.ez, background(R.id.hs));
        controller.destroy();
        // The shake detector is stopped and settings are reloaded from storage, so the second
        // screen sees only what was saved.
        ShakeDetector.getInstance().stop();
        ConfigManager.load(app);

        openSettings();
        assertEquals(R.drawable.ez, background(R.id.hs));
        assertEquals(R.drawable.ez, background(R.id.hy));
        // After the reload hs and hy show ez while i0 is still ey.
        assertEquals(R.drawable.ey, background(R.id.i0));
        // The torch page clicks its switch 500 ms after it resumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(Await.until(this::torchPageLit));
    }

    @Test
    public void shakeRowLightsTheTorchOnAShakeAndOffStopsDetection() throws Exception {
        // Added before the screen opens so shake detection has an accelerometer to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        openSettings();
        click(R.id.hw);
        assertTrue(ConfigManager.getSettings().shakeEnabled);
        // An x reading of 30 beside 9.81 on z is expected to count as a shake; the timestamp only
        // has to be set.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{30f, 0f, 9.81f}).setTimestamp(1L).build());
        assertTrue(Await.until(this::torchPageLit));

        click(R.id.hw);
        // Switching shake off must unregister the detector's sensor listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void notificationRowPostsATorchActionThatTheTorchPageFollows() throws Exception {
        openSettings();
        click(R.id.hz);
        // The first posted notification must be ongoing, so FLAG_ONGOING_EVENT is set in its
        // flags.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        tab(0);
        // Sending the action's PendingIntent only records a service start in Robolectric; the loop
        // pops started services until FlashService appears, and the test then creates it and runs
        // startCommand itself.
        notification.actions[0].actionIntent.send();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(FlashService.class.getName()));
        Robolectric.buildService(FlashService.class, started).create().startCommand(0, 1);
        assertTrue(Await.until(this::torchPageLit));
        // The TCAgent log shows the torch was started from the notification.
        assertTrue(logged("TCAgent", "Click_Homepage_Position 0_notification"));

        tab(3);
        // Clicking hz again must cancel the notification.
        click(R.id.hz);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void appStartShowsTheNotificationAndStartsShakeWhenTheyAreOn() {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ConfigManager.getSettings().shakeEnabled = true;
        ConfigManager.getSettings().notificationBarEnabled = true;
        // Saved, then MainApp.onCreate is run again by hand; Robolectric already created the app
        // once, so this repeats its start-up work with both switches on.
        ConfigManager.saveSettings();
        ((MainApp) app).onCreate();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Exactly one sensor listener means shake detection registered once.
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void rowsOpenTheirScreensAndLabelsShowTheState() throws Exception {
        // Set before the page opens; the call-show label should read On in colour av while call
        // LED reads Off in colour au.
        ConfigManager.getSettings().callShowEnabled = true;
        openSettings();
        TextView callShow = (TextView) page.findViewById(R.id.ho);
        TextView callLed = (TextView) page.findViewById(R.id.hq);
        assertEquals("On", callShow.getText().toString());
        assertEquals(activity.getColor(R.color.av), callShow.getCurrentTextColor());
        assertEquals("Off", callLed.getText().toString());
        assertEquals(activity.getColor(R.color.au), callLed.getCurrentTextColor());

        int[] rows = {R.id.hn, R.id.hp, R.id.i4};
        Class<?>[] screens = {CallShowSelectedActivity.class, CallLedActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // Each row's click is checked against the next started intent in order, so a row that
            // started two screens would break the following check.
            click(rows[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        click(R.id.i3);
        // The i3 row starts a view intent for the app's store page by web address.
        assertEquals("https://play.google.com/store/apps/details?id=cn.arfa.flashlight", nextStarted().getDataString());

        // The menu button closes the page with the reveal and shows the torch page.
        click(R.id.g_);
        // 600 ms covers the reveal animation before the fragments' hidden state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.getSupportFragmentManager().getFragments().get(3).isHidden());
        assertFalse(activity.getSupportFragmentManager().getFragments().get(0).isHidden());
        // The tab bar follows: tab 3 opens the page again.
        tab(3);
        assertFalse(activity.getSupportFragmentManager().getFragments().get(3).isHidden());
    }

    private void rate(int stars) {
        click(R.id.i2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View bar = dialog.findViewById(R.id.au);
        // x is the middle of the chosen star on a five-star bar: for a 500 px bar and 3 stars, 500
        // * 2.5 / 5 = 250; the bar must already be laid out for its width to be non-zero.
        float x = bar.getWidth() * (stars - 0.5f) / 5;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        // ig submits the rating, and the star count decides what is started.
        dialog.findViewById(R.id.ig).performClick();
    }

    @Test
    public void fiveStarsOpenTheStoreAndFewerOpenFeedback() {
        openSettings();
        rate(5);
        // Five stars open the store by a market: URI; three open FeedbackActivity instead.
        assertEquals("market://details?id=cn.arfa.flashlight", nextStarted().getDataString());
        rate(3);
        assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void feedbackNeedsContentAndAValidEmail() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = (EditText) feedback.findViewById(R.id.h2);
        EditText email = (EditText) feedback.findViewById(R.id.h3);
        View submit = feedback.findViewById(R.id.h4);
        // A valid email with empty content gives no toast and does not finish.
        email.setText("someone@example.com");
        submit.performClick();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(feedback.isFinishing());

        content.setText("The light is great");
        // someone@example is rejected with toast b0 even though content is now present.
        email.setText("someone@example");
        submit.performClick();
        assertEquals(feedback.getString(R.string.b0), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        email.setText("someone@example.com");
        submit.performClick();
        assertTrue(feedback.isFinishing());
        // On success the content and email are logged under anay, separated by spaces.
        assertTrue(logged("anay", "light_feed_back_content The light is great someone@example.com"));
    }

    @Test
    public void compactPromptOpensTheStore() {
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        PromptDialog prompt = new PromptDialog(host, true);
        prompt.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView rate = (TextView) dialog.findViewById(R.id.ij);
        assertEquals(host.getString(R.string.prompt_rate), rate.getText().toString());
        rate.performClick();
        assertEquals("market://details?id=cn.arfa.flashlight", nextStarted().getDataString());

        // Shown again, it keeps its Activity's window type; without an Activity it stays hidden.
        prompt.show();
        assertTrue(dialog.isShowing());
        // Shown again, the same dialog keeps the activity's window type TYPE_APPLICATION.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, dialog.getWindow().getAttributes().type);
        // With a null host neither dialog may throw; the test passes only if show() returns.
        new PromptDialog(null, false).show();
        new RatingDialog(null).show();
    }

    @Test
    public void permissionGuideFinishesOnItsBackControl() {
        PermissionGuideActivity guide = Robolectric.buildActivity(PermissionGuideActivity.class,
                new Intent(app, PermissionGuideActivity.class)).setup().get();
        // Clicking p9 must finish the guide.
        guide.findViewById(R.id.p9).performClick();
        assertTrue(guide.isFinishing());
    }
}
