/*
 * Marks a class with a fixed log tag, and keeps that mark at run time so Logger can read it by
 * reflection.
 */
package android.common.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The log tag of a class. Logger reads it from the calling class at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LogTag {
    String tag();
}
