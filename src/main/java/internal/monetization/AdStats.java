/*
 * Every public method funnels into report, which flattens the arguments into one String map, so
 * the host sees every event in the same shape. The callback is one volatile field read once per
 * report, so init may run on any thread, and a report already under way uses the callback it read.
 */
package internal.monetization;

import android.common.log.LogTag;
import android.common.log.Logger;

import java.util.HashMap;
import java.util.Map;

import mobi.melvono.MonSdk.EventCallback;

/**
 * The SDK's event reports. Each method builds one event, named after the method, with its
 * arguments as values (null ones left out) and any extra values, and hands it to the host's
 * EventCallback; without a callback the event is logged.
 */
@LogTag(tag = "AdStats")
public class AdStats {

    /**
     * Stays null until init, and null sends every event to the log.
     */
    private static volatile EventCallback eventCallback;

    public static void init(EventCallback callback) {
        eventCallback = callback;
    }

    /**
     * @param result "success" or "failed"
     */
    public static void logLaunch(String result, String placement, String reason) {
        // For example logLaunch("failed", "home", null) delivers event "logLaunch" with
        // {result=failed, placement=home}; the null reason is dropped.
        report("logLaunch", null, "result", result, "placement", placement, "reason", reason);
    }

    /**
     * A filter blocked the request tagged tag.
     */
    public static void record(String tag, String reason, String info) {
        report("record", null, "tag", tag, "reason", reason, "info", info);
    }

    public static void recordForceOpen(String placement) {
        report("recordForceOpen", null, "placement", placement);
    }

    /**
     * @param event "start", "success", "error" or "click"
     */
    public static void trackAdEvent(String event, String placement, Map<String, String> extra) {
        report("trackAdEvent", extra, "event", event, "placement", placement);
    }

    public static void trackPreload(String event, String placement, Map<String, String> extra) {
        report("trackPreload", extra, "event", event, "placement", placement);
    }

    public static void trackViewShow(String viewName, String placement, Map<String, String> extra) {
        report("trackViewShow", extra, "view", viewName, "placement", placement);
    }

    public static void trackViewHide(String viewName, String placement, Map<String, String> extra) {
        report("trackViewHide", extra, "view", viewName, "placement", placement);
    }

    public static void trackClose(String reason) {
        report("trackClose", null, "reason", reason);
    }

    public static void trackTransitionEnd() {
        report("trackTransitionEnd", null);
    }

    public static void trackResultShow() {
        report("trackResultShow", null);
    }

    public static void trackTurnOnClick() {
        report("trackTurnOnClick", null);
    }

    public static void trackJumpToApp(boolean jumped) {
        // The boolean becomes "true" or "false", so this value is never dropped as null.
        report("trackJumpToApp", null, "jumped", String.valueOf(jumped));
    }

    /**
     * @param keyValues keys and values in turn
     */
    private static void report(String event, Map<String, String> extra, String... keyValues) {
        // A fresh map per call: the caller's extra map is only read, and the callback gets its own
        // map.
        Map<String, String> params = new HashMap<String, String>();
        if (extra != null) {
            // Extras go in first, so a named argument with the same key overrides them.
            params.putAll(extra);
        }
        // Pairs are read in order; a trailing key without a value is ignored, and a key given
        // twice keeps its last non-null value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        // Read once into a local so an init on another thread cannot change the callback between
        // the null check and the call.
        EventCallback callback = eventCallback;
        if (callback != null) {
            callback.onEvent(event, params);
        } else {
            Logger.logFormat("%s %s", event, params);
        }
    }
}
