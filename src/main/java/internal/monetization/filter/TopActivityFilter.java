package internal.monetization.filter;

import android.content.Context;

import internal.monetization.AdStats;
import internal.monetization.common.utils.ScreenUtils;

public class TopActivityFilter implements Filter {

    public static TopActivityFilter create() {
        return new TopActivityFilter();
    }

    @Override
    public boolean shouldBlock(Context context, Request request) {
        boolean result = ScreenUtils.isTopActivity(context);
        if (result) {
            AdStats.record(request.getTag(), "is_top_activity", null);
        }

        return result;
    }
}
