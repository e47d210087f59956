package internal.monetization.filter;

import android.content.Context;

import internal.monetization.AdStats;

import mobi.melvono.nad.AdCacheManager;

public class AdCacheFilter implements Filter {

    private boolean enabled = false;
    private String placement = null;

    public static AdCacheFilter create(boolean enabled, String placement) {
        AdCacheFilter adCacheFilter = new AdCacheFilter();
        adCacheFilter.enabled = enabled;
        adCacheFilter.placement = placement;
        return adCacheFilter;
    }

    @Override
    public boolean shouldBlock(Context context, Request request) {
        boolean hasAd = AdCacheManager.getInstance().getCachedAd(placement, -1) != null;

        boolean result = enabled && !hasAd;
        if (result) {
            AdStats.record(request.getTag(), "show_by_ad_cache", null);
        }
        return result;
    }
}
