/*
 * Volatile, so a set made on one thread is seen by reads on any other; nothing here clears them.
 */
package internal.monetization;

/**
 * Set by the lock screen when the host has its own cleaner and the user asked it to clean or
 * boost; the host reads them.
 */
public class DiversionFlags {

    public static volatile boolean cleanRequested;

    public static volatile boolean boostRequested;
}
