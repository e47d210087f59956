/*
 * A FrameLayout base for SDK pages with no behaviour of its own. It also has a helper that builds
 * an event's extra map and leaves null values out instead of storing them.
 */
package internal.monetization.page;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A page that PageActivity shows as its content: PageLauncher.PageCallback.createPage builds it
 * with the host activity as its context. The static createExtra builds the extra values of an ad
 * or view event for AdStats.
 */
public class AdPage extends FrameLayout {

    public AdPage(Context context) {
        super(context);
    }

    /**
     * @param sessionId the showing view's session (or page timestamp)
     * @param errorMessage the load error, or null
     * @param unused always null at the call sites
     */
    public static Map<String, String> createExtra(String sessionId, String errorMessage, Object unused) {
        // A new mutable map on every call, so callers can add their own keys. With both inputs
        // null the map is empty.
        Map<String, String> extra = new HashMap<>();
        if (sessionId != null) {
            extra.put("session_id", sessionId);
        }
        if (errorMessage != null) {
            extra.put("error_message", errorMessage);
        }
        return extra;
    }
}
