/*
 * Opens the store URL with an ACTION_VIEW intent. A missing context falls back to the application
 * context, and the absence of any app able to open the URL is only logged.
 */
package com.common.lib.base.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.c.a.a.a.f.Logger;
import com.tm.mdr.flash.light.MainApp;

/**
 * Sends the user to the store page, where a newer version can be installed.
 */
public class VersionChecker {

    /** The context may be null: the application context is used then. */
    public static void checkForUpdate(Context context, String currentVersionName, String storeUrl) {
        Context ctx = context != null ? context : MainApp.getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // currentVersionName is used only in this log line.
        Logger.debug("store page for version " + currentVersionName + ": " + storeUrl);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("no app opens " + storeUrl);
        }
    }
}
