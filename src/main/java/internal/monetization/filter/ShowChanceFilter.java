package internal.monetization.filter;

import android.content.Context;

import internal.monetization.AdStats;
import internal.monetization.common.utils.RandomUtils;

@android.common.log.LogTag(tag = "ShowChanceFilter")
public class ShowChanceFilter implements Filter {
	
	private int showChance;

    public static ShowChanceFilter create(int showChance) {
        ShowChanceFilter showChanceFilter = new ShowChanceFilter();
        showChanceFilter.showChance = showChance;
        return showChanceFilter;
    }

	@Override
	public boolean shouldBlock(Context context, Request request) {
	    boolean result = false;
        int random = RandomUtils.randomInt(0, 100);
        android.common.log.Logger.logFormat("Current random:%d, showChance:%d", random, showChance);
        if (random >= showChance) {
            AdStats.record(request.getTag(), "show_by_chance", null);
            result = true;
        }

        return result;
	}

}
