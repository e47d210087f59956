/*
 * A singleton bridge from LocalBroadcastManager to EventBus. register and unregister are
 * synchronized and guarded by a flag, so repeated calls add or remove the receiver only once. Both
 * use MainApp's application context, so they reach the same LocalBroadcastManager instance.
 */
package com.c.a.a.a.g;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tm.mdr.flash.light.LightEvent;
import com.tm.mdr.flash.light.MainApp;

import org.greenrobot.eventbus.EventBus;

/**
 * While the home screen is registered, passes torch changes that other parts of the app broadcast
 * locally (ACTION_LIGHT_CHANGED, with the source in EXTRA_SOURCE) on to the torch page as a
 * LightEvent.
 */
public class LocalBroadcastHelper {
    public static final String ACTION_LIGHT_CHANGED = "cn.arfa.flashlight.action.LIGHT_CHANGED";
    public static final String EXTRA_SOURCE = "source";
    private static final LocalBroadcastHelper INSTANCE = new LocalBroadcastHelper();
    /**
     * Tracks whether the receiver is currently registered, so that unregister never removes a
     * receiver that was never added.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra posts a LightEvent whose source is null.
            EventBus.getDefault().post(new LightEvent(intent.getStringExtra(EXTRA_SOURCE)));
        }
    };

    public static LocalBroadcastHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void register() {
        // A second register call while already registered does nothing.
        if (!registered) {
            LocalBroadcastManager.getInstance(MainApp.getAppContext())
                    .registerReceiver(receiver, new IntentFilter(ACTION_LIGHT_CHANGED));
            registered = true;
        }
    }

    public synchronized void unregister() {
        if (registered) {
            LocalBroadcastManager.getInstance(MainApp.getAppContext()).unregisterReceiver(receiver);
            registered = false;
        }
    }
}
