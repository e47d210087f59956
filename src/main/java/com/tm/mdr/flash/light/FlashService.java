/*
 * The ringing state lives in two static fields shared by every caller, so a second ring before
 * startLedIdle neither restarts the blink nor adds a second overlay window. Taps on the
 * notification come back as a start of this service carrying ACTION_TOGGLE_LIGHT, which
 * onStartCommand turns into a torch switch plus a local broadcast for the torch page. The
 * call-state listener is registered in onCreate and removed in onDestroy, so it lasts as long as
 * the service instance.
 */
package com.tm.mdr.flash.light;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cn.arfa.flashlight.R;

import com.c.a.a.a.f.Logger;
import com.c.a.a.a.g.LocalBroadcastHelper;
import com.core.app.base.common.flash.FlashController;
import com.flashcall.app.lib.core.config.AppUrls;
import com.flashcall.app.lib.core.config.ConfigManager;
import com.tm.mdr.flash.light.receiver.CallStateListener;
import com.tm.mdr.flash.light.view.CustomCallShowLayout;

/**
 * The torch outside the screens. showNotification puts up (or takes down, as the setting says) an
 * ongoing notification whose action switches the torch through this service. On an incoming call
 * startLedRinging blinks the LED when call LED is on and shows the call-show screen over other
 * apps when call show is on (swipe up answers, swipe down declines); startLedIdle ends both.
 * While running, the service listens to the call state.
 */
public class FlashService extends Service {
    /**
     * onStartCommand acts only on this action, so a plain start of the service leaves the torch
     * alone.
     */
    private static final String ACTION_TOGGLE_LIGHT = "cn.arfa.flashlight.action.TOGGLE_LIGHT";
    private static final String CHANNEL_ID = "torch";
    /**
     * One fixed id, so each showNotification call replaces the previous notification and cancel
     * removes it.
     */
    private static final int NOTIFICATION_ID = 1;
    /** Blink speed of the LED while a call rings (FlashController.setMode). */
    private static final int RINGING_BLINK_MODE = 4;
    /** The torch page reports the source with "_notification"; the action switches steady light, mode "0". */
    private static final String NOTIFICATION_SOURCE = "0";

    /**
     * Static so startLedRinging and startLedIdle, which run without a service instance, see the
     * same state; ledRinging keeps the blink mode from being set a second time.
     */
    private static boolean ledRinging;
    /**
     * The overlay currently added to the WindowManager, or null; it is set only after addView
     * succeeded, so startLedIdle removes only a view that was really added.
     */
    private static View callScreen;
    private CallStateListener callStateListener;

    /**
     * The setting is read on every call, so calling this after the setting changes either
     * refreshes the notification or cancels it.
     */
    public static void showNotification(Context context) {
        Context app = appContext(context);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!ConfigManager.getSettings().notificationBarEnabled) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        // Channels exist only from API 26; creating one whose id already exists does not fail, so
        // this can run on every call.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    app.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent toggle = new Intent(app, FlashService.class).setAction(ACTION_TOGGLE_LIGHT);
        // FLAG_IMMUTABLE exists only from API 23, hence the guard; FLAG_UPDATE_CURRENT reuses the
        // one PendingIntent for request code 0.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pending = PendingIntent.getService(app, 0, toggle, flags);
        // The same PendingIntent serves the tap on the notification and its action button, so both
        // switch the torch.
        Notification notification = new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(R.drawable.f8)
                .setContentTitle(app.getString(R.string.app_name))
                .setContentText(app.getString(R.string.notification_text))
                .setOngoing(true)
                .setContentIntent(pending)
                .addAction(R.drawable.f8, app.getString(R.string.notification_toggle), pending)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Each feature is checked on its own: with call LED off and call show on, only the overlay
     * appears, and a repeated ring does neither step twice.
     */
    public static void startLedRinging(Context context, String incomingNumber) {
        Context app = appContext(context);
        ConfigManager.Settings settings = ConfigManager.getSettings();
        if (settings.callLedEnabled && !ledRinging) {
            ledRinging = true;
            FlashController.getInstance().setMode(RINGING_BLINK_MODE);
        }
        // If an earlier addView was refused, callScreen is still null and the next ring tries
        // again.
        if (settings.callShowEnabled && callScreen == null) {
            showCallScreen(app, incomingNumber);
        }
    }

    /**
     * Undoes only what startLedRinging started, so a second call, such as a swipe followed by
     * another idle report, does nothing.
     */
    public static void startLedIdle(Context context) {
        if (ledRinging) {
            ledRinging = false;
            FlashController.getInstance().close();
        }
        if (callScreen != null) {
            ((WindowManager) appContext(context).getSystemService(WINDOW_SERVICE)).removeView(callScreen);
            // Cleared after removal so the next ring can add a fresh overlay.
            callScreen = null;
        }
    }

    private static Context appContext(Context context) {
        // A null context falls back to the static context set in MainApp.onCreate; otherwise the
        // application context is used, so the static overlay holds no activity.
        return context == null ? MainApp.getAppContext() : context.getApplicationContext();
    }

    private static void showCallScreen(final Context context, String incomingNumber) {
        // The application context carries no app theme, so the wrapper applies AppTheme for the
        // layout's styled attributes.
        Context themed = new ContextThemeWrapper(context, R.style.AppTheme);
        CustomCallShowLayout layout = (CustomCallShowLayout) LayoutInflater.from(themed).inflate(R.layout.call_screen, null);
        layout.setCallShowType(ConfigManager.getSettings().selectedShowId);
        layout.setPhoneNum(incomingNumber == null ? "" : incomingNumber);
        // Both swipes act on the call first, then stop the blink and remove the overlay through
        // startLedIdle.
        layout.setCallShowClickListener(new CustomCallShowLayout.OnCallShowClickListener() {
            @Override
            public void onSwipeUp() {
                answerCall(context);
                startLedIdle(context);
            }

            @Override
            public void onSwipeDown() {
                endCall(context);
                startLedIdle(context);
            }
        });
        // TYPE_PHONE is not allowed for apps from API 26, so newer systems get
        // TYPE_APPLICATION_OVERLAY.
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Full screen and translucent, flagged to show over the lock screen and turn the display
        // on, so the call screen is visible on a locked phone.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        try {
            ((WindowManager) context.getSystemService(WINDOW_SERVICE)).addView(layout, params);
            callScreen = layout;
        } catch (RuntimeException e) {
            // Without the draw-over-other-apps grant the window is refused.
            Logger.error("call screen not shown: " + e);
        }
    }

    private static void answerCall(Context context) {
        // acceptRingingCall exists from API 26; on older systems the swipe up only removes the
        // overlay.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                ((TelecomManager) context.getSystemService(TELECOM_SERVICE)).acceptRingingCall();
            } catch (SecurityException e) {
                Logger.error("answer refused: " + e);
            }
        }
    }

    private static void endCall(Context context) {
        // TelecomManager.endCall exists from API 28; below that the swipe down only removes the
        // overlay and the call keeps ringing.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                ((TelecomManager) context.getSystemService(TELECOM_SERVICE)).endCall();
            } catch (SecurityException e) {
                Logger.error("end call refused: " + e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept in a field so onDestroy can unregister the same object.
        callStateListener = new CallStateListener();
        try {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted yet; CallBroadcastReceiver still reports calls.
            Logger.error("call state not heard: " + e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system recreates a sticky service, and then nothing is
        // switched.
        if (intent != null && ACTION_TOGGLE_LIGHT.equals(intent.getAction())) {
            toggleLight();
        }
        // START_STICKY has the system recreate the service after it is killed, which registers the
        // call-state listener again.
        return START_STICKY;
    }

    private void toggleLight() {
        switchTorch();
        // Tells the torch page the state changed outside it, with NOTIFICATION_SOURCE as the
        // source extra.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(LocalBroadcastHelper.ACTION_LIGHT_CHANGED)
                .putExtra(LocalBroadcastHelper.EXTRA_SOURCE, NOTIFICATION_SOURCE));
    }

    /**
     * Turns the torch off when the "light is on" flag is set, on otherwise, and flips the flag.
     */
    public static void switchTorch() {
        // When the flag was set it is cleared and close is called; otherwise it is set and release
        // is called; the flag changes before the controller call.
        if (AppUrls.debugEnabled) {
            AppUrls.debugEnabled = false;
            FlashController.getInstance().close();
        } else {
            AppUrls.debugEnabled = true;
            FlashController.getInstance().release();
        }
    }

    @Override
    public void onDestroy() {
        // Listening with LISTEN_NONE unregisters the listener that onCreate registered.
        super.onDestroy();
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
