/*
 * Holds the application context in a static field that init sets and get hands out. It also
 * resolves the host's launcher activity class from the package manager's launch intent.
 */
package mobi.melvono;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The host application's context, kept for the SDK's parts that are handed none.
 */
public class AppContext {

    private static Context appContext;

    public static void init(Context context) {
        // Storing getApplicationContext instead of the argument keeps the static field from
        // holding an activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Null before init.
     */
    public static Context get() {
        return appContext;
    }

    /**
     * The host's launcher activity, as the package manager resolves it; null when there is none.
     */
    public static Class<? extends Activity> getDefaultActivity() {
        if (appContext == null) {
            return null;
        }
        // getLaunchIntentForPackage returns null when the package has no launcher entry, which the
        // next lines handle.
        Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        ComponentName component = launch != null ? launch.getComponent() : null;
        if (component == null) {
            return null;
        }
        try {
            // asSubclass throws ClassCastException when the class is not an Activity. That failure
            // and a class that cannot be loaded both return null instead of propagating.
            return Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }
}
