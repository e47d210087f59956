/*
 * Stand-in for the ad network's ad cache: the last ad loaded for each placement.
 */
package mobi.melvono.nad;

import java.util.HashMap;
import java.util.Map;

public class AdCacheManager {
    private static final AdCacheManager INSTANCE = new AdCacheManager();
    private final Map<String, NativeAd> ads = new HashMap<>();

    public static AdCacheManager getInstance() {
        return INSTANCE;
    }

    synchronized void put(String placement, NativeAd ad) {
        ads.put(placement, ad);
    }

    /** The ad loaded for the placement, or null; slotIndex picks one of the network's slots (-1: any). */
    public synchronized NativeAd getCachedAd(String placement, int slotIndex) {
        return ads.get(placement);
    }

    public NativeAd getCachedAd(String placement) {
        return getCachedAd(placement, -1);
    }
}
