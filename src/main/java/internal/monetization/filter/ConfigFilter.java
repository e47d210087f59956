package internal.monetization.filter;

import android.content.Context;

import internal.monetization.AdStats;
import internal.monetization.common.utils.ScreenUtils;
import internal.monetization.device.LocationBlocker;

public class ConfigFilter implements Filter {

    private Object config;
    private boolean opened;
    private boolean userEnabled;

    public static ConfigFilter create(Object config, boolean opened, boolean userEnabled) {
        ConfigFilter configFilter = new ConfigFilter();
        configFilter.config = config;
        configFilter.opened = opened;
        configFilter.userEnabled = userEnabled;
        return configFilter;
    }

    @Override
    public boolean shouldBlock(Context context, Request request) {
        if (config == null) {
            AdStats.record(request.getTag(), "not_has_config", null);
            return true;
        }

        if (!opened) {
            AdStats.record(request.getTag(), "open", null);
            return true;
        }

        if (!userEnabled) {
            AdStats.record(request.getTag(), "user_enabled", null);
            return true;
        }

        if (LocationBlocker.isBlocked(context)) {
            AdStats.record(request.getTag(), "location_blocked", LocationBlocker.getBlockInfo());
            return true;
        }

        if (!ScreenUtils.isNetworkAvailable(context)) {
            AdStats.record(request.getTag(), "network_available", null);
            return true;
        }

        return false;
    }

}
