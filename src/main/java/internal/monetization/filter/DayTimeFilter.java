package internal.monetization.filter;

import android.content.Context;

import internal.monetization.AdStats;

import java.text.SimpleDateFormat;

public class DayTimeFilter implements Filter {

    private int[] range;

    public static DayTimeFilter create(int[] range) {
        DayTimeFilter dayTimeFilter = new DayTimeFilter();
        dayTimeFilter.range = range;
        return dayTimeFilter;
    }

    @Override
    public boolean shouldBlock(Context context, Request request) {

        SimpleDateFormat simpleHourDateFormat = new SimpleDateFormat("HH");
        SimpleDateFormat simpleMinuteDateFormat = new SimpleDateFormat("mm");
        long current = System.currentTimeMillis();

        int hour = 23;
        int minute = 0;
        try {
            hour = Integer.parseInt(simpleHourDateFormat.format(current));
            minute = Integer.parseInt(simpleMinuteDateFormat.format(current));
        } catch (Exception e) {
            e.printStackTrace();
        }

        int now = hour * 60 + minute, start = range[0] * 60 + range[1], end = range[2] * 60 + range[3];
        boolean result = start <= end ? (now < start || now > end) : (now < start && now > end);

        if (result) {
            AdStats.record(request.getTag(), "day_time_invalid", null);
        }
        return result;
    }
}
