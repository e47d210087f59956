package internal.monetization.filter;

import android.content.Context;

import internal.monetization.AdStats;

import mobi.melvono.VipManager;

public class VipFilter implements Filter {

    public static VipFilter create() {
        return new VipFilter();
    }

    @Override
    public boolean shouldBlock(Context context, Request request) {
        boolean result = !VipManager.getInstance().canShowAd(request.getPlacement(), null);
        if (result) {
            AdStats.record(request.getTag(), "show_by_vip", null);
        }

        return result;
    }
}
