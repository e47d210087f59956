/*
 * Volatile so every thread sees the latest value; it starts false.
 */
package internal.monetization;

/**
 * Whether the SDK's lock screen is showing.
 */
public class LockScreenState {

    public static volatile boolean isLockShown;
}
