/*
 * Reads and writes typed values in private SharedPreferences files, named on each call, through
 * one shared instance. put() is a one-key shortcut over edit(). The Editor sends each value to a
 * typed setter and saves with apply(), so the write reaches memory at once and disk in the
 * background.
 */
package internal.monetization.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in named preference files.
 */
public class PrefUtils {

    private static final PrefUtils INSTANCE = new PrefUtils();

    public static PrefUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The stored value, or defaultValue when the key is unset. The value is stored with the type
     * put() was given, so the default's type must match it.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Context context, String file, String key, T defaultValue) {
        // getAll() reads the whole file's map to look up one key, which keeps the stored type
        // instead of asking for a specific one.
        Object value = prefs(context, file).getAll().get(key);
        // The cast is unchecked and fails only where the caller uses the value. A Double passed to
        // put is stored as the string "3.5", so reading it with a Double default throws
        // ClassCastException at the caller.
        return value != null ? (T) value : defaultValue;
    }

    public void put(Context context, String file, String key, Object value) {
        edit(context, file).put(key, value).apply();
    }

    public Editor edit(Context context, String file) {
        return new Editor(prefs(context, file).edit());
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static class Editor {

        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * Integer, Long, Float and Boolean values keep their type; anything else is stored as its
         * string, and null removes the key.
         */
        public Editor put(String key, Object value) {
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                editor.putString(key, String.valueOf(value));
            }
            // Returns itself, so several puts can be chained before one apply.
            return this;
        }

        public void apply() {
            // Pending puts are saved only when this is called; apply() commits asynchronously and
            // reports no error.
            editor.apply();
        }
    }
}
