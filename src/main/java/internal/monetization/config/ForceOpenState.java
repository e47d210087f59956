/*
 * Keeps a process-wide set of placement names marked as forced. Both methods lock on the class, so
 * threads share one consistent set.
 */
package internal.monetization.config;

import java.util.HashSet;
import java.util.Set;

/**
 * The placements whose next show is forced.
 */
public class ForceOpenState {

    private static final Set<String> forced = new HashSet<String>();

    public static synchronized boolean isForced(String placement) {
        return forced.contains(placement);
    }

    public static synchronized void setForced(String placement, boolean force) {
        if (force) {
            // Adding a placement that is already forced, or removing one that is not, changes
            // nothing.
            forced.add(placement);
        } else {
            forced.remove(placement);
        }
    }
}
