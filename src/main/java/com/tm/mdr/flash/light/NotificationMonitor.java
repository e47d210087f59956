package com.tm.mdr.flash.light;

import android.service.notification.NotificationListenerService;

/**
 * The app's notification listener: the component the user grants notification access to, which
 * call show asks for (NotificationAccess checks it). It needs no callbacks of its own.
 */
public class NotificationMonitor extends NotificationListenerService {
}
