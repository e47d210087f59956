package internal.monetization.filter;

import android.content.Context;
import android.telephony.TelephonyManager;

import internal.monetization.AdStats;
import internal.monetization.common.utils.ScreenUtils;

public class CallStateFilter implements Filter {

    public static CallStateFilter create() {
        return new CallStateFilter();
    }

    @Override
    public boolean shouldBlock(Context context, Request request) {
        boolean idle = ScreenUtils.getCallState(context) == TelephonyManager.CALL_STATE_IDLE;
        if (idle) {
            return false;
        }

        AdStats.record(request.getTag(), "is_calling", null);

        return true;
    }
}
