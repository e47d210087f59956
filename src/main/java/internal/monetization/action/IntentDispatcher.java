/*
 * Routes intents to registered handlers, but only while a Service is attached through attach().
 * The shared instance from getInstance() holds both the handler list and the attached service.
 * detach() clears the service only if it is the one attached. dispatch() stops at the first
 * handler that returns true, so the order in which handlers were added decides which one takes an
 * intent.
 */
package internal.monetization.action;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the core service's other intents to the handlers added here, while a service is
 * attached.
 */
public class IntentDispatcher {

    private static final IntentDispatcher INSTANCE = new IntentDispatcher();

    /**
     * A copy-on-write list, so dispatch() iterates a snapshot. Handlers added or removed during a
     * dispatch, even by a handler itself, take effect from the next call, and no
     * ConcurrentModificationException is thrown.
     */
    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    private Service service;

    public interface Handler {
        /**
         * @return true when the handler took the intent
         */
        boolean handle(Context context, Intent intent);
    }

    public static IntentDispatcher getInstance() {
        return INSTANCE;
    }

    public static void attach(IntentDispatcher dispatcher, Service service) {
        dispatcher.service = service;
    }

    public static void detach(IntentDispatcher dispatcher, Service service) {
        // Comparing by identity keeps a late detach from an earlier service from clearing a newer
        // service that has already attached.
        if (dispatcher.service == service) {
            dispatcher.service = null;
        }
    }

    /**
     * Offers the intent to each handler in turn until one takes it.
     *
     * @return true when a handler took it; false when none did or no service is attached
     */
    public static boolean dispatch(IntentDispatcher dispatcher, Context context, Intent intent) {
        if (dispatcher == null || dispatcher.service == null) {
            return false;
        }
        for (Handler handler : dispatcher.handlers) {
            if (handler.handle(context, intent)) {
                // The first true ends the loop, so later handlers never see the intent.
                return true;
            }
        }
        return false;
    }

    public void addHandler(Handler handler) {
        handlers.add(handler);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }
}
