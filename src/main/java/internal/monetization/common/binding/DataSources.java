/*
 * Supplies ViewBinder sources for airplane mode, wifi, battery, time and memory, and the bindings
 * that show their values on views. The broadcast-driven sources share ReceiverSource, which
 * registers a receiver for its actions on start and unregisters it on stop; the memory source
 * polls on the main looper instead. Each source's get() reads the current value fresh, and start()
 * only signals that the value may have changed, so ViewBinder calls get() again on every signal.
 */
package internal.monetization.common.binding;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

/**
 * Live device values for ViewBinder, and the bindings that show them.
 */
public class DataSources {

    /**
     * How often the memory source reads the memory again.
     */
    private static final long MEMORY_REFRESH_MS = 5000L;

    /**
     * The battery as the last battery broadcast tells it.
     */
    public static class BatteryState {
        /**
         * Percent, 0-100.
         */
        public final int level;
        /**
         * True while the battery status is charging or full.
         */
        public final boolean charging;

        BatteryState(int level, boolean charging) {
            this.level = level;
            this.charging = charging;
        }
    }

    /**
     * A source that changes with the given broadcasts.
     */
    private abstract static class ReceiverSource<T> implements ViewBinder.Source<T> {
        /**
         * Kept for the subclasses' get(), which read system state through it.
         */
        final Context context;
        private final IntentFilter filter;
        /**
         * Non-null only between start and stop; stop uses it to tell whether there is a receiver
         * to unregister.
         */
        private BroadcastReceiver receiver;

        ReceiverSource(Context context, String... actions) {
            this.context = context;
            filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
        }

        @Override
        public void start(final Runnable onChange) {
            // Stopping first unregisters any receiver left from an earlier start, so starting
            // twice never leaves two receivers calling onChange.
            stop();
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The intent's contents are ignored; the listener reads the new value through
                    // get().
                    onChange.run();
                }
            };
            // Registered without a handler, the receiver runs on the main thread, so onChange and
            // the bindings it triggers run there too.
            context.registerReceiver(receiver, filter);
        }

        @Override
        public void stop() {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                // Clearing the field makes a second stop do nothing instead of unregistering a
                // receiver that is no longer registered.
                receiver = null;
            }
        }
    }

    public static ViewBinder.Source<Boolean> airplaneMode(Context context) {
        return new ReceiverSource<Boolean>(context, Intent.ACTION_AIRPLANE_MODE_CHANGED) {
            @Override
            public Boolean get() {
                // From API 17 the airplane setting is in Settings.Global; before that it is read
                // from Settings.System. A missing setting reads 0, which counts as off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
                }
                return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
            }
        };
    }

    /**
     * Whether wifi is on.
     */
    public static ViewBinder.Source<Boolean> wifi(Context context) {
        return new ReceiverSource<Boolean>(context, WifiManager.WIFI_STATE_CHANGED_ACTION) {
            @Override
            public Boolean get() {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // A missing WifiManager counts as wifi off.
                return wifiManager != null && wifiManager.isWifiEnabled();
            }
        };
    }

    public static ViewBinder.Source<BatteryState> battery(Context context) {
        return new ReceiverSource<BatteryState>(context, Intent.ACTION_BATTERY_CHANGED) {
            @Override
            public BatteryState get() {
                // The battery broadcast is sticky: a null receiver reads the last one.
                Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                // Before any battery broadcast has been sent, the state is 0 percent and not
                // charging.
                if (intent == null) {
                    return new BatteryState(0, false);
                }
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // With defaults of 0 for level and 100 for scale, a broadcast without them gives 0
                // percent.
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                        || status == BatteryManager.BATTERY_STATUS_FULL;
                // Scales to a percent: level 45 of scale 50 gives 45 * 100 / 50 = 90. Integer
                // division rounds down, and a scale of 0 or less gives 0 instead of dividing by
                // zero.
                return new BatteryState(scale > 0 ? level * 100 / scale : 0, charging);
            }
        };
    }

    /**
     * The current time, updated each minute and when the clock or time zone is set.
     */
    public static ViewBinder.Source<Date> time(Context context) {
        // ACTION_TIME_TICK arrives once a minute and reaches only receivers registered in code, as
        // ReceiverSource registers them.
        return new ReceiverSource<Date>(context, Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_TIMEZONE_CHANGED) {
            @Override
            public Date get() {
                // A new Date on each call, so the value is the moment of the update, not of the
                // broadcast.
                return new Date();
            }
        };
    }

    /**
     * The percent of memory in use, read again every few seconds.
     */
    public static ViewBinder.Source<Integer> memory(final Context context) {
        return new ViewBinder.Source<Integer>() {
            // Bound to the main looper, so each refresh and the bindings it triggers run on the
            // main thread, whichever thread calls start.
            private final Handler handler = new Handler(Looper.getMainLooper());
            private Runnable refresh;

            @Override
            public Integer get() {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(info);
                // Percent in use, computed in long before the cast: totalMem 4,000,000,000 with
                // availMem 1,000,000,000 gives 3,000,000,000 * 100 / 4,000,000,000 = 75. A total
                // of 0 gives 0.
                return info.totalMem > 0 ? (int) ((info.totalMem - info.availMem) * 100 / info.totalMem) : 0;
            }

            @Override
            public void start(final Runnable onChange) {
                // Removing the old runnable first keeps a repeated start from running two refresh
                // loops.
                stop();
                refresh = new Runnable() {
                    @Override
                    public void run() {
                        onChange.run();
                        // Reposting this same runnable keeps the loop firing every
                        // MEMORY_REFRESH_MS until stop removes it.
                        handler.postDelayed(this, MEMORY_REFRESH_MS);
                    }
                };
                // The first signal comes one interval after start, not at once; the current value
                // is shown by the caller's own update.
                handler.postDelayed(refresh, MEMORY_REFRESH_MS);
            }

            @Override
            public void stop() {
                if (refresh != null) {
                    // removeCallbacks matches this exact runnable object, which is why the field
                    // keeps it until now.
                    handler.removeCallbacks(refresh);
                    refresh = null;
                }
            }
        };
    }

    /**
     * Sets the visibility from a flag.
     */
    public static class FlagVisibility<V extends View> implements ViewBinder.Binding<V, Boolean> {
        /**
         * Visibility constants such as View.VISIBLE or View.GONE.
         */
        private final int whenTrue;
        private final int whenFalse;

        public FlagVisibility(int whenTrue, int whenFalse) {
            this.whenTrue = whenTrue;
            this.whenFalse = whenFalse;
        }

        @Override
        public void apply(V view, Boolean value) {
            // The value is unboxed, so it must not be null; the shown flag sources always return a
            // non-null Boolean.
            view.setVisibility(value ? whenTrue : whenFalse);
        }
    }

    /**
     * Sets the image from a flag.
     */
    public static class FlagImage<V extends ImageView> implements ViewBinder.Binding<V, Boolean> {
        /**
         * Drawable resource ids for the on and off states.
         */
        private final int onRes;
        private final int offRes;

        public FlagImage(int onRes, int offRes) {
            this.onRes = onRes;
            this.offRes = offRes;
        }

        @Override
        public void apply(V view, Boolean value) {
            view.setImageResource(value ? onRes : offRes);
        }
    }

    /**
     * Fills the battery icon (a level drawable, 0-10000) to the battery level.
     */
    public static class BatteryLevelIcon<V extends ImageView> implements ViewBinder.Binding<V, BatteryState> {
        @Override
        public void apply(V view, BatteryState value) {
            // Maps the percent to the drawable's level range: 90 percent becomes 9000 of 10000,
            // and 100 percent fills the icon.
            view.setImageLevel(value.level * 100);
        }
    }

    /**
     * Sets the text to the battery level in the given format (an integer placeholder).
     */
    public static class FormatText<V extends TextView> implements ViewBinder.Binding<V, BatteryState> {
        private final String format;

        public FormatText(String format) {
            this.format = format;
        }

        @Override
        public void apply(V view, BatteryState value) {
            // The format must take an int: "%d%%" shows 90 as "90%". A placeholder of another type
            // throws IllegalFormatConversionException.
            view.setText(String.format(format, value.level));
        }
    }

    /**
     * Sets the visibility from whether the battery is charging, using the two visibility values
     * given.
     */
    public static class ChargingVisibility<V extends View> implements ViewBinder.Binding<V, BatteryState> {
        private final int whenCharging;
        private final int whenNotCharging;

        public ChargingVisibility(int whenCharging, int whenNotCharging) {
            this.whenCharging = whenCharging;
            this.whenNotCharging = whenNotCharging;
        }

        @Override
        public void apply(V view, BatteryState value) {
            view.setVisibility(value.charging ? whenCharging : whenNotCharging);
        }
    }

    /**
     * Sets the text to the time left until the battery is full, in the given format (hours and
     * minutes); empty when the system does not tell it.
     */
    public static class BatteryTimeText<V extends TextView> implements ViewBinder.Binding<V, BatteryState> {
        private final Context context;
        private final String format;

        public BatteryTimeText(Context context, String format) {
            this.context = context;
            this.format = format;
        }

        @Override
        public void apply(V view, BatteryState value) {
            // -1 marks unknown. It stays -1 when not charging or below API 28, which leaves the
            // text empty.
            long remaining = -1;
            if (value.charging && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                // computeChargeTimeRemaining gives milliseconds, or -1 when the system cannot
                // estimate it, which the check below also treats as unknown.
                remaining = batteryManager.computeChargeTimeRemaining();
            }
            if (remaining < 0) {
                view.setText("");
            } else {
                long minutes = remaining / 60000;
                // Turns milliseconds into hours and minutes: 5,400,000 ms is 90 minutes, passed as
                // 1 and 30. The format takes two integers, for example "%d:%02d" shows "1:30".
                view.setText(String.format(format, minutes / 60, minutes % 60));
            }
        }
    }

    /**
     * Sets the text to the memory in use in the given format (an integer percent placeholder).
     */
    public static class MemoryText<V extends TextView> implements ViewBinder.Binding<V, Integer> {
        private final String format;

        public MemoryText(String format) {
            this.format = format;
        }

        @Override
        public void apply(V view, Integer value) {
            view.setText(String.format(format, value));
        }
    }
}
