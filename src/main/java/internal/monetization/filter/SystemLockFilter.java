package internal.monetization.filter;

import android.content.Context;

import internal.monetization.AdStats;
import internal.monetization.common.utils.ScreenUtils;

public class SystemLockFilter implements Filter {

    public static SystemLockFilter create() {
        return new SystemLockFilter();
    }

    @Override
    public boolean shouldBlock(Context context, Request request) {
        if (ScreenUtils.isSystemLocked(context)) {
            AdStats.record(request.getTag(), "is_system_lock_shown", null);
            return true;
        }

        return false;
    }
}
