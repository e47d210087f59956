/*
 * Stand-in for the second analytics service's event sink (obfuscated name b): events and the
 * flush are only logged.
 */
package mobi.anasutil.anay.lite;

import android.util.Log;

public class b {
    private static final String TAG = "anay";

    /** Records one event: category, key, up to three values and an extra, which callers leave null. */
    public static void a(String category, String key, String value1, String value2, String value3, Object extra) {
        Log.d(TAG, category + " " + key + " " + value1 + " " + value2 + " " + value3);
    }

    /** Flushes the recorded events. */
    public static void a() {
        Log.d(TAG, "flush");
    }
}
