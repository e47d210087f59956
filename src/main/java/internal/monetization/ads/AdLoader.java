/*
 * Keeps a static map from placement name to one network load listener, guarded by the class lock.
 * register replaces any listener already kept for that placement. A listener stays referenced
 * until unregister is called for its placement.
 */
package internal.monetization.ads;

import java.util.HashMap;
import java.util.Map;

import mobi.melvono.nad.AdLoader.AdLoadListener;

/**
 * The SDK's ad listeners, one per placement: a view registers its listener here and hands it to
 * the network's loader by placement.
 */
public class AdLoader {
    private static final Map<String, AdLoadListener> LISTENERS = new HashMap<>();

    public static synchronized void register(String placement, AdLoadListener listener) {
        LISTENERS.put(placement, listener);
    }

    /**
     * Null when nothing is registered for the placement.
     */
    public static synchronized AdLoadListener getListener(String placement) {
        return LISTENERS.get(placement);
    }

    public static synchronized void unregister(String placement) {
        LISTENERS.remove(placement);
    }
}
