/*
 * Reacts to phone broadcasts by calling FlashService's ringing or idle entry points. An
 * outgoing-call broadcast only logs the dialled number and clears the ringing flag. Any other
 * action reads the current call state from TelephonyManager; for ringing, it also passes the
 * incoming number from the intent to startLedRinging.
 */
package com.tm.mdr.flash.light.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.c.a.a.a.f.Logger;
import com.tm.mdr.flash.light.FlashService;

public class CallBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static, so every instance of this receiver in the process shares it; once set by a ringing
     * state it stays true until the next outgoing-call broadcast.
     */
    private static boolean wasRinging = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("PhoneStateReceiver action: " + action);


        if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            wasRinging = false;
            String phoneNumber = intent
                    .getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Logger.debug("PhoneStateReceiver EXTRA_PHONE_NUMBER: " + phoneNumber);
        } else {
            TelephonyManager telephony = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            Logger.debug("PhoneStateReceiver onReceive state: " + telephony.getCallState());
            String extraIncomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            Logger.debug("PhoneStateReceiver onReceive extraIncomingNumber: " + extraIncomingNumber);
            // Switches on the live state from TelephonyManager, not on this intent's EXTRA_STATE,
            // which is only logged.
            switch (telephony.getCallState()) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    // Idle and off-hook call startLedIdle only if a ringing state was seen
                    // earlier, so states reached without ringing here do nothing.
                    if (wasRinging) {
                        FlashService.startLedIdle(context);
                    }
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (wasRinging) {
                        FlashService.startLedIdle(context);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    wasRinging = true;
                    Logger.debug("PhoneStateReceiver onReceive endCall");
                    FlashService.startLedRinging(context, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
                    break;
            }
            Logger.debug("PhoneStateReceiver onReceive state: " + intent.getStringExtra(TelephonyManager.EXTRA_STATE));
        }
    }
}
