package internal.monetization.filter;

import android.content.Context;

import internal.monetization.AdStats;
import internal.monetization.common.utils.AppUtils;
import internal.monetization.config.AdConfig;
import internal.monetization.config.ConfigApplier;

public class PriorityFilter implements Filter {

    public static PriorityFilter create() {
        return new PriorityFilter();
    }

    @Override
    public boolean shouldBlock(Context context, Request request) {
        AdConfig config = ConfigApplier.getConfig();
        if (config != null) {
            String priorityPackage = AppUtils.getPriorityPackage(context, config.getPriority());
            if (!context.getPackageName().equals(priorityPackage)) {
                AdStats.record(request.getTag(), "show_by_priority", null);
                return true;
            }
        }

        return false;
    }
}
