package internal.monetization.page;

import java.util.HashMap;
import java.util.Map;

/**
 * The extra values of an ad or view event for AdStats.
 */
public class AdPage {

    /**
     * @param sessionId the showing view's session (or page timestamp)
     * @param errorMessage the load error, or null
     * @param unused always null at the call sites
     */
    public static Map<String, String> createExtra(String sessionId, String errorMessage, Object unused) {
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
