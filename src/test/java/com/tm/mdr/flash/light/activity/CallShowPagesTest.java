/*
 * Drives the call-show screens under Robolectric: enabling the feature with and without
 * permissions and notification-listener access, choosing a theme in the grid and seeing it on the
 * main screen's tab 2, keeping a preview's image across stop and restart, downloading a theme over
 * HTTP with progress, and the call LED switch. Robolectric does not launch started activities, so
 * next() pops each started intent and builds the activity itself. Images are compared by the bytes
 * their bitmaps were decoded from against the GIFs under src/main/assets.
 */
package com.tm.mdr.flash.light.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.arfa.flashlight.R;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.flashcall.app.lib.core.config.AppUrls;
import com.flashcall.app.lib.core.config.ConfigManager;
import com.sun.net.httpserver.HttpServer;
import com.tm.mdr.flash.light.NotificationMonitor;

import com.tm.mdr.flash.light.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CallShowPagesTest {
    /**
     * Granted up front in the first test so enabling needs no runtime request; the second test
     * instead reads what gets requested.
     */
    private static final String[] CALL_PERMISSIONS = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fakes the secure setting listing enabled notification listeners: granted writes
     * NotificationMonitor's flattened component name, otherwise the list is emptied.
     */
    private void listenerAccess(boolean granted) {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                granted ? new ComponentName(app, NotificationMonitor.class).flattenToString() : "");
    }

    /**
     * Runs every task queued on the paused main looper that is due now, without advancing its
     * clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity the app last started, as the system would. */
    private <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // the class check fails the test if a different screen was started first.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The bytes of the image a GIF view shows. */
    private static byte[] shown(View gifView) {
        // The cast fails if the background is not a BitmapDrawable, and a recycled bitmap means
        // the view holds an image that was already freed.
        Bitmap shown = ((BitmapDrawable) gifView.getBackground()).getBitmap();
        assertFalse(shown.isRecycled());
        // Robolectric's shadow remembers the bytes a bitmap was decoded from, which is what gets
        // compared with the asset files.
        return shadowOf(shown).getCreatedFromBytes();
    }

    private static byte[] theme(int n) throws Exception {
        // The path is relative to the working directory, so tests must run from the module root; n
        // picks the folder, e.g. theme(2) reads cache/show2/background.gif.
        return Files.readAllBytes(Paths.get("src/main/assets/cache/show" + n + "/background.gif"));
    }

    @Test
    public void enablingOnTheSelectedPageWithGrantsAndAccessTurnsCallShowOn() {
        // With all four call permissions and listener access in place, one tap enables the feature
        // and no guide popup is needed.
        shadowOf(app).grantPermissions(CALL_PERMISSIONS);
        listenerAccess(true);
        Robolectric.setupActivity(CallShowSelectedActivity.class).findViewById(R.id.gp).performClick();
        assertTrue(ConfigManager.getSettings().callShowEnabled);
        assertNull(shadowOf(app).getLatestPopupWindow());

        // Opened again, the page shows the switch on: a tap turns the feature off.
        Robolectric.setupActivity(CallShowSelectedActivity.class).findViewById(R.id.gp).performClick();
        assertFalse(ConfigManager.getSettings().callShowEnabled);
    }

    @Test
    public void onTheTabADeniedPermissionLeavesItOffAndAGrantTurnsItOnWithoutTheTorch() {
        // Listener access is withheld so the guide popup appears; debugEnabled is static, so it is
        // cleared before the test checks that enabling leaves it false.
        listenerAccess(false);
        AppUrls.debugEnabled = false;
        ActivityController<FlashLightActivity> controller = Robolectric.buildActivity(FlashLightActivity.class).setup();
        FlashLightActivity activity = controller.get();
        ((ViewGroup) activity.findViewById(R.id.i6)).getChildAt(2).performClick();
        idle();
        // The tab-bar child clicked just above, index 2, shows the call-show page that holds this
        // toggle.
        View toggle = activity.findViewById(R.id.gp);
        toggle.performClick();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The request lists CALL_PHONE first; answers is sized from the request so every
        // permission asked for gets a reply.
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        PopupWindow guide = shadowOf(app).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        int[] answers = new int[asked.requestedPermissions.length];
        Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        // Every permission denied, so the setting must stay off.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        assertFalse(ConfigManager.getSettings().callShowEnabled);

        // Back from the listener settings without access: the guide closes and the switch is
        // off again, so the next tap asks again.
        guide.getContentView().findViewById(R.id.guide_allow).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(guide.isShowing());
        toggle.performClick();
        // The first argument is evaluated before the assignment, so this checks that a new request
        // was made and keeps it in asked for the grant below.
        assertNotSame(asked, asked = shadowOf(activity).getLastRequestedPermission());
        Arrays.fill(answers, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        assertTrue(ConfigManager.getSettings().callShowEnabled);
        // Turning call show on must not light the torch, which the tests read through debugEnabled
        // staying false.
        assertFalse(AppUrls.debugEnabled);
        controller.destroy();
    }

    @Test
    public void gridMarksTheSelectedThemeAndOpensItAsInUse() {
        // Set before the grid is created; of its three cells only cell 2 is expected checked,
        // which ties "lagoon" to the third position.
        ConfigManager.getSettings().selectedShowId = "lagoon";
        CallShowGridViewActivity grid = Robolectric.setupActivity(CallShowGridViewActivity.class);
        idle();
        GridView gridView = (GridView) grid.findViewById(R.id.gk);
        assertEquals(3, gridView.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 2, ((ToggleButton) gridView.getChildAt(i).findViewById(R.id.fj)).isChecked());
        }
        // Clicking the selected cell opens its preview, whose gi label is expected to read string
        // dl since that theme is already in use.
        gridView.performItemClick(gridView.getChildAt(2), 2, 2);
        CallShowActivity preview = next(CallShowActivity.class);
        assertEquals(app.getString(R.string.dl), ((TextView) preview.findViewById(R.id.gi)).getText().toString());
    }

    @Test
    public void choosingAThemeChangesWhatTheCallShowTabShows() throws Exception {
        ActivityController<FlashLightActivity> controller = Robolectric.buildActivity(FlashLightActivity.class).setup();
        FlashLightActivity activity = controller.get();
        ((ViewGroup) activity.findViewById(R.id.i6)).getChildAt(2).performClick();
        idle();
        // On fresh settings the tab shows show1's GIF and gx is visible.
        View tabGif = activity.findViewById(R.id.gu);
        assertArrayEquals(theme(1), shown(tabGif));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gx).getVisibility());

        activity.findViewById(R.id.gh).performClick();
        // Pausing and stopping mirrors the main screen being covered by the grid; restart and
        // resume below mirror coming back to it.
        controller.pause().stop();
        GridView gridView = (GridView) next(CallShowGridViewActivity.class).findViewById(R.id.gk);
        // Cell 1 is chosen, which the checks below tie to "sunset" and to show2's image.
        gridView.performItemClick(gridView.getChildAt(1), 1, 1);
        next(CallShowActivity.class).findViewById(R.id.preview_choose).performClick();
        assertEquals(app.getString(R.string.av), ShadowToast.getTextOfLatestToast());
        assertEquals("sunset", ConfigManager.getSettings().selectedShowId);

        controller.restart().resume();
        idle();
        // The same tab view, kept from before the switch, now shows theme 2 and gx is hidden, so
        // the tab updates on restart and resume without being recreated.
        assertArrayEquals(theme(2), shown(tabGif));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gx).getVisibility());
        controller.destroy();
    }
    @Test
    public void aPreviewLeftAndReturnedToShowsItsThemeAgain() throws Exception {
        // The preview takes its image path, relative to the assets folder, through the
        // CallShowItemBg extra.
        ActivityController<CallShowActivity> preview = Robolectric.buildActivity(CallShowActivity.class,
                new Intent(app, CallShowActivity.class).putExtra("CallShowItemBg", "cache/show2/background.gif")).setup();
        // A full stop and restart; shown() also checks the bitmap was not recycled on the way.
        preview.pause().stop().restart().resume();
        assertArrayEquals(theme(2), shown(preview.get().findViewById(R.id.gu)));
        preview.destroy();
    }

    @Test
    public void anHttpThemeDownloadsWithProgressThenPreviews() throws Exception {
        byte[] gif = Files.readAllBytes(Paths.get("src/main/assets/cache/show3/background.gif"));
        // Holds the handler after the first 100 bytes so the test can see partial progress before
        // the rest is sent.
        CountDownLatch rest = new CountDownLatch(1);
        // Port 0 lets the system pick a free loopback port, which the URL below reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/remote.gif", exchange -> {
            // Declaring the full length lets the client compute a percentage from bytes received;
            // the two writes need the GIF to be longer than 100 bytes.
            exchange.sendResponseHeaders(200, gif.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(gif, 0, 100);
                out.flush();
                rest.await();
                out.write(gif, 100, gif.length - 100);
            } catch (InterruptedException e) {
            }
        });
        server.start();
        try {
            String url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/remote.gif";
            CallShowActivity.start(app, url, "remote", 3, false, null);
            CallShowActivity preview = next(CallShowActivity.class);
            NumberProgressBar bar = (NumberProgressBar) preview.findViewById(R.id.gj);
            Await.until(() -> bar.getProgress() > 0);
            // Progress is the integer percent received, 100 * 100 / gif.length; e.g. 100 of 4000
            // bytes gives 2, and the value is above zero only while the file is at most 10000
            // bytes.
            assertEquals(100 * 100 / gif.length, bar.getProgress());
            assertEquals(View.VISIBLE, bar.getVisibility());
            rest.countDown();
            // Once the rest arrives, the bar is hidden at 100, the gh view shows, gg is gone and
            // the downloaded image is displayed.
            Await.until(() -> bar.getVisibility() != View.VISIBLE);
            assertEquals(100, bar.getProgress());
            assertEquals(View.VISIBLE, preview.findViewById(R.id.gh).getVisibility());
            assertEquals(View.GONE, preview.findViewById(R.id.gg).getVisibility());
            assertEquals(View.VISIBLE, preview.findViewById(R.id.gu).getVisibility());
            shown(preview.findViewById(R.id.gu));
        } finally {
            // Counted down again so a failed assertion never leaves the handler thread waiting;
            // stop(0) closes the server with no grace delay.
            rest.countDown();
            server.stop(0);
        }
    }

    @Test
    public void callLedToggleFlipsAndKeepsTheSetting() {
        CallLedActivity page = Robolectric.setupActivity(CallLedActivity.class);
        TextView toggle = (TextView) page.findViewById(R.id.ge);
        assertEquals(app.getString(R.string.b3), toggle.getText().toString());
        toggle.performClick();
        assertEquals(app.getString(R.string.b2), toggle.getText().toString());
        // Reloading from storage shows the click saved callLedEnabled rather than only changing it
        // in memory.
        ConfigManager.load(app);
        assertTrue(ConfigManager.getSettings().callLedEnabled);
    }
}
