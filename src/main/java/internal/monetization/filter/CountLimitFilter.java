package internal.monetization.filter;

import android.content.Context;

import internal.monetization.AdStats;
import internal.monetization.limit.LimitChecker;
import internal.monetization.tracker.CleanerTracker;

public class CountLimitFilter implements Filter {

    private int limit;

    public static CountLimitFilter create(int limit) {
        CountLimitFilter countLimitFilter = new CountLimitFilter();
        countLimitFilter.limit = limit;
        return countLimitFilter;
    }

    @Override
    public boolean shouldBlock(Context context, Request request) {

        if (!LimitChecker.check(CleanerTracker.getCounter(request.getAdType()), request.getPlacement(), limit).isAllowed()) {
            AdStats.record(request.getTag(), "count_limit", null);
            return true;
        }

        return false;
    }
}
