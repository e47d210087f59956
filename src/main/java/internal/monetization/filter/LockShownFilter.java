package internal.monetization.filter;

import android.content.Context;

import internal.monetization.AdStats;
import internal.monetization.LockScreenState;

public class LockShownFilter implements Filter {

    public static LockShownFilter create() {
        return new LockShownFilter();
    }

    @Override
    public boolean shouldBlock(Context context, Request request) {
        if (LockScreenState.isLockShown) {
            AdStats.record(request.getTag(), "is_lock_shown", null);
            return true;
        }

        return false;
    }
}
