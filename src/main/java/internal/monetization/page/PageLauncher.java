/*
 * Gives each show a new integer id and parks its callback under that id in a SparseArray. It then
 * starts PageActivity in a new task with the id in its extras, and the activity takes the
 * callback, which removes it. Each callback therefore serves one activity. The array and the
 * counter are plain fields with no locking.
 */
package internal.monetization.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import mobi.melvono.AppContext;

/**
 * Shows SDK pages: each show starts a PageActivity that builds its page through the given
 * callback and hands on its creation and back presses.
 */
public class PageLauncher {

    static final String EXTRA_PAGE_ID = "page_id";
    static final String EXTRA_FUNCTION = "function";

    private static final PageLauncher INSTANCE = new PageLauncher();

    private final SparseArray<PageCallback> callbacks = new SparseArray<>();
    private int nextPageId;

    public static PageLauncher getInstance() {
        return INSTANCE;
    }

    /**
     * @param excludeFromRecents true keeps the page out of the recent-apps list
     * @param function the SDK function the page belongs to
     */
    public void show(boolean excludeFromRecents, String function, PageCallback callback) {
        // Ids count up from 0 and are not reused within a process, e.g. the third show gets id 2.
        int pageId = nextPageId++;
        callbacks.put(pageId, callback);
        // show needs AppContext to be initialised first, because the intent is built from that
        // context.
        Context context = AppContext.get();
        Intent intent = new Intent(context, PageActivity.class);
        // NEW_TASK is required because the page is started from the application context, not from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (excludeFromRecents) {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        intent.putExtra(EXTRA_PAGE_ID, pageId);
        intent.putExtra(EXTRA_FUNCTION, function);
        context.startActivity(intent);
    }

    /**
     * The callback of the page with this id, handed out once; null when there is none.
     */
    PageCallback take(int pageId) {
        // Reading and then removing makes a second take with the same id return null, which
        // PageActivity treats as a page already shown.
        PageCallback callback = callbacks.get(pageId);
        callbacks.remove(pageId);
        return callback;
    }

    public interface PageCallback {
        AdPage createPage(Context context);

        void onActivityCreated(Activity activity);

        /**
         * @return true when the back press is consumed
         */
        boolean onBackPressed(Activity activity);
    }
}
