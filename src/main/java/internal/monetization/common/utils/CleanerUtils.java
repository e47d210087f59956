/*
 * Checks whether the host app declares an activity for the clean action, by resolving an intent
 * limited to its own package.
 */
package internal.monetization.common.utils;

import android.content.Context;
import android.content.Intent;

public class CleanerUtils {

    /**
     * The action of the host's clean screen, as CleanerPopView sends it.
     */
    private static final String ACTION_CLEAN = "mobi.melvono.START_ACTIVITY_ACTION_CLEAN";

    /**
     * True when the host app has its own clean and boost: one of its activities takes the clean
     * action.
     */
    public static boolean isCleanerAvailable(Context context) {
        Intent intent = new Intent(ACTION_CLEAN).setPackage(context.getPackageName());
        // With flags 0, an activity matches whether or not it declares the default category.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
