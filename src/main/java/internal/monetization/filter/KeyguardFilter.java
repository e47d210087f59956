package internal.monetization.filter;

import android.content.Context;

import internal.monetization.AdStats;
import internal.monetization.device.KeyguardUtils;

public class KeyguardFilter implements Filter {
    private boolean allowWhenSecured;

    public static KeyguardFilter create(boolean allowWhenSecured) {
        KeyguardFilter keyguardFilter = new KeyguardFilter();
        keyguardFilter.allowWhenSecured = allowWhenSecured;
        return keyguardFilter;
    }

    @Override
    public boolean shouldBlock(Context context, Request request) {
        boolean keyguardSecured = KeyguardUtils.isSecured(context);
        boolean shouldBlock = !allowWhenSecured && keyguardSecured;
        if (shouldBlock) {
            AdStats.record(request.getTag(), "keyguard_secured", null);
        }

        return shouldBlock;
    }
}
