/*
 * Static helpers: dp to pixel rounding, reading an asset into memory, and opening the store page.
 * The store page tries the market scheme first, then the web URL. Both intents carry
 * FLAG_ACTIVITY_NEW_TASK, so any context can start them.
 */
package com.flashkit.core.base.lib.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small device helpers: dp to pixels, whole asset files, the store page.
 */
public class DeviceUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static byte[] readAssetBytes(Context context, String assetPath) throws IOException {
        // Throws IOException when the asset does not exist.
        InputStream in = context.getAssets().open(assetPath);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // Copies 8 KB at a time until read returns -1 at the end of the asset.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }

    /**
     * Opens the app's page in the store app, or in the browser when no store app is there. The
     * context may be the application context.
     */
    public static void openPlayStore(Context context, String packageName) {
        try {
            // The market: scheme opens a store app when one is installed.
            context.startActivity(viewIntent("market://details?id=" + packageName));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent("https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    private static Intent viewIntent(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Needed when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
