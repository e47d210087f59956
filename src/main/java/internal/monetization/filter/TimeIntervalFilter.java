package internal.monetization.filter;

import android.content.Context;

import internal.monetization.AdStats;
import internal.monetization.limit.LimitChecker;
import internal.monetization.tracker.CleanerTracker;

public class TimeIntervalFilter implements Filter {

    private long interval;

    public static TimeIntervalFilter create(long interval) {
        TimeIntervalFilter timeIntervalFilter = new TimeIntervalFilter();
        timeIntervalFilter.interval = interval;
        return timeIntervalFilter;
    }

    @Override
    public boolean shouldBlock(Context context, Request request) {

        if (!LimitChecker.check(CleanerTracker.getCounter(request.getAdType()), CleanerTracker.getLastShownTime(request.getPlacement()), interval).isAllowed()) {
            AdStats.record(request.getTag(), "time_interval", null);
            return true;
        }

        return false;
    }
}
