/*
 * Robolectric tests that send phone-state broadcasts into the app and check its two reactions.
 * With the call LED setting on, the torch blinks on and off until the call goes idle, as seen
 * through a ModeRecorder added to the FlashController singleton. With the call-show setting on,
 * one CustomCallShowLayout window shows the caller's name and number until the call goes idle or
 * is answered by a swipe. Every state change goes through call(), which grants permissions, sets
 * the shadow telephony state, sends the broadcast and drains the main looper. tearDown removes the
 * recorder and ends the call, so no test leaves a blinking torch or an open window behind.
 */
package com.tm.mdr.flash.light.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.arfa.flashlight.R;

import com.core.app.base.common.flash.FlashController;
import com.flashcall.app.lib.core.config.ConfigManager;
import com.tm.mdr.flash.light.view.CustomCallShowLayout;

import com.tm.mdr.flash.light.Await;
import com.tm.mdr.flash.light.ModeRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

/** Phone-state broadcasts reach the manifest's CallBroadcastReceiver, which drives FlashService. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Receives the torch's on/off phases and mode changes once it is added as a FlashController
     * listener; only the LED test adds it.
     */
    private final ModeRecorder torch = new ModeRecorder();

    @After
    public void tearDown() {
        // The recorder is removed before the closing idle broadcast, so the shared singleton stops
        // reporting to an object that belongs to a finished test.
        FlashController.getInstance().removeListener(torch);
        call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    private void call(int state, String extraState, String number) {
        // Both permissions are granted before each broadcast, so a missing grant cannot stop the
        // receiver or the torch path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // The shadow TelephonyManager gets the same state and number as the intent extras, so code
        // that queries the service agrees with code that reads the broadcast.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Draining the main looper runs the receiver and whatever it posts; without this step the
        // asserts would see no window and no torch change.
        shadowOf(Looper.getMainLooper()).idle();
    }
    private List<View> windows() {
        // The shadow window manager lists every view added as an overlay, which is how the tests
        // find the caller screen.
        ShadowWindowManagerImpl manager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return manager.getViews();
    }

    private String callerShown() {
        // Exactly one window must be up; the result joins the gz and gy texts with a slash, for
        // example "Alice/5550100".
        assertEquals(1, windows().size());
        CustomCallShowLayout screen = (CustomCallShowLayout) windows().get(0);
        return ((TextView) screen.findViewById(R.id.gz)).getText() + "/" + ((TextView) screen.findViewById(R.id.gy)).getText();
    }

    @Test
    public void ringingWithCallLedFlashesTheTorchUntilIdle() throws Exception {
        ConfigManager.getSettings().callLedEnabled = true;
        FlashController.getInstance().addListener(torch);
        call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        // The phases arrive over time, so the test waits for at least four; the loop then expects
        // on, off, on, off, because i % 2 == 0 is true for indices 0 and 2.
        assertTrue(Await.until(() -> torch.phases.size() >= 4));
        for (int i = 0; i < 4; i++) {
            assertEquals(i % 2 == 0, torch.phases.get(i));
        }
        // The LED setting alone puts up no caller window.
        assertTrue(windows().isEmpty());

        call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
        // A recorded mode of 0 after the idle broadcast marks the torch being switched off.
        assertTrue(Await.until(() -> torch.modes.contains(0)));
        // The phase count is saved, then the test waits half a second and drains the looper; an
        // unchanged count shows that blinking stopped rather than paused.
        int heard = torch.phases.size();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(heard, torch.phases.size());
    }

    @Test
    public void ringingWithCallShowShowsTheCallerUntilIdle() {
        ConfigManager.getSettings().callShowEnabled = true;
        // Every long column of this cursor reads 0, whatever column the lookup asks for.
        RoboCursor alice = new RoboCursor() {
            @Override
            public long getLong(int column) {
                return 0;
            }
        };
        alice.setColumnNames(Collections.singletonList(PhoneLookup.DISPLAY_NAME));
        alice.setResults(new Object[][]{{"Alice"}});
        // The cursor is registered only for the lookup URI of 5550100, so the second number,
        // 5550199, finds no contact.
        shadowOf(app.getContentResolver()).setCursor(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, "5550100"), alice);

        call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        assertEquals("Alice/5550100", callerShown());
        call(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(windows().isEmpty());

        call(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5550199");
        // An unknown number shows the R.string.ba text where the name would be.
        assertEquals(app.getString(R.string.ba) + "/5550199", callerShown());

        // Swiping the answer button up answers and takes the screen down.
        View answer = windows().get(0).findViewById(R.id.h1);
        // Each event is down, move, up at x 10, with y going 800, 700, 600, so the finger rises
        // 200 pixels over the answer button.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 800}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 600}}) {
            answer.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 10, touch[1], 0));
        }
        assertTrue(windows().isEmpty());
    }
}
