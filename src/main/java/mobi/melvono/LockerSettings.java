/*
 * Fixed resource ids for the lock page. Neither method reads any stored state or config.
 */
package mobi.melvono;

/**
 * The host's icon and title for the lock page. 0 or less: the page shows the app's own. This
 * build's host sets none.
 */
public class LockerSettings {

    public static int getIconRes() {
        return 0;
    }

    public static int getTitleRes() {
        return 0;
    }
}
