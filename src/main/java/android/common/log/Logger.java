/*
 * Sends debug and error lines to android.util.Log under a tag taken from the call stack. callerTag
 * finds the first frame outside Logger, and tagOf turns that frame's class name into a tag.
 */
package android.common.log;

import android.util.Log;

import java.util.Locale;

/**
 * Static logger. The tag is the calling class's {@link LogTag} (the outer class's for nested and
 * anonymous classes), or the class's simple name when it has none.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String msg) {
        Log.d(callerTag(), msg);
    }

    public static void log(String msg, Throwable t) {
        Log.d(callerTag(), msg, t);
    }

    public static void logFormat(String format, Object... args) {
        Log.d(callerTag(), String.format(Locale.US, format, args));
    }

    public static void logError(String msg) {
        Log.e(callerTag(), msg);
    }

    /**
     * The trace starts in this method, so the frames of callerTag and of the public log method are
     * skipped. The first other frame is the class that called Logger.
     */
    private static String callerTag() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().equals(Logger.class.getName())) {
                return tagOf(element.getClassName());
            }
        }
        return Logger.class.getSimpleName();
    }

    private static String tagOf(String className) {
        // Nested and anonymous classes carry a '$' suffix, so "a.b.Foo$1" becomes "a.b.Foo" and
        // shares the outer class's tag.
        int nested = className.indexOf('$');
        String outer = nested < 0 ? className : className.substring(0, nested);
        try {
            // initialize is false, so looking up the class does not run its static initializers.
            LogTag logTag = Class.forName(outer, false, Logger.class.getClassLoader()).getAnnotation(LogTag.class);
            if (logTag != null) {
                return logTag.tag();
            }
        } catch (ClassNotFoundException e) {
            // Fall back to the class name.
        }
        // Used when there is no annotation or the class is not found: "a.b.Foo" gives "Foo". A
        // name without a package is kept whole because lastIndexOf returns -1.
        return outer.substring(outer.lastIndexOf('.') + 1);
    }
}
