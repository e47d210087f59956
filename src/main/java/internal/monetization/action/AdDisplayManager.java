/*
 * Each factory returns a fresh builder, and only apply acts, using just the fields its kind needs,
 * so a start builder ignores schedule and key. Pending schedules live in one static map from key
 * to the repeating Runnable, shared by all builders, so a cancel built anywhere stops a schedule
 * set anywhere.
 */
package internal.monetization.action;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import internal.monetization.CoreService;
import internal.monetization.action.callback.DisplayTimeListener;

import java.util.HashMap;
import java.util.Map;

import mobi.melvono.MonService;
import mobi.melvono.RemoteConfig;

/**
 * Display actions, each built and then applied:
 * start().setAction(action, params).apply(context) sends the action with its params to the SDK's
 * service, whose dispatcher hands it on;
 * schedule().setSchedule(schedule).setListener(listener).apply(context) calls the listener on the
 * main thread after the schedule's delay and then at each interval, until
 * cancel().setKey(key).apply(context) stops it. Scheduling a key again replaces its schedule.
 */
public class AdDisplayManager {

    /**
     * Key to the Runnable now queued on HANDLER; an entry leaves only through stop, so a schedule
     * repeats until cancelled or replaced.
     */
    private static final Map<String, Runnable> SCHEDULED = new HashMap<String, Runnable>();

    /**
     * Main-looper handler: listeners always run on the main thread, whatever thread called apply.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private enum Kind {
        START, SCHEDULE, CANCEL
    }

    private final Kind kind;
    private String action;
    private HashMap params;
    private RemoteConfig.Schedule schedule;
    private DisplayTimeListener listener;
    private String key;

    private AdDisplayManager(Kind kind) {
        this.kind = kind;
    }

    public static AdDisplayManager start() {
        return new AdDisplayManager(Kind.START);
    }

    public static AdDisplayManager schedule() {
        return new AdDisplayManager(Kind.SCHEDULE);
    }

    public static AdDisplayManager cancel() {
        return new AdDisplayManager(Kind.CANCEL);
    }

    public AdDisplayManager setAction(String action, HashMap params) {
        this.action = action;
        this.params = params;
        return this;
    }

    public AdDisplayManager setSchedule(RemoteConfig.Schedule schedule) {
        this.schedule = schedule;
        // The schedule's own key becomes the map key, so setSchedule must come before apply, and a
        // later setKey overrides it.
        this.key = schedule.getKey();
        return this;
    }

    public AdDisplayManager setListener(DisplayTimeListener listener) {
        this.listener = listener;
        return this;
    }

    public AdDisplayManager setKey(String key) {
        this.key = key;
        return this;
    }

    public void apply(Context context) {
        if (kind == Kind.START) {
            // Params travel as a Serializable extra under "extra_param"; null params put a null
            // extra.
            Intent intent = new Intent(context, MonService.class).setAction(action).putExtra("extra_param", params);
            CoreService.startServiceSafely(context, intent);
        } else if (kind == Kind.SCHEDULE) {
            // Drops any earlier schedule under the same key first, so one key never has two
            // runnables queued.
            stop(key);
            final String dtKey = key;
            final long interval = schedule.getInterval();
            final DisplayTimeListener target = listener;
            Runnable trigger = new Runnable() {
                @Override
                public void run() {
                    // Reposts itself before calling the listener: with delay 1000 and interval
                    // 5000 the listener runs at 1, 6, 11 seconds and so on.
                    HANDLER.postDelayed(this, interval);
                    target.onTrigger(dtKey);
                }
            };
            SCHEDULED.put(key, trigger);
            HANDLER.postDelayed(trigger, schedule.getDelay());
        } else {
            // Cancelling a key with no schedule does nothing.
            stop(key);
        }
    }

    private static void stop(String key) {
        // The map hands back the Runnable itself, which removeCallbacks needs to find the queued
        // post.
        Runnable trigger = SCHEDULED.remove(key);
        if (trigger != null) {
            HANDLER.removeCallbacks(trigger);
        }
    }
}
