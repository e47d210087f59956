/*
 * A holder for host-facing nested types that cannot be instantiated, because its constructor is
 * private. Its only type is the event callback.
 */
package mobi.melvono;

import java.util.Map;

/**
 * The SDK's types for the host.
 */
public final class MonSdk {

    private MonSdk() {
    }

    /**
     * The host's sink for the SDK's events (AdStats): the event name and its values.
     */
    public interface EventCallback {
        void onEvent(String event, Map<String, String> params);
    }
}
