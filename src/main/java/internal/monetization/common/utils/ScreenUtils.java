/*
 * Static queries over system services and host-app resources: call state, connectivity, keyguard,
 * foreground state, navigation bar, app icon and name, and the overlay window type. Each call
 * reads the current state from the context given and caches nothing, so results can change between
 * calls.
 */
package internal.monetization.common.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.util.List;

/**
 * Device and host-app queries for the SDK's filters and views.
 */
public class ScreenUtils {

    /**
     * A TelephonyManager.CALL_STATE_* value. From API 31 it needs READ_PHONE_STATE, granted at run
     * time; without it the state cannot be read and is answered idle.
     */
    public static int getCallState(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager.getCallState();
        } catch (SecurityException e) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True while the system keyguard is showing.
     */
    public static boolean isSystemLocked(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    /**
     * True while this app's process is in the foreground.
     */
    public static boolean isTopActivity(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // The process list may be null; a null list, or no matching entry, answers false.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process named after the package, the app's main process, is checked;
                // the app's other processes are ignored.
                if (context.getPackageName().equals(process.processName)) {
                    // Only IMPORTANCE_FOREGROUND counts. A foreground service or a visible but
                    // unfocused app ranks lower and reads false.
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // Looks the flag up by name among the framework's resources. An id of 0 means the system
        // does not define it, which is read as no bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * In pixels; 0 when the system names no height.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // The same lookup for the bar's height; getDimensionPixelSize rounds the dimension to
        // whole pixels.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Null when the package is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The host app's icon resource.
     */
    public static int getAppIconRes(Context context) {
        // A resource id in the host's package; 0 when the manifest sets no icon.
        return context.getApplicationInfo().icon;
    }

    /**
     * The host app's label resource.
     */
    public static int getAppNameRes(Context context) {
        // 0 when the manifest gives the label as a literal string rather than a resource.
        return context.getApplicationInfo().labelRes;
    }

    /**
     * The window type of the SDK's overlays.
     */
    public static int getWindowType() {
        // From API 26, TYPE_APPLICATION_OVERLAY is the only type apps may use for windows over
        // other apps, so TYPE_PHONE is used only on earlier versions. Both need the
        // draw-over-other-apps permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
    }
}
