/*
 * Forwards call-state changes from the telephony listener to FlashService, using the application
 * context from MainApp because the listener has none of its own. Unlike CallBroadcastReceiver it
 * keeps no ringing flag, so every idle or off-hook change calls startLedIdle.
 */
package com.tm.mdr.flash.light.receiver;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.c.a.a.a.f.Logger;
import com.tm.mdr.flash.light.FlashService;
import com.tm.mdr.flash.light.MainApp;

public class CallStateListener extends PhoneStateListener {
    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        Logger.debug("CustomPhoneStateListener onServiceStateChanged: " + serviceState);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Logger.debug("CustomPhoneStateListener state: " + state + " incomingNumber: " + incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: {
                FlashService.startLedIdle(MainApp.getAppContext());
                break;
            }
            case TelephonyManager.CALL_STATE_OFFHOOK:
                FlashService.startLedIdle(MainApp.getAppContext());
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Logger.debug("CustomPhoneStateListener onCallStateChanged endCall");
                // The number given by the callback is passed unchanged to startLedRinging.
                FlashService.startLedRinging(MainApp.getAppContext(), incomingNumber);
                break;
        }

    }
}
